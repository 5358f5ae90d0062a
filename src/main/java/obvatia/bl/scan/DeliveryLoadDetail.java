package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class DeliveryLoadDetail extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean sortPosition;

  public DeliveryLoadDetail() {
  }

  public DeliveryLoadDetail(long id) {
    setID(id);
  }

  public boolean getSortPosition() {
    return sortPosition;
  }

  public void setSortPosition(boolean sortPosition) {
    this.sortPosition = sortPosition;
  }
}
