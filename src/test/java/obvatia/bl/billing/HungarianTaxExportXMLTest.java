/*
 * Exercises the Hungarian tax export by seeding rows with exec, running server code in a plant
 * session or through the remote IBillingMgr, and checking the database and export folder with
 * number and filesWith. The scheduled test builds a PlantProcess by hand in runScheduledExport and
 * runs the export inside a PlantProcessTransaction, first with settings that lack a tax number and
 * then with one. taxSettings replaces settings row 1 on every call, so the order of calls within a
 * test decides which settings the export sees. The credentials test points a
 * PlantTaxExportSettings object at a local TaxHuStandInServer and reads back the request sequence
 * stored for row 1.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ws.PayTaxTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.TaxHuStandInServer;

/**
 * The scheduled Hungarian tax export writes the unreported invoices as an XML file into
 * EXPDIRXMLORDERFORM and tax-export rows per invoice and line, and raises the request sequence; without tax export settings the run fails
 * and nothing is exported; a manual resend writes the invoice again over its row. The credentials test gets a token from the tax API
 * stand-in.
 */
class HungarianTaxExportXMLTest {

	/**
	 * Deletes and then inserts row 1 so the helper can be called more than once in one test; the
	 * first placeholder binds the request sequence number and the second the tax number, so
	 * passing null stores no tax number, the case the first export run is expected to fail on.
	 */
	private static void taxSettings(long sequence, String taxNumber) throws Exception {
		exec("delete from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = 1");
		exec("insert into PLANTTAXEXPORTSETTINGS (PLANTTAXEXPORTSETTINGS_ID, REQUESTID, REQUESTSEQUENCENR, TAXNUMBER, SIGNATUREKEY)"
				+ " values (1, 'ABS', ?, ?, 'signature-key')", sequence, taxNumber);
	}

	/**
	 * Builds the PlantProcess in memory with the id, plant, process code and log file name the
	 * export is handed, and a last-run time of now.
	 */
	private static void runScheduledExport() throws Exception {
		PlantProcess plantProcess = new PlantProcess(9861);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9861);
		process.setCode("HUNGARIANTAXEXPORT");
		process.setLogFileName("HungarianTaxExport");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
		// The export runs inside PlantProcessTransaction.run within a plant session, and the
		// assertThrows below relies on its exception reaching the caller of this helper.
		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class)
					.run(() -> ServerTestSupport.bean(HungarianTaxExportXML.class).exportInvoicesByScheduler(plantProcess));
			return null;
		});
	}

	@Test
	void scheduledExportWritesFileAndRowsOnlyWithSettings() throws Exception {
		// A new temporary folder for each run, so filesWith counts only files this test wrote.
		Path dir = Files.createTempDirectory("hutax");
		PayTaxTestSupport.settings("EXPDIRXMLORDERFORM", dir.toString());
		exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, PAYTHISAMOUNT,"
				+ " TOTALAMOUNTEXCLVAT) values (9861, 9861, current_date, 1, 1, 127, 100)");
		exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, DESCRIPTION, BILLEDQTY, PRICE, AMOUNT)"
				+ " values (9861, 9861, 1, 'Rental', 10, 10, 100)");

		// Without a tax number the run must throw and leave no INVOICEHEADERTAXEXPORT row for
		// invoice 9861.
		taxSettings(5, null);
		assertThrows(ServerArchipelException.class, HungarianTaxExportXMLTest::runScheduledExport);
		assertEquals(0, number("select count(*) from INVOICEHEADERTAXEXPORT where INVOICEHEADER_ID = 9861"));

		// With a tax number and sequence 5 the export succeeds: the header row carries
		// REQUESTNUMBER '5' and EXPORTSTATUS 0, and the stored sequence must end up above 5.
		taxSettings(5, "12345678-2-42");
		runScheduledExport();
		assertEquals(0, number("select EXPORTSTATUS from INVOICEHEADERTAXEXPORT where INVOICEHEADER_ID = 9861 and REQUESTNUMBER = '5'"));
		assertEquals(1, filesWith(dir, "<invoiceNumber>9861</invoiceNumber>"));
		assertEquals(1, number("select count(*) from INVOICELINETAXEXPORT where INVOICELINETAXEXPORT_ID = 9861 and INVOICEHEADER_ID = 9861"));
		assertTrue(number("select REQUESTSEQUENCENR from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = 1") > 5);

		// the client's manual resend of the invoice writes it again and overwrites its row
		try (Stream<Path> list = Files.list(dir)) {
			// Emptying the folder first means a count of 1 after the resend can only come from a
			// file the resend wrote.
			list.forEach(p -> p.toFile().delete());
		}
		// The invoice ids go in a mutable ArrayList; one header row afterwards shows that the
		// resend reuses the existing row rather than adding one.
		ServerTestSupport.remote(IBillingMgr.class).manuallyExportInvoicesToTaxHU(new CallbackObject("hutax"), new ArrayList<>(List.of(9861L)));
		assertEquals(1, filesWith(dir, "<invoiceNumber>9861</invoiceNumber>"));
		assertEquals(1, number("select count(*) from INVOICEHEADERTAXEXPORT where INVOICEHEADER_ID = 9861"));
	}

	/**
	 * Counts the .xml files in dir whose whole text contains the fragment; files with other
	 * extensions are ignored, and try-with-resources closes the directory stream.
	 */
	private static long filesWith(Path dir, String text) throws Exception {
		try (Stream<Path> list = Files.list(dir)) {
			return list.filter(p -> p.toString().endsWith(".xml") && read(p).contains(text)).count();
		}
	}

	/**
	 * Wraps the checked exception of readString in an IllegalStateException so read can be called
	 * inside the stream filter lambda.
	 */
	private static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The credentials test, as the client asks it through IBillingMgr: a token of the stand-in is reported as tested, a refused user with the error code. */
	@Test
	void credentialsTestReportsTokenOrRefusal() throws Exception {
		// Try-with-resources closes the server; its base URL becomes the settings' environment,
		// and its second argument equals the exchange key set below.
		try (TaxHuStandInServer server = new TaxHuStandInServer(0, "1234567890abcdef")) {
			PlantTaxExportSettings settings = new PlantTaxExportSettings(1);
			settings.setEnvironment(server.getBaseURL());
			settings.setRequestID("ABS");
			settings.setRequestSequenceNR(20);
			settings.setTechnicalUser("techuser");
			settings.setPassword("secret");
			settings.setSignatureKey("signature-key");
			settings.setExchangeKey("1234567890abcdef");
			settings.setTaxNumber("12345678-2-42");
			// The database row is seeded at sequence 20 to match the object, so one successful
			// call must leave exactly 21.
			taxSettings(20, "12345678-2-42");

			String ok = ServerTestSupport.remote(IBillingMgr.class).testTaxHUCredentials(settings);
			assertEquals("Credentials successfull tested", ok);
			assertEquals(21, number("select REQUESTSEQUENCENR from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = 1"));

			// An empty technical user must be refused with INVALID_SECURITY_USER; the message is
			// passed to assertTrue so a failure shows the actual text.
			settings.setTechnicalUser("");
			String refused = ServerTestSupport.remote(IBillingMgr.class).testTaxHUCredentials(settings);
			assertTrue(refused.startsWith("Credentials test failed INVALID_SECURITY_USER"), refused);
		}
	}
}
