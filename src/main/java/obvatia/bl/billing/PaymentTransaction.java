/*
 * Persistent record with no fields of its own; PaymentTransactionDetail rows refer to it through
 * their paymentTransaction field.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * PaymentTransaction.
 */
public class PaymentTransaction extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public PaymentTransaction() {
    super();
  }

  public PaymentTransaction(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
