/*
 * Directs the HTS export to a temp directory and file through four plant-1 settings, then inserts
 * one clean and one errored transaction line. It runs the HTSFINANCIALEXPORT plant process and
 * checks the file contents and the export timestamps. All settings are written first, and the
 * server's settings cache is rebuilt once before the process runs.
 */
package obvatia.bl.customer;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.session.AppServer;

class HTSFinancialStockTransactionProcessingTest {

	/**
	 * Deletes, then inserts, so each setting has one row for plant 1. The type tells string ('S')
	 * values from integer ('I') values. Unlike the COBRA helper it does not reload the server's
	 * settings, so the caller must call buildSystemSettingsList afterwards.
	 */
	private static void setting(String name, String value, String type) throws Exception {
		exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
		exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')", name, value, type);
	}

	/**
	 * A plant process (HTSFINANCIALEXPORT) of plant 1: the collected financial stock transactions of the plant without errors are appended to
	 * the HTS file (EXPDIRFIBUHTS/EXPFILENAMEFIBUHTS) and marked exported; lines with an error stay.
	 */
	@Test
	void exportsTheCollectedTransactionsToTheHtsFile() throws Exception {
		File dir = Files.createTempDirectory("hts").toFile();
		setting("EXPDIRFIBUHTS", dir.getPath(), "S");
		setting("EXPFILENAMEFIBUHTS", "hts.txt", "S");
		setting("EXPORTCHARSET", "0", "I");
		setting("EXPFILEOPERATIONFIBUHTS", "0", "I");
		// Rebuilt once, after all four settings are in place, so the process reads the new values.
		AppServer.getInstance().buildSystemSettingsList();
		exec("insert into HTSFINANCIALTRANS (HTSFINANCIALTRANS_ID, PLANT_ID, EXPORTLINE) values (9501, 1, 'LINE-1')");
		// The ERRORTEXT marks this line as one that must stay out of the file.
		exec("insert into HTSFINANCIALTRANS (HTSFINANCIALTRANS_ID, PLANT_ID, EXPORTLINE, ERRORTEXT) values (9502, 1, 'LINE-2', 'no account')");

		assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(9500, "HTSFINANCIALEXPORT"));

		assertEquals(List.of("LINE-1"), Files.readAllLines(new File(dir, "hts.txt").toPath()));
		// A set EXPORTTIMESTAMP marks the exported line. The errored line keeps null.
		assertEquals(1, number("select count(*) from HTSFINANCIALTRANS where HTSFINANCIALTRANS_ID = 9501 and EXPORTTIMESTAMP is not null"));
		assertEquals(1, number("select count(*) from HTSFINANCIALTRANS where HTSFINANCIALTRANS_ID = 9502 and EXPORTTIMESTAMP is null"));
	}
}
