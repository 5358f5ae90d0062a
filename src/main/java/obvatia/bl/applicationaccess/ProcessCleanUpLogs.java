/*
 * Deletes old log lines and old process-log entries for a plant, using age limits read from two
 * plant settings, and reports the results to a scheduled process log file. run reads the settings
 * first, opens the log file and works out one cut-off date for each kind of entry. It then writes
 * a header, does the deletions and writes a trailer. Each kind of deletion repeats a call that
 * commits in its own new transaction until a call reports nothing deleted, and adds up the counts.
 * Any error is noted in the log and rethrown, and the log file is ended in every case.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
class ProcessCleanUpLogs implements MethodObject {

	protected static ABSResourceBundle res;

	private PlantProcess plantProcess;
	private int settingCleanUpLogDays;
	private int settingCleanUpProcessLogDays;
	private int settingLogDestination;
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
	private static final String CRLF = "\r\n";
	private static final String SPACE = " ";
	private static final String DOT = ".";
	private static final String COLON = ":";

	private IPDAbsLog pdAbsLog;
	private IPDAbsLogProcessJob pdAbsLogProcessJob;

	private int noOfProcessJobsDeleted;
	private int noOfLogLinesDeleted;

	@Override
	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
		res = ABSResourceBundle.getBundle("ProcessCleanUpLogs_Res");
	}


	@Override
	public void run() throws Exception {
		ScheduledProcessLogFile log = null;
		long absLogProcessJobID = -1;
		// log is still null here, so a missing setting is rethrown without a log message, before
		// any log file is opened.
		readSystemSettings(log, plantProcess.getPlant()); // -> No log processing involved anyway
		
		try {
			// ============= 1. Instantiate log file =============
			AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();

			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(),
					ABSStringUtils.getTimestampToString(plantProcess.getLastRun()),
					absLogProcessJobID, settingLogDestination);
			
			// ============= 2. Find clean up date =============
			log.addMessageLine("");
			Date currentDate = new Date(System.currentTimeMillis());
			// The days are subtracted from today: with CLEANUPLOGDAYS at 30, the cut-off is the
			// date 30 days before now.
			Date cleanUpDateForAbsLog = ABSDateUtils.getDatePlusDays(currentDate, -settingCleanUpLogDays);
			Date cleanUpDateForAbsProcessLog = ABSDateUtils.getDatePlusDays(currentDate, -settingCleanUpProcessLogDays);

			// ============= 3. Start the log file info =============
			logHeaderOnlyToACIIfile(log);

			// ============= 4. Delete lines from ABSLOG =============
			if (settingCleanUpLogDays > 0) {
				// A setting of zero or less skips this deletion and its log lines; the same holds
				// for the process log below.
				log.addMessageLinePlusNewLine(res.getString("msgAbsLog"));
				noOfLogLinesDeleted = deleteAbsLog(cleanUpDateForAbsLog);
				log.addMessageLinePlusNewLine(res.getString("msgCleanUp") + COLON + SPACE +
						sdf.format(cleanUpDateForAbsLog) + SPACE +
						res.getString("msgNoOfLogLinesDeleted") + COLON + SPACE + noOfLogLinesDeleted);
			}

			log.addMessageLine(CRLF);

			// ============= 5. Delete process log entries =============
			if (settingCleanUpProcessLogDays > 0) {
				log.addMessageLinePlusNewLine(res.getString("msgAbsProcessLog"));
				noOfProcessJobsDeleted = deleteAbsProcessLog(cleanUpDateForAbsProcessLog);
				log.addMessageLinePlusNewLine(res.getString("msgCleanUp") + COLON + SPACE +
						sdf.format(cleanUpDateForAbsProcessLog) + SPACE +
						res.getString("msgNoOfProcessLogsDeleted") + COLON + SPACE + noOfProcessJobsDeleted);
			}

			// ============= 6. Create trailer for the log file and clean up =============
			logTrailer(log);
		} catch (Exception e) {
			if (log != null) {
				log.addMessageLine(res.getString("msgError"));
			}
			throw e;
		} finally {
			try {
				if (log != null) {
					log.end();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}
	
	private int deleteAbsLog(Date cleanUpDateForAbsLog) throws ServerArchipelException {
		// Starting at Integer.MAX_VALUE makes the loop run at least once. It stops after the first
		// call that returns zero, so returns of 500, 500, 120 and 0 give a total of 1120.
		int absLogLines = Integer.MAX_VALUE;
		int totalLinesDeleted = 0;
		
		while (absLogLines > 0) {
			absLogLines = self(this).innerDeleteAbsLog(cleanUpDateForAbsLog);
			totalLinesDeleted += absLogLines;
		}
		
		return totalLinesDeleted;
	}
	
	/**
	 * Each call commits on its own, so rows that are already deleted stay deleted if a later call
	 * fails.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int innerDeleteAbsLog(Date cleanUpDateForAbsLog) throws ServerArchipelException {
		return pdAbsLog.deleteAbsLog(cleanUpDateForAbsLog, plantProcess);
	}
	
	private int deleteAbsProcessLog(Date cleanUpDateForAbsProcessLog) throws ServerArchipelException {
		// Works like deleteAbsLog: it loops on the process-log deletion until a call returns zero
		// and sums the results.
		int absLogLines = Integer.MAX_VALUE;
		int totalLinesDeleted = 0;
		
		while (absLogLines > 0) {
			absLogLines = self(this).innerDeleteAbsProcessLog(cleanUpDateForAbsProcessLog);
			totalLinesDeleted += absLogLines;
		}
		
		return totalLinesDeleted;
	}
	
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int innerDeleteAbsProcessLog(Date cleanUpDateForAbsProcessLog) throws ServerArchipelException {
		return pdAbsLogProcessJob.deleteAbsProcessLog(cleanUpDateForAbsProcessLog, plantProcess);
	}
	
	public void logHeaderOnlyToACIIfile(ScheduledProcessLogFile log) throws Exception {
		// These header lines go only to the ASCII file: the process label, the plant code and the
		// system user's name, each ended with CRLF, then a blank line.
		log.addMessageLineOnlyInASCIIfile(res.getString("msgProcess") + CRLF);
		log.addMessageLineOnlyInASCIIfile(res.getString("msgPlant") + COLON + SPACE + plantProcess.getPlant().getCode() + CRLF);
		log.addMessageLineOnlyInASCIIfile(res.getString("msgSystemUser") + COLON + SPACE + AppServer.getInstance().getSysUserName(plantProcess.getSystemUserID()) + CRLF);
		log.addMessageLineOnlyInASCIIfile(CRLF);
	}

	public void logTrailer(ScheduledProcessLogFile log) throws Exception {
		log.addMessageLine("");
	}
	
	public void readSystemSettings(ScheduledProcessLogFile log, Plant plant) throws Exception {
		try {
			// Each setting is read on its own, so the message can name the setting that failed
			// before the exception is rethrown.
			this.settingCleanUpLogDays = AppServer.getInstance().getIntSettingValue(plant, "CLEANUPLOGDAYS");
		} catch (Exception e) {
			if (log != null) {
				log.addMessageLine(messExportStoppedForSystemSetting("msgErrSetting", "CLEANUPLOGDAYS"));
			}
			throw e;
		}
		try {
			this.settingCleanUpProcessLogDays = AppServer.getInstance().getIntSettingValue(plant, "CLEANUPPROCESSLOGDAYS");
		} catch (Exception e) {
			if (log != null) {
				log.addMessageLine(messExportStoppedForSystemSetting("msgErrSetting", "CLEANUPPROCESSLOGDAYS"));
			}
			throw e;
		}
		// The log destination is read here and used by run when it creates the log file.
		this.settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plant);
	}

	private String messExportStoppedForSystemSetting(String resMsg, String sysSetting) {
		// Builds the resource text, a space, the setting name and a full stop, for example the
		// msgErrSetting text followed by " CLEANUPLOGDAYS.".
		return res.getString(resMsg) + SPACE + sysSetting + DOT;
	}
}
