/*
 * Persistent child (IPOChild) of an ExchangeCart, which names a container and a distribution
 * point; it gives that cart a described period from a start date to an end date. The accessors
 * only store references. Neither setter compares the two dates, so any order, or a null on either
 * side, is kept as given.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * ExchangeCartDeliveryStop of the delivery, scanning and plant part, written from its callers.
 */
public class ExchangeCartDeliveryStop extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private String description;
  private Date endDate;
  private ExchangeCart exchangeCart;
  private Date startDate;

  public ExchangeCartDeliveryStop() {
  }

  /**
   * Sets only the ID; the cart stays null until setExchangeCart runs.
   */
  public ExchangeCartDeliveryStop(long id) {
    setID(id);
  }

  public String getDescription() {
    return description;
  }

  public Date getEndDate() {
    return endDate;
  }

  public ExchangeCart getExchangeCart() {
    return exchangeCart;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public void setExchangeCart(ExchangeCart exchangeCart) {
    this.exchangeCart = exchangeCart;
  }
}
