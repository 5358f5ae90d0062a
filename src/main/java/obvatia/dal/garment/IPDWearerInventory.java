/*
 * Persistence contract for WearerInventory entities, the widest in this package. It covers flag
 * changes on issued items and lookups for the web, the print queue and issue validation. It also
 * has invoicing queries for loss, budget protection and depreciation, plus upkeep of modification
 * rows and open credits. Several of the invoicing methods take whole lists of inventories so that
 * one call covers every inventory of a run.
 */
package obvatia.dal.garment;

import java.util.Map;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.QuantityOrderedDTO;
import java.util.List;
import java.util.HashMap;
import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.wof.InfoDataForScanUniqueItemDTO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWearerInventory extends IPersistenceDelegate<WearerInventory> {

	/**
	 * Non-unique inventory is addressed by id and a quantity, unlike the unique-item method below,
	 * which takes the whole WearerInventory and Wearer objects.
	 */
	void attachDecreaseFlagNonUniqueItem(long wInvID, int qty) throws ServerArchipelException;

	/**
	 * Attach and removal share one method, selected by the remove argument; both paths receive the
	 * same forFree and wearer arguments.
	 */
	void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean remove, boolean forFree, Wearer wearer) throws ServerArchipelException;

	void attachOrRemoveOldestNewestItemsReturnFlag(WearerInventory wi, boolean forFree) throws ServerArchipelException;

	ArrayList<WearerInventory> getCollectionForWEB(long wearerEmpID, long languageID) throws ServerArchipelException;

	InfoDataForScanUniqueItemDTO getInfoForIssueGarmentWOValidation(long workOrderLineID) throws ServerArchipelException;

	/**
	 * Every Date parameter in this interface is java.sql.Date, through the import above.
	 */
	boolean isWearerInventoryEndDatedBeforeInvoice(long wearerInvID, Date invDate) throws ServerArchipelException;

	/**
	 * wearerFunctionID is typed Object rather than long, so callers hand over a boxed value.
	 */
	boolean isWearerInventoryWFComplete(long wearerEmpID, Object wearerFunctionID) throws ServerArchipelException;

	void loadInfoForPrintQueue(WearerInventory wearerInventory, Language language) throws ServerArchipelException;

	List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Date date, int weeksWarnLossCharge) throws ServerArchipelException;

	int loadLossChargedQty(long wInvID, boolean settlementInactive) throws ServerArchipelException;

	List<WearerInventory> getInfoWearerInventory(long weID) throws ServerArchipelException;

	/**
	 * The new active and inactive dates come first, then the previous ones, all for the same
	 * wearer.
	 */
	void updateInventoriesForGDWearer(long wearerID, Date dateActive, Date dateInactive, Date oldDateActive, Date oldDateInactive) throws ServerArchipelException;

	int getNumberOfSubstitutesForWearerInventory(long nextWiID) throws ServerArchipelException;

	/**
	 * The result is a HashMap keyed by WearerInventory, so reading it back relies on
	 * WearerInventory's equals and hashCode matching the instances passed in.
	 */
	HashMap<WearerInventory, QuantityOrderedDTO> getOrderedQtyForWearerInventory(List<WearerInventory> wearerInventories) throws ServerArchipelException;

	ArrayList<WearerInventory> getInfoCollectionExtended(long wEmpID, long customerID, boolean includeInactive) throws ServerArchipelException;

	BusinessUnit getBUOfFirstInventoryLine(long wearerID) throws ServerArchipelException;

	/**
	 * Modification rows are addressed by inventory id plus a short sequence number; the read,
	 * delete, create and update methods all take that same pair.
	 */
	WearerInventoryModification getUniqueWearerInventoryModification(long wearerInventoryID, short sequenceNumber) throws ServerArchipelException;

	void deleteWearerInventoryModification(long wearerInventoryID, short sequenceNumber) throws ServerArchipelException;

	boolean checkItemsExpectedForReturnOnWearerInventory(long wearerInventoryID, Date routeDate) throws ServerArchipelException;

	/**
	 * Both loaders return raw ArrayLists, so element types are unchecked and callers must cast.
	 */
	ArrayList loadAllModifications(long wearerInventoryID) throws ServerArchipelException;

	ArrayList loadAllOpenCredits(long wInventoryID) throws ServerArchipelException;

	/** The customer's wearer inventories with credits not credited yet, each with its wearer employment's distribution point and cost centre. */
	ArrayList<WearerInventory> getWearerInventoriesWithOpenCredits(long customerID) throws ServerArchipelException;

	/** The credits are credited (on the invoice of the run). */
	void setCreditsCredited(List<obvatia.bl.garment.WearerInventoryCredit> credits) throws ServerArchipelException;

	/** Adds the quantity loss-charged in the run (LossChargedQty of each inventory) to what the inventories had charged. */
	void addLossChargedQty(List<WearerInventory> wearerInventories) throws ServerArchipelException;

	/** Moves the swing-suit set charge state of the inventories from fromState to toState (1 to be charged, 2 charged). */
	void updateSwingSuitSetCharged(ArrayList<WearerInventory> wearerInventories, short fromState, short toState) throws ServerArchipelException;

	/** Marks the replacements of the inventories as still to be charged. */
	void updateReplStillToBeCharged(ArrayList<WearerInventory> wearerInventories) throws ServerArchipelException;

	/**
	 * Update and create take the same three values, so the caller must know whether a row for this
	 * pair already exists before choosing one.
	 */
	void updateWearerInventoryModification(long wearerInventoryID, short sequenceNumber, long absModificationID) throws ServerArchipelException;

	void createWearerInventoryModification(long wearerInventoryID, short sequenceNumber, long absModificationID) throws ServerArchipelException;

	/**
	 * Returns a count per inventory; the protection type and the two booleans select the case.
	 */
	Map<WearerInventory, Integer> getWearerInventoryForBudgetProtection(long customerID, long productID, long sizeID, long finishingMethodID, Date invoiceDate, int budgetProtectionType, boolean insureMaxInventory, boolean isCreditNote) throws ServerArchipelException;

	/**
	 * The boolean arg6 sits between insureMaxInventory and budgetProtectionType, and the
	 * protection type comes last here but before insureMaxInventory in the method above, so
	 * argument order must be checked at each call.
	 */
	int getInventoryForCustomerProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, Date invoiceDate, boolean insureMaxInventory, boolean arg6, int budgetProtectionType) throws ServerArchipelException;

	/** The inventories of the list to charge as depreciation loss under the scheme at the end date. */
	ArrayList<WearerInventory> getWearerInventoryToInvoiceDepreciationLoss(ArrayList<WearerInventory> wearerInventories, Date endDate,
			long depreciationLossSchemeID, obvatia.bl.customer.ProductListPerCustomer plpc) throws ServerArchipelException;
}
