/*
 * Seeds a stockroom with 3 non-unique pieces on one location, then sends a correction of -1
 * through the remote garment manager. It reads back the location quantity, the stock transaction
 * and the work order stock transaction.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.dto.garment.DTOStockTransaction;

import org.junit.jupiter.api.Test;

/**
 * From the client: correcting the quantity received from a stock delivery order lowers the stock on the
 * location and books a new-garment correction transaction (1030) linked to the order line.
 */
class CorrectReceivedQtyFromSDOProcessingTest {

	@Test
	void lowersTheStockAndBooksTheCorrection() throws Exception {
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) values (8931, 'CQ1', 1, 1)");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (8931, 8931, 'L1')");
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (8931, 8931, 8931, 8931)");
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) "
				+ "values (8931, 8931, 1, 3)");
		ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (8931, 8931, 8931, 3)");

		// The DTO's ID 8932 becomes the work order line of the booked transaction, which is how
		// the last assertion finds it.
		DTOCorrectReceivedQtySDO dto = new DTOCorrectReceivedQtySDO();
		dto.setID(8932);
		DTOStockTransaction line = new DTOStockTransaction();
		line.setStockReservationPerGradeID(8931);
		line.setStockRoomLocationID(8931);
		line.setDocumentNumber(77);
		// The -1 argument is the change, so 3 - 1 leaves 2 on the location.
		ServerTestSupport.remote(IGarmentMgr.class).processCorrection(dto, 2, -1, new ArrayList<>(List.of(line)));

		assertEquals("2", GarmentTestData.string("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 8931"));
		// Transaction type and quantity are concatenated into one string, so a single query checks
		// both.
		assertEquals("1030 -1", GarmentTestData.string("select TRANSACTIONTYPE_ID || ' ' || QUANTITY from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 8931"));
		assertEquals("-1", GarmentTestData.string("select QUANTITY from WORKORDERSTOCKTRANSACTION where WORKORDERLINE_ID = 8932"));
	}
}
