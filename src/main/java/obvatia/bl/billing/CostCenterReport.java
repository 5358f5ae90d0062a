package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * CostCenterReport.
 */
public class CostCenterReport extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amount;
  private String costCenter;
  private String patchesPerClient;
  private double quantity;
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

  public String getCostCenter() {
    return costCenter;
  }

  public void setCostCenter(String costCenter) {
    this.costCenter = costCenter;
  }

  public String getPatchesPerClient() {
    return patchesPerClient;
  }

  public void setPatchesPerClient(String patchesPerClient) {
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
