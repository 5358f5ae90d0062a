package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.BagTagScanInfo;

import org.junit.jupiter.api.Test;

/**
 * The bag-tag scan through DeliveryMgr: a scanned bag tag of a customer whose route stop has a return route is planned on
 * that return route's next driving day; without a route control on that day one is made, with the customer's stop on it.
 */
class BagTagScanTest {

  @Test
  void aScannedBagTagIsPlannedOnTheNextRouteControlOfTheReturnRoute() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9581, 9581, 'Bag owner')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9582, 9581, 1)");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9583, 9582, 1)");
    // Route 9584 is the stop's own route; 9585 is its return route, on driving day 3, the
    // Wednesday the assertions expect.
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID) values (9584, 1, 84, 1)");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID) values (9585, 1, 85, 3)");
    ServerTestSupport.exec("insert into ROUTESTOP (ROUTESTOP_ID, CUSTOMER_ID, ROUTE_ID, RETURNROUTE_ID, STOPNUMBER) values (9586, 9581, 9584, 9585, 4)");
    ServerTestSupport.exec("insert into BAGTAG (BAGTAG_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, STAY_ID) values (9587, 'BT-9587', 9583, 7)");
    IDeliveryMgr mgr = ServerTestSupport.remote(IDeliveryMgr.class);

    BagTagScanInfo info = mgr.getBagTagScanInfo("BT-9587");
    // No route control exists yet for route 9585, so the scan has to create one, with a stop for
    // customer 9581.
    mgr.processScanBagTag(info);

    // nextOrSame: on a Wednesday the tag is expected that same day, not a week later.
    Date wednesday = Date.valueOf(LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY)));
    long routeControl = ServerTestSupport.number("select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = 9585 and DRIVINGDATE = ? and PLANT_ID = 1",
        wednesday);
    // The stop is found through the new route control, which also shows the stop was made on it.
    long stop = ServerTestSupport.number("select STOP_ID from STOP where ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID = 9581", routeControl);
    assertEquals(1, ServerTestSupport.number("select count(*) from BAGTAG where BAGTAG_ID = 9587 and ROUTE_ID = 9585 and STOP_ID = ?"
        + " and PLANNEDDELIVERYDATE = ?", stop, wednesday));
  }
}
