package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * The database scripts linked to customers (DATABASESCRIPTCUSTOMER), run for their invoices.
 */
public interface IPDDatabaseScriptCustomer extends IPersistenceDelegateBasic {

	/**
	 * The scripts linked to the customer, ordered by code; an empty list when none are linked.
	 */
	public List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException;
}
