/*
 * Computes what changed between the live users, processes and log entries reported by
 * CallbackStorage and the snapshots this instance kept from its previous call. Each call to
 * createCallbackObjectServerUpdate runs the three collectors against this instance's maps. The
 * collectors update the maps in place, so each instance reports a given change once. The
 * collectors are static synchronized and lock on the class, so updates from all instances run one
 * at a time.
 */
package obvatia.callback.server;

import obvatia.bl.ServerMgr;
import obvatia.forms.PlantProcessUI;
import obvatia.forms.UserUI;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CallbackObjectServer implements ICallbackObjectServer
{
	/**
	 * Snapshot of users keyed by session ID.
	 */
	private HashMap<Long, UserUI> cachedUsers = new HashMap<Long, UserUI>();
	/**
	 * Log entries already reported, keyed by entry id.
	 */
	private HashMap<Long, LogEntry> cachedLogEntries = new HashMap<Long, LogEntry>();
	/**
	 * Snapshot of processes keyed by execution id.
	 */
	private HashMap<Long, PlantProcessUI> cachedProcesses = new HashMap
			<Long, PlantProcessUI>();

	ICallbackObjectServerElements callbackObjectServerElements = null;

	/**
	 * Collects the users, log entries and processes that changed since the
	 * previous call.
	 * <p/>
	 * @return the elements holding the changed users, logs and processes
	 */
	public synchronized ICallbackObjectServerElements  createCallbackObjectServerUpdate()
	{

		// The three setters below overwrite whatever users, logs and processes the fetched
		// elements object held.
		callbackObjectServerElements = ServerMgr.getInstance().getCallbackObjectServerElements();
		callbackObjectServerElements.setUsers(collectChangedUsers(cachedUsers));
		callbackObjectServerElements.setLogs(collectChangedLogEntries(cachedLogEntries));
		callbackObjectServerElements.setProcesses(collectChangedProcesses(cachedProcesses));
		
		return callbackObjectServerElements;
	}

	protected static synchronized ArrayList  collectChangedUsers(
			HashMap<Long, UserUI> cachedUsers)
	{
		ArrayList updatedUsers;

		ArrayList<UserUI> currentUsers = CallbackStorage.getInstance()
				.getRealTimeUsers();
		// With no user list the snapshot is left alone, so nobody is reported removed on that
		// call.
		if (currentUsers == null)
		{
			return new ArrayList();
		}
		// The list carries User wrappers flagged added, updated or removed, not the UserUI
		// objects.
		updatedUsers = new ArrayList<User>();
		Iterator<UserUI> it = currentUsers.iterator();
		HashMap<Long, UserUI> currentUsersHashMap = new HashMap<Long, UserUI>();
		while (it.hasNext())
		{
			UserUI currentUser = it.next();
			currentUsersHashMap.put(currentUser.getSessionID(), currentUser);
			UserUI cachedUser = cachedUsers.get(currentUser
					.getSessionID());
			// user added;
			if (cachedUser == null)
			{
				// A new session is reported as added, and the live UserUI object itself becomes
				// the snapshot entry.
				User user = new User(currentUser);
				user.setAdded(true);
				updatedUsers.add(user);
				cachedUsers.put(currentUser.getSessionID(), currentUser);
			}
			// user updated;
			if (cachedUser != null
					&& !currentUser.getWorkstation().equals(
							cachedUser.getWorkstation()))
			{
				// Only a workstation change counts as an update; the snapshot's workstation is
				// overwritten so the same change is not reported again.
				User user = new User(currentUser);
				user.setUpdated(true);
				updatedUsers.add(user);
				cachedUser.setWorkstation(currentUser.getWorkstation());
			}

		}

		// Second pass: sessions in the snapshot but absent now are reported removed; e.g. snapshot
		// {1,2} and current {2,3} give 3 added, 2 checked for a workstation change, 1 removed, and
		// the snapshot ends as {2,3}.
		Iterator<Long> it2 = cachedUsers.keySet().iterator();
		while (it2.hasNext())
		{
			Long sessionID = it2.next();
			if (!currentUsersHashMap.containsKey(sessionID))
			{
				UserUI cachedUser = cachedUsers.get(sessionID);
				User user = new User(cachedUser);
				user.setRemoved(true);
				updatedUsers.add(user);
			}

		}

		// Must run after the removal pass, which still reads the departed users from the snapshot.
		cleanUpCache(cachedUsers, currentUsersHashMap);

		return updatedUsers;
	}
	
	protected static synchronized ArrayList<PlantProcessSrv> collectChangedProcesses(
			HashMap<Long, PlantProcessUI> cachedProcesses)
	{
		ArrayList<PlantProcessSrv> updatedPlantProcesses;

		ArrayList<PlantProcessUI> currentProcesses = CallbackStorage.getInstance()
				.getRealTimeProcesses();
		if (currentProcesses == null)
		{
			// As with users, a null list leaves the snapshot untouched and reports nothing.
			return new ArrayList<PlantProcessSrv>();
		}
		updatedPlantProcesses = new ArrayList<PlantProcessSrv>();
		Iterator<PlantProcessUI> it = currentProcesses.iterator();
		HashMap<Long, PlantProcessUI> currentProcessesHashMap = new HashMap<Long, PlantProcessUI>();
		while (it.hasNext())
		{
			PlantProcessUI process = it.next();
			Long key = process.getExecutionId();
			currentProcessesHashMap.put(key, process);
			PlantProcessUI cachedProcess = cachedProcesses.get(key);
			// process added;
			if (cachedProcess == null)
			{
				PlantProcessSrv pps = new PlantProcessSrv(process);
				pps.setAdded(true);
				updatedPlantProcesses.add(pps);
				cachedProcesses.put(key, process);
			}
			// process updated;
			if (cachedProcess != null
					&& (ABSDateUtils.compareTimestamps(process.getEndTimestamp(), cachedProcess.getEndTimestamp(),false) != 0
					|| process.getStatus() != cachedProcess.getStatus())
					)
			{
				// A process counts as updated when compareTimestamps reports its end timestamp
				// differs, or its status differs; both fields are copied into the snapshot so the
				// change is reported once.
				PlantProcessSrv pps = new PlantProcessSrv(process);
				pps.setUpdated(true);
				updatedPlantProcesses.add(pps);
				cachedProcess.setEndTimestamp(process.getEndTimestamp());
				cachedProcess.setStatus(process.getStatus());
			}

		}

		// Processes gone from the live list are reported removed from their snapshot copy before
		// cleanUpCache drops them.
		Iterator<Long> it2 = cachedProcesses.keySet().iterator();
		while (it2.hasNext())
		{
			Long key = it2.next();
			if (!currentProcessesHashMap.containsKey(key))
			{
				PlantProcessUI cachedProcess  = cachedProcesses.get(key);
				PlantProcessSrv pps = new PlantProcessSrv(cachedProcess);
				pps.setRemoved(true);
				updatedPlantProcesses.add(pps);
			}

		}

		cleanUpCache(cachedProcesses, currentProcessesHashMap);

		return updatedPlantProcesses;
	}

	protected static synchronized ArrayList<String> collectChangedLogEntries(HashMap<Long, LogEntry> cachedLogEntries)
	{
		ArrayList<String> updatedLogEntries;
		// add log entries not yet cached to the updated set

		Vector<LogEntry> currentLogEntries = CallbackStorage.getInstance()
				.getRealTimeLogEntries();

		// Log entries are only ever reported as new text; there is no update or removal report for
		// them.
		updatedLogEntries = new ArrayList<String>();
		HashMap<Long, LogEntry> currentLogEntriesHashMap = new HashMap<Long, LogEntry>();
		Iterator<LogEntry> it = currentLogEntries.iterator();
		while (it.hasNext())
		{
			LogEntry logEntry = it.next();
			currentLogEntriesHashMap.put(logEntry.getId(), logEntry);
			if (!cachedLogEntries.containsKey(logEntry.getId()))
			{
				updatedLogEntries.add(logEntry.getLogEntry());
				cachedLogEntries.put(logEntry.getId(), logEntry);
			}
		}

		// Ids no longer live are dropped, so an entry that reappears with the same id is reported
		// again.
		cleanUpCache(cachedLogEntries, currentLogEntriesHashMap);

		return updatedLogEntries;
	}

	/**
	 * Removes the entries from the cached map whose keys are not present
	 * <p/>
	 * in the current map
	 * @param aCachedEntries
	 * @param aCurrentEntries
	 */

	private static void cleanUpCache(HashMap aCachedEntries,HashMap aCurrentEntries)
	{
		HashMap cachedEntries = null;
		Iterator it = null;
		HashMap currentEntries = null;
		// Keys are collected first and removed afterwards, because removing from the map while
		// iterating its key set would throw ConcurrentModificationException.
		ArrayList markForCleanupEntries = new ArrayList();
		
		cachedEntries = aCachedEntries;
		
		it = cachedEntries.keySet().iterator();
		currentEntries = aCurrentEntries;

		while (it.hasNext())
		{
			// Keys are cast to Long, so both maps must use Long keys.
			Long index = (Long) it.next();
			if (!currentEntries.containsKey(index))
			{
				markForCleanupEntries.add(index);
			}
		}

		it = markForCleanupEntries.iterator();
		while (it.hasNext())
		{
			Long index = (Long) it.next();
			cachedEntries.remove(index);
		}

	}
}
