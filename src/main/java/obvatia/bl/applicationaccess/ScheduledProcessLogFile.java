package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

/**
 * The log of one process run. Depending on the log destination (system setting LOGDESTINATION of
 * the plant) its lines go to a text file, to the process-log tables (a part of the
 * ABSLOGPROCESSJOB whose id the caller gives), or to both:
 * <ul>
 * <li>0: database only</li>
 * <li>1: file only (also the default, and always so when no process-log job exists)</li>
 * <li>2: database and file</li>
 * </ul>
 * The file is named {@code <name>_<timestamp><suffix>.log} and lies in the given folder, or in
 * the server's log folder when none is given.
 */
public class ScheduledProcessLogFile implements IScheduledProcessLogFile {

	public static final int LOG_DESTINATION_DATABASE = 0;
	public static final int LOG_DESTINATION_FILE = 1;
	public static final int LOG_DESTINATION_FILE_AND_DATABASE = 2;
	/**
	 * Read per plant as an integer setting by getSettingLogDestination.
	 */
	private static final String SETTING_LOG_DESTINATION = "LOGDESTINATION";
	/**
	 * The file always uses CRLF line ends, whatever the platform the server runs on.
	 */
	private static final String CRLF = "\r\n";

	private final String logName;
	private final String logFileName;
	private final int defaultPriority;
	private final long absLogProcessJobID;
	private final int settingLogDestination;
	/**
	 * Stays -1 until the database part is created, and stays so when the log goes to the file
	 * only.
	 */
	private long absLogProcessJobPartID = -1;
	private Writer writer;
	private File file;
	/**
	 * Once true, file writes are dropped and end() does nothing more.
	 */
	private boolean ended;

	/**
	 * Log file of a plant process run: its process's log-file name, the time of its last run and a
	 * suffix such as "_Ok" or "_Failed". The destination is the plant's setting.
	 */
	public ScheduledProcessLogFile(PlantProcess plantProcess, String suffix) throws ServerArchipelException {
		// Without a process definition the name is "PlantProcess" plus the id, e.g.
		// "PlantProcess42". A null log-file name becomes "process" in the main constructor. The
		// priority is 0, and no folder or sub-file name is given.
		this(plantProcess.getProcess() != null ? plantProcess.getProcess().getLogFileName() : "PlantProcess" + plantProcess.getID(),
				timestampOf(plantProcess.getLastRun()), suffix, 0,
				plantProcess.getAbsLogProcessJob() != null ? plantProcess.getAbsLogProcessJob().getID() : -1,
				getSettingLogDestination(plantProcess.getPlant()), null, null);
	}

	public ScheduledProcessLogFile(ContextScheduleProcessLog context) throws ServerArchipelException {
		// openJob creates the process-log job, if any, before the main constructor opens the file.
		this(context.getLogName(), context.getTimeStamp(), context.getSuffix(), context.getPriority(),
				openJob(context), destinationOf(context), context.getFolder(), context.getSubFileName());
	}

	/**
	 * No suffix, normal priority and the server's log folder.
	 */
	public ScheduledProcessLogFile(String logName, String timeStamp, long absLogProcessJobID, int settingLogDestination)
			throws ServerArchipelException {
		this(logName, timeStamp, null, 0, absLogProcessJobID, settingLogDestination, null, null);
	}

	public ScheduledProcessLogFile(String logName, String timeStamp, long absLogProcessJobID, int settingLogDestination,
			String folder) throws ServerArchipelException {
		this(logName, timeStamp, null, 0, absLogProcessJobID, settingLogDestination, folder, null);
	}

	/** A log without a process-log job: only the file is written. */
	public ScheduledProcessLogFile(String logName, String timeStamp, String suffix, int priority, int settingLogDestination)
			throws ServerArchipelException {
		this(logName, timeStamp, suffix, priority, -1, settingLogDestination, null, null);
	}

