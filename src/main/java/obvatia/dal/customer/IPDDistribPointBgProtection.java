/*
 * Extends the generic delegate for DistribPointBgProtection with one bulk create and one bulk
 * store. Both are driven by a CustomerBudgetProtection at customer level.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for distrib point bg protection records.
 */
public interface IPDDistribPointBgProtection extends IPersistenceDelegate<DistribPointBgProtection> {

	void createAllDPBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtection) throws ServerArchipelException;
	/**
	 * Takes both the current and the old CustomerBudgetProtection, so callers must keep the
	 * earlier object until this call.
	 */
	void storeAllDPBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtection, CustomerBudgetProtection oldCustomerBGP) throws ServerArchipelException;
}
