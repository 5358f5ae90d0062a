package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * DeliveryHistory of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryHistory extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public DeliveryHistory() {
  }

  public DeliveryHistory(long id) {
    setID(id);
  }

}
