/*
 * Plain serializable holder that checks nothing: values pass in and out unchanged, and fields
 * never set stay null for objects and zero for numbers.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;

import java.io.Serializable;

/**
 * Input of a not-charged invoice line (what a loss or replacement would have cost); the setters
 * return the object so the input is built in one chain.
 */
public class DTONotChargedInvoiceLineInput implements Serializable {

  /**
   * Kept at 1 so Java serialization treats stored and current forms as the same class version.
   */
  private static final long serialVersionUID = 1L;

  private ProductListPerCustomer plpc;
  private WearerInventory wearerInventory;
  /**
   * Held as long, wider than the int type and subtype the PLPC-based generators are built with, so
   * those values widen into it without loss.
   */
  private long invoiceLineType;
  private long invoiceLineSubType;
  private ReasonCode noChargeReason;
  private int billQuantity;
  private double price;
  /**
   * Stored apart from price and billQuantity; nothing here computes it from them, so the caller
   * sets all three to match, for example 3 at 4.50 giving 13.50.
   */
  private double amount;

  public ProductListPerCustomer getPlpc() {
    return plpc;
  }

  public DTONotChargedInvoiceLineInput setPlpc(ProductListPerCustomer plpc) {
    this.plpc = plpc;
    return this;
  }

  public WearerInventory getWearerInventory() {
    return wearerInventory;
  }

  public DTONotChargedInvoiceLineInput setWearerInventory(WearerInventory wearerInventory) {
    this.wearerInventory = wearerInventory;
    return this;
  }

  public long getInvoiceLineType() {
    return invoiceLineType;
  }

  public DTONotChargedInvoiceLineInput setInvoiceLineType(long invoiceLineType) {
    this.invoiceLineType = invoiceLineType;
    return this;
  }

  public long getInvoiceLineSubType() {
    return invoiceLineSubType;
  }

  public DTONotChargedInvoiceLineInput setInvoiceLineSubType(long invoiceLineSubType) {
    this.invoiceLineSubType = invoiceLineSubType;
    return this;
  }

  public ReasonCode getNoChargeReason() {
    return noChargeReason;
  }

  public DTONotChargedInvoiceLineInput setNoChargeReason(ReasonCode noChargeReason) {
    this.noChargeReason = noChargeReason;
    return this;
  }

  public int getBillQuantity() {
    return billQuantity;
  }

  public DTONotChargedInvoiceLineInput setBillQuantity(int billQuantity) {
    this.billQuantity = billQuantity;
    return this;
  }

  public double getPrice() {
    return price;
  }

  public DTONotChargedInvoiceLineInput setPrice(double price) {
    this.price = price;
    return this;
  }

  public double getAmount() {
    return amount;
  }

  /**
   * Each setter writes one field only, so the chained calls may come in any order.
   */
  public DTONotChargedInvoiceLineInput setAmount(double amount) {
    this.amount = amount;
    return this;
  }

}
