/*
 * Polls a callback manager for a CallbackObject's state about every two seconds and mirrors it
 * onto a progress listener: start, cancellation, bar counts, new messages and end. The constructor
 * registers the object with CallbackManagerLocal, and run unregisters it there in its finally
 * block after removing it from the remote manager. Each call goes through the callbackManager
 * given to the constructor, or through AppServer's manager when that is null. The loop stops when
 * an update reports the process ended, when keepAlive is cleared, or after repeated null updates.
 */
package obvatia.callback.server;

import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackManagerLocal;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackObjectUpdate;
import obvatia.callback.ICallbackManager;
import obvatia.forms.MainUI;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.IProgressListener;
import obvatia.util.JGenerationProgress;
import obvatia.util.JModalGenerationProgress;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Thread that keeps a progress listener synchronized with the state of a
 * CallbackObject held by the callback manager.
 */

public class CallbackThreadServer extends Thread {

	// Resource Bundle for localization
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	private CallbackObject myCallbackObject;
	private IProgressListener myProgressListener;
	/**
	 * Checked at the top of each loop pass; clearing it ends the loop at the next check.
	 */
	boolean keepAlive = true;
	/**
	 * Captured at construction so the give-up log entry shows where this thread was created.
	 */
	private String stackTrace = null;
	/**
	 * Number of messages already shown; sent as the start index on each poll, advanced after each
	 * append and reset to 0 on reconnect.
	 */
	private int previousIdxMessages = 0;
	/**
	 * Single-space message appended to window listeners when the process starts.
	 */
	private ArrayList<String> emptyList = new ArrayList<String>();
	private ICallbackManager callbackManager = null;
	/**
	 * When true the thread waits on the callback object's monitor, so a notify on that object can
	 * cut the two-second pause short; otherwise it sleeps the full time.
	 */
	private boolean notifier;

	public CallbackThreadServer(IProgressListener aProgressListener, CallbackObject aCallbackObject, boolean notifier, ICallbackManager callbackManager) {
		stackTrace = ABSStringUtils.getPrintStackTrace(-1, -1);
		myCallbackObject = aCallbackObject;
		this.callbackManager = callbackManager;
		// Paired with the removal in run's finally block.
		CallbackManagerLocal.getInstance().addCallbackObject(aCallbackObject);
		myProgressListener = aProgressListener;
		this.notifier = notifier;
		emptyList.add(" ");

	}

	public void forSynchronize() {

		try {
			CallbackObjectUpdate remoteCallbackObjectUpdate = null;
			// One-off poll outside the loop, with the same reconnect handling as run.
			remoteCallbackObjectUpdate = getRemoteCallbackObjectUpdate();
			// type 99 marks a reconnected client
			if (remoteCallbackObjectUpdate != null && remoteCallbackObjectUpdate.getType() == 99) {
				// A reconnect update resets the message index, so the re-poll fetches messages
				// from the start.
				clientReconnected();
				remoteCallbackObjectUpdate = getRemoteCallbackObjectUpdate();
			}
			synchronizeWithRemote(remoteCallbackObjectUpdate);

		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Unable to generate callback thread");
		}

	}

	// keeps the GUI and the ABSServer synchronized
	@Override
	public void run() {
		try {
			int retries = 0;
			CallbackObjectUpdate remoteCallbackObjectUpdate = null;
			// shouldTerminate is false for a null update, so the first pass always runs.
			while (keepAlive && !shouldTerminate(remoteCallbackObjectUpdate)) {
				// cancel the job if the GUI has cancelled
				if (myProgressListener.isProcessCancelled()) {
					// The listener's cancel and end are forwarded before polling, so the same poll
					// can already reflect them.
					cancelCallbackObject();
				}
				// end the job if the GUI has ended
				if (myProgressListener.isProcessEnded()) {
					endCallbackObject();
				}
				// perform the actual synchronization
				remoteCallbackObjectUpdate = getRemoteCallbackObjectUpdate();
				if (remoteCallbackObjectUpdate != null) {
					// type 99 marks a reconnected client
					if (remoteCallbackObjectUpdate.getType() == 99) {
						clientReconnected();
						remoteCallbackObjectUpdate = getRemoteCallbackObjectUpdate();
					}
				}
				synchronizeWithRemote(remoteCallbackObjectUpdate);
				if(notifier)
				{
					// wait requires holding the object's monitor, hence the synchronized block; an
					// interrupt lands in the catch below.
					synchronized(myCallbackObject)
					{
						myCallbackObject.wait(2000);
					}
					
				}
				else
				{
					sleep(2000);
				}

				if (remoteCallbackObjectUpdate == null) {
					// retries counts null updates over the whole run and is never reset; the check
					// comes before the increment, so the 21st null update (retries = 20) removes
					// the object and ends the loop.
					if (retries == 20) {
						removeCallbackObject();
						ExceptionHandler.addToLog("Unable to fetch remoteCallbackObjectUpdate for object " + myCallbackObject.getIdentifier() + " " + stackTrace);
						keepAlive = false;
					}
					retries++;
				}
			}

			// Runs on every normal exit, including after the give-up branch has already removed
			// the object.
			removeCallbackObject();

			// Re-applies the last update after the loop; the start and end steps are guarded by
			// the listener's own state, so they don't fire twice.
			synchronizeWithRemote(remoteCallbackObjectUpdate);

		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Unable to generate callback thread");
		} finally {
			// Always unregisters locally, even when the loop failed.
			CallbackManagerLocal.getInstance().removeCallbackObject(myCallbackObject.getIdentifier());
		}
	}

