/*
 * Extends the generic delegate for CustomerEDIInfo with one yes or no check keyed on a customer
 * ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer ediinfo records.
 */
public interface IPDCustomerEDIInfo extends IPersistenceDelegate<CustomerEDIInfo> {

	/**
	 * Returns a primitive boolean, so the result can never be null.
	 */
	boolean existsCustomerEDIInfo(long customerID) throws ServerArchipelException;
}
