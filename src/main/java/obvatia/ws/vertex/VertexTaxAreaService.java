package obvatia.ws.vertex;

import obvatia.bl.Main;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.session.AppServer;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebAccessibilityException;
import obvatia.ws.util.SOAPLoggingHandler;

import com.vertexinc.oseries.services.types90.LoginType;
import com.vertexinc.oseries.services.types90.PostalAddressType;
import com.vertexinc.oseries.services.types90.TaxAreaRequestType;
import com.vertexinc.oseries.services.types90.TaxAreaResultType;
import com.vertexinc.oseries.services.types90.VertexEnvelope;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Vertex address cleansing / tax area lookup at the URL of the setting VERTEXADDCLEANINGURL, with
 * the trusted id of the setting VERTEXTAXSECURITY. The request and the answer are written to the
 * web service log with the given logging data.
 */
@Service
@Scope("prototype")
public class VertexTaxAreaService {

	public static final String URL_SETTING = "VERTEXADDCLEANINGURL";
	public static final String TRUSTED_ID_SETTING = "VERTEXTAXSECURITY";

	/**
	 * Returns the tax areas Vertex finds for the address (empty when it finds none). A service
	 * that cannot be reached or answers with an error gives a WebAccessibilityException whose
	 * original message is the cause.
	 */
	public List<TaxAreaResultType> getTaxAreaResult(Address address, Country country, LoggingDataDTO loggingDataDTO)
			throws ServerArchipelException {
		String url = AppServer.getStringSettingValue(URL_SETTING);
		// A blank or missing setting fails before anything is logged or sent.
		if (url == null || url.trim().isEmpty()) {
			throw new WebAccessibilityException("The setting " + URL_SETTING + " is not defined.");
		}
		VertexEnvelope envelope = new VertexEnvelope();
		LoginType login = new LoginType();
		// The trusted id is not checked here. A missing setting leaves it null.
		login.setTrustedId(AppServer.getStringSettingValue(TRUSTED_ID_SETTING));
		envelope.setLogin(login);
		TaxAreaRequestType request = new TaxAreaRequestType();
		request.setPostalAddress(toPostalAddress(address, country));
		envelope.setTaxAreaRequest(request);

		// A new prototype instance for each call, so the logging data of concurrent lookups do not
		// mix.
		SOAPLoggingHandler soapLoggingHandler = Main.getBean(SOAPLoggingHandler.class);
		soapLoggingHandler.setLoggingDataDTO(loggingDataDTO);
		VertexEnvelope answer;
		try {
			String requestXML = VertexEnvelopeExchange.toXML(envelope);
			// Logged before posting, so the request stays in the log even when the post fails. The
			// answer is logged only after an HTTP 200.
			soapLoggingHandler.writeToWebServiceLog("REQUEST", "OK", requestXML);
			String answerXML = VertexEnvelopeExchange.post(url.trim(), requestXML);
			soapLoggingHandler.writeToWebServiceLog("RESPONSE", "OK", answerXML);
			answer = VertexEnvelopeExchange.fromXML(answerXML);
		} catch (java.io.IOException | javax.xml.bind.JAXBException e) {
			// Only the message is carried over, both into the text and as originalMessage. A
			// ServerArchipelException from logging is not caught here.
			WebAccessibilityException wae = new WebAccessibilityException("Vertex tax area lookup failed: " + e.getMessage());
			wae.setOriginalMessage(e.getMessage());
			throw wae;
		}
		// An answer without a tax area response gives an empty list, not an error.
		if (answer == null || answer.getTaxAreaResponse() == null) {
			return new ArrayList<>();
		}
		return answer.getTaxAreaResponse().getTaxAreaResult();
	}

	/**
	 * State maps to the main division and county to the sub division. Null fields are passed on as
	 * null.
	 */
	private PostalAddressType toPostalAddress(Address address, Country country) {
		PostalAddressType postalAddress = new PostalAddressType();
		postalAddress.setStreetAddress1(address.getStreet());
		postalAddress.setStreetAddress2(address.getStreet2());
		postalAddress.setCity(address.getCity());
		postalAddress.setMainDivision(address.getState());
		postalAddress.setSubDivision(address.getCounty());
		postalAddress.setPostalCode(address.getZipCode());
		// Without a country, no country code is sent.
		postalAddress.setCountry(country != null ? country.getCode() : null);
		return postalAddress;
	}
}
