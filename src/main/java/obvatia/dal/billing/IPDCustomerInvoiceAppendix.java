/*
 * Declares persistence for customer invoice appendices: loading all of a customer's appendices as
 * a raw list and checking whether one exists.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInvoiceAppendix extends IPersistenceDelegate<CustomerInvoiceAppendix> {

  public java.util.ArrayList loadAll(long customerID) throws ServerArchipelException;
  public boolean checkAppendixExistsForCustomer(long id, int value) throws ServerArchipelException;
}
