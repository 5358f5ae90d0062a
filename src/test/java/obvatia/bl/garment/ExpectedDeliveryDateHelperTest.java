package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/** Shipping and delivery dates of work order lines count working days only. */
class ExpectedDeliveryDateHelperTest {

	@Test
	void skipsTheWeekend() {
		// Friday 2026-12-11 plus one working day is Monday 2026-12-14.
		assertEquals(Date.valueOf("2026-12-14"), ExpectedDeliveryDateHelper.addWorkingDays(Date.valueOf("2026-12-11"), 1));
		// Three working days after Friday: Monday, Tuesday, Wednesday 2026-12-16.
		assertEquals(Date.valueOf("2026-12-16"), ExpectedDeliveryDateHelper.addWorkingDays(Date.valueOf("2026-12-11"), 3));
	}
}
