/*
 * Inserts a customer, a route with its route control for one driving day, a stop of that customer
 * and a work order requested for the same route and day. It then links the orders through the
 * remote delivery manager and checks the work order's ROUTECONTROL_ID.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * The customer's orders requested for the route and driving day of a stop are linked to the stop's route
 * control.
 */
class LinkOrdersToRouteStatusControlProcessTest {

	@Test
	void ordersOfTheStopsCustomerAreLinkedToItsRouteControl() throws Exception {
		Date day = Date.valueOf("2026-12-10");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9801, 9801, 'Linked customer')");
		ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9802, 1, 21, 'Van 21')");
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE) values (9803, 1, 9802, ?)", day);
		ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, STATUS) values (9804, 9803, 9801, 3, 1)");
		// The customer, route and REQUESTDATE all match the stop and its route control; ORIGIN is
		// set to 6.
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, ROUTE_ID, REQUESTDATE, ORIGIN) values (9805, 9805, 9801, 9802, ?, 6)", day);

		ArrayList<Long> routeControls = new ArrayList<>();
		routeControls.add(9803L);
		// The route controls are passed as a list of ids, and the other two arguments as null.
		ServerTestSupport.remote(IDeliveryMgr.class).linkOrdersToRouteStatusControl(null, routeControls, null);

		assertEquals(9803, ServerTestSupport.number("select ROUTECONTROL_ID from WORKORDER where WORKORDER_ID = 9805"));
	}
}
