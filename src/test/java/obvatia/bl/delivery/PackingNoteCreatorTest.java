/*
 * Creates packing notes through the remote delivery manager, then reads the ROUTECONTROL and STOP
 * rows back to check how each note is placed on a route. Both tests build a customer with a
 * department, distribution point, delivery point, route and route stop. Each then calls the shared
 * helper createPackingNote, which fills a generation request and makes the remote call. The first
 * test changes the route-control creation setting and reloads the server's settings before
 * creating the note; the second inserts the route control itself. Both expect the new stop to take
 * the route stop's number.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.dto.plant.DTOBusinessUnit;

import org.junit.jupiter.api.Test;

/**
 * Through DeliveryMgr: a delivery note made for a customer whose route stop drives on the delivery date, where the
 * route has no route control that day (ROUTECONTROLCREATION 2), gets a new route control of the route and its own stop on
 * it with the route stop's number; where the route control exists without a stop of the customer, the stop created on it
 * also takes the route stop's number.
 */
class PackingNoteCreatorTest {

  @Test
  void aNoteOnARouteWithoutRouteControlGetsANewRouteControlAndStop() throws Exception {
    // The setting is deleted before it is inserted, so plant 1 holds exactly one
    // ROUTECONTROLCREATION row with value 2, whatever earlier tests left behind.
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'ROUTECONTROLCREATION' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('ROUTECONTROLCREATION', 1, '2', 'I', 'Y')");
    // The server keeps its settings in memory, so the list must be rebuilt after the SQL change
    // before the remote call can see the new value.
    AppServer.getInstance().buildSystemSettingsList();
    // Moving tomorrow to the next-or-same Monday gives the first Monday strictly after today, one
    // to seven days ahead. Run on a Monday, it yields the Monday a week later, never today.
    Date monday = Date.valueOf(LocalDate.now().plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)));
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9591, 9591, 'New note')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9592, 9591, 1)");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9593, 9592, 1)");
    ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (9594, 9591, 'DP')");
    // The route runs on driving day 1 and has no ROUTECONTROL row yet, so creating the note must
    // also create one.
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID) values (9595, 1, 95, 1)");
    // Stop number 6 is the value the created STOP row is expected to copy.
    ServerTestSupport.exec("insert into ROUTESTOP (ROUTESTOP_ID, CUSTOMER_ID, DELIVERYPOINT_ID, ROUTE_ID, STOPNUMBER) values (9596, 9591, 9594, 9595, 6)");
    PackingNote note = createPackingNote(9591, 9593, 9594, monday);

    // This fails if no route control was created for this route, date and plant, and its ID must
    // be the one the returned note points to.
    long routeControl = ServerTestSupport.number("select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = 9595 and DRIVINGDATE = ? and PLANT_ID = 1", monday);
    assertEquals(routeControl, note.getRouteControl().getID());
    assertEquals(note.getStop().getID(), ServerTestSupport.number("select STOP_ID from STOP where ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID = 9591"
        + " and DELIVERYPOINT_ID = 9594 and STOPNUMBER = 6", routeControl));
    assertEquals(9595, note.getRoute().getID());
  }

  @Test
  void aNoteOnARouteControlWithoutTheCustomersStopGetsAStopWithTheRouteStopsNumber() throws Exception {
    // This is the same next Monday as above; this test leaves the setting as it is and expects the
    // route control inserted below to be found.
    Date monday = Date.valueOf(LocalDate.now().plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)));
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (94910, 94910, 'Stop on RC')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (94911, 94910, 1)");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (94912, 94911, 1)");
    ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (94913, 94910, 'DP')");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID) values (94914, 1, 94914, 1)");
    ServerTestSupport.exec("insert into ROUTESTOP (ROUTESTOP_ID, CUSTOMER_ID, DELIVERYPOINT_ID, ROUTE_ID, STOPNUMBER) values (94915, 94910, 94913, 94914, 7)");
    // A route control already exists for that Monday but has no STOP for customer 94910, so only
    // the stop should be created.
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE) values (94916, 1, 94914, ?)", monday);

    PackingNote note = createPackingNote(94910, 94912, 94913, monday);

    // The note must reuse the inserted route control 94916 rather than create a second one.
    assertEquals(94916, note.getRouteControl().getID());
    assertEquals(note.getStop().getID(), ServerTestSupport.number("select STOP_ID from STOP where ROUTECONTROL_ID = 94916 and CUSTOMER_LINK_ID = 94910"
        + " and DELIVERYPOINT_ID = 94913 and STOPNUMBER = 7"));
  }

  /**
   * Builds the generation request with the customer ID also used as the customer number and one
   * date for both delivery and production. It also sets plant department 1, status 1 and an empty
   * business unit DTO, and returns the note the remote manager creates from it.
   */
  private static PackingNote createPackingNote(long customerID, long dipID, long delPointID, Date date) throws Exception {
    DeliveryNoteForDeliveryNoteGeneration po = new DeliveryNoteForDeliveryNoteGeneration();
    po.setCustomerID(customerID);
    po.setCustNo(customerID);
    po.setDipID(dipID);
    po.setDelPointID(delPointID);
    po.setDeliveryDate(date);
    po.setProductionDate(date);
    po.setPlantDepartment(new PlantDepartment(1));
    po.setStatus(new Status(1));
    po.setBuDto(new DTOBusinessUnit());
    return ServerTestSupport.remote(IDeliveryMgr.class).createPackingNote(null, false, null, po);
  }
}
