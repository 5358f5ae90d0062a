/*
 * Builds on the basic delegate and adds one count query for a customer and a budget over a range
 * of years and months.
 */
package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer invoice budget records.
 */
public interface IPDCustomerInvoiceBudget extends IPersistenceDelegateBasic {

	/**
	 * The range arrives as four ints, two year and month pairs, and not as Date values.
	 */
	int getQuantityForInvoice(long customerID, int startYear, int startMonth, int endYear, int endMonth, long customerBudgetID) throws ServerArchipelException;
}
