/*
 * Points the CSV export directory at a fresh temporary directory and seeds one active customer
 * with one wearer, a locker, a product, a size and two inventory lines, one of them inactive. It
 * then runs the line-card plant process and reads the single file it writes, keeping only this
 * customer's lines.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The scheduled line-card export (EXPORTLINECARDS) writes a line per garment line (wearer
 * inventory) of the active wearers of the plant's customers; a line that ended is left out.
 */
class ExportLineCardsTest {

	@Test
	void scheduledExportWritesALinePerActiveGarmentLine() throws Exception {
		// The temporary directory keeps the file apart from other exports, so the count of one
		// file holds.
		File dir = Files.createTempDirectory("linecards").toFile();
		GarmentTestData.setting("CSVEXPORTDIR", dir.getPath());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, PLANT_ID, ACTIVE) values (8081, 8081, 'Line cards Ltd', 1, 'Y')");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, FIRSTNAME, DUMMYFORPOOL) values (8081, 8081, 12, 'Smith', 'Ann', 'N')");
		// The locker is tied to the wearer through the employment row. Its locker number 042 is
		// expected in the output.
		ServerTestSupport.exec("insert into LOCKER (LOCKER_ID, BANK, LOCKER) values (8081, 'B1', '042')");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, LOCKER_ID) values (8081, 8081, 1, 8081)");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (8081, 'LC-COAT')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (8081, 'L')");
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY) values (8081, 8081, 8081, 8081, 3)");
		// The second inventory line has a past DATEINACTIVE and MAXINVENTORY 2. Expecting only the
		// 3 shows it is left out.
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, DATEINACTIVE)"
				+ " values (8082, 8081, 8081, 8081, 2, DATE '2020-01-31')");

		// 308 is passed with the process code EXPORTLINECARDS.
		assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(308, "EXPORTLINECARDS"));

		// Only files whose names start with LineCards are counted.
		File[] files = dir.listFiles((d, name) -> name.startsWith("LineCards"));
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath());
		// The expected fields are customer number, wearer number, name, first name, locker,
		// product code, size and maximum inventory, joined by ';'. The "8081;" prefix drops lines
		// of other customers.
		assertEquals(List.of("8081;12;Smith;Ann;042;LC-COAT;L;3"), lines.stream().filter(l -> l.startsWith("8081;")).toList());
	}
}
