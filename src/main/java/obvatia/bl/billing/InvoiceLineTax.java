/*
 * Persistent record of one tax amount on an InvoiceLine: the amount, its percentage, the
 * jurisdiction layer, the city or county, the state and the tax authority code. It only stores
 * values, and the amount is not computed from the percentage here. fillDefaultValues sets nothing,
 * so numbers start at zero and references null.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceLineTax.
 */
public class InvoiceLineTax extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amount;
  private int jurisdictionLayer;
  private double percentage;
  private CityCounty cityCounty;
  /**
   * Reference to the taxed line; nothing here limits how many tax records point to the same line.
   */
  private InvoiceLine invoiceLine;
  /**
   * The state is kept as a String code beside the CityCounty object, and the two are not checked
   * against each other.
   */
  private String state;
  private String taxAuthorityCode;

  public InvoiceLineTax() {
    super();
  }

  public InvoiceLineTax(long id) {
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

  public int getJurisdictionLayer() {
    return jurisdictionLayer;
  }

  public void setJurisdictionLayer(int jurisdictionLayer) {
    this.jurisdictionLayer = jurisdictionLayer;
  }

  public double getPercentage() {
    return percentage;
  }

  public void setPercentage(double percentage) {
    this.percentage = percentage;
  }

  public CityCounty getCityCounty() {
    return cityCounty;
  }

  public void setCityCounty(CityCounty cityCounty) {
    this.cityCounty = cityCounty;
  }

  public InvoiceLine getInvoiceLine() {
    return invoiceLine;
  }

  public void setInvoiceLine(InvoiceLine invoiceLine) {
    this.invoiceLine = invoiceLine;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getTaxAuthorityCode() {
    return taxAuthorityCode;
  }

  public void setTaxAuthorityCode(String taxAuthorityCode) {
    this.taxAuthorityCode = taxAuthorityCode;
  }

}
