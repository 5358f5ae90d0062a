/*
 * Points the COBRA export at a fresh temp directory, seeds two customers, runs the EXPORTTOCOBRA
 * plant process and reads the single CSV file it writes. One customer sits in a cluster inside the
 * C1..C5 range and the other in a cluster outside it. The settings must be written, and the
 * server's in-memory copy rebuilt, before the process runs.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * A plant process (EXPORTTOCOBRA) of plant 1: the COBRA export writes the active customers of the clusters EXPCOBRAMINCLUSTER ..
 * EXPCOBRAMAXCLUSTER, with their first contact person, to COBRA_<date>.CSV in EXPDIRCOBRA.
 */
class ExportToCobraTest {

	/**
	 * Deletes before inserting so plant 1 keeps a single row per setting name. Every value here is
	 * stored with type 'S' (string).
	 */
	private static void setting(String name, String value) throws Exception {
		ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, 'S', 'Y')", name, value);
		// The server keeps its settings in memory: it reads them again.
		AppServer.getInstance().buildSystemSettingsList();
	}

	@Test
	void exportsTheCustomersOfTheClusterRange() throws Exception {
		File dir = Files.createTempDirectory("cobra").toFile();
		setting("EXPDIRCOBRA", dir.getPath());
		// Cluster C3 of customer 9400 lies inside C1..C5. Cluster D1 of customer 9401 lies outside
		// it.
		setting("EXPCOBRAMINCLUSTER", "C1");
		setting("EXPCOBRAMAXCLUSTER", "C5");
		CustomerTestData.customerWithPoint(9400);
		CustomerTestData.customerWithPoint(9401);
		ServerTestSupport.exec("insert into CUSTOMERCLUSTER (CLUSTER_ID, CODE, ACTIVE) values (9400, 'C3', 1)");
		ServerTestSupport.exec("insert into CUSTOMERCLUSTER (CLUSTER_ID, CODE, ACTIVE) values (9401, 'D1', 1)");
		ServerTestSupport.exec("insert into CUSTOMERSPERCLUSTER (CUSTOMERSPERCLUSTER_ID, CUSTOMER_ID, CLUSTER_ID) values (9400, 9400, 9400)");
		ServerTestSupport.exec("insert into CUSTOMERSPERCLUSTER (CUSTOMERSPERCLUSTER_ID, CUSTOMER_ID, CLUSTER_ID) values (9401, 9401, 9401)");
		// Only customer 9400 gets a contact person, and the CSV must contain that name.
		ServerTestSupport.exec("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, ACTIVE) values (9400, 9400, 1, 'Ann Smith', 1)");
		// Only customer 9400 gets a contract, active for 10 days and signed 20 days ago.
		ServerTestSupport.exec("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, CODE, DATEACTIVE, SIGNDATE) values (9400, 9400, 'K1', ?, ?)",
				CustomerTestData.daysFromToday(-10), CustomerTestData.daysFromToday(-20));

		// The process must end with STATUS_OK before the file is inspected.
		assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(9400, "EXPORTTOCOBRA"));

		// The file name carries a date, so it is matched by prefix and suffix rather than by exact
		// name. Exactly one match is required.
		File[] files = dir.listFiles((d, name) -> name.startsWith("COBRA_") && name.endsWith(".CSV"));
		assertTrue(files != null && files.length == 1);
		// ISO-8859-1 maps every byte to a character, so reading the file cannot fail on decoding.
		String csv = Files.readString(files[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(csv.contains("9400"));
		assertTrue(csv.contains("Ann Smith"));
		// Customer 9401's cluster is outside the range, so its name must not appear.
		assertFalse(csv.contains("Customer 9401"));
	}
}
