package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * CleanCountDelivery of the delivery, scanning and plant part, written from its callers.
 */
public class CleanCountDelivery extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public CleanCountDelivery() {
  }

  /**
   * Holds only the ID; the class adds no fields to PersistentObject.
   */
  public CleanCountDelivery(long id) {
    setID(id);
  }

}
