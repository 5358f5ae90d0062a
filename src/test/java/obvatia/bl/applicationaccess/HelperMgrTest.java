package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.HelperMgr;

import org.junit.jupiter.api.Test;

/** AA23: the generic lookups of HelperMgr - an ID by code, a column updated, lines counted. */
class HelperMgrTest {

	@Test
	void findsUpdatesAndCountsByColumn() throws Exception {
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, USERGROUP_ID) values (9501, 'AA23USER', 'Before', 1)");
		HelperMgr helperMgr = ServerTestSupport.bean(HelperMgr.class);

		long id = ServerTestSupport.inPlantSession(() -> helperMgr.getIDByCode("SYSTEMUSER", "USERNAME", "SYSTEMUSER_ID", "AA23USER"));
		ServerTestSupport.inPlantSession(() -> {
			helperMgr.updateColumn("SYSTEMUSER", "FULLNAME", id, "After");
			return null;
		});

		assertEquals(9501, id);
		assertEquals(1L, (long) ServerTestSupport.inPlantSession(() -> helperMgr.getNumberOfLines("SYSTEMUSER", "FULLNAME", "After")));
	}
}
