package obvatia.callback;

import obvatia.callback.server.CallbackThreadServer;
import obvatia.util.IProgressListener;

/**
 * Keeps a progress listener of the server in step with a callback object of the server's own
 * callback manager: the object is registered there, then followed like a remote one.
 */
public class CallbackThread extends CallbackThreadServer {

	public CallbackThread(IProgressListener progressListener, CallbackObject callbackObject) {
		// register runs inside the super(...) argument, so the object is in the callback manager
		// before the server thread starts following it.
		super(progressListener, register(callbackObject), false, null);
	}

	private static CallbackObject register(CallbackObject callbackObject) {
		CallbackManager.getInstance().addCallbackObject(callbackObject);
		return callbackObject;
	}
}
