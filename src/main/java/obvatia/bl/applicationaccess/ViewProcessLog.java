/*
 * Writes a business process log into a text file: a header describing the job, then each part's
 * lines. The file uses the charset chosen by the EXPORTCHARSET setting. Every header and log line
 * is sent to the progress listener before it is written and flushed. The constructor resolves the
 * resource bundle for the session language and the charset. viewProcessLog then loads the job and
 * its parts, names and fills the file, and finally ends the listener's process and closes the
 * streams. The remaining helpers pad strings and create or write separate log files.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This is the service responsible for exporting a business process log into a text file. The file is written to the
 * system temp folder, or to the user print jobs folder if no temp folder is set.
 */
@Service
@Scope("prototype")
public class ViewProcessLog implements MethodObject {

	/**
	 * Lines end with CR LF whatever the server platform.
	 */
	private static final String CRLF = "\r\n";

	/**
	 * Joins a label to its value, as in "label: value".
	 */
	private static final String SPACE = ": ";

	private static final String DASH = "-";

	private static final char DASH_CH = '-';

	private ABSResourceBundle res;

	private Charset asciiCharset;

	private String charsetName = "";

	private static NumberFormat nf0;

	private static NumberFormat nf1;

	private IPDAbsLogProcessJob pdAbsLogProcessJob;

	private IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;

