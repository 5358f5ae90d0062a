package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * AA22: a print-queue entry (here a test label, type 5, of 2 copies for station 3) printed on the
 * server becomes a line of the label file LABEL1_3.txt in its printer's folder, and the entry is
 * marked processed; the desktop client asks for it through RemoteBridge.
 */
class LabelPrintersManagerTest {

	@Test
	void queueEntryBecomesALabelFileLine() throws Exception {
		Path folder = Files.createTempDirectory("labelprinter");
		ServerTestSupport.exec("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID, PRINTDIRECTORY) values (9801, 'LP98', 0, 9801, ?)",
				folder.toString());
		ServerTestSupport.exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE, DESCRIPTION) values (9801, 'L98', 1, 'Garment label')");

		IApplicationAccessMgr mgr = ServerTestSupport.remote(IApplicationAccessMgr.class);
		PrintQueue pq = mgr.createPrinterQueueRecord(null, 5, 9801, 9801, 2, null, 3, null, true, false);
		mgr.printPrintQueueOnServer(pq, new LabelPrinter(9801));
		long id = pq.getID();

		Path file = folder.resolve("LABEL1_3.txt");
		assertTrue(Files.exists(file), "label file written");
		assertTrue(Files.readString(file).startsWith("2,"), Files.readString(file));
		assertEquals(1, ServerTestSupport.number("select count(*) from PRINTQUEUE where PRINTQUEUE_ID = ? and PROCESSED = 'Y'", id));
	}
}
