/*
 * Keeps its parent location only as a numeric ID, but the distribution point as an object.
 * FlexibleStorageLocation in turn holds a FlexibleStorage object, so the link runs both ways: by
 * ID on this side and by reference on the other.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

/**
 * The distribution point whose clean-room batches are stored on a flexible storage location (FLEXIBLESTORAGE);
 * a child of the location.
 */
public class FlexibleStorage extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * This is 0 until set, since it is a primitive long.
   */
  private long flexibleStorageLocationID;
  private DistributionPoint distributionPoint;

  public FlexibleStorage() {
  }

  public FlexibleStorage(long id) {
    setID(id);
  }

  public long getFlexibleStorageLocationID() {
    return flexibleStorageLocationID;
  }

  public void setFlexibleStorageLocationID(long flexibleStorageLocationID) {
    this.flexibleStorageLocationID = flexibleStorageLocationID;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }
}
