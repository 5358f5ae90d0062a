package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** Status quo of sets: a correction is valid when the wearer has no matching inventory. */
class PDSQSetInCirculationTest {

	@Test
	void correctionWithoutInventoryIsValid() throws Exception {
		// No inventory rows are inserted beforehand, so nothing can match and the correction must
		// be valid.
		assertTrue(ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDSQSetInCirculation.class)
				.checkValidityOfCorrection(2026, 10, 98520, 98521, 0, 98522)));
	}
}
