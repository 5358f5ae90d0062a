/*
 * Drives the route-optimiser export and the route-change import through the remote delivery
 * manager. The file paths come from SYSTEMSETTING and are reloaded before each call. The export
 * test checks the written text and the route control's OPTIMIZINGSTATUS. The two import tests run
 * the same file format once for real and once as a test run. They compare stop numbers, note
 * fields, the status and whether the import file is still in place.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * Through DeliveryMgr: the stops of the plant's routes on a driving date are exported for the route optimiser with their
 * customer and debtor; an optimised route-stop change (route 61, stop 1 to stop 5) is imported: the stop and its delivery note
 * are renumbered, the route control is marked optimised.
 */
class ExternalRouteOptimizingProceduresTest {

  @Test
  void theStopsOfTheDrivingDateAreExportedWithTheirCustomer() throws Exception {
    File exportFile = new File(Files.createTempDirectory("routeopt").toFile(), "routes.txt");
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'ROUTEOPTIMIZINGEXPFILENM' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('ROUTEOPTIMIZINGEXPFILENM', 1, ?, 'S', 'Y')",
        exportFile.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into MARKETSEGMENT (MARKETSEGMENT_ID, CODE) values (9579, 'HOS')");
    // The debtor is itself a customer row, with its own id as DEBTOR_ID, so its name can appear in
    // the export next to the stop's customer.
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, MARKETSEGMENT_ID) values (9578, 9578, 'Debtor Holding', 9578, 9579)");
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, MARKETSEGMENT_ID) values (9571, 9571, 'Care Home West', 9578, 9579)");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER) values (9572, 1, 71)");
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (9573, 9572, 1, date '2026-04-07')");
    // The stop's CUSTOMER_LINK_ID is customer 9571, whose DEBTOR_ID points at 9578.
    ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, STATUS) values (9574, 9573, 9571, 3, 0)");

    // The range 71 to 71 covers route number 71 only. The first argument is null and the last flag
    // is false.
    ServerTestSupport.remote(IDeliveryMgr.class).exportRoutesForExternalRouteOptimizing(null, Date.valueOf("2026-04-07"), 71, 71, false);

    String text = Files.readString(exportFile.toPath(), StandardCharsets.ISO_8859_1);
    // The text must begin with a D line ended by CRLF, followed by a line starting with 1.
    assertTrue(text.startsWith("D\r\n1"), text);
    assertTrue(text.contains("Care Home West") && text.contains("Debtor Holding") && text.contains("HOS"), text);
    // After the export OPTIMIZINGSTATUS is 1, while the import test below expects 2.
    assertEquals(1, ServerTestSupport.number("select OPTIMIZINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9573"));
  }

  @Test
  void aStopChangeOnTheSameRouteRenumbersTheStop() throws Exception {
    File importFile = new File(Files.createTempDirectory("routechanges").toFile(), "changes.csv");
    // Route 61 appears on both sides of the row, so the note's ROUTECONTROL_ID is expected to stay
    // 9562.
    Files.writeString(importFile.toPath(), "61,1,61,5\r\n");
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'ROUTECHANGESIMPFILENAME' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('ROUTECHANGESIMPFILENAME', 1, ?, 'S', 'Y')", importFile.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER) values (9561, 1, 61)");
    // The route control drives on current_date, since importRouteStopChanges receives no date.
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (9562, 9561, 1, current_date)");
    ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, STATUS) values (9563, 9562, 9569, 1, 0)");
    // The note carries the stop, route control, route and stop number 1, so the stop number is
    // asserted in both STOP and PACKINGNOTE.
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, STOP_ID, ROUTECONTROL_ID, ROUTE_ID, STOPNUMBER)"
        + " values (9564, 99301, 1, 9563, 9562, 9561, 1)");

    // False makes this a real run; the next test passes true for a test run.
    ServerTestSupport.remote(IDeliveryMgr.class).importRouteStopChanges(null, false);

    assertEquals(5, ServerTestSupport.number("select STOPNUMBER from STOP where STOP_ID = 9563"));
    assertEquals(5, ServerTestSupport.number("select STOPNUMBER from PACKINGNOTE where PACKINGNOTE_ID = 9564"));
    assertEquals(9562, ServerTestSupport.number("select ROUTECONTROL_ID from PACKINGNOTE where PACKINGNOTE_ID = 9564"));
    assertEquals(2, ServerTestSupport.number("select OPTIMIZINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9562"));
    // Only the absence of the file under its old path is checked, not its new name.
    assertTrue(!importFile.exists(), "the imported file is renamed");
  }

  /** A test run logs the route-stop changes but changes no stop and keeps the file. */
  @Test
  void aTestRunChangesNoStop() throws Exception {
    // Route 62 and its own ids keep this test's rows apart from those of route 61 above.
    File importFile = new File(Files.createTempDirectory("routechanges").toFile(), "changes.csv");
    Files.writeString(importFile.toPath(), "62,1,62,5\r\n");
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'ROUTECHANGESIMPFILENAME' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('ROUTECHANGESIMPFILENAME', 1, ?, 'S', 'Y')", importFile.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER) values (95601, 1, 62)");
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (95602, 95601, 1, current_date)");
    ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, STATUS) values (95603, 95602, 9569, 1, 0)");

    ServerTestSupport.remote(IDeliveryMgr.class).importRouteStopChanges(null, true);

    // The stop keeps number 1 despite the 1-to-5 row in the file.
    assertEquals(1, ServerTestSupport.number("select STOPNUMBER from STOP where STOP_ID = 95603"));
    assertTrue(importFile.exists(), "a test run keeps the file");
  }
}
