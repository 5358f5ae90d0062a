package obvatia.dal.garment;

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

	// e.g. pdWearerInventory.attachDecreaseFlagNonUniqueItem(wInvID, qty);
	void attachDecreaseFlagNonUniqueItem(long arg0, int arg1) throws ServerArchipelException;

	// e.g. pdWearerInventory.attachOrRemoveFlagUniqueItem(wi, remove, forFree, wearer);
	void attachOrRemoveFlagUniqueItem(WearerInventory arg0, boolean arg1, boolean arg2, Wearer arg3) throws ServerArchipelException;

	// e.g. pdWearerInventory.attachOrRemoveOldestNewestItemsReturnFlag(wi, forFree);
	void attachOrRemoveOldestNewestItemsReturnFlag(WearerInventory arg0, boolean arg1) throws ServerArchipelException;

	// e.g. ArrayList<WearerInventory> inventories = this.pdWearerInventory.getCollectionForWEB(wearerEmpID, languageID);
	ArrayList<WearerInventory> getCollectionForWEB(long arg0, long arg1) throws ServerArchipelException;

	// e.g. InfoDataForScanUniqueItemDTO workOrderInfoData = pdWearerInventory.getInfoForIssueGarmentWOValidation(workOrderLineID);
	InfoDataForScanUniqueItemDTO getInfoForIssueGarmentWOValidation(long arg0) throws ServerArchipelException;

	// e.g. if (pdWearerInventory.isWearerInventoryEndDatedBeforeInvoice(wearerInvID, invDate)) {
	boolean isWearerInventoryEndDatedBeforeInvoice(long arg0, Date arg1) throws ServerArchipelException;

	// e.g. if (garmentFunctionObligated && !pdWearerInventory.isWearerInventoryWFComplete(wearerEmpID, (wEmp.getWearerFunction() == null? -1 : wEmp.getWearerFunction().get
	boolean isWearerInventoryWFComplete(long arg0, Object arg1) throws ServerArchipelException;

	// e.g. pdWearerInventory.loadInfoForPrintQueue(wearerInventory, language);
	void loadInfoForPrintQueue(WearerInventory arg0, Language arg1) throws ServerArchipelException;

	// e.g. oldWInvLines = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(),
	List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long arg0, Date arg1, int arg2) throws ServerArchipelException;

	// e.g. wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), !settlementActive));
	int loadLossChargedQty(long arg0, boolean arg1) throws ServerArchipelException;

	// e.g. List<WearerInventory> inventories = pdWearerInventory.getInfoWearerInventory(weID);
	List<WearerInventory> getInfoWearerInventory(long arg0) throws ServerArchipelException;

	// e.g. pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(),
	void updateInventoriesForGDWearer(long arg0, Date arg1, Date arg2, Date arg3, Date arg4) throws ServerArchipelException;

	// e.g. numberOfSubstitutes = pdWearerInventory.getNumberOfSubstitutesForWearerInventory(nextWi.getID());
	int getNumberOfSubstitutesForWearerInventory(long arg0) throws ServerArchipelException;

	// e.g. HashMap<WearerInventory, QuantityOrderedDTO> hash = pdWearerInventory.getOrderedQtyForWearerInventory(dtoGen.getWearerInventories());
	HashMap<WearerInventory, QuantityOrderedDTO> getOrderedQtyForWearerInventory(List<WearerInventory> arg0) throws ServerArchipelException;

	// e.g. wEmp.setWearerInventories(pdWearerInventory.getInfoCollectionExtended(wEmp.getID(), wEmp.getWearer().getCustomer().getID(), false));
	ArrayList<WearerInventory> getInfoCollectionExtended(long arg0, long arg1, boolean arg2) throws ServerArchipelException;

	// e.g. BusinessUnit bu = pdWearerInventory.getBUOfFirstInventoryLine(wEmp.getWearer().getID());
	BusinessUnit getBUOfFirstInventoryLine(long arg0) throws ServerArchipelException;

	// e.g. WearerInventoryModification dbWearerInventoryModification = pdWearerInventory.getUniqueWearerInventoryModification(wearerInventory.getID(), sequenceNumber);
	WearerInventoryModification getUniqueWearerInventoryModification(long arg0, short arg1) throws ServerArchipelException;

	// e.g. pdWearerInventory.deleteWearerInventoryModification(wearerInventory.getID(), sequenceNumber);
	void deleteWearerInventoryModification(long arg0, short arg1) throws ServerArchipelException;

	// e.g. && (!pdWearerInventory.checkItemsExpectedForReturnOnWearerInventory(
	boolean checkItemsExpectedForReturnOnWearerInventory(long arg0, Date arg1) throws ServerArchipelException;

	// e.g. modifications = pdWearerInventory.loadAllModifications(wearerInventory.getID());
	ArrayList loadAllModifications(long arg0) throws ServerArchipelException;

	// e.g. ArrayList creditLines = pdWearerInventory.loadAllOpenCredits(wInventory.getID());
	ArrayList loadAllOpenCredits(long arg0) throws ServerArchipelException;
}
