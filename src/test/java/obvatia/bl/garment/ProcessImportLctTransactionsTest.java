/*
 * Writes an LCT transaction file into a temp folder named by the IMPORTDIRLCTTRANS setting and
 * runs the import bean for plant 1 in a transaction. It then checks the wearers, their inventory
 * and the DONE folder. The file's first line names the customer by its name, and the data lines
 * carry a bag number and a product code. The tests expect a .ASC file in DONE for a clean file,
 * and a .ERR file for a file with an unusable line or an unknown customer.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** An LCT transaction file makes each bag a wearer of the customer with its products in the inventory; the file goes to DONE. */
class ProcessImportLctTransactionsTest {

	@Test
	void bagsBecomeWearersWithTheirProducts() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE) values (8961, 8961, 'Lct Hotel', 'LCT', 'Y')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (8961, 'LCT961')");
		// The first two data lines share one bag and the third names another, which gives two
		// wearers.
		File dir = runImport("Lct Hotel\r\n0101\r\n"
				+ "000000000000071100000000012345LCT961\r\n"
				+ "000000000000071100000000012345LCT961\r\n"
				+ "000000000000071100000000012346LCT961\r\n");

		// Two lines of the same bag and product add up to a circulating inventory of 2 on one
		// inventory row.
		assertEquals(2, ServerTestSupport.number("select WI.CIRCINVENTORY from WEARER W, WEAREREMPLOYMENT WE, WEARERINVENTORY WI where W.CUSTOMER_ID = 8961 "
				+ "and W.WEARERNUMBER = 100000000012345 and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.PRODUCT_ID = 8961"));
		assertEquals(2, ServerTestSupport.number("select count(*) from WEARER where CUSTOMER_ID = 8961"));
		assertTrue(new File(dir, "DONE").list()[0].endsWith(".ASC"));
	}

	@Test
	void aShortLineOrANonNumericBagSkipsOnlyThatLine() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE) values (115020, 115020, 'Lct Motel', 'LCTM', 'Y')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (115020, 'LCT115')");
		// The first data line is too short and the second has letters in its bag part. Only the
		// last two lines make the two wearers counted below.
		File dir = runImport("Lct Motel\r\n0101\r\n"
				+ "0000000000000721150\r\n"
				+ "000000000000073BAG000000000001LCT115\r\n"
				+ "000000000000074115020000000001LCT115\r\n"
				+ "000000000000075115020000000002LCT115\r\n");

		assertEquals(2, ServerTestSupport.number("select count(*) from WEARER where CUSTOMER_ID = 115020"));
		assertTrue(new File(dir, "DONE").list()[0].endsWith(".ERR"));
	}

	@Test
	void anUnknownCustomerEndsInAnErrorFile() throws Exception {
		// The name on the first line matches no customer row.
		File dir = runImport("No Such Hotel 115021\r\n0101\r\n"
				+ "000000000000076115021000000001LCT115\r\n");

		assertTrue(new File(dir, "DONE").list()[0].endsWith(".ERR"));
	}

	/** Writes the transaction file into a new import folder and runs the import process of plant 1 on it. */
	private static File runImport(String content) throws Exception {
		File dir = Files.createTempDirectory("lct").toFile();
		// The temp folder path is stored with a trailing separator as the setting's value.
		GarmentTestData.setting("IMPORTDIRLCTTRANS", dir.getPath() + File.separator);
		// The DONE checks match the suffix of this file, TRANSVL.ASC, or its .ERR form.
		Files.writeString(new File(dir, "TRANSVL.ASC").toPath(), content);
		PlantProcess plantProcess = new PlantProcess(1);
		// The plant process is not loaded from the database here, so its plant is set by hand.
		plantProcess.setPlant(new Plant(1));
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(ProcessImportLctTransactions.class).run(plantProcess);
			return null;
		});
		return dir;
	}
}
