package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;

import org.junit.jupiter.api.Test;

/**
 * The route status fill, as the server dispatches it from its PLANTPROCESS row: the fill routine copies each route
 * control's statuses into ROUTESTATUSCONTROL (a new row, or the existing row refreshed) and the plant
 * process ends with status 2.
 */
class ProcessFillRouteStatusControlTest {

  @Test
  void fillsRouteStatusControl() throws Exception {
    // 9301 has no ROUTESTATUSCONTROL row and must get a new one. 9302 has one with
    // SETTLEMENTSTATUS 0, which must be refreshed to 1.
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, SETTLEMENTSTATUS, PACKINGSTATUS) values (9301, 11, 0, 1)");
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, SETTLEMENTSTATUS, PACKINGSTATUS) values (9302, 12, 1, 2)");
    exec("insert into ROUTESTATUSCONTROL (ROUTECONTROL_ID, ROUTE_ID, SETTLEMENTSTATUS) values (9302, 12, 0)");

    assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(403, "FILLROUTESTATUSCONTROL"));

    assertEquals(1, number("select PACKINGSTATUS from ROUTESTATUSCONTROL where ROUTECONTROL_ID = 9301"));
    assertEquals(1, number("select SETTLEMENTSTATUS from ROUTESTATUSCONTROL where ROUTECONTROL_ID = 9302"));
    // Still a single row for 9302: the existing row was refreshed, and no second one was inserted.
    assertEquals(1, number("select count(*) from ROUTESTATUSCONTROL where ROUTECONTROL_ID = 9302"));
  }
}
