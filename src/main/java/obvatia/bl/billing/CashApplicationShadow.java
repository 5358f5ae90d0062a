/*
 * Holds the same apply data as CashApplication (amount, apply date, user, timestamp and debit AR
 * transaction) but takes its credit side from an ARTransactionShadow and adds an export timestamp;
 * it has no origin or unapply fields. fillDefaultValues sets nothing, so unset fields keep 0 or
 * null.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * CashApplicationShadow.
 */
public class CashApplicationShadow extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amount;
  private Date applyDate;
  private long applySystemUserID;
  private Timestamp applyTimestamp;
  /**
   * Typed ARTransactionShadow rather than ARTransaction like the debit side, so code moving data
   * between this and CashApplication cannot copy the credit reference directly.
   */
  private ARTransactionShadow creditARTransactionShadow;
  private ARTransaction debitARTransaction;
  /**
   * Null until set; besides the shadow credit reference this is the only field CashApplication
   * lacks.
   */
  private Timestamp exportTimestamp;

  public CashApplicationShadow() {
    super();
  }

  public CashApplicationShadow(long id) {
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

  public ARTransactionShadow getCreditARTransactionShadow() {
    return creditARTransactionShadow;
  }

  public void setCreditARTransactionShadow(ARTransactionShadow creditARTransactionShadow) {
    this.creditARTransactionShadow = creditARTransactionShadow;
  }

  public ARTransaction getDebitARTransaction() {
    return debitARTransaction;
  }

  public void setDebitARTransaction(ARTransaction debitARTransaction) {
    this.debitARTransaction = debitARTransaction;
  }

  public Timestamp getExportTimestamp() {
    return exportTimestamp;
  }

  public void setExportTimestamp(Timestamp exportTimestamp) {
    this.exportTimestamp = exportTimestamp;
  }

}
