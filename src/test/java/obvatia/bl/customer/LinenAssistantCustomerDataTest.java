/*
 * Three tests each seed their own customer through the shared helper. They then call either the
 * Linen Assistant manager remotely or a data-layer bean inside a transaction. The first reads back
 * a consumption point with its department fields. The second computes a count's difference to the
 * on-site stock. The third rewrites COUNTSEQUENCE for a point's lines.
 */
package obvatia.bl.customer;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.webservices.la.ILinenAssistantMgr;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.DTOMobileDeviceInfo;

import org.junit.jupiter.api.Test;

/**
 * The customer data of the Linen Assistant, as the app asks for it through RemoteBridge: the
 * consumption points of the customer with their departments, the difference of a count to the
 * point's on-site inventory, and the count order of a point's products.
 */
class LinenAssistantCustomerDataTest {

	@Test
	void downloadsTheCustomersConsumptionPointsWithTheirDepartments() throws Exception {
		CustomerTestData.customerWithPoint(9620);
		// The helper's insert leaves the point's description and ACTIVE out, so they are set here.
		// The test reads the description back.
		exec("update DISTRIBUTIONPOINT set DESCRIPTION = 'Ward 1', ACTIVE = 1 where DISTRIBUTIONPOINT_ID = 9620");
		// Likewise the department's code and description are filled here, because the download
		// must return them with the point.
		exec("update DEPARTMENT set CODE = 'D9620', DESCRIPTION = 'Surgery' where DEPARTMENT_ID = 9620");

		// The customer id is the only input. The point and its department come back together in
		// one response.
		LAResponseDTO response = ServerTestSupport.remote(ILinenAssistantMgr.class).downloadCustomerDepartmentDataLA(9620);

		List<LAConsumptionPointDTO> points = response.getConsumptionPoints();
		assertEquals(1, points.size());
		assertEquals(9620, points.get(0).getId());
		assertEquals("Ward 1", points.get(0).getDescription());
		assertEquals(9620, points.get(0).getDepartmentID());
		assertEquals("D9620", points.get(0).getDepartmentCode());
	}

	/** The count's own adjustment of that day (origin 7) is what the count replaces: it is not on site. */
	@Test
	void countIsTakenAgainstTheOnSiteInventoryWithoutThatDaysCount() throws Exception {
		CustomerTestData.customerWithPoint(9621);
		// Origin 1 on 2026-05-01 puts 4 on site.
		exec("insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ORIGIN, INVENTORYDATE, QUANTITY)"
				+ " values (9621, 9621, 1, DATE '2026-05-01', 4)");
		// Origin 7 on the count's own day, 2026-05-04, with quantity 3. This row is left out of
		// the on-site sum.
		exec("insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ORIGIN, INVENTORYDATE, QUANTITY)"
				+ " values (9622, 9621, 7, DATE '2026-05-04', 3)");
		LACountTransactionDTO count = new LACountTransactionDTO();
		count.setProductListPerDistributionPointID(9621);
		count.setTransactionTimestamp(java.sql.Timestamp.valueOf("2026-05-04 10:30:00").getTime());
		// Traced: entered 7 plus scanned 3 is 10, and the on-site sum without the origin-7 row is
		// 4, so 10 - 4 = 6. Counting that row too would make 7 on site and a difference of 3.
		count.setEnteredQuantity(7);
		count.setScannedQuantity(3);

		// The bean is called inside inTransaction because it needs a running transaction. The
		// lambda returns null because the helper expects a result.
		ServerTestSupport.inTransaction(() -> {
			// The method writes its result into the same DTO, which getMDiff then reads.
			ServerTestSupport.bean(IPDProductListPerDistributionPoint.class).loadSumOfOnSiteQty(count);
			return null;
		});

		assertEquals(6, count.getMDiff());
	}

	/** The changed lines, in the order sent, lead the point's count order; the other lines follow in their old order. */
	@Test
	void productSequenceChangePutsTheSentLinesFirst() throws Exception {
		CustomerTestData.customerWithPoint(9630);
		// Two more lines on the same point, so it holds 9630, 9631 and 9632.
		exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (9631, 9630, 9630, 9630, 9630)");
		exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (9632, 9630, 9630, 9630, 9630)");
		// COUNTSEQUENCE becomes id minus 9629, giving 9630 → 1, 9631 → 2 and 9632 → 3.
		exec("update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = PRODUCTLISTPERDISTRIBPOINT_ID - 9629 where DISTRIBUTIONPOINT_ID = 9630");
		List<LAProductSeqChangesTransactionDTO> changes = new ArrayList<>();
		for (long plpd : new long[] { 9632, 9630 }) {
			LAProductSeqChangesTransactionDTO change = new LAProductSeqChangesTransactionDTO();
			change.setConsumptionPointID(9630);
			change.setProductListPerDistributionPointID(plpd);
			changes.add(change);
		}
		// The change call also takes the sending device's uuid and app code.
		DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
		device.setUuid("LA-9630");
		device.setAppCode("LA");

		ServerTestSupport.remote(ILinenAssistantMgr.class).processProductSeqChangeTransactions(device, changes);

		// Traced: 9632 moves from 3 to 1 and 9630 from 1 to 2, while the unsent 9631 follows with
		// 3.
		assertEquals(1, ServerTestSupport.number("select COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 9632"));
		assertEquals(2, ServerTestSupport.number("select COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 9630"));
		assertEquals(3, ServerTestSupport.number("select COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 9631"));
	}
}
