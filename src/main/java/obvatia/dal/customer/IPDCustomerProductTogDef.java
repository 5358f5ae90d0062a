package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer product tog def records.
 */
public interface IPDCustomerProductTogDef extends IPersistenceDelegateBasic {



	/** The invoice line's amount split over turnover groups and business units as the customer's product defines it; null when it defines none. */
	java.util.Map<String, Double> getCustomerProductTogForInvoiceLine(long customerID, long productID, int decimals, obvatia.bl.billing.InvoiceLine invoiceLine)
			throws ServerArchipelException;
}
