package obvatia.bl.webservices.si;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.util.ABSCripto;
import obvatia.util.ABSEncryptionFactory;

import org.junit.jupiter.api.Test;

/**
 * The SI tag app's web-user login through RemoteBridge. The app sends the password encrypted
 * with the server's secret (absserver.properties), which the login decrypts before checking it.
 */
class SITagMobileWSTest {

	@Test
	void unknownWebUserIsRefused() throws Exception {
		// System.nanoTime() makes a login name that matches no WEBUSER row left by earlier runs.
		String code = ServerTestSupport.remote(ISITagMobileWS.class)
				.loginWebUserSI("1", "nobody-" + System.nanoTime(), "x", "device-1").getErrorCode();
		assertEquals("WU001", code);
	}

	@Test
	void passwordIsCheckedAfterDecryption() throws Exception {
		// The hash is made with 9601, the same ID the row below gets as WEBUSER_ID. The check
		// after decryption compares against this pair.
		String hash = new ABSEncryptionFactory().getABSEncryption(ABSEncryptionFactory.CURRENT).encrypt("tag-secret", 9601);
		ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, ENCRYPTEDPASSWORD, PASSWORDENCRYPTION, ACTIVE, READONLY) values (9601, 'SITAG9601', ?, ?, 1, 0)",
				hash, ABSEncryptionFactory.CURRENT);
		ISITagMobileWS si = ServerTestSupport.remote(ISITagMobileWS.class);

		// Both attempts encrypt the password with ABSCripto, as the app does, so the login sees
		// the form it decrypts.
		assertEquals("WU005", si.loginWebUserSI("1", "SITAG9601", ABSCripto.encryptPassword("wrong"), "device-1").getErrorCode());
		// the right password passes; the user is linked to no customer
		assertEquals("WU004", si.loginWebUserSI("1", "SITAG9601", ABSCripto.encryptPassword("tag-secret"), "device-1").getErrorCode());
	}
}
