/*
 * Sends BOS web-service requests through IWebservicesMgr.runWebService as the remote client and
 * checks the answer and the database. The helper run wraps a body in an ABSServiceHeader and
 * returns the response header and body; assertRefused and assertOK read only the header. Licences
 * are granted inside a test through ModuleLicenceTest.grant and reset after each test, so the
 * tests that first expect ABS008 see no earlier grant. productLine, plpd and lineWithInstructions
 * build shared customer, product-line and standard-delivery rows and the matching request XML, all
 * keyed on one id.
 */
package obvatia.bl.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.bl.webservices.IWebservicesMgr;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The BOS functions through the request entry, as the SOAP front end calls it through RemoteBridge (a session on WS1 of plant
 * P1): each gated one is refused with ABS008 while the plant's licence grants no WS_* module, and runs once a licence of plant P1 grants it
 * (the session's plant, loaded with the workstation's business unit, carries the code the module is looked up by).
 */
class ProcessRequestHelperTest {

	@BeforeEach
	void webServiceWorkstation() throws Exception {
		// Runs before each test, so every request goes out with workstation 1, the session's
		// workstation, linked to plant department 1.
		ServerTestSupport.exec("update WORKSTATION set PLANTDEPARTMENT_ID = 1 where WORKSTATION_ID = 1");
	}

	@AfterEach
	void licenceRefusedAgain() {
		// Rechecks the licence after each test, so a module granted by ModuleLicenceTest.grant in
		// one test does not carry into the next; several tests first expect ABS008.
		ServerMgr.getInstance().checkLicense();
	}

	/** The response header and body of the function run with the body given, each with a message ID of its own. */
	private static String[] run(String function, String transactionType, String body) throws Exception {
		// The header names the function, BOS as application, the transaction type (New, Update,
		// Retrieve, Delete or CreateOrUpdate in these tests) and web user absadm. The function
		// plus System.nanoTime forms the message ID.
		String header = "<ABSServiceHeader><MessageID>" + function + "-" + System.nanoTime() + "</MessageID><Function>" + function + "</Function>"
				+ "<Application>BOS</Application><TransactionType>" + transactionType + "</TransactionType><Webuser>absadm</Webuser></ABSServiceHeader>";
		WebServiceResponse response = ServerTestSupport.remote(IWebservicesMgr.class).runWebService(new WebServiceRequest(header, body, false));
		// Index 0 holds the response header, which carries the response and error codes; index 1
		// holds the response body with the data.
		return new String[] { (String) response.getWebServiceHeaderResponse(), (String) response.getWebServiceResponse() };
	}

	private static void assertRefused(String[] answer) {
		// Both the ERROR response code and the ABS008 code must be present; the header serves as
		// the failure message, so a failing run shows the actual answer.
		assertTrue(answer[0].contains("<ResponseCode>ERROR</ResponseCode>") && answer[0].contains("<Code>ABS008</Code>"), answer[0]);
	}

	private static void assertOK(String[] answer) {
		// Only the header's response code is checked; the tests check the body themselves.
		assertTrue(answer[0].contains("<ResponseCode>OK</ResponseCode>"), answer[0]);
	}

	/** The CUSTOMER function needs WS_CUSTOMER (or WS_COUNTFRAME); with it a customer found by its number is renamed, and retrieved with its PN number. */
	@Test
	void customerFunctionNeedsItsLicensedModule() throws Exception {
		// The customer has default business unit 1 and currency 9711.
		ServerTestSupport.exec("insert into CURRENCY (CURRENCY_ID, CODE) values (9711, 'EUR')");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (9711, 9711, 'WS customer', 'Y', 1, 9711)");
		String body = "<CustomerRequest><Customer><CustomerNumber>9711</CustomerNumber><Name>WS renamed</Name><PNNumber>77</PNNumber></Customer></CustomerRequest>";
		// The same body is sent before and after the grant, so only the licence differs between
		// the refusal and the OK.
		assertRefused(run("CUSTOMER", "Update", body));
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CUSTOMER", null));
		String[] answer = run("CUSTOMER", "Update", body);
		assertOK(answer);
		// The body answers the customer's id 9711, found from customer number 9711.
		assertTrue(answer[1].contains("9711</CustomerID>"), answer[1]);
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMER where CUSTOMER_ID = 9711 and NAME = 'WS renamed' and PNNUMBER = 77"));
		// Retrieve sends only the customer number and expects the PN number 77 stored by the
		// Update.
		answer = run("CUSTOMER", "Retrieve", "<CustomerRequest><Customer><CustomerNumber>9711</CustomerNumber></Customer></CustomerRequest>");
		assertOK(answer);
		assertTrue(answer[1].contains("<PNNumber>77</PNNumber>"), answer[1]);
	}

