package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A new password needs the user group's length and complexity and must not hold the login name. */
class PasswordRulesTest {

	private final ApplicationAccessMgr mgr = new ApplicationAccessMgr();

	@Test
	void lengthNameAndComplexityAreChecked() {
		// 1: shorter than 6. 2: holds the login name regardless of case ("John"). 3: too weak for
		// the complexity level. 0: accepted.
		assertEquals(1, mgr.checkPassword("ab1", "john", 0, 6));
		assertEquals(2, mgr.checkPassword("xxJohn2024", "john", 0, 6));
		assertEquals(3, mgr.checkPassword("abcdefgh", "john", 1, 6));
		assertEquals(0, mgr.checkPassword("abcdef12", "john", 1, 6));
		// The same password passes at level 1 and fails at level 2.
		assertEquals(3, mgr.checkPassword("abcdef12", "john", 2, 6));
		assertEquals(3, mgr.checkPassword("Abcdef12", "john", 3, 6));
		assertEquals(0, mgr.checkPassword("Abcdef1!", "john", 3, 6));
	}
}
