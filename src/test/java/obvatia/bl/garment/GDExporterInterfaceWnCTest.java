/*
 * Runs the WnC dispenser export once for a customer with one dispenser and two transactions, then
 * reads back the file it writes and the rows it updates. The export root comes from a plant
 * setting that points at a temporary directory, and the file is expected in a customer subfolder
 * with a DOWNLOAD folder beneath it. The export starts by handing the exporter bean to the process
 * runner for plant process 1 inside a transaction, not through the scheduler.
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
 * The WnC export writes the customer's transactions to send into DOWNLOAD/Exp2WNC_&lt;dispenser&gt;_*.csv
 * (a wearer removal is record 31) and sets them exported (20); a transaction already sent stays.
 */
class GDExporterInterfaceWnCTest {

	@Test
	void transactionsToSendAreWrittenAndSetExported() throws Exception {
		File dir = Files.createTempDirectory("gdexport").toFile();
		GarmentTestData.setting("PATHFORTRANSFERGDINFO", dir.getPath());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, USESGARMENTDISPENSER, DEFAULTBUSINESSUNIT_ID) "
				+ "values (8971, 8971, 'Wnc Care', 'WNC', 'Y', 'Y', 1)");
		ServerTestSupport.exec("insert into CUSTOMERGARMENTDISPENSER (CUSTOMER_ID, INTERFACE, STARTINTERFACE) values (8971, 6, date '2026-01-01')");
		ServerTestSupport.exec("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, CUSTOMER_ID) values (8971, 'W1', 8971)");
		// Transaction 8971 waits in status 10 and must be sent; 8972 is already in 30 and must be
		// left out of the file and keep its status.
		for (Object[] t : new Object[][] { { 8971, "10" }, { 8972, "30" } }) {
			ServerTestSupport.exec("insert into GDTRANSACTION (GDTRANSACTION_ID, CUSTOMER_ID, GARMENTDISPENSERCODE, GDTRANSACTIONTYPE, WEARERNUMBER, STATUS_ID) "
					+ "values (?, 8971, 'W1', 12, 77, (select STATUS_ID from STATUS where STATUSTYPE = 'GD' and CODE = ?))", t[0], t[1]);
		}

		// The lambda returns null only because inTransaction takes a callable with a result; the
		// plant process is loaded from its stored row before the runner gets it.
		ServerTestSupport.inTransaction(() -> {
			PlantProcess plantProcess = new PlantProcess(1);
			ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess);
			ServerTestSupport.bean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, ServerTestSupport.bean(GDExporterInterfaceWnC.class));
			return null;
		});

		File[] files = new File(dir, "8971" + File.separator + "DOWNLOAD").listFiles();
		assertEquals(1, files.length);
		assertEquals(true, files[0].getName().startsWith("Exp2WNC_W1_"));
		// Compares the whole file text, so the CRLF ending and the absence of a line for 8972 are
		// both checked.
		assertEquals("31;8971;8971;77\r\n", Files.readString(files[0].toPath()));
		assertEquals("20", GarmentTestData.string("select S.CODE from GDTRANSACTION G, STATUS S where S.STATUS_ID = G.STATUS_ID and G.GDTRANSACTION_ID = 8971"));
		assertEquals("30", GarmentTestData.string("select S.CODE from GDTRANSACTION G, STATUS S where S.STATUS_ID = G.STATUS_ID and G.GDTRANSACTION_ID = 8972"));
		// the dispenser's totals count the written transaction as exported, not as an error
		assertEquals("1 0", GarmentTestData.string("select NUMBERTRANSEXPORTED || ' ' || NUMBERERRORS from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = 8971"));
	}
}
