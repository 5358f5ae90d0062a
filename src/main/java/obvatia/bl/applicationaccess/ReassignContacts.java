/*
 * Reassigns contacts from one system user to another. The selection can be narrowed by customer,
 * by contact category, and by chosen status and priority flags. reassignContacts writes a header
 * to a timestamped log file under the log folder's processes subfolder and to an optional progress
 * listener. The header shows the time, the user, whether this is a test or a definitive run, and
 * the selected filters. The update itself is handed to the contact data layer together with this
 * instance and the canCommit flag. The bundle, listener and writer fields are set on each call and
 * are read by showMessage, so they hold the state of the current run.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ReassignContacts implements MethodObject {
	
	/**
	 * Loaded on each reassignContacts call with the session locale; it is null before the first
	 * call, which showMessage allows for.
	 */
	private ABSResourceBundle res;
	/**
	 * Captured once, so the session is the one that is current when this instance is constructed.
	 */
	private Session session;
	/**
	 * Open only during reassignContacts, and closed in its finally block.
	 */
	private FileWriter logProcessing = null;
	private ProxyCallbackProgressListener proxyPL;
	private IPDSysUserProfile pdSystemUser;
	private IPDCustomer pdCustomer;
	private IPDContactCategory pdContactCategory;
	private IPDContact pdContact;
	private static final String NEWLINE = "\r\n";
	
	public ReassignContacts() {
		session = AppServer.getCurrentSession();
	}

	/**
	 * Always a definitive run: it calls reassignContacts with canCommit true inside a new
	 * transaction that commits.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void reassignContactsWithCommit(ProxyCallbackProgressListener proxyPL, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID,
			boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow)
					throws Exception {
		reassignContacts(proxyPL, fromSystemUserID, toSystemUserID, customerID, contactCategoryID, isStatusNew, isStatusFollowUp, isStatusInProgress, isPriorityHigh, isPriorityMedium, isPriorityLow, true);
	}
	
    /**
     * When canCommit is false, the header says "test run", and the flag is passed unchanged to the
     * contact update.
     */
    public void reassignContacts(ProxyCallbackProgressListener proxyPL, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID,
				boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress,  boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit) throws Exception {
		try {
			res = ABSResourceBundle.getBundle("ReassignContacts_Res", session.getLocale());
			this.proxyPL = proxyPL;
			File logF = createLogFile("ReassignContacts");
			// The second argument appends when the file already exists; names include the time to
			// the second, so this happens only for runs started in the same second.
			logProcessing = new FileEncodingWriter(logF, logF.exists());
			
			showMessage(res.getString("titleReassignContacts"));
			showMessage(res.getString("msgDateTime") + ": " + new Timestamp(System.currentTimeMillis()));
	        showMessage(res.getString("msgSystemuser") + ": "  + session.getSysUserProfile().getName());
	        String updateMode = canCommit? res.getString("msgDefinitive_Run") : res.getString("msgTest_Run");
			showMessage(updateMode);
			showMessage(NEWLINE);
		    
			// Both users are loaded only to show their names in the header.
			SysUserProfile fromSystemUser = new SysUserProfile(fromSystemUserID);
			pdSystemUser.loadInfo(fromSystemUser);
			showMessage(res.getString("msgFromSystemUser") + ": "  + fromSystemUser.getName());
			SysUserProfile toSystemUser = new SysUserProfile(toSystemUserID);
			pdSystemUser.loadInfo(toSystemUser);
			showMessage(res.getString("msgToSystemUser") + ": "  + toSystemUser.getName());
			
			Customer customer = null;
			String fromCustomer = "-";
			// A customer ID of zero or below means no customer filter, which is logged as "-".
			if (customerID>0) {
				customer = new Customer(customerID);
				pdCustomer.loadInfo(customer);
				fromCustomer = customer.getNumber()+" "+customer.getName();
			}
			showMessage(res.getString("msgOnlyFromCustomer") + ": "  + fromCustomer);
			
			ContactCategory contactCategory = null;
			String forContactCategory = "-";
			// The same rule applies to the category: zero or below means no filter, and the
			// description is shown in the session's current language.
			if (contactCategoryID>0) {
				contactCategory = new ContactCategory(contactCategoryID);
				pdContactCategory.loadInfo(contactCategory);
				forContactCategory = contactCategory.getCode()+" "+contactCategory.getDescription(session.getCurrentLanguage());
			}
			showMessage(res.getString("msgOnlyFromContactCategory") + ": "  + forContactCategory);
			
			String status = "";
			// A separator is added only when an earlier flag was set; for example, FollowUp plus
			// InProgress gives the two labels joined by ", ", and no flags give an empty string.
			if (isStatusNew) 
				status = status + res.getString("cbStatusNew"); 
			if (isStatusFollowUp) 
				status = status + (isStatusNew ? ", ":"") + res.getString("cbStatusFollowUp");
			if (isStatusInProgress) 
				status = status + ((isStatusNew || isStatusFollowUp)? ", ":"") + res.getString("cbStatusInProgress");
			showMessage(res.getString("lblStatus") + ": " + status);
			String priority = "";
			// Priorities are joined with the same rule as the statuses.
			if (isPriorityHigh) 
				priority = priority + res.getString("cbPriorityHigh");
			if (isPriorityMedium) 
				priority = priority + (isPriorityHigh ? ", ":"") + res.getString("cbPriorityMedium");
			if (isPriorityLow) 
				priority = priority + ((isPriorityHigh || isPriorityMedium)? ", ":"") + res.getString("cbPriorityLow");
			showMessage(res.getString("lblPriority") + ": " + priority);
			// After this blank line, the contact update receives this instance together with every
			// filter and canCommit.
			showMessage(NEWLINE);
			
		    //update in the database
	       pdContact.updateContactsForReassign(this, fromSystemUserID, toSystemUserID, customerID, contactCategoryID,
	    		   isStatusNew, isStatusFollowUp, isStatusInProgress, isPriorityHigh, isPriorityMedium, isPriorityLow, canCommit);
			
			proxyPL = null;

		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			try { 
				if (logProcessing != null) logProcessing.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
		}
	}

    //print message on UI or log file
	public void showMessage(String message) {
		// Uses the listener and writer stored by the current reassignContacts call.
		showMessage(proxyPL, logProcessing, message);
	}

	private void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		try {
			// The listener is updated before the file, so a write error does not keep a message
			// from the UI.
			if (proxyPL != null) proxyPL.setMessage(message);
			if (fw != null) addToLog(fw, message);
		} catch (IOException ex) {
			// The bundle may not be loaded yet if this runs before reassignContacts has set res.
			if (res == null) res = ABSResourceBundle.getBundle("ReassignContacts_Res", session.getLocale());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_into_log"));
		}
	}

	private void addToLog(FileWriter fw, String message) throws IOException {
		// Each message gets CRLF appended, so showMessage(NEWLINE) writes an empty line.
		fw.write(message + "\r\n");
	}

	//creating log file - add to log folder/ processes
	private File createLogFile(String fileName) { 
   	   /* create a Calendar object with the current date and time */
   	   Calendar cal = ABSCalendar.getInstance();
   	   /* create a simpleDateFormat object to properly format  the date */
   	   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
   	   /* format the Calendar date as year,month,date and append to String */
   	   String logMask = sdf.format(cal.getTime()); 
   	   // Gives names of the form ReassignContacts_yyyyMMddHHmmss.log in local time.
   	   fileName = fileName +"_" +  logMask+".log";
   	   // The processes folder is created if missing before the File is returned; the file itself
   	   // is created when the writer opens it.
   	   String folder = ABSFolders.getInstance().getLogFolder()+ File.separatorChar + "processes";
   	   /* create the folder log/processes if it is not there */
   	   HelperTools.makeFolder(folder);
   	   /* Create with the folder and append the filename */
   	   return new File(folder, fileName);
	}
}
