package obvatia.ws.vertex;

import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ws.util.SOAPLoggingHandler;

import com.vertexinc.oseries.services.types90.QuotationResponseType;
import com.vertexinc.oseries.services.types90.VertexEnvelope;

import javax.xml.ws.WebServiceException;

/**
 * Client of the Vertex tax quotation service at the URL of the setting VERTEXTAXURL. The request
 * and the answer are written to the web service log with the given logging data.
 */
public class VertexCalculateTaxWSClient {

	public static final String URL_SETTING = "VERTEXTAXURL";

	/**
	 * Sends the quotation request of the envelope and returns the quotation answer. A service that
	 * cannot be reached, answers with an error or without a quotation answer gives a
	 * WebServiceException (the caller marks the invoice with a RESPONSE error).
	 */
	public QuotationResponseType getQuotationResponse(LoggingDataDTO loggingDataDTO, VertexEnvelope envelope)
			throws ServerArchipelException {
		String url = AppServer.getStringSettingValue(URL_SETTING);
		// A blank or missing setting fails before anything is logged or sent. The trimmed value is
		// used below.
		if (url == null || url.trim().isEmpty()) {
			throw new WebServiceException("The setting " + URL_SETTING + " is not defined.");
		}
		// A new prototype instance for each call, so the logging data of concurrent calls do not
		// mix.
		SOAPLoggingHandler soapLoggingHandler = Main.getBean(SOAPLoggingHandler.class);
		soapLoggingHandler.setLoggingDataDTO(loggingDataDTO);
		VertexEnvelope answer;
		try {
			String requestXML = VertexEnvelopeExchange.toXML(envelope);
			// The request is logged before posting, so it stays in the log even when the post
			// fails.
			soapLoggingHandler.writeToWebServiceLog("REQUEST", "OK", requestXML);
			String answerXML = VertexEnvelopeExchange.post(url.trim(), requestXML);
			// Reached only on HTTP 200, because post throws on any other status. A failed call
			// therefore leaves a REQUEST row and no RESPONSE row.
			soapLoggingHandler.writeToWebServiceLog("RESPONSE", "OK", answerXML);
			// Parsed after logging, so an answer that cannot be parsed is still in the log.
			answer = VertexEnvelopeExchange.fromXML(answerXML);
		} catch (java.io.IOException | javax.xml.bind.JAXBException e) {
			throw new WebServiceException("Vertex tax quotation failed: " + e.getMessage(), e);
		}
		if (answer == null || answer.getQuotationResponse() == null) {
			throw new WebServiceException("Vertex answered without a quotation response.");
		}
		return answer.getQuotationResponse();
	}
}
