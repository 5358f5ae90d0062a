package obvatia.bl.scan;

import obvatia.bl.delivery.PackingNoteLine;

/**
 * GENERATED-DRAFT
 */
public class ScanProcesses {

  public void initialize(Object object) {
    // TODO-GEN
  }

  public void processOutScanBundleOnDeliveryNote(UniqueBundle uniqueBundle, long id, PackingNoteLine pnl, boolean flag) {
    // TODO-GEN
  }

  public long getTransactionTypeID(boolean flag, boolean flag1, String string) {
    // TODO-GEN
    return 0;
  }
}
