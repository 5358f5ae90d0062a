package obvatia.callback;

import obvatia.callback.server.ICallbackObjectServerElements;

/**
 * Progress of long jobs as the client and the server GUI poll and steer it.
 */
public interface ICallbackManager {

	/**
	 * startIndexOfMessages is the overall index of the first message the caller does not have yet.
	 */
	CallbackObjectUpdate getCallbackObjectUpdate(String identifier, int startIndexOfMessages, boolean isReconnected);

	ICallbackObjectServerElements getCallbackObjectServerUpdate(String identifier);

	void addCallbackObjectServer(String identifier);

	/**
	 * Returns the object that was removed.
	 */
	CallbackObject removeCallbackObject(String identifier);

	void cancelCallbackObject(String identifier);

	void endCallbackObject(String identifier);
}