	/**
	 * New stores the flags, ILN number and internet options the request gives (Taxable without DirectInvMinimumAmount too), a customer
	 * given none keeps TAXABLE 'Y'; Update changes the flags, values and internet options it gives and leaves the others as they are.
	 */
	@Test
	void customerFlagsOnNewAndUpdate() throws Exception {
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CUSTOMER", null));
		// One New request holds two customers. Customer 94401 comes with Taxable false, internet
		// ordering, garment ordering and an ILN number; 94402 comes with only number and name.
		assertOK(run("CUSTOMER", "New", "<CustomerRequest><Customer><CustomerNumber>94401</CustomerNumber><Name>Flags</Name><Taxable>false</Taxable>"
				+ "<InternetOrdering>true</InternetOrdering><OrderGarments>true</OrderGarments><ILNNumber>8712345678906</ILNNumber></Customer>"
				+ "<Customer><CustomerNumber>94402</CustomerNumber><Name>No flags</Name></Customer></CustomerRequest>"));
		// Template filled by String.format: %s for TAXABLE, %d for SUPPRESSPRINTDELNOTE and %s for
		// USESGARMENTDISPENSER; INTERNETORDERING and ILNNUMBER are fixed.
		String flags = "select count(*) from CUSTOMER where CUSTOMERNUMBER = 94401 and TAXABLE = '%s' and INTERNETORDERING = 1 and ILNNUMBER = 8712345678906"
				+ " and SUPPRESSPRINTDELNOTE = %d and USESGARMENTDISPENSER = '%s'";
		// After New, TAXABLE is N as given, and the two flags the request left out are 0 and N.
		assertEquals(1, ServerTestSupport.number(String.format(flags, "N", 0, "N")));
		// The customer given no flags gets TAXABLE Y and INTERNETORDERING 0.
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMER where CUSTOMERNUMBER = 94402 and TAXABLE = 'Y' and INTERNETORDERING = 0"));
		String options = "select count(*) from CUSTOMERINTERNETOPTIONS O join CUSTOMER C on C.CUSTOMER_ID = O.CUSTOMER_ID where C.CUSTOMERNUMBER = 94401"
				+ " and ORDERGARMENTS = '%s' and ORDERLINEN = '%s' and MAXORDERQTYWEB = %d";
		// Garment ordering is Y as given, linen N and MAXORDERQTYWEB 0.
		assertEquals(1, ServerTestSupport.number(String.format(options, "Y", "N", 0)));
		// MAXORDERQTYWEB is set to 5 in the table directly, outside any request, so the check
		// after Update shows that a value the request does not carry is kept.
		ServerTestSupport.exec("update CUSTOMERINTERNETOPTIONS set MAXORDERQTYWEB = 5 where CUSTOMER_ID = (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = 94401)");
		// The Update gives no Name, so the name Flags must survive it. Taxable, the print and
		// dispenser flags, the contact fields, the remark and OrderLinen change.
		assertOK(run("CUSTOMER", "Update", "<CustomerRequest><Customer><CustomerNumber>94401</CustomerNumber><Taxable>true</Taxable>"
				+ "<SuppressPrintDelNote>true</SuppressPrintDelNote><UsesGarmentDispenser>true</UsesGarmentDispenser><VATNumber>US-NEW</VATNumber>"
				+ "<PhoneNumber>555-0000</PhoneNumber><FaxNumber>555-0001</FaxNumber><EmailAddress>new@flags.test</EmailAddress><Remark>changed</Remark>"
				+ "<InternetOrdering>true</InternetOrdering><OrderLinen>true</OrderLinen></Customer></CustomerRequest>"));
		assertEquals(1, ServerTestSupport.number(String.format(flags, "Y", 1, "Y") + " and NAME = 'Flags' and VATNUMBER = 'US-NEW' and PHONENO = '555-0000'"
				+ " and FAXNO = '555-0001' and EMAIL = 'new@flags.test' and REMARK = 'changed'"));
		// Linen ordering is now Y, and MAXORDERQTYWEB still holds the 5 written directly.
		assertEquals(1, ServerTestSupport.number(String.format(options, "N", "Y", 5)));
	}

	/** The ADDWEARER function adds the wearer to the customer of the request and answers its number. */
	@Test
	void wearerIsAdded() throws Exception {
		// No licence is granted in this test; the ADDWEARER request is checked only by its body
		// and the WEARER row.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9710, 9710, 'Wearer customer', 'Y')");
		String[] answer = run("ADDWEARER", "Update", "<AddWearerRequest><Wearer><CustomerNumber>9710</CustomerNumber><WearerNumber>12</WearerNumber>"
				+ "<FullName>Jane Doe</FullName><Gender>F</Gender></Wearer></AddWearerRequest>");
		// The wearer number element is expected with an empty namespace attribute, exactly as
		// written here.
		assertTrue(answer[1].contains("<WearerNumber xmlns=\"\">12</WearerNumber>"), answer[1]);
		assertEquals(1, ServerTestSupport.number("select count(*) from WEARER where CUSTOMER_ID = 9710 and WEARERNUMBER = 12 and FULLNAME = 'Jane Doe'"));
	}

