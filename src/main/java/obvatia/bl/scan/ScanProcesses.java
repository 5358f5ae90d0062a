package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ScanProcesses of the delivery, scanning and plant part, written from its callers: a prototype
 * bean that each caller takes fresh and initialises before use.
 */
@Service
@Scope("prototype")
public class ScanProcesses {

  private IPDUniqueBundle pdUniqueBundle;

  /** Its callers pass no callback (null): the scan steps they use keep no state between calls. */
  public void initialize(Object callback) {
  }

  /**
   * Out-scans the bundle to the customer customerID on the delivery note of the packing note line pnl: the bundle goes to the
   * customer and the delivery note today, and the line keeps the delivered amount that the caller raised by the
   * bundle's quantity. A failure to store them is a ScanException.
   */
  public void processOutScanBundleOnDeliveryNote(UniqueBundle uniqueBundle, long customerID, PackingNoteLine pnl, boolean flag) throws ScanException {
    try {
      uniqueBundle.setCustomer(new Customer(customerID));
      uniqueBundle.setOutscanDate(new Date(System.currentTimeMillis()));
      pdUniqueBundle.store(uniqueBundle);
      // Without a packing note the bundle's note link is not written, and only the line's amount
      // is.
      if (pnl.getPackingNote() != null)
        pdUniqueBundle.updateColumn("UNIQUEBUNDLE", "PACKINGNOTE_ID", uniqueBundle.getID(), pnl.getPackingNote().getID());
      // Writes the delivered amount as the caller left it on pnl. This method does not raise it.
      pdUniqueBundle.updateColumn("PACKINGNOTELINE", "DELIVEREDAMOUNT", pnl.getID(), pnl.getDeliveredAmount());
    } catch (ServerArchipelException e) {
      // Any store failure surfaces as a ScanException with the same message.
      throw new ScanException(e.getMessage());
    }
  }

  /**
   * The scan transaction type of issuing a garment: 110 when a garment dispenser issued it (as the dispenser
   * import scans it), 409 when it is issued on a work order after it was picked for it (unique item status
   * code 25, the type of the scans of items issued on work-order lines), otherwise 50, an issue straight from
   * stock (with or without a work order).
   */
  public long getTransactionTypeID(boolean fromGarmentDispenser, boolean withoutWorkOrder, String statusCode) {
    if (fromGarmentDispenser)
      return 110L;
    // Status 25 counts only with a work order: withoutWorkOrder gives 50 even at status 25. The
    // dispenser check comes first and wins over both.
    if (!withoutWorkOrder && "25".equals(statusCode))
      return 409L;
    return 50L;
  }
}
