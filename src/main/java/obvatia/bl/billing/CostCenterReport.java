/*
 * Holds one row of a cost-centre report: amount, quantity, year and week, a count of changes per
 * week and a map of patches per client. It only stores values and fillDefaultValues is empty.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * CostCenterReport.
 */
public class CostCenterReport extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amount;
  private obvatia.bl.customer.CostCenter costCenter;
  /**
   * Unlike the list fields of the other billing objects this starts as null, not an empty map, so
   * readers must check for null before use; keys are Long and values Double.
   */
  private java.util.Map<Long, Double> patchesPerClient;
  private double quantity;
  /**
   * Both start at 0; week and year are set separately.
   */
  private int week;
  private int year;
  private int changesPerWeek;

  public CostCenterReport() {
    super();
  }

  public CostCenterReport(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public obvatia.bl.customer.CostCenter getCostCenter() {
    return costCenter;
  }

  public void setCostCenter(obvatia.bl.customer.CostCenter costCenter) {
    this.costCenter = costCenter;
  }

  public java.util.Map<Long, Double> getPatchesPerClient() {
    return patchesPerClient;
  }

  public void setPatchesPerClient(java.util.Map<Long, Double> patchesPerClient) {
    this.patchesPerClient = patchesPerClient;
  }

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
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

  public int getChangesPerWeek() {
    return changesPerWeek;
  }

  public void setChangesPerWeek(int changesPerWeek) {
    this.changesPerWeek = changesPerWeek;
  }

}