	/**
	 * Needs a current session with a language. If reading EXPORTCHARSET fails, the error is logged
	 * and setting value 0 is used. Charset.forName throws if the mapped name is unsupported.
	 */
	public ViewProcessLog() throws ServerArchipelException {
		res = ABSResourceBundle.getBundle("ProcessLogForm_Res", ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));
		int chset = 0;
		try {
			chset = AppServer.getIntSettingValue("EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + ": EXPORTCHARSET");
			chset = 0;
		}
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);
		nf0 = NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);
		nf1 = NumberFormat.getInstance();
		nf1.setMinimumFractionDigits(2);
		nf1.setMaximumFractionDigits(2);
		nf1.setParseIntegerOnly(true);
		nf1.setGroupingUsed(false);
	}

	/**
	 * Wraps the raw callback in a proxy listener and delegates to the overload below.
	 */
	public File viewProcessLog(CallbackObject pl, long abslogprocessjobId, long abslogprocessjobpartId) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		return viewProcessLog(proxyPL, abslogprocessjobId, abslogprocessjobpartId);
	}

	/**
	 * Method used by an interactive user to print a business process log
	 * 
	 * @param proxyPL is the progresslistener
	 * @param abslogprocessjobId is the id of the ProcessJObLog(parent object)
	 * @param abslogprocessjobpartId is the id of the ProcessJobLogPart (subprocess)
	 */
	public File viewProcessLog(ProxyCallbackProgressListener proxyPL, long abslogprocessjobId, long abslogprocessjobpartId) throws ServerArchipelException {
		AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob(abslogprocessjobId);
		ArrayList absLogParts = null;
		try {
			pdAbsLogProcessJob.load(absLogProcessJob);
			// A part id of -1 selects every part of the job; any other id loads just that one
			// part. Load failures are passed to ExceptionHandlerServer.handle.
			if (abslogprocessjobpartId != -1) {
				AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart(abslogprocessjobpartId);
				pdAbsLogProcessJobPart.load(absLogProcessJobPart);
				absLogParts = new ArrayList();
				absLogParts.add(absLogProcessJobPart);
			} else {
				absLogParts = pdAbsLogProcessJobPart.loadAbsLogProcessJobParts(abslogprocessjobId);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		String tempFolder = System.getProperty("java.io.tmpdir");
		if (tempFolder == null || "".equals(tempFolder.trim())) {
			tempFolder = ABSFolders.getInstance().getUserPrintJobsFolder();
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		File exportFile = null;
		try {
			HelperTools.makeFolder(tempFolder);
			// When the job has neither a dialog nor a process, the file is named
			// "ProcessLog_" followed by a timestamp.
			String exportFileName = "ProcessLog_" + System.currentTimeMillis() + ".txt";
			// A dialog code takes priority over the process description, and both fall back to the
			// generic name. The millisecond timestamp keeps file names apart between calls.
			if (absLogProcessJob.getDialog() != null) {
				exportFileName = absLogProcessJob.getDialog().getCode() + "_" + System.currentTimeMillis() + ".txt";
			} else if (absLogProcessJob.getPlantProcess() != null && absLogProcessJob.getPlantProcess().getProcess() != null) {
				exportFileName = absLogProcessJob.getPlantProcess().getProcess().getDescription() + "_" + System.currentTimeMillis() + ".txt";
			}
			exportFile = new File(new File(tempFolder), exportFileName);
			// If a file with this name already exists, it is appended to instead of overwritten.
			fos = new FileOutputStream(exportFile.getAbsolutePath(), exportFile.exists());
			osw = new OutputStreamWriter(fos, asciiCharset);
			// When no parts were loaded the file is still created, but it stays empty.
			if (absLogParts != null) {
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				String hlp = "";
				String hlp1 = "";
				// The header lists the job id, the current time, the plant, an optional dialog and
				// process, the user, an optional workstation and mobile device, then the start
				// time and, if present, the end time.
				String line = res.getString("logProcessJob_ID") + SPACE + abslogprocessjobId;
				proxyPL.setMessage(line);
				osw.write(line + CRLF);
				osw.flush();
				hlp = sdf.format(ABSCalendar.getInstance().getTime());
				line = res.getString("logDateTime") + SPACE + hlp;
				proxyPL.setMessage(line);
				osw.write(line + CRLF);
				osw.flush();
				line = res.getString("logPlant") + SPACE + absLogProcessJob.getPlant().getCode() + SPACE + absLogProcessJob.getPlant().getName();
				proxyPL.setMessage(line);
				osw.write(line + CRLF);
				osw.flush();
				if (absLogProcessJob.getDialog() != null) {
					line = res.getString("logDialog") + SPACE + absLogProcessJob.getDialog().getCode() + SPACE + absLogProcessJob.getDialog().getDescription();
					proxyPL.setMessage(line);
					osw.write(line + CRLF);
					osw.flush();
				}
				if (absLogProcessJob.getPlantProcess() != null && absLogProcessJob.getPlantProcess().getProcess() != null) {
					line = res.getString("logPlantProcess") + SPACE + absLogProcessJob.getPlantProcess().getProcess().getDescription();
					proxyPL.setMessage(line);
					osw.write(line + CRLF);
					osw.flush();
				}
				// A user id of -1 or less writes only the label, without the ": " separator.
				if (absLogProcessJob.getSystemUserID() > -1L) {
					String systemUserName = AppServer.getInstance().getSysUserName(absLogProcessJob.getSystemUserID());
					line = res.getString("logSystemUser") + SPACE + (systemUserName != null ? systemUserName : "");
					proxyPL.setMessage(line);
					osw.write(line + CRLF);
					osw.flush();
				} else {
					line = res.getString("logSystemUser");
					proxyPL.setMessage(line);
					osw.write(line + CRLF);
					osw.flush();
				}
				if (absLogProcessJob.getWorkstation() != null) {
					line = res.getString("logWorkstation") + SPACE + absLogProcessJob.getWorkstation().getCode() + SPACE + absLogProcessJob.getWorkstation().getDescription();
					proxyPL.setMessage(line);
					osw.write(line + CRLF);
					osw.flush();
				}
				if (absLogProcessJob.getMobileDevice() != null) {
					line = res.getString("lblMobileDevice") + SPACE + absLogProcessJob.getMobileDevice().getCode() + SPACE + absLogProcessJob.getMobileDevice().getDescription();
					proxyPL.setMessage(line);
					osw.write(line + CRLF);
					osw.flush();
				}
				// The start timestamp is formatted without a null check, unlike the end timestamp
				// below.
				hlp = sdf.format(absLogProcessJob.getStartTimestamp());
				line = res.getString("logStartTime") + SPACE + hlp;
				proxyPL.setMessage(line);
				osw.write(line + CRLF);
				osw.flush();
				if (absLogProcessJob.getEndTimestamp() != null) {
					hlp = sdf.format(absLogProcessJob.getEndTimestamp());
					line = res.getString("logEndTime") + SPACE + hlp;
					proxyPL.setMessage(line);
					osw.write(line + CRLF);
					osw.flush();
				}
				Iterator it = absLogParts.iterator();
				List absLoglines = null;
				AbsLogProcessJobPart abslogPart = null;
				while (it.hasNext()) {
					abslogPart = (AbsLogProcessJobPart) it.next();
					absLoglines = abslogPart.getAllAbsLogProcessJobLines();
					line = res.getString("logSubProcessName") + SPACE + abslogPart.getProcessName();
					proxyPL.setMessage(line);
					// This dash rule of 100 '-' characters goes only to the listener, not into the
					// file.
					proxyPL.setMessage(formatString(DASH, 100, false, DASH_CH));
					osw.write(line + CRLF);
					osw.flush();
					if (absLoglines != null && !absLoglines.isEmpty()) {
						// Column header widths are 10 for priority, 10 for timestamp and 100 for
						// message, with each label padded or cut to fit.
						line = ABSStringUtils.rightPadAndTrim(res.getString("logPriority"), 10, ' ') + ABSStringUtils.rightPadAndTrim(res.getString("logTimestamp"), 10, ' ')
								+ ABSStringUtils.rightPadAndTrim(res.getString("logMessage"), 100, ' ');
						proxyPL.setMessage(line);
						osw.write(line + CRLF);
						osw.flush();
						proxyPL.setMessage(formatString(DASH, 100, false, DASH_CH));
						AbsLogProcessJobLine absLogLine = null;
						// The bar is sized to this part's line count but advanced once, after all
						// its lines.
						proxyPL.setNoOfUnitsBar(absLoglines.size());
						Iterator iterator = absLoglines.iterator();
						while (iterator.hasNext()) {
							absLogLine = (AbsLogProcessJobLine) iterator.next();
							// Only the time of day is shown per line, since the date already
							// appears in the header.
							hlp1 = sdf1.format(absLogLine.getTimestamp());
							int prio = absLogLine.getPriority();
							int debugLevel=0;
							try {
								// DEBUG_LEVEL is read for the job's plant on every line. On
								// failure it is logged and stays 0.
								debugLevel = AppServer.getInstance().getIntSettingValue(absLogProcessJob.getPlant(), "DEBUG_LEVEL");
							} catch (Exception e) {
								ExceptionHandlerServer.handleWithLogOnly(e, "DEBUG_LEVEL");
							}
							// Priorities below 5 are always written. Priority 5 or above is
							// written only when DEBUG_LEVEL is 6, so a priority 5 line at level 3
							// is skipped. Priorities with no label get an empty priority column.
							if (prio < 5 || debugLevel == 6) { // 5=debug
								line = ABSStringUtils.rightPadAndTrim(String.valueOf(getPriority(absLogLine.getPriority())), 10, ' ') + ABSStringUtils.rightPadAndTrim(hlp1, 10, ' ')
										+ absLogLine.getMessage();
								proxyPL.setMessage(line);
								osw.write(line + CRLF);
								osw.flush();
							}
						}
						proxyPL.incrementBar();
					} else {
						line = res.getString("msgNoLogLines");
						proxyPL.setMessage(line);
						osw.write(line + CRLF);
						osw.flush();
					}
					// Writing CRLF plus CRLF leaves a blank line between parts.
					line = CRLF;
					proxyPL.setMessage(line);
					osw.write(line + CRLF);
					osw.flush();
				}
			}
		} catch (IOException ex) {
			// The finally block below still runs after this handler.
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				// The listener's process is ended before the streams are closed, on success and on
				// failure alike. Errors while closing are only logged.
				proxyPL.endProcess(AppServer.getCurrentSession());
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return exportFile;
	}

	/**
	 * Maps priorities 1 to 5 to localized labels; any other value gives an empty string.
	 */
	private String getPriority(int priority) {
		switch (priority) {
		case 1:
			return res.getString("cbPriorityMessage");
		case 2:
			return res.getString("cbPriorityWarning");
		case 3:
			return res.getString("cbPriorityError");
		case 4:
			return res.getString("cbPriorityStackTrace");
		case 5:
			return res.getString("cbPriorityDebug");
		default:
			return "";
		}
	}

	/**
	 * Create log
	 * 
	 * @param fileName is the name of the log file
	 * @return the log file
	 */

	protected File createLogFile(String fileName) {
		// The name gets an underscore, a 14-digit yyyyMMddHHmmss stamp and ".log". The "processes"
		// folder under the log folder is created if missing, but the file itself is not created.
		Calendar cal = ABSCalendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String logMask = sdf.format(cal.getTime());
		fileName = fileName + "_" + logMask + ".log";
		String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	/**
	 * Close the Log
	 * 
	 * @param fw is the log file
	 */
	private void closeLog(FileWriter fw) {
		// A null writer is ignored, and a failure while closing is logged rather than thrown.
		try {
			if (fw != null) {
				fw.close();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("expToPos"));
		}
	}

	/**
	 * check the string whether it fits the length, if not cutoff it and format it as LeftPad or RightPad
	 * 
	 * @param str the string
	 * @param strLen is the length to cut off and pad to
	 * @param rightAlign is a boolean indicating whether the alignement is right
	 * @param filler the character used to fill the blank spaces
	 * @return string eventually cutoff and formated left or right
	 */
	private String formatString(String str, int strLen, boolean rightAlign, char filler) {
		// The string is cut before it is trimmed, so formatString("abcdef", 4, false, '.') gives
		// "abcd". Trailing blanks left after the cut are replaced by the filler.
		String hlp = str;
		if (hlp == null) {
			hlp = "";
		}
		if (hlp.length() > strLen) {
			hlp = hlp.substring(0, strLen);
		}
		if (rightAlign) {
			hlp = ABSStringUtils.LeftPad(hlp.trim(), strLen, filler);
		} else {
			hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, filler);
		}
		return hlp;
	}

	/**
	 * write the message to the log, if a log is given.
	 * 
	 * @param fw is the log file
	 * @param message is the text to write
	 */
	protected void showMessage(FileWriter fw, String message) {
		// Does nothing without a writer. Write failures are logged, not thrown.
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * write the specified text into the ascii file
	 * 
	 * @param fw is the file
	 * @param message is the text to write
	 * @throws IOException
	 */
	protected void addToLog(FileWriter fw, String message) throws IOException {
		// Each message gets CR LF. Nothing is flushed here, so the caller must flush or close the
		// writer.
		fw.write(message + CRLF);
	}
}
