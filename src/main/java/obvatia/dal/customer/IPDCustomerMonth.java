/*
 * Extends the generic delegate for CustomerMonth with reads and writes of month lists per customer
 * and year. It also looks up the start Date and end Date of one month.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.CustomerMonth;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer month records.
 */
public interface IPDCustomerMonth extends IPersistenceDelegate<CustomerMonth> {

	/**
	 * Returns a raw ArrayList, so the compiler does not check the element type, and
	 * updateMonthsPerYear takes the same raw type.
	 */
	ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException;
	void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException;
	/**
	 * Takes only a customer and a year, with no list, unlike the update above.
	 */
	void createMonthsPerYear(long customerID, int year) throws ServerArchipelException;
	boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException;
	ArrayList getYears(long customerID) throws ServerArchipelException;
	/**
	 * The month is an int given next to the year, and the end-date method below takes the same
	 * three arguments.
	 */
	Date getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException;
	Date getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException;
}
