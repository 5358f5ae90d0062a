/*
 * Holds four logging switches as a two-by-two grid: DB session logging and stack trace logging,
 * each for the application servers and for the report servers. No switch depends on another. The
 * no-arg constructor leaves all four false, which means no logging, and the four-argument
 * constructor sets them all at once.
 */
package obvatia.bl.session;

import java.io.Serializable;

/**
 * The database logging switches (DATABASESETTINGS): whether DB sessions and their stack traces
 * are logged, for the application servers and the report servers.
 */
public class DatabaseSettingsLoggingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean logDBSessionAppServer;
	private boolean logDBSessionRepServer;
	private boolean logStackTraceAppServer;
	private boolean logStackTraceRepServer;

	public DatabaseSettingsLoggingInfo() {
	}

	/**
	 * All four parameters are booleans, so passing them in the wrong order still compiles and
	 * silently switches the wrong logging. The order is app session, report session, app stack
	 * trace, report stack trace.
	 */
	public DatabaseSettingsLoggingInfo(boolean logDBSessionAppServer, boolean logDBSessionRepServer,
			boolean logStackTraceAppServer, boolean logStackTraceRepServer) {
		this.logDBSessionAppServer = logDBSessionAppServer;
		this.logDBSessionRepServer = logDBSessionRepServer;
		this.logStackTraceAppServer = logStackTraceAppServer;
		this.logStackTraceRepServer = logStackTraceRepServer;
	}

	public boolean isLogDBSessionAppServer() {
		return logDBSessionAppServer;
	}

	public void setLogDBSessionAppServer(boolean logDBSessionAppServer) {
		this.logDBSessionAppServer = logDBSessionAppServer;
	}

	public boolean isLogDBSessionRepServer() {
		return logDBSessionRepServer;
	}

	public void setLogDBSessionRepServer(boolean logDBSessionRepServer) {
		this.logDBSessionRepServer = logDBSessionRepServer;
	}

	public boolean isLogStackTraceAppServer() {
		return logStackTraceAppServer;
	}

	public void setLogStackTraceAppServer(boolean logStackTraceAppServer) {
		this.logStackTraceAppServer = logStackTraceAppServer;
	}

	public boolean isLogStackTraceRepServer() {
		return logStackTraceRepServer;
	}

	public void setLogStackTraceRepServer(boolean logStackTraceRepServer) {
		this.logStackTraceRepServer = logStackTraceRepServer;
	}
}
