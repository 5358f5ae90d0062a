/*
 * Declares a basic, untyped persistence delegate that reads a customer's invoice comment as text
 * by customer ID.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBillingComment extends IPersistenceDelegateBasic {

  public String loadInvoiceComment(long customerID) throws ServerArchipelException;
}
