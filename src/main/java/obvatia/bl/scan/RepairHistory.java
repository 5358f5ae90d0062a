package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * RepairHistory of the delivery, scanning and plant part, written from its callers.
 */
public class RepairHistory extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public RepairHistory() {
  }

  /**
   * Only the ID is set. The class holds no fields beyond those of PersistentObject.
   */
  public RepairHistory(long id) {
    setID(id);
  }

}
