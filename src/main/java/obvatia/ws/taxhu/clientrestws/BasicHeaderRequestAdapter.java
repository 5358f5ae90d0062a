/*
 * Each convert call returns a new header holding the id and time fixed at construction, plus the
 * constant request and header versions. TaxHuSecurity.isoTimestamp turns the time into text, and
 * ManageInvoiceRequestAdapter sets the result as its request header.
 */
package obvatia.ws.taxhu.clientrestws;

import obvatia.ws.taxhu.types.BasicHeaderType;

import java.util.Date;

/**
 * Builds the header of a request from the request id and the request's UTC timestamp.
 */
public class BasicHeaderRequestAdapter<T> implements ITaxHuAdapter {
	public static final String REQUEST_VERSION = "3.0";
	public static final String HEADER_VERSION = "1.0";

	private final String requestID;
	private final Date timestamp;

	public BasicHeaderRequestAdapter(String requestID, Date timestamp) {
		this.requestID = requestID;
		this.timestamp = timestamp;
	}

	@Override
	public Object convert() {
		BasicHeaderType header = new BasicHeaderType();
		header.setRequestId(requestID);
		header.setTimestamp(TaxHuSecurity.isoTimestamp(timestamp));
		header.setRequestVersion(REQUEST_VERSION);
		header.setHeaderVersion(HEADER_VERSION);
		return header;
	}
}
