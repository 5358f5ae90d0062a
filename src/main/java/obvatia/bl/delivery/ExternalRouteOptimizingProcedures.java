/*
 * Exports the stops of the current plant to a fixed-width text file for an external route
 * optimizer, and imports the optimizer's answer as a comma-separated file of route and stop moves.
 * The export runs from doExport to exportAllRoutes. It writes one file-type record, then for each
 * stop a customer record, its transport-article records and its wrapped instruction records, and
 * it sets optimizing status 1 on each exported route control. The import runs from
 * doImportRouteStopChanges through processRouteStopChangesImportFile and processLine to
 * processImportRouteStopChanges. It parses, validates and applies each line, sets optimizing
 * status 2, moves or renumbers stops, and renames the input file unless it was a test run. Both
 * paths report every step through showMessage to a log file under the logs folder and to an
 * optional progress listener, and they share the instance's session, date formats, charset and the
 * importTestRun flag.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.delivery.IPDDeliverySchemesPerStop;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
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
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container build a new instance for each lookup or injection, so the
 * captured session, currentDate and importTestRun belong to that one instance.
 */
@Service
@Scope(value="prototype")
public class ExternalRouteOptimizingProcedures implements
		IExternalRouteOptimizingProcedures, MethodObject {

	/**
	 * Bundle for all log and user texts. It is static, so each new instance reloads it in its own
	 * session's language, and the static helpers such as showMessage and closeLog read whichever
	 * bundle was loaded last.
	 */
	protected static ABSResourceBundle res;

	// Constants
	private static final String CRLF = "\r\n";
	/**
	 * CR and LF are used on their own by replaceCrLF, while CRLF ends every export record and
	 * every log line.
	 */
	private static final String CR = "\r";
	private static final String LF = "\n";
	private static final String SPACE = " ";
	/**
	 * DASH and DASH_CH build the 76-character separator lines of the import log.
	 */
	private static final String DASH = "-";
	private static final char DASH_CH = '-';
	private static final String COMMA = ",";
	// Exported route report file name
	private String printFileName = "ROUTEOPTIMIZINGEXPFILENM";

	// Log file
	private static final String LOG_FILE_PREFIX = "ExportToExternalRouteOptimizing_";
	/**
	 * With the empty suffix, the export log is named ExportToExternalRouteOptimizing_ followed by
	 * the ddMMyyyyHHmmss run time and .log.
	 */
	private static final String LOG_FILE_SUFIX = "";
	private static final String LOG_FILE_EXTENSION = ".log";
	/**
	 * Subfolder of the logs folder shared by the export log and by createLogFile.
	 */
	private static final String LOG_SUB_FOLDER = "processes";
	// Date and time format used in report file name and log file
	private SimpleDateFormat sdfLogAndExportFile;

	// Max. instruction lentgh
	private static final int MAX_INSTRUCTION_LEN = 80;

	// Some import file columns width:
	private static final int IMPCOL1 = 8;
	private static final int IMPCOL2 = 6;
	private static final int IMPCOL3 = 12;
	private static final int IMPCOL4 = 8;
	private static final int IMPCOL5 = 6;
	private static final int IMPCOL6 = 12;

	/**
	 * Encoding for the export file writer, resolved in the constructor from the plant setting
	 * EXPORTCHARSET; charsetName keeps the name it was resolved from.
	 */
	private Charset asciiCharset;
	private String charsetName = "";

	/**
	 * Session captured when the instance is built. It supplies the language, plant and user name,
	 * and it is passed to endProcess.
	 */
	private Session session = AppServer.getCurrentSession();

	/**
	 * Integer-only formatter without grouping, used for counts and line numbers in the log, so
	 * 1234 prints as 1234 and not with a separator; being static, it is rebuilt by every
	 * constructor.
	 */
	private static NumberFormat nf0;

	// Date format used in a transport file
	private SimpleDateFormat dateFormat;

	// Date format used in an import file
	private SimpleDateFormat dateFormatImp;

	/**
	 * Moment of construction, not of the run; processLine passes it to getRCForOptimizingStatus to
	 * pick the route controls that imported moves apply to.
	 */
	private Date currentDate = new Date(ABSCalendar.getInstance().getTime().getTime());

	/**
	 * Data-access objects through which every load, query and store of business records in this
	 * class goes.
	 */
	private IPDStop pdStop;
	private IPDAddress pdAddress;
	private IPDContractsPerCustomer pdContractsPerCustomer;
	private IPDContactPerson pdContactPerson;
	private IPDPackingNote pdPackingNote;
	private IPDPlant pdPlant;
	private IPDDeliverySchemesPerStop pdDeliverySchemesPerStop;
	private IPDRoute pdRoute;
	private IPDRouteControl pdRouteControl;
	private IPDStraightEvenReturn pdStraightEvenReturn;

	private final static boolean debug = false;

	// When set, import lines are validated and logged but not applied
	private boolean importTestRun = false;

	/**
	 * Loads the bundle in the session language, resolves the export charset and builds the
	 * formats. A failed EXPORTCHARSET read is logged and falls back to setting value 0, so
	 * construction still completes.
	 */
	public ExternalRouteOptimizingProcedures() {
		res = ABSResourceBundle.getBundle("ExternalRouteOptimizingForm_Res",
				ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));

		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(),
					"EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					res.getString("msgErrSystemSetting") + " EXPORTCHARSET");
			chset = 0;
		}
		// Charset.forName throws for an unknown or unsupported name, which would end construction.
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);

		asciiCharset = Charset.forName(charsetName);

		// MMddyyyy (8 characters) is used for every date inside export records, dd-MM-yyyy for
		// dates in import log lines, and ddMMyyyyHHmmss for the export log name.
		dateFormat = new SimpleDateFormat("MMddyyyy");
		dateFormatImp = new SimpleDateFormat("dd-MM-yyyy");
		sdfLogAndExportFile = new SimpleDateFormat("ddMMyyyyHHmmss");
		// Zero fraction digits and no grouping, so a count prints as bare digits.
		nf0 = NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);
	}

	/**************************************************************************
	 * Main method for export to external software for route optimizing.
	 */
	public void doExport(CallbackObject pl, Date drivingDate, int minRouteNumber,
			int maxRouteNumber, boolean allRoutes) throws ServerArchipelException {

		// These are declared outside the try so that the finally block can close whatever was
		// opened before a failure: the export writer first, then the log, and the listener is
		// ended last.
		ProxyCallbackProgressListener proxyPL = null;
		FileWriter logProcessing = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		File file = null;

		try {
			// The listener is optional; with pl null, every message goes only to the log file.
			if (pl != null) {
				proxyPL = new ProxyCallbackProgressListener(pl);
				proxyPL.startProcess();
			}

			// Create & open log file
			String timeMask = sdfLogAndExportFile.format(ABSCalendar.getInstance().getTime());
			// Each run in a different second gets its own log file name.
			String logFileName = (LOG_FILE_PREFIX != null ? LOG_FILE_PREFIX : "") + timeMask +
					(LOG_FILE_SUFIX != null ? LOG_FILE_SUFIX : "") +
					(LOG_FILE_EXTENSION != null ? LOG_FILE_EXTENSION : "");

			// Create LOG_SUB_FOLDER in logs folder, if necessary
			String folder = ABSFolders.getInstance().getLogFolder() +
					File.separatorChar + LOG_SUB_FOLDER;
			// Creates logs/processes when it does not exist yet.
			HelperTools.makeFolder(folder);
			File logF = new File(folder, logFileName);

			// The writer is passed to every showMessage call of the run and closed in the finally
			// block.
			logProcessing = new FileEncodingWriter(logF, logF.exists());

			// Obtain export file name
			printFileName = "";
			try {
				printFileName = AppServer.getInstance().getStringSettingValue(
						session.getCurrentBusinessUnit().getPlant(),
						"ROUTEOPTIMIZINGEXPFILENM");
			} catch (Exception ex) {
				// A missing setting stops the export before any file is touched; the return still
				// runs the finally block.
				showMessage(proxyPL, logProcessing,
						res.getString("msgErrSystemSetting") + " ROUTEOPTIMIZINGEXPFILENM",
						true);
				closeLog(logProcessing);
				printFileName = "";
				return;
			}

			// A blank setting is treated like a missing one; equalsIgnoreCase against an empty
			// string only tests for emptiness.
			if (printFileName == null || "".equalsIgnoreCase(printFileName.trim())) {
				showMessage(proxyPL, logProcessing,
						res.getString("msgErrSystemSetting") + " ROUTEOPTIMIZINGEXPFILENM",
						true);

				closeLog(logProcessing);
				return;
			}

			// An existing export file is deleted and then created again empty, so each run
			// replaces the previous export; a failed delete or create throws, and the error ends
			// in the outer handler.
			file = new File(printFileName);
			try {
				if (file.exists()) {

					boolean isDeleted = file.delete();
					if (!isDeleted) {
						throw new ServerArchipelException("Error deleting file!");
					}

				}
				boolean isCreated = file.createNewFile();
				if (!isCreated) {
					throw new ServerArchipelException("Error creating file!");
				}

			} catch (IOException ioe) {
				// createNewFile throws IOException when, for example, the directory cannot be
				// reached. The message names the path, and rethrowing lets the outer catch log it
				// as well.
				showMessage(proxyPL, logProcessing,
						res.getString("msgExpDirFileNotCreated") + " " + printFileName, true);

				closeLog(logProcessing);

				throw ioe;
			}

			// The file was just created empty, so append mode still writes from the start; every
			// record is encoded with the EXPORTCHARSET charset.
			fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
			osw = new OutputStreamWriter(fos, asciiCharset);

			// The export writer and the log are passed down; exportAllRoutes writes and flushes
			// each record itself.
			exportAllRoutes(proxyPL, logProcessing, osw, printFileName,
					drivingDate, minRouteNumber, maxRouteNumber, allRoutes);

		} catch (Exception ex) {
			// Any failure in the try, including from exportAllRoutes, is logged and shown as an
			// error and is not passed on to the caller.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			showMessage(proxyPL, logProcessing, ex.getMessage(), true);
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			try {
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

			// Ending the process last lets the listener receive every message written above.
			if (proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
	}

	/**************************************************************************
	 * Method exports all routes for external route optimizing software.
	 */
	private void exportAllRoutes(ProxyCallbackProgressListener proxyPL,
			FileWriter log, OutputStreamWriter osw, String exportFileName,
			Date drivingDate, int minRouteNumber, int maxRouteNumber,
			boolean allRoutes) throws ServerArchipelException, IOException {

		// Column widths of the log table: route 8, stop 8, article count 5. The dash line spans
		// COL1+COL2+3 plus the header text length, or COL3 when that text is empty, for example
		// 8+8+3+5 = 24, which matches the header width 8+1+8+2+5.
		int COL1 = 8;
		int COL2 = 8;
		int COL3 = 5;

		// 1.Title of the Log
		showMessage(proxyPL, log, res.getString("logExpRoutesTitle"));
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(ABSCalendar.getInstance().getTime());
		showMessage(proxyPL, log, res.getString("logExportDateTime") + " " + hlp);
		showMessage(proxyPL, log, res.getString("logExportSystemUser") + " " + session.getSysUserProfile().getName());
		showMessage(proxyPL, log,
				res.getString("logExportFile") + " "
						+ exportFileName);
		showMessage(proxyPL, log, " ");
		sdf = new SimpleDateFormat("dd-MM-yyyy");
		// A null driving date is logged as the bundle's expAll text.
		showMessage(proxyPL,
				log,
				res.getString("logExpDrivingDate")
						+ " "
						+ (drivingDate == null ? res.getString("expAll") : sdf
								.format(drivingDate)));
		showMessage(proxyPL, log, res.getString("expFromRoute") + " "
				+ minRouteNumber + " " + res.getString("expTo")
				+ " " + maxRouteNumber);
		showMessage(proxyPL, log, " ");

		String line = "";
		String msg = "";
		String msg2 = "";

		int totalExported = 0;
		int totalArticles = 0;

		// Show column headers for RouteControl and Stop
		msg2 = res.getString("logTranspArticles");
		// A null header text becomes empty so the msg2.length() calls below cannot fail.
		if (msg2 == null) {
			msg2 = "";
		}

		showMessage(
				proxyPL,
				log,
				formatString(res.getString("logRoute"), COL1, true) + " "
						+ formatString(res.getString("logStop"), COL2, true)
						+ "  " + msg2);
		showMessage(
				proxyPL,
				log,
				formatString("", (COL1 + COL2 + 3 + (msg2.length() > 0 ? msg2
						.length() : COL3)), '-'));

		// 2. File type record
		line = getFileTypeRecord();
		// The file starts with a single D record, written before any stop.
		osw.write(line);
		osw.flush();

		Plant plant = session.getCurrentBusinessUnit().getPlant();
		// Loads the plant before its language ID is used for the article descriptions below.
		pdPlant.loadInfo(plant);

		// Obtain list of stops
		ArrayList data = pdStop.getAllStopsForExternalRouteOptimization(
				drivingDate, minRouteNumber, maxRouteNumber, allRoutes,
				plant.getID());

		// The stops are selected by driving date, route range, the allRoutes flag and plant. A
		// null or empty result only logs msgNoStopsFound, and the file then holds just the D
		// record.
		if (data != null && !data.isEmpty()) {

			if (proxyPL != null) {
				// The progress bar counts one unit per stop.
				proxyPL.setNoOfUnitsBar(data.size());
			}

			Stop stop = null;
			ContractsPerCustomer contract = null;
			ArrayList transportArticles = null;

			Date minDateActive = null;
			Date maxDateActive = null;
			DeliveryScheme ds = null;
			PackingNote pn = null;
			@SuppressWarnings("unused")
			long prevDipID = -1;

			Iterator itt = null;

			for (Iterator it = data.iterator(); it.hasNext();) {
				stop = (Stop) it.next();

				// Reset for each stop; the count only feeds the log line.
				totalArticles = 0;

				// Address loads fail softly: the error is logged and the stop is still exported
				// with whatever address data is present.
				if (stop.getDeliveryPoint() != null) {
					try {
						pdAddress.loadInfo(stop.getDeliveryPoint()
								.getDeliveryAddress());
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
					}
				}

				try {
					pdAddress.loadInfo(stop.getCustomer().getVisitAddress());
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}

				// The debtor's youngest active contract supplies the debtor contact person and the
				// contract inactive date of the customer record; it may be null.
				contract = pdContractsPerCustomer
						.getYoungestAndActiveContract(stop.getCustomer()
								.getDebtor().getID());

				if (contract != null && contract.getContactPerson() != null) {
					pdContactPerson.loadInfo(contract.getContactPerson());
				}

				// 3. Customer record format
				line = getCustomerRecord(stop, contract);
				// Each record is flushed as soon as it is written, so the customer record always
				// precedes the articles of its stop.
				osw.write(line);
				osw.flush();

				// 5 Transport articles of type 2
				ds = null;
				// Only a stop with a route stop gets the highest-frequency delivery scheme for its
				// driving day; it is the fallback frequency for the article records.
				if (stop.getRouteStop() != null) {
					ds = pdDeliverySchemesPerStop
							.getMaxFreqDeliverySchemePerStopForDay(stop
									.getCustomer().getID(), (int) stop
									.getRouteControl().getRoute().getDrivingDay()
									.getID(), (stop.getRouteStop() != null ? stop
									.getRouteStop().getID() : -1));
				}

				// The articles are fetched per stop, with descriptions in the plant language.
				transportArticles = pdPackingNote
						.getTransportArticlesForExternalRouteOptimization(
								stop.getID(), plant.getLanguage().getID());

				if (transportArticles != null && !transportArticles.isEmpty()) {

					pn = null;
					prevDipID = -1;
					minDateActive = null;
					maxDateActive = null;

					itt = transportArticles.iterator();
					while (itt.hasNext()) {
						pn = (PackingNote) itt.next();

						// For an article that is not a delivery remark, ds is replaced by a new
						// scheme whose frequency is the garments-in-locker count, and that
						// replacement stays in ds for the following articles of the same stop.
						if (pn.isDeliveryRemark() == false) {
							ds = new DeliveryScheme();
							ds.setFrequency(pn.getNoOfGarmentsInLocker());
						}

						// The production date feeds the active-from week and the loan return date
						// feeds the ready-for-sale week.
						minDateActive = pn.getProductionDate();
						maxDateActive = pn.getReturnDateLoan();

						// Without a customer inactive date the application's maximum date is used,
						// so the forbidden-if field is always filled.
						Date customerDateInactive = ABSDateUtils
								.getABSMaxDate();
						if (stop.getCustomer().getDateInactive() != null) {
							customerDateInactive = stop.getCustomer()
									.getDateInactive();
						}

						line = getTransportArticleRecord(pn,
								plant.getLanguage().getID(), minDateActive,
								maxDateActive, ds, customerDateInactive);
						osw.write(line);
						osw.flush();

						totalArticles++;
					}
				}

				// 4. Route list instruction line
				line = getRouteListInstructionsRecords(stop.getRouteControl()
						.getDrivingDate(), stop.getRouteListInstructions());

				// getRouteListInstructionsRecords returns null for blank instructions, and then no
				// type 3 record follows; when present, these records come after the stop's
				// articles.
				if (line != null) {
					osw.write(line);
					osw.flush();
				}

				// Show line in a log
				msg = formatNumber(stop.getRouteControl().getRoute()
						.getRouteNumber(), COL1)
						+ " "
						+ formatNumber(stop.getStopNumber(), COL2) + " "
						+ formatNumber(totalArticles, COL3);

				// Route and stop are right-aligned in 8 characters and the article count in 5, for
				// example route 12 with stop 3 and 4 articles.
				showMessage(proxyPL, log, msg);

				// Update flag for optimizing status
				pdStop.updateColumn("ROUTECONTROL", "OPTIMIZINGSTATUS",
						stop.getRouteControl().getID(), Integer.valueOf(1));

				// Counts stops, not records; the ROUTECONTROL update above runs once per stop, so
				// a route control with several stops has status 1 written several times.
				totalExported++;

				if (proxyPL != null) {
					proxyPL.incrementBar();
				}
			}

			showMessage(
					proxyPL,
					log,
					formatString("", (COL1 + COL2 + 3 + (msg2.length() > 0 ? msg2
							.length() : COL3)), '-'));
			// The total closes the log table under a second dash line.
			hlp = res.getString("logExportedLines") + " "
					+ nf0.format(totalExported);
			showMessage(proxyPL, log, hlp);
		} else {
			showMessage(proxyPL, log, res.getString("msgNoStopsFound"));
		}

		showMessage(proxyPL, log, " ");
	}

	/**************************************************************************
	 * Method returns "file type" record.
	 */
	private String getFileTypeRecord() {
		// The whole record is D followed by CRLF.
		String sbuff = "";
		// Record type
		sbuff += "D";

		// New line
		return sbuff + CRLF;
	}

	/**************************************************************************
	 * Method returns "customer" record.
	 */
	private String getCustomerRecord(Stop stop, ContractsPerCustomer contract) {

		// Builds the fixed-width type 1 record. Every field passes through formatString or
		// formatNumber, which cut and pad it to its width, so the field positions depend on this
		// order. rs may be null; the contact person and return route fields then stay blank.
		RouteControl rc = stop.getRouteControl();
		Route route = rc.getRoute();
		RouteStop rs = stop.getRouteStop();

		String hlp = "";
		// Fields start with record type 1, the plant code right-aligned in 3, and the route number
		// zero-padded to 6 (route 42 gives 000042, longer numbers keep their first six digits).
		// Then come the week year in 4, the week zero-padded to 2 (week 7 gives 07), the day of
		// week in 1, and the stop (4) and customer number (9), both zero-padded.
		String sbuff = "";

		// Record type
		sbuff += "1";

		// 3 - Business Unit ( = Plant)
		sbuff += formatString(rc.getPlant().getCode(), 3, true);

		// 6 - Route Nr
		sbuff += formatNumber(route.getRouteNumber(), 6, true, false);

		// 4 + 2 - Year and week number of driving date
		sbuff += formatNumber(ABSDateUtils.getYearNumberOfWeek(rc
				.getDrivingDate()), 4)
				+ formatNumber(ABSDateUtils.getWeekNumber(rc.getDrivingDate()),
						2, true, false);
		// 1 - Day of week
		sbuff += formatNumber(ABSDateUtils.getABSDayOfWeek(rc.getDrivingDate()), 1);

		// 4 - Stop number
		sbuff += formatNumber(stop.getStopNumber(), 4, true, false);

		// 9 - Customer number
		sbuff += formatNumber(stop.getCustomer().getNumber(), 9, true, false);

		// 60 - Customer Name + extraname
		String customerExtraname = stop.getCustomer().getExtraname1() == null ? ""
				: stop.getCustomer().getExtraname1();
		// Both halves are capped at 30 so the joined text fits the 60-character field.
		if (customerExtraname.length() > 30) {
			customerExtraname = customerExtraname.substring(0, 30);
		}

		// The name is cut only when over 30 and is never padded, so after a 6-letter name the
		// extra name starts at the 7th character of the field.
		if (stop.getCustomer().getName().length() <= 30) {
			sbuff += formatString(stop.getCustomer().getName()
					+ customerExtraname, 2 * 30);
		} else {
			sbuff += formatString(stop.getCustomer().getName()
					.substring(0, 30) + customerExtraname, 2 * 30);
		}

		// 40 - Empty column
		sbuff += formatString("", 40);

		// 3 - Customer Business Unit
		sbuff += formatString(stop.getCustomer().getMarketSegment().getCode(),
				3, true);

		// 9 - Delivery point
		hlp = "";
		if (stop.getDeliveryPoint() != null) {
			hlp = stop.getDeliveryPoint().getCode();
		}
		// Right-aligned and zero-filled to 9, so code 123 gives 000000123 and a missing delivery
		// point gives nine zeros; the allocation method after it is filled the same way.
		sbuff += formatString(hlp, 9, true, '0');

		// 20 - Delivery description
		hlp = "";
		if (stop.getDeliveryPoint() != null) {
			hlp = stop.getDeliveryPoint().getDescription();
		}
		// The description is cut or space-padded to 20 characters.
		sbuff += formatString(hlp, 20);

		// Allocation method (9 - Grouping)
		sbuff += formatString(String.valueOf(stop.getCustomer()
				.getAllocationMethod()), 9, true, '0');

		// 20 - Customer extra name 2
		sbuff += formatString(stop.getCustomer().getExtraname2(), 20, true);

		// 32 - Contact Person
		hlp = "";
		if (rs != null && rs.getContactPerson() != null) {
			hlp = rs.getContactPerson().getName();
		}
		sbuff += formatString(hlp, 32);

		// 15 - Phone
		hlp = stop.getCustomer().getPhoneNo();
		// The phone defaults to the customer phone, but a route-stop contact person's phone
		// replaces it even when that phone is empty.
		if (rs != null && rs.getContactPerson() != null) {
			hlp = rs.getContactPerson().getPhone();
		}
		sbuff += formatString(hlp, 15);

		// 60 - Debtor name + extraname
		String debtorExtraname = stop.getCustomer().getDebtor().getExtraname1() == null ? ""
				: stop.getCustomer().getDebtor().getExtraname1();
		if (debtorExtraname.length() > 30) {
			debtorExtraname = debtorExtraname.substring(0, 30);
		}

		// The debtor name and extra name follow the same 30 + 30 rule as the customer name above.
		if (stop.getCustomer().getDebtor().getName().length() <= 30) {
			sbuff += formatString(stop.getCustomer().getDebtor().getName()
					+ debtorExtraname, 2 * 30);
		} else {
			sbuff += formatString(stop.getCustomer().getDebtor().getName()
					.substring(0, 30) + debtorExtraname, 2 * 30);
		}

		// 32 - Contact Person (of Debtor)
		hlp = "";
		// Debtor contact data comes only from the contract's contact person, not from the route
		// stop.
		if (contract != null && contract.getContactPerson() != null) {
			hlp = contract.getContactPerson().getName();
		}
		sbuff += formatString(hlp, 32);

		// 15 - Phone (of Debtor)
		hlp = "";
		if (contract != null && contract.getContactPerson() != null) {
			hlp = contract.getContactPerson().getPhone();
		}
		sbuff += formatString(hlp, 15);

		// 7 - Y/N values
		sbuff += formatString("YYYYYYY", 7);

		// 25 - Address
		Address address = stop.getCustomer().getVisitAddress();
		// The delivery point address takes precedence over the visit address; a null address
		// becomes an empty Address, so street, ZIP and city are written as blanks.
		if (stop.getDeliveryPoint() != null) {
			address = stop.getDeliveryPoint().getDeliveryAddress();
		}

		if (address == null) {
			address = new Address();
		}

		sbuff += formatString(address.getStreet(), 25);

		// 7 - ZIP
		sbuff += formatString(address.getZipCode(), 7);

		// 20 - City
		sbuff += formatString(address.getCity(), 20);

		// 1 - Y/N Value
		sbuff += formatString("Y", 1);

		// 8 - Contract inactive date
		hlp = "";
		// A contract without an inactive date leaves the field blank.
		if (contract != null && contract.getDateInactive() != null) {
			// Written as MMddyyyy, right-aligned in 8.
			hlp = dateFormat.format(contract.getDateInactive());
		}
		sbuff += formatString(hlp, 8, true);

		// 6 - Return route number
		hlp = "";
		// The return route is zero-padded to 6 and then fitted to 6 again, so it stays six digits;
		// no return route leaves six spaces.
		if (rs != null && rs.getReturnRoute() != null) {
			hlp = formatNumber(rs.getReturnRoute().getRouteNumber(), 6,
					true, false);
		}
		sbuff += formatString(hlp, 6, true);

		// 32 - serviceEmployee name
		sbuff += formatString(stop.getCustomer().getServiceEmployee() != null ? stop
				.getCustomer().getServiceEmployee().getName()
				: "", 32);

		// 15 - Empty column
		sbuff += formatString("", 15);

		// New line
		return sbuff + CRLF;
	}

	/**************************************************************************
	 * Method returns RouteListInstructions record(s).
	 */
	private String getRouteListInstructionsRecords(Date drivingDate,
			String instructions) {
		// Blank or null instructions give null. Otherwise line breaks become # and the text is cut
		// at spaces into pieces of about 80 characters, each piece becoming one type 3 record, all
		// joined in order.
		if (instructions != null && !"".equalsIgnoreCase(instructions.trim())) {
			String instr = null;
			String instr2 = null;
			// Turns line breaks into # so each record stays on a single line.
			instr = replaceCrLF(instructions);
			String line = "";
			StringBuilder lines = new StringBuilder("");

			int len = instr.length();
			// While more than 80 characters remain, findLastSpace gives the split index; the piece
			// before it is written and the remainder, starting at that space, is carried on, with
			// the space later trimmed by formatString. For example, 100 letters without a space
			// give one record of 80 and one of 20.
			while (len > MAX_INSTRUCTION_LEN) {
				int xx = findLastSpace(instr);
				// Index 0 means the text starts with a space and no other space lies before 80, so
				// a one-character piece is split off to make progress instead of looping on the
				// same text.
				if (xx == 0) {
					instr2 = instr.substring(0, 1);
					instr = instr.substring(1, instr.length());
				} else {
					instr2 = instr.substring(0, xx);
					instr = instr.substring(xx, instr.length());
				}

				line = getRouteListInstructionsRecord(drivingDate, instr2);
				lines.append(line);

				len = instr.length();
			}

			// A blank remainder adds no record.
			if (instr == null || "".equalsIgnoreCase(instr.trim())) {
				return lines.toString();
			}

			line = getRouteListInstructionsRecord(drivingDate, instr);

			lines.append(line);

			return lines.toString();
		} else {
			return null;
		}

	}

	/**
	 * Returns the index of the last space below 80, or 80 when there is no space; with spaces at
	 * 10, 50 and 90 it returns 50. When the first space is at 80 or later, that first index is
	 * returned, and the longer piece is then cut to 80 by formatString in the record.
	 */
	private int findLastSpace(String in) {
		int i = in.indexOf(SPACE);
		int j = 0;

		if (i < 0) {
			return MAX_INSTRUCTION_LEN;
		}

		j = i;
		// last space found before MAX_INSTRUCTION_LEN
		while (i < MAX_INSTRUCTION_LEN && i >= 0) {
			if (i >= 0) {
				j = i;
			}
			i = in.indexOf(SPACE, i + 1);
		}

		return j;
	}

	/**
	 * Record type 3, the driving date as MMddyyyy twice (8 + 8) and the text left-aligned in 80,
	 * giving 97 characters before CRLF.
	 */
	private String getRouteListInstructionsRecord(Date drivingDate,
			String instructions) {
		String sbuff = "";

		// Record type
		sbuff += formatString("3", 1, true);

		// Driving date
		sbuff += formatString(dateFormat.format(drivingDate), 8);

		// Driving date
		sbuff += formatString(dateFormat.format(drivingDate), 8);

		// Instructions
		sbuff += formatString(instructions, MAX_INSTRUCTION_LEN);

		// new line
		return sbuff + CRLF;
	}

	/**************************************************************************
	 * Method returns "transport article" record.
	 * 
	 * @param languageID
	 *            - language used for the transport article description
	 */
	private String getTransportArticleRecord(PackingNote pn, long languageID,
			Date minDateActive, Date maxDateActive, DeliveryScheme ds,
			Date customerDateInactiv) {

		// The language is built from its ID only, to look up the article description in that
		// language.
		String hlp = "";
		Language lang = new Language(languageID);

		// year and week are reused for both week fields and reset to 0 before each.
		int year;
		int week;

		String sbuff = "";

		// Record type (2): [1 .. 1]
		sbuff += formatNumber(2, 1);

		// Laundry Code (6): [2 .. 7]
		sbuff += formatString(pn.getTransportArticle().getCode(), 6);

		// Transport Article Description (30):
		hlp = "";
		if (pn.getTransportArticle().getDescription(lang) != null) {
			hlp = pn.getTransportArticle().getDescription(lang).getDescription();
		}
		sbuff += formatString(hlp, 30);

		// Active From: (6): [38 .. 43]
		year = 0;
		week = 0;
		if (minDateActive != null) {
			year = ABSDateUtils.getYearNumberOfWeek(minDateActive);
			week = ABSDateUtils.getWeekNumber(minDateActive);
		}

		// year*100+week puts the week in the last two digits, so week 7 of year Y gives Y*100+7; a
		// null date writes 0, right-aligned in 6 with spaces.
		sbuff += formatNumber(year * 100 + week, 6);

		// Active To (6): [44 .. 49]
		sbuff += formatString("000000", 6);

		// Ready for Rental: (6): [50 .. 55]
		sbuff += formatString("000000", 6);

		// Ready for Sale: (6): [56 .. 61]
		year = 0;
		week = 0;
		if (maxDateActive != null) {
			year = ABSDateUtils.getYearNumberOfWeek(maxDateActive);
			week = ABSDateUtils.getWeekNumber(maxDateActive);
		}
		// Same encoding for the return date; the two fields in between are fixed zeros.
		sbuff += formatNumber(year * 100 + week, 6);

		// Number of lockers (6): [62 .. 67]
		sbuff += formatNumber(pn.getNoOfLockers(), 6);

		// Frequency (2): [68 .. 69]
		hlp = "";
		if (ds != null) {
			hlp = ds.getFrequency() + "";
		}
		
		// A garments-in-locker count of 0 falls back to the scheme frequency, or blanks without a
		// scheme; otherwise the count is written, so 3 gives a space and then 3.
		if (pn.getNoOfGarmentsInLocker() == 0) {
			sbuff += formatString(hlp, 2, true);
		} else {
			sbuff += formatString(String.valueOf(pn.getNoOfGarmentsInLocker()),
					2, true);
		}

		// Grouping Nr. (2): [70 .. 71]
		sbuff += formatNumber(pn.getDistributionPoint()
				.getDistributionPointNumber(), 2);

		// Grouping Description (20): [72 .. 91]
		sbuff += formatString(pn.getDistributionPoint().getDescription(), 20);

		// Max. spare %: (3): [92 .. 94]
		sbuff += formatString("000", 3, true);

		// forbidden if: (8): [95 .. 102]
		sbuff += formatString(dateFormat.format(customerDateInactiv), 8, true);

		// new line
		return sbuff + CRLF;
	}

	/**************************************************************************
	 * Main method for import route changes (moved by route optimizing
	 * application). The import file name is taken from system setting
	 * ROUTECHANGESIMPFILENAME. Columns in the import file are separated by ","
	 * and there should be 4 columns: route_old, stop_old, route_new, stop_new.
	 */
	public void doImportRouteStopChanges( CallbackObject pl, boolean testRun) throws ServerArchipelException {

		// Same reporting pattern as doExport: the listener is optional, the log is closed in
		// finally, and errors are caught here and shown rather than passed on.
		FileWriter logProcessing = null;
		ProxyCallbackProgressListener proxyPL = null;

		try {
			if (pl != null) {
				proxyPL = new ProxyCallbackProgressListener(pl);
				proxyPL.startProcess();
			}

			// The plant scopes every route lookup made by processLine.
			Plant plant = session.getCurrentBusinessUnit().getPlant();
			pdPlant.loadInfo(plant);

			// create log file
			File logF = createLogFile("ImportRouteStopChanges");
			// createLogFile names the log by minute, so runs within the same minute get the same
			// file name.
			logProcessing = new FileEncodingWriter(logF, logF.exists());

			// 1. get import file name
			String impFileName = "";
			// A failed setting read is written to the server log only and returns; nothing has
			// been written to the run's log file at this point.
			try {
				impFileName = AppServer.getInstance().getStringSettingValue(
						plant, "ROUTECHANGESIMPFILENAME");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(
						ex,
						res.getString("msgErrSystemSetting")
								+ " ROUTECHANGESIMPFILENAME");
				impFileName = null;
				return;
			}

			// A blank setting is reported as a missing import file location.
			if (impFileName == null || "".equals(impFileName.trim())) {
				showMessage(proxyPL, logProcessing,
						res.getString("msgNoImpFileDir"), true);
				return;
			}

			// 2. check if exists import file
			File importFile = new File(impFileName);

			// A missing input file is reported as a plain message and not as an error.
			if (!importFile.exists()) {
				showMessage(proxyPL, logProcessing, impFileName + " "
						+ res.getString("msgNoImpFileFound"));
				return;
			}

			// Initial display on log
			showMessage(proxyPL, logProcessing, " ");
			showMessage(proxyPL, logProcessing,
					res.getString("logImportRouteChanges"));
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			String hlp = sdf.format(ABSCalendar.getInstance().getTime());
			showMessage(proxyPL, logProcessing,
					res.getString("logExportDateTime") + " " + hlp);

			showMessage(proxyPL, logProcessing,
					res.getString("logImportFile") + " " + impFileName);
			showMessage(proxyPL, logProcessing,
					res.getString("logExportSystemUser") + " "
							+ session.getSysUserProfile().getName());
			// Marks the log of a test run.
			if (testRun) {
				showMessage(proxyPL, logProcessing, res.getString("cbTestRun"));
			}
			showMessage(proxyPL, logProcessing, "");

			int totLinesOk = 0;
			int totLinesError = 0;
			ArrayList result = null;

			// import and process import file
			showMessage(proxyPL, logProcessing, " ");

			// The headers line up with processLine's 59-character prefix: 29 + 1 + 28 + 1
			// characters before the status column, and the second header gives route 8, stop 6 and
			// date 12 for each side.
			hlp = formatString(res.getString("logTitleMoveOut"), 29)
					+ " "
					+ formatString(res.getString("logTitleMoveIn"), 28) + " "
					+ res.getString("logTitleStatus");
			showMessage(proxyPL, logProcessing, hlp);

			hlp = formatString(res.getString("logTitleRoute"), 8) + " "
					+ formatString(res.getString("logTitleStop"), 6) + " "
					+ formatString(res.getString("logTitleDrvDate"), 12) + "  "
					+ formatString(res.getString("logTitleRoute"), 8) + " "
					+ formatString(res.getString("logTitleStop"), 6) + " "
					+ formatString(res.getString("logTitleDrvDate"), 12);

			showMessage(proxyPL, logProcessing, hlp);

			hlp = formatString(DASH, 76, DASH_CH);
			showMessage(proxyPL, logProcessing, hlp);

			// import import file and process data
			importTestRun = testRun;
			// importTestRun must be set before this call, because processLine reads the field to
			// skip database changes while still validating and logging every line.
			result = processRouteStopChangesImportFile(proxyPL, logProcessing,
					importFile, plant);

			// The result holds the OK and error counts as two Integers; any other shape leaves
			// both counts at 0.
			if (result != null && result.size() == 2) {
				totLinesOk = (Integer) result.get(0);
				totLinesError = (Integer) result.get(1);
			}

			// Rename input file to avoid multiple import of the same file, it
			// should be done ONLY if not testRun:
			if (!testRun) {
				// Only a real run renames, so a test run can be repeated on the same file. The
				// extension is replaced by _ddMMyyyy_HHmmss.OLD; without a dot after the first
				// character, the mask and .OLD are appended. A failed rename throws into the catch
				// below after the changes were already applied.
				String impFileNameNew = impFileName;
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"\'_\'ddMMyyyy\'_\'HHmmss");
				Calendar cal = ABSCalendar.getInstance();
				String logMask = sdf2.format(cal.getTime());
				int pos = impFileNameNew.lastIndexOf(".");
				if (pos > 0) {
					impFileNameNew = impFileNameNew.substring(0, pos)
							+ logMask + ".OLD";
				} else {
					impFileNameNew = impFileNameNew + logMask + ".OLD";
				}
				File dest = new File(impFileNameNew);

				boolean isRenamed = importFile.renameTo(dest);
				if (!isRenamed) {
					throw new ServerArchipelException("Error renaming file!");
				}
			}

			// Render totals
			hlp = formatString(DASH, 76, DASH_CH);
			showMessage(proxyPL, logProcessing, hlp);

			showMessage(proxyPL, logProcessing,
					res.getString("msgImportedLinesOk") + " " + totLinesOk);

			showMessage(proxyPL, logProcessing,
					res.getString("msgImportedLinesError") + " "
							+ totLinesError);

			showMessage(proxyPL, logProcessing, " ");
		} catch (Exception ex) {
			// Errors are shown in the log and to the listener and not passed to the caller.
			ExceptionHandlerServer.handle(ex);
			showMessage(proxyPL, logProcessing, ex.getMessage(), true);
		} finally {
			try {
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

			if (proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
	}

	/**************************************************************************
	 * Method processes file with routes changes imported file.
	 * 
	 */
	private ArrayList processRouteStopChangesImportFile(
			ProxyCallbackProgressListener proxyPL, FileWriter log,
			File importFile, Plant plant) throws ServerArchipelException {
		// Reads the file line by line and returns the counts as [applied, rejected]. The counts
		// are also returned when reading stops on an exception, and then cover only the lines read
		// so far.
		ArrayList result = new ArrayList(2);
		String IMP_SEPARATOR = COMMA;

		int linesOk = 0;
		int linesError = 0;

		BufferedReader bufferedReader = null;
		String line = "";
		String hlp = "";

		// Expected columns: old route, old stop, new route, new stop.
		int NUMBER_OF_LINE_FIELDS = 4;

		try {
			// FileReader decodes with the default charset, not with the EXPORTCHARSET setting.
			bufferedReader = new BufferedReader(new FileReader(importFile
					.getAbsolutePath()));

			int crtLine = 0;
			int col = 0;
			boolean lineOk = true;
			String errMsg = "";

			while ((line = bufferedReader.readLine()) != null) {
				crtLine++;
				col = 0;
				lineOk = true;
				errMsg = "";

				// Separators are returned as tokens so that empty fields can be told apart.
				StringTokenizer st = new StringTokenizer(line, IMP_SEPARATOR,
						true);

				// 1. check & read all line fields
				boolean prevNotNull = true;
				col = 0;
				String oldRouteNrStr = null;
				String oldStopNrStr = null;
				String newRouteNrStr = null;
				String newStopNrStr = null;

				while (st.hasMoreTokens()) {
					hlp = st.nextToken();

					// A separator after a value, or at the start of the line, is only skipped; a
					// second separator in a row counts as an empty field and is stored as null. So
					// 10,,11,5 gives 10, null, 11, 5, while ,3,11,5 gives only three columns.
					if (hlp.equalsIgnoreCase(IMP_SEPARATOR) && prevNotNull) {
						prevNotNull = false;
						continue;
					}

					prevNotNull = true;
					col++;

					switch (col) {
					case 1:
						if (hlp.equalsIgnoreCase(IMP_SEPARATOR)) {
							oldRouteNrStr = null;
						} else {
							oldRouteNrStr = hlp;
						}
						break;
					case 2:
						if (hlp.equalsIgnoreCase(IMP_SEPARATOR)) {
							oldStopNrStr = null;
						} else {
							oldStopNrStr = hlp;
						}
						break;
					case 3:
						if (hlp.equalsIgnoreCase(IMP_SEPARATOR)) {
							newRouteNrStr = null;
						} else {
							newRouteNrStr = hlp;
						}
						break;
					case 4:
						if (hlp.equalsIgnoreCase(IMP_SEPARATOR)) {
							newStopNrStr = null;
						} else {
							newStopNrStr = hlp;
						}
						break;
					// Columns past the fourth are counted but not stored, so the field-count check
					// below rejects the line.
					default:
						continue;
					}
				}

				// Accepts exactly four fields, or three followed by a trailing separator as in
				// 10,3,11, whose missing fourth field then fails the new-stop check.
				if (!((col == NUMBER_OF_LINE_FIELDS && prevNotNull) || (col == (NUMBER_OF_LINE_FIELDS - 1) && !prevNotNull))) {
					lineOk = false;
					errMsg = res.getString("msgLineNotOk") + " " + line;
				}

				// 2. validate import values; the first error found is reported
				if (lineOk
						&& (oldRouteNrStr == null || "".equalsIgnoreCase(oldRouteNrStr
								.trim()))) {
					lineOk = false;
					errMsg = res.getString("msgOldRoute");
				}

				if (lineOk
						&& (oldStopNrStr == null || "".equalsIgnoreCase(oldStopNrStr
								.trim()))) {
					lineOk = false;
					errMsg = res.getString("msgOldStop");
				}

				if (lineOk
						&& (newRouteNrStr == null || "".equalsIgnoreCase(newRouteNrStr
								.trim()))) {
					lineOk = false;
					errMsg = res.getString("msgNewRoute");
				}

				if (lineOk
						&& (newStopNrStr == null || "".equalsIgnoreCase(newStopNrStr
								.trim()))) {
					lineOk = false;
					errMsg = res.getString("msgNewStop");
				}

				// Each parse runs only while the line is still valid, so errMsg keeps the first
				// problem. parseInt does not trim, so a value such as " 10" passes the blank check
				// but is reported as not a number.
				int oldRouteNr = 0;
				int newRouteNr = 0;
				int oldStopNr = 0;
				int newStopNr = 0;

				if (lineOk) {
					try {
						oldRouteNr = Integer.parseInt(oldRouteNrStr);
					} catch (NumberFormatException nfe) {
						oldRouteNr = 0;
						errMsg = res.getString("msgOldRouteNotNumber");
						lineOk = false;
					}
				}

				if (lineOk) {
					try {
						oldStopNr = Integer.parseInt(oldStopNrStr);
					} catch (NumberFormatException nfe) {
						oldStopNr = 0;
						errMsg = res.getString("msgOldStopNotNumber");
						lineOk = false;
					}
				}

				if (lineOk) {
					try {
						newRouteNr = Integer.parseInt(newRouteNrStr);
					} catch (NumberFormatException nfe) {
						newRouteNr = 0;
						errMsg = res.getString("msgNewRouteNotNumber");
						lineOk = false;
					}
				}

				if (lineOk) {
					try {
						newStopNr = Integer.parseInt(newStopNrStr);
					} catch (NumberFormatException nfe) {
						newStopNr = 0;
						errMsg = res.getString("msgNewStopNotNumber");
						lineOk = false;
					}
				}

				// processLine returns null when the move was applied or, in a test run, only
				// checked, and any text counts the line as an error. processLine logs its own
				// result line, so only format errors are logged here.
				if (lineOk) {

					// 3. everything is OK now process line
					errMsg = processLine(proxyPL, log, plant, oldRouteNr,
							newRouteNr, oldStopNr, newStopNr);

					lineOk = (errMsg == null);

					if (lineOk) {
						// everything is OK
						linesOk++;
					} else {

						linesError++;
					}

				} else {
					// Format errors are indented by 59 spaces to sit under the status column and
					// name the 1-based line number.
					linesError++;

					// invalid line format
					errMsg = formatString(" ", 59, ' ')
							+ res.getString("msgLogErrorAtLine") + " "
							+ nf0.format(crtLine) + ": " + errMsg;
					showMessage(proxyPL, log, errMsg, true);
				}
			}

		} catch (ServerArchipelException | IOException ex) {
			// An IOException or ServerArchipelException ends reading early; later lines are
			// neither counted nor applied.
			ExceptionHandlerServer.handle(ex, "");
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ioe) {
				ExceptionHandlerServer.handleWithLogOnly(ioe, "");
			}
		}

		result.add(0, linesOk);
		result.add(1, linesError);

		return result;
	}

	/**************************************************************************
	 * Method processes single line in a route-control and stop table. Returns
	 * null, if everything is OK. If an error occures then it returns a String
	 * with the error message.
	 */
	private String processLine(ProxyCallbackProgressListener proxyPL,
			FileWriter log, Plant plant, int oldRouteNr, int newRouteNr,
			int oldStopNr, int newStopNr) throws ServerArchipelException {

		// Looks up, in order, both routes by number for the plant (day -1), both routes' route
		// controls for currentDate, the old stop, and whether the new stop number is taken. The
		// first failure sets errMsg, and lineOk skips every later lookup.
		String errMsg = null;

		Route oldRoute = null;
		Route newRoute = null;

		RouteControl oldRC = null;
		RouteControl newRC = null;

		Stop oldStop = null;
		Stop newStop = null;

		boolean lineOk = true;

		// 1) Search for matching oldRoute
		if (lineOk) {
			oldRoute = pdRoute.getRouteByNumberDayAndPlant(oldRouteNr, -1,
					plant.getID());
			if (oldRoute == null) {
				errMsg = res.getString("msgOldRouteNotFound") + " "
						+ res.getString("msgLogRouteNr") + " " + oldRouteNr
						+ " " + res.getString("msgLogPlant") + " "
						+ plant.getCode();
				lineOk = false;
			}
		}

		// 2) Search for matching newRoute
		if (lineOk) {
			newRoute = pdRoute.getRouteByNumberDayAndPlant(newRouteNr, -1,
					plant.getID());
			if (newRoute == null) {
				errMsg = res.getString("msgNewRouteNotFound") + " "
						+ res.getString("msgLogRouteNr") + " " + newRouteNr
						+ " " + res.getString("msgLogPlant") + " "
						+ plant.getCode();
				lineOk = false;
			}
		}

		// 3) Search for matching oldRouteControl
		if (lineOk) {
			// setRoute attaches the loaded route so the log and processImportRouteStopChanges can
			// read its number and ID through the route control.
			oldRC = pdRouteControl.getRCForOptimizingStatus(oldRoute.getID(),
					currentDate); 
			if (oldRC == null) {
				errMsg = res.getString("msgOldRouteControlNotFound") + " "
						+ res.getString("msgLogRouteNr") + " "
						+ oldRoute.getRouteNumber() + " "
						+ res.getString("msgLogPlant") + " " + plant.getCode();
				lineOk = false;
			} else {
				oldRC.setRoute(oldRoute);
			}
		}

		// 4) Search for matching newRouteControl
		if (lineOk) {
			newRC = pdRouteControl.getRCForOptimizingStatus(newRoute.getID(),
					currentDate);
			if (newRC == null) {
				errMsg = res.getString("msgNewRouteControlNotFound") + " "
						+ res.getString("msgLogRouteNr") + " "
						+ newRoute.getRouteNumber() + " "
						+ res.getString("msgLogPlant") + " " + plant.getCode();
				lineOk = false;
			} else {
				newRC.setRoute(newRoute);
			}
		}

		// 5) Search for matching oldStop
		if (lineOk) {
			oldStop = pdStop.getStopForOptimizingStatusImport(oldRC.getID(),
					oldStopNr);
			if (oldStop == null) {
				errMsg = res.getString("msgOldStopNotFound") + " "
						+ res.getString("msgLogRouteNr") + " "
						+ oldRoute.getRouteNumber() + " "
						+ res.getString("msgLogPlant") + " " + plant.getCode()
						+ " " + res.getString("msgLogDrivingDate") + " "
						+ dateFormatImp.format(oldRC.getDrivingDate()) + " "
						+ res.getString("msgLogStopNr") + " " + oldStopNr;
				lineOk = false;
			}
		}

		// 6) Search for matching newStop. It should not exists yet. If it
		// exists it is just a warning and processing continues
		if (lineOk) {
			// A stop already at the new number only produces a warning, and the move still runs.
			newStop = pdStop.getStopForOptimizingStatusImport(newRC.getID(),
					newStopNr);
			if (newStop != null) {
				errMsg = res.getString("msgNewStopAlreadyExists");
			}
		}

		// format common line part off log line, for this route
		String logLine = "";
		String hlp = "";

		// first 8 characters - route number (old if available)
		hlp = "";
		// The log prefix has fixed widths 8+1, 6+1, 12+1, 1, 8+1, 6+1 and 12+1, giving 59
		// characters; any part not found yet is written as blanks.
		if (oldRC != null) {
			hlp = formatNumber(oldRC.getRoute().getRouteNumber(), 8);
		} else {
			hlp = formatString(" ", 8, ' ');
		}
		logLine += hlp + " ";

		// second 6 characters - stop number (old if available)
		hlp = "";
		if (oldStop != null) {
			hlp = formatNumber(oldStop.getStopNumber(), 6);
		} else {
			hlp = formatString(" ", 6, ' ');
		}
		logLine += hlp + " ";

		// Old route-control driving date
		hlp = "";
		if (oldRC != null) {
			hlp = formatString(dateFormatImp.format(oldRC.getDrivingDate()), 12);
		} else {
			hlp = formatString(" ", 12, ' ');
		}
		logLine += hlp + " ";

		logLine += " ";

		// Route number
		hlp = "";
		if (newRC != null) {
			hlp = formatNumber(newRC.getRoute().getRouteNumber(), 8);
		} else {
			hlp = formatString(" ", 8, ' ');
		}
		logLine += hlp + " ";

		// 6 characters - stop number (new if available)
		hlp = "";
		// A new stop number is shown only when a stop already holds it, which is the warning case.
		if (newStop != null) {
			hlp = formatNumber(newStop.getStopNumber(), 6);
		} else {
			hlp = formatString(" ", 6, ' ');
		}
		logLine += hlp + " ";

		// New route-control driving date
		hlp = "";
		if (newRC != null) {
			hlp = formatString(dateFormatImp.format(newRC.getDrivingDate()), 12);
		} else {
			hlp = formatString(" ", 12, ' ');
		}
		logLine += hlp + " ";

		String msg = "";
		if (lineOk) {
			// After a warning, the prefix is replaced by 59 spaces so the OK or error text on the
			// next log line stays under the status column.
			if (errMsg != null) {
				msg = logLine + res.getString("msgLogWarning") + " "
						+ errMsg;

				showMessage(proxyPL, log, msg, false, true);
				logLine = formatString("", 59);
			}

			// Clearing errMsg makes a warning alone still return null, so the line counts as OK.
			errMsg = null;
			try {
				// A test run skips the database changes but still logs the line as OK.
				if (!importTestRun) {
					processImportRouteStopChanges(oldRC, newRC, oldStop, newStopNr);
				}

				msg = logLine + res.getString("magLogOk");
				showMessage(proxyPL, log, msg);
			} catch (Exception ex) {
				// A failure while applying is logged and its message is returned, so the line
				// counts as an error.
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				errMsg = ex.getMessage();
				msg = logLine + errMsg;
				showMessage(proxyPL, log, msg, true);

			}
		} else {
			// Lookup errors are written with the partly filled prefix as a plain message.
			msg = logLine + res.getString("msgLogError") + " " + errMsg;
			showMessage(proxyPL, log, msg);
		}

		return errMsg;
	}

	/**************************************************************************
	 * Method processes a route-stop that is moved between old and new route.
	 * Old route-control, old stop and related flags are set accordingly.
	 * 
	 * Conditions are already elaborated in calling method.
	 */
	private void processImportRouteStopChanges(RouteControl oldRC,
			RouteControl newRC, Stop oldStop, int newStopNr)
			throws ServerArchipelException {

		// update new route-control
		newRC.setOptimizingStatus(2);
		// The new route control gets optimizing status 2 and a packing status merged from both
		// controls by getPackingStatus, and it is stored first.
		newRC.setPackingstatus(getPackingStatus(oldRC.getPackingstatus(),
				newRC.getPackingstatus()));
		pdRouteControl.store(newRC);

		Stop newStop2 = null;

		// Only a move to a different route creates a stop. The old stop is copied and given ID -1,
		// the new route control, the new number, status 3 and no move target, and the ID returned
		// by create is kept for the links below.
		if (oldRC.getRoute().getID() != newRC.getRoute().getID()) {
			// 1. clone old Stop and store it as newStop
			newStop2 = oldStop.makeCopy();
			newStop2.setID(-1);
			newStop2.setRouteControl(newRC);
			newStop2.setStopNumber(newStopNr);
			newStop2.setStatus(3);
			newStop2.setMoveToStop(null);

			newStop2.setID(pdStop.create(newStop2));
		}
		
		// oldRC is reloaded from storage after newRC was stored, and only then set to status 2 and
		// stored.
		pdRouteControl.loadInfo(oldRC);
		
		// 2. set oldRC, oldStop and all related from old to new status
		oldRC.setOptimizingStatus(2);
		pdRouteControl.store(oldRC);

		// Mark old stop as moved, or renumber it when the route stays the same
		if (oldRC.getRoute().getID() != newRC.getRoute().getID()) {
			// The old stop gets status 2 and points to its copy on the new route.
			oldStop.setStatus(2);
			oldStop.setMoveToStop(newStop2);
		} else {
			// Within the same route, the stop is only renumbered.
			oldStop.setStopNumber(newStopNr);
		}
		pdStop.store(oldStop);

		// Straight-even-return records are moved from the old stop to its copy, but only when a
		// copy exists.
		if (newStop2 != null) {
			pdStraightEvenReturn.updateRecordsForMoveStop(oldStop.getID(),
					newStop2.getID());
		}

		// Packing notes follow the stop: across routes they get the copy's ID, the new route
		// control, number and route; within a route only the stop number changes, and the other
		// IDs are passed as -1.
		if (oldRC.getRoute().getID() != newRC.getRoute().getID()) {
			pdPackingNote.updateForExternalOptimizing(oldStop.getID(),
					newStop2.getID(), newRC.getID(), newStopNr, newRC.getRoute().getID());
		} else {
			pdPackingNote.updateForExternalOptimizing(oldStop.getID(),
					(newStop2 != null ? newStop2.getID() : -1), -1,
					newStopNr, -1);
		}
	}

	/**
	 * Gets new packingStatus according to old one and new one.
	 * 
	 */
	private int getPackingStatus(int oldRCStatus, int newRCStatus) {
		// Starts from the new control's status and lets the old one override it: old 2 with new 1
		// gives 2; old 3 always gives 3; new 4 with old 1 or 2 gives 2. For example old 1 with new
		// 4 gives 2, old 3 with new 4 gives 3, and old 4 with new 1 stays 1.
		int newStatus = newRCStatus;

		if (oldRCStatus == 2 && newRCStatus == 1) {
			newStatus = 2;
		}

		if (oldRCStatus == 3) {
			newStatus = 3;
		}

		if (newRCStatus == 4) {
			if (oldRCStatus == 1 || oldRCStatus == 2) {
				newStatus = 2;
			}
		}

		return newStatus;
	}

	/**************************************************************************
	 * Create a log file. Log file is created in directory:
	 * [log_folder]\processes\fileName_[yyyyMMdd_HHhmm].txt
	 */
	protected File createLogFile(String fileName) {
		// Appends _, the yyyyMMdd date, _, the hour, h, the minute and .txt; the folder is created
		// when absent.
		Calendar cal = ABSCalendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd\'_\'HH\'h\'mm");
		String logMask = sdf.format(cal.getTime());

		fileName += "_" + logMask + ".txt";

		// create LOG_SUB_FOLDER in logs folder, if necessary
		String folder = ABSFolders.getInstance().getLogFolder()
				+ File.separatorChar + LOG_SUB_FOLDER;
		HelperTools.makeFolder(folder);

		return new File(folder, fileName);
	}

	/*********************************************************************************************
	 * Common methods for formatting import/export lines
	 * 
	 *********************************************************************************************/

	private static String formatString(String str, int strLen,
			boolean rightAlign) {
		// Right-aligned variant that pads with spaces.
		return formatString(str, strLen, rightAlign, ' ');
	}

	/**
	 * Null becomes empty. The text is cut to strLen first and then trimmed and padded back to
	 * strLen, on the left when rightAlign is set. For example, formatString("AB", 4, true) gives
	 * two spaces then AB, and formatString("ABCDEF", 4) gives ABCD.
	 */
	private static String formatString(String str, int strLen,
			boolean rightAlign, char filler) {
		String hlp = (str == null ? "" : str);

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
	 * Left-aligned and padded with spaces.
	 */
	private static String formatString(String str, int strLen) {
		return formatString(str, strLen, false, ' ');
	}

	/**
	 * Left-aligned with a chosen filler; formatString(DASH, 76, DASH_CH) yields 76 dashes.
	 */
	private static String formatString(String str, int strLen, char filler) {
		return formatString(str, strLen, false, filler);
	}

	/**
	 * Right-aligned in spaces; longer values keep their leftmost digits.
	 */
	private String formatNumber(long nr, int strLen) {
		return formatNumber(nr, strLen, false, false);
	}

	/**************************************************************************
	 * Method formats String.valueOf(nr) value in an output file. String value
	 * of nr is padded (right aligned) to the strLen length with leading zeros
	 * when leadZero is true, otherwise with spaces. Negative values are written
	 * as blanks. If string length is bigger than strLen, it will be truncated
	 * from left or right (truncLeft=true / truncLeft=false).
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero,
			boolean truncLeft) {
		// For example, formatNumber(42, 6, true, false) gives 000042, formatNumber(1234567, 6,
		// true, true) gives 234567, and with truncLeft false it gives 123456; formatNumber(-1, 4)
		// gives four spaces.
		String hlp = String.valueOf(nr);
		if (nr < 0) {
			hlp = "";
		}
		hlp = hlp.trim();

		if (hlp.length() > strLen) {
			if (truncLeft) {
				hlp = hlp.substring(hlp.length() - strLen, hlp.length());
			} else {
				hlp = hlp.substring(0, strLen);
			}
		}

		if (leadZero) {
			hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
		} else {
			hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
		}

		return hlp;
	}

	/**
	 * Null gives an empty string. LF and CR are each replaced by #, so a CRLF pair becomes ## and
	 * a lone CR becomes #.
	 */
	private static String replaceCrLF(String input) {
		String sbuf = "";
		if (input == null) {
			return "";
		}

		sbuf = input.replace(LF, "#");
		sbuf = sbuf.replace(CR, "#");
		sbuf = sbuf.replace(CRLF, "#");

		return sbuf;
	}

	/*********************************************************************************************
	 * Log and message helpers
	 * 
	 *********************************************************************************************/

	protected static void addToLog(FileWriter fw, String message)
			throws IOException {
		// Each message becomes one CRLF-terminated line, and IOException goes to the caller.
		fw.write(message + CRLF);
	}

	/**
	 * A close failure is written to the server log only.
	 */
	private void closeLog(FileWriter fw) {
		try {
			if (fw != null) {
				fw.close();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					res.getString("titleExternalRouteOptimizing"));
		}
	}

	/**
	 * Plain message without the error or warning flag.
	 */
	protected static void showMessage(ProxyCallbackProgressListener proxyPL,
			FileWriter fw, String message) {
		showMessage(proxyPL, fw, message, false);
	}

	/**
	 * Error variant that is not a warning.
	 */
	protected static void showMessage(ProxyCallbackProgressListener proxyPL,
			FileWriter fw, String message, boolean isError) {
		showMessage(proxyPL, fw, message, isError, false);
	}

	protected static void showMessage(ProxyCallbackProgressListener proxyPL,
			FileWriter fw, String message, boolean isError, boolean isWarning) {
		// Every message goes to the log file, and a write failure is logged to the server log
		// without stopping the run. The listener receives the message as an error, a warning or a
		// plain message, with the error flag taking precedence.
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
						res.getString("Cannot_write_to"));
			}
		}

		if (proxyPL != null) {
			if (isError) {
				proxyPL.setErrorMessage(message);
			} else if (isWarning) {
				proxyPL.setWarningMessage(message);
			} else {
				proxyPL.setMessage(message);
			}
		}
	}

}
