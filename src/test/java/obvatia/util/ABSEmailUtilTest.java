package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/** The mail checks before a contact e-mail is sent. */
class ABSEmailUtilTest {

	@Test
	void failedCheckIsNotPassed() throws Exception {
		// no mail user name (MAILUSERNAME) is set
		boolean passed = ServerTestSupport.inTransaction(
				() -> ServerTestSupport.bean(ABSEmailUtil.class).emailSettingValidations(AppServer.getCurrentSession(), -1).isCheckPassed());
		assertFalse(passed);
	}
}
