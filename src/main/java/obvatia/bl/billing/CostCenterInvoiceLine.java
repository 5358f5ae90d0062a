/*
 * Holds one cost-centre share of an invoice line: amount, quantity and delivered quantity, plus
 * the year and week the quantity belongs to, the billed quantity and the owning invoice line's ID.
 * It only stores values; fillDefaultValues is empty, so numbers start at 0 and the cost centre at
 * null.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;

/**
 * CostCenterInvoiceLine.
 */
public class CostCenterInvoiceLine extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amount;
  private CostCenter costCenter;
  /**
   * Three separate quantities live here (quantity, deliveredQuantity and billedQty); none is
   * derived from another inside this class, so each must be set on its own.
   */
  private double deliveredQuantity;
  private double quantity;

  public CostCenterInvoiceLine() {
    super();
  }

  public CostCenterInvoiceLine(long id) {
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

  public CostCenter getCostCenter() {
    return costCenter;
  }

  public void setCostCenter(CostCenter costCenter) {
    this.costCenter = costCenter;
  }

  public double getDeliveredQuantity() {
    return deliveredQuantity;
  }

  public void setDeliveredQuantity(double deliveredQuantity) {
    this.deliveredQuantity = deliveredQuantity;
  }

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }


  private double originalAmount;

  public void setOriginalAmount(double originalAmount) {
    this.originalAmount = originalAmount;
  }

  /** Year of the week the quantity belongs to. */
  private int year;

  public int getYear() {
    return year;
  }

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

  /** Quantity billed to the cost centre. */
  private double billedQty;

  public double getBilledQty() {
    return billedQty;
  }

  public void setBilledQty(double billedQty) {
    this.billedQty = billedQty;
  }

  /** The invoice line whose quantity this is (set when the line is stored). */
  private long invoiceLineID;

  /**
   * Reads 0 until setInvoiceLineID is called.
   */
  public long getInvoiceLineID() {
    return invoiceLineID;
  }

  public void setInvoiceLineID(long invoiceLineID) {
    this.invoiceLineID = invoiceLineID;
  }
}
