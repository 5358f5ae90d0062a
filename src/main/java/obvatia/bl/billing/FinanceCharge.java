/*
 * Persistent record of one finance charge for a CustomerLink: the amount due, a percentage, a
 * cut-off date and the date it was processed.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

/**
 * FinanceCharge.
 */
public class FinanceCharge extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amountDue;
  private CustomerLink customerLink;
  private Date cutOffDate;
  private Date dateProcessed;
  private double percentage;

  public FinanceCharge() {
    super();
  }

  public FinanceCharge(long id) {
    super(id);
  }

  /**
   * Sets nothing, so both numbers start at 0.0 and both dates null on a new instance.
   */
  public void fillDefaultValues() {
  }

  public double getAmountDue() {
    return amountDue;
  }

  /**
   * Stored as given; nothing in this class derives amountDue from percentage or checks the range
   * of either.
   */
  public void setAmountDue(double amountDue) {
    this.amountDue = amountDue;
  }

  public CustomerLink getCustomerLink() {
    return customerLink;
  }

  public void setCustomerLink(CustomerLink customerLink) {
    this.customerLink = customerLink;
  }

  public Date getCutOffDate() {
    return cutOffDate;
  }

  public void setCutOffDate(Date cutOffDate) {
    // A java.sql.Date, held as the object passed in.
    this.cutOffDate = cutOffDate;
  }

  public Date getDateProcessed() {
    return dateProcessed;
  }

  public void setDateProcessed(Date dateProcessed) {
    this.dateProcessed = dateProcessed;
  }

  public double getPercentage() {
    return percentage;
  }

  public void setPercentage(double percentage) {
    this.percentage = percentage;
  }

}
