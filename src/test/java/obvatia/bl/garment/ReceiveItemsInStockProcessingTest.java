package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** GA11 from the client: receiving a purchase-order line into a stock room location books the stock and completes the order. */
class ReceiveItemsInStockProcessingTest {

	@Test
	void receivedLineCompletesTheOrder() throws Exception {
		ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, NEWGARMENT, STOCKVALUATIONMETHOD) values (8981, 'R', 'Y', 0)");
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) values (8981, 'RI1', 1, 1)");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (8981, 8981, 'R1', 'L1')");
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, BUSINESSUNIT_ID, STATUS_ID) "
				+ "values (8981, 8981, 0, 1, 1, (select STATUS_ID from STATUS where STATUSTYPE = 'PO' and CODE = '10'))");
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, "
				+ "QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED, PURCHASEPRICE) values (8981, 8981, 8981, 8981, 8981, 3, 0, 0, 2)");

		ServerTestSupport.remote(IGarmentMgr.class).receiveItemIntoStockPO(false, false, null, -1, 8981, 8981, 8981, 8981, 1, false, -1,
				new ArrayList<>(List.of(8981L)), new ArrayList<>(List.of(3)), false, null, -1, true, 8981, 8981, false, null, "DN1");

		assertEquals(3, ServerTestSupport.number("select QUANTITYRECEIVED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = 8981"));
		assertEquals("40", GarmentTestData.string("select S.CODE from PURCHASEORDERHEADER P, STATUS S where S.STATUS_ID = P.STATUS_ID and P.PURCHASEORDERHEADER_ID = 8981"));
		assertEquals(3, ServerTestSupport.number("select sum(ST.QUANTITY) from STOCKTRANSACTION ST, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "
				+ "where ST.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
				+ "and SDI.STOCKROOM_ID = 8981 and SDI.PRODUCT_ID = 8981"));
		assertEquals("R1 L1", GarmentTestData.string("select ROWCODE || ' ' || LOCATIONCODE from RECEIVEINSTOCKHISTORY where STOCKROOM_ID = 8981"));
	}
}
