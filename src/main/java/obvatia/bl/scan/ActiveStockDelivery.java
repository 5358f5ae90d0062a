package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class ActiveStockDelivery extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public ActiveStockDelivery() {
  }

  public ActiveStockDelivery(long id) {
    setID(id);
  }

}
