/*
 * Carries four fixed-pay-day flags, one for each pairing of payment method (credit card or ACH)
 * with date (current or future), and picks the one that fits a customer's payment type. A caller
 * fills the flags through the setters and then asks isTodayScheduledForCustomerPaymentType or
 * isFutureDateScheduledForCustomerPaymentType, which only read them.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * DTOCreditCardFixedPayDaysScheduled.
 */
public class DTOCreditCardFixedPayDaysScheduled implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * All four flags start false, so an instance whose setters were never called answers false for
   * any payment type.
   */
  private boolean currentDateScheduledForACH;
  private boolean currentDateScheduledForCreditCard;
  private boolean futureDateScheduledForACH;
  private boolean futureDateScheduledForCreditCard;

  public boolean getCurrentDateScheduledForACH() {
    return currentDateScheduledForACH;
  }

  public void setCurrentDateScheduledForACH(boolean currentDateScheduledForACH) {
    this.currentDateScheduledForACH = currentDateScheduledForACH;
  }

  public boolean getCurrentDateScheduledForCreditCard() {
    return currentDateScheduledForCreditCard;
  }

  public void setCurrentDateScheduledForCreditCard(boolean currentDateScheduledForCreditCard) {
    this.currentDateScheduledForCreditCard = currentDateScheduledForCreditCard;
  }

  public boolean getFutureDateScheduledForACH() {
    return futureDateScheduledForACH;
  }

  public void setFutureDateScheduledForACH(boolean futureDateScheduledForACH) {
    this.futureDateScheduledForACH = futureDateScheduledForACH;
  }

  public boolean getFutureDateScheduledForCreditCard() {
    return futureDateScheduledForCreditCard;
  }

  public void setFutureDateScheduledForCreditCard(boolean futureDateScheduledForCreditCard) {
    this.futureDateScheduledForCreditCard = futureDateScheduledForCreditCard;
  }






  /** Payment type 2 is charged to a credit card; any other electronic type is an ACH draft. */
  public static final int PAYMENT_TYPE_CREDIT_CARD = 2;

  /**
   * Only type 2 selects the credit-card flag; 1, 0, a negative or any other value falls to the ACH
   * flag. Example: with currentDateScheduledForCreditCard true and currentDateScheduledForACH
   * false, type 2 gives true and type 3 gives false.
   */
  public boolean isTodayScheduledForCustomerPaymentType(int paymentType) {
    return paymentType == PAYMENT_TYPE_CREDIT_CARD ? currentDateScheduledForCreditCard : currentDateScheduledForACH;
  }

  /**
   * Same choice as the method above, but over the two future-date flags.
   */
  public boolean isFutureDateScheduledForCustomerPaymentType(int paymentType) {
    return paymentType == PAYMENT_TYPE_CREDIT_CARD ? futureDateScheduledForCreditCard : futureDateScheduledForACH;
  }
}
