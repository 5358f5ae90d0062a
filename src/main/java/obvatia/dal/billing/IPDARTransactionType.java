/*
 * Adds one lookup of an ARTransactionType by a debit/credit text and a type number to the generic
 * persistence contract.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDARTransactionType extends IPersistenceDelegate<ARTransactionType> {

  public obvatia.bl.billing.ARTransactionType getARTransactionType(String debitCredit, int typeNumber) throws ServerArchipelException;
}
