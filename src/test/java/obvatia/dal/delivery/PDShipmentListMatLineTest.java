/*
 * Seeds one mat shipment list line with plain SQL and loads it through the line data bean. It then
 * checks that the list, the container and the container's primary id are set on the object.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.ShipmentListMatLine;

import org.junit.jupiter.api.Test;

/** Lines of a mat shipment list: a line loads its list, container and id code. */
class PDShipmentListMatLineTest {

	@Test
	void aLineLoadsItsColumns() throws Exception {
		// The completion status is stored as the string '2'. The list and container ids point at
		// rows that are not inserted here, so only their ids are checked.
		ServerTestSupport.exec("insert into SHIPMENTLISTMATLINE (SHIPMENTLISTMATLINE_ID, SHIPMENTLISTMAT_ID, CONTAINER_ID, PRIMARYID, COMPLETIONSTATUS, SYSTEMUSER_ID)"
				+ " values (98530, 98531, 98532, 'MCU98530', '2', 1)");
		ShipmentListMatLine line = new ShipmentListMatLine(98530);
		// loadInfo fills the object it is given, so the assertions read the same line instance.
		ServerTestSupport.inTransaction(() -> { ServerTestSupport.bean(IPDShipmentListMatLine.class).loadInfo(line); return null; });
		assertEquals(98531, line.getShipmentListMat().getID());
		assertEquals(98532, line.getContainer().getID());
		assertEquals("MCU98530", line.getContainerPrimaryID());
	}
}
