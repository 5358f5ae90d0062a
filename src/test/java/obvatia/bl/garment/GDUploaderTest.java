/*
 * Checks two garment dispenser paths: the GDUPLOAD plant process, run through
 * GarmentTestData.runPlantProcess, writing a customer's upload file under the transfer directory
 * setting, and the manager call that flags waiting transactions as exported. The second test
 * inserts transactions for customer 8801 directly and reads their status codes back through the
 * two helpers.
 */
package obvatia.bl.garment;

import obvatia.ServerTestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.callback.CallbackObject;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The scheduled upload (GDUPLOAD) writes the upload file of each customer of the plant that uses
 * garment dispensers; the client's "export flag as sent" marks the customer's dispenser transactions
 * waiting to be sent (status 10, 11, 20) of the dispenser code range as exported (30); others stay.
 */
class GDUploaderTest {

	/**
	 * Every transaction belongs to customer 8801 and gets its status by looking up the GD status
	 * row with the given code; the creation date is fixed.
	 */
	private static void transaction(long id, String dispenserCode, String statusCode) throws Exception {
		ServerTestSupport.exec("insert into GDTRANSACTION (GDTRANSACTION_ID, CUSTOMER_ID, GARMENTDISPENSERCODE, CREATIONDATE, STATUS_ID) "
				+ "values (?, 8801, ?, ?, (select STATUS_ID from STATUS where STATUSTYPE = 'GD' and CODE = ?))", id, dispenserCode,
				Date.valueOf("2026-01-01"), statusCode);
	}

	/**
	 * Answers null when the transaction has no row, as GarmentTestData.string does on an empty
	 * result.
	 */
	private static String status(long id) throws Exception {
		return GarmentTestData.string("select S.CODE from GDTRANSACTION G, STATUS S where S.STATUS_ID = G.STATUS_ID and G.GDTRANSACTION_ID = ?", id);
	}

	@Test
	void scheduledUploadWritesTheFileOfEachDispenserCustomer() throws Exception {
		File dir = Files.createTempDirectory("gdupload").toFile();
		GarmentTestData.setting("PATHFORTRANSFERGDINFO", dir.getPath());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, USESGARMENTDISPENSER) "
				+ "values (8811, 8811, 'Dispensing Ltd', 1, 'Y')");
		ServerTestSupport.exec("insert into CUSTOMERGARMENTDISPENSER (CUSTOMER_ID, INTERFACE) values (8811, 1)");

		assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(306, "GDUPLOAD"));

		File upload = new File(dir, "8811" + File.separator + "DOWNLOAD" + File.separator + "I_UPLOAD.TXT");
		assertTrue(upload.isFile(), "upload file of customer 8811");
		List<String> lines = Files.readAllLines(upload.toPath());
		assertTrue(lines.get(0).startsWith("F;8811;Dispensing Ltd;1;"), lines.get(0));
	}

	@Test
	void marksWaitingTransactionsOfTheRangeAsExported() throws Exception {
		transaction(8801, "D1", "10");
		// D9 lies outside the range D1 to D5 passed below, so it stays at 10 even though it is
		// waiting.
		transaction(8802, "D9", "10");
		// D2 is inside the range and its 20 counts as waiting, so it moves to 30 as well.
		transaction(8803, "D2", "20");
		ServerTestSupport.remote(IGarmentMgr.class).exportFlagAsSend(new CallbackObject("GA1"), 0, 8801, "D1", "D5");
		assertEquals("30", status(8801));
		assertEquals("10", status(8802));
		assertEquals("30", status(8803));
	}
}
