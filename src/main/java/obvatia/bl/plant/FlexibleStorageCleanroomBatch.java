/*
 * Extends FlexibleStorageLocation with a cleanroom batch customer, so it carries all of the
 * location's fields as well. It keeps its own iD field, which its getID and setID read and write.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.ors.CleanroomBatchCustomer;

/**
 * FlexibleStorageCleanroomBatch of the delivery, scanning and plant part, written from its callers.
 */
public class FlexibleStorageCleanroomBatch extends FlexibleStorageLocation implements Serializable {

  private CleanroomBatchCustomer cleanroomBatchCustomer;

  private long iD;
  public FlexibleStorageCleanroomBatch() {
  }

  /**
   * This constructor assigns the field directly instead of calling setID.
   */
  public FlexibleStorageCleanroomBatch(long id) {
    this.iD = id;
  }

  public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
    this.cleanroomBatchCustomer = cleanroomBatchCustomer;
  }

  public long getID() {
    return iD;
  }

  public void setID(long iD) {
    this.iD = iD;
  }

  public CleanroomBatchCustomer getCleanroomBatchCustomer() {
    return cleanroomBatchCustomer;
  }
}
