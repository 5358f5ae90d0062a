/*
 * Lazily made singleton holding one map from identifier to CallbackObject; removal returns the
 * stored object, or null if none was stored.
 */
package obvatia.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * The callback objects followed by callback threads in this JVM, by identifier.
 */
public class CallbackManagerLocal {

	private static CallbackManagerLocal instance;

	private final Map<String, CallbackObject> callbackObjects = new HashMap<>();

	private CallbackManagerLocal() {
	}

	public static synchronized CallbackManagerLocal getInstance() {
		if (instance == null) {
			instance = new CallbackManagerLocal();
		}
		return instance;
	}

	public synchronized void addCallbackObject(CallbackObject callbackObject) {
		// An object whose identifier is already present replaces the earlier one, which is then no
		// longer reachable here.
		callbackObjects.put(callbackObject.getIdentifier(), callbackObject);
	}

	public synchronized CallbackObject removeCallbackObject(String identifier) {
		return callbackObjects.remove(identifier);
	}
}
