package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import obvatia.bl.garment.SQStockCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQStockCharge extends IPersistenceDelegate<SQStockCharge> {

	/**
	 * Takes no arguments and returns a double, so the quantity is not limited to whole numbers.
	 */
	double getQuantityToInvoice() throws ServerArchipelException;

	/**
	 * Returns a raw Hashtable, which rejects null keys and values; callers cast its entries.
	 */
	Hashtable getQuantityToInvoiceForCustomer(long customerID, long businessUnitID) throws ServerArchipelException;

	/** The customer's stock charges not invoiced yet of the status quos up to the date, with their status quo. */
	ArrayList<SQStockCharge> getLinesToInvoice(long customerID, Date toDate, long businessUnitID) throws ServerArchipelException;
}
