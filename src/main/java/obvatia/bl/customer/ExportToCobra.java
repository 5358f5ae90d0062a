package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDLanguage;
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
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports the customers of the cluster range given in the system settings
 * to a CSV file for COBRA.
 */

@Service
@Scope(value = "prototype")
public class ExportToCobra implements MethodObject {

	// the resource bundle
	protected ABSResourceBundle res;

	/**
	 * Lines end with CR LF in both the CSV and the log file, whatever the server platform.
	 */
	private static final String CRLF = "\r\n"; // Line separator (carriage) (hex
												// 0D 0A)
	private static final String SPACE = " ";
	private static final String TAB = "\t";
	/**
	 * Despite the name, the field separator is a semicolon; getCustomer writes ";" literally
	 * rather than using this constant.
	 */
	private static final String COMMA = ";"; // Field separator (x3B)
	private static final char QUOTE = '\"'; // Text qualifier (x22)
	public static final int NO_OF_DECIMALS = 2;
	// folder for the output file

	private File directory = null;

	// printfile name
	private String printFileName;
	private Charset asciiCharset;
	protected String charsetName = "";
	private FileOutputStream fos;
	private OutputStreamWriter osw;

	protected String PROCESSING_FILE_NAME = "ExportCustomersToCobra";
	private FileWriter logProcessing = null;

	private IPDCustomer pdCustomer;
	private IPDLanguage pdLanguage;
	private IPDContactPerson pdContactPerson;
	private IPDContractsPerCustomer pdContractsPerCustomer;

	private NumberFormat nf0;

	private SimpleDateFormat dateFormat;

	private Date currentDate = null;

	public ExportToCobra() {
		super();

		this.dateFormat = new SimpleDateFormat("dd.MM.yyyy");

		this.nf0 = NumberFormat.getInstance();
		this.nf0.setMinimumFractionDigits(0);
		this.nf0.setMaximumFractionDigits(0);
		this.nf0.setParseIntegerOnly(true);
		this.nf0.setGroupingUsed(false);

		// Taken once when the instance is built. The bean is prototype scoped, so each instance
		// dates its own output file.
		this.currentDate = new Date(ABSCalendar.getInstance().getTime().getTime());

	}// ExportToCobra

	/**
	 * The scheduled run (process EXPORTTOCOBRA): the export of the plant process's plant.
	 */
	public void createExportFile(PlantProcess plantProcess) throws ServerArchipelException {
		createExportFile(plantProcess.getPlant());
	}

	/**
	 * The main method
	 * 
	 * @param plant
	 * @throws ServerArchipelException
	 */
	public void createExportFile(Plant plant) throws ServerArchipelException {

		ArrayList customers;

		try {
			// bundle
			this.res = ABSResourceBundle.getBundle("ExportToCobra_Res", //$NON-NLS-1$
					ABSStringUtils.getLocale(plant.getLanguage().getCode()));

			int chset = 0;
			try {
				chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET"); //$NON-NLS-1$
			} catch (Exception ex) {
				// This setting should always be there - so an error should
				// never occur here
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " EXPORTCHARSET"); //$NON-NLS-1$
				// If the charset setting cannot be read, the export goes on with setting value 0
				// instead of stopping.
				chset = 0;
			}
			this.charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
			this.asciiCharset = Charset.forName(this.charsetName);

			// create the log file
			this.logProcessing = new FileEncodingWriter(createLogFile(this.PROCESSING_FILE_NAME));
			SimpleDateFormat sdft = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss"); //$NON-NLS-1$

			showMessage(logProcessing, res.getString("msgProcessStarted") + ' ' //$NON-NLS-1$
					+ sdft.format(new Date(System.currentTimeMillis())));
			showMessage(logProcessing, " "); //$NON-NLS-1$

			String dirPath = ""; //$NON-NLS-1$
			try {
				// get the folder
				dirPath = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRCOBRA"); //$NON-NLS-1$
			} catch (Exception ex) {
				// This setting should always be there - so an error should
				// never occure here
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " EXPDIRCOBRA"); //$NON-NLS-1$
				dirPath = null;
			}
			// An empty or blank folder setting ends the run with only a log message, and no CSV is
			// created.
			if (dirPath == null || "".equals(dirPath.trim())) { //$NON-NLS-1$
				showMessage(logProcessing, res.getString("msgNoDirectory")); //$NON-NLS-1$
				return;
			}
			HelperTools.makeFolder(dirPath);

			String minClusterCode = ""; //$NON-NLS-1$
			String maxClusterCode = ""; //$NON-NLS-1$

