package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * BI6: the fill routine copies each route control's statuses into ROUTESTATUSCONTROL (a new row, or
 * the existing row refreshed) and the plant process ends with status 2.
 */
class ProcessFillRouteStatusControlTest {

  private static void exec(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement(sql)) {
      s.executeUpdate();
    }
  }

  private static long number(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement(sql); ResultSet rs = s.executeQuery()) {
      rs.next();
      return rs.getLong(1);
    }
  }

  @Test
  void fillsRouteStatusControl() throws Exception {
    ServerTestSupport.start();
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, SETTLEMENTSTATUS, PACKINGSTATUS) values (9301, 11, 0, 1)");
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, SETTLEMENTSTATUS, PACKINGSTATUS) values (9302, 12, 1, 2)");
    exec("insert into ROUTESTATUSCONTROL (ROUTECONTROL_ID, ROUTE_ID, SETTLEMENTSTATUS) values (9302, 12, 0)");

    PlantProcess process = new PlantProcess(1);
    AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
    try {
      ProcessFillRouteStatusControl fill = ServerTestSupport.bean(ProcessFillRouteStatusControl.class);
      ServerTestSupport.bean(BillingTestTransaction.class).inTransaction(() -> fill.callFillRouteStatusConctrol(process));
    } finally {
      AppServer.endNestedSession();
    }

    assertEquals(2, process.getStatus());
    assertEquals(1, number("select PACKINGSTATUS from ROUTESTATUSCONTROL where ROUTECONTROL_ID = 9301"));
    assertEquals(1, number("select SETTLEMENTSTATUS from ROUTESTATUSCONTROL where ROUTECONTROL_ID = 9302"));
    assertEquals(1, number("select count(*) from ROUTESTATUSCONTROL where ROUTECONTROL_ID = 9302"));
  }
}
