package obvatia.proxy;

/**
 * Client side of RemoteBridge: hands a RemoteInvocation to the server and returns its result.
 */
@FunctionalInterface
public interface IRemoteBridgeClientInvoker {

	/**
	 * If this returns null, the proxy method returns its return type's default value.
	 */
	RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception;
}
