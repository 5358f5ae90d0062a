/*
 * Persistent detail row of a PaymentTransaction, marked as a child through IPOChild. It links the
 * payment to an AR transaction, an invoice header plus a separate invoice number, and a detail
 * reference, and holds gross and discount amounts and a message number. All fields are plain
 * getter and setter pairs with no checks and no derived values.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * PaymentTransactionDetail.
 */
public class PaymentTransactionDetail extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  private ARTransaction arTransaction;
  private String detailReference;
  /**
   * The discount amount is stored next to the gross amount; no net amount is computed here.
   */
  private double discountAmount;
  private double grossAmount;
  private InvoiceHeader invoiceHeader;
  /**
   * The invoice number is kept apart from invoiceHeader; nothing here keeps the two in step, so
   * setting one leaves the other as it was.
   */
  private long invoiceNumber;
  private int messageNumber;
  private PaymentTransaction paymentTransaction;

  public PaymentTransactionDetail() {
    super();
  }

  public PaymentTransactionDetail(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public ARTransaction getArTransaction() {
    return arTransaction;
  }

  public void setArTransaction(ARTransaction arTransaction) {
    this.arTransaction = arTransaction;
  }

  public String getDetailReference() {
    return detailReference;
  }

  public void setDetailReference(String detailReference) {
    this.detailReference = detailReference;
  }

  public double getDiscountAmount() {
    return discountAmount;
  }

  public void setDiscountAmount(double discountAmount) {
    this.discountAmount = discountAmount;
  }

  public double getGrossAmount() {
    return grossAmount;
  }

  public void setGrossAmount(double grossAmount) {
    this.grossAmount = grossAmount;
  }

  public InvoiceHeader getInvoiceHeader() {
    return invoiceHeader;
  }

  public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
    this.invoiceHeader = invoiceHeader;
  }

  public long getInvoiceNumber() {
    return invoiceNumber;
  }

  public void setInvoiceNumber(long invoiceNumber) {
    this.invoiceNumber = invoiceNumber;
  }

  public int getMessageNumber() {
    return messageNumber;
  }

  public void setMessageNumber(int messageNumber) {
    this.messageNumber = messageNumber;
  }

  public PaymentTransaction getPaymentTransaction() {
    return paymentTransaction;
  }

  public void setPaymentTransaction(PaymentTransaction paymentTransaction) {
    this.paymentTransaction = paymentTransaction;
  }

}
