/*
 * Carries one tax result for an invoice line: the line amount, a jurisdiction layer number, the
 * tax amount, its percentage and a tax type held as a double. It is a plain Serializable holder
 * with no id or persistence base class. It computes nothing, so taxAmount is not derived from the
 * other numbers here.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * TaxLinesInVertexDTO.
 */
public class TaxLinesInVertexDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private double invoiceLineAmount;
  private int jurisdictionLayer;
  private double taxAmount;
  private double taxPercentage;
  private double taxType;

  public double getInvoiceLineAmount() {
    return invoiceLineAmount;
  }

  public void setInvoiceLineAmount(double invoiceLineAmount) {
    this.invoiceLineAmount = invoiceLineAmount;
  }

  public int getJurisdictionLayer() {
    return jurisdictionLayer;
  }

  public void setJurisdictionLayer(int jurisdictionLayer) {
    this.jurisdictionLayer = jurisdictionLayer;
  }

  public double getTaxAmount() {
    return taxAmount;
  }

  public void setTaxAmount(double taxAmount) {
    this.taxAmount = taxAmount;
  }

  public double getTaxPercentage() {
    return taxPercentage;
  }

  public void setTaxPercentage(double taxPercentage) {
    this.taxPercentage = taxPercentage;
  }

  public double getTaxType() {
    return taxType;
  }

  public void setTaxType(double taxType) {
    this.taxType = taxType;
  }

}
