/*
 * Declares a basic persistence delegate that loads all loss periods of one invoice frequency, as a
 * raw ArrayList.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceFrequencyLossPeriod extends IPersistenceDelegateBasic {

  public java.util.ArrayList loadAllInvoiceFrequencyLossPeriods(long invoiceFrequencyID) throws ServerArchipelException;
}
