package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.scan.IPDUniqueItemMBYO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Merchandise buy-out (MBYO): garments that a customer keeps instead of returning them when a
 * wearer inventory is decreased are charged on the next invoice. Flagging the decrease selection
 * for buy-out starts the MBYO period of the wearer inventory's items (end date = today, so they are
 * charged from then on); removing the selection deletes the MBYO lines again.
 */
@Service
@Scope("prototype")
public class MBYOProcessing implements MethodObject {

  private IPDUniqueItemMBYO pdUniqueItemMBYO() {
    return Main.getBean(IPDUniqueItemMBYO.class);
  }

  /**
   * Flags the wearer inventory's decrease selection for buy-out; returns the number of items
   * flagged (the quantity still to be returned for the decrease).
   */
  public int createMBYOPerWinvBasedOnDecreaseSelection(WearerInventory wi, Boolean forFree, ProductListPerCustomer plpc)
      throws ServerArchipelException {
    int qty = wi.getQtyToBeReturnedDecreaseMax();
    if (qty <= 0) {
      return 0;
    }
    pdUniqueItemMBYO().updateMBYO(wi.getID(), today(), null, false, true);
    return qty;
  }

  /** Buy-out of a number of non-unique items of a wearer inventory. */
  public void createMBYOPerWinvNonUniqueBasedOnDecreaseSelection(long wearerInventoryID, int qty, long customerID,
      ProductListPerCustomer plpc) throws ServerArchipelException {
    if (qty <= 0) {
      return;
    }
    pdUniqueItemMBYO().updateMBYO(wearerInventoryID, today(), null, false, true);
  }

  /** Removes the buy-out lines of a wearer inventory (not yet invoiced ones from defaultStartDate on). */
  public void deleteAllMBYOforWinv(long wearerInventoryID, Date defaultStartDate) throws ServerArchipelException {
    pdUniqueItemMBYO().deleteAllMBYOforWinv(wearerInventoryID, defaultStartDate);
  }

  private static Date today() {
    return new Date(System.currentTimeMillis());
  }
}
