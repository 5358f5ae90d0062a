/*
 * Exports garment dispenser data for one customer into a file under that customer's DOWNLOAD
 * folder, and marks exported transactions as sent. A caller first sets the progress listener and
 * the upload DTO. validateSettings then loads the customer, builds path from a plant setting,
 * creates the folder and opens the writer in file. execute runs whichever of exportFixedInfo,
 * exportWearers and exportGarments the DTO selects, logging to the scheduled log or to a
 * MyLogFile, and finally close removes the export file if nothing was written. run performs both
 * steps for manual use, and state passes between the steps through path, name, fileName, file,
 * customer and proxyPL.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.garment.DTOGarmentDispenserInitialUpload;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Base class for SW interface to export to Garment Dispenser
 */
@Service
@Scope("prototype")
public abstract class GDUploader implements MethodObject, IScheduledProcessProcessor, IGDUploader {

	/**
	 * Taken once when the instance is built; it supplies the language, locale and current plant
	 * for every later step.
	 */
	protected Session session = AppServer.getCurrentSession();

	protected IPDCustomer pdCustomer;
	protected IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	protected IPDProductListPerCustomer pdProductListPerCustomer;

	protected int systemSettingLogDestination = 1;
	protected SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");

	protected boolean hasProcessedErrors = false;
	protected long noOfImportedLines = 0;
	protected long noOfErrors = 0;
	protected boolean hasKuaAdvanced = false;
	protected Plant processPlant = null;

	protected IPDWearerFunction pdWearerFunction;
	protected IPDWearer pdWearer;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDDepartment pdDepartment;
	protected IPDGarmentDispenser pdGarmentDispenser;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDGDTransaction pdGDTransaction;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDRaggedItem pdRaggedItem;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDWorkOrder pdWorkOrder;

	protected HelperService helperService;
	protected GarmentService garmentService;
	protected ScanService scanService;

	protected String logPath = null;
	protected String path = "";

	protected ABSResourceBundle res;
	protected List<String> plantCodesWithKUAModule;
	/**
	 * Export writer; null until createBufferedWriter succeeds, then flushed and closed by close.
	 */
	protected BufferedWriter file = null;
	/**
	 * Full export path, built from path and name by setExportFilePath.
	 */
	protected String fileName = null;
	protected Charset asciiCharset = null;
	protected ProxyCallbackProgressListener proxyPL = null;
	protected Customer customer;
	protected DTOGarmentDispenserInitialUpload dtoGarmentDispenserInitialUpload = null;
	protected static final String SPACE = " ";
	protected static final String TAB = "\t";
	protected static final String CRLF = "\r\n";
	protected static final String IMPORT_DIR ="UPLOAD";
	protected static final String EXPORT_DIR = "DOWNLOAD";
	/**
	 * Default export file name, restored by init.
	 */
	private static final String UPLOAD_TXT = "I_UPLOAD.TXT";
	protected int type;
	/**
	 * Dispenser settings for the customer, loaded at the start of each execute.
	 */
	protected CustomerGarmentDispenser cgd;

	private String name;
	/**
	 * When false, validateSettings opens no writer and execute skips close.
	 */
	private boolean createExportFile;

