/*
 * Extends the child-object delegate for CustomerDownPaymentInvLine with one write over a set of
 * lines and two reads: one for a customer up to an end date and one driven by SelectionCriteria.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for customer down payment inv line records.
 */
public interface IPDCustomerDownPaymentInvLine extends IPDPOChild<CustomerDownPaymentInvLine> {

	/**
	 * Takes the lines as a List, while both reads in this contract return ArrayList, and a boolean
	 * create flag is passed with them.
	 */
	void setLinesToInvoiced(List<CustomerDownPaymentInvLine> allCdnpInvLines, boolean create) throws ServerArchipelException;
	ArrayList<CustomerDownPaymentInvLine> getLinesToInvoice(long customerID, java.sql.Date endDate) throws ServerArchipelException;
	/**
	 * Selection goes through a SelectionCriteria instead of fixed customer and date arguments.
	 */
	ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc) throws ServerArchipelException;
}
