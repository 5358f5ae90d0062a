/*
 * Delivery term with a code and a maximum net order value, added to the ID and description of
 * PersistentObjectDesc; the accessors are plain.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

/**
 * DeliveryTerm of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryTerm extends PersistentObjectDesc implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  /**
   * Stays 0.0 until set; no range or sign is checked here.
   */
  private double maxNetOrderValue;

  public DeliveryTerm() {
  }

  public DeliveryTerm(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public double getMaxNetOrderValue() {
    return maxNetOrderValue;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setMaxNetOrderValue(double maxNetOrderValue) {
    this.maxNetOrderValue = maxNetOrderValue;
  }
}
