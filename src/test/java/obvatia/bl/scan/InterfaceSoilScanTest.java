/*
 * Drives InterfaceSoilScan.importSoilScan directly, inside a server transaction, for a
 * PlantProcess whose plant carries code P1. The test lays out a temporary IMPDIRSOILSCAN with a
 * PROCESSED subfolder, one matching soil-scan file and one file that does not match. It then
 * checks the scan row written, the processed copy and the file left in place.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * The soil-scan import (process SOILSCANIMPORT) renames each SOILSCAN_&lt;plant&gt; file of IMPDIRSOILSCAN to .ABS,
 * writes a soil scan (transaction type 120) for each known ID code in it and copies the file to PROCESSED; other
 * files stay.
 */
class InterfaceSoilScanTest {

  @Test
  void importsTheSoilScanFilesOfThePlant() throws Exception {
    File dir = Files.createTempDirectory("soilscan").toFile();
    // PROCESSED is created beforehand, because the imported file is copied into it.
    new File(dir, "PROCESSED").mkdir();
    // The first row gives ID code S9610 and 20261201083000, which is 2026-12-01 08:30:00; S9699
    // matches no item, so it writes no scan.
    Files.writeString(new File(dir, "SOILSCAN_P1_1.txt").toPath(), "S9610;20261201083000\r\nS9699\r\n");
    // The name does not start with SOILSCAN_, so the import must leave this file alone even though
    // it holds a known ID code.
    Files.writeString(new File(dir, "OTHER_P1.txt").toPath(), "S9610\r\n");
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'IMPDIRSOILSCAN' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('IMPDIRSOILSCAN', 1, ?, 'S', 'Y')", dir.getPath());
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, CUSTOMER_ID, BUSINESSUNIT_ID) values (9610, 'S9610', 9611, 1)");

    PlantProcess plantProcess = new PlantProcess(9610);
    Plant plant = new Plant(1);
    // The plant code P1 is what the SOILSCAN_P1_1.txt file name has to match.
    plant.setCode("P1");
    plantProcess.setPlant(plant);
    ServerTestSupport.inTransaction(() -> {
      // Settings are rebuilt inside the transaction before the import, so the IMPDIRSOILSCAN row
      // just inserted is seen.
      AppServer.getInstance().buildSystemSettingsList();
      ServerTestSupport.bean(InterfaceSoilScan.class).importSoilScan(plantProcess);
      return null;
    });

    // The scan carries customer 9611 from the unique item and takes its timestamp from the file
    // row.
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9610 and TRANSACTIONTYPE_ID = 120"
        + " and CUSTOMERLINK_ID = 9611 and SCANTIMESTAMP = TIMESTAMP '2026-12-01 08:30:00'"));
    assertTrue(new File(dir, "PROCESSED/SOILSCAN_P1_1.ABS").isFile());
    assertTrue(new File(dir, "OTHER_P1.txt").isFile());
  }
}
