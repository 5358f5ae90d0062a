/*
 * Builds day lists and a customer in memory, without the database, and checks the
 * previous-delivery-day lookup and the garment and linen billing-day checks.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Delivery-day rules of customers that billing and container billing rest on. */
class CustomerDeliveryDaysTest {

	@Test
	void previousDeliveryDayWrapsOverTheWeekEnd() {
		ArrayList<Day> days = new ArrayList<Day>();
		days.add(new Day(3));
		days.add(new Day(5));
		// Day 5 looks back to day 3. Day 2 has no earlier day in the list, so it wraps round to
		// the last one, 5. An empty list gives -1.
		assertEquals(3, Day.getPreviousDeliveryDay(5, days));
		assertEquals(5, Day.getPreviousDeliveryDay(2, days));
		assertEquals(-1, Day.getPreviousDeliveryDay(2, new ArrayList<Day>()));
	}

	@Test
	void customerIsBilledOnItsDeliveryDaysOnly() {
		Customer c = new Customer(1);
		ArrayList<DeliveryDay> garmentDays = new ArrayList<DeliveryDay>();
		garmentDays.add(new DeliveryDay(new Day(2)));
		DeliveryDay off = new DeliveryDay(new Day(4));
		// The 'X' flag switches day 4 off, so Thursday is not a billing day even though it is
		// still in the list.
		off.setDbFlag('X');
		garmentDays.add(off);
		c.setGarmentDeliveryDays(garmentDays);
		assertTrue(c.isBilledGarmOnDate(Date.valueOf("2026-12-08")));   // Tuesday
		assertFalse(c.isBilledGarmOnDate(Date.valueOf("2026-12-10")));  // Thursday, switched off
		assertTrue(c.isBilledLinenOnDate(Date.valueOf("2026-12-10")));  // no linen days: any day
	}
}
