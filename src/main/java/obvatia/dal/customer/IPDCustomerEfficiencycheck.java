/*
 * Builds on the basic delegate instead of the typed one. It adds a read of a customer's
 * CustomerEfficiencyCheck and a combined create-or-store write.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer efficiencycheck records.
 */
public interface IPDCustomerEfficiencycheck extends IPersistenceDelegateBasic {

	CustomerEfficiencyCheck getCustomerEfficiencyCheck(long customerID) throws ServerArchipelException;
	/**
	 * The method name starts with a capital letter, so callers must spell it exactly this way.
	 */
	void CreateOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck customerEfficiencyCheck) throws ServerArchipelException;
}
