/*
 * Declares the data-access contract for NonUniqueItem records on top of
 * IPersistenceDelegate<NonUniqueItem>. Most methods take a wearer inventory, garment member, flag
 * or non-unique item ID together with a java.sql.Date, and either return nothing or an int. Others
 * return raw lists, maps or typed lists of NonUniqueItem. Several operations come in overloads
 * that differ by extra flags, a ReasonCode with a RagReason, or a caller-supplied JDBC Connection.
 * Every method declares ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDNonUniqueItem extends IPersistenceDelegate<NonUniqueItem>
{   
    /**
     * The flag argument is a long, while the related substitute methods take an int
     * typeSubstitute.
     */
    void updateFlag(long wearerInventoryID, long flag, Date date) throws ServerArchipelException;

    /**
     * This method and the next both return raw ArrayLists for one wearer inventory ID, so callers
     * cast the elements.
     */
    ArrayList getAvailableSequencesWI(long wearerInvID) throws ServerArchipelException;
    ArrayList getUsedSequencesWI(long wearerInvID) throws ServerArchipelException;
    
    ArrayList getNonUniqueItemsToRag(SelectionCriteria criteria)throws ServerArchipelException;

    /**
     * The second overload has the same arguments but first takes a JDBC Connection from the
     * caller. Both return an int.
     */
    int updateNonUniqueItemFlagWhenReplaced(long garmentMemberID, long replacementID, int typeSubstitute)throws ServerArchipelException;
    int updateNonUniqueItemFlagWhenReplaced(Connection con, long garmentMemberID, long replacementID, int typeSubstitute) throws ServerArchipelException;

    int activateNonUniqueItemFlagForSubstitute(long garmentMemberID, long MWCID, int typeSubstitute)throws ServerArchipelException;

    int updateNonUniqueItemFlagWhenSubstitute(long garmentMemberID,int typeSubstitute)throws ServerArchipelException;

    /**
     * This is one of three ragInBatch overloads. The first two take a raw ArrayList of items and
     * return void, and this first one also adds a service flag, a rag date and a work-order flag.
     * The third takes a WearerInventory with ScanProcedures and returns an int.
     */
    void ragInBatch(ArrayList nonUniqueItems, ReasonCode reasonCode, RagReason ragReason, boolean isFromService, Date ragDate, boolean isForWorkOrder)throws ServerArchipelException;

    void ragInBatch(ArrayList nonUniqueItems, ReasonCode reasonCode, RagReason ragReason)throws ServerArchipelException;

    int ragInBatch(WearerInventory wearerInventory, ReasonCode reasonCode, RagReason ragReason, ScanProcedures sp)throws ServerArchipelException;

    void updateNonUniqueItemFlagWhenMakeCOG(ArrayList nonUniqueItemIds, long IDNewWearerInventory, Date dateWhenMakeCOG)throws ServerArchipelException;

    /**
     * Takes an OutputStreamWriter and a typed list of CostPriceListPerPlant from the caller,
     * together with the plant ID and an InternalValueCalculationProcess.
     */
    void processAllNonUniqueItemsForInternalValue(OutputStreamWriter osw, long plantID, ArrayList<CostPriceListPerPlant> costPriceList, InternalValueCalculationProcess internalValueCalculationProcess) throws ServerArchipelException;

    List<NonUniqueItem> getAllNonUniqueItemsPerWearerInvForMBYO(long wearerInventoryId) throws ServerArchipelException;

    /**
     * The overload further down takes the same leading IDs and date plus two booleans,
     * includeFlagGarmentPerException and includeFlagGarmentForcedOnService.
     */
    void updateNonUniqueItemFlagWhenUpdWearerInv(long garmentMemberID, long wearerInventoryID, Date dateWhenUpdWI, long oldWearerInventoryID)throws ServerArchipelException;

    /**
     * Both lists are raw, so the compiler does not check which element types are passed.
     */
    void updateChargedForLoss(List nonUniqueItems, List wearerOffences, Date dateWhenUpdWI)throws ServerArchipelException;

    /**
     * The missingLoss argument is a double. The later replacement-or-decrease variant adds a due
     * Date and an int exchangeFlag.
     */
    void updateChargedForLossToNo(List<WearerInventory> wearerInventories, double missingLoss)throws ServerArchipelException;

    boolean existsAutomaticFlagForNonUnique(int typeSub, long nonUniqueItemId) throws ServerArchipelException;

    void updateNonUniqueItemFlagWhenUpdWearerInv(long nonUniqueItemExchangeID, long wiId, Date date, long newWiId,
            boolean includeFlagGarmentPerException, boolean includeFlagGarmentForcedOnService) throws ServerArchipelException;

    void updateChargedForLossDecreaseInv(List nonUniqueFlags, Date actionDate)throws ServerArchipelException;

    /**
     * Returns a map from a Long key to an ArrayList<Integer>, built from a list of WearerInventory
     * and a client ID.
     */
    Map<Long, ArrayList<Integer>> getNoOfNonUniqueItemForReplacementFlag(List<WearerInventory> wearerInventories, long clientId)throws ServerArchipelException;

    /**
     * The argument named arrayListForMBYO is a single long, not a list.
     */
    void ragInBatchForMBYO(ReasonCode rc, RagReason rr, long arrayListForMBYO)throws ServerArchipelException;

    void updateNonUniqueItemChargedForLossStatus(long wearerId) throws ServerArchipelException;
  
    List<NonUniqueItem> getAllNonUniqueItemsPerWearerInv(long idToReturn, int noWearerInvChangeOption) throws ServerArchipelException;
    
    List<NonUniqueItem> getAllNonUniqueItemsPerWearerInvForMoveWearerInventory(long idToReturn) throws ServerArchipelException;

    void updateNonUniqueItemWhenFlagOrWearerInventoryWasChanged(long nonUniqueItemExchangeID, long idToReturn, long oldWearerInventoryID) throws ServerArchipelException;
    
    NonUniqueItem selectOneNonUniqueItemForWearerInventory(long wearerInventoryID) throws ServerArchipelException;

	void updateNonUniqueChargedForLossWhenCustomerIsGarmentNotChargeLoss(InvoiceHeader invoiceHeader) throws ServerArchipelException;

    /**
     * Returns a Map<Long, Long> for one wearer inventory ID, whereas the method above it returns a
     * single NonUniqueItem.
     */
    Map<Long, Long> getOneNonUniqueItemForWearerInventory(long wearerInventoryId) throws ServerArchipelException;
    
    long getReplacementWorkOrder(long nonUniqueItemID) throws ServerArchipelException;

    void updateFlaggedNonUniqueItemChargedForLossStatus(long flagId, Date flagDate) throws ServerArchipelException;

    void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> wearerInventories, double missingLoss, Date invoiceDueDate, int exchangeFlag)throws ServerArchipelException;

    /**
     * Returns an int for one wearer inventory ID.
     */
    int getNumberOfFlaggedNonUniques(long wearerInventoryId) throws ServerArchipelException;

    void updateNonUniqueItemDecreaseFlag(long hireUniqueInventoryID, int exchangeFlag)throws ServerArchipelException;
}
