/*
 * Holds one cash application: an amount of a credit AR transaction (the payment) applied to a
 * debit AR transaction (the charge), with who applied it, when and from which process, plus fields
 * for a later unapply. BillingService.applyCash builds one per charge with a non-zero applied
 * amount, fills every apply field and both transactions, and passes it to the cash application
 * delegate's create; it leaves the unapply fields untouched. fillDefaultValues sets nothing, so
 * unset fields keep 0, null or false.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * CashApplication.
 */
public class CashApplication extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * When built by applyCash this is the charge's applied amount, never 0 there because charges
   * with a zero applied amount are skipped.
   */
  private double amount;
  private Date applyDate;
  /**
   * applyCash stores 0 here when there is no session.
   */
  private long applySystemUserID;
  /**
   * Taken from the system clock per row, so rows of one applyCash call can differ by milliseconds
   * while sharing one applyDate.
   */
  private Timestamp applyTimestamp;
  /**
   * applyCash sets a new ARTransaction built from the payment ID alone.
   */
  private ARTransaction creditARTransaction;
  private ARTransaction debitARTransaction;
  private byte origin;
  private Date unapplyDate;
  private long unapplySystemUserID;
  private Timestamp unapplyTimestamp;
  private boolean unapplied_YN;

  public CashApplication() {
    super();
  }

  public CashApplication(long id) {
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

  public Date getApplyDate() {
    return applyDate;
  }

  public void setApplyDate(Date applyDate) {
    this.applyDate = applyDate;
  }

  public long getApplySystemUserID() {
    return applySystemUserID;
  }

  public void setApplySystemUserID(long applySystemUserID) {
    this.applySystemUserID = applySystemUserID;
  }

  public Timestamp getApplyTimestamp() {
    return applyTimestamp;
  }

  public void setApplyTimestamp(Timestamp applyTimestamp) {
    this.applyTimestamp = applyTimestamp;
  }

  public ARTransaction getCreditARTransaction() {
    return creditARTransaction;
  }

  public void setCreditARTransaction(ARTransaction creditARTransaction) {
    this.creditARTransaction = creditARTransaction;
  }

  public ARTransaction getDebitARTransaction() {
    return debitARTransaction;
  }

  public void setDebitARTransaction(ARTransaction debitARTransaction) {
    this.debitARTransaction = debitARTransaction;
  }

  public byte getOrigin() {
    return origin;
  }

  public void setOrigin(byte origin) {
    this.origin = origin;
  }

  public Date getUnapplyDate() {
    return unapplyDate;
  }

  public void setUnapplyDate(Date unapplyDate) {
    this.unapplyDate = unapplyDate;
  }

  public long getUnapplySystemUserID() {
    return unapplySystemUserID;
  }

  public void setUnapplySystemUserID(long unapplySystemUserID) {
    this.unapplySystemUserID = unapplySystemUserID;
  }

  public Timestamp getUnapplyTimestamp() {
    return unapplyTimestamp;
  }

  public void setUnapplyTimestamp(Timestamp unapplyTimestamp) {
    this.unapplyTimestamp = unapplyTimestamp;
  }

  public boolean isUnapplied_YN() {
    return unapplied_YN;
  }

  public void setUnapplied_YN(boolean unapplied_YN) {
    this.unapplied_YN = unapplied_YN;
  }

}
