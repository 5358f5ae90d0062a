package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** An ID code fits a unique-ID range by format (N digit, A letter, X either) and by min/max. */
class UniqueIdConfigurationTest {

	@Test
	void codeMustFitFormatAndRange() {
		UniqueIdConfiguration conf = new UniqueIdConfiguration();
		conf.setFormat("AANNNN");
		conf.setMinValue("AB1000");
		conf.setMaxValue("AB1999");
		assertTrue(conf.doesMatchConfiguration(conf.getFormat(), "AB1500"));
		assertFalse(conf.doesMatchConfiguration(conf.getFormat(), "AB2500"));
		assertFalse(conf.doesMatchConfiguration(conf.getFormat(), "A11500"));
		assertFalse(conf.doesMatchConfiguration(conf.getFormat(), "AB150"));
	}

	@Test
	void numericRangesCompareAsNumbers() {
		UniqueIdConfiguration conf = new UniqueIdConfiguration();
		conf.setFormat("NNNNN");
		conf.setMinValue("900");
		assertTrue(conf.doesMatchConfiguration(conf.getFormat(), "01000"));
		assertFalse(conf.doesMatchConfiguration(conf.getFormat(), "00899"));
	}
}
