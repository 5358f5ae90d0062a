package obvatia.example;

import obvatia.bl.IHelperMgr;
import obvatia.bl.IServerMgr;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.UserSession;
import obvatia.exceptions.LicenseException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;

/**
 * A short client doing the desktop client's part against a running server: looks up RemoteBridge
 * in the RMI registry, logs in through IAppServer as the desktop client (refused while the licence
 * is refused) and invokes a Mgr with the session's UUID.
 * <pre>
 *   java obvatia.example.ExampleClient [host] [port] [user] [password] [workstation]
 * </pre>
 */
public final class ExampleClient {

	private ExampleClient() {
	}

	public static void main(String[] args) throws Exception {
		String host = arg(args, 0, "localhost");
		// The port must be a whole number, or parseInt throws before any connection is tried.
		int port = Integer.parseInt(arg(args, 1, "1099"));
		String user = arg(args, 2, "ABSADM");
		String password = arg(args, 3, "ABSADM");
		String workstation = arg(args, 4, "WS1");

		IRemoteBridge bridge = ProxyAppServerCommon.retrieveRemoteBridge(true, host, port);

		// without a session: the server manager and the application server itself
		IServerMgr serverMgr = (IServerMgr) ProxyAppServer.createProxy(IServerMgr.class, bridge::invoke, null);
		System.out.println("Server state: " + serverMgr.getServerState() + ", database user: " + serverMgr.getDBUser());
		IAppServer appServer = (IAppServer) ProxyAppServer.createProxy(IAppServer.class, bridge::invoke, null);
		System.out.println("Server version: " + appServer.getServerVersion());

		UserSession session;
		try {
			// the desktop client's login (takes a user licence)
			session = appServer.login(user, password, false, workstation, "127.0.0.1", 0, appServer.getServerVersion(), false);
		} catch (LicenseException refused) {
			// the licence check stays in force: with the licence server refusing, this is where it ends
			System.out.println("Desktop login refused by the licence: " + refused.getMessage());
			return;
		}
		System.out.println("Logged in, session " + session.getSessionUUID());

		// with the session: any Mgr bean of the server, here the helper manager
		IHelperMgr helperMgr = (IHelperMgr) ProxyAppServer.createProxy(IHelperMgr.class, bridge::invoke, session.getSessionUUID());
		// Reads the SYSTEMUSER_ID of the SYSTEMUSER row whose USERNAME is the login name.
		System.out.println("SYSTEMUSER_ID of " + user + ": " + helperMgr.getIDByCode("SYSTEMUSER", "USERNAME", "SYSTEMUSER_ID", user));

		// Ends the session taken by the login.
		appServer.logout(session.getSessionUUID());
	}

	private static String arg(String[] args, int i, String def) {
		// Arguments are positional: a later one cannot be given without those before it.
		return args.length > i ? args[i] : def;
	}
}
