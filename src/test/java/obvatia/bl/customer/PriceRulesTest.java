/*
 * Builds product lines and a residual-value scheme in memory and checks their price, active-date
 * and residual-value rules without the database. Every line from the plpc helper is active from
 * 2026-01-05 with an end date of 2026-06-01.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.dal.customer.PricesPDHelper;

import org.junit.jupiter.api.Test;

/** Price rules of product lines and residual-value schemes used by billing and transfers. */
class PriceRulesTest {

	/**
	 * The price is stored under PricesPDHelper.RENT, which line type 1 reads in the tests below.
	 */
	private static ProductListPerCustomer plpc(double rentPrice) {
		ProductListPerCustomer p = new ProductListPerCustomer(1);
		GenericPrice price = new GenericPrice(1);
		price.setPrice(rentPrice);
		p.setCurrentPrice(PricesPDHelper.RENT, price);
		p.setDateActive(Date.valueOf("2026-01-05"));
		p.setDateInactive(Date.valueOf("2026-06-01"));
		return p;
	}

	@Test
	void lineIsInvoicedWithAPriceOrWhenTheSpecificationAsksForIt() {
		// line type 1 (rent) is priced with the rent price
		assertTrue(plpc(2.5).shouldInvoice(1, 0));
		assertFalse(plpc(0).shouldInvoice(1, 0));
		// A second argument of 1 makes a zero-price line invoiced anyway.
		assertTrue(plpc(0).shouldInvoice(1, 1));
		// Type 3 has no price set on this line, and the check answers true.
		assertTrue(plpc(0).isPriceZero(3));
	}

	@Test
	void washLineWithChangesPerWeekChargingIsNotInvoiced() {
		ProductListPerCustomer p = plpc(1);
		GenericPrice wash = new GenericPrice(2);
		wash.setPrice(0.4);
		p.setCurrentPrice(PricesPDHelper.WASH, wash);
		// With a wash price of 0.4, wash line type 2 is invoiced unless the last flag, the
		// changes-per-week charging, is true.
		assertTrue(p.shouldInvoice(2, 0, false, false, false));
		assertFalse(p.shouldInvoice(2, 0, false, false, true));
	}

	@Test
	void lineIsActiveFromItsStartUntilTheDayBeforeItsEnd() {
		ProductListPerCustomer p = plpc(1);
		// The start day is active and the day before it is not. The end date itself is already
		// inactive.
		assertFalse(p.isActive(Date.valueOf("2026-01-04")));
		assertTrue(p.isActive(Date.valueOf("2026-01-05")));
		assertFalse(p.isActive(Date.valueOf("2026-06-01")));
	}

	@Test
	void residualValueFollowsTheDefinitionOfTheAge() {
		ResidualValueScheme rvs = new ResidualValueScheme(1);
		ArrayList<ResValSchemeDefinition> defs = new ArrayList<ResValSchemeDefinition>();
		ResValSchemeDefinition first = new ResValSchemeDefinition(1);
		first.setAgeFrom(0);
		first.setAgeTo(52);
		first.setPercentageFrom(100);
		first.setPercentageTo(50);
		ResValSchemeDefinition second = new ResValSchemeDefinition(2);
		second.setAgeFrom(52);
		second.setAgeTo(104);
		second.setPercentageFrom(50);
		second.setPercentageTo(0);
		// Definitions are added in reverse order, so the lookup cannot rely on list order.
		defs.add(second);
		defs.add(first);
		rvs.setAllDefinitions(defs);
		// Age 26 falls in 0..52, which runs from 100 down to 50 percent: 100 - 26/52 × 50 = 75.
		assertEquals(75.0, rvs.getProperDefinition(26).getCalculatedValue(26), 0.001);
		// Age 200 lies past the last range, yet a definition still comes back, and its value is 0.
		assertEquals(0.0, rvs.getProperDefinition(200).getCalculatedValue(200), 0.001);
		// A scheme without definitions gives null.
		assertNull(new ResidualValueScheme(2).getProperDefinition(10));
	}
}
