/*
 * A job thread writes progress into one instance while other threads read it, so every mutable
 * access is synchronized on the object. endProcess and cancelJob also call notifyAll, waking any
 * thread waiting on this monitor. createUpdate and createReconnectUpdate copy the state into a
 * CallbackObjectUpdate with new lists, so later writes do not change a snapshot already built.
 */
package obvatia.callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Server-side progress of one long job, polled by a client or the server GUI through the
 * CallbackManager: started/ended/cancelled flags, the two progress bars, the messages written so
 * far and the objects the job processed.
 */
public class CallbackObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String identifier;
	private final List<String> messages = new ArrayList<>();
	/**
	 * Not final because resetProcessedObjects swaps in a new list. getProcessedObjects returns the
	 * list itself, so a list handed out earlier keeps the old entries.
	 */
	private ArrayList<Object> processedObjects = new ArrayList<>();
	private boolean processStarted;
	private boolean processEnded;
	private boolean processCancelled;
	private boolean reconnected;
	private int noOfUnitsBar;
	private int noOfSubunitsBar;
	private int currentNoOfUnitsBar;
	private int currentNoOfSubunitsBar;

	public CallbackObject(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public synchronized void startProcess() {
		processStarted = true;
	}

	public synchronized void endProcess() {
		processEnded = true;
		notifyAll();
	}

	/** Asked by the client: the job sees it through isProcessCancelled and stops. */
	public synchronized void cancelJob() {
		processCancelled = true;
		notifyAll();
	}

	public synchronized boolean isProcessStarted() {
		return processStarted;
	}

	public synchronized boolean isProcessEnded() {
		return processEnded;
	}

	public synchronized boolean isProcessCancelled() {
		return processCancelled;
	}

	public synchronized void setMessage(String message) {
		messages.add(message);
	}

	public synchronized void setNoOfUnitsBar(int value) {
		// Setting a new total restarts the current count at 0, so the total is set before progress
		// is reported.
		noOfUnitsBar = value;
		currentNoOfUnitsBar = 0;
	}

	public synchronized void setNoOfSubunitsBar(int value) {
		noOfSubunitsBar = value;
		currentNoOfSubunitsBar = 0;
	}

	public synchronized void setCurrentNoOfUnitsBar(int value) {
		currentNoOfUnitsBar = value;
	}

	public synchronized void setCurrentNoOfSubunitsBar(int value) {
		currentNoOfSubunitsBar = value;
	}

	public synchronized void incrementBar() {
		// Moving to the next unit resets the subunit count: 3 units with 5 subunits becomes 4
		// units with 0 subunits.
		currentNoOfUnitsBar++;
		currentNoOfSubunitsBar = 0;
	}

	public synchronized void incrementSubUnitsBar() {
		currentNoOfSubunitsBar++;
	}

	public synchronized void addProcessedObject(Object object) {
		processedObjects.add(object);
	}

	public synchronized ArrayList<Object> getProcessedObjects() {
		return processedObjects;
	}

	public synchronized void resetProcessedObjects() {
		processedObjects = new ArrayList<>();
	}

	public synchronized boolean isReconnected() {
		return reconnected;
	}

	public synchronized void setReconnected(boolean reconnected) {
		this.reconnected = reconnected;
	}

	/** The state now, with the messages from startIndexOfMessages on. */
	public synchronized CallbackObjectUpdate createUpdate(int startIndexOfMessages) {
		// Clamps the start into 0..size. With 4 messages, -2 gives 0 and 10 gives 4, which yields
		// an empty list. The update records the clamped index as its first message index.
		int from = Math.max(0, Math.min(startIndexOfMessages, messages.size()));
		return new CallbackObjectUpdate(0, processStarted, processEnded, processCancelled, noOfUnitsBar, noOfSubunitsBar,
				currentNoOfUnitsBar, currentNoOfSubunitsBar, from, new ArrayList<>(messages.subList(from, messages.size())),
				new ArrayList<>(processedObjects));
	}

	/** Tells a reconnected client (type 99) to fetch all messages again. */
	public synchronized CallbackObjectUpdate createReconnectUpdate() {
		// Carries an empty message list with first index 0, while the bars, flags and processed
		// objects are still copied.
		return new CallbackObjectUpdate(CallbackObjectUpdate.TYPE_RECONNECTED, processStarted, processEnded, processCancelled,
				noOfUnitsBar, noOfSubunitsBar, currentNoOfUnitsBar, currentNoOfSubunitsBar, 0, new ArrayList<>(),
				new ArrayList<>(processedObjects));
	}
}
