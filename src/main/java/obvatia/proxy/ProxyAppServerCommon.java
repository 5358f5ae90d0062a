package obvatia.proxy;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import javax.naming.NamingException;

/**
 * Looks up the RemoteBridge of an application server in the RMI registry of its host.
 */
public class ProxyAppServerCommon {

	public static final String REMOTE_BRIDGE = "RemoteBridge";

	private ProxyAppServerCommon() {
	}

	/**
	 * @param showErrors whether a failed lookup is printed before it is thrown
	 */
	public static IRemoteBridge retrieveRemoteBridge(boolean showErrors, String host, long port) throws NamingException {
		// A null or blank host means the local registry; spaces around the host are dropped.
		String registryHost = host == null || host.trim().isEmpty() ? "localhost" : host.trim();
		try {
			// The port is narrowed to int, so a long outside the int range wraps. If the bound
			// object is not an IRemoteBridge, the cast throws ClassCastException.
			return (IRemoteBridge) LocateRegistry.getRegistry(registryHost, (int) port).lookup(REMOTE_BRIDGE);
		} catch (RemoteException | NotBoundException | ClassCastException e) {
			if (showErrors) {
				System.err.println("RemoteBridge not found on " + registryHost + ":" + port + ": " + e);
			}
			NamingException ne = new NamingException("RemoteBridge not found on " + registryHost + ":" + port);
			ne.setRootCause(e);
			throw ne;
		}
	}

	/** The RemoteBridge that the server GUI uses to reach the server manager. */
	public static IRemoteBridge retreiveRemoteBridgeServerMgr(boolean showErrors, String host, int port) throws NamingException {
		// Performs the same lookup as retrieveRemoteBridge.
		return retrieveRemoteBridge(showErrors, host, port);
	}
}
