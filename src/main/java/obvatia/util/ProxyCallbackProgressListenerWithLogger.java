/*
 * Wraps a progress callback so that each message and the end of a process are also written to a
 * ScheduledProcessLogFile. Each constructor builds that log file once. It uses either the plant's
 * log-destination setting, creating a new log process job when the setting allows, or an existing
 * job passed in. The job ID is kept in a field and handed to the log file. setMessage and
 * setDebugMessage forward to the parent first and then log, and endProcess ends the log unless the
 * session has logged out.
 */
package obvatia.util;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ProxyCallbackProgressListenerWithLogger extends ProxyCallbackProgressListener {
	/**
	 * Package-visible, so other code in the package can replace it, which is why the message and
	 * end methods check it for null before use.
	 */
	ScheduledProcessLogFile processingLog = null;
	/**
	 * Stays -1 when no job is created or passed in; otherwise holds the job's ID and is passed
	 * into the log file.
	 */
	private long absLogProcessJobID = -1;

	
	private ScheduledProcessLogFile prepareScheduledProcessLogFile(String dialogCode, String logName, Session session, boolean useDefaultFolder) throws ServerArchipelException {
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
		
		AbsLogProcessJob absLogProcessJob = null;
		// Settings of -1 and 1 skip job creation and leave the ID at -1; any other value creates a
		// job for the dialog code.
		if ( settingLogDestination > -1 &&
			 settingLogDestination != 1 ) { 
			// create the log process job
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess =																		
					 new ContextAbsLogProcessJobCreation(dialogCode);
			absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			// A null job from the factory also leaves the ID at -1.
			absLogProcessJobID = absLogProcessJob != null ? absLogProcessJob.getID() : -1;  
		}
		
		// Minute precision, so two logs opened under the same name within one minute share a
		// timestamp; the job-based variant below adds seconds.
		final String timeStamp = DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now());
		if ( !useDefaultFolder ) {
			String folder = logName; //use logName as folder
			// With an empty configured log folder the log name alone is used as a relative folder;
			// otherwise it is nested under the configured folder.
			if ( ABSFolders.getInstance().getLogFolder().length() > 0 ) {
				folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + folder ;					
			}
			return new ScheduledProcessLogFile(logName, timeStamp, absLogProcessJobID, settingLogDestination, folder);
		}
		// A null folder leaves the location to ScheduledProcessLogFile.
		return new ScheduledProcessLogFile(logName, timeStamp, absLogProcessJobID, settingLogDestination, null);
	}
	
	public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, String dialogCode, String logName, Session session) throws ServerArchipelException {
		this(pl, dialogCode, logName, session, false);
	}
	
	public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, String dialogCode, String logName, Session session, boolean useDefaultFolder) throws ServerArchipelException {
		super(pl);
			// The log file is prepared after the parent is set up, so a failure here throws out of
			// the constructor.
			processingLog = prepareScheduledProcessLogFile(dialogCode, logName, session, useDefaultFolder);
	}

	public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, AbsLogProcessJob absLogProcessJob, String logName, boolean useDefaultFolder) throws ServerArchipelException {
		super(pl);
		processingLog = prepareScheduledProcessLogFile(absLogProcessJob, logName, useDefaultFolder);
	}
	
	private ScheduledProcessLogFile prepareScheduledProcessLogFile(AbsLogProcessJob absLogProcessJob, String logName, boolean useDefaultFolder) throws ServerArchipelException {
		// Without a job the destination stays 1 and the ID keeps its current value; a job gives 2
		// when it also writes to a file, else 0.
		int settingLogDestination = 1;
		
		if ( absLogProcessJob != null ) {
			absLogProcessJobID = absLogProcessJob.getID();
			settingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 
																	0; 
		}
		
		final String timeStamp = DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm'm'ss").format(LocalDateTime.now());
		if ( !useDefaultFolder ) {
			String folder = logName; //use logName as folder
			if ( ABSFolders.getInstance().getLogFolder().length() > 0 ) {
				folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + folder ;					
			}
			return new ScheduledProcessLogFile(logName, timeStamp, absLogProcessJobID, settingLogDestination, folder);
		}
		return new ScheduledProcessLogFile(logName, timeStamp, absLogProcessJobID, settingLogDestination, null);
	}

	@Override
	public void setMessage(String msg) {
		// Parent handling runs first; logging sits in finally so the line is still written if the
		// parent throws, and logging errors are only logged, so they never escape or replace the
		// parent's exception.
		try{
			super.setMessage(msg);
		} finally {
			if(processingLog != null) {
				try {
					// a leading '~' or '^' marks the message level and is stripped before logging
					if(msg != null && msg.length()>0 && (msg.charAt(0) == '~' || msg.charAt(0) == '^') ) {
						// "~" lines are logged at level 3 and "^" lines at level 2; all others,
						// null and empty included, are logged unchanged at level 1. For example
						// "~Done" logs "Done" at level 3.
						if ( msg.charAt(0) == '~' ) {
							processingLog.addMessageLine(msg.substring(1), 3, true);								
						} else {
							processingLog.addMessageLine(msg.substring(1), 2, true);
						}
					} else {
						processingLog.addMessageLine(msg, 1, true);
					}
					// Checked after every message, so once cancelled each later message is
					// followed by another "Process cancelled." line.
					if ( pl != null && pl.isProcessCancelled() ) processingLog.addMessageLine("Process cancelled.", 1, true);
				} catch (ServerArchipelException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
		}
	}
	
	/**
	 * Passes the text to the parent's setMessage unchanged, prefix included, but logs it at level
	 * 5 with one leading '~' or '^' removed.
	 */
	public void setDebugMessage(String msg) {
		try{
			super.setMessage(msg);
		} finally {
			if(processingLog != null) {
				try {
					String str = msg; 
					if(msg != null && msg.length()>0 && (msg.charAt(0) == '~' || msg.charAt(0) == '^') ) {
						str = msg.substring(1);
					} 
					processingLog.addMessageLine(str, 5, true);								
				} catch (ServerArchipelException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
		}
	}

	@Override
	public void endProcess(Session session) {
		try{
			// With a logged-out session neither the parent's end handling nor processingLog.end
			// runs.
			if (!session.isLogout()) { 
				super.endProcess(session);
			}
		} finally {
			if (!session.isLogout() && processingLog != null) {
				try {
					processingLog.end();
				} catch (ServerArchipelException e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
		}
	}
}