	/** The external service days of a delivery point over a past period (no visit planned, none made). */
	@Test
	void extServiceDaysOfADeliveryPoint() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9720, 9720, 'Service days', 'Y')");
		ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (9720, 9720, 'DP1', 'Dock')");
		// The request spans a past month for customer 9720 and delivery point DP1, with no licence
		// granted.
		String[] answer = run("EXTSERVICEDAYS", "Retrieve", "<ExtServiceDaysRequest><ExtServiceDays><FromDate><Year>2020</Year><Month>1</Month><Day>1</Day>"
				+ "</FromDate><ToDate><Year>2020</Year><Month>1</Month><Day>31</Day></ToDate><CustomerNumber>9720</CustomerNumber>"
				+ "<DeliveryPointCode>DP1</DeliveryPointCode></ExtServiceDays></ExtServiceDaysRequest>");
		assertOK(answer);
		// The answer names delivery point 9720 and has no ProductGroup element; no product lines
		// are seeded for the delivery point.
		assertTrue(answer[1].contains("<DeliveryPointID>9720</DeliveryPointID>") && !answer[1].contains("<ProductGroup>"), answer[1]);
	}

	/** The standard delivery (CPL) of a distribution point is retrieved with WS_CPL. */
	@Test
	void standardDeliveryWithItsModule() throws Exception {
		// Customer 9883 links to itself through CUSTOMER_LINK_ID and is active over a window that
		// includes today.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, DATEINACTIVE)"
				+ " values (9883, 9883, 9883, 'Delivered', 'Y', DATE '2000-01-01', DATE '2099-12-31')");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9883, 9883, 1)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (9883, 9883, 1, 1)");
		// Department 1 and distribution point 1 of the customer lead to the standard delivery with
		// sequence 1; these are the numbers the request body uses.
		ServerTestSupport.exec("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (9883, 9883, 1)");
		String body = "<CPLStandardDeliveryRequest><StandardDelivery><CustomerNumber>9883</CustomerNumber><DepartmentNumber>1</DepartmentNumber>"
				+ "<DistributionPointNumber>1</DistributionPointNumber></StandardDelivery></CPLStandardDeliveryRequest>";
		assertRefused(run("STANDARDDELIVERY", "Retrieve", body));
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CPL", null));
		String[] answer = run("STANDARDDELIVERY", "Retrieve", body);
		assertOK(answer);
		// The test checks only that 9883 appears somewhere in the body.
		assertTrue(answer[1].contains("9883"), answer[1]);
	}

	/** The special charges of a customer are retrieved with WS_CUSTOMERSPECIALCHARGE. */
	@Test
	void customerSpecialChargesWithTheirModule() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, DATEINACTIVE)"
				+ " values (9881, 9881, 9881, 'Charged', 'Y', DATE '2000-01-01', DATE '2099-12-31')");
		// Special charge SC9881 is linked to customer 9881 for business unit 1 through
		// CUSTOMERSPECIALCHARGE.
		ServerTestSupport.exec("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT) values (9881, 'SC9881', 1)");
		ServerTestSupport.exec("insert into CUSTOMERSPECIALCHARGE (CUSTOMERSPECIALCHARGE_ID, CUSTOMER_LINK_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (9881, 9881, 9881, 1)");
		String body = "<CustomerSpecialChargeRequest><CustomerNumber>9881</CustomerNumber><SpecialChargeCode>SC9881</SpecialChargeCode></CustomerSpecialChargeRequest>";
		assertRefused(run("CUSTOMERSPECIALCHARGE", "Retrieve", body));
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CUSTOMERSPECIALCHARGE", null));
		String[] answer = run("CUSTOMERSPECIALCHARGE", "Retrieve", body);
		assertOK(answer);
		assertTrue(answer[1].contains("<SpecialChargeID>9881</SpecialChargeID>"), answer[1]);
	}

	/** Two customers each get their own link to a special charge; CreateOrUpdate adds none, Retrieve by code finds it, Delete removes the customer's own. */
	@Test
	void customerSpecialChargeLinkedPerCustomer() throws Exception {
		ServerTestSupport.exec("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT) values (37101, 'SC37101', 1)");
		// Two customers, 37101 and 37102, each using one value for id, link id and number; both
		// are linked to the same special charge SC37101.
		for (int id : new int[] { 37101, 37102 }) {
			ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, DATEINACTIVE)"
					+ " values (?, ?, ?, 'Linked', 'Y', DATE '2000-01-01', DATE '2099-12-31')", id, id, id);
		}
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CUSTOMERSPECIALCHARGE", null));
		// %d takes the customer number, and %s an optional CustomerSpecialCharge element: the
		// fixed price for New and CreateOrUpdate, empty for Retrieve and Delete.
		String body = "<CustomerSpecialChargeRequest><CustomerNumber>%d</CustomerNumber><SpecialChargeCode>SC37101</SpecialChargeCode>%s</CustomerSpecialChargeRequest>";
		String price = "<CustomerSpecialCharge><FixedCharge><StartDate>2026-01-01</StartDate><Price>5</Price></FixedCharge></CustomerSpecialCharge>";
		assertOK(run("CUSTOMERSPECIALCHARGE", "New", String.format(body, 37101, price)));
		assertOK(run("CUSTOMERSPECIALCHARGE", "New", String.format(body, 37102, price)));
		// CreateOrUpdate is sent for 37101 again, whose link already exists.
		assertOK(run("CUSTOMERSPECIALCHARGE", "CreateOrUpdate", String.format(body, 37101, price)));
		// There are still two rows after three writing requests, so CreateOrUpdate added none.
		assertEquals(2, ServerTestSupport.number("select count(*) from CUSTOMERSPECIALCHARGE where SPECIALCHARGE_ID = 37101"));
		// The two rows have two distinct ids, so each customer has its own link rather than
		// sharing one.
		assertEquals(2, ServerTestSupport.number("select count(distinct CUSTOMERSPECIALCHARGE_ID) from CUSTOMERSPECIALCHARGE where SPECIALCHARGE_ID = 37101"));
		String[] answer = run("CUSTOMERSPECIALCHARGE", "Retrieve", String.format(body, 37101, ""));
		assertOK(answer);
		assertTrue(answer[1].contains("<SpecialChargeID>37101</SpecialChargeID>"), answer[1]);
		assertOK(run("CUSTOMERSPECIALCHARGE", "Delete", String.format(body, 37101, "")));
		// After 37101's link is deleted, the one row left belongs to 37102.
		assertEquals(37102, ServerTestSupport.number("select CUSTOMER_LINK_ID from CUSTOMERSPECIALCHARGE where SPECIALCHARGE_ID = 37101"));
	}

	/** CHECKUSER answers the id and name of the system user of the header, not the rest of the profile. */
	@Test
	void checkedUserAnsweredWithIdAndName() throws Exception {
		// CHECKUSER runs here under a WS_COUNTFRAME grant and with an empty body.
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_COUNTFRAME", null));
		String[] answer = run("CHECKUSER", "Retrieve", "");
		assertOK(answer);
		// The expected ID is read from SYSTEMUSER for ABSADM, so the test does not depend on a
		// fixed user id.
		assertTrue(answer[1].contains("<User><ID>" + ServerTestSupport.number("select SYSTEMUSER_ID from SYSTEMUSER where USERNAME = 'ABSADM'")
				+ "</ID><Name>ABSADM</Name></User>") && !answer[1].contains("<Password>"), answer[1]);
	}

	/** A rental-quantity adjustment of a customer's product line is added with WS_CPL. */
	@Test
	void rentalQuantityAdjustedWithItsModule() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, DATEINACTIVE)"
				+ " values (9884, 9884, 9884, 'Adjusted', 'Y', DATE '2000-01-01', DATE '2099-12-31')");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (9884, 9884, 1, 1)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (9884, 9884, 1, 1)");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (9884, 'P9884', 1, 'Y')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9884, 'S9884')");
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9884, 'F9884')");
		ServerTestSupport.exec("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (9884, 9884)");
		ServerTestSupport.exec("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (9884, 9884)");
		// The product line at distribution point 9884 names product, size and finishing method
		// 9884, which the request addresses by their codes P9884, S9884 and F9884.
		ServerTestSupport.exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (9884, 9884, 9884, 9884, 9884)");
		// Reason code RQA9884, marked LINENREASON Y, is the one the request names.
		ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE, LINENREASON) values (9884, 'RQA9884', 'Y')");
		String body = "<RentalQtyAdjustmentRequest><RentalQtyAdjustment><ProductListPerDistributionPoint><CustomerNumber>9884</CustomerNumber>"
				+ "<DepartmentNumber>1</DepartmentNumber><DistributionPointNumber>1</DistributionPointNumber><ProductCode>P9884</ProductCode>"
				+ "<SizeCode>S9884</SizeCode><FinishingMethodCode>F9884</FinishingMethodCode></ProductListPerDistributionPoint><ReasonCode>RQA9884</ReasonCode>"
				+ "<AdjustmentDate><Year>2026</Year><Month>12</Month><Day>1</Day><Hours>0</Hours><Minutes>0</Minutes><Seconds>0</Seconds></AdjustmentDate>"
				+ "<Quantity>5</Quantity></RentalQtyAdjustment></RentalQtyAdjustmentRequest>";
		assertRefused(run("RENTALQTYADJUSTMENT", "New", body));
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CPL", null));
		assertOK(run("RENTALQTYADJUSTMENT", "New", body));
		// The summed quantity equals the request's Quantity of 5.
		assertEquals(5, ServerTestSupport.number("select sum(QUANTITY) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = 9884 and REASONCODE_ID = 9884"));
	}

	/** A modification of a wearer's inventory line is set with WS_WEARERINVENTORY. */
	@Test
	void wearerInventoryModifiedWithItsModule() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, DATEINACTIVE, USESGARMENTDISPENSER)"
				+ " values (9885, 9885, 9885, 'Garments', 'Y', DATE '2000-01-01', DATE '2099-12-31', 'Y')");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, DATEACTIVE, DATEINACTIVE) values (9885, 9885, 85, 'Modified', DATE '2000-01-01', DATE '2099-12-31')");
		// Employment sequence 1 is the SequenceNumber the request sends.
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9885, 9885, 1)");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (9885, 'P9885', 2, 'Y')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9885, 'S9885')");
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEINACTIVE)"
				+ " values (9885, 9885, 9885, 9885, DATE '2099-12-31')");
		ServerTestSupport.exec("insert into MODIFICATIONGROUP (MODIFICATIONGROUP_ID, CODE) values (9885, 'MG9885')");
		// Product P9885 belongs to modification group MG9885 at sequence 2.
		ServerTestSupport.exec("insert into PRODUCTMODIFICATIONGROUP (PRODUCT_ID, MODIFICATIONGROUP_ID, SEQUENCENUMBER) values (9885, 9885, 2)");
		ServerTestSupport.exec("insert into MODIFICATION (MODIFICATION_ID, CODE, DATEINACTIVE) values (9885, 'M9885', DATE '2099-12-31')");
		ServerTestSupport.exec("insert into MODIFICATIONGROUPLINE (MODIFICATIONGROUP_ID, MODIFICATION_ID) values (9885, 9885)");
		String body = "<WearerInventoryModificationChangeRequest><WearerInventoryModificationChange><CustomerNumber>9885</CustomerNumber>"
				+ "<WearerNumber>85</WearerNumber><SequenceNumber>1</SequenceNumber><ModificationChange><ProductCode>P9885</ProductCode><SizeCode>S9885</SizeCode>"
				+ "<Modification><ModificationGroupCode>MG9885</ModificationGroupCode><ModificationCode>M9885</ModificationCode></Modification>"
				+ "</ModificationChange></WearerInventoryModificationChange></WearerInventoryModificationChangeRequest>";
		assertRefused(run("WEARERINVENTORYMODIFICATIONCHANGE", "Update", body));
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_WEARERINVENTORY", null));
		assertOK(run("WEARERINVENTORYMODIFICATIONCHANGE", "Update", body));
		// The stored modification carries sequence 2 from the product's modification group, not
		// the employment sequence 1 of the request.
		assertEquals(9885, ServerTestSupport.number("select MODIFICATION_ID from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = 9885 and SEQUENCENUMBER = 2"));
	}

	/** A customer (here one due to leave in 2099) is inactivated today with WS_CUSTOMER. */
	@Test
	void customerInactivatedWithItsModule() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, LANGUAGE_ID, DATEINACTIVE)"
				+ " values (9886, 9886, 'Leaves', 'Y', 1, DATE '2099-12-31')");
		// select 1 finds a row only once DATEINACTIVE is today or earlier; the seeded value lies
		// far in the future.
		String inactiveToday = "select 1 from CUSTOMER where CUSTOMER_ID = 9886 and DATEINACTIVE <= CURRENT_DATE";
		String body = "<InactivateCustomerRequest><InactivateCustomer><CustomerNumber>9886</CustomerNumber></InactivateCustomer></InactivateCustomerRequest>";
		assertRefused(run("INACTIVATECUSTOMER", "Update", body));
		// The assertion expects number() to give -1 when the select finds no row, so the refused
		// request left the date alone.
		assertEquals(-1, ServerTestSupport.number(inactiveToday));
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CUSTOMER", null));
		assertOK(run("INACTIVATECUSTOMER", "Update", body));
		// After the granted request the date has moved to today or earlier.
		assertEquals(1, ServerTestSupport.number(inactiveToday));
	}

	/** A report run of the BOS is exported as PDF on the report server with WS_REPORT. */
	@Test
	void reportExportedWithItsModule() throws Exception {
		File dir = Files.createTempDirectory("ws12").toFile();
		// Report run 9882 carries ERRLIST9882, the prefix the exported PDF file is expected to
		// have.
		ServerTestSupport.exec("insert into REPORTPARAM (REPORTPARAM_ID, NUMBER_VALUE, STRING_VALUE, STRING_VALUE1) values (9882, 9882, 'ERRLIST9882', 'BU1')");
		String body = "<PrintReportRequest><ReportRunID>9882</ReportRunID><ReportName>ImportDelNoteErrorList.rpt</ReportName><Operation>2</Operation>"
				+ "<LanguageCode>EN_US</LanguageCode><PDFExportPath>" + dir.getPath() + "</PDFExportPath></PrintReportRequest>";
		assertRefused(run("PRINTREPORT", "Retrieve", body));
		// The refused request writes nothing to the export directory.
		assertEquals(0, dir.list().length);
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_REPORT", null));
		assertOK(run("PRINTREPORT", "Retrieve", body));
		// Exactly one file with that prefix appears in the temporary directory given as
		// PDFExportPath.
		assertEquals(1, dir.list((d, n) -> n.startsWith("ERRLIST9882")).length);
	}

	/** A customer made by New is retrieved with its currency and days without prep charge; New again and an unknown business unit are refused with their own texts. */
	@Test
	void newCustomerIsRetrieved() throws Exception {
		ServerTestSupport.exec("insert into CURRENCY (CURRENCY_ID, CODE) values (9740, 'CHF')");
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CUSTOMER", null));
		String body = "<CustomerRequest><Customer><CustomerNumber>9740</CustomerNumber><Name>New by WS</Name><DefaultBusinessUnit>BU1</DefaultBusinessUnit>"
				+ "<CurrencyCode>CHF</CurrencyCode><DaysNoPrepCharge>3</DaysNoPrepCharge></Customer></CustomerRequest>";
		// The New body names business unit BU1, currency CHF and 3 days without prep charge, which
		// Retrieve must give back.
		assertOK(run("CUSTOMER", "New", body));
		String[] answer = run("CUSTOMER", "Retrieve", "<CustomerRequest><Customer><CustomerNumber>9740</CustomerNumber></Customer></CustomerRequest>");
		assertOK(answer);
		assertTrue(answer[1].contains("<CurrencyCode>CHF</CurrencyCode>") && answer[1].contains("<DaysNoPrepCharge>3</DaysNoPrepCharge>"), answer[1]);
		// Sending the identical New again is refused with ABS001 and its text.
		answer = run("CUSTOMER", "New", body);
		assertTrue(answer[0].contains("<Code>ABS001</Code>") && answer[0].contains("Record already exists."), answer[0]);
		// A new customer number 9741 with business unit code NO-BU, which does not exist, is
		// refused with BUN001.
		answer = run("CUSTOMER", "New", body.replace("9740</CustomerNumber>", "9741</CustomerNumber>").replace("BU1", "NO-BU"));
		assertTrue(answer[0].contains("<Code>BUN001</Code>") && answer[0].contains("Business unit does not exist."), answer[0]);
	}

	/** A district is answered with the number of each plant's employee and the plant's code. */
	@Test
	void districtWithItsPlantsEmployees() throws Exception {
		ServerTestSupport.exec("insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION) values (9742, 'D9742', 'North')");
		ServerTestSupport.exec("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID) values (9742, 742, 'Manager', 1)");
		// DISTRICTPLANT ties district D9742 to plant 1 and employee 9742; the answer carries that
		// employee's number 742 together with plant code P1.
		ServerTestSupport.exec("insert into DISTRICTPLANT (DISTRICTPLANT_ID, DISTRICT_ID, PLANT_ID, EMPLOYEE_ID) values (9742, 9742, 1, 9742)");
		String[] answer = run("DISTRICT", "Retrieve", "<DistrictRequest><DistrictCode>D9742</DistrictCode></DistrictRequest>");
		assertOK(answer);
		assertTrue(answer[1].contains("<EmployeeNumber>742</EmployeeNumber>") && answer[1].contains("<PlantCode>P1</PlantCode>"), answer[1]);
	}

	/** The count frame's soil transfer stores the line of the PLPC and PLPD it sends; completing the line completes its soil count. */
	@Test
	void soilTransferredAndCompleted() throws Exception {
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_COUNTFRAME", null));
		// The transfer names customer 9743 with PLPC id 9744 and PLPD id 9745, a light-frame count
		// of 4 and a keypad count of 2; CurrentDate is sent as the current time in milliseconds.
		String[] answer = run("TRANSFERSOIL", "Update", "<TransferSoilRequest><TransferSoil><CustID>9743</CustID><ProdID>1</ProdID><SizeDefID>2</SizeDefID>"
				+ "<FinMethodID>3</FinMethodID><DistrPointID>4</DistrPointID><DelPointID>5</DelPointID><PLPCID>9744</PLPCID><PLPDID>9745</PLPDID>"
				+ "<DelayedEvenExchangeValue>0</DelayedEvenExchangeValue><DeeDeliverySchemeID>0</DeeDeliverySchemeID><TypeOfMerchandiseValue>1</TypeOfMerchandiseValue>"
				+ "<LichtFrameCount>4</LichtFrameCount><KeyPadCount>2</KeyPadCount><AbUsedCount>0</AbUsedCount><SystemUserID>1</SystemUserID>"
				+ "<CurrentDate>" + System.currentTimeMillis() + "</CurrentDate><CurrentTime>10:00</CurrentTime></TransferSoil></TransferSoilRequest>");
		assertOK(answer);
		// The stored line is found by those ids and by COUNTLIGHTFRAME 4, taken from
		// LichtFrameCount.
		long line = ServerTestSupport.number("select SOILCOUNTLINE_ID from SOILCOUNTLINE where CUSTOMER_ID = 9743 and PRODUCTLISTPERCUSTOMER_ID = 9744"
				+ " and PRODUCTLISTPERDISTRIBPOINT_ID = 9745 and COUNTLIGHTFRAME = 4");
		// COMPLETESOILCOUNT is sent the id of that line.
		assertOK(run("COMPLETESOILCOUNT", "Update", "<CompleteSoilCountRequest><SoilCountLineID>" + line + "</SoilCountLineID></CompleteSoilCountRequest>"));
		// The soil count that owns the line now has status 2.
		assertEquals(2, ServerTestSupport.number("select SC.STATUS from SOILCOUNT SC join SOILCOUNTLINE L on L.SOILCOUNT_ID = SC.SOILCOUNT_ID where L.SOILCOUNTLINE_ID = ?", line));
	}

	/** A customer 97xx with department 1, distribution point 1 and, with a product of the type of merchandise, the line of product, size and finishing method. */
	private static void productLine(int id, int typeOfMerchandise) throws Exception {
		// One id serves as customer id, link id and number, and as the id of the department,
		// distribution point, product, size, finishing method and both product lists. The codes
		// are P, S and F followed by the id.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, DATEINACTIVE)"
				+ " values (?, ?, ?, 'Lines', 'Y', DATE '2000-01-01', DATE '2099-12-31')", id, id, id);
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (?, ?, 1, 1)", id, id);
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (?, ?, 1, 1)", id, id);
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (?, ?, ?, 'Y')", id, "P" + id, typeOfMerchandise);
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, ?)", id, "S" + id);
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (?, ?)", id, "F" + id);
		ServerTestSupport.exec("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (?, ?)", id, id);
		ServerTestSupport.exec("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (?, ?)", id, id);
		ServerTestSupport.exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (?, ?, ?, ?, ?)", id, id, id, id, id);
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (?, ?, ?, ?, ?, DATE '2020-01-01')", id, id, id, id, id);
	}

	private static String plpd(int id) {
		// Builds the element matching productLine(id): customer number id, department and
		// distribution point 1, and the codes P, S and F plus id.
		return "<ProductListPerDistributionPoint><CustomerNumber>" + id + "</CustomerNumber><DepartmentNumber>1</DepartmentNumber>"
				+ "<DistributionPointNumber>1</DistributionPointNumber><ProductCode>P" + id + "</ProductCode><SizeCode>S" + id + "</SizeCode>"
				+ "<FinishingMethodCode>F" + id + "</FinishingMethodCode></ProductListPerDistributionPoint>";
	}

	/** CreateOrUpdate makes the standard delivery that Retrieve finds and stores it the second time; a line's instructions are retrieved by its delivery scheme's code. */
	@Test
	void standardDeliveryMadeOnceAndLineInstructions() throws Exception {
		productLine(9746, 1);
		ServerTestSupport.exec("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE) values (9746, 'T9746')");
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CPL", null));
		String body = "<CPLStandardDeliveryRequest><StandardDelivery><CustomerNumber>9746</CustomerNumber><DepartmentNumber>1</DepartmentNumber>"
				+ "<DistributionPointNumber>1</DistributionPointNumber><TransportArticleCode>T9746</TransportArticleCode></StandardDelivery></CPLStandardDeliveryRequest>";
		// CreateOrUpdate is sent twice with the same body; the count of one row afterwards shows
		// the second call found the first one's record.
		assertOK(run("STANDARDDELIVERY", "CreateOrUpdate", body));
		assertOK(run("STANDARDDELIVERY", "CreateOrUpdate", body));
		assertOK(run("STANDARDDELIVERY", "Retrieve", body));
		assertEquals(1, ServerTestSupport.number("select count(*) from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = 9746"));

		ServerTestSupport.exec("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (9746, 'W9746', 1)");
		ServerTestSupport.exec("insert into CUSTOMERDELIVERYSCHEME (CUSTOMERDELIVERYSCHEME_ID, CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID) values (9746, 9746, 9746, 1)");
		// The line refers to the standard delivery just made, found by subquery, and to delivery
		// scheme 9746, whose code W9746 the request names.
		ServerTestSupport.exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, STANDARDDELIVERY_ID,"
				+ " DELIVERYSCHEME_ID, DATEACTIVE) values (9746, 9746, 9746, (select STANDARDDELIVERY_ID from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = 9746), 9746, DATE '2020-01-01')");
		String[] answer = run("STANDARDDELIVERYLINEINSTRUCTION", "Retrieve", "<StandardDeliveryLineInstructionRequest><StandardDeliveryLine>" + plpd(9746)
				+ "<DeliverySchemeCode>W9746</DeliverySchemeCode><StandarddeliverylineID>9746</StandarddeliverylineID></StandardDeliveryLine></StandardDeliveryLineInstructionRequest>");
		assertOK(answer);
		assertTrue(answer[1].contains("9746"), answer[1]);
	}

	/** A line of product line `id` from 2020 at its distribution point's standard delivery, and the request giving it five pieces on day 1. */
	private static String lineWithInstructions(int id, int lineID) throws Exception {
		// merge keyed on STANDARDDELIVERY_ID, so the standard delivery is made once even if it
		// already exists; its id equals the product-line id.
		ServerTestSupport.exec("merge into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) key (STANDARDDELIVERY_ID) values (?, ?, 1)", id, id);
		// The line is active from a past date and refers to both product lists made by
		// productLine(id).
		ServerTestSupport.exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, STANDARDDELIVERY_ID, DATEACTIVE)"
				+ " values (?, ?, ?, ?, DATE '2020-01-01')", lineID, id, id, id);
		return "<StandardDeliveryLineInstructionRequest><StandardDeliveryLine>" + plpd(id) + "<StandarddeliverylineID>" + lineID + "</StandarddeliverylineID>"
				+ "<Instructions><DayAmount><DayNumber>1</DayNumber><Amount>5</Amount></DayAmount></Instructions></StandardDeliveryLine></StandardDeliveryLineInstructionRequest>";
	}

	/** With the plant's DELIVERYHISTORY at 2, changed instructions end the line today and start a new one there. */
	@Test
	void lineInstructionsChangedAsHistory() throws Exception {
		productLine(113001, 1);
		String body = lineWithInstructions(113001, 113001);
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CPL", null));
		// DELIVERYHISTORY is set to 2 for plant 1, and the list is rebuilt so the request sees it.
		ServerTestSupport.exec("update SYSTEMSETTING set VALUE = '2' where NAME = 'DELIVERYHISTORY' and PLANT_ID = 1");
		AppServer.getInstance().buildSystemSettingsList();
		try {
			assertOK(run("STANDARDDELIVERYLINEINSTRUCTION", "Update", body));
		} finally {
			// Runs even if the request fails, putting the setting back to 0 and rebuilding the
			// list so later tests run with 0.
			ServerTestSupport.exec("update SYSTEMSETTING set VALUE = '0' where NAME = 'DELIVERYHISTORY' and PLANT_ID = 1");
			AppServer.getInstance().buildSystemSettingsList();
		}
		assertEquals(1, ServerTestSupport.number("select count(*) from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = 113001 and DATEINACTIVE = CURRENT_DATE"));
		// A new line of the same customer product list starts today with TOTAL 5, the one day
		// amount of the request.
		assertEquals(1, ServerTestSupport.number("select count(*) from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = 113001 and DATEACTIVE = CURRENT_DATE and TOTAL = 5"));
	}

	/** With the plant's ALLOWDUPLICATECPL on (as seeded), a new line is made although another line of the product line overlaps it. */
	@Test
	void overlappingLineMadeWhenDuplicatesAllowed() throws Exception {
		productLine(113002, 1);
		String body = lineWithInstructions(113002, 113002);
		// A second line, 113003, active from a later year, overlaps the line made by
		// lineWithInstructions.
		ServerTestSupport.exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, STANDARDDELIVERY_ID, DATEACTIVE)"
				+ " values (113003, 113002, 113002, 113002, DATE '2021-01-01')");
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CPL", null));
		assertOK(run("STANDARDDELIVERYLINEINSTRUCTION", "New", body));
		// Three lines: the two seeded and the one New added.
		assertEquals(3, ServerTestSupport.number("select count(*) from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = 113002"));
	}

	/** The service days of a product line active since a date are answered for the year. */
	@Test
	void customerServiceDaysOfADatedLine() throws Exception {
		// The product has type of merchandise 2 here, and no licence is granted for this function.
		productLine(9747, 2);
		// The request addresses distribution point 1 as ConsumptionPointNumber and asks for one
		// year with ShowPlannedForPast N.
		String[] answer = run("CUSTOMERSERVICEDAYS", "Retrieve", "<CustomerServiceDaysRequest><CustomerServiceDays><CustomerNumber>9747</CustomerNumber>"
				+ "<DepartmentNumber>1</DepartmentNumber><ConsumptionPointNumber>1</ConsumptionPointNumber><YearNumber>2026</YearNumber><ProductCode>P9747</ProductCode>"
				+ "<SizeCode>S9747</SizeCode><FinishingMethodCode>F9747</FinishingMethodCode><ShowPlannedForPast>N</ShowPlannedForPast></CustomerServiceDays></CustomerServiceDaysRequest>");
		assertOK(answer);
		assertTrue(answer[1].contains("<YearNumber>2026</YearNumber>"), answer[1]);
	}

	/** An on-site inventory count of a product line is added with WS_CPL. */
	@Test
	void onSiteInventoryAdjusted() throws Exception {
		productLine(9748, 1);
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_CPL", null));
		assertOK(run("ONSITEINVENTORYADJUSTMENT", "New", "<OnSiteInventoryAdjustmentRequest><OnSiteInventoryAdjustment>" + plpd(9748)
				+ "<InventoryDate><Year>2026</Year><Month>11</Month><Day>2</Day></InventoryDate><Origin>1</Origin><Quantity>7</Quantity><Reference>R1</Reference>"
				+ "</OnSiteInventoryAdjustment></OnSiteInventoryAdjustmentRequest>"));
		// The quantity 7 and origin 1 are stored as sent.
		assertEquals(7, ServerTestSupport.number("select QUANTITY from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = 9748 and ORIGIN = 1"));
	}

	/** The travel and service minutes of a route stop driven by plant P1 on day 1 are set. */
	@Test
	void routeStopTimesSet() throws Exception {
		// Route 9749 of plant 1 drives on day 1, and its stop 3 is active over a window that
		// includes today.
		ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID, ACTIVE) values (9749, 1, 9749, 1, 'Y')");
		ServerTestSupport.exec("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, ACTIVEDATE, INACTIVEDATE) values (9749, 9749, 3, DATE '2000-01-01', DATE '2099-12-31')");
		assertOK(run("ROUTESTOPTIME", "Update", "<RouteStopTimeRequest><PlantCode>P1</PlantCode><DayNumber>1</DayNumber><RouteNumber>9749</RouteNumber>"
				+ "<StopNumber>3</StopNumber><TravelMinutes><Minutes>12</Minutes></TravelMinutes><ServiceMinutes><Minutes>5</Minutes></ServiceMinutes></RouteStopTimeRequest>"));
		// Travel minutes 12 and service minutes 5 are stored on the stop.
		assertEquals(1, ServerTestSupport.number("select count(*) from ROUTESTOP where ROUTESTOP_ID = 9749 and TRAVELMINUTES = 12 and SERVICEMINUTES = 5"));
	}

	/** A general price list is added with WS_PRICELISTS; a product, a customer's departments and a department's distribution points are retrieved. */
	@Test
	void priceListAddedAndMasterDataRetrieved() throws Exception {
		ServerTestSupport.exec("insert into CURRENCY (CURRENCY_ID, CODE) values (9750, 'SEK')");
		// One grant covers two modules, passed as pairs of a module name and null.
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_PRICELISTS", null, "WS_DEPARTMENT", null));
		assertOK(run("GENERALPRICELIST", "New", "<GeneralPriceListRequest><GeneralPriceList><PriceType>1</PriceType><PriceListCode>GPL9750</PriceListCode>"
				+ "<Description>Standard</Description><CurrencyCode>SEK</CurrencyCode></GeneralPriceList></GeneralPriceListRequest>"));
		// The currency given by code SEK is stored as its id 9750.
		assertEquals(9750, ServerTestSupport.number("select CURRENCY_ID from GENERALPRICELIST where CODE = 'GPL9750' and PRICETYPE = 1"));

		productLine(9751, 1);
		// productLine gives product, department and distribution point the same id 9751, so each
		// retrieve is checked for ID 9751.
		String[] answer = run("PRODUCT", "Retrieve", "<ProductRequest><Product><Code>P9751</Code></Product></ProductRequest>");
		assertOK(answer);
		assertTrue(answer[1].contains("<ID>9751</ID>"), answer[1]);
		answer = run("DEPARTMENT", "Retrieve", "<DepartmentRequest><CustomerNumber>9751</CustomerNumber></DepartmentRequest>");
		assertOK(answer);
		assertTrue(answer[1].contains("<ID>9751</ID>"), answer[1]);
		answer = run("DISTRIBUTIONPOINT", "Retrieve", "<DistributionPointRequest><CustomerNumber>9751</CustomerNumber><DepartmentNumber>1</DepartmentNumber></DistributionPointRequest>");
		assertOK(answer);
		assertTrue(answer[1].contains("<ID>9751</ID>"), answer[1]);
	}

	/** A CreateOrUpdate of an existing and a new price list updates the one and adds the other. */
	@Test
	void priceListsCreatedOrUpdatedInOneRequest() throws Exception {
		ServerTestSupport.exec("insert into CURRENCY (CURRENCY_ID, CODE) values (95500, 'DKK')");
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("WS_PRICELISTS", null));
		assertOK(run("GENERALPRICELIST", "New", "<GeneralPriceListRequest><GeneralPriceList><PriceType>1</PriceType><PriceListCode>GPL95500</PriceListCode>"
				+ "<Description>Old</Description><CurrencyCode>DKK</CurrencyCode></GeneralPriceList></GeneralPriceListRequest>"));
		// The first list already exists and has no CurrencyCode; the second is new and gives one.
		assertOK(run("GENERALPRICELIST", "CreateOrUpdate", "<GeneralPriceListRequest>"
				+ "<GeneralPriceList><PriceType>1</PriceType><PriceListCode>GPL95500</PriceListCode><Description>Renamed</Description></GeneralPriceList>"
				+ "<GeneralPriceList><PriceType>1</PriceType><PriceListCode>GPL95501</PriceListCode><Description>Added</Description><CurrencyCode>DKK</CurrencyCode></GeneralPriceList>"
				+ "</GeneralPriceListRequest>"));
		assertEquals(1, ServerTestSupport.number("select count(*) from GENERALPRICELIST where CODE = 'GPL95500' and DESCRIPTION = 'Renamed'"));
		assertEquals(1, ServerTestSupport.number("select count(*) from GENERALPRICELIST where CODE = 'GPL95501' and DESCRIPTION = 'Added'"));
	}

	/** A customer's web-order settings are set: garments yes, linen no; the customer orders over the internet. */
	@Test
	void customerWebOrderSettingsSet() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9752, 9752, 'Web orders', 'Y')");
		// Garment ordering true, linen ordering false.
		assertOK(run("CUSTOMERWEBORDERSETTINGS", "Update", "<CustomerWebOrderSettingsRequest><CustomerNumber>9752</CustomerNumber>"
				+ "<WebGarmentOrdering>true</WebGarmentOrdering><WebLinenOrdering>false</WebLinenOrdering></CustomerWebOrderSettingsRequest>"));
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = 9752 and ORDERGARMENTS = 'Y' and ORDERLINEN = 'N'"));
		// The customer's INTERNETORDERING becomes 1 as well.
		assertEquals(1, ServerTestSupport.number("select INTERNETORDERING from CUSTOMER where CUSTOMER_ID = 9752"));
	}
}
