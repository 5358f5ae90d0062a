package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.IHelperMgr;

import org.junit.jupiter.api.Test;

/** The generic lookups of HelperMgr - an ID by code, a column updated, lines counted. */
class HelperMgrTest {

	@Test
	void findsUpdatesAndCountsByColumn() throws Exception {
		// Committed on its own connection, so the server sees the row at once.
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, USERGROUP_ID) values (9501, 'AA23USER', 'Before', 1)");
		IHelperMgr helperMgr = ServerTestSupport.remote(IHelperMgr.class);

		long id = helperMgr.getIDByCode("SYSTEMUSER", "USERNAME", "SYSTEMUSER_ID", "AA23USER");
		helperMgr.updateColumn("SYSTEMUSER", "FULLNAME", id, "After");

		assertEquals(9501, id);
		// Counts 1 only if the update reached the database and no other user has FULLNAME 'After'.
		assertEquals(1L, helperMgr.getNumberOfLines("SYSTEMUSER", "FULLNAME", "After"));
	}
}
