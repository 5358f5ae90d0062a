package obvatia.bl;

import obvatia.bl.session.DatabaseSettingsLoggingInfo;

/**
 * The server manager as the server GUI (MainUI/FrameServer) reaches it through RemoteBridge,
 * without a session.
 */
public interface IServerMgr {

	/** 0 running, 1 starting, 2 stopping, 3 stopped (ServerMgr.STATE_*). */
	int getServerState();

	/**
	 * ServerMgr takes it from DBUrl: the part after the last ':' and before any ';'.
	 */
	String getDBSid();

	String getDBUser();

	boolean isGeneralLoggingEnabled();

	DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings();

	void updateLoggingSettings(boolean generalLogging, DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo);
}
