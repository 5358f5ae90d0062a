/*
 * Declares the storage contract for UniqueItemNonPool objects on top of
 * IPersistenceDelegate<UniqueItemNonPool>. It adds sequence and ID-code queries per wearer
 * inventory, work-order selections, charged-for-loss updates and existence checks. Most updates
 * take long keys or lists and return nothing, while counts come back as int or long. Every method
 * reports failure as ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public interface IPDUniqueItemNonPool
  extends IPersistenceDelegate<UniqueItemNonPool>
{
  /**
   * This and getUsedSequencesWI take the same wearer inventory key and return raw ArrayLists, so
   * callers must cast the elements.
   */
  public ArrayList getAvailableSequencesWI(long wearerInventoryID)
    throws ServerArchipelException;
  
  public ArrayList getUsedSequencesWI(long wearerInventoryID)
    throws ServerArchipelException;
  
  /**
   * Receives a PlantProcess plus an ABSResourceBundle and returns nothing.
   */
  public void moveGarmentToOriginalCustomer(PlantProcess plantProcess, ABSResourceBundle res)
    throws ServerArchipelException;
  
  /**
   * Nine positional parameters, including five unnamed longs and two raw ArrayLists, so argument
   * order must be kept exactly.
   */
  public ArrayList getUniqueItemsForOutscanWorkOrdersInBatch(long paramLong1, long paramLong2, long paramLong3, long paramLong4, long paramLong5, ArrayList paramArrayList1, ArrayList paramArrayList2, Date fromDate, Date toDate)
    throws ServerArchipelException;
  
  public long getOneUniqueItemNonPoolForReplacementWorkOrderLine(long workOrderLineID)
    throws ServerArchipelException;
  
  /**
   * Returns a Timestamp rather than a boolean, so callers get a point in time to act on.
   */
  public Timestamp isPosibleToScan(long paramLong)
    throws ServerArchipelException;
  
  /**
   * Both lists are raw, so the compiler does not check their element types.
   */
  public void updateChargedForLoss(List paramList1, List paramList2, Date paramDate, boolean paramBoolean)
    throws ServerArchipelException;
  
  /**
   * Returns an int and takes a long key, a boolean and a double.
   */
  public int updateChargedForLossToNo(long paramLong, boolean paramBoolean, double paramDouble)
    throws ServerArchipelException;
  
  public long getCustomerForUINP(long uniqueItemID)
    throws ServerArchipelException;
  
  public void updateChargedForLossDecreaseMaxInv(List paramList, Date paramDate, boolean paramBoolean)
    throws ServerArchipelException;
  
  public ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workOrderID)
    throws ServerArchipelException;
  
  public int getNrOfReturnedItems(long paramLong)
    throws ServerArchipelException;
  
  public void updateByAddingToWashesThisIssue(long paramLong, int paramInt)
    throws ServerArchipelException;
  
  public boolean existsUINPForWearer(long wearerID)
    throws ServerArchipelException;
  
  public boolean existsUINPForWearerCreatedByTheReplaceProcess(String paramString, long paramLong)
    throws ServerArchipelException;
  
  /**
   * The next number comes back as an int, computed for a primary ID String within one business
   * unit.
   */
  public int getNextIdCodeSequenceNumber(String primaryID, long businessUnitID)
    throws ServerArchipelException;
  
  public List<DTOCode> getAllPrimaryIdsLinkedToWearerInventory(long wearerInventoryID)
    throws ServerArchipelException;
  
  public void updateUniqueIemChargeForLoss(List<String> paramList)
    throws ServerArchipelException;
  
  public boolean isChargedForLossAndHasReplacement(long paramLong)
    throws ServerArchipelException;
  
  public void updateUniqueChargedForLossWhenCustomerIsGarmentNotChargeLoss(InvoiceHeader invoiceHeader)
    throws ServerArchipelException;
  
  public int updateUniqueItemsReturnedFromRA(long paramLong)
    throws ServerArchipelException;
  
  public void updateUniqueItemNonPoolForOnSiteDelivery(UniqueItemNonPool ui)
    throws ServerArchipelException;
  
  /**
   * Six positional parameters, including two booleans and two ints, so swapping same-typed
   * arguments compiles without complaint.
   */
  public void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> wearerInventories, boolean paramBoolean1, int paramInt, Date paramDate, boolean paramBoolean2, int paramInt1)
    throws ServerArchipelException;
}
