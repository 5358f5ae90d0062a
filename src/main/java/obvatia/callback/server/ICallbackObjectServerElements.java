package obvatia.callback.server;

import java.util.ArrayList;

/**
 * The changes sent to the server GUI at one poll: users (User), log lines and processes.
 */
public interface ICallbackObjectServerElements {

	/**
	 * A raw list; its elements are User changes, as the interface comment says.
	 */
	void setUsers(ArrayList users);

	ArrayList getUsers();

	void setLogs(ArrayList<String> logs);

	ArrayList<String> getLogs();

	void setProcesses(ArrayList<PlantProcessSrv> processes);

	ArrayList<PlantProcessSrv> getProcesses();
}
