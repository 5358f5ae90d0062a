/*
 * Approves one work order through the remote garment manager and checks that its status code
 * becomes 10 and that its unapproved line is marked approved.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.callback.CallbackObject;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * From the client: approving a work order to be booked in stock gives it status 10 and
 * approves its open lines.
 */
class ApproveWorkOrdersTest {

	@Test
	void approvedWorkOrderIsBookedInStock() throws Exception {
		// The line has 2 ordered and nothing cancelled or filled, so it is still open when
		// approval runs.
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID) values (9611, 9611, 3008)");
		ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYFILLED, "
				+ "APPROVED) values (9611, 9611, 2, 0, 0, 'N')");
		ArrayList<WorkOrder> workOrders = new ArrayList<>();
		workOrders.add(new WorkOrder(9611));

		ServerTestSupport.remote(IGarmentMgr.class).approveWorkOrders(new CallbackObject("GA10"), workOrders, 1, 0, System.currentTimeMillis(),
				null, false, 0, false, true);

		// The status is checked by its code, through the join with STATUS, rather than by its ID.
		assertEquals("10", GarmentTestData.string("select S.CODE from WORKORDER W, STATUS S where S.STATUS_ID = W.STATUS_ID and W.WORKORDER_ID = 9611"));
		assertEquals("Y", GarmentTestData.string("select APPROVED from WORKORDERLINE where WORKORDERLINE_ID = 9611"));
	}
}
