package obvatia.callback.server;

/**
 * Follows, for one server GUI, which users, log lines and processes changed since its last poll.
 */
public interface ICallbackObjectServer {

	/**
	 * One poll: the users, log lines and processes changed since the previous poll of this GUI.
	 */
	ICallbackObjectServerElements createCallbackObjectServerUpdate();
}
