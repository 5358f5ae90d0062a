/*
 * Declares the persistence contract for Wearer by extending IPersistenceDelegate typed on that
 * class. Its queries are keyed mostly by customer, plant, wearer or wearer employment IDs. The
 * methods cover wearer number allocation, collections for several consumers, login and password
 * handling, exports, and bulk inactivation or deletion by date and plant. Most declare
 * ServerArchipelException, but setWearerInactive declares SQLException, exportForLineCards
 * declares Exception and one export method adds IOException, so handling differs by method. Date
 * here is java.sql.Date, imported directly.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOCustomerProductSizeFinishingMethodPrice;
import obvatia.dto.garment.DTONewWearerForMUA;
import obvatia.dto.mua.request.RepairScanRequestDTO;
import obvatia.dto.mua.request.UpdateWearerProfileRequestDTO;
import obvatia.dto.ra.InactiveWearerDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDWearer extends IPersistenceDelegate<Wearer>
{
	/**
	 * getMaxWearerNumber, getMinWearerNumber and getFirstFreeWearerNumber each take only a
	 * customer ID and return a long; the getFirstFree overloads at 110 and 111 add plant
	 * information.
	 */
	public long getMaxWearerNumber(long customerID) throws obvatia.exceptions.ServerArchipelException;
	public long getMinWearerNumber(long customerID) throws obvatia.exceptions.ServerArchipelException;
	public long getFirstFreeWearerNumber(long customerID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Takes a whole Customer and a java.sql.Date and declares SQLException instead of
	 * ServerArchipelException, so callers must catch or rethrow the JDBC exception directly.
	 */
	public void setWearerInactive(Customer customer, java.sql.Date regDate_DateTo) throws java.sql.SQLException;
	public long getWearerEmploymentForConversionScan(long wearerNoLong, long customerID, long plantID) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getInfoCollection(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	public void loadAllWearerInfo(obvatia.bl.garment.Wearer object) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Declares the broad Exception, so any checked exception may reach the caller.
	 */
	public void exportForLineCards(PlantProcess process) throws Exception;
	/**
	 * Positional parameters are a leading flag, a customer ID, the selection criteria, a raw list
	 * of wanted property codes, a plant ID and a second flag. The two booleans can be swapped at a
	 * call site without a compile error.
	 */
	public ArrayList getCollectionForWEB(boolean order1,long CUSTOMER_ID,obvatia.util.SelectionCriteria identifiers,java.util.ArrayList wantedPropertyCodes,long plantID,boolean includeDateFrom) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getCollectionForWEBCombo( long CUSTOMER_ID, long plantID ) throws obvatia.exceptions.ServerArchipelException;
	public boolean isAnyWearerEmployemtUsingLocker(long lockerID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns a short, which matches the short seqNo that IPDWearerEmployment.renumberEmployments
	 * takes. getDeliveryPointOfEmployment below takes its sequence as an int.
	 */
	public short getMaxWearerEmploymentSeq(long WEARER_ID)throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getWearersOfStandardInventory(long inventoryID, long customerID) throws obvatia.exceptions.ServerArchipelException;
	public boolean hasWearerInvetoriesInCirc(long wearerID, long customerID) throws obvatia.exceptions.ServerArchipelException;
	public boolean areMultipleWearersOnSameBankLocker(long lockerID) throws obvatia.exceptions.ServerArchipelException;
	public long getDeliveryPointOfEmployment(long WEARER_ID, int SEQUENCE_NO) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getCollectionForPDA(java.sql.Date datum, long customerID)throws obvatia.exceptions.ServerArchipelException;
	public long getSumDispensCredit(long WEARER_ID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList getGarmentDispensersConnectedToWearer(long WEARER_ID)throws obvatia.exceptions.ServerArchipelException;
	public long getMaxWearerActive(long customerID) throws ServerArchipelException;
	public long getCountActiveWearersPerCustomer(long customerID, Date nullCheckDate, long plantID)throws ServerArchipelException;
	public ArrayList getWearerOverview(long wearerID, int year) throws obvatia.exceptions.ServerArchipelException;
	public boolean existsWearerOverview(long wearerID, int year) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getWearersForLindstromPoC(long customerID, long plantID) throws obvatia.exceptions.ServerArchipelException;
	public Wearer getWearerInfoForActive(long wearerID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Takes an OutputStreamWriter alongside the customer ID, returns a long, and declares
	 * IOException besides ServerArchipelException, so callers must handle both.
	 */
	public long getWearersForExportToIndaut(long customerID, java.io.OutputStreamWriter wr) throws obvatia.exceptions.ServerArchipelException, java.io.IOException;
	/**
	 * A single boolean, delete, selects between two cases of the same query, and both cases return
	 * the same raw ArrayList.
	 */
	public ArrayList getAllWearersByDateAndPlantForInactivateOrDelete(java.sql.Date date, long plantID, boolean delete) throws ServerArchipelException;
	public void deleteWearersWithoutEmployments(long plantID) throws obvatia.exceptions.ServerArchipelException;
	public void updateWearerEmploymentNames(long wearerID, long plantID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Besides customer and plant IDs, this takes an int and a raw list of wearer numbers, yet
	 * returns a single long.
	 */
	public long getFirstFreeWearerPerCustomerNumber(long customerID, long plantID, int num, ArrayList wearerNumbers)throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Overloads getFirstFreeWearerNumber with a plant code String, where the first overload takes
	 * only the customer ID.
	 */
	public long getFirstFreeWearerNumber(long customerID, String plantCode)throws obvatia.exceptions.ServerArchipelException;
	public boolean createOrStoreWearerForLtcTransaction(long customerID, long webUserIdLong, String firstName, String lastName, Date eventDate) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getCollectionExportLCTTransaction(long customerID) throws obvatia.exceptions.ServerArchipelException;
	public Wearer validateItemForIssueBagContentsScan(obvatia.util.ABSResourceBundle bundle, String number) throws obvatia.exceptions.ServerArchipelException;
	public void updateDeleteWearerAndInventoriesLCTTransaction(ArrayList wearers) throws obvatia.exceptions.ServerArchipelException;
	public long getWearerByNumber(long customerID, long wearerID) throws obvatia.exceptions.ServerArchipelException;
	public void checkGarmentBudgetTransaction(PersistentObject transaction, long customerID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Takes login and password as plain Strings and returns a Wearer; the signature does not fix
	 * whether a failed match yields null or an exception.
	 */
	public obvatia.bl.garment.Wearer getWearerByLoginInfo(String login, String password) throws obvatia.exceptions.ServerArchipelException;
	public boolean checkForDefaultPassword(String password) throws obvatia.exceptions.ServerArchipelException;
	public long getWebUserByWearer(long wearerID) throws obvatia.exceptions.ServerArchipelException;
	public void changeWearerPassword(long wearerID, String password) throws obvatia.exceptions.ServerArchipelException;
	public void changeWearerEmail(long wearerID, String email) throws ServerArchipelException;
	/**
	 * Takes a list of customer IDs, a route date, a route control ID, an int count of days back
	 * and a double version, and returns typed WearerDTO objects rather than a raw list.
	 */
	public List<WearerDTO> getAllWearersAndWearerInventoriesForRA(List<Long> customerIDs, Date routeDate, long routeControlID, int daysShownBack, double raVersion) throws ServerArchipelException;
	public Wearer getWearerInfoFromWearerEmployment(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * number is typed Object and paired with an int type, so the compiler cannot check that the
	 * runtime class of number agrees with the type code passed.
	 */
	public Wearer getWearerByNumberGD(long customerID,Object number, int type) throws ServerArchipelException;
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long wearerID) throws ServerArchipelException;
	public Wearer getWearerByWearerEmploymentID(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException;
	public List<String> getWearerFunctionForGarmentDispenserExport(long wearerID, long customerID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * This method and the one below both take a customer ID list and a date; the second also takes
	 * an int year and returns only customer IDs.
	 */
	public List<InactiveWearerDTO> getInactiveWearersForRA(List<Long> customerIDs, Date date) throws ServerArchipelException;
	public List<Long> getCustListWithMaxActivePermWearersForRA(List<Long> customerIDList, Date date, int year) throws ServerArchipelException;
	public ArrayList<Wearer> getWearersForTemporaryAssignment(long customerID, long plantID, long functionID) throws obvatia.exceptions.ServerArchipelException;
	public void updateMUAWearerProfileInfo(UpdateWearerProfileRequestDTO dto)  throws ServerArchipelException;
	/**
	 * Takes a boolean unique, a RepairScanRequestDTO, a plant ID and a wearer ID, and returns
	 * UniqueItemNonPool entries.
	 */
	public List<UniqueItemNonPool> getUniqueItemForRepairScan(boolean unique, RepairScanRequestDTO dto, long plantID, long wearerID)  throws ServerArchipelException;
	/**
	 * Loads from a list of IDs into one list of DTONewWearerForMUA; the signature does not tie
	 * output order or size to the input list.
	 */
	public List<DTONewWearerForMUA> loadNewWearers(List<Long> ids) throws ServerArchipelException;
	/**
	 * Takes wearer IDs and a java.sql.Date and returns price DTOs, one type per distinct product,
	 * size and finishing-method combination as the name states.
	 */
	public List<DTOCustomerProductSizeFinishingMethodPrice> getReplacementPricesForDistinctCustomerProductSizeFm(List<Long> wearerIds, Date today) throws ServerArchipelException;
}
