/*
 * Object's equals, hashCode and toString are answered locally by identity. Every other call
 * carries the session UUID fixed at construction. A null result becomes the return type's default
 * value.
 */
package obvatia.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Invocation handler of the client-side proxies: each call of the interface becomes a
 * RemoteInvocation sent through the invoker; the remote exception is thrown again here.
 */
public class RemoteBridgeProxy implements InvocationHandler {

	private final Class<?> targetInterface;
	private final IRemoteBridgeClientInvoker invoker;
	private final String sessionUUID;

	/**
	 * Calls made through this handler carry a null session UUID.
	 */
	public RemoteBridgeProxy(Class<?> targetInterface, IRemoteBridgeClientInvoker invoker) {
		this(targetInterface, invoker, null);
	}

	public RemoteBridgeProxy(Class<?> targetInterface, IRemoteBridgeClientInvoker invoker, String sessionUUID) {
		this.targetInterface = targetInterface;
		this.invoker = invoker;
		this.sessionUUID = sessionUUID;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Without this, toString or hashCode on the proxy, as from logging or a hash map, would be
		// sent to the server.
		if (method.getDeclaringClass() == Object.class) {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return targetInterface.getSimpleName() + " proxy";
			}
		}
		RemoteInvocationResult result = invoker.invoke(new RemoteInvocation(targetInterface, method, args, sessionUUID));
		// Returning null for a primitive return type would make the proxy throw
		// NullPointerException on unboxing, hence defaultValue.
		if (result == null) {
			return defaultValue(method.getReturnType());
		}
		return result.recreate();
	}

	private static Object defaultValue(Class<?> type) {
		if (!type.isPrimitive() || type == void.class) {
			return null;
		}
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == char.class) {
			return Character.valueOf('\0');
		}
		if (type == long.class) {
			return 0L;
		}
		if (type == float.class) {
			return 0f;
		}
		if (type == double.class) {
			return 0d;
		}
		if (type == byte.class) {
			return (byte) 0;
		}
		if (type == short.class) {
			return (short) 0;
		}
		// Only int reaches here, since every other primitive returned above; a null result for an
		// int method gives 0.
		return 0;
	}
}
