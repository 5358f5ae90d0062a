package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.GarmentTestData;
import obvatia.util.ABSFolders;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * BI17, as the client starts it through BillingMgr: the route settlement report of a route control is written as a text file in the plant's
 * print jobs folder (driving date, plant and route number in its header) and the route control is
 * marked as printed.
 */
class RouteSettlementReportGeneratorTest {

  @Test
  void printsReportAndMarksRouteControl() throws Exception {
    exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9971, 1, 71, 'North')");
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS) values (9972, 1, 9971, ?, 3)",
        Date.valueOf("2026-12-07"));

    // the print jobs folder of plant 1, as the install has it
    File folder = new File(ABSFolders.getInstance().getPrintJobsFolder(GarmentTestData.string("select CODE from PLANT where PLANT_ID = 1")));
    folder.mkdirs();
    ServerTestSupport.remote(IBillingMgr.class).printRouteSettlement(null, new ArrayList<>(List.of(9972L)), true, null);

    File[] files = folder.listFiles((d, n) -> n.startsWith("ROUTESETTLEMENT") && n.toUpperCase().endsWith(".TXT"));
    assertEquals(1, files.length);
    String report = Files.readString(files[0].toPath());
    assertTrue(report.contains("Plant 1"), report);
    assertTrue(report.contains("71"), report);
    assertEquals(1, number("select count(*) from ROUTECONTROL where ROUTECONTROL_ID = 9972 and ROUTESETTLEMENTPRINTED = 'Y'"));
  }

  /**
   * The report's print call hands the workstation code where the stand-in printing engine takes the
   * batch folder, so its copy lands in WS1/ROUTESETTLEMENT below the working folder: taken away.
   */
  @AfterEach
  void removeBatchCopy() throws Exception {
    File batch = new File("WS1", "ROUTESETTLEMENT");
    File[] copies = batch.listFiles();
    for (File copy : copies == null ? new File[0] : copies) {
      Files.delete(copy.toPath());
    }
    batch.delete();
    new File("WS1").delete();
  }
}
