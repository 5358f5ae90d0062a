package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Date;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.RouteDTO;

import org.junit.jupiter.api.Test;

/** MW4: the Route Assistant's off-cycle export, asked for through RemoteBridge, gives one customer per customer stopping on the routes. */
class RAMobileOffCycleTest {

	@Test
	void exportsTheCustomersOfTheRoutes() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CUSTOMER_LINK_ID) values (9101, 9101, 'Off cycle', 9101)");
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (9102, 9103, 1, CURRENT_DATE)");
		ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (9104, 9102, 9101)");
		RouteDTO route = new RouteDTO();
		route.setOriginalRouteID(9103);
		List<CustomerDTO> customers = ServerTestSupport.remote(IRouteAssistantMgr.class).exportAllCustomers(null, "absadm", "1",
				new java.util.ArrayList<>(List.of(route)), new Date(System.currentTimeMillis() - 86_400_000L));
		assertNotNull(customers, "the export failed (see the log)");
		assertEquals(1, customers.size());
		assertEquals(9101, customers.get(0).getId());
	}
}