			try {
				// get the minimum cluster code
				minClusterCode = AppServer.getInstance().getStringSettingValue(plant, "EXPCOBRAMINCLUSTER"); //$NON-NLS-1$
			} catch (Exception ex) {
				// This setting should always be there - so an error should
				// never occur here
				ExceptionHandlerServer.handleWithLogOnly(ex,
						res.getString("msgErrSystemSetting") + " EXPCOBRAMINCLUSTER"); //$NON-NLS-1$
				minClusterCode = null;
			}
			try {
				// get the maximum cluster code
				maxClusterCode = AppServer.getInstance().getStringSettingValue(plant, "EXPCOBRAMAXCLUSTER"); //$NON-NLS-1$
			} catch (Exception ex) {
				// This setting should always be there - so an error should
				// never occur here
				ExceptionHandlerServer.handleWithLogOnly(ex,
						res.getString("msgErrSystemSetting") + " EXPCOBRAMAXCLUSTER"); //$NON-NLS-1$
				maxClusterCode = null;
			}

			// Only a missing setting stops the run; empty strings are passed on to the customer
			// query as they are.
			if (minClusterCode == null || maxClusterCode == null) {
				showMessage(logProcessing,
						res.getString("msgNoClusterDefinitionFound") + "EXPCOBRAMINCLUSTER EXPCOBRAMAXCLUSTER"); //$NON-NLS-1$
				return;
			}

			showMessage(logProcessing, res.getString("minCluster") + ' ' + minClusterCode); //$NON-NLS-1$
			showMessage(logProcessing, res.getString("maxCluster") + ' ' + maxClusterCode); //$NON-NLS-1$

			this.printFileName = "COBRA_"; //$NON-NLS-1$
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
			// The name has the form COBRA_yyyyMMdd.CSV, so a second run on the same day writes to
			// the same file.
			this.printFileName += sdf.format(this.currentDate) + ".CSV"; //$NON-NLS-1$

			// refresh the plant's language
			pdLanguage.loadInfo(plant.getLanguage());

			customers = new ArrayList();
			// find all the customers that need to be exported
			customers = pdCustomer.getCustomerForCobraExport(minClusterCode, maxClusterCode, plant.getLanguage());
			// With no customers the method returns before any file is created, so no empty CSV is
			// left behind.
			if (customers == null || customers.isEmpty()) {
				showMessage(logProcessing, res.getString("msgNoCustomersFound")); //$NON-NLS-1$
				return;
			}

			// Create the file to be written
			this.directory = new File(dirPath);

			File file = new File(this.directory, this.printFileName);
			file.createNewFile();

			// false overwrites any file of the same name, so a rerun on the same day replaces the
			// earlier export.
			this.fos = new FileOutputStream(file.getAbsolutePath(), false);
			this.osw = new OutputStreamWriter(this.fos, this.asciiCharset);

			showMessage(logProcessing, res.getString("msgFileName") + ' ' + file.getPath()); //$NON-NLS-1$
			showMessage(logProcessing, " "); //$NON-NLS-1$

