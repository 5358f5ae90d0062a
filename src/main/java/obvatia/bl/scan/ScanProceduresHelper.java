package obvatia.bl.scan;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ScanProceduresHelper of the delivery, scanning and plant part, written from its callers: a prototype
 * bean that the packing assistant's pool scan takes fresh and initialises before it hands it to the
 * scan of the ID code (PAUniqueItemPoolScan.validateAndProcessIDCode).
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper {

  /** The callback of the scan run (its callers pass none: null). */
  private Object callback;

  /** Starts a scan run that reports to callback. */
  public void initialize(Object callback) {
    // The callback is held for the run; its callers pass null.
    this.callback = callback;
  }
}
