/*
 * Persistent entry that ties an exchange cart to a day of the week. It refers to the cart by its
 * ID only, whereas ExchangeCartDeliveryStop holds the ExchangeCart object itself.
 */
package obvatia.bl.delivery;

import obvatia.bl.customer.Day;
import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * ExchangeCartSchedule of the delivery, scanning and plant part, written from its callers.
 */
public class ExchangeCartSchedule extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Day day;
  /**
   * 0 until set; no ExchangeCart is loaded from it here.
   */
  private long exchangeCartID;

  public ExchangeCartSchedule() {
  }

  public ExchangeCartSchedule(long id) {
    setID(id);
  }

  public Day getDay() {
    return day;
  }

  public void setDay(Day day) {
    this.day = day;
  }

  public long getExchangeCartID() {
    return exchangeCartID;
  }

  public void setExchangeCartID(long exchangeCartID) {
    this.exchangeCartID = exchangeCartID;
  }
}
