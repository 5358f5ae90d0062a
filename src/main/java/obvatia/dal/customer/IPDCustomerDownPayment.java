/*
 * Extends the child-object delegate for CustomerDownPayment with one date-based lookup for
 * invoicing and two existence checks that return booleans.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer down payment records.
 */
public interface IPDCustomerDownPayment extends IPDPOChild<CustomerDownPayment> {

	/**
	 * Takes a java.sql.Date, so only a calendar day is passed and no time of day.
	 */
	ArrayList<CustomerDownPayment> getCustomerDownPaymentsForInvoice(long customerID, Date downPaymentDate) throws ServerArchipelException;
	/**
	 * The first argument is the down payment's own ID, passed with the customer ID, the cost
	 * center ID and a start and end date.
	 */
	boolean existsCustomerDownPaymentOverlap(long customerDownPaymentID, long customerID, long costCenterID, Date startDate, Date endDate) throws ServerArchipelException;
	/**
	 * Returns a primitive boolean, so the result can never be null.
	 */
	boolean existsMultiplePaymentTerms(long customerDownPaymentID, long customerID, long paymentTermsID) throws ServerArchipelException;
}
