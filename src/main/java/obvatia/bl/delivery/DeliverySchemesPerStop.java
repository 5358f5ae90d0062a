package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * DeliverySchemesPerStop of the delivery, scanning and plant part, written from its callers.
 */
public class DeliverySchemesPerStop extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  public DeliverySchemesPerStop() {
  }

  public DeliverySchemesPerStop(long id) {
    setID(id);
  }

}
