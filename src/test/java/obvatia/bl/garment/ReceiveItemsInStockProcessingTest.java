/*
 * Receives purchase-order lines through the manager's receiveItemIntoStockPO and checks the order,
 * stock and history rows it leaves. Each test inserts a quality grade, a stockroom with one
 * location R1/L1, and an order in PO status 10 with one line of 2 or 3 pieces, then passes the
 * line id with its received quantity in parallel lists. The tests differ in whether the stock
 * definition and reservation exist beforehand, in the per-location setting and in receiving unique
 * items.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** From the client: receiving a purchase-order line into a stock room location books the stock and completes the order. */
class ReceiveItemsInStockProcessingTest {

	@Test
	void receivedLineCompletesTheOrder() throws Exception {
		// A new-garment grade; the order line below refers to it for the received stock.
		ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, NEWGARMENT, STOCKVALUATIONMETHOD) values (8981, 'R', 'Y', 0)");
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) values (8981, 'RI1', 1, 1)");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (8981, 8981, 'R1', 'L1')");
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, BUSINESSUNIT_ID, STATUS_ID) "
				+ "values (8981, 8981, 0, 1, 1, (select STATUS_ID from STATUS where STATUSTYPE = 'PO' and CODE = '10'))");
		// 3 ordered and none received or cancelled, so receiving 3 fills the line.
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, "
				+ "QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED, PURCHASEPRICE) values (8981, 8981, 8981, 8981, 8981, 3, 0, 0, 2)");

		ServerTestSupport.remote(IGarmentMgr.class).receiveItemIntoStockPO(false, false, null, -1, 8981, 8981, 8981, 8981, 1, false, -1,
				new ArrayList<>(List.of(8981L)), new ArrayList<>(List.of(3)), false, null, -1, true, 8981, 8981, false, null, "DN1");

		assertEquals(3, ServerTestSupport.number("select QUANTITYRECEIVED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = 8981"));
		// With its only line fully received the header goes from 10 to 40.
		assertEquals("40", GarmentTestData.string("select S.CODE from PURCHASEORDERHEADER P, STATUS S where S.STATUS_ID = P.STATUS_ID and P.PURCHASEORDERHEADER_ID = 8981"));
		// No stock definition or reservation is inserted for stockroom 8981, so the transactions
		// summed here are booked on rows the receive itself creates; the sum spans every grade of
		// the product in the stockroom.
		assertEquals(3, ServerTestSupport.number("select sum(ST.QUANTITY) from STOCKTRANSACTION ST, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "
				+ "where ST.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
				+ "and SDI.STOCKROOM_ID = 8981 and SDI.PRODUCT_ID = 8981"));
		// The history row keeps the location's row and location codes as text.
		assertEquals("R1 L1", GarmentTestData.string("select ROWCODE || ' ' || LOCATIONCODE from RECEIVEINSTOCKHISTORY where STOCKROOM_ID = 8981"));
	}

	/** With non-unique stock kept per location: the received pieces go to the stock quantity of the reservation on the location. */
	@Test
	void nonUniqueStockPerLocationIsBookedOnTheLocation() throws Exception {
		ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, NEWGARMENT, STOCKVALUATIONMETHOD) values (8982, 'R2', 'Y', 0)");
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) values (8982, 'RI2', 1, 1)");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (8982, 8982, 'R1', 'L1')");
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) "
				+ "values (8982, 8982, 8982, 8982, 'N')");
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (8982, 8982, 8982)");
		// the stock of another reservation elsewhere, under the id of this reservation
		ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (8982, 8983, 8983, 0)");
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, BUSINESSUNIT_ID, STATUS_ID) "
				+ "values (8982, 8982, 0, 1, 1, (select STATUS_ID from STATUS where STATUSTYPE = 'PO' and CODE = '10'))");
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, "
				+ "QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED, PURCHASEPRICE) values (8982, 8982, 8982, 8982, 8982, 3, 0, 0, 2)");
		// GarmentTestData.setting would type 'Y' as S; this row carries type B, and the server
		// only sees it after the list is rebuilt.
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('STORENONUNIQUEPERLOCATION', 1, 'Y', 'B', 'Y')");
		AppServer.getInstance().buildSystemSettingsList();
		// The finally removes the flag and rebuilds the list again even when the call fails, so
		// later tests run without per-location storage.
		try {
			ServerTestSupport.remote(IGarmentMgr.class).receiveItemIntoStockPO(false, false, null, -1, 8982, 8982, 8982, 8982, 1, false, -1,
					new ArrayList<>(List.of(8982L)), new ArrayList<>(List.of(3)), false, null, -1, true, 8982, 8982, false, null, "DN2");
		} finally {
			ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'STORENONUNIQUEPERLOCATION'");
			AppServer.getInstance().buildSystemSettingsList();
		}

		// The 3 pieces land on the row of this reservation and location, which the test does not
		// insert.
		assertEquals(3, ServerTestSupport.number("select QTYNONUNIQUE from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 8982 and STOCKROOMLOCATION_ID = 8982"));
		// The row whose own id equals the reservation id belongs to another reservation and must
		// stay at 0: the lookup has to go by reservation and location, not by id.
		assertEquals(0, ServerTestSupport.number("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 8982"));
	}

	/** Receiving unique items: each piece becomes a garment on the location, counted in the location's unique stock. */
	@Test
	void uniqueItemsAreStockedOnTheLocation() throws Exception {
		ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, NEWGARMENT, STOCKVALUATIONMETHOD) values (8984, 'R3', 'Y', 0)");
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) values (8984, 'RI3', 1, 1)");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (8984, 8984, 'R1', 'L1')");
		ServerTestSupport.exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, BUSINESSUNIT_ID, STATUS_ID) "
				+ "values (8984, 8984, 0, 1, 1, (select STATUS_ID from STATUS where STATUSTYPE = 'PO' and CODE = '10'))");
		// Two pieces ordered, so two garments are expected.
		ServerTestSupport.exec("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, "
				+ "QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED, PURCHASEPRICE) values (8984, 8984, 8984, 8984, 8984, 2, 0, 0, 2)");

		ServerTestSupport.remote(IGarmentMgr.class).receiveItemIntoStockPO(true, true, null, -1, 8984, 8984, 8984, 8984, 1, false, -1,
				new ArrayList<>(List.of(8984L)), new ArrayList<>(List.of(2)), false, null, -1, true, 8984, 8984, false, null, "DN3");

		// The location's unique count sums over all stock quantity rows on it, here 2.
		assertEquals(2, ServerTestSupport.number("select sum(QTYUNIQUE) from STOCKQUANTITY where STOCKROOMLOCATION_ID = 8984"));
		// Each garment is found through its fixed info, which carries the location and grade,
		// while the product sits on the item row itself.
		assertEquals(2, ServerTestSupport.number("select count(*) from UNIQUEITEM U, UNIQUEITEMFIXEDINFO F where F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID "
				+ "and F.STOCKROOMLOCATION_ID = 8984 and F.QUALITYGRADE_ID = 8984 and U.PRODUCT_ID = 8984"));
	}
}
