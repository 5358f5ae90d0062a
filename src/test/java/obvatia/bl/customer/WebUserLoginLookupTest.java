package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.dal.customer.IPDWEBUser;

import org.junit.jupiter.api.Test;

/**
 * The mobile-app logins find a web user by login name in any case (item dispense only for users
 * with it in use), and the user's device id is stored.
 */
class WebUserLoginLookupTest {

	@Test
	void findsUsersByLoginAndStoresTheDeviceId() throws Exception {
		ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, ACTIVE, ITEMDISPENSEINUSE) values (9950, 'Nurse', 1, 0)");
		// One-element arrays carry the results out of the lambda, which can only capture
		// effectively final locals.
		long[] found = new long[1];
		boolean[] itemDispense = new boolean[1];
		ServerTestSupport.inTransaction(() -> {
			IPDWEBUser pd = ServerTestSupport.bean(IPDWEBUser.class);
			// The user is stored as "Nurse"; the upper-case and lower-case lookups show the login
			// name is matched in any case.
			found[0] = pd.getWebUserSILogin("NURSE").getID();
			// ITEMDISPENSEINUSE is 0 for this user, so the item-dispense lookup finds nothing.
			itemDispense[0] = pd.getWebUserItemDispLogin("nurse") != null;
			pd.updatePhoneId(9950, "device-1", false, false);
			return null;
		});
		assertEquals(9950, found[0]);
		assertEquals(false, itemDispense[0]);
		assertEquals(1, ServerTestSupport.number("select count(*) from WEBUSER where WEBUSER_ID = 9950 and PHONEID = 'device-1'"));
	}
}
