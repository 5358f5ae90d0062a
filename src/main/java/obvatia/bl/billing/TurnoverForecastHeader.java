/*
 * Heads one turnover forecast with a date, a week and year, a total amount and the invoicing
 * business unit. The header holds no list of its details, so the total is stored as set, not
 * summed. Week and year are not checked against the date.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * TurnoverForecastHeader.
 */
public class TurnoverForecastHeader extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private Date date;
  private double totalAmount;
  private int week;
  private int year;
  private BusinessUnit invoiceBU;

  /** A new header carries ID -1 until it is stored (the forecast run creates it on first use). */
  public TurnoverForecastHeader() {
    super(-1);
  }

  public TurnoverForecastHeader(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public Date getDate() {
    return date;
  }

  /**
   * java.sql.Date is mutable, and the passed instance is kept, so later changes by the caller show
   * through here.
   */
  public void setDate(Date date) {
    this.date = date;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(double totalAmount) {
    this.totalAmount = totalAmount;
  }

  public int getWeek() {
    return week;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public BusinessUnit getInvoiceBU() {
    return invoiceBU;
  }

  public void setInvoiceBU(BusinessUnit invoiceBU) {
    this.invoiceBU = invoiceBU;
  }

}
