package obvatia.bl.scan;

/**
 * ScanFlag of the delivery, scanning and plant part, written from its callers.
 */
public class ScanFlag {

  /**
   * The class keeps its own ID because it does not extend PersistentObject.
   */
  private long iD;
  public ScanFlag() {
  }

  public ScanFlag(long id) {
    this.iD = id;
  }

  public long getID() {
    return iD;
  }

  public void setID(long iD) {
    this.iD = iD;
  }
}
