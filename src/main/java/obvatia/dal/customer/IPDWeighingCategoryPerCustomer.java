/*
 * Declares the WeighingCategoryPerCustomer persistence contract, adding two raw-list queries. One
 * returns categories for a customer's ASCII order form in one language, the other rows to invoice
 * for a customer at an invoice date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for weighing category per customer records.
 */
public interface IPDWeighingCategoryPerCustomer extends IPersistenceDelegate<WeighingCategoryPerCustomer> {

	ArrayList getAllWeighingCategoriesForASCIIOrderForm(long customerID, long languageID) throws ServerArchipelException;
	ArrayList getWCPCToInvoice(Customer customer, Date invoiceDate) throws ServerArchipelException;
}
