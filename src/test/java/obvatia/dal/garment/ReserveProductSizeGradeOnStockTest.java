package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.StockRoom;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The stockroom to purchase into is the order's processing stockroom when it is among the candidates. */
class ReserveProductSizeGradeOnStockTest {

	@Test
	void processingStockroomAmongTheCandidatesWinsOverPriority() throws Exception {
		// The two stockrooms differ in priority, so priority alone does not decide the expected
		// 99001.
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID, PRIORITY) values (99001, 'RP1', 99001, 2)");
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID, PRIORITY) values (99002, 'RP2', 99001, 1)");
		ArrayList<StockRoom> candidates = new ArrayList<>(List.of(new StockRoom(99001), new StockRoom(99002)));
		// The processing stockroom 99001 is among the candidates.
		StockRoom sr = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(ReserveProductSizeGradeOnStock.class)
				.getPurchaseStockroomForReservation(candidates, false, 99001, true, 99001));
		assertEquals(99001, sr.getID());
	}
}
