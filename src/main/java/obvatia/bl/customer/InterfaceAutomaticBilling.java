/*
 * Runs automatic billing for one plant and records it in a text log. runProcess opens a
 * timestamped log file, resolves two reason-code IDs from the plant's settings through
 * getSystemSetting, rejects missing, unusable or identical codes, then passes the plant ID, both
 * IDs and the open writer to the rental quantity adjustment data layer, which does the billing.
 * The log writer and the two IDs are instance fields set on each run, so getSystemSetting writes
 * its messages only after the log is opened. The static showMessage and createLogBody let other
 * code append fixed-width rows to the same writer. Any failure is written to the log and rethrown
 * as a ServerArchipelException.
 */
package obvatia.bl.customer;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceAutomaticBilling implements MethodObject {

	//DEPENDENCY INJECTION
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDReasonCode pdReasonCode;
	//****************
	protected static final ABSResourceBundle res = ABSResourceBundle.getBundle("InterfaceAutomaticBilling_Res");

	/**
	 * Both IDs stay -1 until getSystemSetting resolves them, and -1 is the value that stops the
	 * run.
	 */
	long reasonCodeForAutoBillingID = -1;
	long reasonCodeSamplePeriodID = -1;
	/**
	 * Null when the log file could not be created; showMessage then skips every write, so the run
	 * goes on without a file log.
	 */
	FileWriter logProcessing = null; //log

	/**
	 * addToLog appends this to every message, so log lines end in carriage return and line feed on
	 * any platform.
	 */
	public static final String	CRLF				= "\r\n";

	public static final String SPACE = "  ";
	public static final String SEPARATOR = "-------------------------------------------------------------------------------------------------------------------";

	/**
	 * The scheduled run (process AUTOMATICBILLING): the automatic billing of the plant process's plant.
	 */
	public void runProcess(PlantProcess plantProcess) throws Exception {
		runProcess(plantProcess.getPlant());
	}

	public void runProcess(Plant plant) throws Exception {

		logProcessing = null;
		try {
			// A FileNotFoundException is only logged and does not stop billing; logProcessing
			// stays null.
			try {
				// Create the log.
				logProcessing = new FileEncodingWriter(createLogFile("AutomaticBilling"));
			} catch (FileNotFoundException fe) {
				ExceptionHandlerServer.handleWithLogOnly(fe, "");
			}
			createLogStarter();

			// The settings are read after the log is opened, so their validation messages go into
			// the file.
			reasonCodeForAutoBillingID = getSystemSetting(plant,"REASONCODEFORAUTOBILLING");
			reasonCodeSamplePeriodID = getSystemSetting(plant,"REASONCODESAMPLEPERIOD");

			// getSystemSetting returns -1 for a setting that is missing, unknown, a sample issue
			// or not a linen reason; the stop message is then written to the log by the catch
			// below.
			if(reasonCodeForAutoBillingID==-1 || reasonCodeSamplePeriodID==-1){
				throw new Exception (res.getString("msgProcessStop"));
			}

			// One reason code may not serve both roles, because the billing call takes them as two
			// separate IDs.
			if(reasonCodeForAutoBillingID == reasonCodeSamplePeriodID){
				ExceptionHandlerServer.addToLog(res.getString("msgReasonCode") + SPACE + 
						"REASONCODEFORAUTOBILLING AND REASONCODESAMPLEPERIOD" + SPACE + res.getString("msgIdentical"), ExceptionHandlerServer.LOG_ERROR);
				showMessage(logProcessing, res.getString("msgReasonCode") + SPACE + "REASONCODEFORAUTOBILLING AND REASONCODESAMPLEPERIOD" + SPACE + res.getString("msgIdentical"));
				throw new Exception (res.getString("msgProcessStop"));
			}

			// Create the header
			createLogHeader();

			// The open writer is passed on so the data layer can add table rows, for example
			// through createLogBody, between the header and the footer.
			pdRentalQuantityAdjustment.automaticBilling(plant.getID(), reasonCodeSamplePeriodID, reasonCodeForAutoBillingID, logProcessing);

			// Create the footer
			createLogEnd();
		} catch (Exception ex) {
			// The failure message is written and the log closed before it is wrapped for the
			// caller; the finally block then tries to close the writer again.
			showMessage(logProcessing, ex.getMessage());
			closeLog(logProcessing);
			throw new ServerArchipelException(ex.getMessage());
		} finally {
			// Close errors are only logged, so they cannot replace the exception thrown from the
			// catch.
			try {
				if (logProcessing != null)
					logProcessing.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}


	/**
	 * get the reason code ID or specific system setting
	 *
	 * @param plant
	 * @param systemSetting
	 * @return the reason code ID, or -1 when it is missing or not usable
	 * @throws ServerArchipelException
	 */
	public long getSystemSetting(Plant plant, String systemSetting) throws ServerArchipelException{
		String reasonCode = null;
		long reasonCodeID = -1;

		try{
			// A failing settings lookup is logged and reported as -1 instead of being thrown.
			reasonCode = AppServer.getInstance().getStringSettingValue(plant , systemSetting);
		}catch (Exception e) {
			ExceptionHandlerServer.addToLog(res.getString("msgReasonCode") + systemSetting + res.getString("msgNotFound") + plant.getCode() + " !", ExceptionHandlerServer.LOG_ERROR);
			ExceptionHandlerServer.handle(e, " ");
			return -1;
		}

		//Get the reason code ID from Reason code code
		try {
			// A null setting value skips this lookup and leaves reasonCodeID at -1 for the checks
			// below; otherwise the code is mapped to its REASONCODE_ID.
			if (reasonCode != null)
				reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLog(res.getString("msgReasonCode") + SPACE + systemSetting + SPACE + res.getString("msgNotFound") + SPACE + plant.getCode()+ " !", ExceptionHandlerServer.LOG_ERROR);
			showMessage(logProcessing, res.getString("msgReasonCode") + SPACE + systemSetting + SPACE + res.getString("msgNotFound") + SPACE + plant.getCode() +  " !");
			return -1;
		}

		ReasonCode reason = new ReasonCode(reasonCodeID);
		pdReasonCode.loadInfo(reason);
		// Only a linen reason that is not a sample issue is accepted; each rejection is logged to
		// both logs and returns -1.
		if(reason.isSampleIssue()){
			ExceptionHandlerServer.addToLog(res.getString("msgReasonCode") + SPACE +systemSetting + SPACE + res.getString("msgDefinedAsSample"), ExceptionHandlerServer.LOG_ERROR);
			showMessage(logProcessing, res.getString("msgReasonCode") + SPACE +systemSetting + SPACE + res.getString("msgDefinedAsSample"));
			return -1;
		}

		if(!reason.isLinenReason()){
			ExceptionHandlerServer.addToLog(res.getString("msgReasonCode") + SPACE + systemSetting + SPACE + res.getString("msgLinen"), ExceptionHandlerServer.LOG_ERROR);
			showMessage(logProcessing, res.getString("msgReasonCode") + SPACE +systemSetting + SPACE + res.getString("msgLinen"));
			return -1;
		}

		// On success the code and its ID are logged, so the chosen reason codes can be traced in
		// the file.
		showMessage(logProcessing, "Reason code for " + systemSetting + " = " + reasonCode + " , id = "+reasonCodeID);
		return reasonCodeID;
	}

/**
 * create the to top of the log
 */
	private void createLogStarter() {
		Date currentDate = new java.sql.Date(System.currentTimeMillis());

		showMessage(logProcessing, "");
		showMessage(logProcessing, "Process : Automatic Billing" );
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(currentDate);

		// The start line adds the day name and week number to the formatted time.
		showMessage(logProcessing, "Started at :  " + hlp + " " + ABSDateUtils.getDayOfTheWeek(ABSDateUtils.getABSDayOfWeek(currentDate)) + " week " + ABSDateUtils.getWeekNumber(currentDate));
	}

	/**
	 * create the header of the table in the log.
	 */
	private void createLogHeader() {

		showMessage(logProcessing, SEPARATOR);
		// The column widths 18, 15, 15, 30, 10, 10 and 5 match those in createLogBody, so header
		// and rows line up.
		String logLine = ABSStringUtils.rightPad("Customer Number", 18, ' ');
		logLine += ABSStringUtils.rightPad("Department", 15, ' ');
		logLine += ABSStringUtils.rightPad("Cons Point", 15, ' ');
		logLine += ABSStringUtils.rightPad("Sample Product", 30, ' ');
		logLine += ABSStringUtils.rightPad("Size", 10, ' ');
		logLine += ABSStringUtils.rightPad("QTY", 10, ' ');
		logLine += ABSStringUtils.rightPad("Automatic Billing", 5, ' ');
		showMessage(logProcessing, logLine);
		showMessage(logProcessing, SEPARATOR);

	}

	/**
	 * add the line from the table of all adjustment.
	 * @param logProcessing
	 * @param customerNumber
	 * @param depNumber
	 * @param distributionPointNumber
	 * @param productCode
	 * @param sizeCode
	 * @param qty
	 * @param isAutoBilling
	 */
	public static void createLogBody(FileWriter logProcessing, long customerNumber, long depNumber, long distributionPointNumber,
			String productCode, String sizeCode, int qty, boolean isAutoBilling) {

		String logLine = "";

		// Each value is padded to its column width, for example customer 1042 becomes "1042"
		// followed by 14 spaces.
		logLine += ABSStringUtils.rightPad(String.valueOf(customerNumber), 18, ' ');
		logLine += ABSStringUtils.rightPad(String.valueOf(depNumber), 15, ' ');
		logLine += ABSStringUtils.rightPad(String.valueOf(distributionPointNumber), 15, ' ');
		logLine += ABSStringUtils.rightPad(productCode, 30, ' ');
		logLine += ABSStringUtils.rightPad(sizeCode, 10, ' ');
		logLine += ABSStringUtils.rightPad(String.valueOf(qty), 10, ' ');
		logLine += ABSStringUtils.rightPad(isAutoBilling ? "Y":"N", 5, ' ');
		// addToLog adds a second CRLF, so a blank line follows every row.
		logLine += CRLF;
		showMessage(logProcessing, logLine);

	}

	/**
	 * add the to bottom of the log.
	 */
	private void createLogEnd() {
		Date currentDate = new java.sql.Date(System.currentTimeMillis());
		SimpleDateFormat sdf  = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String	hlp = sdf.format(currentDate);
		showMessage(logProcessing, "Finished at :  " + hlp);
	}

	/**
	 * Make the log file and return it.
	 *
	 * @param fileName the base name of the log file.
	 * @return {@link File}
	 */
	protected File createLogFile(String fileName) {
		Calendar cal = ABSCalendar.getInstance();
		// The pattern gives names such as AutomaticBilling_<yyyyMMdd>_<HH>h<mm>.txt, so two runs
		// started in the same minute get the same file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		String logMask = sdf.format(cal.getTime());
		fileName = fileName + "_" + logMask + ".txt";

		// "processes" is appended to the log folder path as it stands, with no separator added
		// here.
		String folder = ABSFolders.getInstance().getLogFolder() + "processes";
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	/**
	 * Write the message to the log file, if there is one.
	 *
	 * @param fw
	 * @param message
	 */
	public static void showMessage(FileWriter fw, String message) {
		// A null writer is skipped and write errors are only logged, so logging never interrupts
		// the billing.
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}

	/**
	 * Add a message to the log.
	 *
	 * @param fw
	 * @param message
	 * @throws IOException
	 */
	protected static void addToLog(FileWriter fw, String message) throws IOException {
		fw.write(message + CRLF);
		// Each line is flushed at once so the file holds everything written so far if the run
		// fails.
		fw.flush();
	}

	/**
	 * Closing the log file.
	 */
	private void closeLog(FileWriter fw) {
		try {
			if (fw != null) {
				fw.close();
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}
}
