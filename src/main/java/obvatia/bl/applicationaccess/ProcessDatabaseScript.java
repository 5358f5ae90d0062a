/*
 * Runs one of a plant process's pre, scheduled or post database scripts and reports progress both
 * to a callback listener and to a log file. run reads the log destination setting, loads the
 * chosen script, registers a log process job when the setting asks for one, opens a log file named
 * after the script and the session, then executes the script and reports success, cancellation or
 * error. Closing the log and ending the progress run always happen at the end. The log helpers
 * accept a null log file, and their write errors go only to the server log.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Contains all methods for executing Post, Schedule or Pre Scripts.
 */

@Service
@Scope("prototype")
class ProcessDatabaseScript implements MethodObject {

	protected static ABSResourceBundle res = ABSResourceBundle.getBundle("DatabaseScripts_Res");

	private Session session = AppServer.getCurrentSession();
	private int settingLogDestination;
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMdd'_'HH'h'mm");
	private static final String PROCESSES_FOLDER = "processes";
	private IPDDatabaseScript pdDatabaseScript;

	/**
	 * Executes the pre, scheduled or post script of the plant process.
	 * 
	 * @param callbackObj
	 * @param plantProcess
	 * @param scriptType
	 *            - 1 pre script, 2 scheduled script, 3 post script
	 * @throws Exception
	 */
	public void run(CallbackObject callbackObj, PlantProcess plantProcess, int scriptType) throws Exception {
		String processName = "";

		// Has to run first, because both the log job decision below and createLogFile read
		// settingLogDestination.
		readSystemSettings(plantProcess.getPlant());

		final ProxyCallbackProgressListener proxyPL;
		proxyPL = new ProxyCallbackProgressListener(callbackObj);

		long absLogProcessJobID = -1;

		// A scriptType other than 1, 2 or 3 loads nothing and leaves the name empty, and the
		// execute switch below then runs no script.
		switch (scriptType) {
		case 1:
			pdDatabaseScript.load(plantProcess.getPreScript());
			processName = plantProcess.getPreScript().getCode() + " " + plantProcess.getPreScript().getDescription();
			break;
		case 2:
			pdDatabaseScript.load(plantProcess.getScheduledScript());
			processName = plantProcess.getScheduledScript().getCode() + " "
					+ plantProcess.getScheduledScript().getDescription();
			break;
		case 3:
			pdDatabaseScript.load(plantProcess.getPostScript());
			processName = plantProcess.getPostScript().getCode() + " " + plantProcess.getPostScript().getDescription();
			break;
		}

		if (!processName.isEmpty()) {
			// Caps the name at 89 characters; for example, a 120-character "code description"
			// keeps its first 89.
			processName = processName.substring(0, processName.length() > 89
					? 89
					: processName.length());
		}

		//Open Log File
		if ((settingLogDestination > -1 && settingLogDestination != 1)) {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("DatabaseScripts");
			contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
			contextAbsLogprocess.setPlantProcessID(plantProcess.getID());
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
				absLogProcessJob.setWorkstation(null);
				absLogProcessJob.setPlantProcess(plantProcess);
			}
		}

		ScheduledProcessLogFile logProcessing = null;
		try {
			proxyPL.startProcess();

			if (plantProcess.getScheduledScript() != null)
				if ("ENCRYP".equals(plantProcess.getScheduledScript().getCode()))
					showMessage(proxyPL, logProcessing, res.getString("msgProcessDataMasking"), false);

			// Only "processes" is passed as the directory; createLogFile may return null, and in
			// that case the later messages go only to the listener.
			logProcessing = createLogFile("processes", processName, absLogProcessJobID); // Escritura del archivo
			switch (scriptType) {
			case 1:
				pdDatabaseScript.executeScript(plantProcess.getPreScript());
				break;
			case 2:
				pdDatabaseScript.executeScript(plantProcess.getScheduledScript());
				break;
			case 3:
				pdDatabaseScript.executeScript(plantProcess.getPostScript());
				break;
			}
			showMessage(proxyPL, logProcessing, res.getString("msgScriptSuccess"), false);
		} catch (ProcessCancelledException pce) {
			// A cancellation is shown as an error message and is not passed to the exception
			// handler.
			showMessage(proxyPL, logProcessing, pce.getMessage(), true);
		} catch (Exception ex) {
			showMessage(proxyPL, logProcessing, res.getString("msgScriptError") + "\n" + ex.getMessage(), true);
			ExceptionHandlerServer.handle(ex, ex.getMessage());
		} finally {
			try {
				if (logProcessing != null) {
					logProcessing.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
			// Runs on success, cancellation and error alike, after the log has been closed.
			proxyPL.endProcess(session);
		}
	}

	public void readSystemSettings(Plant plant) {
		settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plant);
	}



	/**
	 * Creates the log file for this process
	 */
	protected synchronized ScheduledProcessLogFile createLogFile(String directory, String fileName, long absLogProcessJobID) {
		java.util.Calendar cal = ABSCalendar.getInstance();
		String logMask = sdf.format(cal.getTime()); // File mask
		// Removes characters that cannot appear in a file name, such as backslashes, slashes,
		// colons, quotes, angle brackets, dots and parentheses; for example, "A/B: test" becomes
		// "AB test".
		fileName = fileName.replaceAll("\\\\|/|:|/(?)/|\"|<|>|/|[(.*?/|)]|", "");
		String folder = null;
		if (ABSFolders.getInstance().getLogFolder().length() > 0)
			folder = ABSFolders.getInstance().getLogFolder() + directory; //Log File stored in a folder "processes"
		else
			folder = directory;

		String subFileName = null;

		subFileName = fileName;
		// subFileName keeps the cleaned name, while the file name adds the session's object ID so
		// that sessions write to separate files.
		fileName = fileName + session.getObjectID(); // the session ID is added to the file name

		try {
			return new ScheduledProcessLogFile(fileName, logMask, null, 0,
					absLogProcessJobID, settingLogDestination, folder, subFileName);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return null;
	}

	/**
	 * Adds message to the log file and to the progress bar (if exists)
	 */
	protected void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message,
			boolean error) {
		if (proxyPL != null) {
			if (error)
				proxyPL.setErrorMessage(message);
			else
				proxyPL.setMessage(message);
		}
		if (fw != null)
			addToLog(fw, message, 1);
	}

	/**
	 * Adds message to the log file
	 */
	protected void addToLog(ScheduledProcessLogFile fw, String message) {
		// Uses priority -1 when no priority is given.
		addToLog(fw, message, -1);
	}

	/**
	 * Adds message to the log file
	 */
	protected void addToLog(ScheduledProcessLogFile fw, String message, int priority) {
		try {
			// fw must not be null here; a null check is made only in showMessage.
			fw.addMessageLinePlusNewLine(message, priority);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

}
