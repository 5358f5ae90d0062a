/*
 * Calls validatePassword with the old and new password, two numeric limits, the login name and a
 * wearer flag, and checks the returned code. 0 means accepted, and each failed rule returns its
 * own negative number.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The password rules that the web portal's change-password job (WebPortalMgr) applies. */
class WebUserPasswordTest {

	private final WEBUser user = new WEBUser(1);

	@Test
	void validPasswordPasses() {
		assertEquals(0, user.validatePassword("old", "Secret-42", 3, 8, "jdoe", false));
	}

	@Test
	void eachRuleHasItsOwnCode() {
		assertEquals(-1, user.validatePassword("old", "", 0, 0, "jdoe", false));
		// With the fourth argument at 8, "Ab1" is too short at 3 characters and gets -2.
		assertEquals(-2, user.validatePassword("old", "Ab1", 0, 8, "jdoe", false));
		assertEquals(-3, user.validatePassword("Same-Pass1", "Same-Pass1", 0, 0, "jdoe", false));
		// "xJDoe-2026" holds the login "jdoe" in a different case, which still returns -4.
		assertEquals(-4, user.validatePassword("old", "xJDoe-2026", 0, 0, "jdoe", false));
		assertEquals(-5, user.validatePassword("old", "alllowercase", 2, 0, "jdoe", false));
	}

	@Test
	void wearersAreNotHeldToComplexity() {
		// Both calls send "alllowercase"; the earlier one returned -5 with level 2, and here the
		// wearer flag set to true gives 0 even at level 3.
		assertEquals(0, user.validatePassword("old", "alllowercase", 3, 0, "jdoe", true));
	}
}
