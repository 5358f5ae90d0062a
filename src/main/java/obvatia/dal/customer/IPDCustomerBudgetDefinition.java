/*
 * Declares customer budget definition checks and lookups beyond the generic delegate operations.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for customer budget definition records.
 */
public interface IPDCustomerBudgetDefinition extends IPersistenceDelegate<CustomerBudgetDefinition> {

	/**
	 * Two of these checks take SelectionCriteria rather than ids.
	 */
	boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException;
	boolean canCustomerBudgetDefinitionBeDeleted(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Takes a date range from startDate to endDate.
	 */
	boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate) throws ServerArchipelException;
	/**
	 * Returns a typed list, unlike most of the lists in these interfaces.
	 */
	ArrayList<CustomerBudgetDefinition> getCustomerBudgetForInvoice(long customerID, Date ihEndDate) throws ServerArchipelException;
	/**
	 * Checks at a single date, unlike the range check above.
	 */
	boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitId, Date activeAtDate) throws ServerArchipelException;
}
