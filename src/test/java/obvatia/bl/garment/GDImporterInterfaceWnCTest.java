/*
 * Runs the interface-6 garment dispenser import against a temporary transfer folder and checks
 * what the files it picks up do to the database and the folder. Each test points the
 * PATHFORTRANSFERGDINFO setting at a fresh temp directory and seeds a customer with its dispenser
 * configuration. It writes one file into UPLOAD under the customer-number folder, then calls
 * runImport. runImport loads plant process 1 and hands it, with the importer for interface 6, to
 * the scheduled runner inside one transaction. Assertions then read back the transaction's remark
 * and message, the wearer's fields, deleted rows or the Processed listing.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.ScheduledProcessRunnerWithLog;
import obvatia.dal.applicationaccess.IPDPlantProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The WnC dispenser's process log (UPLOAD/processlog*) gives each exported transaction its
 * dispenser message (created from the notification ID and remark) and remark; the file goes to
 * Processed as .OK.
 */
class GDImporterInterfaceWnCTest {

	@Test
	void processLogLinesGiveTheTransactionsTheirMessage() throws Exception {
		// A new temp directory per test keeps one test's files out of another test's import run.
		File dir = Files.createTempDirectory("gdimport").toFile();
		GarmentTestData.setting("PATHFORTRANSFERGDINFO", dir.getPath());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, USESGARMENTDISPENSER, DEFAULTBUSINESSUNIT_ID) "
				+ "values (8981, 8981, 'Wnc Clinic', 'WNC', 'Y', 'Y', 1)");
		// INTERFACE 6 matches the importer that runImport asks the factory for.
		ServerTestSupport.exec("insert into CUSTOMERGARMENTDISPENSER (CUSTOMER_ID, INTERFACE, STARTINTERFACE) values (8981, 6, date '2026-01-01')");
		// The status id is looked up by type and code instead of being written as a fixed id.
		ServerTestSupport.exec("insert into GDTRANSACTION (GDTRANSACTION_ID, CUSTOMER_ID, GDTRANSACTIONTYPE, STATUS_ID) "
				+ "values (8981, 8981, 12, (select STATUS_ID from STATUS where STATUSTYPE = 'GD' and CODE = '20'))");
		// The customer's folder is named by its number, 8981, under the transfer path.
		File upload = new File(dir, "8981" + File.separator + "UPLOAD");
		upload.mkdirs();
		// The single semicolon-separated line carries the notification ID N100 and the remark that
		// the first assertion below looks for.
		Files.writeString(new File(upload, "processlog1.txt").toPath(), "8981;E;1;N100;3;Wearer unknown\r\n");

		runImport();

		// The join proves that a dispenser message with code N100 and the remark was created and
		// linked to transaction 8981, and that the transaction's own remark was set too.
		assertEquals("Wearer unknown", GarmentTestData.string("select G.REMARK from GDTRANSACTION G, GARMENTDISPENSERMESSAGE M "
				+ "where M.GARMENTDISPENSERMESSAGE_ID = G.GARMENTDISPENSERMESSAGE_ID and M.CODE = 'N100' and M.MESSAGE = 'Wearer unknown' and G.GDTRANSACTION_ID = 8981"));
		// Exactly one entry in Processed, named from the process log's base name with an .OK
		// suffix, is what the next two assertions accept.
		String[] processed = new File(dir, "8981" + File.separator + "Processed").list();
		assertEquals(1, processed.length);
		assertEquals(true, processed[0].startsWith("processlog1_") && processed[0].endsWith(".OK"));
	}

	@Test
	void changedWearerWithGarmentsInCirculationKeepsItsStartDate() throws Exception {
		File dir = Files.createTempDirectory("gdimport").toFile();
		GarmentTestData.setting("PATHFORTRANSFERGDINFO", dir.getPath());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, USESGARMENTDISPENSER, DEFAULTBUSINESSUNIT_ID) "
				+ "values (107010, 107010, 'Wnc Home', 'WNC', 'Y', 'Y', 1)");
		// IMPORTWEARERTRANS is 'Y' in both wearer tests, unlike the process-log test.
		ServerTestSupport.exec("insert into CUSTOMERGARMENTDISPENSER (CUSTOMER_ID, INTERFACE, STARTINTERFACE, IMPORTWEARERTRANS) values (107010, 6, date '2026-01-01', 'Y')");
		ServerTestSupport.exec("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, CUSTOMER_ID, DISPENSERNUMBER) values (107010, 'W7', 107010, 7)");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, DATEACTIVE) values (107010, 107010, 5, 'Bo Ek', date '2026-01-01')");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, GARMENTDISPENSER_ID, DATEACTIVE) "
				+ "values (107010, 107010, 1, 107010, date '2026-01-01')");
		// A circulating inventory of 2 gives the wearer garments in circulation, the case in which
		// the start date from the file must not be taken.
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, CIRCINVENTORY, DATEACTIVE) values (107010, 107010, 2, date '2026-01-01')");
		File upload = new File(dir, "107010" + File.separator + "UPLOAD");
		upload.mkdirs();
		// change wearer 5 with dispenser 7 and a later start date
		Files.writeString(new File(upload, "WNCScans_1.csv").toPath(), "32;1;107010;5;Bo Ek;7;0;0;;Bo;;;2090-01-01;;;\r\n");

		runImport();

		// the line is taken (the wearer's other data changed), but the start date stays while garments circulate
		assertEquals("M", GarmentTestData.string("select SEX from WEARER where WEARER_ID = 107010"));
		// to_char compares only the day, whatever the column's time part.
		assertEquals("2026-01-01", GarmentTestData.string("select to_char(DATEACTIVE, 'YYYY-MM-DD') from WEARER where WEARER_ID = 107010"));
	}

	@Test
	void deletedWearerGoesWithItsEmployment() throws Exception {
		File dir = Files.createTempDirectory("gdimport").toFile();
		GarmentTestData.setting("PATHFORTRANSFERGDINFO", dir.getPath());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, USESGARMENTDISPENSER, DEFAULTBUSINESSUNIT_ID) "
				+ "values (107020, 107020, 'Wnc Care', 'WNC', 'Y', 'Y', 1)");
		ServerTestSupport.exec("insert into CUSTOMERGARMENTDISPENSER (CUSTOMER_ID, INTERFACE, STARTINTERFACE, IMPORTWEARERTRANS) values (107020, 6, date '2026-01-01', 'Y')");
		// This wearer gets an employment but no WEARERINVENTORY row, so no garments stand in the
		// way of the delete.
		ServerTestSupport.exec("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, CUSTOMER_ID, DISPENSERNUMBER) values (107020, 'W8', 107020, 8)");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, DATEACTIVE) values (107020, 107020, 6, 'Al Ek', date '2026-01-01')");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, GARMENTDISPENSER_ID, DATEACTIVE) "
				+ "values (107020, 107020, 1, 107020, date '2026-01-01')");
		File upload = new File(dir, "107020" + File.separator + "UPLOAD");
		upload.mkdirs();
		// delete wearer 6, who has no garments
		Files.writeString(new File(upload, "WNCScans_1.csv").toPath(), "31;1;107020;6\r\n");

		runImport();

		// Both counts must be zero: the employment row goes together with the wearer.
		assertEquals(0, ServerTestSupport.number("select count(*) from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = 107020"));
		assertEquals(0, ServerTestSupport.number("select count(*) from WEARER where WEARER_ID = 107020"));
	}

	/** Runs the import of the interface 6 (WnC) as plant process 1 runs it. */
	private static void runImport() throws Exception {
		// The whole run happens in one transaction opened by the support helper.
		ServerTestSupport.inTransaction(() -> {
			PlantProcess plantProcess = new PlantProcess(1);
			// load fills plant process 1 from the database before the runner uses it.
			ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess);
			ServerTestSupport.bean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
					GarmentDispenserImporterFactory.getInstance().getGDInterface(6));
			return null;
		});
	}
}