			Customer cust = null;
			ContactPerson cp = null;
			ContractsPerCustomer cc = null;
			String sbuff = ""; //$NON-NLS-1$
			// Each customer is removed from the list once it has been written, so the list is
			// empty after a complete run.
			for (Iterator it = customers.iterator(); it.hasNext();) {
				cust = (Customer) it.next();
				showMessage(logProcessing, "\t" + res.getString("msgExpCust") + ' ' //$NON-NLS-1$
						+ formatNumber(cust.getNumber(), 12, false, false) + ' ' + cust.getName());

				// A customer without a contact person or contract still gets a full line;
				// getCustomer writes empty fields for them.
				cp = pdContactPerson.getFirstContactPersonForCustomer(cust.getID());
				cc = pdContractsPerCustomer.getYoungestAndActiveContract(cust.getID());

				sbuff = getCustomer(cust, cp, cc, plant.getLanguage());
				// write the customer to the file
				this.osw.write(sbuff);
				// delete the just handled customer from the list
				it.remove();
			}
			// The streams are closed here and again in finally; the second close only matters when
			// an IOException ends the loop early.
			if (this.osw != null)
				this.osw.close();
			if (this.fos != null)
				this.fos.close();
			showMessage(logProcessing, " "); //$NON-NLS-1$
			showMessage(logProcessing, res.getString("msgProcessEnded") + ' ' //$NON-NLS-1$
					+ sdft.format(new Date(System.currentTimeMillis())));

		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (this.osw != null)
					this.osw.close();
				if (this.fos != null)
					this.fos.close();
				if (logProcessing != null)
					this.logProcessing.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ""); //$NON-NLS-1$
			}

		}// try-catch-finally
	}// createExportFile

	/*
	 * Format the customer information in a string
	 */
	private String getCustomer(Customer cust, ContactPerson cp, ContractsPerCustomer cc, Language lang) {
		// Builds one CSV line of 19 quoted fields separated by ";". The last field has no
		// separator and the line ends with CRLF. Field order: debtor number, name, street, zip,
		// city; customer number, name, street, zip, city; contact, phone, fax; contract sign,
		// active, inactive and anniversary dates; market segment; customer inactive date.
		String sbuff = ""; //$NON-NLS-1$

		sbuff += formatNumber(cust.getDebtor().getNumber()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getDebtor().getName()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getDebtor().getInvoiceAddress().getStreet()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getDebtor().getInvoiceAddress().getZipCode()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getDebtor().getInvoiceAddress().getCity()) + ";"; //$NON-NLS-1$
		sbuff += formatNumber(cust.getNumber()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getName()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getVisitAddress().getStreet()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getVisitAddress().getZipCode()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getVisitAddress().getCity()) + ";"; //$NON-NLS-1$

		// A missing contact person gives a bare empty field, not "".
		sbuff += (cp == null ? "" : formatString(cp.getName())) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getPhoneNo()) + ";"; //$NON-NLS-1$
		sbuff += formatString(cust.getFaxNo()) + ";"; //$NON-NLS-1$

		// An empty contract object stands in for a missing one, so the date getters below can
		// still be called.
		if (cc == null)
			cc = new ContractsPerCustomer();
		sbuff += formatDate(cc.getSignDate()) + ";"; //$NON-NLS-1$
		sbuff += formatDate(cc.getDateActive()) + ";"; //$NON-NLS-1$
		// only show the date if some given, otherwise empty field

		if (ABSDateUtils.compareSQLDates(cc.getDateInactive(), ABSDateUtils.getABSMaxDate()) == 0)
			cc.setDateInactive(null);
		sbuff += formatDate(cc.getDateInactive()) + ";"; //$NON-NLS-1$

		sbuff += formatDate(cc.getNextAnniversaryDate()) + ";"; //$NON-NLS-1$

		// Code and description are joined with one space, e.g. code "A1" and description "Retail"
		// give "A1 Retail". Without a description only the code is written.
		String hlp = cust.getMarketSegment().getCode().trim();
		if (cust.getMarketSegment().getDescription(lang) != null
				&& cust.getMarketSegment().getDescription(lang).getDescription() != null) {
			hlp += " "; //$NON-NLS-1$
			hlp += cust.getMarketSegment().getDescription(lang).getDescription().trim();
		}

		sbuff += formatString(hlp) + ";"; //$NON-NLS-1$

		// the max date stands for no inactive date, so it is exported as an
		// empty field
		if (ABSDateUtils.compareSQLDates(cust.getDateInactive(), ABSDateUtils.getABSMaxDate()) == 0)
			cust.setDateInactive(null);

		sbuff += formatDate(cust.getDateInactive());

		sbuff += CRLF;

		return sbuff;
	}// getCustomer

	/**
	 * Null gives an empty quoted field ""; other values are trimmed and wrapped in quotes.
	 */
	private String formatString(String str) {
		if (str == null)
			return "\"\""; //$NON-NLS-1$
		return "\"" + str.trim() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	}// formatString

	/**
	 * nf0 has no grouping and no decimals, so 1234567 becomes "1234567" (quoted).
	 */
	private String formatNumber(long nr) {
		return "\"" + this.nf0.format(nr).trim() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	}// formatNumber

	/**
	 * Used for the log only. Negative numbers become blank. Over-long values are cut from the left
	 * or right, then padded on the left to strLen. Example: 123 with strLen 12 and no zeros gives
	 * nine spaces then "123".
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {

		String hlp = String.valueOf(nr);

		if (nr < 0)
			hlp = ""; //$NON-NLS-1$

		hlp = hlp.trim();
		if (hlp.length() > strLen)
			if (truncLeft)
				hlp = hlp.substring(hlp.length() - strLen, hlp.length());
			else
				hlp = hlp.substring(0, strLen);

		if (leadZero)
			hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
		else
			hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');

		return hlp;
	}// formatNumber

	private String formatDate(Date date) {
		if (date == null)
			return "\"\""; //$NON-NLS-1$
		return "\"" + this.dateFormat.format(date) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	}// formatDate

	/**
	 * A failed log write is logged and does not stop the export.
	 */
	protected void showMessage(FileWriter fw, String message) {
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to")); //$NON-NLS-1$
			}
		}
	}// showMessage

	/**
	 * Flushed after every message so the log can be read while the export runs.
	 */
	protected void addToLog(FileWriter fw, String message) throws IOException {
		fw.write(message + CRLF);
		fw.flush();
	}// addToLog

	/**
	 * Create the log file : name and location
	 * 
	 */
	protected File createLogFile(String fileName) {
		Calendar cal = ABSCalendar.getInstance();
		// Gives names like ExportCustomersToCobra_yyyyMMdd_HHhmm.txt; two runs in the same minute
		// share one log file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm"); //$NON-NLS-1$
		String logMask = sdf.format(cal.getTime());

		fileName += "_" + logMask + ".txt"; //$NON-NLS-1$//$NON-NLS-2$

		String folder = null;
		// Without a configured log folder, a folder named EXPORTTOCOBRA is used, relative to the
		// working directory.
		if (ABSFolders.getInstance().getLogFolder().length() > 0)
			folder = ABSFolders.getInstance().getLogFolder();
		else
			folder = "EXPORTTOCOBRA"; //$NON-NLS-1$

		HelperTools.makeFolder(folder);

		return new File(folder, fileName);
	}// createLogFile

}// ExportToCobra
