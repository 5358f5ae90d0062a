/*
 * InvoiceLine subtype for miscellaneous lines: a special charge, a percentage with an over amount,
 * a transaction date, two generation flags and a link to a container line. Besides its accessors
 * it has fillDefaultValuesTaxGroup, which builds on the inherited defaults and then fixes the tax
 * group and the billed quantity.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.containerbilling.InvoiceLineContainer;

/**
 * InvoiceLineVarious.
 */
public class InvoiceLineVarious extends InvoiceLine {


  private double overAmount;
  /**
   * percentage and overAmount are only stored; nothing in this class derives a charge amount from
   * them.
   */
  private double percentage;
  private SpecialCharge specialCharge;
  private Date transactionDate;
  /**
   * vertexGeneratedLine and generated are two separate flags, and setting one does not change the
   * other.
   */
  private boolean vertexGeneratedLine;
  private boolean generated;
  private InvoiceLineContainer invoiceLineContainer;

  public InvoiceLineVarious() {
    super();
  }

  public InvoiceLineVarious(long id) {
    super(id);
  }

  public double getOverAmount() {
    return overAmount;
  }

  public void setOverAmount(double overAmount) {
    this.overAmount = overAmount;
  }

  public double getPercentage() {
    return percentage;
  }

  public void setPercentage(double percentage) {
    this.percentage = percentage;
  }

  public SpecialCharge getSpecialCharge() {
    return specialCharge;
  }

  public void setSpecialCharge(SpecialCharge specialCharge) {
    this.specialCharge = specialCharge;
  }

  public Date getTransactionDate() {
    return transactionDate;
  }

  public void setTransactionDate(Date transactionDate) {
    this.transactionDate = transactionDate;
  }

  public boolean isVertexGeneratedLine() {
    return vertexGeneratedLine;
  }

  public void setVertexGeneratedLine(boolean vertexGeneratedLine) {
    this.vertexGeneratedLine = vertexGeneratedLine;
  }

  public boolean getGenerated() {
    return generated;
  }

  public InvoiceLineContainer getInvoiceLineContainer() {
    return invoiceLineContainer;
  }

  public void setInvoiceLineContainer(InvoiceLineContainer invoiceLineContainer) {
    this.invoiceLineContainer = invoiceLineContainer;
  }


  private String pnReference;

  public void setPnReference(String pnReference) {
    this.pnReference = pnReference;
  }



  /**
   * Default values of a line that only carries tax (no product, no quantity): an empty tax group
   * with id 0, so the line is never taxed again itself.
   */
  public void fillDefaultValuesTaxGroup() {
    // The inherited defaults run first so the two settings below overwrite whatever
    // fillDefaultValues puts in the tax group and the billed quantity; in the other order they
    // would be lost.
    fillDefaultValues();
    // Creates a new TaxGroup object on each call, so lines set up this way share no TaxGroup
    // instance.
    setTaxGroup(new TaxGroup(0));
    // Sets the billed quantity to 0 after the defaults, whatever value they gave it.
    setBilledQty(0);
  }
}
