/*
 * Holds two static registries keyed by identifier: CallbackObjects whose progress is polled, and
 * CallbackObjectServer instances that compute change sets of users, log entries and processes. A
 * caller registers an object, then polls, cancels or ends it by identifier, and removes it when
 * done. Lookups on an unknown identifier return null or do nothing.
 */
package obvatia.callback;

import obvatia.callback.server.CallbackObjectServer;
import obvatia.callback.server.ICallbackObjectServer;
import obvatia.callback.server.ICallbackObjectServerElements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The bean is what a client with a session reaches through RemoteBridge; it shares the static maps
 * with getInstance().
 */
@Service
public class CallbackManager implements ICallbackManager
{

    /**
     * These maps are static and shared by every caller, so they are synchronized maps.
     */
    private static Map<String,CallbackObject> callbackObjects = Collections.synchronizedMap(new HashMap<String,CallbackObject>());
    private static Map<String,ICallbackObjectServer> callbackObjectsServer = Collections.synchronizedMap(new HashMap<String,ICallbackObjectServer>());
    /**
     * Lazily created by getInstance; the maps are static, so they don't depend on which instance
     * is used.
     */
    private static CallbackManager instance = null;

    private CallbackManager()
    {

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CallbackManager getInstance()
    {
        if (instance == null)
        {
            instance = new CallbackManager();
        }
        return instance;
    }

    public void addCallbackObject(CallbackObject callbackObject)
    {
        // A second object with the same identifier replaces the first.
        callbackObjects.put(callbackObject.getIdentifier(), callbackObject);
    }

    @Override
    public CallbackObjectUpdate getCallbackObjectUpdate(String identifier, int startIndexOfMessages, boolean isReconnected)
    {
        CallbackObject storedCallbackObject = callbackObjects.get(identifier);

        if (storedCallbackObject != null)
        {
            // The stored flag is cleared before building the reconnect update, so the next poll
            // for this identifier takes the normal branch; startIndexOfMessages is not used on
            // this branch.
            if (isReconnected)
            {
                storedCallbackObject.setReconnected(false);
                return storedCallbackObject.createReconnectUpdate();
            } 
            else
            {
                // The caller's message index is passed straight through, so each client tracks how
                // many messages it has already consumed.
                return storedCallbackObject.createUpdate(startIndexOfMessages);
            }
        }

        return null;
    }

    @Override
    public ICallbackObjectServerElements getCallbackObjectServerUpdate(String identifier)
    {
        // The cast holds because addCallbackObjectServer only ever stores CallbackObjectServer
        // instances.
        CallbackObjectServer storedCallbackObjectServer = (CallbackObjectServer) callbackObjectsServer.get(identifier);
        if (storedCallbackObjectServer != null)
        {
            return storedCallbackObjectServer.createCallbackObjectServerUpdate();
        } 
        else
        {
            return null;
        }
    }

	@Override
	public void addCallbackObjectServer(String identifier) 
	{
		// A fresh instance starts with empty snapshots, so re-adding an identifier resets it and
		// its next update reports every current user and process as added.
		ICallbackObjectServer callbackObjectServer = new CallbackObjectServer();
		callbackObjectsServer.put(identifier, callbackObjectServer);
	}

    @Override
    public synchronized CallbackObject removeCallbackObject(String identifier)
    {
        // Returns null when nothing was registered under the identifier.
        CallbackObject removedCallbackObject = callbackObjects.remove(identifier);
        return removedCallbackObject;
    }

    @Override
    public void cancelCallbackObject(String identifier)
    {
        CallbackObject storedCallbackObject = callbackObjects.get(identifier);
        if (storedCallbackObject != null)
        {
            storedCallbackObject.cancelJob();
        }
    }

    @Override
    public void endCallbackObject(String identifier)
    {
        CallbackObject storedCallbackObject = callbackObjects.get(identifier);
        if (storedCallbackObject != null)
        {
            storedCallbackObject.endProcess();
        }
    }

	public ICallbackObjectServer removeCallbackObjectServer(String identifier) 
	{
		ICallbackObjectServer removedCallbackObjectServer = callbackObjectsServer.remove(identifier);
		return removedCallbackObjectServer;
	}

}
