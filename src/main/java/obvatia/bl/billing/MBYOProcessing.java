package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemMBYO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Merchandise buy-out (MBYO): garments that a customer keeps instead of returning them when a
 * wearer inventory is decreased are charged on the next invoice. Flagging the decrease selection
 * for buy-out gives its garments buy-out lines charged from today on; removing the selection
 * deletes the MBYO lines again.
 */
@Service
@Scope("prototype")
public class MBYOProcessing implements MethodObject {

  private IPDUniqueItemMBYO pdUniqueItemMBYO() {
    return Main.getBean(IPDUniqueItemMBYO.class);
  }

  /**
   * Flags the wearer inventory's decrease selection for buy-out: its oldest garments without a
   * buy-out line, as many as it still has to return for the decrease, get one (start and end date
   * today); returns the number of garments flagged.
   */
  public int createMBYOPerWinvBasedOnDecreaseSelection(WearerInventory wi, Boolean forFree, ProductListPerCustomer plpc)
      throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("T.WEARERINVENTORY_ID", SelectionCriteria.EQUAL, Long.valueOf(wi.getID()), SelectionCriteria.AND);
    // Items that already have a buy-out line for this wearer inventory; they are skipped so that
    // no garment is flagged twice.
    Set<Long> boughtOut = pdUniqueItemMBYO().getCollection(sc).stream().map(UniqueItemMBYO::getUniqueItemID).collect(Collectors.toSet());
    int flagged = 0;
    for (Long itemID : Main.getBean(IPDUniqueItem.class).getAllUniqueItemIDsPerWearerInventory(wi.getID())) {
      // The cap is checked before each item, so a maximum of 0 or less flags nothing. Items are
      // taken in the order the item list is returned.
      if (flagged >= wi.getQtyToBeReturnedDecreaseMax()) {
        break;
      }
      if (!boughtOut.contains(itemID)) {
        UniqueItemMBYO line = new UniqueItemMBYO();
        line.setUniqueItemID(itemID);
        line.setWearerInventory(wi);
        // Each today() call reads the clock again, so start and end date can differ by a few
        // milliseconds.
        line.setStartDate(today());
        line.setEndDate(today());
        pdUniqueItemMBYO().create(line);
        flagged++;
      }
    }
    return flagged;
  }

  /** Buy-out of a number of non-unique items of a wearer inventory. */
  public void createMBYOPerWinvNonUniqueBasedOnDecreaseSelection(long wearerInventoryID, int qty, long customerID,
      ProductListPerCustomer plpc) throws ServerArchipelException {
    // A zero or negative quantity returns before any database call.
    if (qty <= 0) {
      return;
    }
    pdUniqueItemMBYO().updateMBYO(wearerInventoryID, today(), null, false, true);
  }

  /** Removes the buy-out lines of a wearer inventory (not yet invoiced ones from defaultStartDate on). */
  public void deleteAllMBYOforWinv(long wearerInventoryID, Date defaultStartDate) throws ServerArchipelException {
    pdUniqueItemMBYO().deleteAllMBYOforWinv(wearerInventoryID, defaultStartDate);
  }

  /**
   * The current system time as a java.sql.Date, with the time of day still in its milliseconds.
   */
  private static Date today() {
    return new Date(System.currentTimeMillis());
  }
}
