/*
 * Adds to the generic CashApplication persistence contract finders by one AR transaction id, by a
 * debit and credit transaction pair, and by a payment id. Some return a single CashApplication,
 * others a collection; the collection methods that return a raw ArrayList leave the element type
 * unstated, so callers cast what they read.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.CashApplication;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of CashApplication rows; implemented by PDCashApplication.
 */
public interface IPDCashApplication extends IPersistenceDelegate<CashApplication> {

  /**
   * Raw ArrayList: the elements are cast by the caller.
   */
  public ArrayList getAppliedCashApplications(long artransactionID) throws ServerArchipelException;
  public CashApplication getDiscountCredit(long artransactionID) throws ServerArchipelException;
  public CashApplication getWriteOffCashApplicationTransaction(long debitARTransactionID, long creditARTransactionID, boolean findCreditWriteOff) throws ServerArchipelException;
  /**
   * Takes a cash application id besides the debit and credit transaction pair.
   */
  public ArrayList getCashApplicationsForSelectedPayment(long debitARTransactionID, long creditARTransactionID, long cashApplicationID) throws ServerArchipelException;
  public CashApplication getDiscountDebit(long paymentID) throws ServerArchipelException;
  public CashApplication getExistingCashApplication(long debitArtransID, long creditArtransID) throws ServerArchipelException;
  public ArrayList getAppliedCashApplicationsNoRefund(long artransactionID) throws ServerArchipelException;
  public List<CashApplication> getDiscountCreditList(long artransactionID) throws ServerArchipelException;
}
