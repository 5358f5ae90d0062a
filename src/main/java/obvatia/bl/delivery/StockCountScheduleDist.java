package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class StockCountScheduleDist extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  public StockCountScheduleDist() {
  }

  public StockCountScheduleDist(long id) {
    setID(id);
  }

}
