/*
 * Holds one delivery load as a persistent record with a code, a delivery date and the delivery
 * point it goes to. Each field is read and written on its own.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;

/**
 * DeliveryLoad of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryLoad extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  /**
   * Kept as a primitive long rather than a date type, so callers decide its unit and epoch. It
   * reads 0 until set.
   */
  private long deliveryDate;
  private DeliveryPoint deliveryPoint;

  public DeliveryLoad() {
  }

  public DeliveryLoad(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public long getDeliveryDate() {
    return deliveryDate;
  }

  public DeliveryPoint getDeliveryPoint() {
    return deliveryPoint;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDeliveryDate(long deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
    this.deliveryPoint = deliveryPoint;
  }
}
