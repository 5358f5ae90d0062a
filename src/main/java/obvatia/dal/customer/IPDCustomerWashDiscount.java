/*
 * Extends the generic delegate for CustomerWashDiscount with one copy operation between two plpc
 * IDs.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer wash discount records.
 */
public interface IPDCustomerWashDiscount extends IPersistenceDelegate<CustomerWashDiscount> {

	/**
	 * Takes the old plpc ID first and the new one second, and returns a List of
	 * CustomerWashDiscount.
	 */
	List<CustomerWashDiscount> copyCustomerWashDiscount(long plpcOldID, long plpcNewID) throws ServerArchipelException;
}
