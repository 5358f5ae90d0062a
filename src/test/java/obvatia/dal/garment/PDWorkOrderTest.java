/*
 * Runs in one transaction the whole life of stockroom 7201's replenishment order through
 * IPDWorkOrder: it is created, found again as the new order, given an unapproved line by plain
 * SQL, approved, and then looked up once more.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;

import org.junit.jupiter.api.Test;

/**
 * A stockroom's new replenishment order is reused until it is approved; approval
 * approves its open lines.
 */
class PDWorkOrderTest {

	@Test
	void replenishmentOrderIsReusedUntilApproved() throws Exception {
		ServerTestSupport.inTransaction(() -> {
			IPDWorkOrder pd = ServerTestSupport.bean(IPDWorkOrder.class);
			WorkOrder wo = new WorkOrder();
			wo.setProcessingStockRoom(new StockRoom(7201));
			wo = pd.createWOReplenishment(wo);
			// The lookup by stockroom 7201 returns the order just created; the -1 and the two
			// false flags are passed as they stand.
			assertEquals(wo.getID(), pd.getReplenishmentWorkOrderNew(7201, -1, false, false).getID());

			// The line has 4 ordered, 0 cancelled, 0 filled and APPROVED 'N', so hasOpenWOL counts
			// it as open.
			ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, "
					+ "QUANTITYCANCELLED, QUANTITYFILLED, APPROVED) values (7201, ?, 4, 0, 0, 'N')", wo.getID());
			assertTrue(pd.hasOpenWOL(wo.getID()));
			// After approval the line is no longer open but approved, and the stockroom has no new
			// order left, so the lookup gives null.
			pd.updateWorkOrderStatusToApproved(wo.getID());
			assertFalse(pd.hasOpenWOL(wo.getID()));
			assertTrue(pd.hasApprovedWOL(wo.getID()));
			assertNull(pd.getReplenishmentWorkOrderNew(7201, -1, false, false));
			return null;
		});
	}
}
