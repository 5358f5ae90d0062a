/*
 * Sets up a US plant, business unit, customer and an invoice of two extended lines in tax status
 * 1, points the Vertex settings at a local tax server, and asks the remote billing manager for the
 * tax of the new invoice. The assertions follow a 6 % rate. A line of 100 gets 6 and a line of 50
 * gets 3, both on jurisdiction layer 0. Their sum of 9 lands on invoice lines of type 18, and the
 * tax status moves from 1 to 2.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.ws.PayTaxTestSupport;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import standin.VertexStandInServer;

/**
 * The client asks the Vertex tax quotation of a new invoice of two lines: each extended line is quoted
 * (here by the Vertex stand-in: 6 % state tax for Illinois) and gets its tax record per
 * jurisdiction layer, the invoice tax lines (type 18) of their total, and the invoice's tax
 * status becomes 2.
 */
class VertexCalculateTaxServiceTest {

	@Test
	void quotedTaxOfNewInvoiceBecomesItsTaxLine() throws Exception {
		// The try-with-resources keeps the server running through the call and the assertions,
		// then closes it. Its URL is read from the server rather than fixed in the test.
		try (VertexStandInServer vertex = new VertexStandInServer(0)) {
			PayTaxTestSupport.settings("VERTEXTAXURL", vertex.getURL(), "VERTEXTAXSECURITY", "trusted-id", "VERTEXTAXCOMPANY", "ABS",
					"VERTEXTAXINSTANCECODE", "TEST");
			exec("insert into COUNTRY (COUNTRY_ID, CODE, DESCRIPTION) values (9870, 'USA', 'USA')");
			// Both addresses are in Illinois, each with its own tax area ID. The first is the
			// plant's address; the second is the customer's visit and invoice address.
			exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY, STATE, ZIPCODE, TAXAREAID) values (9870, '1 Plant Rd', 'Chicago', 'IL', '60601', '140310000')");
			exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY, STATE, ZIPCODE, TAXAREAID) values (9871, '1 Main St', 'Springfield', 'IL', '62701', '627010823')");
			exec("insert into PLANT (PLANT_ID, CODE, NAME, ADDRESS_ID, COUNTRY_ID, LANGUAGE_ID, ACTIVE) values (9870, 'P9870', 'US plant', 9870, 9870, 1, 'Y')");
			exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID, ACTIVE) values (9870, 'BU9870', 9870, 'Y')");
			exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9870, 'USD', 2, 1, 2)");
			exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID, CURRENCY_ID, VISITADDRESS_ID, "
					+ "INVOICEADDRESS_ID) values (9870, 9870, 9870, 'Tax customer', 9870, 'Y', 9870, 9870, 9871, 9871)");
			exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, DELTOCUSTOMER_LINK_ID, "
					+ "BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID, CREDITED, TAXSTATUS) values (9870, 9870, ?, 1, 1, 9870, 9870, 9870, 9870, 0, 1)",
					Date.valueOf("2026-12-01"));
			// Both lines have EXTEND Y, which makes them lines the quotation covers, and the same
			// processing business unit 9870.
			exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, DESCRIPTION, BILLEDQTY, PRICE, AMOUNT, "
					+ "TAXTYPE, EXTEND, PROCESSINGBUSINESSUNIT_ID) values (9870, 9870, 1, 'V', 15, 'Service', 1, 100, 100, 1, 'Y', 9870)");
			exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, DESCRIPTION, BILLEDQTY, PRICE, AMOUNT, "
					+ "TAXTYPE, EXTEND, PROCESSINGBUSINESSUNIT_ID) values (9871, 9870, 2, 'V', 15, 'Repair', 1, 50, 50, 1, 'Y', 9870)");

			InvoiceHeader invoice = new InvoiceHeader(9870);
			// The results are checked on the stored rows, not on this in-memory invoice, which
			// carries only its ID and one empty line.
			invoice.getInvoiceLines().add(new InvoiceLineVarious());
			ServerTestSupport.remote(IBillingMgr.class).calculateVertexTaxForNewInvoice(invoice);

			assertEquals(6, number("select AMOUNT from INVOICELINETAX where INVOICELINE_ID = 9870 and JURISDICTIONLAYER = 0"));
			assertEquals(3, number("select AMOUNT from INVOICELINETAX where INVOICELINE_ID = 9871 and JURISDICTIONLAYER = 0"));
			// Summed so the check of 9 holds however many type-18 lines are written.
			assertEquals(9, number("select sum(AMOUNT) from INVOICELINE where INVOICEHEADER_ID = 9870 and INVOICELINETYPE_ID = 18"));
			assertEquals(2, number("select TAXSTATUS from INVOICEHEADER where INVOICEHEADER_ID = 9870"));
		}
	}
}
