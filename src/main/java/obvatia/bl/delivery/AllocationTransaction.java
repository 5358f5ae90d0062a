package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class AllocationTransaction extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public AllocationTransaction() {
  }

  public AllocationTransaction(long id) {
    setID(id);
  }

}
