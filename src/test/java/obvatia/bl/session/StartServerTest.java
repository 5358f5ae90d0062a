package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.IHelperMgr;
import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.exceptions.LicenseException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server started as Main starts it answers through RemoteBridge, as the desktop
 * client, the web tier and the server GUI call it.
 */
class StartServerTest {

	private static IRemoteBridge bridge;

	@BeforeAll
	static void startServer() throws Exception {
		ServerTestSupport.start();
		// One bridge on the server's RMI port serves every test in this class.
		bridge = ProxyAppServerCommon.retrieveRemoteBridge(false, "localhost", ServerTestSupport.rmiPort());
	}

	private static <T> T remote(Class<T> type, String sessionUUID) {
		// Every call on the proxy goes through the bridge with this session UUID. A null UUID
		// means no session.
		return type.cast(ProxyAppServer.createProxy(type, bridge::invoke, sessionUUID));
	}

	@Test
	void loginThenMgrCallThroughRemoteBridge() throws Exception {
		IAppServer appServer = remote(IAppServer.class, null);
		// an address of its own: the logout below ends this session alone (a transparent login reuses the session at its workstation and address)
		UserSession session = appServer.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.40", false);
		assertNotNull(session.getSessionUUID());

		IHelperMgr helper = remote(IHelperMgr.class, session.getSessionUUID());
		assertEquals(1L, helper.getIDByCode("SYSTEMUSER", "USERNAME", "SYSTEMUSER_ID", "ABSADM"));

		appServer.logout(session.getSessionUUID());
		// After logout the UUID no longer names a session, so the same proxy is refused.
		assertThrows(UserDisconnectedException.class, () -> helper.getIDByCode("SYSTEMUSER", "USERNAME", "SYSTEMUSER_ID", "ABSADM"));
	}

	@Test
	void desktopLoginIsRefusedWhileTheLicenceIsRefused() {
		IAppServer appServer = remote(IAppServer.class, null);
		// the licence server refuses the licence, so the server has no user licences
		assertThrows(LicenseException.class,
				() -> appServer.login("ABSADM", "ABSADM", false, "WS1", "127.0.0.1", 4711, appServer.getServerVersion(), false));
	}

	@Test
	void serverManagerAnswersWithoutSessionButOtherMgrsDoNot() {
		// The server manager answers a call without a session, while the helper manager below
		// refuses it.
		assertEquals(ServerMgr.STATE_RUNNING, remote(IServerMgr.class, null).getServerState());
		IHelperMgr helper = remote(IHelperMgr.class, null);
		assertThrows(UserDisconnectedException.class, () -> helper.getIDByCode("SYSTEMUSER", "USERNAME", "SYSTEMUSER_ID", "ABSADM"));
	}
}
