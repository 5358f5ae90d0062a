package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.product.Modification;

/**
 * UniqueItemModification of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemModification extends Modification {

  private int sequenceNumber;

  /**
   * This class keeps its own ID field, which stays 0 unless the id constructor or setID sets it.
   */
  private long iD;
  public UniqueItemModification() {
  }

  public UniqueItemModification(long id) {
    this.iD = id;
  }

  public void setSequenceNumber(int sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public long getID() {
    return iD;
  }

  public void setID(long iD) {
    this.iD = iD;
  }
}
