package obvatia.proxy;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import java.lang.reflect.Proxy;

/**
 * Access to an application server: proxies of its interfaces over RemoteBridge
 * ({@link #createProxy}) and, inside the server, the server's own name, port and settings.
 */
public class ProxyAppServer {

	private static ProxyAppServer instance;

	private ProxyAppServer() {
	}

	/**
	 * Created lazily; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized ProxyAppServer getInstance() {
		if (instance == null) {
			instance = new ProxyAppServer();
		}
		return instance;
	}

	/**
	 * A proxy of the interface whose calls go through the invoker, on behalf of the session with
	 * the given UUID (null: no session).
	 */
	public static Object createProxy(Class<?> targetInterface, IRemoteBridgeClientInvoker invoker, String sessionUUID) {
		// Every call on the proxy goes to RemoteBridgeProxy, including equals, hashCode and
		// toString. The proxy is defined in the interface's class loader.
		return Proxy.newProxyInstance(targetInterface.getClassLoader(), new Class<?>[] { targetInterface },
				new RemoteBridgeProxy(targetInterface, invoker, sessionUUID));
	}

	/**
	 * These getters read AppServer and add nothing of their own.
	 */
	public String getServerName() {
		return AppServer.getInstance().getApplicationServerName();
	}

	public int getApplicationServerPort() {
		return AppServer.getInstance().getApplicationServerPort();
	}

	public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		return AppServer.getInstance().getSettingValue(plant, settingName);
	}
}
