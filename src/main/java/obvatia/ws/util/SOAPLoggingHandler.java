package obvatia.ws.util;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.ServerArchipelException;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Writes the requests and answers of the outside web services (FreedomPay, Vertex) into
 * WEBSERVICELOG, keyed by the data of the set LoggingDataDTO: the transaction id becomes the
 * message id, the function and the bill-to customer number and user are copied. As a SOAP handler
 * it logs each outbound message as REQUEST and each inbound one as RESPONSE.
 * A prototype: set the logging data on each new instance before use.
 */
@Component
@Scope("prototype")
public class SOAPLoggingHandler implements SOAPHandler<SOAPMessageContext>, MethodObject {

	/** The application column of the rows written here. */
	public static final String APPLICATION = "ABS";

	private IPDWebServiceLog pdWebServiceLog;
	private LoggingDataDTO loggingDataDTO;

	public void setLoggingDataDTO(LoggingDataDTO loggingDataDTO) {
		this.loggingDataDTO = loggingDataDTO;
	}

	/**
	 * One log row in its own committed transaction, so it stays even when the caller's work is
	 * rolled back. transactionType is REQUEST or RESPONSE; returnCode e.g. OK or ERROR.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void writeToWebServiceLog(String transactionType, String returnCode, String message) throws ServerArchipelException {
		// The time of writing the row, not the time the message went out or came in.
		WebServiceLog log = new WebServiceLog();
		log.setRequestTimestamp(new Timestamp(System.currentTimeMillis()));
		log.setApplication(APPLICATION);
		log.setTransactionType(transactionType);
		log.setReturnCode(returnCode);
		log.setData(message);
		// With no logging data, the message id is "0" and the function, customer and web user stay
		// unset.
		if (loggingDataDTO != null) {
			log.setMessageID(String.valueOf(loggingDataDTO.getTransactionID()));
			log.setFunction(loggingDataDTO.getFunction());
			log.setCustomer(String.valueOf(loggingDataDTO.getBillToCustomerNumber()));
			log.setWebUser(loggingDataDTO.getUsername());
		} else {
			log.setMessageID("0");
		}
		// The message column is short: the full text goes to DATA, its start to MESSAGE.
		log.setMessage(message != null && message.length() > 200 ? message.substring(0, 200) : message);
		pdWebServiceLog.create(log);
	}

	@Override
	public boolean handleMessage(SOAPMessageContext context) {
		// A missing direction property counts as inbound, so the message is logged as RESPONSE.
		boolean outbound = Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY));
		log(context, outbound ? "REQUEST" : "RESPONSE", "OK");
		// Returning true lets the handler chain and the call go on. Returning false would stop
		// further processing of the message.
		return true;
	}

	@Override
	public boolean handleFault(SOAPMessageContext context) {
		// A fault is always logged as RESPONSE with ERROR, whatever the direction of the message.
		log(context, "RESPONSE", "ERROR");
		return true;
	}

	/** A logging failure is only logged: it never stops the call itself. */
	private void log(SOAPMessageContext context, String transactionType, String returnCode) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Serializes the whole SOAP envelope, headers included, as it stands at this handler.
			context.getMessage().writeTo(out);
			// Goes through self(this) rather than a plain call on this, so the call can reach the
			// AbsTransactional handling. The bytes are decoded as UTF-8.
			self(this).writeToWebServiceLog(transactionType, returnCode, out.toString("UTF-8"));
		} catch (Exception e) {
			// Also catches a ServerArchipelException from the log write itself, so a failed insert
			// never reaches the web service call.
			org.apache.log4j.Logger.getLogger(SOAPLoggingHandler.class).error("Web service log not written: " + e.getMessage(), e);
		}
	}

	@Override
	public void close(MessageContext context) {
	}

	@Override
	public Set<QName> getHeaders() {
		// Claims no headers, so this handler takes on no mustUnderstand header.
		return Collections.emptySet();
	}
}
