package obvatia.bl;

import obvatia.bl.session.DatabaseSettingsLoggingInfo;

/**
 * The server manager as the server GUI (MainUI/FrameServer) reaches it through RemoteBridge,
 * without a session.
 */
public interface IServerMgr {

	/** 0 stopped, 1 starting, 2 running, 3 stopping. */
	int getServerState();

	String getDBSid();

	String getDBUser();

	boolean isGeneralLoggingEnabled();

	DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings();

	void updateLoggingSettings(boolean generalLogging, DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo);
}
