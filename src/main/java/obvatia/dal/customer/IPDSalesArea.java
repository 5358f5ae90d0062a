/*
 * Declares the SalesArea persistence contract on top of IPersistenceDelegate, adding one lookup
 * that returns the SalesArea for a customer id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for sales area records.
 */
public interface IPDSalesArea extends IPersistenceDelegate<SalesArea> {

	SalesArea getSalesAreaCodeForCustomer(long customerID) throws ServerArchipelException;
}
