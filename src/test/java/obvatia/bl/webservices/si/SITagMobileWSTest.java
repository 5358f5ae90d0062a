/*
 * Drives the SI tag login remote service through ServerTestSupport and checks the error code it
 * returns in each case: an unknown login name, a wrong password, a right password with no linked
 * customer, and a right password with two linked customers. Each user is inserted straight into
 * WEBUSER with a hash made by the CURRENT scheme of ABSEncryptionFactory, with the user's id as
 * the second argument. The password sent to the login is first wrapped by
 * ABSCripto.encryptPassword.
 */
package obvatia.bl.webservices.si;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.dto.si.SIWebUserDTO;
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
		// System.nanoTime makes the login name differ on every run, so no row left by an earlier
		// run can match it.
		String code = ServerTestSupport.remote(ISITagMobileWS.class)
				.loginWebUserSI("1", "nobody-" + System.nanoTime(), "x", "device-1").getErrorCode();
		assertEquals("WU001", code);
	}

	@Test
	void passwordIsCheckedAfterDecryption() throws Exception {
		// The hash is made with 9601, the same id the row gets as WEBUSER_ID, and
		// PASSWORDENCRYPTION records the scheme that made it.
		String hash = new ABSEncryptionFactory().getABSEncryption(ABSEncryptionFactory.CURRENT).encrypt("tag-secret", 9601);
		ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, ENCRYPTEDPASSWORD, PASSWORDENCRYPTION, ACTIVE, READONLY) values (9601, 'SITAG9601', ?, ?, 1, 0)",
				hash, ABSEncryptionFactory.CURRENT);
		ISITagMobileWS si = ServerTestSupport.remote(ISITagMobileWS.class);

		// A wrong password gives WU005, which differs from the code a right password gets, so the
		// two assertions together show that the decrypted password is compared with the stored
		// one.
		assertEquals("WU005", si.loginWebUserSI("1", "SITAG9601", ABSCripto.encryptPassword("wrong"), "device-1").getErrorCode());
		// the right password passes; the user is linked to no customer
		assertEquals("WU004", si.loginWebUserSI("1", "SITAG9601", ABSCripto.encryptPassword("tag-secret"), "device-1").getErrorCode());
	}

	@Test
	void loginReportsTheNumberOfLinkedCustomers() throws Exception {
		String hash = new ABSEncryptionFactory().getABSEncryption(ABSEncryptionFactory.CURRENT).encrypt("tag-secret", 110001);
		ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, ENCRYPTEDPASSWORD, PASSWORDENCRYPTION, ACTIVE, READONLY) values (110001, 'SITAG110001', ?, ?, 1, 0)",
				hash, ABSEncryptionFactory.CURRENT);
		// The loop runs for ids 110001 and 110002, and each pass adds a customer and the
		// WEBUSERCUSTOMER row that links it to the web user.
		for (int id = 110001; id <= 110002; id++) {
			ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (?, ?, 'SI customer', 1, 'Y')", id, id);
			ServerTestSupport.exec("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (?, 110001, ?)", id, id);
		}
		SIWebUserDTO login = ServerTestSupport.remote(ISITagMobileWS.class).loginWebUserSI("1", "SITAG110001", ABSCripto.encryptPassword("tag-secret"), "device-1");
		assertEquals("OK", login.getErrorCode());
		// The count is the two links made in the loop.
		assertEquals(2, login.getNrOfCustomers());
	}
}
