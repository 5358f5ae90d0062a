/*
 * Builds a minimal PDPOChild subclass over SELECTIONCONDITION and calls storeAll twice for parent
 * 88: first with two inserts, then with a list holding a new insert, an update and a delete. The
 * work is committed inside a transaction run under a bound session. The committed rows of parent
 * 88 are then counted on a separate connection: two rows in all, one renamed KEPT and none left as
 * DROP.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * PDPOChild.storeAll on top of PersistenceDelegate: the children of a parent are
 * deleted, updated and inserted by their db flag. The child here is a SELECTIONCONDITION row whose
 * parent is its SELECTIONCRITERIA_ID.
 */
class PDPOChildTest {

	/**
	 * Holds only an id, a db flag and the FIELD text; the flag set in the constructor picks what
	 * storeAll does with the child.
	 */
	static class Child extends PersistentObject implements IPOChild {
		private static final long serialVersionUID = 1L;
		String field;

		Child(long id, char flag, String field) {
			super(id);
			setDbFlag(flag);
			this.field = field;
		}
	}

	/**
	 * The three statements are handed to PDPOChild in insert, update and delete order.
	 */
	static class PDChild extends PDPOChild<Child> {
		PDChild() {
			super("insert into SELECTIONCONDITION (SELECTIONCONDITION_ID, SELECTIONCRITERIA_ID, FIELD) values (?, ?, ?)",
					"update SELECTIONCONDITION set FIELD = ? where SELECTIONCONDITION_ID = ?",
					"delete from SELECTIONCONDITION where SELECTIONCONDITION_ID = ?");
		}

		@Override
		protected long create(PreparedStatement stmt, long parentID, Child po, long sysUserID) throws Exception {
			long id = getTableNextID(Transaction.getConnection(), "SELECTIONCONDITION");
			stmt.setLong(1, id);
			stmt.setLong(2, parentID);
			stmt.setString(3, po.field);
			stmt.executeUpdate();
			return id;
		}

		@Override
		protected void store(PreparedStatement stmt, long parentID, Child po, long sysUserID) throws Exception {
			stmt.setString(1, po.field);
			stmt.setLong(2, po.getID());
			stmt.executeUpdate();
		}

		@Override
		public ArrayList<Child> loadAll(long parentID) {
			return new ArrayList<Child>();
		}

		@Override
		protected long getParentID(PersistentObject po) {
			return 0;
		}

		@Override
		protected String getErrorMessage(PersistentObject po) {
			return "child " + po.getID();
		}
	}

	/**
	 * Counts committed rows of parent 88 narrowed by the given clause; "0 = 0" counts all of them.
	 */
	private static long count(String where) throws Exception {
		return CoreTestSupport.count("select count(*) from SELECTIONCONDITION where SELECTIONCRITERIA_ID = 88 and " + where);
	}

	@Test
	void storeAllDeletesUpdatesAndInsertsByFlag() throws Exception {
		CoreTestSupport.start();
		PDChild pd = new PDChild();
		// The session is unbound in finally, even when a store or an assertion fails.
		AppServer.startNestedSession(new Session(1L, new SysUserProfile(7L), false, null, null, 0));
		try {
			CoreTestSupport.inTransaction(() -> {
				Child kept = new Child(0, 'I', "KEEP");
				Child dropped = new Child(0, 'I', "DROP");
				pd.storeAll(88, new ArrayList<Child>(Arrays.asList(kept, dropped)));
				kept.setDbFlag('U');
				kept.field = "KEPT";
				dropped.setDbFlag('D');
				List<Child> changes = new ArrayList<Child>(Arrays.asList(new Child(0, 'I', "NEW"), kept, dropped));
				// Expected outcome: NEW is inserted, KEEP becomes KEPT, and DROP is deleted,
				// leaving two rows, KEPT and NEW.
				pd.storeAll(88, changes);
				// Without this commit, inTransaction's release would roll everything back and all
				// three counts below would read 0.
				Transaction.commit();
				return null;
			});
		} finally {
			AppServer.endNestedSession();
		}
		assertEquals(2, count("0 = 0"));
		assertEquals(1, count("FIELD = 'KEPT'"));
		assertEquals(0, count("FIELD = 'DROP'"));
	}
}
