/*
 * Runs the Hungarian tax client against a local server that is started once for the class and
 * closed after all tests. Shared helpers build plant export settings pointing at that server, and
 * small invoices with one line each. The tests cover the token exchange and its sequence counter,
 * sending invoices and querying their status, and rejection of a token the server did not issue.
 * They also cover the request that ManageInvoiceRequestAdapter builds without any network call.
 */
package obvatia.ws.taxhu.clientrestws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.billing.HuTaxToken;
import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.ws.taxhu.types.InvoiceOperationType;
import obvatia.ws.taxhu.types.ManageInvoiceRequest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TaxHuStandInServer;

/**
 * The Hungarian tax authority client (token exchange, manageInvoice, queryInvoiceStatus) against
 * the local stand-in of the online invoice API.
 */
class RestClientTaxHUTest {
	/**
	 * The same key is given to the server and to the settings, so the token the server encrypts
	 * can be decrypted by the client.
	 */
	private static final String EXCHANGE_KEY = "1234567890abcdef";
	private static TaxHuStandInServer server;

	@BeforeAll
	static void startStandIn() throws Exception {
		server = new TaxHuStandInServer(0, EXCHANGE_KEY);
	}

	@AfterAll
	static void stopStandIn() {
		server.close();
	}

	private static PlantTaxExportSettings settings(String technicalUser) {
		PlantTaxExportSettings settings = new PlantTaxExportSettings();
		settings.setEnvironment(server.getBaseURL());
		settings.setRequestID("ABS");
		// Request sequence 7 is the starting point. A token request raises it to 8, and two
		// successive adapters build request ids ABS7 and ABS8 from request id ABS and this number.
		settings.setRequestSequenceNR(7);
		// An empty technical user makes the server refuse the token, as the second test shows.
		settings.setTechnicalUser(technicalUser);
		settings.setPassword("secret");
		settings.setSignatureKey("signature-key");
		settings.setExchangeKey(EXCHANGE_KEY);
		settings.setTaxNumber("12345678-2-42");
		return settings;
	}

	private static DTOManageInvoiceRequest invoice(long number, int type) {
		DTOManageInvoiceRequest invoice = new DTOManageInvoiceRequest();
		invoice.setInvoiceHeaderID(number);
		invoice.setInvoiceNumber(number);
		invoice.setInvoiceType(type);
		invoice.setOriginalInvoiceNumber(number - 1);
		DTOInvoiceLineRequest line = new DTOInvoiceLineRequest();
		line.setLineNumber(1);
		line.setDescription("Rental");
		line.setNetAmount(100);
		invoice.getInvoiceLines().add(line);
		invoice.setPayThisAmount(127);
		return invoice;
	}

	@Test
	void tokenIsDecryptedWithTheExchangeKeyAndRaisesTheSequence() throws Exception {
		PlantTaxExportSettings settings = settings("techuser");
		HuTaxToken token = new RestClientTaxHU(settings, null).getToken();
		assertNotNull(token.getDecodedToken());
		assertTrue(token.getDecodedToken().startsWith("standin-token-"));
		assertEquals(8, settings.getRequestSequenceNR());
	}

	@Test
	void refusedTokenCarriesTheErrorCode() throws Exception {
		HuTaxToken token = new RestClientTaxHU(settings(""), null).getToken();
		assertNull(token.getDecodedToken());
		assertEquals("INVALID_SECURITY_USER", token.getErrorCode());
	}

