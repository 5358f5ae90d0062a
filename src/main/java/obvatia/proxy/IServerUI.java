/*
 * Lets server code push state to a display without depending on its widgets: connection counts and
 * limits, state, messages, users and plant processes.
 */
package obvatia.proxy;

import java.sql.Timestamp;

/**
 * What the server shows in its console window (FrameServer): state, messages, connected users
 * and running plant processes.
 */
public interface IServerUI {

	void setConnectionsSingleOpened(long openedConnections);

	void setConnectionsFullOpened(long openedConnections);

	void setMaxConnectionsSingle(long maxConnections);

	void setMaxConnectionsFull(long maxConnections);

	void setServerVersion(String serverVersion);

	void showState(int state);

	void beginWaitCursor();

	void endWaitCursor();

	void addMessage(String msg);

	/**
	 * Users are later updated and removed by sessionID alone, so the same id must be passed in all
	 * three calls.
	 */
	void addUser(String userName, long sessionID, boolean isSingleTask, String stationName);

	void updateUser(long sessionID, String stationName);

	void removeUser(long sessionID);

	/**
	 * updatePlantProcess and removePlantProcess find a row only by this executionId.
	 */
	void addPlantProcess(long executionId, String plant, String plantProcessDescription, Timestamp startTimestamp,
			Timestamp endTimestamp, int status);

	void updatePlantProcess(long executionId, Timestamp endTimestamp, int status);

	void removePlantProcess(long executionId);

	void setUserNamePassword(String dbUser, String dbPassword);

	void updateUI();

	void setTitle(String hostName, int portNumber, String dbSID, String dbUser);

	void enableButtons(boolean enable);
}
