package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.util.ABSEmailUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The logins over RemoteBridge, as the desktop client and the web tier log in. */
class LoginTest {

	/**
	 * There is one session-less proxy for all tests, made once.
	 */
	private static IAppServer appServer;

	@BeforeAll
	static void startServer() throws Exception {
		appServer = ServerTestSupport.remoteWithoutSession(IAppServer.class);
	}

	/** A user connected elsewhere may log in on the desktop: only ABSADM is refused a second connection. */
	@Test
	void connectedUserIsNotRefusedAsAbsadm() throws Exception {
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, PASSWORD, USERGROUP_ID, ACTIVE) values (9240, 'SV3USER', 'SV3', 'Sv3pass1', 1, 'Y')");
		// The transparent login leaves SV3USER connected, so the desktop login below is a second
		// connection. Reaching the licence check shows it passed the check that refuses only
		// ABSADM.
		appServer.loginTransparentUser("SV3USER", "Sv3pass1", "WS1", "127.0.0.240", false);

		// the licence server refuses the licence: the login gets as far as the licence check
		assertThrows(LicenseException.class,
				() -> appServer.login("SV3USER", "Sv3pass1", false, "WS1", "127.0.0.240", 4713, appServer.getServerVersion(), false));
	}

	/**
	 * The client's desktop login that checks the password demands a new one of a user who must change it at the next login, or
	 * whose password has expired; with the licence granted, a user whose password need not change gets a session.
	 */
	@Test
	void desktopLoginDemandsPasswordChange() throws Exception {
		// This user must change the password at the next login.
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, PASSWORD, USERGROUP_ID, ACTIVE, CHANGEPASSWORDNEXTLOGIN) "
				+ "values (38120, 'SV3CHANGE', 'SV3', 'Sv3pass2', 1, 'Y', 'Y')");
		// The password expires after 30, counted from a change in 2020, so it is past expiry at
		// any run of the test.
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, PASSWORD, USERGROUP_ID, ACTIVE, PASSWORDEXPIRES, PASSWORDCHANGETIMESTAMP) "
				+ "values (38121, 'SV3EXPIRED', 'SV3', 'Sv3pass3', 1, 'Y', 30, TIMESTAMP '2020-01-01 00:00:00')");
		String version = appServer.getServerVersion();
		assertEquals(ChangePasswordException.CHANGE_AT_NEXT_LOGIN, assertThrows(ChangePasswordException.class,
				() -> appServer.login("SV3CHANGE", "Sv3pass2", false, "WS1", "127.0.0.246", 4715, version, false, false, false, true)).getReason());
		assertEquals(ChangePasswordException.EXPIRED, assertThrows(ChangePasswordException.class,
				() -> appServer.login("SV3EXPIRED", "Sv3pass3", false, "WS1", "127.0.0.246", 4715, version, false, false, false, true)).getReason());

		// Clearing the flag lets the same user through, this time to the licence check.
		ServerTestSupport.exec("update SYSTEMUSER set CHANGEPASSWORDNEXTLOGIN = 'N' where SYSTEMUSER_ID = 38120");
		obvatia.license.LicInfo licence = ModuleLicenceTest.licence();
		licence.setFullTask(10);
		ModuleLicenceTest.grant(licence);
		// The finally asks for the licence again even if the login fails, so later tests see it
		// refused.
		try {
			UserSession session = appServer.login("SV3CHANGE", "Sv3pass2", false, "WS1", "127.0.0.246", 4715, version, false, false, false, true);
			assertEquals("SV3CHANGE", session.getSysUserProfile().getName());
			// The logout keeps this session from counting as a connection in later tests.
			appServer.logout(session.getSessionUUID());
		} finally {
			obvatia.bl.ServerMgr.getInstance().checkLicense();
		}
	}

	/** ABSADM, connected already, is refused a desktop login with the reason as the message. */
	@Test
	void secondAbsadmLoginIsRefusedWithItsReason() throws Exception {
		// The first login makes ABSADM connected, so the desktop login from another address is its
		// second connection.
		appServer.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.244", false);
		ServerArchipelException refused = assertThrows(ServerArchipelException.class,
				() -> appServer.login("ABSADM", "ABSADM", false, "WS1", "127.0.0.245", 4714, appServer.getServerVersion(), false));
		assertEquals("ABSADM user is already connected! You are not allowed to login.", refused.getMessage());
	}

	/** A transparent login reuses the user's session at that workstation and address; an unknown workstation is refused. */
	@Test
	void transparentLoginReusesItsSessionAndRefusesUnknownWorkstation() throws Exception {
		// The same user, workstation and address must give back the same session.
		UserSession first = appServer.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.241", false);
		UserSession again = appServer.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.241", false);

		assertEquals(first.getSessionUUID(), again.getSessionUUID());
		assertThrows(ServerArchipelException.class, () -> appServer.loginTransparentUser("ABSADM", "ABSADM", "NOSUCHWS", "127.0.0.241", false));
	}

	/**
	 * The session a login hands the client has the user's language and the workstation's business
	 * unit; sent back (HelperMgr.updateUserSession) it leaves the server's session able to make
	 * the beans that read them.
	 */
	@Test
	void loginSessionKeepsLanguageAndBusinessUnit() throws Exception {
		UserSession user = appServer.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.242", false);
		assertEquals("EN_US", user.getCurrentLanguage().getCode());
		assertEquals(1L, user.getBusinessUnit().getID());

		// This finds the server's own session for the UUID the client got.
		Session session = AppServer.getInstance().getAllSessions().stream().filter(s -> user.getSessionUUID().equals(s.getSessionUUID())).findFirst().get();
		// The beans read the session bound to the thread. Binding it in a nested session and
		// ending that in finally leaves the test thread as it was.
		AppServer.startNestedSession(session);
		try {
			Main.getBean(HelperMgr.class).updateUserSession(user);
			// Making this bean must not fail once the client's session was sent back.
			Main.getBean(ABSEmailUtil.class);
		} finally {
			AppServer.endNestedSession();
		}
		assertEquals("EN_US", session.getCurrentLanguage().getCode());
	}

	/**
	 * The mobile, web-mobile and Angular logins, as the web tier calls them with its session: the mobile app's login gets as
	 * far as the licence check; the Angular web apps' login puts the session at the chosen business unit and workstation, with
	 * the unit's plant, which the jobs read (its code names the plant's licensed modules).
	 */
	@Test
	void mobileWebMobileAndAngularLoginsWithASession() throws Exception {
		ServerTestSupport.exec("insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, PLANT_ID, BUSINESSUNIT_ID) values (9244, 'SV3DEV', 1, 1)");
		// The employee ties the device to a user of plant 1.
		ServerTestSupport.exec("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (9244, 9244, 'SV3', 1, 9244)");
		IAppServerMgr client = ServerTestSupport.remote(IAppServerMgr.class);
		DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
		device.setPlantCode("P1");
		device.setMobileDeviceCode("SV3DEV");
		device.setMobileUser("ABSADM");
		device.setAppCode("PA");
		// The licence is refused, so the mobile login stops at the licence check.
		assertThrows(LicenseException.class, () -> client.loginMobileUser(device));

		assertEquals("WS1", client.loginWebMobileUser("ABSADM", "ABSADM", "WS1").getWorkstation().getCode());

		AngularSessionInfoDTO info = new AngularSessionInfoDTO();
		// The Angular login takes an existing session's UUID, not a password.
		info.setUuid(appServer.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.243", false).getSessionUUID());
		info.setBusinessUnitID(1);
		info.setWorkstationID(1);
		assertEquals("P1", client.loginAngularWebAppUser(info, true).getBusinessUnit().getPlant().getCode());
	}
}
