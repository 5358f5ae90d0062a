package obvatia.bl.scan;

import obvatia.bl.delivery.PackingNoteLine;

/**
 * ScanProcesses of the delivery, scanning and plant part, written from its callers.
 */
public class ScanProcesses {

  public void initialize(Object object) {
    throw new UnsupportedOperationException("ScanProcesses.initialize is not written yet");
  }

  public void processOutScanBundleOnDeliveryNote(UniqueBundle uniqueBundle, long id, PackingNoteLine pnl, boolean flag) throws ScanException {
    throw new UnsupportedOperationException("ScanProcesses.processOutScanBundleOnDeliveryNote is not written yet");
  }

  public long getTransactionTypeID(boolean flag, boolean flag1, String string) {
    throw new UnsupportedOperationException("ScanProcesses.getTransactionTypeID is not written yet");
  }
}
