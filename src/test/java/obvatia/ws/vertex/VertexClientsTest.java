/*
 * Starts a VertexStandInServer once for the class and points both Vertex URLs and the trusted ID
 * setting at it. It then runs the tax area client, the customer manager's tax area lookup and the
 * quotation client. Each direct client call gets its own transaction ID in its LoggingDataDTO, so
 * one test can count the log rows of its own call. One test points the address-cleaning URL
 * elsewhere and restores it afterwards.
 */
package obvatia.ws.vertex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.ICustomerMgr;
import obvatia.dto.customer.DTOTaxAreaResult;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.WebAccessibilityException;
import obvatia.ws.PayTaxTestSupport;

import com.vertexinc.oseries.services.types90.CustomerType;
import com.vertexinc.oseries.services.types90.LineItemQSIType;
import com.vertexinc.oseries.services.types90.LocationType;
import com.vertexinc.oseries.services.types90.LoginType;
import com.vertexinc.oseries.services.types90.QuotationRequestType;
import com.vertexinc.oseries.services.types90.QuotationResponseType;
import com.vertexinc.oseries.services.types90.TaxAreaResultType;
import com.vertexinc.oseries.services.types90.VertexEnvelope;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.ws.WebServiceException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.VertexStandInServer;

/**
 * The Vertex clients (tax area lookup, tax quotation) against the local Vertex
 * stand-in, with their web service log rows.
 */
class VertexClientsTest {
	private static VertexStandInServer vertex;

	@BeforeAll
	static void start() throws Exception {
		// VertexStandInServer is given 0 as its port, and its URL is read back with getURL for the
		// settings.
		vertex = new VertexStandInServer(0);
		PayTaxTestSupport.settings("VERTEXADDCLEANINGURL", vertex.getURL(), "VERTEXTAXURL", vertex.getURL(),
				"VERTEXTAXSECURITY", "trusted-id");
	}

	@AfterAll
	static void stop() {
		vertex.close();
	}

	/**
	 * Each test passes its own transaction ID, from 7701 to 7704, so the log rows of one call are
	 * not mixed with another's.
	 */
	private static LoggingDataDTO logging(long transactionID) {
		LoggingDataDTO dto = new LoggingDataDTO();
		dto.setTransactionID(transactionID);
		dto.setFunction("Vertex test");
		dto.setBillToCustomerNumber(1001);
		dto.setUsername("tester");
		return dto;
	}

	@Test
	void taxAreaLookupReturnsTheAreaAndLogsRequestAndResponse() throws Exception {
		ServerTestSupport.inPlantSession(() -> {
			Country country = new Country();
			country.setCode("USA");
			List<TaxAreaResultType> result = ServerTestSupport.bean(VertexTaxAreaService.class)
					.getTaxAreaResult(address("Springfield", "IL", "62701"), country, logging(7701));
			assertEquals(1, result.size());
			assertEquals(627010823, result.get(0).getTaxAreaId());
			assertEquals("IL", result.get(0).getPostalAddress().get(0).getMainDivision());
			// Two rows carry the transaction ID as MESSAGEID: the request and the response.
			assertEquals(2, ServerTestSupport.number("select count(*) from WEBSERVICELOG where MESSAGEID = '7701'"));
			return null;
		});
	}

	private static Address address(String city, String state, String zipCode) {
		Address address = new Address();
		address.setStreet("1 Main St");
		address.setCity(city);
		address.setState(state);
		address.setZipCode(zipCode);
		return address;
	}

	@Test
	void eachCustomerAddressGetsItsOwnTaxAreaAndItsCleanedAddress() throws Exception {
		Country country = new Country();
		country.setCode("USA");
		ICustomerMgr customerMgr = ServerTestSupport.remote(ICustomerMgr.class);
		// Goes through the remote customer manager rather than a plant session. Both calls use
		// customer 1001 with different addresses, and each must come back with its own area ID and
		// state.
		List<DTOTaxAreaResult> springfield = customerMgr.getTaxAreaResult(1001, address("Springfield", "IL", "62701"), country);
		List<DTOTaxAreaResult> austin = customerMgr.getTaxAreaResult(1001, address("Austin", "TX", "73301"), country);
		assertEquals(1, springfield.size());
		// The DTO gives the area ID as a string, while the Vertex result type is compared as a
		// number.
		assertEquals("627010823", springfield.get(0).getTaxAreaID());
		assertEquals("IL", springfield.get(0).getState());
		assertEquals("62701", springfield.get(0).getPostalCode());
		assertEquals(1, austin.size());
		assertEquals("733010468", austin.get(0).getTaxAreaID());
		assertEquals("TX", austin.get(0).getState());
	}

	@Test
	void unreachableVertexIsAWebAccessibilityError() throws Exception {
		// Only this setting is replaced; the tax URL and the trusted ID stay as they were set in
		// start.
		PayTaxTestSupport.settings("VERTEXADDCLEANINGURL", "http://127.0.0.1:1/none");
		try {
			ServerTestSupport.inPlantSession(() -> assertThrows(WebAccessibilityException.class,
					() -> ServerTestSupport.bean(VertexTaxAreaService.class).getTaxAreaResult(new Address(), new Country(), logging(7702))));
		} finally {
			// Restored in finally so later tests, in whatever order they run, reach the server
			// again.
			PayTaxTestSupport.settings("VERTEXADDCLEANINGURL", vertex.getURL());
		}
	}

	/**
	 * Builds a quotation with the given trusted ID, a customer destination in IL, USA, and one
	 * line with an extended price of 100.
	 */
	private static VertexEnvelope quotation(String trustedId) {
		VertexEnvelope envelope = new VertexEnvelope();
		LoginType login = new LoginType();
		login.setTrustedId(trustedId);
		envelope.setLogin(login);
		QuotationRequestType request = new QuotationRequestType();
		CustomerType customer = new CustomerType();
		LocationType destination = new LocationType();
		destination.setMainDivision("IL");
		destination.setCountry("USA");
		customer.setDestination(destination);
		request.setCustomer(customer);
		LineItemQSIType line = new LineItemQSIType();
		line.setLineItemNumber(1L);
		line.setExtendedPrice(new BigDecimal("100"));
		request.getLineItem().add(line);
		envelope.setQuotationRequest(request);
		return envelope;
	}

	@Test
	void quotationAnswersTheTaxOfEachLine() throws Exception {
		ServerTestSupport.inPlantSession(() -> {
			QuotationResponseType response = new VertexCalculateTaxWSClient().getQuotationResponse(logging(7703), quotation("trusted-id"));
			assertEquals("USA", response.getCustomer().getDestination().getCountry());
			// BigDecimal.equals also compares scale, so the total tax must come back as 6.00 with
			// two decimals, not as 6.
			assertEquals(new BigDecimal("6.00"), response.getLineItem().get(0).getTotalTax());
			return null;
		});
	}

	@Test
	void refusedQuotationIsAWebServiceException() throws Exception {
		// The empty trusted ID differs from the configured trusted-id, and the call is expected to
		// fail with a WebServiceException.
		ServerTestSupport.inPlantSession(() -> assertThrows(WebServiceException.class,
				() -> new VertexCalculateTaxWSClient().getQuotationResponse(logging(7704), quotation(""))));
	}
}
