package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.plant.BusinessUnit;

import org.junit.jupiter.api.Test;

/**
 * A job that locks its session (e.g. the soil ticket generator) keeps its business unit and
 * language: changing them is refused until it unlocks.
 */
class SessionLockTest {

	@Test
	void lockedSessionRefusesBusinessUnitChange() throws Exception {
		Session session = new Session();
		BusinessUnit first = new BusinessUnit();
		session.setBusinessUnit(first);

		// While the session is locked, the set below is refused and the first unit stays current.
		session.lock();
		assertThrows(SessionLockedException.class, () -> session.setBusinessUnit(new BusinessUnit()));
		assertSame(first, session.getCurrentBusinessUnit());

		// After unlocking, a change is accepted again.
		session.unlock();
		BusinessUnit second = new BusinessUnit();
		session.setBusinessUnit(second);
		assertSame(second, session.getCurrentBusinessUnit());
	}
}
