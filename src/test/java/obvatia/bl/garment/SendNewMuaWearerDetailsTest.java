/*
 * Runs the server's new-wearer export for one wearer and checks its three effects: the CSV row
 * written to the export folder, the address stored on the wearer, and the raised welcome status.
 * Settings and database rows are prepared first, because the remote call reads them while it runs.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.callback.CallbackObject;
import obvatia.dto.garment.DTONewWearerForMUA;

import obvatia.util.ABSCripto;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * From the client: new My-Uniform-Assistant wearers exported to a CSV file get a generated address and
 * password, and their profile is marked as welcomed.
 */
class SendNewMuaWearerDetailsTest {

	@Test
	void exportsWearerWithGeneratedCredentials() throws Exception {
		// A fresh temporary folder means the file filter further down can only match the file this
		// run writes.
		File dir = Files.createTempDirectory("mua").toFile();
		// the generated password is stored encrypted, with the server's secret
		System.setProperty(ABSCripto.SECRET_PROPERTY, "test-secret");
		// The export writes its file into the temporary folder, so the test can find and read it.
		GarmentTestData.setting("CSVEXPORTDIR", dir.getPath());
		GarmentTestData.setting("EXPORTCHARSET", "0");
		GarmentTestData.setting("MYUNIFORMASSISTANTURL", "http://localhost/mua");
		// The wearer row starts with no address, so an address found after the call can only come
		// from the export.
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (8001, 1, 12, 'Ann Lee')");
		ServerTestSupport.exec("insert into MUAWEARERPROFILE (WEARER_ID, WELCOMESTATUS) values (8001, 0)");

		DTONewWearerForMUA wearer = new DTONewWearerForMUA();
		wearer.setWearerID(8001);
		wearer.setCustomerNumber(4711);
		wearer.setCustomerName("Acme Ltd");
		wearer.setDepartmentDescription("Kitchen");
		wearer.setWearerFullName("Ann Lee");
		// The wearer goes in a mutable ArrayList built from List.of.
		ServerTestSupport.remote(IGarmentMgr.class).sendNewMuaWearerDetails(new ArrayList<>(List.of(wearer)), new CallbackObject("mua"), 2);

		// The file name ends in the customer number set on the DTO, which here is 4711.
		File[] files = dir.listFiles((d, n) -> n.endsWith("4711.CSV"));
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath());
		// The first line is not checked; the wearer's row is the second and last line.
		assertEquals(2, lines.size());
		// The generated address joins the full name without its space to the customer name
		// lower-cased without its space. The row is only checked up to the comma after the
		// address, because the generated password follows it.
		assertTrue(lines.get(1).startsWith("Acme Ltd,Kitchen,Ann Lee,AnnLee@acmeltd.com,"));
		assertEquals("AnnLee@acmeltd.com", GarmentTestData.string("select EMAILADDRESS from WEARER where WEARER_ID = 8001"));
		// The profile row was inserted with status 0, so reading 1 shows the export changed it.
		assertEquals("1", GarmentTestData.string("select WELCOMESTATUS from MUAWEARERPROFILE where WEARER_ID = 8001"));
	}
}
