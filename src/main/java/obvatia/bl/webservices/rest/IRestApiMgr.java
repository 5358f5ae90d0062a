package obvatia.bl.webservices.rest;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * Remote interface common to the REST managers: the web tier asks it whether the server can take requests, and logs its requests.
 */
public interface IRestApiMgr {

	/**
	 * This is the only call here that declares no ServerArchipelException.
	 */
	boolean isServerUpAndRunning();

	/** Logs a REST request (WEBSERVICELOG row) of the session's user, committed on its own. */
	void logRequest(Timestamp requestTimestamp, String transactionType, String fullUrl, String function, String message, RestApiStatusCode returnCode,
			String result) throws ServerArchipelException;
}
