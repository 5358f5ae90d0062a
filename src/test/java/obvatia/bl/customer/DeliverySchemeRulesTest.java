package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The week rule of delivery schemes that the delivery-scheme calculations rest on. */
class DeliverySchemeRulesTest {

	@Test
	void weeklySchemeDeliversEveryWeek() {
		// With 0 or 1 as the third argument every week delivers, whatever the fourth is.
		assertTrue(DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 17, 0, 0));
		assertTrue(DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 18, 1, 3));
	}

	@Test
	void biweeklySchemeAlternatesAndOffsetShiftsIt() {
		// With 2 the answer alternates from week to week, and an offset of 1 flips it.
		boolean w10 = DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 10, 2, 0);
		assertFalse(w10 == DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 11, 2, 0));
		assertTrue(w10 != DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 10, 2, 1));
	}

	@Test
	void biweeklySchemeAlternatesAcrossNewYearAfterA52WeekYear() {
		// 2027 has 52 ISO weeks: week 52 of 2027 and week 1 of 2028 follow each other
		assertFalse(DeliverySchemeProcedures.isWeekDeliveryWeek(2027, 52, 2, 0) == DeliverySchemeProcedures.isWeekDeliveryWeek(2028, 1, 2, 0));
	}
}
