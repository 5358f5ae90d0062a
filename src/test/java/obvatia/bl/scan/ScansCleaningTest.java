package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.plant.Plant;

import org.junit.jupiter.api.Test;

/**
 * SC2: the scheduled scan clean-up (process SCANSCLEANING: transaction types 510 to 600) deletes the plant's scans of
 * the configured type older than the configured weeks, but keeps the configured number of latest scans per garment
 * even when they are older.
 */
class ScansCleaningTest {

  private static Timestamp daysAgo(int days) {
    return new Timestamp(System.currentTimeMillis() - days * 86_400_000L);
  }

  @Test
  void oldScansAreDeletedExceptTheLatestPerGarment() throws Exception {
    ServerTestSupport.exec("insert into CLEANUPSCANCONFIGURATION (CLEANUPSCANCONFIGURATION_ID, PLANT_ID, TRANSACTIONTYPE_ID, CLEANSCANSUPTOWEEK, MINNOSCANSREMAINING)"
        + " values (9401, 1, 520, 4, 2)");
    for (int i = 1; i <= 4; i++) {
      ServerTestSupport.exec("insert into SCAN (SCAN_ID, UNIQUEITEMLINK_ID, BUSINESSUNIT_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) values (?, 9402, 1, 520, ?)",
          9410 + i, daysAgo(100 - 10 * i));
    }
    ServerTestSupport.exec("insert into SCAN (SCAN_ID, UNIQUEITEMLINK_ID, BUSINESSUNIT_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) values (9415, 9402, 1, 7, ?)", daysAgo(100));

    PlantProcess plantProcess = new PlantProcess(1);
    plantProcess.setPlant(new Plant(1));
    ProcessDefinition process = new ProcessDefinition(1);
    process.setCode("SCANSCLEANING");
    process.setLogFileName("ScansCleaning");
    plantProcess.setProcess(process);
    plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
    ServerTestSupport.inTransaction(() -> { ServerTestSupport.bean(ScansCleaning.class).cleanUpScans(plantProcess, false); return null; });

    assertEquals(2, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9402 and TRANSACTIONTYPE_ID = 520"));
    assertEquals(9413, ServerTestSupport.number("select min(SCAN_ID) from SCAN where UNIQUEITEMLINK_ID = 9402 and TRANSACTIONTYPE_ID = 520"));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where SCAN_ID = 9415"));
  }
}
