package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vertexinc.oseries.services.types90.JurisdictionLevelCodeType;
import com.vertexinc.oseries.services.types90.JurisdictionType;
import com.vertexinc.oseries.services.types90.LineItemQSIType;
import com.vertexinc.oseries.services.types90.LineItemQSOType;
import com.vertexinc.oseries.services.types90.PostalAddressType;
import com.vertexinc.oseries.services.types90.QuotationRequestType;
import com.vertexinc.oseries.services.types90.QuotationResponseType;
import com.vertexinc.oseries.services.types90.TaxAreaResponseType;
import com.vertexinc.oseries.services.types90.TaxAreaResultType;
import com.vertexinc.oseries.services.types90.TaxesType;
import com.vertexinc.oseries.services.types90.VertexEnvelope;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;

/**
 * STAND-IN (stubs/): a plain local stand-in for the Vertex O Series services (outside system), an
 * HTTP server on 127.0.0.1 that takes a VertexEnvelope (XML, POST to any path) and answers one
 * computed from the request by this rule:
 * <ul>
 * <li>an envelope without a trusted id in its login is refused (HTTP 500);</li>
 * <li>tax area request: the address is found as given (lookup NORMAL, confidence 100), with its
 * country, state, county and city as jurisdictions, in the tax area whose id is the first five
 * digits of its postal code times 10000 plus the city number (the sum of the characters of the
 * upper-case city name, modulo 10000); e.g. 62701 SPRINGFIELD gives 627010000 + 823 = 627010823;</li>
 * <li>quotation request: every line gets one STATE tax of the customer's destination state at the
 * state rate, which is (the sum of the characters of the state code modulo 9, plus 1) percent
 * (IL 6%, TX 2%), of the line's extended price, rounded to cents; the customer is echoed.</li>
 * </ul>
 * Point the settings VERTEXADDCLEANINGURL and VERTEXTAXURL at {@link #getURL()}. Run alone:
 * {@code java -cp <classes> standin.VertexStandInServer <port>}.
 */
public class VertexStandInServer implements AutoCloseable {
	private final HttpServer server;

	public VertexStandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/vertex-ws/services/";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			JAXBContext context = JAXBContext.newInstance(VertexEnvelope.class);
			VertexEnvelope request = (VertexEnvelope) context.createUnmarshaller()
					.unmarshal(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			// Only a trusted id passes here. A login that gives a user name and password instead
			// is refused by this stub, though Vertex O Series also accepts that form of login.
			if (request.getLogin() == null || request.getLogin().getTrustedId() == null || request.getLogin().getTrustedId().isEmpty()) {
				send(exchange, 500, "<Fault>The Trusted ID could not be validated.</Fault>");
				return;
			}
			VertexEnvelope answer = new VertexEnvelope();
			if (request.getTaxAreaRequest() != null) {
				answer.setTaxAreaResponse(taxArea(request.getTaxAreaRequest().getPostalAddress()));
			}
			if (request.getQuotationRequest() != null) {
				answer.setQuotationResponse(quotation(request.getQuotationRequest()));
			}
			StringWriter writer = new StringWriter();
			context.createMarshaller().marshal(answer, writer);
			send(exchange, 200, writer.toString());
		} catch (Exception e) {
			send(exchange, 500, "<Fault>" + e + "</Fault>");
		}
	}

	private TaxAreaResponseType taxArea(PostalAddressType address) {
		TaxAreaResponseType response = new TaxAreaResponseType();
		TaxAreaResultType result = new TaxAreaResultType();
		result.setTaxAreaId(address == null ? 0 : taxAreaId(address.getPostalCode(), address.getCity()));
		result.setConfidenceIndicator(100);
		TaxAreaResultType.Status status = new TaxAreaResultType.Status();
		status.setLookupResult(TaxAreaResultType.LookupResult.NORMAL);
		result.getStatus().add(status);
		if (address != null) {
			result.getPostalAddress().add(address);
			result.getJurisdiction().add(jurisdiction(JurisdictionLevelCodeType.COUNTRY, address.getCountry()));
			result.getJurisdiction().add(jurisdiction(JurisdictionLevelCodeType.STATE, address.getMainDivision()));
			result.getJurisdiction().add(jurisdiction(JurisdictionLevelCodeType.COUNTY, address.getSubDivision()));
			result.getJurisdiction().add(jurisdiction(JurisdictionLevelCodeType.CITY, address.getCity()));
		}
		response.getTaxAreaResult().add(result);
		return response;
	}

	private QuotationResponseType quotation(QuotationRequestType request) {
		QuotationResponseType response = new QuotationResponseType();
		response.setCustomer(request.getCustomer());
		String state = request.getCustomer() != null && request.getCustomer().getDestination() != null
				? request.getCustomer().getDestination().getMainDivision() : null;
		BigDecimal rate = BigDecimal.valueOf(characterSum(state) % 9 + 1, 2);
		for (LineItemQSIType line : request.getLineItem()) {
			LineItemQSOType answerLine = new LineItemQSOType();
			answerLine.setLineItemNumber(line.getLineItemNumber());
			BigDecimal price = line.getExtendedPrice() != null ? line.getExtendedPrice() : BigDecimal.ZERO;
			BigDecimal tax = price.multiply(rate).setScale(2, RoundingMode.HALF_UP);
			TaxesType taxes = new TaxesType();
			taxes.setJurisdiction(jurisdiction(JurisdictionLevelCodeType.STATE, state));
			taxes.setEffectiveRate(rate);
			taxes.setCalculatedTax(tax);
			answerLine.getTaxes().add(taxes);
			answerLine.setTotalTax(tax);
			response.getLineItem().add(answerLine);
		}
		return response;
	}

	/** The first five digits of the postal code times 10000 plus the city number. */
	private static int taxAreaId(String postalCode, String city) {
		String digits = postalCode == null ? "" : postalCode.replaceAll("\\D", "");
		int zip = digits.isEmpty() ? 0 : Integer.parseInt(digits.substring(0, Math.min(5, digits.length())));
		return zip * 10000 + characterSum(city == null ? null : city.toUpperCase()) % 10000;
	}

	private static int characterSum(String text) {
		return text == null ? 0 : text.chars().sum();
	}

	private static JurisdictionType jurisdiction(JurisdictionLevelCodeType level, String name) {
		JurisdictionType jurisdiction = new JurisdictionType();
		jurisdiction.setJurisdictionLevel(level);
		jurisdiction.setValue(name);
		return jurisdiction;
	}

	private static void send(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		VertexStandInServer server = new VertexStandInServer(Integer.parseInt(args[0]));
		System.out.println("Vertex stand-in at " + server.getURL());
	}
}
