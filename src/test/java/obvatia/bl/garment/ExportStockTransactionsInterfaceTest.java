/*
 * Covers the stock transaction export in three tests. The first creates one issue dated yesterday,
 * runs the scheduled process and parses the single CSV line field by field. The second calls
 * exportStockTransactions over a date range with no transactions and expects an empty directory.
 * The third seeds an average purchase price change stamped now and expects
 * exportPriceChangeTransaction to write no line.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.garment.IPDStockTransaction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The scheduled export (EXPORTSTOCKTRANSACTIONS) writes the stock transactions of the day before
 * to one CSV file per business unit, purchase order receipts on the purchase order account, other
 * transactions on the account of their kind.
 */
class ExportStockTransactionsInterfaceTest {

	@Test
	void writesOneLinePerTransactionOfTheBusinessUnit() throws Exception {
		File dir = Files.createTempDirectory("stocktrans").toFile();
		// The tables are created only if absent, so the inserts below succeed whether or not the
		// test schema already defines them.
		ServerTestSupport.exec("create table if not exists PRODUCT (PRODUCT_ID NUMBER(19), CODE VARCHAR2(40))");
		ServerTestSupport.exec("create table if not exists SIZEDEFINITION (SIZEDEFINITION_ID NUMBER(19), CODE VARCHAR2(40))");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (7001, 'JACKET')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7001, 'XL')");
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) values (7001, 'SR1', 1, 1)");
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (7001, 7001, 7001, 7001)");
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID) values (7001, 7001)");
		// The export directory and the account written for issues are set before the process runs.
		GarmentTestData.setting("EXPDIREXACT", dir.getPath());
		GarmentTestData.setting("EXPEXACTISSUE", "4400");

		// The date is yesterday because the process exports the transactions of the day before.
		Date yesterday = Date.valueOf(LocalDate.now().minusDays(1));
		ServerTestSupport.inTransaction(() -> {
			IPDStockTransaction pd = ServerTestSupport.bean(IPDStockTransaction.class);
			// Quantity -3 at calculation price 2.5 gives the amount -7.50 expected in field 7.
			StockTransaction issue = new StockTransaction(7001, yesterday, -1, 50, false, new Timestamp(System.currentTimeMillis()), -1, -1, -3);
			issue.setCalculationPrice(2.5);
			pd.create(issue);
			return null;
		});
		assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(307, "EXPORTSTOCKTRANSACTIONS"));

		// One file is named after business unit code BU1, the business unit that manages stockroom
		// SR1.
		File[] files = dir.listFiles((d, n) -> n.startsWith("STOCKTRANSBU1_") && n.endsWith(".csv"));
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath());
		assertEquals(1, lines.size());
		String[] f = lines.get(0).split(";", -1);
		assertEquals("ST", f[0]);
		assertEquals("BU1", f[2]);
		assertEquals("JACKET", f[4]);
		assertEquals("-3", f[6]);
		assertEquals("-7.50", f[7]);
		// Field 8 carries the EXPEXACTISSUE value, because the transaction is an issue.
		assertEquals("4400", f[8]);
	}

	@Test
	void noFileIsLeftWhenNothingWasExported() throws Exception {
		File dir = Files.createTempDirectory("stocktrans-empty").toFile();
		GarmentTestData.setting("EXPDIREXACT", dir.getPath());
		// No transactions fall on this date, so nothing is exported.
		Date longAgo = Date.valueOf("2001-01-01");
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(ExportStockTransactionsInterface.class)
				.exportStockTransactions(null, true, longAgo, longAgo, null);
			return null;
		});
		// No file may remain in the directory when nothing was written.
		assertTrue(dir.listFiles().length == 0);
	}

	@Test
	void scheduledPriceChangesOfTodayAreLeftForTheNextRun() throws Exception {
		ServerTestSupport.exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE) values (99000, 'BU99000')");
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (99000, 'SR99000', 99000)");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (99000, 'P99000')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (99000, 'S99000')");
		// The row is stamped with the current time, so the price change falls on today.
		ServerTestSupport.exec("insert into STOCKVALUEAVGPP (STOCKVALUEAVGPP_ID, STOCKROOM_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, TRANSACTIONDATE, "
				+ "ACTUALSTOCKQUANTITY, AVGPURCHASEPRICE, PREVAVGPURCHASEPRICE) values (99000, 99000, 99000, 99000, ?, 3, 2, 1)",
				new Timestamp(System.currentTimeMillis()));
		// The writer wraps a StringWriter whose text is discarded; only the returned line count is
		// checked.
		long lines = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDStockTransaction.class)
				.exportPriceChangeTransaction(null, null, new BufferedWriter(new StringWriter()), null, "", null, "4500", 99000));
		// Today's change writes zero lines, which leaves it for the next run.
		assertEquals(0, lines);
	}
}
