package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Persistence and execution of database scripts (DATABASESCRIPT).
 */
public interface IPDDatabaseScript extends IPersistenceDelegate<DatabaseScript> {

	/**
	 * Runs the script in the current transaction.
	 */
	public void executeScript(DatabaseScript ds) throws ServerArchipelException;

	/**
	 * Runs the invoice script of ds for one invoice; returns [file content (Clob), result
	 * (Integer, 0 = success), status message (String)].
	 */
	public List<Object> executeInvoiceScript(DatabaseScript ds, long invoiceHeaderID, String languageCode) throws ServerArchipelException;
}
