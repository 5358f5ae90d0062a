package obvatia.bl.scan;

/**
 * ScanProceduresHelper of the delivery, scanning and plant part, written from its callers.
 */
public class ScanProceduresHelper {

  public void initialize(Object object) {
    throw new UnsupportedOperationException("ScanProceduresHelper.initialize is not written yet");
  }
}
