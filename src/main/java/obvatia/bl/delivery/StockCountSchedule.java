package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class StockCountSchedule extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public StockCountSchedule() {
  }

  public StockCountSchedule(long id) {
    setID(id);
  }

}
