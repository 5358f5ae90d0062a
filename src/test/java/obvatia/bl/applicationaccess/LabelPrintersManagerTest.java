package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * A print-queue entry (here a test label, type 5, of 2 copies for station 3) printed on the
 * server becomes a line of the label file LABEL1_3.txt in its printer's folder, and the entry is
 * marked processed; the desktop client asks for it through RemoteBridge.
 */
class LabelPrintersManagerTest {

	@Test
	void queueEntryBecomesALabelFileLine() throws Exception {
		Path folder = Files.createTempDirectory("labelprinter");
		// PRINTDIRECTORY points at the temporary folder, so the label file is written where the
		// test reads it.
		ServerTestSupport.exec("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID, PRINTDIRECTORY) values (9801, 'LP98', 0, 9801, ?)",
				folder.toString());
		ServerTestSupport.exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE, DESCRIPTION) values (9801, 'L98', 1, 'Garment label')");

		IApplicationAccessMgr mgr = ServerTestSupport.remote(IApplicationAccessMgr.class);
		// Type 5, 2 copies, station 3. The "_3" of the file name is the station, and the line's
		// leading "2," is the copy count.
		PrintQueue pq = mgr.createPrinterQueueRecord(null, 5, 9801, 9801, 2, null, 3, null, true, false);
		mgr.printPrintQueueOnServer(pq, new LabelPrinter(9801));
		long id = pq.getID();

		Path file = folder.resolve("LABEL1_3.txt");
		assertTrue(Files.exists(file), "label file written");
		// The file's content is the failure message.
		assertTrue(Files.readString(file).startsWith("2,"), Files.readString(file));
		// PROCESSED = 'Y' marks the queue entry as done.
		assertEquals(1, ServerTestSupport.number("select count(*) from PRINTQUEUE where PRINTQUEUE_ID = ? and PROCESSED = 'Y'", id));
	}

	@Test
	void sterileLabelWithoutRunKeepsItsColumns() throws Exception {
		Path folder = Files.createTempDirectory("labelprinter");
		ServerTestSupport.exec("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID, PRINTDIRECTORY) values (95301, 'LP953', 0, 95301, ?)",
				folder.toString());
		// LABELTYPE 10 is the sterile label.
		ServerTestSupport.exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE, DESCRIPTION) values (95301, 'L953', 10, 'Sterile label')");
		// Fabric FAB953 reaches the label through the product's FABRIC_ID.
		ServerTestSupport.exec("insert into FABRIC (FABRIC_ID, CODE) values (95301, 'FAB953')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, FABRIC_ID) values (95301, 'P953', 95301)");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (95301, 'S953')");
		OrLabelsPerWorkstation item = new OrLabelsPerWorkstation();
		item.setProduct(new Product(95301));
		item.setSize(new SizeDefinition(95301));

		// a type 10 (sterile) label without a sterilisation run
		IApplicationAccessMgr mgr = ServerTestSupport.remote(IApplicationAccessMgr.class);
		PrintQueue pq = mgr.createPrinterQueueRecord(item, 10, 95301, 95301, 1, null, 3, null, true, false);
		mgr.printPrintQueueOnServer(pq, new LabelPrinter(95301));

		String line = Files.readString(folder.resolve("LABEL3_3.txt")).trim();
		// Limit -1 keeps trailing empty fields, so "a,," yields 3 fields and the indexes past
		// empty columns stay valid.
		String[] fields = line.split(",", -1);
		// 24-25 fabric, 26-27 charge number and expiration date (empty), 28 has treatment type
		assertEquals("FAB953", fields[23], line);
		// fields[27] is column 28, the treatment-type flag; "N" because there is no sterilisation
		// run.
		assertEquals("N", fields[27], line);
	}
}
