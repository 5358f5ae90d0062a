/*
 * Seeds one route control and one stop of a customer on a date three days ahead. It then asks the
 * route data bean for the next stop from today on and checks that the stop and its route control's
 * driving date come back.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.Stop;

import org.junit.jupiter.api.Test;

/** Packing-note creation: the customer's next moved-in stop from a date on. */
class PDRouteTest {

  @Test
  void theNextMovedInStopOfTheCustomerIsFound() throws Exception {
    // Three days ahead keeps the driving date after the search start of today, whatever day the
    // test runs.
    Date day = Date.valueOf(LocalDate.now().plusDays(3));
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (98020, 98021, ?)", day);
    ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, MOVEOUTSTOP_ID) values (98022, 98020, 98023, 7, 98024)");
    // Arguments: search from today, null, the seeded customer link 98023, and 98025, which none of
    // the seeded rows uses.
    Stop stop = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDRoute.class)
        .getNextDateFromMovedInStops(Date.valueOf(LocalDate.now()), null, 98023, 98025));
    assertEquals(98022, stop.getID());
    // The driving date is compared as a java.sql.Date, so it must equal the bound day exactly.
    assertEquals(day, stop.getRouteControl().getDrivingDate());
  }
}
