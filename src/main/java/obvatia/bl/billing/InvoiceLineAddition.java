/*
 * Persistent holder that ties a quantity to an InvoiceLine and a wearer employment for one week,
 * with a count of distinct weeks, a plant print-suppress value and an extended flag. It has only
 * accessors. fillDefaultValues leaves every field at its Java default: references null, numbers
 * zero and extended false.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmployment;

/**
 * InvoiceLineAddition.
 */
public class InvoiceLineAddition extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Reference to the owning line; neither constructor sets it, so whoever builds the addition must
   * link it.
   */
  private InvoiceLine invoiceLine;
  private int numberOfDistinctWeeks;
  /**
   * An int rather than a boolean, stored as given with no check of its values.
   */
  private int plantSuppressPrinting;
  private double quantity;
  private WearerEmployment wearerEmployment;
  /**
   * Week number alone, with no year field beside it, so the year must come from the linked line or
   * its context.
   */
  private int week;
  private boolean extended;

  public InvoiceLineAddition() {
    super();
  }

  public InvoiceLineAddition(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public InvoiceLine getInvoiceLine() {
    return invoiceLine;
  }

  public void setInvoiceLine(InvoiceLine invoiceLine) {
    this.invoiceLine = invoiceLine;
  }

  public int getNumberOfDistinctWeeks() {
    return numberOfDistinctWeeks;
  }

  public void setNumberOfDistinctWeeks(int numberOfDistinctWeeks) {
    this.numberOfDistinctWeeks = numberOfDistinctWeeks;
  }

  public int getPlantSuppressPrinting() {
    return plantSuppressPrinting;
  }

  public void setPlantSuppressPrinting(int plantSuppressPrinting) {
    this.plantSuppressPrinting = plantSuppressPrinting;
  }

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  public WearerEmployment getWearerEmployment() {
    return wearerEmployment;
  }

  public void setWearerEmployment(WearerEmployment wearerEmployment) {
    this.wearerEmployment = wearerEmployment;
  }

  public int getWeek() {
    return week;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  public boolean isExtended() {
    return extended;
  }

  public void setExtended(boolean extended) {
    this.extended = extended;
  }

}
