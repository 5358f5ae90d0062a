package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The interval between runs follows the frequency code; unknown codes run daily. */
class PlantProcessScheduleTest {

	@Test
	void intervalFollowsTheFrequencyCode() {
		PlantProcess pp = new PlantProcess();
		pp.setFrequency(PlantProcess.FREQUENCY_15_MINUTES);
		// 15 × 60 000 = 900 000 ms.
		assertEquals(15 * 60_000L, pp.getMillisecondsScheduledProcessFrequency());
		pp.setFrequency(PlantProcess.FREQUENCY_WEEKLY);
		// 7 × 86 400 000 = 604 800 000 ms.
		assertEquals(7 * 86_400_000L, pp.getMillisecondsScheduledProcessFrequency());
		// 99 matches no frequency code, so it falls back to one day.
		pp.setFrequency(99);
		assertEquals(86_400_000L, pp.getMillisecondsScheduledProcessFrequency());
	}

	@Test
	void businessUnitInSessionComesFromTheProcess() {
		PlantProcess pp = new PlantProcess();
		// Without a process, no business unit is required.
		assertFalse(pp.requiresBusinessUnitInSession());
		ProcessDefinition process = new ProcessDefinition();
		process.setBusinessUnitInSession(true);
		pp.setProcess(process);
		assertTrue(pp.requiresBusinessUnitInSession());
	}
}
