package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/** Stock going out of a grade reservation is valued first in, first out. */
class StockRoomServiceTest {

	@Test
	void issuedStockUsesTheOldestFifoLayerFirst() throws Exception {
		// Reservation 7101 is the key the two queries below filter on.
		StockReservationPerGrade srg = new StockReservationPerGrade(7101);
		// All three service calls run in one transaction, and the lambda returns null only because
		// inTransaction expects a result.
		ServerTestSupport.inTransaction(() -> {
			StockRoomService service = ServerTestSupport.bean(StockRoomService.class);
			service.createOrStoreStockValueFifo(new StockValueFifo(srg, 1, 1, 10.0, 2, 2, null, Date.valueOf("2026-01-01"), null));
			service.createOrStoreStockValueFifo(new StockValueFifo(srg, 1, 1, 12.0, 5, 5, null, Date.valueOf("2026-02-01"), null));
			// The 3 pieces issued are traced below: the older layer at 10.0 holds 2 pieces, so it
			// empties, and the last piece comes from the layer at 12.0, leaving it 4 of its 5.
			service.decreaseStockValueFifo(srg, 3, 4, null, null, System.currentTimeMillis());
			return null;
		});
		// Each layer is found by its piece value, because the two layers differ only in value and
		// date.
		assertEquals("0", GarmentTestData.string("select QTYACTUALSTOCK from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = 7101 and PIECEVALUE = 10"));
		assertEquals("4", GarmentTestData.string("select QTYACTUALSTOCK from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = 7101 and PIECEVALUE = 12"));
	}
}
