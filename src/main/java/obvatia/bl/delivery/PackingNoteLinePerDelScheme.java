/*
 * Pairs one delivery scheme with the quantity to be delivered under it, as a serializable
 * persistent object with plain accessors.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;

/**
 * PackingNoteLinePerDelScheme of the delivery, scanning and plant part, written from its callers.
 */
public class PackingNoteLinePerDelScheme extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private DeliveryScheme deliveryScheme;
  /**
   * An int with no range check; it is 0 until set, and negative values are stored as given.
   */
  private int toBeDeliveredQty;

  public PackingNoteLinePerDelScheme() {
  }

  /**
   * Sets only the inherited id; the scheme stays null.
   */
  public PackingNoteLinePerDelScheme(long id) {
    setID(id);
  }

  public DeliveryScheme getDeliveryScheme() {
    return deliveryScheme;
  }

  public int getToBeDeliveredQty() {
    return toBeDeliveredQty;
  }

  public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
    this.deliveryScheme = deliveryScheme;
  }

  public void setToBeDeliveredQty(int toBeDeliveredQty) {
    this.toBeDeliveredQty = toBeDeliveredQty;
  }
}
