/*
 * Persistent record of one accounts-receivable period for a business unit: start and end dates,
 * start and end balances, and the period's totals for invoices, payments, discounts and the
 * miscMinAmount and miscPlusAmount figures. All of it is stored as given. No method derives
 * endBalance from startBalance and the movement totals, so whoever fills the record keeps them
 * consistent.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * ARBalance.
 */
public class ARBalance extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private BusinessUnit businessUnit;
  private double discountsAmount;
  /**
   * Stored as set and never recomputed, so changing a movement total leaves it untouched.
   */
  private double endBalance;
  /**
   * java.sql.Date, the JDBC date type; nothing here checks that startDate is not after endDate.
   */
  private Date endDate;
  private double invoiceAmount;
  private double miscMinAmount;
  private double miscPlusAmount;
  private double paymentsAmount;
  private double startBalance;
  private Date startDate;

  public ARBalance() {
    super();
  }

  public ARBalance(long id) {
    super(id);
  }

  /**
   * Sets nothing, so on a new instance every amount stays 0.0 and the business unit and both dates
   * stay null.
   */
  public void fillDefaultValues() {
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public double getDiscountsAmount() {
    return discountsAmount;
  }

  public void setDiscountsAmount(double discountsAmount) {
    this.discountsAmount = discountsAmount;
  }

  public double getEndBalance() {
    return endBalance;
  }

  public void setEndBalance(double endBalance) {
    this.endBalance = endBalance;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public double getInvoiceAmount() {
    return invoiceAmount;
  }

  public void setInvoiceAmount(double invoiceAmount) {
    this.invoiceAmount = invoiceAmount;
  }

  public double getMiscMinAmount() {
    return miscMinAmount;
  }

  public void setMiscMinAmount(double miscMinAmount) {
    this.miscMinAmount = miscMinAmount;
  }

  public double getMiscPlusAmount() {
    return miscPlusAmount;
  }

  public void setMiscPlusAmount(double miscPlusAmount) {
    this.miscPlusAmount = miscPlusAmount;
  }

  public double getPaymentsAmount() {
    return paymentsAmount;
  }

  public void setPaymentsAmount(double paymentsAmount) {
    this.paymentsAmount = paymentsAmount;
  }

  public double getStartBalance() {
    return startBalance;
  }

  public void setStartBalance(double startBalance) {
    this.startBalance = startBalance;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

}
