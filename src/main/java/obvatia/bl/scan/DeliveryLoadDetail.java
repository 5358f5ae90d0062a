package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * DeliveryLoadDetail of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryLoadDetail extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Starts at 0. Nothing here keeps positions unique or contiguous.
   */
  private int sortPosition;

  public DeliveryLoadDetail() {
  }

  public DeliveryLoadDetail(long id) {
    setID(id);
  }

  public int getSortPosition() {
    return sortPosition;
  }

  public void setSortPosition(int sortPosition) {
    this.sortPosition = sortPosition;
  }
}
