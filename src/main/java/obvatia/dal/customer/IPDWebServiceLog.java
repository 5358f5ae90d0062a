/*
 * Declares the WebServiceLog persistence contract, adding a lookup by message id and application
 * and a removal that takes a day count and returns a long.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for web service log records.
 */
public interface IPDWebServiceLog extends IPersistenceDelegate<WebServiceLog> {

	WebServiceLog getWebSrvLog(String messageID, String application) throws ServerArchipelException;
	long removeFromDate(int days) throws ServerArchipelException;
}
