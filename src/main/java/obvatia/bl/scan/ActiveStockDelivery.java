package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * ActiveStockDelivery of the delivery, scanning and plant part, written from its callers.
 */
public class ActiveStockDelivery extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Holds no fields beyond the base class. Its details point to it, and it keeps no list of them.
   */
  public ActiveStockDelivery() {
  }

  public ActiveStockDelivery(long id) {
    setID(id);
  }

}
