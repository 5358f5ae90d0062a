/*
 * Declares one extra lookup of a budget price by definition and date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBudgetPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer budget price records.
 */
public interface IPDCustomerBudgetPrice extends IPersistenceDelegate<CustomerBudgetPrice> {

	/**
	 * Takes a budget definition id and a date.
	 */
	CustomerBudgetPrice getActualPrice(long customerBudgetDefinitionID, Date date) throws ServerArchipelException;
}
