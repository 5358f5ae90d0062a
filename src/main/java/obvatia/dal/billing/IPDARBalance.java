/*
 * Declares, on top of the generic persistence methods for ARBalance, queries about a balance and
 * its predecessor, end balances and amounts, bulk updates of transactions and route controls keyed
 * by an id, each in a plain and a reopen form, and an amount check that reports progress. Several
 * methods also throw SQLException, which callers must handle besides ServerArchipelException.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of ARBalance rows; implemented by PDARBalance.
 */
public interface IPDARBalance extends IPersistenceDelegate<ARBalance> {

  /**
   * These queries take no record id, so the balance they refer to is not passed in.
   */
  public boolean isFirstRecord() throws ServerArchipelException;
  public ARBalance getPreviousBalance() throws ServerArchipelException, SQLException;
  /**
   * This and the next method declare only SQLException, not ServerArchipelException.
   */
  public double getEndBalanceDebit(int decimals) throws SQLException;
  public double getEndBalanceCredit(int decimals) throws SQLException;
  /**
   * Takes the same pair of a debit/credit text and an int type that
   * IPDARTransactionType.getARTransactionType takes.
   */
  public double getAmountAR(String debitCredit, int transactionType) throws ServerArchipelException;
  public double getMiscAmount(boolean plus) throws ServerArchipelException;
  public void updateAllTransactions(long id) throws ServerArchipelException;
  public void updateAllRouteControls(long id) throws ServerArchipelException;
  public void updateAllTransactionsForReopen(long id) throws ServerArchipelException;
  public void updateAllRouteControlsForReopen(long id) throws ServerArchipelException;
  public boolean checkAmounts1(ProxyCallbackProgressListener proxyPL, int decimals) throws ServerArchipelException, SQLException;
}
