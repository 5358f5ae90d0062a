package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * AllocationStatus of the delivery, scanning and plant part, written from its callers.
 */
public class AllocationStatus extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public AllocationStatus() {
  }

  public AllocationStatus(long id) {
    setID(id);
  }

}
