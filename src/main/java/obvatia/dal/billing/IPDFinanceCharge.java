/*
 * Declares persistence for finance charges, with queries on the latest cut-off date and on a
 * customer's outstanding charges, plus bulk updates that mark or remove charges.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.FinanceCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of FinanceCharge rows; implemented by PDFinanceCharge.
 */
public interface IPDFinanceCharge extends IPersistenceDelegate<FinanceCharge> {

  /**
   * Uses java.sql.Date, so the returned cut-off dates carry no time of day.
   */
  public Date getMaxCutOffDate() throws ServerArchipelException;
  public Date getMaxCutOffDateForCustomer(long customerID) throws ServerArchipelException;
  public ArrayList getOutstandingFinanceChargesForCustomer(long customerID, boolean isStatementPerCustomer) throws ServerArchipelException;
  /**
   * Takes a raw List of charges and applies the one date to all of them.
   */
  public void setDateProcessed(List financeCharges, Date date) throws ServerArchipelException;
  public void removeFinanceChargesForCustomer() throws ServerArchipelException;
  public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException;
}
