/*
 * Serializable carrier for one payment: the amount, payment reference and remit identification,
 * plus int and byte codes for AR transaction origin, payment type, cash application origin and
 * remit batch payment type. It has no logic and only the implicit no-arg constructor, so every
 * field starts at 0 or null.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * PaymentProcessingDTO.
 */
public class PaymentProcessingDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private double amount;
  private int arTransactionOrigin;
  private int arTransactionPaymentType;
  /**
   * Held as a byte, the same type as the cashApplicationOrigin parameter of
   * ProcessCreditCardTransactionCommon.applyCashForInvoice, so only values from -128 to 127 fit.
   */
  private byte cashApplicationOrigin;
  private String paymentReference;
  private int remitBatchPaymentType;
  private String remitIdentification;

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public int getArTransactionOrigin() {
    return arTransactionOrigin;
  }

  public void setArTransactionOrigin(int arTransactionOrigin) {
    this.arTransactionOrigin = arTransactionOrigin;
  }

  public int getArTransactionPaymentType() {
    return arTransactionPaymentType;
  }

  public void setArTransactionPaymentType(int arTransactionPaymentType) {
    this.arTransactionPaymentType = arTransactionPaymentType;
  }

  public byte getCashApplicationOrigin() {
    return cashApplicationOrigin;
  }

  public void setCashApplicationOrigin(byte cashApplicationOrigin) {
    this.cashApplicationOrigin = cashApplicationOrigin;
  }

  public String getPaymentReference() {
    return paymentReference;
  }

  public void setPaymentReference(String paymentReference) {
    this.paymentReference = paymentReference;
  }

  public int getRemitBatchPaymentType() {
    return remitBatchPaymentType;
  }

  public void setRemitBatchPaymentType(int remitBatchPaymentType) {
    this.remitBatchPaymentType = remitBatchPaymentType;
  }

  public String getRemitIdentification() {
    return remitIdentification;
  }

  public void setRemitIdentification(String remitIdentification) {
    this.remitIdentification = remitIdentification;
  }

}
