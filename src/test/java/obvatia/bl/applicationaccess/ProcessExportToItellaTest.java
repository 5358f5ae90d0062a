/*
 * Seeds the plant address, a country, a currency and two final invoices for two customers, one
 * with billing info and a contact and one without. It then runs the Itella export job for plant 1,
 * initialize then run. The export directory and account settings are written first so that the run
 * can read them. The checks compare the outcomes: 9611 gets a zip named after its id, an export
 * date and ITELLAEXPORTED 1, while 9612 gets no zip and ITELLAEXPORTED -1.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.ws.PayTaxTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The Itella export packs the PDF and the e-invoice XML of each final, not yet exported
 * invoice of the plant into a zip in EXPDIRITELLA, and writes the export date; an invoice whose
 * export failed is not marked exported.
 */
class ProcessExportToItellaTest {

	@Test
	void finalInvoiceIsExportedAsZip() throws Exception {
		// A new temp directory keeps the zip-existence checks limited to this run's files.
		Path exportDir = Files.createTempDirectory("itella");
		PayTaxTestSupport.settings("EXPDIRITELLA", exportDir.toString(), "EXPITELLACUSTOMERID", "P123456", "EXPITELLAPASSWORD", "secret");
		ServerTestSupport.exec("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (9611, 'Kauppakatu 1', '00100', 'Helsinki')");
		// The plant gets the new address only when it has none yet, so an address already set on
		// plant 1 stays in place.
		ServerTestSupport.exec("update PLANT set ADDRESS_ID = 9611 where PLANT_ID = 1 and ADDRESS_ID is null");
		ServerTestSupport.exec("insert into COUNTRY (COUNTRY_ID, CODE) values (9611, 'FI')");
		ServerTestSupport.exec("insert into CURRENCY (CURRENCY_ID, CODE) values (9611, 'EUR')");
		// Country, language and invoice address are set on the customer. The invoice address
		// reuses address 9611, the same row the plant may point at.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, COUNTRY_ID, INVOICEADDRESS_ID) values (9611, 9611, 9611, 'Itella customer', 1, 9611, 9611)");
		ServerTestSupport.exec("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME) values (9611, 9611, 'Ann Contact')");
		// The billing info links contact 9611 and carries an IBAN. This row is what the second
		// customer lacks.
		ServerTestSupport.exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, CONTACTPERSON_ID, IBANNO) values (9611, 9611, 9611, 'FI2112345600000785')");
		ServerTestSupport.exec("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, FACTORYDESCRIPTION, INVOICEFREQUENCYNUMBER) values (9611, 'Monthly', 1)");
		// The invoice carries a currency, an amount of 124 and today's date. Its status is looked
		// up as the 'IN' status with code '2'.
		ServerTestSupport.exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, CURRENCY_ID, PAYTHISAMOUNT, STATUS_ID)"
				+ " select 9611, 9611, current_date, 1, 1, 9611, 9611, 9611, 9611, 124, STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '2'");
		// The payment due date is today plus 14 days, stored in the extra-info row keyed by the
		// invoice id.
		ServerTestSupport.exec("insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID, PAYMENTTERMSDUEDATE) values (9611, current_date + 14)");
		// an invoice whose e-invoice can't be made (its customer has no billing info) stays to be exported
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, COUNTRY_ID, INVOICEADDRESS_ID) values (9612, 9612, 9612, 'No billing info', 1, 9611, 9611)");
		// This invoice has the same frequency, currency, invoice address and status as 9611; only
		// the customer and the amount differ. Any difference in outcome therefore traces back to
		// the missing billing info.
		ServerTestSupport.exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, CURRENCY_ID, PAYTHISAMOUNT, STATUS_ID)"
				+ " select 9612, 9612, current_date, 1, 1, 9611, 9612, 9612, 9611, 50, STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '2'");
		ServerTestSupport.exec("insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID, PAYMENTTERMSDUEDATE) values (9612, current_date + 14)");

		PlantProcess plantProcess = new PlantProcess(9611);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9611);
		process.setCode("EXPORTTOITELLA");
		process.setLogFileName("ExportToItella");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> {
				ProcessExportToItella job = ServerTestSupport.bean(ProcessExportToItella.class);
				job.initialize(plantProcess);
				job.run();
			});
			return null;
		});

		// EXPORTITELLA holds the export date, so a non-null value means the date was written.
		assertEquals(1, ServerTestSupport.number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9611 and EXPORTITELLA is not null"));
		assertTrue(Files.exists(exportDir.resolve("9611.zip")));
		assertEquals(1, ServerTestSupport.number("select ITELLAEXPORTED from INVOICEHEADER where INVOICEHEADER_ID = 9611"));
		// The failed invoice has no zip, and ITELLAEXPORTED -1 rather than 1 shows that the
		// failure was recorded instead of the invoice being marked exported.
		assertFalse(Files.exists(exportDir.resolve("9612.zip")));
		assertEquals(-1, ServerTestSupport.number("select ITELLAEXPORTED from INVOICEHEADER where INVOICEHEADER_ID = 9612"));
	}
}
