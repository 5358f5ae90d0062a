/*
 * Builds a ROUTESTOPTIME header and a request for route 987654, day 1, stop 1 of plant P1, then
 * runs it through the container's InterfaceBOSRouteStopTime bean inside a plant session. The
 * refusal is read from the service's response object afterwards, since the call itself is not
 * expected to throw.
 */
package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.routestoptimerequest.RouteStopTimeRequest;

import org.junit.jupiter.api.Test;

/** Route-stop times; a route that plant P1 does not drive on the given day is refused with RSC001. */
class InterfaceBOSRouteStopTimeTest {

	@Test
	void unknownRouteIsRefused() throws Exception {
		ServerTestSupport.inPlantSession(() -> {
			ABSServiceHeader header = new ABSServiceHeader();
			header.setMessageID("RST-" + System.nanoTime());
			header.setFunction("ROUTESTOPTIME");
			header.setApplication("BOS");
			header.setTransactionType("Update");
			RouteStopTimeRequest request = new RouteStopTimeRequest();
			request.setPlantCode("P1");
			request.setDayNumber(1);
			request.setRouteNumber(987654);
			request.setStopNumber(1);
			InterfaceBOSRouteStopTime ws = ServerTestSupport.bean(InterfaceBOSRouteStopTime.class);
			// The bound plant session is passed in explicitly.
			ws.processRouteStopTime(AppServer.getCurrentSession(), request, header);
			assertEquals("ERROR", ws.getABSServerResponse().getResponseCode());
			assertEquals("RSC001", ws.getABSServerResponse().getCode());
			// The plant-session helper takes a value-returning lambda; null is returned because
			// nothing is needed.
			return null;
		});
	}
}
