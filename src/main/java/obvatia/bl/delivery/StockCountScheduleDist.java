package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * StockCountScheduleDist of the delivery, scanning and plant part, written from its callers.
 */
public class StockCountScheduleDist extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  public StockCountScheduleDist() {
  }

  public StockCountScheduleDist(long id) {
    setID(id);
  }

}
