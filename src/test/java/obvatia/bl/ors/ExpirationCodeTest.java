package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * The expiration and stock-expiration dates of a sterile OR pack follow from its expiration code.
 */
class ExpirationCodeTest {

	@Test
	void datesCountFromTheSterilisationDay() {
		ExpirationCode code = new ExpirationCode(1);
		code.setExpirationDays(180);
		code.setStockExpirationDays(150);
		// These are plain day counts from a month-end day. 180 days is not six months, and the
		// 150-day stock date falls exactly 30 days earlier.
		Date sterilised = Date.valueOf("2026-01-31");
		assertEquals(Date.valueOf("2026-07-30"), code.getExpirationDate(sterilised));
		assertEquals(Date.valueOf("2026-06-30"), code.getStockExpirationDate(sterilised));
	}
}
