/*
 * Each test seeds a user group with business unit 1, two system users in that group, a customer
 * and one contact owned by the first user, all through ServerTestSupport.exec. It then calls the
 * remote IApplicationAccessMgr.reassignContacts with a new CallbackObject, from the first user to
 * the second, and checks the CONTACT row with a count query. The first test also polls
 * ICallbackManager with the callback object's identifier. The two tests use separate ID ranges
 * (9701… and 96000…).
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackObjectUpdate;
import obvatia.callback.ICallbackManager;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * Reassigning contacts moves the CRM contacts that one system user created or follows up
 * to another user, where the other user's group has the contact's business unit.
 */
class ReassignContactsTest {

	@Test
	void contactsOfOneUserMoveToTheOther() throws Exception {
		// Both users belong to group 9701, and the group is linked to business unit 1, the
		// contact's business unit, so the target user's group has that unit.
		ServerTestSupport.exec("insert into USERGROUP (USERGROUP_ID, CODE) values (9701, 'AA19')");
		ServerTestSupport.exec("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID) values (9701, 9701, 1)");
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID) values (9701, 'AA19FROM', 9701)");
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID) values (9702, 'AA19TO', 9701)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME) values (9701, 9701, 9701, 'Contact customer')");
		// The contact is created and followed up by user 9701 in status 2, and its one ?
		// placeholder binds the follow-up date, set to now.
		ServerTestSupport.exec("insert into CONTACT (CONTACT_ID, CUSTOMER_LINK_ID, BUSINESSUNIT_ID, CALLNUMBER, STATUS, PRIORITY, CREATEDBYUSER_ID,"
				+ " FOLLOWUPBYUSER_ID, FOLLOWUPDATE) values (9701, 9701, 1, 9701, 2, 2, 9701, 9701, ?)", new Timestamp(System.currentTimeMillis()));

		// The identifier adds System.nanoTime to a fixed prefix, so each run registers a distinct
		// callback object; the same identifier is used for polling afterwards.
		CallbackObject progress = new CallbackObject("AA19-" + System.nanoTime());
		// The source user 9701 and target user 9702 come first; the two zeros and seven booleans
		// are passed unchanged, with only the last one true.
		ServerTestSupport.remote(IApplicationAccessMgr.class).reassignContacts(progress, 9701, 9702, 0, 0,
				false, false, false, false, false, false, true);

		// The count is 1 only if both CREATEDBYUSER_ID and FOLLOWUPBYUSER_ID now hold 9702.
		assertEquals(1, ServerTestSupport.number("select count(*) from CONTACT where CONTACT_ID = 9701 and CREATEDBYUSER_ID = 9702 and FOLLOWUPBYUSER_ID = 9702"));
		// The client polling the job's callback object sees it started and ended
		CallbackObjectUpdate polled = ServerTestSupport.remote(ICallbackManager.class).getCallbackObjectUpdate(progress.getIdentifier(), 0, false);
		// The assertion needs both flags: started alone would mean the job never reported its end.
		assertTrue(polled.isProcessStarted() && polled.isProcessEnded());
	}

	/** A contact in another status than new, follow up or in progress (here 5) moves too, its date left blank. */
	@Test
	void contactInOtherStatusMovesToo() throws Exception {
		ServerTestSupport.exec("insert into USERGROUP (USERGROUP_ID, CODE) values (96000, 'AA19B')");
		ServerTestSupport.exec("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID) values (96000, 96000, 1)");
		// Both users are inserted by one multi-row statement.
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID) values (96001, 'AA19B1', 96000), (96002, 'AA19B2', 96000)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME) values (96000, 96000, 96000, 'Closed contact')");
		// Status 5 with no follow-up user or date, so only the creator column can move.
		ServerTestSupport.exec("insert into CONTACT (CONTACT_ID, CUSTOMER_LINK_ID, BUSINESSUNIT_ID, CALLNUMBER, STATUS, CREATEDBYUSER_ID) values (96000, 96000, 1, 96000, 5, 96001)");
		ServerTestSupport.remote(IApplicationAccessMgr.class).reassignContacts(new CallbackObject("AA19B-" + System.nanoTime()), 96001, 96002, 0, 0,
				false, false, false, false, false, false, true);
		// Only CREATEDBYUSER_ID is checked, since FOLLOWUPBYUSER_ID was never set.
		assertEquals(1, ServerTestSupport.number("select count(*) from CONTACT where CONTACT_ID = 96000 and CREATEDBYUSER_ID = 96002"));
	}
}
