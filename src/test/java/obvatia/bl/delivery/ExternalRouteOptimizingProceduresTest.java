package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/** DE7: an optimised route-stop change (route 61, stop 1 to stop 5) is imported: the stop and its delivery note are renumbered, the route control is marked optimised. */
class ExternalRouteOptimizingProceduresTest {

  @Test
  void aStopChangeOnTheSameRouteRenumbersTheStop() throws Exception {
    File importFile = new File(Files.createTempDirectory("routechanges").toFile(), "changes.csv");
    Files.writeString(importFile.toPath(), "61,1,61,5\r\n");
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'ROUTECHANGESIMPFILENAME' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('ROUTECHANGESIMPFILENAME', 1, ?, 'S', 'Y')", importFile.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER) values (9561, 1, 61)");
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (9562, 9561, 1, current_date)");
    ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, STATUS) values (9563, 9562, 9569, 1, 0)");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, STOP_ID, ROUTECONTROL_ID, ROUTE_ID, STOPNUMBER)"
        + " values (9564, 99301, 1, 9563, 9562, 9561, 1)");

    ServerTestSupport.inTransaction(() -> {
      ServerTestSupport.bean(ExternalRouteOptimizingProcedures.class).doImportRouteStopChanges(null, false);
      return null;
    });

    assertEquals(5, ServerTestSupport.number("select STOPNUMBER from STOP where STOP_ID = 9563"));
    assertEquals(5, ServerTestSupport.number("select STOPNUMBER from PACKINGNOTE where PACKINGNOTE_ID = 9564"));
    assertEquals(9562, ServerTestSupport.number("select ROUTECONTROL_ID from PACKINGNOTE where PACKINGNOTE_ID = 9564"));
    assertEquals(2, ServerTestSupport.number("select OPTIMIZINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9562"));
    assertTrue(!importFile.exists(), "the imported file is renamed");
  }
}