	@Test
	void sentInvoicesAreVerifiedByWhatWasSent() throws Exception {
		RestClientTaxHU client = new RestClientTaxHU(settings("techuser"), null);
		// A successful send gives export status 1 and a transaction id, and querying that id then
		// gives status 0.
		InvoiceHeaderTaxExport sent = client.manageInvoices(Arrays.asList(invoice(501, 1), invoice(502, 2)), client.getToken());
		assertEquals(1, sent.getExportStatus());
		assertNotNull(sent.getTransactionID());
		assertEquals(0, client.queryInvoiceStatuses(sent.getTransactionID()).getExportStatus());
		// An invoice without lines still gets status 1 when sent, but its later status query gives
		// 2, so the rejection only shows in the query step.
		DTOManageInvoiceRequest withoutLines = invoice(504, 1);
		withoutLines.getInvoiceLines().clear();
		InvoiceHeaderTaxExport aborted = client.manageInvoices(Collections.singletonList(withoutLines), client.getToken());
		assertEquals(1, aborted.getExportStatus());
		assertEquals(2, client.queryInvoiceStatuses(aborted.getTransactionID()).getExportStatus());
	}

	@Test
	void invalidTokenOrUnknownTransactionFails() throws Exception {
		RestClientTaxHU client = new RestClientTaxHU(settings("techuser"), null);
		HuTaxToken forged = new HuTaxToken();
		forged.setDecodedToken("forged");
		// A token the server did not issue makes manageInvoices return status 2 with error code
		// INVALID_EXCHANGE_TOKEN rather than throw. An unknown transaction id also yields status
		// 2.
		InvoiceHeaderTaxExport refused = client.manageInvoices(Collections.singletonList(invoice(503, 1)), forged);
		assertEquals(2, refused.getExportStatus());
		assertEquals("INVALID_EXCHANGE_TOKEN", refused.getErrorCode());
		assertEquals(2, client.queryInvoiceStatuses("UNKNOWN").getExportStatus());
	}

	@Test
	void creditInvoiceIsSentAsStornoOfItsOriginal() throws Exception {
		HuTaxToken token = new HuTaxToken();
		token.setDecodedToken("t");
		// convert builds the request without sending it, so a token with any decoded text is
		// enough.
		ManageInvoiceRequest request = (ManageInvoiceRequest) new ManageInvoiceRequestAdapter<DTOManageInvoiceRequest>(
				Arrays.asList(invoice(601, 1), invoice(602, 2)), token, settings("techuser"), null).convert();
		InvoiceOperationType normal = request.getInvoiceOperation().get(0);
		InvoiceOperationType credit = request.getInvoiceOperation().get(1);
		assertEquals("CREATE", normal.getInvoiceOperation());
		assertEquals("STORNO", credit.getInvoiceOperation());
		// The invoice data travels as Base64 of UTF-8 XML. The credit 602 names original invoice
		// 601 because the helper sets the original number to its own number minus one.
		String creditXML = new String(Base64.getDecoder().decode(credit.getInvoiceData()), StandardCharsets.UTF_8);
		assertTrue(creditXML.contains("<originalInvoiceNumber>601</originalInvoiceNumber>"));
		// The user block carries only the first eight characters of the configured tax number,
		// plus a request signature 128 characters long.
		assertEquals("12345678", request.getUser().getTaxNumber());
		assertEquals(128, request.getUser().getRequestSignature().length());
	}

	@Test
	void eachRequestCarriesItsOwnRequestId() throws Exception {
		HuTaxToken token = new HuTaxToken();
		token.setDecodedToken("t");
		PlantTaxExportSettings settings = settings("techuser");
		ManageInvoiceRequest first = (ManageInvoiceRequest) new ManageInvoiceRequestAdapter<DTOManageInvoiceRequest>(
				Collections.singletonList(invoice(701, 1)), token, settings, null).convert();
		ManageInvoiceRequest second = (ManageInvoiceRequest) new ManageInvoiceRequestAdapter<DTOManageInvoiceRequest>(
				Collections.singletonList(invoice(702, 1)), token, settings, null).convert();
		// Both adapters share one settings object, so the sequence number advances between
		// conversions and each request gets its own id.
		assertEquals("ABS7", first.getHeader().getRequestId());
		assertEquals("ABS8", second.getHeader().getRequestId());
	}
}
