/*
 * Holds when a customer's card is charged: a day of month, a day of week, a day-of-week-in-month
 * ordinal and an int type. The class keeps all three day fields side by side and does not itself
 * pick which one applies.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * CreditCardChargeSchedule.
 */
public class CreditCardChargeSchedule extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private int dayOfMonth;
  private int dayOfWeek;
  private int dayOfWeekInMonth;
  /**
   * Plain int starting at 0; the class defines no constants for its values.
   */
  private int type;
  /**
   * Null until setCustomer; declared with its full package name.
   */
  private obvatia.bl.customer.Customer customer;

  public CreditCardChargeSchedule() {
    super();
  }

  public CreditCardChargeSchedule(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public int getDayOfMonth() {
    return dayOfMonth;
  }

  public void setDayOfMonth(int dayOfMonth) {
    this.dayOfMonth = dayOfMonth;
  }

  public int getDayOfWeek() {
    return dayOfWeek;
  }

  public void setDayOfWeek(int dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  public int getDayOfWeekInMonth() {
    return dayOfWeekInMonth;
  }

  public void setDayOfWeekInMonth(int dayOfWeekInMonth) {
    this.dayOfWeekInMonth = dayOfWeekInMonth;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }


  /** The customer whose card is charged on this schedule. */
  public obvatia.bl.customer.Customer getCustomer() {
    return customer;
  }

  public void setCustomer(obvatia.bl.customer.Customer customer) {
    this.customer = customer;
  }
}
