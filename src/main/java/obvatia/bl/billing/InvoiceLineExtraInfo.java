/*
 * Persistent holder of tax details for a line: two tax area ids, a total tax and a total tax
 * percentage, with plain accessors. fillDefaultValues sets nothing, so the ids start null and the
 * totals at 0.0.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceLineExtraInfo.
 */
public class InvoiceLineExtraInfo extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private String taxAreaId;
  private String taxAreaId2;
  /**
   * Total tax and its percentage are stored separately; nothing here derives one from the other or
   * from a base amount.
   */
  private double totalTax;
  private double totalTaxPercentage;

  public InvoiceLineExtraInfo() {
    super();
  }

  public InvoiceLineExtraInfo(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public String getTaxAreaId() {
    return taxAreaId;
  }

  public void setTaxAreaId(String taxAreaId) {
    this.taxAreaId = taxAreaId;
  }

  public String getTaxAreaId2() {
    return taxAreaId2;
  }

  public void setTaxAreaId2(String taxAreaId2) {
    this.taxAreaId2 = taxAreaId2;
  }

  public double getTotalTax() {
    return totalTax;
  }

  public void setTotalTax(double totalTax) {
    this.totalTax = totalTax;
  }

  public double getTotalTaxPercentage() {
    return totalTaxPercentage;
  }

  public void setTotalTaxPercentage(double totalTaxPercentage) {
    this.totalTaxPercentage = totalTaxPercentage;
  }

}
