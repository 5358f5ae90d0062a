package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * StockCountSchedule of the delivery, scanning and plant part, written from its callers.
 */
public class StockCountSchedule extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public StockCountSchedule() {
  }

  public StockCountSchedule(long id) {
    setID(id);
  }

}
