package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.Route;
import obvatia.bl.session.AppServer;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BI16: exporting the soil tickets of a route control writes one fixed-width line per ticket line
 * into EXPDIRSOILTICKET (file soilt&lt;day&gt;01.txt) and stamps the ticket's export date.
 */
class ExportSoilTicketTest {

  @TempDir
  File dir;

  private static void setting(String name, String value, String type) throws Exception {
    exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')", name, value, type);
  }

  @Test
  void exportsTicketLinesAndMarksTicketExported() throws Exception {
    ServerTestSupport.start();
    setting("EXPDIRSOILTICKET", dir.getPath(), "S");
    setting("WEIGHTDECIMALSMANUALINPUT", "0", "I");
    AppServer.getInstance().buildSystemSettingsList();
    exec("update PLANT set LANGUAGE_ID = 1 where PLANT_ID = 1 and LANGUAGE_ID is null");
    Date drivingDate = Date.valueOf("2026-12-07");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9605, 9605, 'Soil customer')");
    exec("insert into SOILTICKET (SOILTICKET_ID, CUSTOMER_LINK_ID, INVOICEDATE, INVOICENUMBER, PROCESSBUSINESSUNIT_ID, ROUTECONTROL_ID, "
        + "ROUTESTOPNUMBER, SOILTICKETNUMBER, PROCESSED) values (9601, 9605, ?, 4711, 1, 9600, 3, 55, 0)", drivingDate);
    exec("insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, INVOICELINENUMBER, PRODUCT_ID, SIZEDEFINITION_ID) "
        + "values (9602, 9601, 1, 9603, 9604)");

    RouteControl routeControl = new RouteControl(9600);
    routeControl.setDrivingDate(drivingDate);
    Route route = new Route();
    route.setRouteNumber(12);
    routeControl.setRoute(route);
    ServerTestSupport.inTransaction(() -> {
      ServerTestSupport.bean(ExportSoilTicket.class).exportSoilTicketsFromRouteControl(new ProxyCallbackProgressListener(null), null, routeControl);
      return null;
    });

    File[] files = dir.listFiles((d, n) -> n.startsWith("soilt") && n.endsWith("01.txt"));
    assertEquals(1, files.length);
    List<String> lines = Files.readAllLines(files[0].toPath());
    assertEquals(1, lines.size());
    assertTrue(lines.get(0).startsWith("BU1"));
    assertTrue(lines.get(0).contains("12/07/2026"));
    assertTrue(lines.get(0).contains("Soil customer"));
    assertEquals(1, number("select count(*) from SOILTICKET where SOILTICKET_ID = 9601 and EXPORTDATE is not null"));
  }
}
