/*
 * Sets up stock rows by hand and drives the manager's two stock move calls, moveCWSStock within
 * one stockroom and moveStock between stockrooms, then checks the resulting stock quantity,
 * reservation and stock transaction rows. Each test builds its own chain: stockroom, locations,
 * product and size, a stock definition per item, a reservation per quality grade holding the
 * non-unique count, and a stock quantity row tying the reservation to a location. Each test uses
 * its own ids, and the count queries filter on them.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * From the client: moving the non-unique stock of a location completely to another location
 * of the stockroom moves its stock quantity there and books the move out of and into stock; moving
 * the non-unique stock of a location to a standard location of its product in another stockroom
 * books it out of the one stockroom and into the other.
 */
class MoveStockProcessTest {

	@Test
	void nonUniqueStockMovesToTheOtherLocation() throws Exception {
		// The stockroom takes the business unit of workstation WS1 through insert-select; without
		// a WS1 row nothing is inserted and the later rows point at no stockroom.
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) select 9051, 'MV', 1, BUSINESSUNIT_ID from WORKSTATION "
				+ "where CODE = 'WS1'");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (9051, 9051, 'R1', 'FROM')");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (9052, 9051, 'R1', 'TO')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9051, 'MV-TOWEL')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9051, 'ONE')");
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) "
				+ "values (9051, 9051, 9051, 9051, 'N')");
		// Grade 1 holds 4 non-unique pieces, all of them on location FROM through the stock
		// quantity row below.
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) "
				+ "values (9051, 9051, 1, 4)");
		ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, "
				+ "QTYUNIQUEWITHMODIFICATIONS) values (9051, 9051, 9051, 4, 0, 0)");

		// all grades, non-unique stock only, to an overflow location, not a test run
		ServerTestSupport.remote(IGarmentMgr.class).moveCWSStock(null, 9051, true, null, null, null, null, 3, 2, false, false, false, -1, 9052, true,
				false, null, 2, false, null, null, false, false, false);

		// After the move the source row is gone rather than left at zero, and exactly one row
		// exists on TO.
		assertEquals(0, ServerTestSupport.number("select count(*) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 9051 and STOCKROOMLOCATION_ID = 9051"));
		assertEquals(1, ServerTestSupport.number("select count(*) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 9051 and STOCKROOMLOCATION_ID = 9052"));
		// Both bookings are filtered on the same reservation: -4 out of FROM and +4 into TO, as
		// grade and stockroom stay the same.
		assertEquals("-4 4", GarmentTestData.string("select min(QUANTITY) || ' ' || max(QUANTITY) from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 9051"));
	}

	@Test
	void nonUniqueStockMovesToAStandardLocationOfAnotherStockroom() throws Exception {
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) select 9061, 'MV-FROM', 1, BUSINESSUNIT_ID from WORKSTATION "
				+ "where CODE = 'WS1'");
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) select 9062, 'MV-TO', 1, BUSINESSUNIT_ID from WORKSTATION "
				+ "where CODE = 'WS1'");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (9061, 9061, 'R1', 'OLD')");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (9062, 9062, 'R1', 'NEW')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9061, 'MV-SHEET')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9061, 'ONE')");
		// The standard location NEW of product MV-SHEET in stockroom MV-TO is the target of the
		// move; it is active and not defined per size.
		ServerTestSupport.exec("insert into STANDARDLOCATIONPERPRODUCT (STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, PRODUCT_ID, CUSTOMEROWNED, "
				+ "ALLOWEDGRADE, DEFINEPERSIZE, ACTIVE) values (9062, 9062, 9061, 'N', 'B', 'N', 'Y')");
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) "
				+ "values (9061, 9061, 9061, 9061, 'N')");
		// The reservation in the source stockroom holds 5 pieces of grade 2, while its stock
		// quantity row on OLD holds 0.
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) "
				+ "values (9061, 9061, 2, 5)");
		ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, "
				+ "QTYUNIQUEWITHMODIFICATIONS) values (9061, 9061, 9061, 0, 0, 0)");

		// products and sizes MV-SHEET, non-unique stock of all grades, general stock, not a test run
		ServerTestSupport.remote(IGarmentMgr.class).moveStock(null, 9061, 9062, 9061, 9062, "MV-SHEET", "MV-SHEET", "ONE", "ONE", 2, 3, false, false, -1,
				false, false, false, false, -1, 2, false);

		assertEquals(0, ServerTestSupport.number("select count(*) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 9061 and STOCKROOMLOCATION_ID = 9061"));
		// The 5 moved come from the reservation's count, not the location row's 0: the target
		// stockroom gets its own stock definition and reservation of the product holding 5, linked
		// to a stock quantity row on NEW.
		assertEquals(5, ServerTestSupport.number("select SRG.QTYNONUNIQUE from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, STOCKQUANTITY SQ "
				+ "where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.STOCKROOM_ID = 9062 and SDI.PRODUCT_ID = 9061 "
				+ "and SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SQ.STOCKROOMLOCATION_ID = 9062"));
		// Only the booking out is on the source reservation, so its transactions add up to -5; the
		// booking in belongs to the target stockroom's reservation.
		assertEquals(-5, ServerTestSupport.number("select sum(QUANTITY) from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 9061"));
	}

	@Test
	void nonUniqueStockMovedWithAGradeChangeIsBookedIntoTheNewGrade() throws Exception {
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) select 95700, 'MV-GRADE', 1, BUSINESSUNIT_ID from WORKSTATION "
				+ "where CODE = 'WS1'");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (95700, 95700, 'R1', 'FROM')");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (95701, 95700, 'R1', 'TO')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (95700, 'MV-APRON')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (95700, 'ONE')");
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) "
				+ "values (95700, 95700, 95700, 95700, 'N')");
		// 3 pieces of grade 1 on FROM; no grade 2 reservation is inserted before the move.
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) "
				+ "values (95700, 95700, 1, 3)");
		ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, "
				+ "QTYUNIQUEWITHMODIFICATIONS) values (95700, 95700, 95700, 3, 0, 0)");

		// as above, but the new garments become used ones (grade 2) on the move
		ServerTestSupport.remote(IGarmentMgr.class).moveCWSStock(null, 95700, true, null, null, null, null, 3, 2, false, false, false, -1, 95701, true,
				true, new QualityGrade(2), 2, false, null, null, false, false, false);

		// The 3 pieces are booked into a grade 2 reservation under the same stock definition, a
		// reservation that only the move can have created.
		assertEquals(3, ServerTestSupport.number("select T.QUANTITY from STOCKTRANSACTION T, STOCKRESERVATIONPERGRADE SRG "
				+ "where SRG.STOCKRESERVATIONPERGRADE_ID = T.STOCKRESERVATIONPERGRADE_ID and SRG.STOCKDEFINITIONPERITEM_ID = 95700 and SRG.QUALITYGRADE_ID = 2"));
	}
}
