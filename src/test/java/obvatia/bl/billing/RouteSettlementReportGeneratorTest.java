package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSFolders;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * BI17: the route settlement report of a route control is written as a text file in the plant's
 * print jobs folder (driving date, plant and route number in its header) and the route control is
 * marked as printed.
 */
class RouteSettlementReportGeneratorTest {

  @Test
  void printsReportAndMarksRouteControl() throws Exception {
    exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9971, 1, 71, 'North')");
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS) values (9972, 1, 9971, ?, 3)",
        Date.valueOf("2026-12-07"));

    File folder = ServerTestSupport.inTransaction(() -> {
      // the print jobs folder of the session's plant, as the install has it
      File printJobs = new File(ABSFolders.getInstance().getPrintJobsFolder(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getCode()));
      printJobs.mkdirs();
      ServerTestSupport.bean(RouteSettlementReportGenerator.class).printRouteSettlement(null, new ArrayList<>(List.of(9972L)), true, null);
      return printJobs;
    });

    File[] files = folder.listFiles((d, n) -> n.startsWith("ROUTESETTLEMENT") && n.toUpperCase().endsWith(".TXT"));
    assertEquals(1, files.length);
    String report = Files.readString(files[0].toPath());
    assertTrue(report.contains("Plant 1"), report);
    assertTrue(report.contains("71"), report);
    assertEquals(1, number("select count(*) from ROUTECONTROL where ROUTECONTROL_ID = 9972 and ROUTESETTLEMENTPRINTED = 'Y'"));
  }
}
