package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The week rule of delivery schemes that the delivery-scheme calculations rest on. */
class DeliverySchemeRulesTest {

	@Test
	void weeklySchemeDeliversEveryWeek() {
		assertTrue(DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 17, 0, 0));
		assertTrue(DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 18, 1, 3));
	}

	@Test
	void biweeklySchemeAlternatesAndOffsetShiftsIt() {
		boolean w10 = DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 10, 2, 0);
		assertFalse(w10 == DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 11, 2, 0));
		assertTrue(w10 != DeliverySchemeProcedures.isWeekDeliveryWeek(2026, 10, 2, 1));
	}
}
