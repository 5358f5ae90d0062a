/*
 * Exercises IProductMgr.importProduct, which takes PWBIMP.CSV from the directory named by the
 * plant-1 system setting IMPDIRPWBASSIGN and writes rejected rows to PWBIMP.err beside it. Each
 * test makes a fresh temporary directory, replaces the setting and rebuilds the AppServer settings
 * list so the import sees the new path. It then writes the CSV and runs the import. Each row has
 * six comma-separated fields: the customer (9420 here), a date, the item's id code, the product
 * code, the finishing-method code and A.
 */
package obvatia.bl.product;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.pwb.PwbTestData;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;

class ImportProductAssignTest {

	/**
	 * The lines of PWBIMP.CSV (IMPDIRPWBASSIGN) assign a residential item to a product and
	 * finishing method of its customer's product list; a line that fails a check goes to PWBIMP.err,
	 * and the import file is removed.
	 */
	@Test
	void assignsTheItemsOfTheFileAndRejectsTheRest() throws Exception {
		File dir = Files.createTempDirectory("pwbimp").toFile();
		// Deleting before inserting leaves exactly one IMPDIRPWBASSIGN row for plant 1, whatever
		// an earlier test stored; the path is bound as a statement parameter.
		exec("delete from SYSTEMSETTING where NAME = 'IMPDIRPWBASSIGN' and PLANT_ID = 1");
		exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('IMPDIRPWBASSIGN', 1, ?, 'S', 'Y')", dir.getPath());
		// Rebuilding the list after the insert is what makes the new directory visible to the
		// import.
		AppServer.getInstance().buildSystemSettingsList();
		// The third argument is the item id (9422), the fourth its id code, the fifth its current
		// product (9424) and the last its status, as the third test's assertions on item 116102
		// show.
		PwbTestData.residentWithItem(9420, 9421, 9422, "RI-9422", 9424, 6001);
		exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (9423, 'RES-9423', 5, 'Y')");
		exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9423, 'F9423')");
		exec("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (9423, 9423)");
		// The customer's product list pairs product 9423 with finishing method 9423, and the first
		// CSV row asks for exactly that pair.
		exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (9423, 9420, 9423, 9423)");
		// The two rows differ only in the first field: 9420 matches the seeded customer, while
		// 9999 matches nothing and so is expected verbatim in PWBIMP.err.
		Files.write(new File(dir, "PWBIMP.CSV").toPath(), List.of("9420,2026-01-01,RI-9422,RES-9423,F9423,A", "9999,2026-01-01,RI-9422,RES-9423,F9423,A"),
				StandardCharsets.UTF_8);

		ServerTestSupport.remote(IProductMgr.class).importProduct(new CallbackObject("PR1"), false);

		// The item's product row now points at product 9423 instead of 9424.
		assertEquals(1, number("select count(*) from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = 9422 and PRODUCT_ID = 9423"
				+ " and FINISHINGMETHOD_ID = 9423"));
		assertEquals(List.of("9999,2026-01-01,RI-9422,RES-9423,F9423,A"), Files.readAllLines(new File(dir, "PWBIMP.err").toPath()));
		assertFalse(new File(dir, "PWBIMP.CSV").exists());
	}

	/** A row that is not comma separated goes to PWBIMP.err like any rejected row; the rows after it are still read. */
	@Test
	void aMalformedRowIsRejectedAndTheNextRowsAreRead() throws Exception {
		File dir = Files.createTempDirectory("pwbimp").toFile();
		exec("delete from SYSTEMSETTING where NAME = 'IMPDIRPWBASSIGN' and PLANT_ID = 1");
		exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('IMPDIRPWBASSIGN', 1, ?, 'S', 'Y')", dir.getPath());
		AppServer.getInstance().buildSystemSettingsList();
		// The first row holds no comma at all. The second is well formed, but nothing is seeded
		// for it, so both are rejected and PWBIMP.err must list them in file order.
		List<String> rows = List.of("95700 RI-95700 RES-95700", "95701,2026-01-01,RI-95701,RES-95701,F95701,A");
		Files.write(new File(dir, "PWBIMP.CSV").toPath(), rows, StandardCharsets.UTF_8);

		ServerTestSupport.remote(IProductMgr.class).importProduct(new CallbackObject("PR1"), false);

		assertEquals(rows, Files.readAllLines(new File(dir, "PWBIMP.err").toPath()));
	}

	/**
	 * When the item's product record cannot be written (here: another user holds it locked), the line is
	 * rejected and the item keeps its status: the status change is not committed on its own.
	 */
	@Test
	void aLineWhoseProductRecordFailsLeavesTheItemUnchanged() throws Exception {
		File dir = Files.createTempDirectory("pwbimp").toFile();
		exec("delete from SYSTEMSETTING where NAME = 'IMPDIRPWBASSIGN' and PLANT_ID = 1");
		exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('IMPDIRPWBASSIGN', 1, ?, 'S', 'Y')", dir.getPath());
		AppServer.getInstance().buildSystemSettingsList();
		PwbTestData.residentWithItem(116100, 116101, 116102, "RI-116102", 116104, 6002);
		exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (116103, 'RES-116103', 5, 'Y')");
		exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (116103, 'F116103')");
		exec("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (116103, 116103)");
		exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (116103, 116100, 116103, 116103)");
		List<String> rows = List.of("116100,2026-01-01,RI-116102,RES-116103,F116103,A");
		Files.write(new File(dir, "PWBIMP.CSV").toPath(), rows, StandardCharsets.UTF_8);

		// A second connection holds the item's product row locked for the whole import; the
		// rollback after the call releases it.
		try (Connection other = ServerTestSupport.db()) {
			other.setAutoCommit(false);
			other.createStatement().executeQuery("select * from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = 116102 for update");
			ServerTestSupport.remote(IProductMgr.class).importProduct(new CallbackObject("PR1"), false);
			other.rollback();
		}

		assertEquals(rows, Files.readAllLines(new File(dir, "PWBIMP.err").toPath()));
		// The status 6002 seeded by residentWithItem is unchanged, and the next line shows the
		// product stays 116104.
		assertEquals(6002, number("select STATUS_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 116102"));
		assertEquals(116104, number("select PRODUCT_ID from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = 116102"));
	}
}
