/*
 * Seeds three approved purchase orders: one fully received or cancelled, one partly received, and
 * one fully cancelled. It then runs the stock-delivery plant process and checks each order's
 * status and the completed order's last receiving date.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * The scheduled stock-delivery run (STOCKDELIVERY) completes approved purchase orders whose
 * lines are all received or cancelled; an order is cancelled only when all its lines are.
 */
class PDPurchaseOrderHeaderTest {

	@Test
	void stockDeliveryCompletesFullyReceivedOrders() throws Exception {
		// This is today as a java.sql.Date with the current time in it, used both as the approval
		// date and in the final date check.
		Date today = new Date(System.currentTimeMillis());
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, APPROVALDATE) values (8701, 8701, ?)", today);
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, APPROVALDATE) values (8702, 8702, ?)", today);
		// Order 8701 has 8 received and 2 cancelled, which covers all 10 ordered.
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED) "
				+ "values (8701, 8701, 10, 8, 2)");
		// Order 8702 has only 3 of 10 received, leaving 7 open.
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED) "
				+ "values (8702, 8702, 10, 3, 0)");
		// an order whose lines are all cancelled is cancelled, not completed
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, APPROVALDATE) values (8703, 8703, ?)", today);
		// Order 8703 has all 4 ordered cancelled and none received.
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED) "
				+ "values (8703, 8703, 4, 0, 4)");

		// 309 is passed with the process code STOCKDELIVERY.
		assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(309, "STOCKDELIVERY"));
		ServerTestSupport.inTransaction(() -> {
			// Only 2 of 8701's 10 are cancelled, so it does not count as all cancelled.
			assertFalse(ServerTestSupport.bean(IPDPurchaseOrderHeader.class).hasAllPOLinesCancelled(8701));
			return null;
		});

		assertEquals("40", GarmentTestData.string("select S.CODE from PURCHASEORDERHEADER P, STATUS S where S.STATUS_ID = P.STATUS_ID and P.PURCHASEORDERHEADER_ID = 8701"));
		// The partly received order is left without a status.
		assertNull(GarmentTestData.string("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 8702"));
		assertEquals("50", GarmentTestData.string("select S.CODE from PURCHASEORDERHEADER P, STATUS S where S.STATUS_ID = P.STATUS_ID and P.PURCHASEORDERHEADER_ID = 8703"));
		// The last receiving date is compared by its yyyy-mm-dd prefix, so any time part stored
		// with it does not matter.
		assertTrue(GarmentTestData.string("select LASTRECEIVINGDATE from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 8701").startsWith(today.toString()));
	}
}
