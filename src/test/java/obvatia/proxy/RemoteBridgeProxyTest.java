/*
 * Exports a Bridge over RMI in a fresh registry and builds an IGreeter proxy whose invoker is the
 * remote stub. It then checks the returned value, the session UUID the server saw and an exception
 * passed back. The Bridge resolves the method from the invocation and calls it by reflection on a
 * new Greeter.
 */
package obvatia.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A call through a RemoteBridge proxy travels over real RMI as a RemoteInvocation; the method is
 * found again on the other side, and what the method throws comes back as the same exception.
 */
class RemoteBridgeProxyTest {

	public interface IGreeter {
		String greet(String name, int times);

		void fail(String message);
	}

	static class Greeter implements IGreeter {
		@Override
		public String greet(String name, int times) {
			// "hi " repeated 3 times gives "hi hi hi ", and trim drops the trailing space.
			return (name + " ").repeat(times).trim();
		}

		@Override
		public void fail(String message) {
			throw new IllegalArgumentException(message);
		}
	}

	/** The server side: calls the local method with the invocation's arguments. */
	static class Bridge implements IRemoteBridge {
		/**
		 * Set on each invoke so the test can check which session UUID the proxy sent.
		 */
		String lastSession;

		@Override
		public RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception {
			lastSession = invocation.getSessionUUID();
			List<Object> args = invocation.getArguments();
			try {
				return new RemoteInvocationResult(invocation.getLocalMethod().invoke(new Greeter(), args.toArray()));
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Reflection wraps what the method throws in InvocationTargetException. Its cause
				// is returned as the result, so the client side gets the original exception.
				return new RemoteInvocationResult(e.getCause());
			}
		}
	}

	@Test
	void callOverRmiReturnsValueAndRethrowsRemoteException() throws Exception {
		Bridge bridge = new Bridge();
		IRemoteBridge stub = (IRemoteBridge) UnicastRemoteObject.exportObject(bridge, 0);
		int port = obvatia.ServerTestSupport.freePort();
		Registry registry = LocateRegistry.createRegistry(port);
		try {
			registry.rebind(ProxyAppServerCommon.REMOTE_BRIDGE, stub);
			IRemoteBridge remote = ProxyAppServerCommon.retrieveRemoteBridge(false, "localhost", port);
			// The invoker is remote::invoke, so each proxy call goes through the RMI stub.
			IGreeter greeter = (IGreeter) ProxyAppServer.createProxy(IGreeter.class, remote::invoke, "uuid-1");

			assertEquals("hi hi hi", greeter.greet("hi", 3));
			assertEquals("uuid-1", bridge.lastSession);
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> greeter.fail("no"));
			assertEquals("no", e.getMessage());
		} finally {
			// Both objects are force-unexported so that neither the bridge nor the registry
			// outlives the test.
			UnicastRemoteObject.unexportObject(bridge, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	@Test
	void lookupOnPortWithoutRegistryIsNamingException() throws Exception {
		int port = obvatia.ServerTestSupport.freePort();
		assertThrows(javax.naming.NamingException.class, () -> ProxyAppServerCommon.retrieveRemoteBridge(false, "localhost", port));
	}
}
