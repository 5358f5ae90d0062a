/*
 * Records one fixed payment date for a plant, with an int payment type, as a child object
 * (IPOChild). The plant is held only by its numeric ID, not as a Plant object.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * CreditCardFixedPayDates of the delivery, scanning and plant part, written from its callers.
 */
public class CreditCardFixedPayDates extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * This is null until setPaymentDate is called, and nothing here rejects null.
   */
  private Date paymentDate;
  private int paymentType;
  private long plantID;

  public CreditCardFixedPayDates() {
  }

  public CreditCardFixedPayDates(long id) {
    setID(id);
  }

  public Date getPaymentDate() {
    return paymentDate;
  }

  public int getPaymentType() {
    return paymentType;
  }

  public long getPlantID() {
    return plantID;
  }

  public void setPaymentDate(Date paymentDate) {
    this.paymentDate = paymentDate;
  }

  public void setPaymentType(int paymentType) {
    this.paymentType = paymentType;
  }

  public void setPlantID(long plantID) {
    this.plantID = plantID;
  }
}
