package obvatia.proxy;

import java.rmi.Remote;

/**
 * The one RMI object of the server ("RemoteBridge"): every client call arrives as a
 * RemoteInvocation.
 */
public interface IRemoteBridge extends Remote {

	/**
	 * Arguments and return values cross RMI, so they must be serializable.
	 */
	RemoteInvocationResult invoke(RemoteInvocation remoteInvocation) throws Exception;
}
