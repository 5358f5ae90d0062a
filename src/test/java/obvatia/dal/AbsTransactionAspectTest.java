/*
 * Checks that the transaction aspect gives each TransactionalTestService call a new transaction.
 * With doCommit set, the work is committed. When the method throws, the work is rolled back and
 * the exception still reaches the caller. Without doCommit, the work is rolled back when the
 * transaction is released. Each outcome is judged only by rows that are committed.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * AbsTransactionAspect around @AbsTransactional methods: a session call gets its
 * own transaction, which is committed or rolled back as the annotation says.
 */
class AbsTransactionAspectTest {

	private TransactionalTestService service;

	@BeforeEach
	void setUp() throws Exception {
		service = CoreTestSupport.start().getBean(TransactionalTestService.class);
		// The service needs a session bound to the thread, so one is bound before every test and
		// unbound in tearDown, so each test starts with a single nested session.
		AppServer.startNestedSession(new Session(1L, new SysUserProfile(7L), false, null, null, 0));
	}

	@AfterEach
	void tearDown() {
		AppServer.endNestedSession();
	}

	/**
	 * Counts on a fresh connection of the pool, so only committed rows count: for ids 9001 to 9003
	 * a committed insert reads 1 and a rolled-back one reads 0.
	 */
	private static long rows(long id) throws Exception {
		return CoreTestSupport.count("select count(*) from SELECTIONCONDITION where SELECTIONCONDITION_ID = " + id);
	}

	@Test
	void doCommitCommitsTheWork() throws Exception {
		service.insertAndCommit(9001);
		assertEquals(1, rows(9001));
	}

	@Test
	void exceptionRollsBackAndReachesTheCaller() throws Exception {
		assertThrows(Exception.class, () -> service.insertAndFail(9002));
		assertEquals(0, rows(9002));
	}

	@Test
	void withoutDoCommitTheWorkIsRolledBackOnRelease() throws Exception {
		service.insertWithoutCommit(9003);
		assertEquals(0, rows(9003));
	}
}
