package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IPlantProcess;

import java.rmi.RemoteException;
import java.sql.Timestamp;

/**
 * The application server as a RemoteBridge target without a session: login and logout of the
 * clients, versions, and the calls of the other servers of its cluster (process start and kill,
 * heart beats).
 */
public interface IAppServer {

	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion) throws RemoteException, ServerArchipelException;

	/** The desktop login that, with checkChangePassword, demands a new password when the user's must change or has expired. */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient,
			String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword)
			throws RemoteException, ServerArchipelException;

	/** Login of the web tier and the REST clients: a transparent session, which takes no user licence. */
	UserSession loginTransparentUser(String userName, String passwordDecrypted, String stationNo, String ipAddress, boolean reconnect)
			throws Exception;

	/**
	 * Takes the session UUID rather than a UserSession and declares no checked exception.
	 */
	void logout(String sessionUUID);

	String getServerVersion();

	String getDatabaseVersion();

	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException;

	/**
	 * Takes the plant process ID and, unlike startProcess, declares no ServerArchipelException.
	 */
	IHeartBeat killProcess(long plantProcessId);

	/**
	 * Takes the master's heart beat and returns this server's heart beat.
	 */
	IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat);
}
