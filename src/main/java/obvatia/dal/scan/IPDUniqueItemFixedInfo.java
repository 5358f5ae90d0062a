/*
 * Declares the storage contract for UniqueItemFixedInfo objects on top of
 * IPersistenceDelegate<UniqueItemFixedInfo>. It adds single-field updates keyed by a long item ID,
 * loss-invoice-line updates over lists of WearerInventory, and a set of void purchase-info methods
 * that fill in a passed UniqueItemFixedInfo. Every method reports failure as
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

public interface IPDUniqueItemFixedInfo
  extends IPersistenceDelegate<UniqueItemFixedInfo>
{
  public void updateLastIssueDate(long paramLong, Date lastIssueDate)
    throws ServerArchipelException;
  
  public void updateLossChargeDate(long paramLong, Date lossChargeDate)
    throws ServerArchipelException;
  
  public void updateStockRoomLocation(long paramLong1, long paramLong2)
    throws ServerArchipelException;
  
  /**
   * Returns the general PersistentObject type, so callers must cast to the concrete class they
   * expect.
   */
  public PersistentObject getUniqueItemForLossCharge(long paramLong)
    throws ServerArchipelException;
  
  public void updateRewashEmployeeID(long paramLong1, long paramLong2)
    throws ServerArchipelException;
  
  /**
   * The three updateLossInvoiceLine overloads take the same WearerInventory list. One adds a Date,
   * and another adds both a Date and a second boolean; the compiler picks among them by argument
   * count.
   */
  public void updateLossInvoiceLine(List<WearerInventory> wearerInventories, boolean paramBoolean)
    throws ServerArchipelException;
  
  public void updateLossInvoiceLine(List<WearerInventory> wearerInventories, Date paramDate, boolean paramBoolean)
    throws ServerArchipelException;
  
  public void updateLossInvoiceLine(List<WearerInventory> wearerInventories, Date paramDate, boolean paramBoolean1, boolean paramBoolean2)
    throws ServerArchipelException;
  
  public boolean checkOutOfService(long paramLong)
    throws ServerArchipelException;
  
  /**
   * This and the next three purchase-info methods are void and receive the UniqueItemFixedInfo to
   * work on, so their results can reach the caller only through that object. They differ in how
   * many long keys they take, from one workOrderLineID up to five unnamed longs, but each ends
   * with a Date.
   */
  public void getFIFOPurchaseInfoViaWO(UniqueItemFixedInfo uniqueItemFixedInfo, long paramLong1, long paramLong2, long paramLong3, long paramLong4, long paramLong5, Date paramDate)
    throws ServerArchipelException;
  
  public void getPurchaseInfoDirectViaWOL(UniqueItemFixedInfo uniqueItemFixedInfo, long workOrderLineID, Date paramDate)
    throws ServerArchipelException;
  
  public void getOldestFIFOPurchaseInfo(UniqueItemFixedInfo uniqueItemFixedInfo, long paramLong1, long paramLong2, long paramLong3, long paramLong4, Date paramDate)
    throws ServerArchipelException;
  
  public void getDefaultSupplierPurchaseInfo(UniqueItemFixedInfo uniqueItemFixedInfo, long paramLong1, long paramLong2, long paramLong3, Date paramDate)
    throws ServerArchipelException;
  
  /**
   * Takes a double amount alongside the WearerInventory list; no currency or scale is fixed by the
   * signature.
   */
  public void resetToZeroLossInvoiceLineFromSettlement(List<WearerInventory> wearerInventories, double paramDouble)
    throws ServerArchipelException;
  
  public void updateRemark(long paramLong, String remark)
    throws ServerArchipelException;
  
  /**
   * Links one InvoiceLineProduct to a list of Strings; the element meaning is not fixed by the
   * type.
   */
  public void setDamageInvoiceLink(InvoiceLineProduct invoiceLine, List<String> paramList)
    throws ServerArchipelException;
  
  public void resetToZeroLossInvoiceLineForItemsReturnedFromRA(List<WearerInventory> wearerInventories)
    throws ServerArchipelException;
}
