/*
 * Reassigns customers from one sales person to another through pdCustomer and reports the run line
 * by line to a progress listener and to a scheduled process log file. The first updateSalesPerson
 * picks a "definitive" or "test" label. A definitive run goes through the method annotated to
 * commit in a new transaction. A test run calls the same worker directly. The worker may open a
 * job log record, writes header lines, echoes each line the data layer returns plus a count, and
 * in finally closes the log file and stamps the job's end time.
 */
package obvatia.bl.customer;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UpdateSalesPerson implements MethodObject {

	/**
	 * Resource bundle set once in initialize; every label written to the report comes from it, so
	 * initialize must run before any update method.
	 */
	ABSResourceBundle res;
	private static final String SP = " "; //One space
	private static final String TAB = "\t"; //One tab
	private static final String COLUMN = ":"; //One colon
	/**
	 * Read when the instance is constructed; with prototype scope each bean obtained gets the
	 * session current at that moment.
	 */
	private Session session = AppServer.getCurrentSession();
	
	IPDCustomer pdCustomer;
	
	/**
	 * Builds the locale from the session language code in lower case plus the JVM default country:
	 * language code "EN" with default country "US" gives locale en_US.
	 */
	@PostConstruct
	private void initialize() {
		
		String languageCode = session.getCurrentLanguage().getCode();
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		languageCode = languageCode.toLowerCase();
		res = ABSResourceBundle.getBundle("ChangeSalesPerson_Res", new Locale(languageCode, country));
		
	}
	
	/**
	 * Entry point. canCommit chooses both the mode label shown in the report and whether the work
	 * runs inside the committing transactional wrapper.
	 */
	public void updateSalesPerson(ProxyCallbackProgressListener proxyPL, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID, String currentPerson, 
			long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog) 
			throws Exception {
		String updateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");

		if (canCommit) {
			// Called through self(this) rather than this so the transactional annotation on the
			// target can apply; a plain self-call in Spring bypasses the proxy that applies such
			// annotations.
			self(this).updateSalesPersonWithCommit(proxyPL, 
					selectZIPCode, zipCode, 
					selectReplace, 
					currentSalesPersonID, currentPerson, 
					newSalesPersonID, newPerson, 
					calledFromDialog, 
					updateMode);
		} else {
			// Test run: same worker, but no transaction is opened by this class.
			updateSalesPerson(proxyPL, 
					selectZIPCode, zipCode, 
					selectReplace, 
					currentSalesPersonID, currentPerson, 
					newSalesPersonID, newPerson, 
					calledFromDialog, 
					updateMode);
		}
	}

	/**
	 * Only wraps the worker so the definitive run executes in a new transaction that is committed,
	 * per the annotation attributes.
	 */
	@AbsTransactional(doCommit=true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateSalesPersonWithCommit(ProxyCallbackProgressListener proxyPL, int selectZIPCode, String zipCode, int selectReplace, 
			long currentSalesPersonID, String currentPerson, 
			long newSalesPersonID, String newPerson, 
			String calledFromDialog, 
			String updateMode) 
		throws Exception {
		
		updateSalesPerson(proxyPL, selectZIPCode, zipCode, selectReplace, 
				currentSalesPersonID, currentPerson, 
				newSalesPersonID, newPerson, 
				calledFromDialog,
				updateMode);
	}

	/**
	 * Worker shared by both modes; updateMode is only printed, it does not change what the data
	 * layer is asked to do.
	 */
	public void updateSalesPerson(ProxyCallbackProgressListener proxyPL, 
			int selectZIPCode, String zipCode, int selectReplace, 
			long currentSalesPersonID, String currentPerson, 
			long newSalesPersonID, String newPerson, 
			String calledFromDialog,
			String updateMode) throws Exception {

		// -1 means "no job record"; the finally block only stamps an end time when this is
		// positive.
		long absLogProcessJobID = -1;
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
		// A job record is created only when the plant's log destination setting is non-negative
		// and not 1.
		if (settingLogDestination > -1 && settingLogDestination != 1) {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			// Creation may return null, in which case the ID stays -1 and no end time is recorded.
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
		}
		
		String name = "UpdateSalesPerson";
		// selectZIPCode 1 is reported as an exact ZIP match; any other value is reported as
		// "starts with".
		final String selection = selectZIPCode == 1 ? res.getString("Exact") : res.getString("Starts");
		// sdf gives the compact timestamp passed to the log file; sdf2 gives the readable
		// date/time printed in the header.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// Created before the try so that finally can always end it.
		ScheduledProcessLogFile logProcessing = new ScheduledProcessLogFile(name, sdf.format(ABSCalendar.getInstance().getTime()), 
				absLogProcessJobID, settingLogDestination);
		try {
			String msg = null;
			msg = res.getString("Date/Time") + "\t: " 
					+ sdf2.format(ABSCalendar.getInstance().getTime());
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("User") + "\t: " 
					+ session.getSysUserProfile().getFullName();
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Update_mode") + "\t: " + updateMode;
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = res.getString("Target_ZIP_Code") + "\t: " + zipCode;
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = res.getString("Selection") + "\t: " +	selection;
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = res.getString("lblCurrentSalesPerson_Text") + "\t:" + currentPerson;
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = res.getString("lblNewSalesPerson_Text") + "\t: " + newPerson;
			showMessage(proxyPL, logProcessing, msg, false);
			
			// Column header built from fixed widths 29, 15, 15, 8, 10, 15, 4 and 4, a
			// 100-character line when every label fits its width; rightPad only pads, so a longer
			// label shifts later columns.
			String line = ABSStringUtils.rightPad(res.getString("Customer_Name"), 29, ' ')
				+ ABSStringUtils.rightPad(res.getString("Zip"), 15, ' ')
				+ ABSStringUtils.rightPad(res.getString("Old_Sales_Person"), 15, ' ')
				+ ABSStringUtils.rightPad(res.getString("Activity"), 8, ' ')
				+ ABSStringUtils.rightPad(res.getString("Product_Gr"), 10, ' ')
				+ ABSStringUtils.rightPad(res.getString("Product"), 15, ' ')
				+ ABSStringUtils.rightPad(res.getString("Size"), 4, ' ')
				+ ABSStringUtils.rightPad(res.getString("FM"), 4, ' ');
			showMessage(proxyPL, logProcessing, line, false);
			
			ArrayList<String> fileLines = null;
			
			// The data layer performs the reassignment and returns the report lines to echo.
			fileLines = pdCustomer.updateSalesPerson(selectZIPCode, zipCode, selectReplace, currentSalesPersonID, currentPerson, newSalesPersonID,
				newPerson);
			

			// An empty result prints msgNoLines instead of a count.
			if (!fileLines.isEmpty()) {
				String fLine = fileLines.get(0);
				int j = 0;
				// Each returned line is echoed; j ends as the last index, size minus one, and that
				// value is appended to msgLines.
				for (int i = 0; i < fileLines.size(); i++) {
					fLine = fileLines.get(i);
					showMessage(proxyPL, logProcessing, fLine, false);
					j = i;
				}
				showMessage(proxyPL, logProcessing, res.getString("msgLines") + j, false);
			} else {
				showMessage(proxyPL, logProcessing, res.getString("msgNoLines"), false);
			}

			proxyPL = null;
		} catch (ProcessCancelledException pce) {
			// Cancellation is passed to the listener when one is present, and the method returns
			// without rethrowing.
			if (proxyPL != null)
				proxyPL.setCancelledMessage(pce.getMessage());
			return;
		} catch (Exception ex) {

			// Any other failure goes to the central handler and is not thrown on to the caller.
			ExceptionHandlerServer.handle(ex);
			return;
			
		} finally {
			// Runs on success, cancellation and failure alike so the log file is always ended.
			if (logProcessing != null) {
				logProcessing.end();
			}
			
			// Only when a job record was actually created.
			if (absLogProcessJobID > 0) {
				Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
			}
		}
	}

	/**
	 * The error flag selects the listener method and the log priority, 3 for error and 1 for
	 * information; every call in this class passes false.
	 */
	private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error) {

		if (error) {
			proxyPL.setErrorMessage(message);
			addToLog(fw, message, 3);
		} else {
			proxyPL.setMessage(message);
			addToLog(fw, message, 1);
		}
	}
	
	/**
	 * Priority:
	 * <br>
	 * 1 - LEVEL_INFORMATION; <br>
	 * 2 - LEVEL_WARNING; <br>
	 * 3 - LEVEL_ERROR; <br>
	 * 4 - LEVEL_PROBLEM; <br>
	 */
	private void addToLog(ScheduledProcessLogFile fw, String message, int priority) {
		
		// A failed log write is only logged so the report to the listener continues.
		try {
			fw.addMessageLine(message, priority);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}
}
