package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * AllocationTransaction of the delivery, scanning and plant part, written from its callers.
 */
public class AllocationTransaction extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public AllocationTransaction() {
  }

  public AllocationTransaction(long id) {
    setID(id);
  }

}
