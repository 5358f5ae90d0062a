/*
 * Declares the persistence contract for WearerEmployment as an IPDPOChild typed on that class. It
 * covers several load levels, transaction creation for item movements, circulation and export
 * queries, locker and budget updates, sequence handling and search. Many operations are
 * overloaded: a version taking only a WearerEmployment sits beside versions that also take a
 * WearerInventory and sometimes a UniqueItemNonPool. getWearer takes no argument, so its result
 * depends on state in the implementing object, such as a Wearer passed earlier to setWearer. All
 * other methods declare ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPDPOChild;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.garment.DTOWearerEmployment;
import obvatia.dto.garment.DTOWearerEmploymentSmall;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface IPDWearerEmployment extends IPDPOChild<WearerEmployment>
{
	/**
	 * Returns typed DTOWearerEmploymentSmall entries filtered by an onlyActive flag and the
	 * criteria. The missing public modifier changes nothing, because interface methods are public
	 * anyway.
	 */
	List<DTOWearerEmploymentSmall> getShortWearerEmploymentsForCustomer(long customerID, boolean onlyActive, SelectionCriteria identifiers) throws ServerArchipelException;

	/**
	 * Returns an int count keyed by wearer ID alone.
	 */
	public int getNumberOfEmployments(long wearerID)throws obvatia.exceptions.ServerArchipelException;
	/**
	 * This and the overloads at 231 and 232 all return raw ArrayLists: this one is keyed by wearer
	 * ID, the others by customer ID with a flag and, in one, a Customer object.
	 */
	public java.util.ArrayList getInfoCollection(long WEARER_ID) throws obvatia.exceptions.ServerArchipelException;




	/**
	 * Takes a general PersistentObject rather than a WearerEmployment. It is the only method here
	 * that also declares SQLException, so callers must handle that exception too.
	 */
	public void loadJustInfo( obvatia.bl.PersistentObject wearerEmployment) throws obvatia.exceptions.ServerArchipelException, java.sql.SQLException;
	/**
	 * loadJustInfo, loadRelatedInfo, loadInfoForPrintQueue and loadWithoutWearerInventories return
	 * nothing and work on the object passed in. loadReplacementInfo instead returns a
	 * WearerEmployment and takes an extra id, so its result may be a different object from its
	 * argument.
	 */
	public void loadRelatedInfo(obvatia.bl.garment.WearerEmployment wearerEmployment) throws obvatia.exceptions.ServerArchipelException;
	public void loadInfoForPrintQueue(obvatia.bl.garment.WearerEmployment wearerEmployment) throws obvatia.exceptions.ServerArchipelException;
	public obvatia.bl.garment.WearerEmployment loadReplacementInfo(obvatia.bl.garment.WearerEmployment wearerEmployment, long id) throws obvatia.exceptions.ServerArchipelException;

	public void loadWithoutWearerInventories(obvatia.bl.PersistentObject wearerEmployment) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Takes only an ID and returns a raw ArrayList instead of filling a passed object.
	 */
	public java.util.ArrayList loadEveryting(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Declares no exception, like getWearer, so setting and reading the held Wearer never forces a
	 * try block.
	 */
	public void setWearer(obvatia.bl.garment.Wearer wearer);

	public void createGDTransactionsForChangeWearer(obvatia.bl.garment.WearerEmployment wearerEmployment)throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Six arguments in fixed order: the BusinessUnit, the employment, the old UniqueItem, a
	 * SizeDefinition, a QualityGrade and the hasTransactions flag.
	 */
	public void createGDTransactionForReturnToStockOrRag(obvatia.bl.plant.BusinessUnit businessUnit, obvatia.bl.garment.WearerEmployment wearerEmployment, obvatia.bl.scan.UniqueItem oldScan, obvatia.bl.product.SizeDefinition sizeDefinition, obvatia.bl.garment.QualityGrade qualityGrade, boolean hasTransactions)throws obvatia.exceptions.ServerArchipelException;
	
	/**
	 * hasTransactions is a required argument here and in the other createGDTransactions variants
	 * that take it; the signatures give no default.
	 */
	public void createGDTransactionsRagOrDisconnectUniqueItems(obvatia.bl.garment.WearerEmployment wearerEmployment, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException;
	public void createGDTransactionsProductWearerInventory(obvatia.bl.garment.WearerEmployment wearerEmployment, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException;
	
	public void createGDTransactionsForDeleteOrDisconnect(obvatia.bl.garment.WearerEmployment wearerEmployment, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException;
	public void createGDTransactionsForInsert(obvatia.bl.garment.WearerEmployment wearerEmployment, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException;
	public void createGDTransactionsIssueUniqueItems(obvatia.bl.garment.WearerEmployment wearerEmployment) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * plantID is a String here, while the export methods at 244 to 246 take it as a long, so a
	 * long plant ID cannot be passed to this method directly.
	 */
	public List<WearerEmployment> getEmploymentsWithGarmentDispenser(long customerID, String plantID, String costCenter)throws obvatia.exceptions.ServerArchipelException;
	/**
	 * The overload below adds withNonUniqueItems; this shorter form leaves that choice to the
	 * implementation.
	 */
	public List<UniqueItemNonPool>  getGarmentsInCirculation(long customerID, String plantID, String costCenter, Date dateFrom, Date dateTo) throws ServerArchipelException;
	public List<UniqueItemNonPool>  getGarmentsInCirculation(long customerID, String plantID, String costCenter, Date dateFrom, Date dateTo, boolean withNonUniqueItems)  throws ServerArchipelException;
	public long getWearerEmploymentIDWithGD(long webUserID)throws obvatia.exceptions.ServerArchipelException;

	public boolean existsEmploymentsWithGarmentDispenser(long customerID)  throws obvatia.exceptions.ServerArchipelException;
	public String getCostCenterCodeForInitialUpload(long wearerEmpID, String costCenter, long customerID) throws obvatia.exceptions.ServerArchipelException;
	public long getDistributionPointNumberForExportToGD(long wearerEmpID, String distNumber, long customerID) throws obvatia.exceptions.ServerArchipelException;
	public void connectNotConnectedWearers(long webUserIdLong, long returnWerkplek)throws obvatia.exceptions.ServerArchipelException;
	public java.util.ArrayList getCollectionForWEB(long id) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * seqNo is a short, matching what IPDWearer.getMaxWearerEmploymentSeq returns.
	 */
	public void renumberEmployments(long wearerID, short seqNo) throws obvatia.exceptions.ServerArchipelException;
	public void updateInfoForSetExternalLockerToFree(long wearerEmploymentID)throws obvatia.exceptions.ServerArchipelException;
	public void updateInfoForSetLockerToFree(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException;
	public boolean isAllInvetoryLinesWithPersonalizedGarments(long EMPLOYMENT_ID, long customerID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns a java.sql.Date for a wearer ID, although it is declared on the employment delegate.
	 */
	public Date getWearerDateInactive(long wearerID)throws obvatia.exceptions.ServerArchipelException;
	public void removeLink(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getWearerAdminSearch( String likeClause, long CUSTOMER_ID, SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * One boolean selects between the minimum and the maximum employment for the wearer, so both
	 * cases share one query signature.
	 */
	public WearerEmployment getMinOrMaxWearerEmployment(long WEARER_ID, boolean max) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Three overloads with one criteria argument plus zero, one or two flags. The two-flag form
	 * takes two adjacent booleans that the compiler cannot tell apart.
	 */
	public ArrayList getAllWearersForExtendedSearch(SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getAllWearersForExtendedSearch(SelectionCriteria identifiers, boolean includeInactiveEmployment) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getAllWearersForExtendedSearch(SelectionCriteria identifiers, boolean includeEmploymentNumber, boolean includeWearerNumber) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns a long array, so callers read values by position; the signature does not state the
	 * array length.
	 */
	public long[] getWearerActualBudget(long wearerID, java.sql.Date dateFrom, java.sql.Date dateTo)throws obvatia.exceptions.ServerArchipelException;
	public obvatia.bl.garment.Wearer getWearer();
	public WearerEmployment getWearerEmploymentForMovingUniqueItems(long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * Adds a WearerInventory to the form at 179, and the overload below adds a single
	 * UniqueItemNonPool too, so the same operation accepts three levels of argument.
	 */
	void createGDTransactionsRagOrDisconnectUniqueItems(WearerEmployment wearerEmployment, WearerInventory wearerInventory, boolean hasTransactions) throws ServerArchipelException;

	void createGDTransactionsRagOrDisconnectUniqueItems(WearerEmployment wearerEmployment, WearerInventory wearerInventory, boolean hasTransactions, UniqueItemNonPool uniqueItem) throws ServerArchipelException;

	/**
	 * Like the issue overloads at 216 and 218, this adds a WearerInventory to the employment-only
	 * form declared earlier.
	 */
	void createGDTransactionsProductWearerInventory(WearerEmployment wearerEmployment, WearerInventory wearerInventory, boolean hasTransactions) throws ServerArchipelException;

	void createGDTransactionsIssueUniqueItems(WearerEmployment wearerEmployment, WearerInventory wearerInventory) throws ServerArchipelException;

	void createGDTransactionsIssueUniqueItems(WearerEmployment wearerEmployment, WearerInventory wearerInventory, UniqueItemNonPool uniqueItem) throws ServerArchipelException;

	/**
	 * Returns an int sequence, while getFirstSequenceNumberWearerEmploymentForWearer returns a
	 * long and renumberEmployments takes a short, so callers convert between three integer types.
	 */
	int getFirstAvailableSequence(long wearerID) throws ServerArchipelException;

	void removeWearerEmploymentFlag(long wearerEmploymentID) throws ServerArchipelException;
	public Wearer loadWearerAndEmployments(long wearerID) throws ServerArchipelException;
	/**
	 * Takes and returns raw ArrayLists, so neither the input nor the output element type is
	 * checked by the compiler.
	 */
	public ArrayList checkForEmbroideryLettering(ArrayList invs) throws ServerArchipelException;
	/**
	 * This and createWearerEmploymentForLctTransaction report their outcome as a boolean and also
	 * declare ServerArchipelException.
	 */
	public boolean updateWearerEmploymentForLctTransaction(long wearerEmploymentID, long customerID, long wearerID,Date date, String eventCode)  throws ServerArchipelException;
	public boolean createWearerEmploymentForLctTransaction(long customerId, Wearer wearer, long plantID, Date date, String eventCode) throws ServerArchipelException;
	/**
	 * Takes the employment and a user ID. storeGarmentBudgetTransaction at 229 takes only the
	 * employment, and loadWEBudgetInfo returns a WearerEmployment from an ID.
	 */
	public void storeGarmentBudgetTransactionForQuitWearer(WearerEmployment webTemp, long userID) throws obvatia.exceptions.ServerArchipelException;
	public WearerEmployment loadWEBudgetInfo(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException;
	public void storeGarmentBudgetTransaction(WearerEmployment webTemp) throws obvatia.exceptions.ServerArchipelException;
	public long getMainCustomerDeliveryPointID(long customrtID) throws obvatia.exceptions.ServerArchipelException;
	public java.util.ArrayList getInfoCollection(long CUSTOMER_ID, boolean postponedOrders) throws obvatia.exceptions.ServerArchipelException;
	public java.util.ArrayList getInfoCollection(long CUSTOMER_ID, boolean activeFlag, obvatia.bl.customer.Customer customer) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns an int from a raw list of employment IDs, so the result is a code to interpret
	 * rather than a true or false.
	 */
	public int getOnlyRentOrSalesItemForDepartment(java.util.ArrayList wearerEmploymentIDs) throws obvatia.exceptions.ServerArchipelException;
	public WearerEmployment getFirstWearerEmploymentForWearer(long wearerID) throws ServerArchipelException;
	public long getFirstSequenceNumberWearerEmploymentForWearer(long wearerID) throws ServerArchipelException;
	/**
	 * Returns a list of sets of longs; the signature does not name what each position holds, so
	 * callers rely on the order the implementation fills.
	 */
	List<Set<Long>> fillWearerEmplAndInvData(ItemDispenseWebUserDTO dto, List<Long> inventoryCodesList) throws ServerArchipelException;	
	/**
	 * This method and existChargedLossNonUniqueItems take the same employment ID and split the
	 * check into unique and non-unique items.
	 */
	public boolean existChargedLossUniqueItems(long wearerEmploymentID) throws ServerArchipelException;
	public boolean existChargedLossNonUniqueItems(long wearerEmplomentID) throws ServerArchipelException;
	public ArrayList getWearerEmploymentsForWearerFunction(long wearerID, long wearerFunctionID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Keyed by plant ID, locker and product sort group Strings and a date; returns DTOCodeDouble
	 * pairs.
	 */
	public List<DTOCodeDouble> getWearerEmploymentsForLockerAndProductSortGroup(long plantID, String locker, String productSortGroup, Date date) throws obvatia.exceptions.ServerArchipelException;
	public WearerEmployment getWearerDetailsForTemporaryAssignPoolGarments(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException;
	public long getCustomerIdForWearerEmployment(long wearerEmploymentId) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * expiredIncluded widens the result; the product IDs arrive as a typed List of Long.
	 */
	public List<DTOWearerEmployment> getWearerEmpsForCustomerAndProducts(long customerId, List<Long> productIds, boolean expiredIncluded) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * This and the two methods below are keyed by customer ID, cost center, division and a long
	 * plant ID; the last two also take a date range.
	 */
	public List<Long> getWEForABSStandardInitialUpload(long customerID, String costCenter, String division, long plantID) throws ServerArchipelException;
	public List<UniqueItemNonPool> getGarmentsInCirculationForABSStandardInitExport(long customerID, String costCenter, String division, Date dateFrom, Date dateTo, boolean withNonIndividualItems, long plantID) throws ServerArchipelException;
	public List<Long> getPoolItemForExportGarments(long customerID, String costCenter, String division, Date dateFrom, Date dateTo, long plantID) throws ServerArchipelException;
	/**
	 * Like getWearerEmploymentForWorkOrder below, this takes a single ID and returns one
	 * WearerEmployment.
	 */
	WearerEmployment getWearerEmploymentForWearerTempAssignment(long wearerID) throws ServerArchipelException;
	WearerEmployment getWearerEmploymentForWorkOrder(long werarEmploymentId) throws ServerArchipelException;
}
