/*
 * Builds QuantityOrderedDTO values with a small factory and checks canBeOrdered against its
 * counters, the free-of-charge flag and the setting passed as second argument.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** What is left to order for a wearer inventory line decides whether a line is generated. */
class QuantityOrderedDTOTest {

	private static QuantityOrderedDTO dto(int max, int circ, int woNoRepl, int marked) {
		QuantityOrderedDTO dto = new QuantityOrderedDTO();
		dto.setQuantityMax(max);
		dto.setQuantityCirc(circ);
		dto.setQuantityWoNoReplacement(woNoRepl);
		dto.setQuantityMarkedForReplacement(marked);
		return dto;
	}

	@Test
	void ordersWhatTheMaximumLacks() {
		// Maximum 5 with 3 in circulation leaves room while 1 is on work orders without
		// replacement; 2 on such orders fill the 5.
		assertTrue(dto(5, 3, 1, 0).canBeOrdered(false, 0));
		assertFalse(dto(5, 3, 2, 0).canBeOrdered(false, 0));
	}

	@Test
	void garmentsMarkedForReplacementAreOrderedAgain() {
		assertTrue(dto(5, 5, 0, 1).canBeOrdered(false, 0));
	}

	@Test
	void temporaryMaximumReplacesCirculationWhenSettingIsOne() {
		QuantityOrderedDTO dto = dto(5, 0, 0, 0);
		dto.setQuantityMaxTemp(5);
		// Nothing is in circulation, yet with setting 1 the temporary maximum of 5 leaves nothing
		// to order.
		assertFalse(dto.canBeOrdered(false, 1));
	}

	@Test
	void freeOfChargeUsesTheFreeCounters() {
		QuantityOrderedDTO dto = dto(5, 0, 0, 0);
		dto.setQuantityMaxFree(2);
		dto.setQuantityCircFree(2);
		assertFalse(dto.canBeOrdered(true, 0));
	}
}
