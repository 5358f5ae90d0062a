/*
 * Persistent record of one activity: what a processing business unit handled on a cost centre in a
 * given year and week, as a quantity and an amount. It only stores values through its accessors.
 * fillDefaultValues sets nothing, so references start null and numbers at zero until a caller sets
 * them.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceLineActivity.
 */
public class InvoiceLineActivity extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Business unit whose processing this record counts; no constructor sets it, so it is null until
   * setProcessingBusinessUnit is called.
   */
  private obvatia.bl.plant.BusinessUnit processingBusinessUnit;

  public InvoiceLineActivity() {
    super();
  }

  public InvoiceLineActivity(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public obvatia.bl.plant.BusinessUnit getProcessingBusinessUnit() {
    return processingBusinessUnit;
  }

  public void setProcessingBusinessUnit(obvatia.bl.plant.BusinessUnit processingBusinessUnit) {
    this.processingBusinessUnit = processingBusinessUnit;
  }


  /** Cost centre of the activity. */
  private obvatia.bl.customer.CostCenter costCenter;

  public obvatia.bl.customer.CostCenter getCostCenter() {
    return costCenter;
  }

  public void setCostCenter(obvatia.bl.customer.CostCenter costCenter) {
    this.costCenter = costCenter;
  }

  /** Year of the week. */
  private int year;

  public int getYear() {
    return year;
  }

  /**
   * Year and week are stored apart and neither is range-checked, so a week that does not exist in
   * the given year is kept as given.
   */
  public void setYear(int year) {
    this.year = year;
  }

  /** Week number. */
  private int week;

  public int getWeek() {
    return week;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  /** Quantity processed by the business unit. */
  private double quantity;

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  /** Amount of that quantity. */
  private double amount;

  public double getAmount() {
    return amount;
  }

  /**
   * The amount is not derived from the quantity here; callers set both, and changing one leaves
   * the other as it was.
   */
  public void setAmount(double amount) {
    this.amount = amount;
  }
}
