/*
 * Declares customer budget protection lookups by customer, by department and by record id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer budget protection records.
 */
public interface IPDCustomerBudgetProtection extends IPersistenceDelegate<CustomerBudgetProtection> {

	boolean existsCustomerBudgetProtection(long customerID) throws ServerArchipelException;
	/**
	 * Looked up from a department id rather than a customer id.
	 */
	CustomerBudgetProtection getCustomerBGProtectionForDepartment(long departmentID) throws ServerArchipelException;
	/**
	 * Takes the protection's own id.
	 */
	CustomerBudgetProtection getCustomerBudgetProtection(long id) throws ServerArchipelException;
}
