/*
 * Exercises InterfaceBOSBasicWebSrv directly: its transaction-type predicates on a header and
 * record ID, date validation, date conversion, and the response it builds for an error. Each test
 * creates its own service object inside a nested test session that is opened before and closed
 * after the test.
 */
package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.bl.session.AppServer;

import obvatia.exceptions.ABSWebServiceException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;

/** The rules every BOS web-service function rests on: transaction modes, dates, the response header. */
class InterfaceBOSBasicWebSrvTest {

	@BeforeEach
	void bindSession() {
		// Pairs with endNestedSession in the AfterEach, so every test runs with a bound test
		// session.
		AppServer.startNestedSession(AppServer.createTestSession());
	}

	@AfterEach
	void unbindSession() {
		AppServer.endNestedSession();
	}

	/**
	 * Fixed message ID M-7 and function STANDARDDELIVERY let the response tests compare the echoed
	 * ID and the function name appended to the message.
	 */
	private static ABSServiceHeader header(String type) {
		ABSServiceHeader h = new ABSServiceHeader();
		h.setMessageID("M-7");
		h.setFunction("STANDARDDELIVERY");
		h.setTransactionType(type);
		return h;
	}

	@Test
	void createOrUpdateAddsUnknownAndUpdatesKnownRecords() {
		InterfaceBOSBasicWebSrv ws = new InterfaceBOSBasicWebSrv();
		ABSServiceHeader h = header("CreateOrUpdate");
		// With CreateOrUpdate, record ID -1 counts as unknown and selects add mode, while ID 5
		// selects update mode.
		assertTrue(ws.isAddMode(h, -1));
		assertFalse(ws.isUpdateMode(h, -1));
		assertTrue(ws.isUpdateMode(h, 5));
		// CreateOrUpdate is not a pure add, so isAddModeOnly is false even though add mode can
		// apply.
		assertFalse(ws.isAddModeOnly(h));
		assertTrue(ws.isCreateOrUpdateMode(h));
	}

	@Test
	void plainModesIgnoreTheRecordId() {
		InterfaceBOSBasicWebSrv ws = new InterfaceBOSBasicWebSrv();
		// With New, the record ID is ignored: ID 5 still gives add mode and not update mode.
		assertTrue(ws.isAddMode(header("New"), 5));
		assertFalse(ws.isUpdateMode(header("New"), 5));
		// Both Remove and Delete select delete mode.
		assertTrue(ws.isDeleteMode(header("Remove")));
		assertTrue(ws.isDeleteMode(header("Delete")));
		assertTrue(ws.isRetrieveMode(header("Retrieve"), -1));
		// A null header yields false instead of an exception.
		assertFalse(ws.isRetrieveMode(null, -1));
	}

	@Test
	void impossibleDateIsRefused() {
		InterfaceBOSBasicWebSrv ws = new InterfaceBOSBasicWebSrv();
		// February 31 does not exist; the exception's message is the code ABS003. Arguments run
		// year, month, day, then four time fields at zero.
		ABSWebServiceException e = assertThrows(ABSWebServiceException.class, () -> ws.validateDateTimeStamp(2026, 2, 31, 0, 0, 0, 0));
		assertEquals("ABS003", e.getMessage());
	}

	@Test
	void dateTimeStampWithoutTimeIsMidnight() throws Exception {
		// Only year, month and day are set; no time fields.
		DateTimeStamp ts = new DateTimeStamp();
		ts.setYear(java.math.BigInteger.valueOf(2026));
		ts.setMonth(java.math.BigInteger.valueOf(3));
		ts.setDay(java.math.BigInteger.valueOf(15));
		assertEquals(java.sql.Date.valueOf("2026-03-15").toString(), new InterfaceBOSBasicWebSrv().convertFromDateTimaStampToDate(ts).toString());
		// The static variant returns null for a null stamp.
		assertNull(InterfaceBOSBasicWebSrv.getDateFromDateTimeStamp(null));
	}

	@Test
	void errorResponseCarriesCodeAndText() {
		InterfaceBOSBasicWebSrv ws = new InterfaceBOSBasicWebSrv();
		// Logging level set to NEVER_LOG before building the response.
		ws.levelLog = InterfaceBOSBasicWebSrv.NEVER_LOG;
		// Code ABS002 with function STANDARDDELIVERY and response code ERROR; the null last
		// argument is passed through as is.
		ws.setWebServiceLogAndMessageResponse(header("Update"), "ABS002", "STANDARDDELIVERY", "ERROR", null);
		// The message ID is taken from the request header.
		assertEquals("M-7", ws.getABSServerResponse().getMessageID());
		assertEquals("ERROR", ws.getABSServerResponse().getResponseCode());
		assertEquals("ABS002", ws.getABSServerResponse().getCode());
		// The message is the code's text followed by a space and the function name.
		assertEquals("Record does not exist. STANDARDDELIVERY", ws.getABSServerResponse().getMessage());
	}
}
