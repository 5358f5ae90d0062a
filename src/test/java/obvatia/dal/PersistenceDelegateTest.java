/*
 * Runs PD classes against the core H2 schema in transactions from CoreTestSupport.inTransaction.
 * It covers a create, load, store and remove round trip, each step committed and checked on a
 * separate connection. It also covers a RecordChangedException when a stale copy is stored, a
 * failure when a missing row is removed, selection criteria applied to a count, and table ids
 * drawn from a sequence.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.database.PDDatabaseScriptExecution;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCondition;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PersistenceDelegate running a PD class (PDSelectionCondition) on H2 through a
 * Transaction, and the rules the PD classes rest on (criteria, ids).
 */
class PersistenceDelegateTest {

	/**
	 * Set once in setUp, which also starts the core setup, and shared by every test.
	 */
	private static PDSelectionCondition pd;

	@BeforeAll
	static void setUp() throws Exception {
		pd = CoreTestSupport.start().getBean(PDSelectionCondition.class);
	}

	/**
	 * Each condition is put under criteria 77, the id that criteriaBecomeBoundConditions filters
	 * on.
	 */
	private static SelectionCondition condition(String field, int operator, String value) {
		SelectionCondition sc = new SelectionCondition();
		sc.setSelectionCriteria(77);
		sc.setField(field);
		sc.setOperator(operator);
		sc.setValue(value);
		return sc;
	}

	@Test
	void createLoadStoreRemoveOneRow() throws Exception {
		// The new id is returned out of the lambda so the later transactions can load, store and
		// remove the same row.
		long id = CoreTestSupport.inTransaction(() -> {
			SelectionCondition created = condition("CODE", 1, "A1");
			long newId = pd.create(created);
			assertEquals(newId, created.getID());
			// The commit makes the row visible to the count below, which reads on its own
			// connection.
			Transaction.commit();
			return newId;
		});
		assertEquals(1, CoreTestSupport.count("select count(*) from SELECTIONCONDITION where SELECTIONCONDITION_ID = " + id));

		CoreTestSupport.inTransaction(() -> {
			SelectionCondition loaded = new SelectionCondition();
			loaded.setID(id);
			// Fills the object from the row whose id was set on it.
			pd.load(loaded);
			assertEquals("A1", loaded.getValue());
			loaded.setValue("B2");
			pd.store(loaded);
			Transaction.commit();
			return null;
		});
		assertEquals(1, CoreTestSupport.count("select count(*) from SELECTIONCONDITION where VALUE = 'B2' and SELECTIONCONDITION_ID = " + id));

		CoreTestSupport.inTransaction(() -> {
			pd.remove(id);
			Transaction.commit();
			return null;
		});
		assertEquals(0, CoreTestSupport.count("select count(*) from SELECTIONCONDITION where SELECTIONCONDITION_ID = " + id));
	}

	@Test
	void storingAStaleCopyFailsWithRecordChanged() throws Exception {
		PDDatabaseScriptExecution pdExecution = CoreTestSupport.start().getBean(PDDatabaseScriptExecution.class);
		CoreTestSupport.inTransaction(() -> {
			DatabaseScriptExecution created = new DatabaseScriptExecution();
			created.setDatabaseScript(new DatabaseScript(5));
			created.setScript("select 1 from dual");
			long id = pdExecution.create(created);
			DatabaseScriptExecution first = new DatabaseScriptExecution(id);
			DatabaseScriptExecution second = new DatabaseScriptExecution(id);
			pdExecution.load(first);
			pdExecution.load(second);
			Thread.sleep(5);
			first.setComment("changed");
			pdExecution.store(first);
			assertThrows(RecordChangedException.class, () -> pdExecution.store(second));
			// After its own store, first is no longer stale, so storing it again succeeds; nothing
			// is committed, so the row is rolled back on release.
			pdExecution.store(first);
			return null;
		});
	}

	@Test
	void removingAMissingRowFails() throws Exception {
		CoreTestSupport.inTransaction(() -> {
			// No row has id -42, so remove throws rather than deleting nothing.
			assertThrows(ServerArchipelException.class, () -> pd.remove(-42));
			return null;
		});
	}

	@Test
	void criteriaBecomeBoundConditions() throws Exception {
		CoreTestSupport.inTransaction(() -> {
			pd.create(condition("F", 4, "x"));
			pd.create(condition("F", 5, "y"));
			pd.create(condition(null, 5, "z"));
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("SELECTIONCRITERIA_ID", SelectionCriteria.EQUAL, Long.valueOf(77), SelectionCriteria.AND);
			sc.addCondition("OPERATOR", SelectionCriteria.IN, java.util.Arrays.asList(4, 5), SelectionCriteria.AND);
			sc.addCondition("FIELD", SelectionCriteria.IS_NOT_NULL, null, SelectionCriteria.AND);
			Object count = pd.selectOneColumnGeneric("select count(*) from SELECTIONCONDITION where 0 = 0", sc);
			assertEquals(2, ((Number) count).intValue());
			return null;
		});
	}

	@Test
	void tableIdsComeFromASequenceCreatedOnFirstUse() throws Exception {
		CoreTestSupport.inTransaction(() -> {
			long first = PersistenceDelegate.getTableNextID("SELECTIONCRITERIA_TEST");
			long second = PersistenceDelegate.getTableNextID("SELECTIONCRITERIA_TEST");
			assertTrue(first >= 1);
			assertEquals(first + 1, second);
			return null;
		});
	}
}
