package obvatia.bl.webservices.si;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** MW6: the SI tag app's web-user login. */
class SITagMobileWSTest {

	@Test
	void unknownWebUserIsRefused() throws Exception {
		String code = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(ISITagMobileWS.class)
				.loginWebUserSI("1", "nobody-" + System.nanoTime(), "x", "device-1").getErrorCode());
		assertEquals("WU001", code);
	}
}
