package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWearerTempAssignment;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Base class of the garment dispenser importers. A scheduled run goes over the customers whose
 * dispenser interface is of this importer's type, looks in the customer's UPLOAD folder under
 * PATHFORTRANSFERGDINFO, lets the interface read its files (importInfo) and moves each file read
 * to the customer's Processed folder.
 * <p>
 * The common transaction line (importGDInformation) is {@code code;primaryID;yyyyMMddHHmmss;wearerNumber}
 * separated by ';' or TAB, with code 110 (garment issued to a wearer) or 120 (garment returned
 * soiled).
 */
@Service
@Scope("prototype")
public abstract class GDImporter implements MethodObject, IScheduledProcessProcessor {

	protected static final String IMPORT_DIR = "UPLOAD";
	protected static final String PROCESSED_DIR = "Processed";
	protected static final String TAB = "\t";
	/** Origin of temporary assignments made by a garment dispenser issue. */
	protected static final int ORIGIN_GARMENT_DISPENSER = 4;

	protected IPDCustomer pdCustomer;
	protected IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	protected IPDGarmentDispenser pdGarmentDispenser;
	protected IPDGDTransaction pdGDTransaction;
	protected IPDDepartment pdDepartment;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDWearer pdWearer;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDWearerTempAssignment pdWearerTempAssignment;
	protected IPDWorkOrderLine pdWorkOrderLine;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected HelperService helperService;
	protected GarmentService garmentService;

	/** Interface type of the customer's dispensers that this importer reads. */
	protected int type;
	/** Highest interface type read by this importer; types type..typeMax share it. */
	protected int typeMax = -1;
	/**
	 * Per-run state and counters live in these fields. Prototype scope gives each injection its
	 * own instance.
	 */
	protected Session session;
	protected ABSResourceBundle res;
	protected Charset asciiCharset;
	protected String errorMsg = "";
	/** PATHFORTRANSFERGDINFO, with a separator at the end. */
	protected String initialPath = "";
	/** The UPLOAD folder of the customer being imported. */
	protected String path = "";
	protected File file;
	protected boolean exportSecondary;
	protected boolean findFile;
	protected boolean hasProcessedErrors;
	/** Result of the last file: lines imported, lines rejected, lines read. */
	protected List<Integer> pairImportedAndErrors;
	protected long noOfImportedLinesPerFile;
	protected long noOfImportedLines;
	protected long noOfErrors;

	protected Stay stayIssue;
	protected Stay staySoil;
	protected TransactionType transactionTypeIssue;
	protected TransactionType transactionTypeSoil;

	@PostConstruct
	void init() throws ServerArchipelException {
		session = AppServer.getCurrentSession();
		res = ABSResourceBundle.getBundle("ServerMessages_Res");
		asciiCharset = GarmentDispenserUtil.getAsciiCharset();
		// Subclasses overwrite type and typeMax after calling super.init().
		type = 0;
		// Issued to the wearer: stay 3/30; returned soiled: stay 2/10 (stay type/number).
		stayIssue = new Stay(AppServer.getInstance().getStayID(3, 30, session.getLocale()));
		staySoil = new Stay(AppServer.getInstance().getStayID(2, 10, session.getLocale()));
		transactionTypeIssue = new TransactionType(110L);
		transactionTypeSoil = new TransactionType(120L);
	}

	/** Reads the import files of one customer from the folder in path. */
	public abstract void importInfo(ScheduledProcessLogFile log, Customer customer, String processPath,
			boolean isExportSecondary, CustomerGarmentDispenser customerGarmentDispenser, ScanProcedures scanProcedures,
			PlantProcess plantprocess) throws ServerArchipelException;

	/** Imports that do not belong to one customer folder; none by default. */
	public void importSpecificInfo(ScheduledProcessLogFile log, boolean isExportSecondary) throws ServerArchipelException {
	}