	public ScheduledProcessLogFile(String logName, String timeStamp, String suffix, int priority, long absLogProcessJobID,
			int settingLogDestination) throws ServerArchipelException {
		this(logName, timeStamp, suffix, priority, absLogProcessJobID, settingLogDestination, null, null);
	}

	public ScheduledProcessLogFile(String logName, String timeStamp, String suffix, int priority, long absLogProcessJobID,
			int settingLogDestination, String folder) throws ServerArchipelException {
		this(logName, timeStamp, suffix, priority, absLogProcessJobID, settingLogDestination, folder, null);
	}

	/**
	 * @param logName        name of the log (file name start, and the process name of the log part)
	 * @param timeStamp      time mask put into the file name; none when null or empty
	 * @param suffix         appended to the file name, e.g. "_Ok"; none when null
	 * @param priority       priority of the lines added without one (-1 or 0: normal)
	 * @param absLogProcessJobID the process-log job to write to, -1 when none
	 * @param settingLogDestination 0 database, 1 file, 2 both
	 * @param folder         folder of the file; the log folder when null
	 * @param subFileName    process name shown for the log part in the database; logName when null
	 */
	public ScheduledProcessLogFile(String logName, String timeStamp, String suffix, int priority, long absLogProcessJobID,
			int settingLogDestination, String folder, String subFileName) throws ServerArchipelException {
		// For example, a null name with no timestamp and suffix "_Ok" gives "process_Ok.log".
		this.logName = logName == null ? "process" : logName;
		this.defaultPriority = priority;
		// Kept as given, even when the destination falls back to file only below.
		this.absLogProcessJobID = absLogProcessJobID;
		// Without a job nothing can go to the database, so the file is always written.
		this.settingLogDestination = absLogProcessJobID > 0 ? settingLogDestination : LOG_DESTINATION_FILE;

		StringBuilder name = new StringBuilder(this.logName);
		if (timeStamp != null && !timeStamp.isEmpty())
			name.append('_').append(timeStamp);
		if (suffix != null)
			name.append(suffix);
		name.append(".log");
		// Removes the characters \ / : * ? " < > | that Windows forbids in file names. For
		// example, logName "Price/Update" with suffix "_Ok" gives "PriceUpdate_Ok.log".
		// getLogFileName returns this cleaned name.
		this.logFileName = name.toString().replaceAll("[\\\\/:*?\"<>|]", "");

		if (writesToFile()) {
			String dir = folder;
			// An empty folder counts as none.
			if (dir == null || dir.isEmpty())
				dir = ABSFolders.getInstance().getLogFolder();
			// Falls back to the working directory when the server's log folder is unset too.
			File directory = new File(dir == null || dir.isEmpty() ? "." : dir);
			// When the folder cannot be created the constructor throws, so a file destination
			// never goes without its file.
			if (!directory.isDirectory() && !directory.mkdirs())
				throw new ServerArchipelException("Cannot create the log folder " + directory.getAbsolutePath());
			try {
				file = new File(directory, logFileName);
				// Opened in append mode: a second log with the same name continues the existing
				// file rather than replacing it. The timestamp is only to the minute, so this can
				// happen. UTF-8 is set so the platform default charset does not matter.
				writer = new OutputStreamWriter(new FileOutputStream(file, true),
						StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new ServerArchipelException("Cannot open the log file " + logFileName, e);
			}
		}
		// The database part is created only after the file has opened, so a file error leaves no
		// part row behind.
		if (writesToDatabase()) {
			AbsLogProcessJobPart part = new AbsLogProcessJobPart();
			part.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobID));
			part.setProcessName(subFileName != null ? subFileName : this.logName);
			part = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(part);
			// Lines are written under this part id, not the job id.
			absLogProcessJobPartID = part.getID();
		}
	}

	private static String timestampOf(Timestamp ts) {
		// A process that has never run is named after the current time.
		Timestamp t = ts != null ? ts : new Timestamp(System.currentTimeMillis());
		// The timestamp has minute resolution: hour 9 and minute 5 give "<date>_09h05". It
		// contains no ':', so the cleaning above leaves it whole. A new formatter is made on each
		// call because SimpleDateFormat is not thread-safe.
		return new java.text.SimpleDateFormat("yyyyMMdd'_'HH'h'mm").format(t);
	}

	private static long openJob(ContextScheduleProcessLog context) {
		// -1 means no job, and the main constructor then writes the file only.
		if (!context.isCreateLogProcessJob())
			return -1;
		int destination = destinationOf(context);
		// A file-only destination needs no job, so none is created.
		if (destination == LOG_DESTINATION_FILE)
			return -1;
		ContextAbsLogProcessJobCreation creation = new ContextAbsLogProcessJobCreation(context.getLogName());
		creation.setMobileDeviceCode(context.getMobileDeviceCode());
		if (context.getPlant() != null)
			creation.setPlantID(context.getPlant().getID());
		AbsLogProcessJob job = Main.getBean(LogProcessJob.class).createAbsLogProcessJobObject(creation);
		// A null result counts as no job.
		return job != null ? job.getID() : -1;
	}

	private static int destinationOf(ContextScheduleProcessLog context) {
		// Without a plant the setting cannot be read, so the file is used.
		return context.getPlant() != null ? getSettingLogDestination(context.getPlant()) : LOG_DESTINATION_FILE;
	}

	/**
	 * The log destination setting of the plant; file only when the plant or the setting is
	 * missing or out of range.
	 */
	public static int getSettingLogDestination(Plant plant) {
		if (plant == null)
			return LOG_DESTINATION_FILE;
		try {
			int value = AppServer.getInstance().getIntSettingValue(plant, SETTING_LOG_DESTINATION);
			// Values outside 0..2, e.g. 5, fall back to file only.
			return value >= LOG_DESTINATION_DATABASE && value <= LOG_DESTINATION_FILE_AND_DATABASE ? value : LOG_DESTINATION_FILE;
		} catch (Exception e) {
			return LOG_DESTINATION_FILE;
		}
	}

	private boolean writesToFile() {
		// True for both FILE and FILE_AND_DATABASE.
		return settingLogDestination != LOG_DESTINATION_DATABASE;
	}

	private boolean writesToDatabase() {
		// A destination that includes the database still needs a job id above 0, matching the
		// fallback in the constructor.
		return absLogProcessJobID > 0 && settingLogDestination != LOG_DESTINATION_FILE;
	}

	private void writeFile(String text) throws ServerArchipelException {
		// Writes after end(), or when no file is open, are dropped without an error.
		if (writer == null || ended)
			return;
		try {
			writer.write(text);
			// Flushed after each write, so the file holds every line up to the last one even if
			// end() is never called.
			writer.flush();
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write the log file " + logFileName, e);
		}
	}

	private void writeDatabase(String msg, int priority) throws ServerArchipelException {
		// Also requires a part id above 0, so nothing is written without a part.
		if (writesToDatabase() && absLogProcessJobPartID > 0)
			Main.getBean(LogProcessJob.class).writeAbsProcessLogLineToDB(absLogProcessJobPartID, msg, priority);
	}

	public void addMessageLine(String msg) throws ServerArchipelException {
		// Uses the priority given at construction.
		addMessageLine(msg, defaultPriority);
	}

	public void addMessageLine(String msg, int priority) throws ServerArchipelException {
		addMessageLine(msg, priority, true);
	}

	/**
	 * Adds a line; with newLine a line end follows it in the file. The database gets the line as
	 * one row (split by LogProcessJob when long).
	 */
	public void addMessageLine(String msg, int priority, boolean newLine) throws ServerArchipelException {
		// A null message is logged as an empty line.
		String text = msg == null ? "" : msg;
		// newLine affects only the file; the database row never carries the line end.
		writeFile(newLine ? text + CRLF : text);
		// The file is written first, so a file error throws before the database row is written.
		writeDatabase(text, priority);
	}

	public void addMessageLinePlusNewLine(String msg) throws ServerArchipelException {
		addMessageLine(msg, defaultPriority, true);
	}

	public void addMessageLinePlusNewLine(String msg, int priority) throws ServerArchipelException {
		addMessageLine(msg, priority, true);
	}

	/** Layout text (blank lines, separators) that has no meaning in the database log. */
	public void addMessageLineOnlyInASCIIfile(String msg) throws ServerArchipelException {
		// No line end is added and nothing goes to the database.
		writeFile(msg == null ? "" : msg);
	}

	/** A price line of a price update: product, size and finishing, the old and the new price. */
	public void addLinePrice(String productCode, String productDesc, String sizeCode, String finMethCode, double priceOld,
			double priceNew) throws ServerArchipelException {
		// Tab-separated columns. String.join prints a null code as "null", and the prices print as
		// Double text, e.g. 12.5 and 13.0 end the line "12.5\t13.0".
		addMessageLinePlusNewLine(String.join("\t", productCode, productDesc, sizeCode, finMethCode,
				String.valueOf(priceOld), String.valueOf(priceNew)));
	}

	/** A price line with a text (e.g. the reason why the price was not changed) instead of a new price. */
	public void addLinePrice(String productCode, String productDesc, String sizeCode, String finMethCode, double priceOld,
			String message) throws ServerArchipelException {
		// A null message becomes an empty last column, while null codes still print as "null".
		addMessageLinePlusNewLine(String.join("\t", productCode, productDesc, sizeCode, finMethCode,
				String.valueOf(priceOld), message == null ? "" : message));
	}

	/** A price line of a wearer's inventory: customer, wearer and product columns, old and new price. */
	public void addLinePrice(String customer, String wearer, String employment, String productCode, String productDesc,
			String sizeCode, String finMethCode, double priceOld, double priceNew) throws ServerArchipelException {
		// Nine columns: customer, wearer and employment come before the columns of the shorter
		// form.
		addMessageLinePlusNewLine(String.join("\t", customer, wearer, employment, productCode, productDesc, sizeCode,
				finMethCode, String.valueOf(priceOld), String.valueOf(priceNew)));
	}

	/**
	 * The same nine columns, with a text in place of the new price.
	 */
	public void addLinePrice(String customer, String wearer, String employment, String productCode, String productDesc,
			String sizeCode, String finMethCode, double priceOld, String message) throws ServerArchipelException {
		addMessageLinePlusNewLine(String.join("\t", customer, wearer, employment, productCode, productDesc, sizeCode,
				finMethCode, String.valueOf(priceOld), message == null ? "" : message));
	}

	public void end() throws ServerArchipelException {
		end(false);
	}

	/**
	 * Closes the file and sets the end time of the process-log job. With deleteIfEmpty an empty
	 * file is removed.
	 */
	public void end(boolean deleteIfEmpty) throws ServerArchipelException {
		// A second call returns at once, so the job end time is set only once.
		if (ended)
			return;
		// Set before closing, so a failed close still counts as ended and later writes are
		// dropped.
		ended = true;
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				// A close error is only logged; the empty check and the job end time still follow.
				ExceptionHandlerServer.handleWithLogOnly(e, "Closing log file " + logFileName);
			}
			// Only a zero-byte file counts as empty; a file holding one blank line is kept. A file
			// appended to under the same name also counts the bytes of the earlier log.
			if (deleteIfEmpty && file != null && file.length() == 0)
				file.delete();
		}
		// The end time is set whenever a job id above 0 was given, even when the destination fell
		// back to file only.
		if (absLogProcessJobID > 0)
			Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
	}

	/** The file written, null when the log goes to the database only. */
	public File getFile() {
		return file;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public String getLogName() {
		return logName;
	}

	/**
	 * The id as given, even when the log went to the file only.
	 */
	public long getAbsLogProcessJobID() {
		return absLogProcessJobID;
	}
}
