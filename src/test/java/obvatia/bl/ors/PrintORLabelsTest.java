package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;

/**
 * Printing the OR labels of a workstation, as the client starts it through RemoteBridge,
 * creates a pack (unique item, OR pack, creation scan) per label, queues its assembly label and
 * writes it (with the product's fabric) to the printer's folder; the workstation's label row is
 * used up.
 */
class PrintORLabelsTest {

	@Test
	void eachLabelCreatesAPackAndWritesItsLabel() throws Exception {
		// The printer's PRINTDIRECTORY points here, so the label file is written into this folder.
		Path folder = Files.createTempDirectory("orlabels");
		// The update below fills only a plant without a country, so an existing country of plant 1
		// is kept.
		ServerTestSupport.exec("insert into COUNTRY (COUNTRY_ID, CODE, DEFAULTCURRENCY_ID) values (9671, 'C71', 1)");
		// the client's session (ABSADM on WS1) works in business unit 1 of plant 1: a plant in a country
		ServerTestSupport.exec("update PLANT set COUNTRY_ID = 9671 where PLANT_ID = 1 and COUNTRY_ID is null");
		ServerTestSupport.exec("insert into FABRIC (FABRIC_ID, CODE) values (9671, 'COTTON71')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, FABRIC_ID) values (9671, 'ORSET71', 9671)");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9671, 'U')");
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR) values (9671, 'F71', 1)");
		ServerTestSupport.exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE, DESCRIPTION) values (9671, 'OR71', 6, 'OR assembly label')");
		// The label file is expected in the folder even with GENERATEPRINTFILE 0.
		ServerTestSupport.exec("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID, PRINTDIRECTORY) values (9671, 'LP71', 0, 9671, ?)",
				folder.toString());
		ServerTestSupport.exec("insert into LABELPRINTERPERWORKSTATION (WORKSTATION_ID, LABELPRINTER_ID, LABELLAYOUT_ID) values (9671, 9671, 9671)");
		ServerTestSupport.exec("insert into PRODUCTORPACK (PRODUCT_ID, ASSEMBLYLABELLAYOUT_ID, STERILE) values (9671, 9671, 0)");
		// Quantity 1 gives one pack and one label. The print uses the row up, as checked below.
		ServerTestSupport.exec("insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY) values (9671, 9671, 9671, 9671, 1)");

		// Workstation 9671 is the third argument. 77 is recorded as the pack's creation employee.
		int labels = ServerTestSupport.remote(IOrsMgr.class).printLabels(null, new ArrayList<>(), 9671, 77, 1).size();

		assertEquals(1, labels);
		assertEquals(1, ServerTestSupport.number("select count(*) from PRINTQUEUE Q, UNIQUEITEM U where U.UNIQUEITEM_ID = Q.UNIQUEITEM_ID and U.PRODUCT_ID = 9671 and Q.LABELTYPE = 6"));
		assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEORPACK O, UNIQUEITEM U where U.UNIQUEITEM_ID = O.UNIQUEITEM_ID and U.PRODUCT_ID = 9671"
				+ " and U.STATUS_ID = 6004 and O.CREATIONEMPLOYEE_ID = 77"));
		// Transaction type 600 is the creation scan of the new pack.
		assertEquals(1, ServerTestSupport.number("select count(*) from SCAN S, UNIQUEITEM U where U.UNIQUEITEM_ID = S.UNIQUEITEMLINK_ID and U.PRODUCT_ID = 9671 and S.TRANSACTIONTYPE_ID = 600"));
		assertEquals(0, ServerTestSupport.number("select count(*) from ORLABELSPERWORKSTATION where WORKSTATION_ID = 9671"));
		// the label is written, with the product's fabric
		try (java.util.stream.Stream<Path> files = Files.list(folder)) {
			// All files in the folder are joined, so the check holds whatever name the label file
			// gets.
			String written = files.map(f -> { try { return Files.readString(f); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); } })
					.reduce("", String::concat);
			assertTrue(written.contains("COTTON71"), written);
		}
	}
}