	public void run() throws ServerArchipelException {
	}

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		try {
			// errorMsg is set before each setting read, so the catch reports the setting whose
			// read failed.
			errorMsg = res.getString(" proxyPL_Message6") + " PATHFORTRANSFERGDINFO " + res.getString("msgnot_defined_");
			initialPath = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "PATHFORTRANSFERGDINFO");
			errorMsg = res.getString(" proxyPL_Message6") + " EXPORTSECONDARYIDCODE " + res.getString("msgnot_defined_");
			exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(), "EXPORTSECONDARYIDCODE");
		} catch (Exception e) {
			log.addMessageLinePlusNewLine(errorMsg, 3);
			ExceptionHandlerServer.handleWithLogOnly(e, errorMsg);
			return false;
		}
		if (initialPath == null || !new File(initialPath).isDirectory()) {
			log.addMessageLinePlusNewLine(res.getString("msgFolder") + " " + initialPath + " " + res.getString("msgnot_defined_"), 3);
			return false;
		}
		// Later paths are built by plain concatenation, so the folder must end in a separator.
		if (!initialPath.endsWith(File.separator)) {
			initialPath = initialPath + File.separatorChar;
		}
		return true;
	}

	@Override
	public void execute(PlantProcess plantprocess, ScheduledProcessLogFile log) throws ServerArchipelException {
		List<Customer> customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(), type, Math.max(type, typeMax));
		ScanProcedures scanProcedures = new ScanProcedures();
		if (customers != null) {
			for (Customer customer : customers) {
				importCustomer(log, customer, scanProcedures, plantprocess);
			}
		}
		// Runs once per run, after all customers, and also when no customer matched.
		importSpecificInfo(log, exportSecondary);
		log.addMessageLinePlusNewLine(noOfImportedLines + " " + res.getString("lines_imported"));
		log.addMessageLinePlusNewLine(noOfErrors + " " + res.getString("lines_rejected"));
		// A status of 3 left by an importer is kept; any other status becomes 6 when lines were
		// rejected.
		if (noOfErrors > 0 && plantprocess.getStatus() != 3) {
			plantprocess.setStatus(6);
		}
	}

	/** Sets path/file to the customer's UPLOAD folder and lets the interface read it. */
	protected void importCustomer(ScheduledProcessLogFile log, Customer customer, ScanProcedures scanProcedures,
			PlantProcess plantprocess) throws ServerArchipelException {
		String strCustomerNumber = String.valueOf(customer.getNumber());
		log.addMessageLinePlusNewLine(res.getString("Customer") + " " + strCustomerNumber);
		// Both file and path are read by importInfo, so they must be set before the call.
		path = initialPath + strCustomerNumber + File.separatorChar + IMPORT_DIR;
		file = new File(path);
		if (!file.isDirectory()) {
			log.addMessageLinePlusNewLine(res.getString("msgWrongDir") + " " + path + "." + res.getString("msgNoFilesReceived"));
			return;
		}
		String processPath = initialPath + strCustomerNumber + File.separatorChar + PROCESSED_DIR;
		File processedDir = new File(processPath);
		// mkdirs failing is ignored here; renameFile creates the folder again and reports a failed
		// move.
		if (!processedDir.isDirectory()) {
			processedDir.mkdirs();
		}
		CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
		pdCustomerGarmentDispenser.loadInfo(cgd);
		// Reset per customer. An importer sets it once it finds a file, otherwise "no files
		// received" is logged.
		findFile = false;
		importInfo(log, customer, processPath, exportSecondary, cgd, scanProcedures, plantprocess);
		if (!findFile) {
			log.addMessageLinePlusNewLine(res.getString("msgNoFilesReceived"));
		}
	}

	/**
	 * Reads one transaction file of the common layout and books each garment movement; returns
	 * [lines imported, lines rejected, lines read].
	 */
	protected List<Integer> importGDInformation(ScheduledProcessLogFile log, String gdPath, Customer customer, int importType,
			boolean isExportSecondary, Plant plant, ScanProcedures scanProcedures, CustomerGarmentDispenser cgd)
			throws ServerArchipelException {
		int read = 0;
		int imported = 0;
		int rejected = 0;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(gdPath), asciiCharset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are neither counted nor reported. Line numbers in errors count only
				// non-blank lines.
				if (line.trim().isEmpty()) {
					continue;
				}
				read++;
				// ';' anywhere in the line makes it the separator, otherwise TAB. The limit -1
				// keeps trailing empty fields.
				String[] f = line.split(line.indexOf(';') >= 0 ? ";" : TAB, -1);
				String code = f[0].trim();
				// split always yields at least one element, so f[0] is safe before the length
				// check.
				if (f.length < 3 || !("110".equals(code) || "120".equals(code))) {
					writeImportError(log, read, line, code, res.getString("Transaction_not"));
					rejected++;
					continue;
				}
				// The lookup uses either the primary or the secondary ID, chosen by
				// EXPORTSECONDARYIDCODE.
				long uniqueItemID = pdUniqueItem.getUniqueItemID(f[1].trim(), false, false, !isExportSecondary, isExportSecondary);
				if (uniqueItemID <= 0) {
					writeImportError(log, read, line, code, res.getString("msgGarmentNotInDatabase"));
					rejected++;
					continue;
				}
				java.util.Date when;
				try {
					// DateFormat.parse reads from the start of the text and is lenient by default.
					// Trailing characters are ignored, and out-of-range fields roll over instead
					// of being rejected.
					when = fmt.parse(f[2].trim());
				} catch (java.text.ParseException pe) {
					writeImportError(log, read, line, code, res.getString("msgInvalidDate"));
					rejected++;
					continue;
				}
				UniqueItem ui = new UniqueItem(uniqueItemID);
				// The item is updated before the scan is created. An exception from the create
				// leaves the item changed and aborts the file.
				pdUniqueItem.loadInfo(ui);
				boolean issue = "110".equals(code);
				Timestamp ts = new Timestamp(when.getTime());
				ui.setStay(issue ? stayIssue : staySoil);
				ui.setStayChangeDate(ts);
				ui.setLastScanDate(ts);
				pdUniqueItem.storeInfo(ui);
				Scan scan = new Scan();
				scan.setBusinessUnit(ui.getBusinessUnit());
				scan.setPrimaryID(ui.getPrimaryID());
				scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
				scan.setScanTimestamp(ts);
				scan.setStay(issue ? stayIssue : staySoil);
				scan.setTransactionType(issue ? transactionTypeIssue : transactionTypeSoil);
				// The optional fourth field, the wearer number, is kept only on issues.
				if (issue && f.length > 3) {
					scan.setBatchnumber(f[3].trim());
				}
				scan.setStatus(ui.getStatus());
				scan.setCustomerOwned(ui.isCustomerOwned());
				helperService.genericCreate(scan);
				imported++;
			}
		} catch (java.io.IOException e) {
			log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + gdPath + ": " + e.getMessage(), 3);
			hasProcessedErrors = true;
		}
		if (rejected > 0) {
			hasProcessedErrors = true;
		}
		if (cgd != null) {
			// These counters hold only the last file read, not a total for the run.
			cgd.setLastImport(new Date(System.currentTimeMillis()));
			cgd.setNumberTransImported(imported);
			cgd.setNumberErrors(rejected);
			pdCustomerGarmentDispenser.storeInfo(cgd);
		}
		// The order is fixed: imported, rejected, read. Callers index 0, 1 and 2.
		return new ArrayList<>(Arrays.asList(imported, rejected, read));
	}

	/**
	 * Moves a file read to the customer's Processed folder as
	 * {@code <name>_<customer>_<timestamp><extension>}.
	 */
	protected void renameFile(ScheduledProcessLogFile log, String strCustomerNumber, String importFileName, File importFile,
			String extension) throws ServerArchipelException {
		// Only the last extension is dropped. Example: TRANS01.csv for customer 1234 becomes
		// TRANS01_1234_<timestamp> plus the given extension.
		String base = importFileName.contains(".") ? importFileName.substring(0, importFileName.lastIndexOf('.')) : importFileName;
		File processed = new File(initialPath + strCustomerNumber + File.separatorChar + PROCESSED_DIR);
		processed.mkdirs();
		File renamed = new File(processed, base + "_" + strCustomerNumber + "_"
				+ ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())) + extension);
		// An existing file with the target name is removed first, because File.renameTo may fail
		// when the target exists.
		deleteRenamedFileIfExists(renamed);
		// If the move fails, the file stays in UPLOAD and is read again on the next run.
		if (importFile.renameTo(renamed)) {
			log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamed);
		} else {
			log.addMessageLinePlusNewLine(res.getString("msgUnableToMove") + " " + importFileName + " "
					+ res.getString("msgToDir") + " " + PROCESSED_DIR, 3);
			hasProcessedErrors = true;
		}
	}

	protected void deleteRenamedFileIfExists(File renamedFile) {
		// A failed delete is only logged; the rename after it then reports the failure.
		if (renamedFile.exists() && !renamedFile.delete()) {
			ExceptionHandlerServer.handleWithLogOnly(new Exception("Cannot delete " + renamedFile), renamedFile.getPath());
		}
	}

	/** One rejected line in the log: line number, transaction, message and the line itself. */
	protected void writeImportError(ScheduledProcessLogFile log, int crtLine, String importLine, String transaction,
			String message) throws ServerArchipelException {
		hasProcessedErrors = true;
		log.addMessageLinePlusNewLine(res.getString("Line") + " " + crtLine + TAB + transaction + TAB + message, 3);
		// The line itself is written only to the ASCII log file.
		log.addMessageLineOnlyInASCIIfile(TAB + importLine);
	}

	/**
	 * As writeImportError; a warning (warningOnly) is logged with priority 2 and does not count
	 * as a processing error.
	 */
	protected void writeImportError(ScheduledProcessLogFile log, int crtLine, String importLine, String transaction,
			String message, boolean warningOnly) throws ServerArchipelException {
		if (!warningOnly) {
			writeImportError(log, crtLine, importLine, transaction, message);
			return;
		}
		// Priority 2, and hasProcessedErrors is not set.
		log.addMessageLinePlusNewLine(res.getString("Line") + " " + crtLine + TAB + transaction + TAB + message, 2);
		log.addMessageLineOnlyInASCIIfile(TAB + importLine);
	}

	/** Whether a work order line of the wearer inventory is still open (not completely delivered). */
	protected boolean wearerHasOutstandingWorkorders(long wearerEmploymentID, WearerInventory wi) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("wearerInventory", SelectionCriteria.EQUAL, Long.valueOf(wi.getID()), SelectionCriteria.AND);
		// A line counts as open while openQuantity is above zero.
		sc.addCondition("openQuantity", SelectionCriteria.GREATER, Integer.valueOf(0), SelectionCriteria.AND);
		List<WorkOrderLine> open = pdWorkOrderLine.getCollection(sc);
		return open != null && !open.isEmpty();
	}

	/** A soiled garment returned with a flag code gets that flag set. */
	protected void processUniqueItemFlags(ScheduledProcessLogFile log, obvatia.dto.garment.DTOGarmentDispenserWearerTransaction dto,
			String importLine, java.util.Date scanDate, UniqueItem uniqueItem, String flagCode) throws ServerArchipelException {
		if (flagCode == null || flagCode.trim().isEmpty()) {
			return;
		}
		long flagID;
		try {
			// Any lookup failure, including an unknown code, is logged as a missing flag. The line
			// is not aborted.
			flagID = HelperService.getIDByCode("FLAG", "CODE", "FLAG_ID", flagCode.trim());
		} catch (Exception e) {
			writeImportError(log, dto.getCrtLine(), importLine, dto.getTransaction(), res.getString("msgFlagNotExists"));
			return;
		}
		// The scan time is reduced to a java.sql.Date.
		flagItem(uniqueItem.getID(), flagID, new Date(scanDate.getTime()));
	}

	private void flagItem(long uniqueItemID, long flagID, Date date) throws ServerArchipelException {
		obvatia.bl.Main.getBean(InterfaceBOSWebSrvFlag.class).flagOneItem(uniqueItemID, flagID, "A", date, "");
	}

	/**
	 * Pool garment issued without a regular outscan (KUA advanced): the issue scan is also booked
	 * on the wearer's delivery point when the dispenser settings ask for it.
	 */
	protected void processNoRegularOutscan(long wearerNumber, UniqueItem uniqueItem, CustomerGarmentDispenser cgd,
			long customerID, long deliveryPointID, Scan scan) throws ServerArchipelException {
		// Only the value 1 enables this; any other value leaves the scan untouched.
		if (cgd.getNoRegularOutscan() != 1) {
			return;
		}
		// Overwrites any batch number already on the scan with the wearer number.
		scan.setBatchnumber(String.valueOf(wearerNumber));
		helperService.genericStoreInfo(scan);
	}

	/** Whether garments issued by this dispenser are temporarily assigned to the wearer. */
	protected boolean shouldTempAssignToWearer(CustomerGarmentDispenser cgd, UniqueItem uniqueItem) {
		return cgd != null && cgd.isTempAssignmentToWearer();
	}

	/** The first employment of the wearer, loaded. */
	protected WearerEmployment getWearerEmploymentForWearerTempAssign(long wearerID) throws ServerArchipelException {
		long weID = pdWearerEmployment.getWearerEmploymentIDWithGD(wearerID);
		if (weID <= 0) {
			return null;
		}
		WearerEmployment we = new WearerEmployment(weID);
		pdWearerEmployment.loadInfo(we);
		return we;
	}

	/** Issue (110) assigns the garment to the wearer for the time being; return (120) ends it. */
	protected void processTempAssignPool(String code, long uniqueItemID, WearerEmployment we) throws ServerArchipelException {
		// An issue without an employment assigns nothing.
		if ("110".equals(code) && we != null) {
			WearerTempAssignment wta = new WearerTempAssignment();
			wta.setWearerEmployment(we);
			wta.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
			// The issue date is the time of import, not the scan time from the file.
			wta.setIssueToWearerDate(new Timestamp(System.currentTimeMillis()));
			wta.setOrigin(ORIGIN_GARMENT_DISPENSER);
			pdWearerTempAssignment.create(wta);
		} else if ("120".equals(code)) {
			long wearerTempAssignmentID = pdWearerTempAssignment.getWearerTempAssignmentForSoilScan(uniqueItemID);
			// A return with no open assignment is ignored.
			if (wearerTempAssignmentID > 0) {
				pdWearerTempAssignment.updateReturnFromWearerDate(wearerTempAssignmentID);
			}
		}
	}

	/**
	 * After a dispenser's process log is read: the transactions exported in that file that the
	 * dispenser did not confirm (still status 30, exported) go back to status 11, to be sent again.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateGDTTransactionNotImportForCustomer(String fileName) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("exportFileName", SelectionCriteria.EQUAL, fileName, SelectionCriteria.AND);
		List<String> statuses = new ArrayList<>();
		// Only transactions still at status 30 are reset.
		statuses.add("30");
		sc.addCondition("possibleStatuses", SelectionCriteria.EQUAL, statuses, SelectionCriteria.AND);
		List<GDTransaction> open = pdGDTransaction.getCollection(sc);
		if (open == null || open.isEmpty()) {
			return;
		}
		Status resend = new Status(AppServer.getInstance().getStatusID("GD", "11", session.getLocale()));
		for (GDTransaction t : open) {
			t.setStatus(resend);
			pdGDTransaction.store(t);
		}
	}
}
