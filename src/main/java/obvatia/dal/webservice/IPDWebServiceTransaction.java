package obvatia.dal.webservice;

import java.sql.Timestamp;

import obvatia.bl.webservice.WebServiceTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Adds removing old web-service transactions and linking a transaction to its scan to the generic
 * operations.
 */
public interface IPDWebServiceTransaction extends IPersistenceDelegate<WebServiceTransaction> {

	/** Removes the web-service transactions before the date; those of type Delete only when includeDelete. */
	void removeTransactionRequest(Timestamp transactionDate, boolean includeDelete) throws ServerArchipelException;

	/** Links the web-service transaction to the scan it produced. */
	void updateScanID(long webServiceTransactionID, long scanID) throws ServerArchipelException;
}
