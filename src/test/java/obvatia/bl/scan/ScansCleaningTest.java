package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;

import org.junit.jupiter.api.Test;

/**
 * The scheduled scan clean-up (process SCANSCLEANING: transaction types 510 to 600) deletes the plant's scans of
 * the configured type older than the configured weeks, but keeps the configured number of latest scans per garment
 * even when they are older; run from its PLANTPROCESS row, with a process-log job that writes also in a file, it logs to
 * the job and to its log file.
 */
class ScansCleaningTest {

  /**
   * The long literal keeps the product in long. For example, 100 days is 8,640,000,000 ms, which
   * would overflow an int.
   */
  private static Timestamp daysAgo(int days) {
    return new Timestamp(System.currentTimeMillis() - days * 86_400_000L);
  }

  @Test
  void oldScansAreDeletedExceptTheLatestPerGarment() throws Exception {
    ServerTestSupport.exec("insert into CLEANUPSCANCONFIGURATION (CLEANUPSCANCONFIGURATION_ID, PLANT_ID, TRANSACTIONTYPE_ID, CLEANSCANSUPTOWEEK, MINNOSCANSREMAINING)"
        + " values (9401, 1, 520, 4, 2)");
    // The scans are 90, 80, 70 and 60 days old, all past 4 weeks. MINNOSCANSREMAINING 2 keeps the
    // latest two, 9413 and 9414.
    for (int i = 1; i <= 4; i++) {
      ServerTestSupport.exec("insert into SCAN (SCAN_ID, UNIQUEITEMLINK_ID, BUSINESSUNIT_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) values (?, 9402, 1, 520, ?)",
          9410 + i, daysAgo(100 - 10 * i));
    }
    // This scan has a transaction type other than the configured 520, so it stays although it is
    // 100 days old.
    ServerTestSupport.exec("insert into SCAN (SCAN_ID, UNIQUEITEMLINK_ID, BUSINESSUNIT_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) values (9415, 9402, 1, 7, ?)", daysAgo(100));

    // run from its PLANTPROCESS row, with a process-log job that writes also in a file
    ServerTestSupport.exec("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, WRITEALSOINFILE) values (94501, 1, 'Y')");
    // A second of margin, since file systems may round lastModified down to whole seconds.
    long start = System.currentTimeMillis() - 1000;
    assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(94500, "SCANSCLEANING", 94501L));

    assertEquals(2, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9402 and TRANSACTIONTYPE_ID = 520"));
    assertEquals(9413, ServerTestSupport.number("select min(SCAN_ID) from SCAN where UNIQUEITEMLINK_ID = 9402 and TRANSACTIONTYPE_ID = 520"));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where SCAN_ID = 9415"));
    // the log is written to the job's lines and to its file in the log folder
    assertEquals(1, ServerTestSupport.number("select count(*) from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOB_ID = 94501"));
    File[] logs = new File(ABSFolders.getInstance().getLogFolder()).listFiles((d, n) -> n.startsWith("ScansCleaning"));
    File log = Arrays.stream(logs).filter(f -> f.lastModified() >= start).findFirst().orElseThrow();
    // each addMessageLine stands on its own line: the plant line ends with its line end, after a blank line
    assertTrue(Files.readString(log.toPath()).contains("\r\n" + ABSStringUtils.rightPad("Plant", 40, ' ') + ": P1\r\n"));
    // The log folder is shared, so the file found is removed again.
    Files.delete(log.toPath());
  }
}