	private void cancelCallbackObject() {
		if (callbackManager != null) {
			// With a manager set, cancellation goes through MainUI.getCallbackManagerProxy(), not
			// through the stored callbackManager.
			MainUI.getCallbackManagerProxy().cancelCallbackObject(myCallbackObject.getIdentifier());
		} else {
			AppServer.getInstance().getCallbackManager().cancelCallbackObject(myCallbackObject.getIdentifier());
		}
	}

	private void clientReconnected() {
		previousIdxMessages = 0;
		// Only window-style listeners get the reconnect text and have the object's reconnected
		// flag cleared.
		if (myProgressListener instanceof JGenerationProgress || myProgressListener instanceof JModalGenerationProgress) {
			myProgressListener.appendMessagesToWindow(getReconnectMessages());
			myCallbackObject.setReconnected(false);
		}
	}
	
	private ArrayList getReconnectMessages() {
		ArrayList l = new ArrayList();
		String msg = "^\n" + res.getString("msgReconnectedTo") + " " + ProxyAppServer.getInstance().getServerName() + ":" + ProxyAppServer.getInstance().getApplicationServerPort() + ". " + res.getString("msgRetryingOperation") + "\n";
		l.add(msg);
		return l;
	}

	private void endCallbackObject() {
		if (callbackManager != null) {
			callbackManager.endCallbackObject(myCallbackObject.getIdentifier());
		} else {
			AppServer.getInstance().getCallbackManager().endCallbackObject(myCallbackObject.getIdentifier());
		}
	}

	private CallbackObjectUpdate getRemoteCallbackObjectUpdate() {
		if (callbackManager != null) {
			// The object's local reconnected flag makes the manager return a reconnect update
			// instead of a normal one.
			return callbackManager.getCallbackObjectUpdate(myCallbackObject.getIdentifier(), previousIdxMessages, myCallbackObject.isReconnected());
		}
		return AppServer.getInstance().getCallbackManager().getCallbackObjectUpdate(myCallbackObject.getIdentifier(), previousIdxMessages, myCallbackObject.isReconnected());
	}

	private void removeCallbackObject() {
		if (callbackManager != null) {
			callbackManager.removeCallbackObject(myCallbackObject.getIdentifier());
		} else {

			AppServer.getInstance().getCallbackManager().removeCallbackObject(myCallbackObject.getIdentifier());
		}
	}

	private boolean shouldTerminate(CallbackObjectUpdate callbackObject) {
		// we can't be sure when the thread will end
		if (callbackObject == null) {
			return false;
		}
		return callbackObject.isProcessEnded();
	}

	private void synchronizeWithRemote(CallbackObjectUpdate remoteCallbackObjectUpdate) throws RemoteException {
		// this means the server side is probably interrupted/dead
		if (remoteCallbackObjectUpdate == null) {
			return;
		}
		// start process if not already started
		if (remoteCallbackObjectUpdate.isProcessStarted() && !myProgressListener.isProcessStarted()) {
			// Starting happens once, because the listener's own started state guards it.
			if (myProgressListener instanceof JGenerationProgress || myProgressListener instanceof JModalGenerationProgress) {
				myProgressListener.appendMessagesToWindow(emptyList);
			}
			myProgressListener.startProcess();
		}
		if (remoteCallbackObjectUpdate.isProcessCancelled() && !myProgressListener.isProcessCancelled()) {
			// A cancellation reported by the server ends the listener's process.
			myProgressListener.endProcess();

		}
		myProgressListener.setNoOfUnitsBar(remoteCallbackObjectUpdate.getNoOfUnitsBar());
		myProgressListener.setNoOfSubunitsBar(remoteCallbackObjectUpdate.getNoOfSubunitsBar());
		myProgressListener.setCurrentNoOfUnitsBar(remoteCallbackObjectUpdate.getCurrentNoOfUnitsBar());
		myProgressListener.setCurrentNoOfSubunitsBar(remoteCallbackObjectUpdate.getCurrentNoOfSubunitsBar());
		// set all the messages
		if (myProgressListener instanceof JGenerationProgress || myProgressListener instanceof JModalGenerationProgress) {
			myProgressListener.appendMessagesToWindow(remoteCallbackObjectUpdate.getMessages(previousIdxMessages));
			// Advances by the number of messages just appended; e.g. index 3 with 2 new messages
			// becomes 5.
			previousIdxMessages += remoteCallbackObjectUpdate.getMessages(previousIdxMessages).size();
		}

		// end the process if ended;
		if (remoteCallbackObjectUpdate.isProcessEnded() && !myProgressListener.isProcessEnded()) {
			// Processed objects are set before endProcess so the listener has them when it ends.
			myProgressListener.setProcessedObjects(remoteCallbackObjectUpdate.getProcessedObjects());
			myProgressListener.endProcess();
		}
	}

	/**
	 * @return the keepAlive
	 */
	public boolean isKeepAlive() {
		return keepAlive;
	}

	/**
	 * @param keepAlive
	 *            the keepAlive to set
	 */
	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}
}
