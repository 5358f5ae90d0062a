package obvatia.bl.scan;

import obvatia.bl.delivery.PackingNoteLine;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ScanProcesses of the delivery, scanning and plant part, written from its callers: a prototype
 * bean that each caller takes fresh and initialises before use.
 */
@Service
@Scope("prototype")
public class ScanProcesses {

  /** Its callers pass no callback (null): the scan steps they use keep no state between calls. */
  public void initialize(Object callback) {
  }

  public void processOutScanBundleOnDeliveryNote(UniqueBundle uniqueBundle, long id, PackingNoteLine pnl, boolean flag) throws ScanException {
    throw new UnsupportedOperationException("ScanProcesses.processOutScanBundleOnDeliveryNote is not written yet");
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
    if (!withoutWorkOrder && "25".equals(statusCode))
      return 409L;
    return 50L;
  }
}
