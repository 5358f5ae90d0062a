/*
 * A lazily created singleton whose methods are all synchronized on it, so user, process and log
 * changes from different threads are applied one at a time. Users are keyed by session ID and
 * processes by execution ID. Adding first removes any entry with the same key, so each key appears
 * at most once, while updates change matching entries in place. The getters hand out copies, so
 * callers can read them without holding the lock.
 */
package obvatia.callback.server;

import obvatia.forms.PlantProcessUI;
import obvatia.forms.UserUI;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

/**
 * What the server console shows, kept in the server: the connected users, the running plant
 * processes and the latest log lines. CallbackObjectServer sends the changes to the GUI.
 */
public class CallbackStorage {

	/** Number of log lines kept. */
	private static final int MAX_LOG_ENTRIES = 500;

	private static CallbackStorage instance;

	private final ArrayList<UserUI> users = new ArrayList<>();
	private final ArrayList<PlantProcessUI> processes = new ArrayList<>();
	private final Vector<LogEntry> logEntries = new Vector<>();
	/**
	 * Starts at 1 and rises with each added line, so IDs keep increasing even after old lines are
	 * dropped.
	 */
	private long nextLogEntryId = 1;

	private CallbackStorage() {
	}

	public static synchronized CallbackStorage getInstance() {
		if (instance == null) {
			instance = new CallbackStorage();
		}
		return instance;
	}

	public synchronized void addLogEntry(String msg) {
		logEntries.add(new LogEntry(nextLogEntryId++, msg));
		// Drops the oldest lines first: when the 501st line is added, the first is removed,
		// keeping the newest 500.
		while (logEntries.size() > MAX_LOG_ENTRIES) {
			logEntries.remove(0);
		}
	}

	public synchronized Vector<LogEntry> getRealTimeLogEntries() {
		// A new Vector holding the same LogEntry objects: the list is copied but the entries are
		// shared.
		return new Vector<>(logEntries);
	}

	public synchronized ArrayList<UserUI> getRealTimeUsers() {
		ArrayList<UserUI> copy = new ArrayList<>();
		for (UserUI user : users) {
			// Builds a new UserUI from each user's fields, so later updateUser calls do not change
			// what callers already hold.
			copy.add(new UserUI(user.getUserName(), user.getSessionID(), user.isSingleTask(), user.getWorkstation()));
		}
		return copy;
	}

	public synchronized ArrayList<PlantProcessUI> getRealTimeProcesses() {
		ArrayList<PlantProcessUI> copy = new ArrayList<>();
		for (PlantProcessUI p : processes) {
			copy.add(new PlantProcessUI(p.getExecutionId(), p.getPlant(), p.getDescription(), p.getStartTimestamp(),
					p.getEndTimestamp(), p.getStatus()));
		}
		return copy;
	}

	public synchronized void addUser(String userName, long sessionID, boolean isSingleTask, String stationName) {
		removeUser(sessionID);
		users.add(new UserUI(userName, sessionID, isSingleTask, stationName));
	}

	public synchronized void updateUser(long sessionID, String stationName) {
		for (UserUI user : users) {
			if (user.getSessionID() == sessionID) {
				user.setWorkstation(stationName);
			}
		}
	}

	public synchronized void removeUser(long sessionID) {
		users.removeIf(u -> u.getSessionID() == sessionID);
	}

	public synchronized void addPlantProcess(long executionId, String plant, String description, Timestamp startTimestamp,
			Timestamp endTimestamp, int status) {
		removePlantProcess(executionId);
		processes.add(new PlantProcessUI(executionId, plant, description, startTimestamp, endTimestamp, status));
	}

	public synchronized void updatePlantProcess(long executionId, Timestamp endTimestamp, int status) {
		for (PlantProcessUI p : processes) {
			if (p.getExecutionId() == executionId) {
				p.setEndTimestamp(endTimestamp);
				p.setStatus(status);
			}
		}
	}

	public synchronized void removePlantProcess(long executionId) {
		processes.removeIf(p -> p.getExecutionId() == executionId);
	}
}