	@PostConstruct
	void init () {
		// The bundle locale joins the session language, lower-cased, with the JVM default country:
		// language DE on a machine whose default is en_US gives de_US.
		String languageCode = session.getCurrentLanguage().getCode();
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		languageCode = languageCode.toLowerCase();
		res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));

		// Plant codes whose licence includes the KUA module.
		this.plantCodesWithKUAModule = ServerMgr.getInstance().getPlantCodesFromLicenceHavingModule("KUA");

		logPath = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "UpdateGarmentDispenser";

		asciiCharset = GarmentDispenserUtil.getAsciiCharset();

		// Each prototype instance starts with the default export name and with export file
		// creation switched on.
		name = UPLOAD_TXT;  //initial setting
		createExportFile = true;
	}

	/**
	 * Will change status of the customer's garment dispenser transactions to exported
	 */
	public void exportFlagAsSend(ProxyCallbackProgressListener proxyPL, long customerID, String minGDCode, String maxGDCode) throws ServerArchipelException {

		// Selects the customer's transactions whose dispenser code lies between minGDCode and
		// maxGDCode, created no later than now, with status 10, 11 or 20, and sets each one to GD
		// status 30.
		try {

			SelectionCriteria sc = null;
			sc = new SelectionCriteria();
			sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
			sc.addCondition("garmentDispenserCode", SelectionCriteria.GREATER_OR_EQUAL, minGDCode, SelectionCriteria.AND);
			sc.addCondition("garmentDispenserCode", SelectionCriteria.LESS_OR_EQUAL, maxGDCode, SelectionCriteria.AND);
			// The current moment, wrapped as a java.sql.Date, is the upper bound for the creation
			// date.
			java.util.Date today = new java.sql.Date(System.currentTimeMillis());
			sc.addCondition("creationDate", SelectionCriteria.LESS_OR_EQUAL, today, SelectionCriteria.AND);
			List<String> possibleStatuses = new ArrayList<>();
			possibleStatuses.add("10");
			possibleStatuses.add("11");
			possibleStatuses.add("20");
			sc.addCondition("possibleStatuses", SelectionCriteria.EQUAL, possibleStatuses, SelectionCriteria.AND);

			List<GDTransaction> gdTransaction = this.pdGDTransaction.getCollection(sc);
			Iterator<GDTransaction> it = gdTransaction.iterator();
			Status statusExported = new Status(AppServer.getInstance().getStatusID("GD", "30", this.session.getLocale()));

			while (it.hasNext()) {
				GDTransaction gdtransaction = it.next();
				gdtransaction.setStatus(statusExported);
				// Each store runs in its own try, so a failing transaction is reported and the
				// rest are still updated.
				try {
					this.helperService.genericStore(gdtransaction);
				}
				catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}

			proxyPL.setMessage(res.getString("msgUpdateAsSent"));
		}
		catch (ProcessCancelledException pce) {
			// Cancellation is rethrown so it reaches the caller; any other failure is reported on
			// the progress listener, which then ends the process.
			throw pce;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			proxyPL.setMessage(res.getString("proxyPL_Message87") + SPACE +e.getMessage() );
			proxyPL.endProcess(this.session);
		}

	}

	/**
	 * Method to write header with information for the log
	 * @throws ServerArchipelException
	 */
	void writeFileHeader() throws ServerArchipelException {}

	/**
	 * Method to write footer with information for the log
	 * @throws ServerArchipelException
	 */
	void writeFileFooter(IScheduledProcessLogFile processingLog) throws ServerArchipelException {}

	/**
	 * From MethodObject. For manual execution
	 */
	public void run() throws ServerArchipelException {

		// Manual runs have no plant process or scheduled log, so null is passed for both; nothing
		// is exported when validation fails.
		if ( ! validateSettings(null, null) ) {
			return;
		}

		execute(null, null);

	}

	/**
	 * @see IScheduledProcessProcessor.execute() for scheduled execution
	 * <br> It will export information to the SW interfaces for Garment Dispenser
	 */
 	@Override
 	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {

		MyLogFile log = null;
		// Uses customer, which validateSettings loads, so that method must have run first.
		cgd = new CustomerGarmentDispenser(customer.getID());
		this.pdCustomerGarmentDispenser.loadInfo(cgd);
		writeFileHeader();
		try {

			// Each selected export gets its own MyLogFile named with the customer number and a
			// timestamp, though getLog still prefers the scheduled log when one is given; a
			// skipped export advances the bar by one step instead.
			if (dtoGarmentDispenserInitialUpload.isExportFixedInfo()) {
				log = new MyLogFile("InitialUpload_ExportFixedInfo_Customer" + customer.getNumber() + "_"+ABSStringUtils.getTimestampToString(new java.sql.Timestamp(System.currentTimeMillis())));
				exportFixedInfo(customer, getLog( processingLog, log), plantProcess);
			} else
				proxyPL.incrementBar();

			if (dtoGarmentDispenserInitialUpload.isExportWearers()) {
				log = new MyLogFile("InitialUpload_ExportWearers_Customer" + customer.getNumber() + "_"+ABSStringUtils.getTimestampToString(new java.sql.Timestamp(System.currentTimeMillis())));
				exportWearers(customer, getLog( processingLog, log), plantProcess);
			} else
				proxyPL.incrementBar();

			if (dtoGarmentDispenserInitialUpload.isExportGarments()) {
				// Here the separator before the timestamp comes from the resource key KEY3 rather
				// than an underscore.
				log = new MyLogFile("InitialUpload_ExportGarments_Customer" + customer.getNumber() +
						res.getString("KEY3") + ABSStringUtils.getTimestampToString(new java.sql.Timestamp(System.currentTimeMillis())));
				exportGarments(customer, getLog( processingLog, log), plantProcess);
			} else
				proxyPL.incrementBar();

			writeFileFooter(getLog( processingLog, log));
			proxyPL.incrementBar();
		}
		catch (ProcessCancelledException pce) {
			// Cancellation is passed on while the finally block still closes the file and the
			// logs; any other error is written to the progress listener, the scheduled log and the
			// log returned by getLog.
			throw pce;
		}
		catch (Exception e) {
			proxyPL.setMessage(res.getString(" proxyPL_Message87") + SPACE + e.getMessage());
			proxyPL.endProcess(this.session);
			if (processingLog != null) {
				processingLog.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + SPACE + e.getMessage());
			}
			getLog( processingLog, log).addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + SPACE + e.getMessage());
		}
		finally {

			try {
				// Closing can delete an empty export file; a failure here is handled on the spot
				// so that ending the progress and closing the logs below still run.
				if (createExportFile) {
					close(customer, getLog( processingLog, log));
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

			proxyPL.endProcess(this.session);

			if (processingLog != null) {
				// Each log is ended in its own try, so a failure closing one does not stop the
				// other.
				try {
					processingLog.end();
				}
				catch (ServerArchipelException ex) {
					ExceptionHandlerServer.handle(ex);
				}
			}
			if (log != null) {
				try {
					log.end();
				}
				catch (ServerArchipelException ex) {
					ExceptionHandlerServer.handle(ex);
				}
			}
		}

	}

	/**
	 * Returns the scheduled process log if present, otherwise the local log file
	 */
	private IScheduledProcessLogFile getLog(ScheduledProcessLogFile processingLog, MyLogFile log) {
		// Returns null when both arguments are null.
		return processingLog != null ? processingLog : log;
	}

	/**
	 * Closes buffered writer and deletes the export file if it is empty
	 * @param customer
	 * @throws Exception
	 */
	void close(Customer customer, IScheduledProcessLogFile processingLog) throws Exception {

		// Writer errors are only logged, so the emptiness check below still runs.
		if (file != null) {

			try {
				file.flush();
				file.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, ""); // not essential to display message to user
			}
		}

		String line = null;
		// Reads the first line back in the same charset; if the file does not exist,
		// FileInputStream throws and the exception leaves this method.
		try (FileInputStream fis = new FileInputStream(fileName); InputStreamReader inputStreamReader = new InputStreamReader(fis, asciiCharset); BufferedReader bf = new BufferedReader(inputStreamReader) ){

			line = bf.readLine();
		}
		// Only a file with no line at all yields null and is deleted: a zero-byte file is removed,
		// while one holding only CRLF reads as an empty string and is kept.
		if (line == null) {
			File f = new File(fileName);

			boolean removedFile = false;
			removedFile = Files.deleteIfExists(f.toPath());
			if ( ! removedFile ) {
				throw new Exception("Error deleting file!");
			}

		}
		else {
			proxyPL.setMessage(res.getString("msgExport_Fixed_Info") + SPACE + customer.getNumber() + SPACE + res.getString("msgsuccesfully_created_in")+ SPACE + fileName);
			// processingLog must be non-null here, since the success line is written to it.
			processingLog.addMessageLinePlusNewLine(res.getString("msgExport_Fixed_Info") + SPACE + customer.getNumber() + SPACE + res.getString("msgsuccesfully_created_in")+ SPACE + fileName);
		}

		return;
	}

	/**
	 * Validates information needed for exporting files
	 */
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		// The customer is reloaded from the DTO's customer ID on every validation, so the DTO must
		// be set first; proxyPL must also be set, as the steps below report through it.
		customer = this.pdCustomer.getCustomerMinimalInfo(dtoGarmentDispenserInitialUpload.getCustomerID());

		// Order matters: setInitialPath resets path, setDirPath appends to it, createDir creates
		// and normalizes it, and initExportFile builds fileName from it; a setting of /data/gd and
		// customer 1234 give /data/gd/1234/DOWNLOAD/I_UPLOAD.TXT.
		if (!setInitialPath()) {
			return false;
		}
		setDirPath();
		createDir();

		if (createExportFile) {
			if (!initExportFile(name)) {
				return false;
			}
		}

		// Three progress units, set only once validation has succeeded.
		proxyPL.setNoOfUnitsBar(3);

		return true;
	}

	private void createDir() throws ServerArchipelException {
		// create the folder if this does not exist
		File dir = new File(path);
		boolean folderCreated = false;
		// mkdirs also creates any missing parent folders; a failure throws rather than returning
		// false.
		if (!dir.isDirectory()) {

			folderCreated = dir.mkdirs();
			if ( ! folderCreated ) {
				throw new ServerArchipelException("Failed to create file!");
			}
		}
		// path takes the form java.io.File normalizes it to, and later file names are built from
		// that form.
		path=dir.getPath();
	}

	/**
	 * Will init export file
	 * @param filename
	 * @return true if the export file writer was created, false otherwise
	 * @throws ServerArchipelException
	 */
	protected boolean initExportFile(String filename) throws ServerArchipelException {
		// The name must be set before the path because setExportFilePath reads it; subclasses can
		// call this with other names to start another export file.
		setExportFileName(filename);
		setExportFilePath();
		return createBufferedWriter();
	}

	/**
	 * Will set initial transfer path from the plant settings
	 * @return true if the setting is defined, false otherwise
	 * @throws ServerArchipelException
	 */
	private boolean setInitialPath()  throws ServerArchipelException {
		try {
			// The setting is read for the plant of the session's current business unit; any
			// exception, such as an undefined setting, is reported and turns into false.
			path = AppServer.getInstance().getStringSettingValue(this.session.getCurrentBusinessUnit().getPlant(),"PATHFORTRANSFERGDINFO");
			return true;
		} catch (Exception e) {
			proxyPL.setMessage(res.getString(" proxyPL_Message6")+" "+"PATHFORTRANSFERGDINFO"+ " "+res.getString("msgnot_defined_"));
			ExceptionHandlerServer.handle(e);
		}
		return false;
	}

	/**
	 * Will set customer-specific directory in which export files will be written
	 */
	protected void setDirPath() {
		// Appends to path, so it relies on setInitialPath having just reset it; a second call
		// would add the customer and DOWNLOAD folders again.
		path += File.separator + customer.getNumber() + File.separator + EXPORT_DIR;
	}

	/**
	 * Will set customer-specific file path that will contain file
	 */
	protected void setExportFilePath() {
		fileName = path+File.separatorChar+name;
	}

	/**
	 * Will create buffered writer to be used in exporting the file
	 * @return true if no errors are detected, false otherwise
	 * @throws ServerArchipelException
	 */
	private boolean createBufferedWriter() throws ServerArchipelException {
		try {
			// Opens the file through FileEncodingWriter in the ASCII charset; on failure the
			// message names the file and false is returned.
			file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
			return true;
		} catch (Exception ex) {
			proxyPL.setMessage(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
			ExceptionHandlerServer.handle(ex);
		}
		return false;
	}

	protected void setCreateExportFile(boolean createExportFile) {
		// Takes effect only if set before validateSettings and execute.
		this.createExportFile=createExportFile;
	}

	/**
	 * Standalone log written under the UpdateGarmentDispenser folder of the log folder, used when
	 * no scheduled log is given; it reads res, CRLF and asciiCharset from the outer instance, so
	 * init must have run.
	 */
	protected class MyLogFile implements IScheduledProcessLogFile {

		OutputStreamWriter log;

		/**
		 * Creates log file for log
		 * @param fileName
		 * @throws Exception
		 */
		public MyLogFile (String fileName) throws Exception {
			String logFolderPath = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "UpdateGarmentDispenser";
			File logFolder = new File(logFolderPath);
			boolean folderCreated = false;

			// mkdir creates only the last folder, so the log folder above it must already exist.
			if (!logFolder.isDirectory()) {
				folderCreated = logFolder.mkdir();
				if ( ! folderCreated ) {
					throw new Exception("Error creating folder!");
				}
			}
			logFolderPath = logFolder.getPath();

			// append is false, so an existing log of the same name is overwritten; the first line
			// records the start date.
			log = new OutputStreamWriter(new FileOutputStream(logFolderPath + File.separatorChar + fileName + ".log",false), asciiCharset);
			log.write(res.getString("msgProcess_started_on") + " " + java.sql.Date.valueOf(java.time.LocalDate.now()));
			log.write(CRLF);
			log.flush();
		}

		/**
		 * Creates log file for import log
		 * @param fileName
		 * @param firstLine
		 * @throws Exception
		 */
		public MyLogFile (String fileName, String firstLine) throws Exception {
			String logFolderPath = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "UpdateGarmentDispenser";
			File logFolder = new File(logFolderPath);
			boolean folderCreated = false;

			if ( !logFolder.isDirectory()) {
				folderCreated = logFolder.mkdir();
				if ( ! folderCreated ) {
					throw new Exception("Error creating folder!");
				}
			}
			logFolderPath = logFolder.getPath();

			log = new OutputStreamWriter(new FileOutputStream(logFolderPath + File.separatorChar + fileName + ".log", false), asciiCharset);
			// This form starts with an asterisk line, then the given first line and the start
			// date.
			log.write("*");
			log.write(CRLF);
			log.write(firstLine);
			log.write(CRLF);
			log.write(res.getString("msgStartedAt") + SPACE + java.sql.Date.valueOf(java.time.LocalDate.now()));
			log.write(CRLF);
			log.flush();
		}

		/**
		 * Writes text to the log file
		 * @param s text to be written
		 * @throws ServerArchipelException
		 */
		public void write(String s) throws ServerArchipelException  {
			try {
				// Each write adds CRLF and flushes at once, so lines already written reach the
				// file even if end is never called; an IOException is rethrown as
				// ServerArchipelException.
				log.write(s);
				log.write(CRLF);
				log.flush();
			} catch (IOException e) {
				throw new ServerArchipelException(e.getMessage());
			}
		}

		public OutputStreamWriter getLogFile() {
			return log;
		}

		@Override
		public void addMessageLinePlusNewLine(String msg) throws ServerArchipelException {
			write(msg);
		}

		/**
		 * Closes log file
		 * @throws ServerArchipelException
		 */
		@Override
		public void end() throws ServerArchipelException {
			try {
				// Closing also releases the underlying file stream.
				log.close();
			} catch (IOException e) {
				throw new ServerArchipelException(e.getMessage());
			}
		}

	}

	/**
	 * Takes effect at the next initExportFile, which also calls it.
	 */
	public void setExportFileName(String name) {
		this.name=name;
	}

	/**
	 * Must be set before validateSettings, which reports through it.
	 */
	public void setProxyPl(ProxyCallbackProgressListener proxyPL) {
		this.proxyPL=proxyPL;

	}

	public DTOGarmentDispenserInitialUpload getDtoGarmentDispenserInitialUpload() {
		return dtoGarmentDispenserInitialUpload;
	}

	public void setDtoGarmentDispenserInitialUpload(DTOGarmentDispenserInitialUpload dtoGarmentDispenserInitialUpload) {
		this.dtoGarmentDispenserInitialUpload = dtoGarmentDispenserInitialUpload;
	}

}
