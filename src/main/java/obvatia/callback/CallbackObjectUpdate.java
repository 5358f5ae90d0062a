/*
 * Immutable snapshot: every field is final and set once in the package-private constructor, so
 * instances are built within obvatia.callback, as CallbackObject does. The messages list holds
 * only a tail of the job's messages, starting at overall index firstMessageIndex, and getMessages
 * maps overall indexes onto that tail.
 */
package obvatia.callback;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A snapshot of a CallbackObject sent to the polling side. Type 99 marks a reconnected client.
 */
public class CallbackObjectUpdate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marks the reconnect snapshot; snapshots built by createUpdate carry type 0.
	 */
	public static final int TYPE_RECONNECTED = 99;

	private final int type;
	private final boolean processStarted;
	private final boolean processEnded;
	private final boolean processCancelled;
	private final int noOfUnitsBar;
	private final int noOfSubunitsBar;
	private final int currentNoOfUnitsBar;
	private final int currentNoOfSubunitsBar;
	private final int firstMessageIndex;
	private final ArrayList<String> messages;
	private final ArrayList<Object> processedObjects;

	CallbackObjectUpdate(int type, boolean processStarted, boolean processEnded, boolean processCancelled, int noOfUnitsBar,
			int noOfSubunitsBar, int currentNoOfUnitsBar, int currentNoOfSubunitsBar, int firstMessageIndex,
			ArrayList<String> messages, ArrayList<Object> processedObjects) {
		this.type = type;
		this.processStarted = processStarted;
		this.processEnded = processEnded;
		this.processCancelled = processCancelled;
		this.noOfUnitsBar = noOfUnitsBar;
		this.noOfSubunitsBar = noOfSubunitsBar;
		this.currentNoOfUnitsBar = currentNoOfUnitsBar;
		this.currentNoOfSubunitsBar = currentNoOfSubunitsBar;
		this.firstMessageIndex = firstMessageIndex;
		this.messages = messages;
		this.processedObjects = processedObjects;
	}

	public int getType() {
		return type;
	}

	public boolean isProcessStarted() {
		return processStarted;
	}

	public boolean isProcessEnded() {
		return processEnded;
	}

	public boolean isProcessCancelled() {
		return processCancelled;
	}

	public int getNoOfUnitsBar() {
		return noOfUnitsBar;
	}

	public int getNoOfSubunitsBar() {
		return noOfSubunitsBar;
	}

	public int getCurrentNoOfUnitsBar() {
		return currentNoOfUnitsBar;
	}

	public int getCurrentNoOfSubunitsBar() {
		return currentNoOfSubunitsBar;
	}

	/** The messages of this update from the given overall index on. */
	public ArrayList<String> getMessages(int startIndex) {
		// Converts the overall index to a position in this tail. With firstMessageIndex 5 and 3
		// messages, startIndex 6 gives 1 and returns the last two. startIndex 3 gives 0 and
		// returns all three. A startIndex of 8 or more returns an empty list.
		int from = Math.max(0, startIndex - firstMessageIndex);
		if (from >= messages.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(messages.subList(from, messages.size()));
	}

	/**
	 * Returns the held list itself rather than a copy.
	 */
	public ArrayList<Object> getProcessedObjects() {
		return processedObjects;
	}
}
