/*
 * The first two tests build a UniqueIdConfiguration in memory and pass its own format to
 * doesMatchConfiguration together with a candidate code. The third seeds two ranges in the
 * database and asks the remote IConfigurationMgr.checkOverlapMinMaxRanges which of them a new
 * min/max pair overlaps.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * An ID code fits a unique-ID range by format (N digit, A letter, X either) and by min/max; the
 * configuration screen finds the ranges of the business unit that a new range overlaps.
 */
class UniqueIdConfigurationTest {

	@Test
	void codeMustFitFormatAndRange() {
		UniqueIdConfiguration conf = new UniqueIdConfiguration();
		conf.setFormat("AANNNN");
		conf.setMinValue("AB1000");
		conf.setMaxValue("AB1999");
		// AB1500 fits AANNNN and lies between AB1000 and AB1999.
		assertTrue(conf.doesMatchConfiguration(conf.getFormat(), "AB1500"));
		// AB2500 fits the format but is above the maximum AB1999.
		assertFalse(conf.doesMatchConfiguration(conf.getFormat(), "AB2500"));
		// A11500 has a digit in the second position, where the format needs a letter.
		assertFalse(conf.doesMatchConfiguration(conf.getFormat(), "A11500"));
		// AB150 has five characters against a six-character format.
		assertFalse(conf.doesMatchConfiguration(conf.getFormat(), "AB150"));
	}

	@Test
	void numericRangesCompareAsNumbers() {
		UniqueIdConfiguration conf = new UniqueIdConfiguration();
		conf.setFormat("NNNNN");
		conf.setMinValue("900");
		// No maximum is set here. Compared as text, "01000" would be below "900"; as numbers, 1000
		// is at least 900, so it matches.
		assertTrue(conf.doesMatchConfiguration(conf.getFormat(), "01000"));
		// 899 is below the minimum 900.
		assertFalse(conf.doesMatchConfiguration(conf.getFormat(), "00899"));
	}

	@Test
	void newRangeOverlapsARangeOfTheBusinessUnit() throws Exception {
		// This range, 7310000–7319999, contains the new range's lower end 7315000. The range 9302,
		// 7330000–7339999, starts above the new maximum 7325000.
		ServerTestSupport.exec("insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, FORMAT, MINVALUE, MAXVALUE, BUSINESSUNIT_ID, PACKAGETYPE, IDTYPE, MODE, GENERATE)"
				+ " values (9301, 'NNNNNNN', '7310000', '7319999', 1, 1, 7, 0, 'N')");
		ServerTestSupport.exec("insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, FORMAT, MINVALUE, MAXVALUE, BUSINESSUNIT_ID, PACKAGETYPE, IDTYPE, MODE, GENERATE)"
				+ " values (9302, 'NNNNNNN', '7330000', '7339999', 1, 1, 7, 0, 'N')");

		// The values 1 and 7 equal the seeded rows' BUSINESSUNIT_ID and IDTYPE.
		ArrayList<?> overlaps = ServerTestSupport.remote(IConfigurationMgr.class).checkOverlapMinMaxRanges(0, 1, "7315000", "7325000", 7);

		assertEquals(1, overlaps.size());
		// Only 9301 is returned, because 9302 lies wholly above 7325000.
		assertEquals(9301, ((UniqueIdConfiguration) overlaps.get(0)).getID());
	}
}
