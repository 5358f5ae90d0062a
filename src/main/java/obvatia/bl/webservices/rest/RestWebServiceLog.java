package obvatia.bl.webservices.rest;

import java.util.UUID;

import obvatia.bl.customer.WebServiceLog;

/**
 * One WEBSERVICELOG row for a REST request (RestApiMgr.logRequest): application "REST" and a message id of its
 * own, since REST requests carry none; the answer body is handed over as a StringBuilder.
 */
public class RestWebServiceLog extends WebServiceLog {

	private static final long serialVersionUID = 1L;

	public static final String APPLICATION = "REST";

	public RestWebServiceLog() {
		setApplication(APPLICATION);
		// A random UUID gives each log row a message id of its own.
		setMessageID(UUID.randomUUID().toString());
	}

	public void setData(StringBuilder data) {
		// A null builder stays null rather than becoming the text "null".
		setData(data != null ? data.toString() : null);
	}
}
