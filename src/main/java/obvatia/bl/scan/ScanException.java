package obvatia.bl.scan;

/**
 * A scan that is refused (the item cannot be scanned this way now); its message says why and is shown or logged
 * for the scanned ID code.
 */
public class ScanException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * No message, so getMessage returns null for this form.
   */
  public ScanException() {
  }

  public ScanException(String message) {
    super(message);
  }
}
