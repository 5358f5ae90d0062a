/*
 * Builds a stock delivery order line of 2 that is linked through its detail and the internal
 * purchase order link table to the single line of a purchase order. It then cancels the full
 * quantity through the remote garment manager. Afterwards plain queries check the cancelled
 * quantities on the line and the detail, and the status codes of both orders.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.IGarmentMgr;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.GarmentTestData;

import org.junit.jupiter.api.Test;

/**
 * From the client: cancelling the whole open quantity of a stock delivery order line cancels the line, its
 * order (WO 40) and the internal purchase order whose only line it was (PO 50).
 */
class CancelSDOLineProcessingTest {

	@Test
	void cancellingAllOfTheOnlyLineCancelsBothOrders() throws Exception {
		// The work order starts with STATUS_ID 3001 so that the status change to code 40 can be
		// seen.
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, STATUS_ID) values (8941, 3001)");
		// One line of 2 ordered, not approved ('N').
		ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, APPROVED) values (8941, 8941, 2, 'N')");
		ServerTestSupport.exec("insert into SDORDERLINEDETAIL (SDORDERLINEDETAIL_ID, WORKORDERLINE_ID, PURCHASEORDERLINE_ID) values (8941, 8941, 8941)");
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER) values (8941, 8941)");
		// This is the only line of purchase order 8941, which is why the whole order is expected
		// to be cancelled too.
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, QUANTITYORDERED) values (8941, 8941, 2)");
		ServerTestSupport.exec("insert into IPOLINESDOLINE (IPOLINESDOLINE_ID, PURCHASEORDERLINE_ID, WORKORDERLINE_ID) values (8941, 8941, 8941)");

		DTOWorkOrderLineApproval line = new DTOWorkOrderLineApproval();
		line.setWorkOrderID(8941);
		line.setWolID(8941);
		line.setRequestedQty(2);
		// The cancel quantity equals the requested 2, so the whole open quantity is cancelled.
		line.setToCancelQty(2);
		// The list is wrapped in a mutable ArrayList before it is passed to the remote call.
		ServerTestSupport.remote(IGarmentMgr.class).cancelSDOLines(new ArrayList<>(List.of(line)));

		// Concatenating both cancelled quantities checks the line and the detail in one string: "2
		// 2".
		assertEquals("2 2", GarmentTestData.string("select WOL.QUANTITYCANCELLED || ' ' || D.QUANTITYCANCELLED from WORKORDERLINE WOL, SDORDERLINEDETAIL D "
				+ "where WOL.WORKORDERLINE_ID = 8941 and D.WORKORDERLINE_ID = 8941"));
		// The status is compared by its code through the STATUS table, not by id.
		assertEquals("40", GarmentTestData.string("select S.CODE from WORKORDER WO, STATUS S where WO.WORKORDER_ID = 8941 and S.STATUS_ID = WO.STATUS_ID"));
		assertEquals("50", GarmentTestData.string("select S.CODE from PURCHASEORDERHEADER P, STATUS S where P.PURCHASEORDERHEADER_ID = 8941 and S.STATUS_ID = P.STATUS_ID"));
	}
}
