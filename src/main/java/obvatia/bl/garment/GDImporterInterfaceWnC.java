/*
 * Imports garment-dispenser upload files, one UPLOAD folder per dispenser returned by
 * getSpecificWnCGarmentDispensers. Each plain file in that folder is handled by name. Names
 * containing "processlog" are read as semicolon-separated acknowledgements that update GD
 * transactions and link them to dispenser messages. Files named WNCScans_*.csv carry wearer and
 * garment transactions (codes 30, 31, 32, 110, 120 and 150), and each line is handed through
 * self(this) to a method annotated for a new committed transaction. Afterwards every file gets a
 * timestamp and an .OK or .ERR suffix and is moved to a Processed folder. The instance fields path
 * and errorMsg are shared between these steps.
 */
package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.garment.IPDGarmentDispenserMessage;
import obvatia.dto.garment.DTOGarmentDispenserWearerTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * A prototype-scoped bean, so each lookup gets its own instance. This matters because path,
 * errorMsg and the counters are instance fields that change during a run.
 */
@Service
@Scope("prototype")
public class GDImporterInterfaceWnC extends GDImporter {

	/**
	 * Finds or creates the delivery variations that issued pool items are ordered through.
	 */
	private IPDDeliveryVariations pdDeliveryVariations;
	/**
	 * Does the stock-count work for code 150 lines.
	 */
	private IPDInternetOrder pdInternetOrder;
	/**
	 * Looks up dispenser messages by their code and creates new ones for processlog
	 * acknowledgements.
	 */
	private IPDGarmentDispenserMessage pdGarmentDispenserMessage;

	/**
	 * Runs after construction. The base init() must come first, so the type value of 6 set here is
	 * not overwritten by the base setup.
	 */
	@Override
	@PostConstruct
	void init() throws ServerArchipelException {
		super.init();
		
		type = 6;
	}

	/**
	 * Works on whatever directory the path field currently holds, so path must be set before the
	 * call, as importSpecificInfo does. The customer's ID is passed down and used as the owning
	 * customer of pool items.
	 */
	@Override
	public void importInfo(ScheduledProcessLogFile log, Customer customer,
			String processPath, boolean isExportSecondary,
			CustomerGarmentDispenser customerGarmentDispenser,
			ScanProcedures scanProcedures, PlantProcess plantprocess) throws ServerArchipelException {
		
		// Cleared so that the outer catch logs only a message set during this run.
		errorMsg = "";
		try {
			File directoryForLogs = new File(path);
			try {
				// mkdir returns false and does nothing when the folder already exists. Any
				// exception it throws is only logged.
				directoryForLogs.mkdir();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
			// listFiles returns null when path is not a readable directory. The exception raised
			// by the length check below then reaches the outer catch.
			File[] listOfLogFiles = directoryForLogs.listFiles();
			String fileNamePL = "processlog";

			// An empty folder only produces a log line naming the processlog file that was
			// expected.
			if (listOfLogFiles.length == 0) {
				log.addMessageLinePlusNewLine(res.getString("msgFile") + " "
						+ path + File.separatorChar + fileNamePL);
			} else {
				// A single try wraps the whole loop. The first exception thrown for any file is
				// logged, and the files after it are not handled in this call.
				try {	// log file existed
					for (File fileIt : listOfLogFiles) {
						processLogFile(log, processPath, isExportSecondary,
								directoryForLogs, fileIt, customer.getID());
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				}
			}
		} catch (Exception e) {
			// Logs errorMsg at level 3, reports the exception and rolls back the current
			// transaction before returning.
			log.addMessageLinePlusNewLine(errorMsg, 3);
			ExceptionHandlerServer.handle(e);
			Transaction.rollback();
			return;
		} finally {
			// Runs on every exit path, so each import ends with a blank line in the ASCII log.
			log.addMessageLineOnlyInASCIIfile(" ");
		}
	}

	/**
	 * Folders are skipped. The "processlog" match ignores case, while the WNCScans_ prefix and
	 * .csv suffix are case-sensitive. A file matching neither pattern keeps
	 * isErrorImportingLogFile false, so it is still passed to
	 * updateGDTTransactionNotImportForCustomer and moved as .OK.
	 */
	private void processLogFile(ScheduledProcessLogFile log,
			String processPath, boolean isExportSecondary,
			File directoryForLogs, File fileIt, long customerForPoolID) throws ServerArchipelException, IOException {
		if (fileIt.isFile()) {
			boolean isErrorImportingLogFile = false;
			String fileNamePL = fileIt.getName();
			if (fileNamePL.toLowerCase().contains("processlog")) {
				// Holds only the bare file name. Its string form is joined to path below to build
				// the full path.
				File filePL = new File(fileNamePL);
				errorMsg = "";
				// Both counters are passed by value. The reader's updates to them never come back
				// to this method.
				long transactionID = 0;
				int crtLine = 0;
				log.addMessageLinePlusNewLine(res.getString("msgImport") + " "
						+ fileNamePL);
				// The reader is closed here by try-with-resources and again in the callee's
				// finally block. A second close of a BufferedReader has no effect.
				try (	FileInputStream readingFile = new FileInputStream(
								path + File.separatorChar + filePL);
						InputStreamReader inputStreamReader = new InputStreamReader(
								readingFile, asciiCharset);
						BufferedReader bufferedReader = new BufferedReader(
								inputStreamReader); ) {
					
					String importLine = null;
					// Returns true only when reading the file fails with an IOException. Lines
					// rejected one by one do not set the flag.
					isErrorImportingLogFile = processImportLinesForImportGdForWalknCloset(log, isErrorImportingLogFile, 
							bufferedReader, transactionID, crtLine, importLine);
				}
			} else if (fileNamePL.startsWith("WNCScans_") && fileNamePL.endsWith(".csv")) {
				// Gets the counts list, which is empty when the file could not be found or read.
				List<Integer> pairImportedAndErrors = importGDInfoForWNCInterface(log, path + File.separatorChar + fileNamePL, isExportSecondary, customerForPoolID);

				// Marks the file as .ERR when at least one line was rejected.
				isErrorImportingLogFile = treatMessageLinesForImportGdWalknCloset(
						log, pairImportedAndErrors, isErrorImportingLogFile);
			}
			self(this).updateGDTTransactionNotImportForCustomer(fileNamePL);

			processRenamedFileForImportGdForWalknCloset(log, processPath,
					directoryForLogs, fileNamePL, fileIt,
					isErrorImportingLogFile);
		}
	}

	/**
	 * For each dispenser the folder is initialPath + customer number + separator + "WNC_" +
	 * dispenser code + separator + "UPLOAD" + separator. For example, customer number 1234 with
	 * dispenser code A7 gives initialPath + "1234/WNC_A7/UPLOAD/" on a slash-separated system.
	 */
	@Override
	public void importSpecificInfo(ScheduledProcessLogFile log,
			boolean isExportSecondary) throws ServerArchipelException {

		List<GarmentDispenser> specificGarmentDispensers = pdGarmentDispenser
				.getSpecificWnCGarmentDispensers();

		Iterator<GarmentDispenser> it = specificGarmentDispensers.iterator();
		while (it.hasNext()) {
			GarmentDispenser gd = it.next();
			Customer customer = gd.getCustomer();

			String strCustomerNumber = String.valueOf(customer.getNumber());

			// Overwrites the shared path field for each dispenser. importInfo must therefore run
			// for this dispenser before the next loop pass changes it.
			this.path = initialPath + strCustomerNumber + File.separatorChar
					+ "WNC_" + gd.getCode()
					+ File.separatorChar
					+ "UPLOAD" + File.separatorChar;

			File file = new File(this.path);
			if (!file.exists() || !file.isDirectory()) {
				log.addMessageLinePlusNewLine(res.getString("msgWrongDir") + " "
						+ this.path + "." + res.getString("msgNoFilesReceived"));
				// Skips only this dispenser; the dispensers after a missing UPLOAD folder are still
				// processed in this run.
				continue;
			}

			// Has no trailing separator; the rename step adds one before the file name.
			String processPath = initialPath + strCustomerNumber + File.separatorChar
					+ "WNC_" + gd.getCode()
					+ File.separatorChar + "Processed";

			File processedDir = new File(processPath);
			// mkdir creates only the last folder level. That is enough here, because the WNC_
			// folder already exists as the parent of the UPLOAD folder checked above.
			if (!processedDir.exists() || !processedDir.isDirectory())
				processedDir.mkdir();

			// The last three arguments are passed as null.
			importInfo(log, customer, processPath, isExportSecondary, null,
					null, null);
		}
	}

	/**
	 * Expected layout of a processlog line is transaction ID; transaction code; priority;
	 * notification ID; field index; remark. Splitting with limit -1 keeps trailing empty fields,
	 * so "5;X;2;;;" yields six entries. Blank optional fields fall back to "", -1 and "". Both
	 * branches of each optional field advance i, so later fields stay at their fixed positions.
	 */
	private boolean processImportLinesForImportGdForWalknCloset(
			ScheduledProcessLogFile log, boolean isErrorImportingLogFile,
			BufferedReader bufferedReader, long transactionID, int crtLine,
			String importLine) throws ServerArchipelException {

		try {
			try {
				while ((importLine = bufferedReader.readLine()) != null) {
					try {
						crtLine++;
						final String[] importline = importLine
								.split(";", -1);
						int i = 0;

						// A blank first field rejects the line. transactionID keeps the value from
						// the previous line, and that value appears in any later read-error
						// message.
						final String str = importline[i++];
						if (str != null && !str.isEmpty()) {
							transactionID = Long.parseLong(str);
						} else {
							writeImportError(log, crtLine, importLine,
									"", res.getString("msgInvalidTransactionID"),
									false);
							continue;
						}

						final String transactionCode = importline[i++];

						// Priority must parse as an int.
						int priority = Integer.parseInt(importline[i++]);

						String uniqueNotificationID = "";
						// A blank notification ID stays "", which makes
						// updateGDTTransactionForExport skip all message lookup and linking.
						if (importline[i] != null && !importline[i].trim().isEmpty()) {
							uniqueNotificationID = importline[i++];
						} else {
							i++;
						}
						long fieldIndex = -1;
						if (importline[i] != null && !importline[i].trim().isEmpty()) {
							fieldIndex = Long.parseLong(importline[i++]);
						} else {
							i++;
						}
						String gdtremark = "";
						if (importline[i] != null && !importline[i].trim().isEmpty()) {
							gdtremark = importline[i++];
						} else {
							i++;
						}

						// Called through self(this) so that the new-transaction annotation on the
						// callee applies to each acknowledgement line separately.
						self(this).updateGDTTransactionForExport(log, transactionID, crtLine, importLine, priority,
								uniqueNotificationID, fieldIndex, gdtremark);
					} catch (ServerArchipelException ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					}
				}
			} catch (IOException e) {
				// An IOException while reading ends the loop. It is logged with the last line
				// number and transaction ID and marks the file as .ERR.
				writeImportError(log, crtLine, importLine,
						String.valueOf(transactionID),
						res.getString("msgLineFormat"));
				isErrorImportingLogFile = true;
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ioe) {
				ExceptionHandlerServer.handle(ioe);
			}
		}
		return isErrorImportingLogFile;
	}	

	/**
	 * All lines share one DTO, which counts lines read, lines imported and successes per
	 * operation. In the normal case the result has seven entries: imported, rejected (read minus
	 * imported), read, adds, changes, deletes and issues. For example, 10 lines read with 7
	 * imported gives 7, 3, 10 and so on. The path parameter shadows the path field here.
	 */
	private List<Integer> importGDInfoForWNCInterface(ScheduledProcessLogFile log,
			String path, boolean isExportSecondary, long customerForPoolID) throws ServerArchipelException {

		BufferedReader bufferedReader = null;
		DTOGarmentDispenserWearerTransaction dtogarmentdisp = new DTOGarmentDispenserWearerTransaction();
		errorMsg = "";
		List<Integer> pairSuccessError = null;
		try {
				final File file = new File(path);
				final FileInputStream readingfile = new FileInputStream(file);
				bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));
				String importLine = null;
				try {
					// Each line goes through self(this) into its own annotated new transaction,
					// with the shared DTO carrying counts across lines.
					while ((importLine = bufferedReader.readLine()) != null) {
						self(this).processTransactionsForImportGDInfoWNC(log, isExportSecondary, dtogarmentdisp, importLine, customerForPoolID);
					}
				} catch (ServerArchipelException e) {
					// A ServerArchipelException thrown out of a line stops the loop, so the
					// remaining lines of the file are not read. The error names the DTO's current
					// line and transaction label.
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(), res.getString("msgLineFormat"));
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				}
		} catch (FileNotFoundException e) {
			errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1");
			log.addMessageLinePlusNewLine(errorMsg, 3);
			// Each catch returns an empty list. The list built in finally is then discarded, and
			// the caller logs no counts and leaves the file's error flag unchanged.
			return new ArrayList<Integer>();
		} catch (ServerArchipelException ex) {
			errorMsg = res.getString("msgFailReadImportFile") + " " + path;
			log.addMessageLinePlusNewLine(errorMsg, 3);
			return new ArrayList<Integer>();
		} catch (Exception exx) {
			ExceptionHandlerServer.handleWithLogOnly(exx, "");
			return new ArrayList<Integer>();
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ioe) {
				ExceptionHandlerServer.handle(ioe);
			}
			
			// Built only for the normal path, after the reader is closed, from the counts the DTO
			// holds at that point.
			pairSuccessError = new ArrayList<Integer>();

			pairSuccessError.add(dtogarmentdisp.getNoOfImportedLines());
			pairSuccessError.add(dtogarmentdisp.getCrtLine()
					- dtogarmentdisp.getNoOfImportedLines());
			pairSuccessError.add(dtogarmentdisp.getCrtLine());
			pairSuccessError.add(dtogarmentdisp.getAddOpOk());
			pairSuccessError.add(dtogarmentdisp.getChangeOpOk());
			pairSuccessError.add(dtogarmentdisp.getDeleteOpOk());
			pairSuccessError.add(dtogarmentdisp.getIssueOpOk());
		}
		return pairSuccessError;
	}

	/**
	 * The first entry also goes into the noOfImportedLinesPerFile field. Any rejected line marks
	 * the file as .ERR. A null or empty list, which is what failed reads return, logs nothing and
	 * returns the flag unchanged.
	 */
	private boolean treatMessageLinesForImportGdWalknCloset(	ScheduledProcessLogFile log, 
																List<Integer> pairImportedAndErrors, 
																boolean isErrorImportingLogFile) throws ServerArchipelException {
		
		if (pairImportedAndErrors != null && !pairImportedAndErrors.isEmpty()) {
			noOfImportedLinesPerFile = pairImportedAndErrors.get(0);
			int noErrorsPerFile = pairImportedAndErrors.get(1);
			if (noErrorsPerFile > 0) {
				isErrorImportingLogFile = true;
			}
			int noReaded = pairImportedAndErrors.get(2);
			log.addMessageLinePlusNewLine("");
			log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " "
					+ res.getString("lines_readed"));
			log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " 
					+ res.getString("lines_imported"));
			log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " "
					+ res.getString("lines_rejected"));			
			log.addMessageLinePlusNewLine("");
			// Lists from importGDInfoForWNCInterface have seven entries, so on that path this
			// extra blank line is written.
			if (pairImportedAndErrors.size() > 3) {
				log.addMessageLinePlusNewLine("");
			}
			return isErrorImportingLogFile;
		}
		return isErrorImportingLogFile;
	}
	
	/**
	 * Target name is processPath + separator + the file name without its last extension + "_" +
	 * the current timestamp string + ".ERR" or ".OK". For example, WNCScans_01.csv with errors
	 * becomes Processed/WNCScans_01_<timestamp>.ERR. A name with no dot is kept whole.
	 */
	private void processRenamedFileForImportGdForWalknCloset(
			ScheduledProcessLogFile log, String processPath,
			File directoryForLogs, String fileNamePL, File fileIt,
			boolean isErrorImportingLogFile) throws ServerArchipelException {
		
		try {
			// rename file as OK|ERR and move to Processed directory
			File renamedFile = new File(processPath + File.separatorChar
					+ (fileNamePL.lastIndexOf(".") >= 0 ? fileNamePL.substring(0, fileNamePL.lastIndexOf(".")) : fileNamePL) 
					+ "_" + ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())) 
					+ (isErrorImportingLogFile ? ".ERR" : ".OK"));

			// Set before the rename so the catch block below logs which file could not be moved.
			errorMsg = res.getString("msgUnableToMove") + " " + fileNamePL
					+ " " + res.getString("msgToDir") + " Processed";
			// Clears any file already using the target name, so it does not block the rename.
			deleteRenamedFileIfExists(renamedFile);
			boolean renamingFile = false;
			// renameTo reports failure by returning false rather than throwing. The throw below
			// turns that into an exception so the catch logs errorMsg.
			renamingFile = fileIt.renameTo(renamedFile);
			if (!renamingFile) {
				throw new Exception("Error renaming file!");
			}				
			log.addMessageLinePlusNewLine(res.getString("Original_file_is_")
					+ " " + renamedFile);
			try {
				// mkdir again; it has no effect while the folder still exists.
				directoryForLogs.mkdir();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
		} catch (Exception e) {
			// Failures are only logged. A file that could not be moved stays in UPLOAD, so any
			// later run lists it again.
			log.addMessageLinePlusNewLine(errorMsg, 3);
		}
	}

	/**
	 * With a non-blank notification ID, an existing message is looked up by code, and a new one is
	 * created when none exists. An existing message is linked to the GD transaction only when that
	 * transaction is found. The export update at the end runs in every case and gets the message
	 * ID, which is -1 when there is no notification ID. The message ID is also the return value.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public long updateGDTTransactionForExport(ScheduledProcessLogFile log, long transactionID, int crtLine, 
			String importLine, int priority, String uniqueNotificationID, long fieldIndex, String gdtremark) throws ServerArchipelException {
		long garmentDispenserMessageID = -1;
		if (uniqueNotificationID != null && !"".equals(uniqueNotificationID)) {
			garmentDispenserMessageID = pdGarmentDispenserMessage.getGDMForCode(uniqueNotificationID);
			if (garmentDispenserMessageID < 0 ) {
				garmentDispenserMessageID = createGarmentDispenserMessage(uniqueNotificationID, gdtremark);
			} else {
				GarmentDispenserMessage garmDM = new GarmentDispenserMessage(garmentDispenserMessageID);
				pdGarmentDispenserMessage.load(garmDM);
				
				GDTransaction gdtransac = new GDTransaction(transactionID);
				
				long gdID = -1;
				try {
					// ExhaustedResultSetException means no row matched. The error is logged and
					// linking is skipped, but the export update below still runs.
					gdID = HelperService.getIDByCode("GDTransaction", "GDTransaction_ID",
							"GDTransaction_ID", transactionID);
				} catch (ExhaustedResultSetException e) {
					gdID = -1;
					String pattern = res.getString("msgGarmentTransactionNotExists");
					// The resource pattern is formatted with the transaction ID as its only
					// argument.
					MessageFormat messageForm = new MessageFormat("");
					messageForm.applyPattern(pattern);
					writeImportError(log, crtLine, importLine, "" + transactionID,
							messageForm.format(new String[] { String.valueOf(transactionID)}));
				}
				
				if (gdID > 0) {
					pdGDTransaction.load(gdtransac);				
					gdtransac.setGarmentDispenserMessage(garmDM);
					pdGDTransaction.store(gdtransac);
				}
			}
		}
		
		// Reached on every path, including a missing transaction or a newly created message, so
		// priority, field index and remark are always written.
		pdGDTransaction.updateGDTransactionForABSExport(transactionID, priority, garmentDispenserMessageID, fieldIndex, gdtremark);
		return garmentDispenserMessageID;
	}
	
	/**
	 * Creates the message with interface type 5, with the notification ID as its code. The full
	 * remark goes into the description. A 40-character remark, for example, is kept whole as the
	 * description while the message gets only its first 29 characters. An empty remark leaves the
	 * message unset. The ID returned is the one create() assigned to the object.
	 */
	public long createGarmentDispenserMessage(String uniqueNotificationID, String gdtremark) throws ServerArchipelException {
		GarmentDispenserMessage gdm = new GarmentDispenserMessage();
		gdm.setInterfaceType(5);
		gdm.setCode(uniqueNotificationID);
		if (gdtremark.length() > 0) {
			// the message keeps at most 29 characters
			if (gdtremark.length() <= 29) {
				gdm.setMessage(gdtremark);
			} else {
				gdm.setMessage(gdtremark.substring(0,29));
			}
		}
		gdm.setDescription(gdtremark);
		pdGarmentDispenserMessage.create(gdm);
		long garmentDispenserMessageID = gdm.getID();
		return garmentDispenserMessageID;
	}

	/**
	 * Handles one CSV line. The read counter goes up first, so every line counts as read,
	 * including rejected ones. The imported counter goes up only at the very end. Every early
	 * return after writeImportError therefore counts the line as rejected, which is how unknown
	 * codes are counted too. Calls to writeImportError that pass true do not return, and
	 * processing goes on.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void processTransactionsForImportGDInfoWNC(ScheduledProcessLogFile log, boolean isExportSecondary, 
			DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine, long customerForPoolID) throws ServerArchipelException {
		errorMsg = "";
		dtogarmentdisp.setCrtLine(dtogarmentdisp.getCrtLine() + 1);
		// Limit -1 keeps trailing empty fields, so a blank optional field still takes its
		// position.
		final String importline[] = importLine.split(";", -1);
		
		final String code = importline[0];
		// The raw code is replaced below by a localized label, which appears in every later error
		// message for this line.
		dtogarmentdisp.setTransaction(code);
		
		if ("30".equals(code)) {
			dtogarmentdisp.setTransaction(res.getString("addNewWearerGDTrans"));
		} else if ("31".equals(code)) {
			dtogarmentdisp.setTransaction(res.getString("deleteWearerGDTrans"));
		} else if ("32".equals(code)) {
			dtogarmentdisp.setTransaction(res.getString("changeWearerGDTrans"));
		} else if ("110".equals(code)) {
			dtogarmentdisp.setTransaction(res.getString("transGarmIssuedToWearer"));
		} else if ("120".equals(code)) {
			dtogarmentdisp.setTransaction(res.getString("transGarmSoilScanKIA"));
		} else if ("150".equals(code)) {
			dtogarmentdisp.setTransaction(res.getString("transStockCount"));
		} else {
			dtogarmentdisp.setTransaction("");
			writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, res.getString("Unknown"),
					res.getString("Transaction_not"));
			return;
		}
		
		// Add wearer. Fields after the code, in order: transaction number, customer number, wearer
		// number, name, dispenser unit, sex, garment type, card number, first name, department,
		// cost center, start date, end date, credit, function code. A blank start date means
		// today, and a blank end date means ABSDateUtils.getABSMaxDate().
		if ("30".equals(code)) {
			int i = 1;
			String transactionNumber = importline[i++];
			long customerNumber = Long
					.parseLong(importline[i++]);
			long wearerNumber = Long
					.parseLong(importline[i++]);
			String wearerName = importline[i++];
			String unit = importline[i++];  // dispenser unit
			String sex = importline[i++];
			long garmentType = Long.parseLong(importline[i++]);
			
			String cardNumber = importline[i++];
			String firstName = importline[i++];
			String prodDep = importline[i++]; 
			long departmentNumber = -1;
			if (prodDep == null)
				prodDep = "";
			String costCenter = importline[i++];
		
			Date startDate = new Date(System.currentTimeMillis());
			if (importline[i] != null && !"".equals(importline[i].trim())) {
				final String dateString = importline[i++];
				try {
					java.util.Date parsedDate = GarmentDispenserUtil.convertStringToDate(dateString);
					startDate = new Date(parsedDate.getTime());
				} catch (Exception ex) {
					writeImportError(log, dtogarmentdisp.getCrtLine(),
							importLine, dtogarmentdisp.getTransaction(),
							res.getString("msgIncorrectDateFormat"));
					return;
				}
			} else {
				i++;
			}

			Date endDate = ABSDateUtils.getABSMaxDate();
			if (importline[i] != null && !"".equals(importline[i].trim())) {
				final String dateString = importline[i++];
				try {
					java.util.Date parsedDate = GarmentDispenserUtil.convertStringToDate(dateString);
					endDate = new Date(parsedDate.getTime());
				} catch (Exception ex) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
										res.getString("msgIncorrectDateFormat"));
					return;
				}
			} else {
				i++;
			}
		
			String credit = importline[i++];
			String functionCode = importline[i++]; // function code
			
			// The customer is found by its number from the file, not by the customer whose folder
			// is being imported.
			Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
			if (customer == null) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgGarmentDispenserDoNotExist"));
				return;
			}
			CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
			// A non-positive interface type is reported as a missing garment dispenser for the
			// customer.
			if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID()) <= 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgGarmentDispenserDoNotExist"));
				return;
			}

			pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
			// The customer's dispenser settings must allow importing wearer transactions.
			if (!customerGarmentDispenser.isImportWearerTrans()) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgCreateWearerNotAllowed"));
				return;
			}

			long newWearerID = -1;
			try {
				// The wearer number must be new for this customer. A lookup that finds no row is
				// the accepted case.
				newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
											customer.getID(), "WEARERNUMBER", wearerNumber);
			} catch (ExhaustedResultSetException erse) {
				newWearerID = -1;
			}
			
			if (newWearerID != -1) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgWearerExists"));
				return;
			}
				
			// A department field of digits only is looked up by DEPARTMENTNUMBER and must exist.
			// Any other value, including blank, is looked up by DESCRIPTION. When that finds
			// nothing, getFirstDepartmentOfCustomer(customer, true) is used and the active check
			// below is skipped. For example, "12" must match department number 12, while "Kitchen"
			// with no match falls back to that first department.
			long depID = -1;
			boolean isNumeric = ABSStringUtils.containsJustDigits(prodDep);
			boolean isActiveDep = false;
			if (!"".equals(prodDep.trim()) && isNumeric) {
				departmentNumber = Long.parseLong(prodDep);
				try {
					depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
														customer.getID(), "DEPARTMENTNUMBER", departmentNumber);
				} catch (ExhaustedResultSetException erse) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
							res.getString("msgDepartmentDoesNotExists"));
					return;
				}					
			} else {
				try {
					depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
														customer.getID(), "DESCRIPTION", prodDep);
				} catch (ExhaustedResultSetException erse) {
					depID = -1;
				}
				
				if (depID <= 0) { // get the default department
					try {
						depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
						isActiveDep = true;
					} catch (ExhaustedResultSetException erse) {
						writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
								res.getString("msgNoDepartmentFoundForCustomer"));
						return;
					}
				}
			}
			
			// A department found by number or description that is inactive is replaced by
			// getFirstDepartmentOfCustomer(customer, true). A warning naming the replacement's
			// number is logged, and the line is still imported.
			if (!isActiveDep) { // check department active
				final Department depart = new Department(depID);
				pdDepartment.loadInfo(depart);
				if (!depart.isActive()) {
					try {
						depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
					} catch (ExhaustedResultSetException erse) {
						writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
								res.getString("msgNoDepartmentFoundForCustomer"));
						return;
					}	

					final Department depart2 = new Department(depID);
					pdDepartment.loadInfo(depart2);
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
									res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
				}
			}
			
			// The unit field is matched as the dispenser code for this customer; -1 rejects the
			// line.
			long gdID = GarmentDispenserUtil.getIDForCustomerAndCode(customer.getID(), unit);
			if (gdID == -1) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgWrongDispenserNumberForCust"));
				return;
			}
			
			long wfID = -1;
			// The function code is tried first against EXPORTGDCODE and then against CODE. When it
			// is blank or unmatched, wfID stays -1.
			if (functionCode != null && !"".equals(functionCode.trim())) 	{
				try {
					wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID",
										"CUSTOMER_ID", customer.getID(),
										"EXPORTGDCODE", functionCode);
				} catch (ExhaustedResultSetException e) {
					wfID = -1;
					try {
						wfID = HelperService.getIDByCode(
										"WEARERFUNCTION", "WEARERFUNCTION_ID",
										"CUSTOMER_ID",
										customer.getID(), "CODE", functionCode);
					} catch (ExhaustedResultSetException ex) {
						wfID = -1;
					}
				}
			}

			if (wfID == -1) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgWrongWearerFunction"), true);
				// don't return; 
			}
			// The name is checked only after all lookups, so lines missing several values report
			// the earlier problem first.
			if (wearerName == null || "".equals(wearerName.trim())) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgWrongWearerName"));
				return;
			} 

			Wearer w = new Wearer();
			w.setFullName(wearerName);
			w.setWearerNumber(wearerNumber);
			w.setCustomer(customer);
			w.setRemark(null);
			w.setDateInactive(endDate);
			w.setDateActive(startDate);
			// Garment type 1 marks the wearer as a pool dummy. Sex "1" gives 'F', and any other
			// value gives 'M'. The first name is set from the full name field.
			w.setDummyForPool(garmentType == 1);
			w.setSex(
					("1".equals(sex)) ? 'F' : 'M');
			w.setCustomerEmployeeNumber(null);
			w.setEmblemName(null);
			w.setSearchName(wearerName);
			w.setFlag(null);
			w.setFlagStartDate(null);
			w.setFirstName(wearerName);

			WearerEmployment we = new WearerEmployment();
			we.setWearer(w);
			// The new wearer gets a single employment, sequence number 1, tied to the dispenser
			// found above.
			we.setSequenceNumber((short) 1);
			we.setFlag(null);
			we.setDeliveryPoint(null);
			we.setGarmentDispenser(new GarmentDispenser(gdID));
			
			we.setLocker(null);

			long dipID = -1;
			DistributionPoint dip = null;
			try {
				// The wearer is assigned to the first distribution point of the chosen department.
				// A department without one rejects the line.
				dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
						"DEPARTMENT_ID", depID);
				dip = new DistributionPoint(dipID);
				pdDistributionPoint.loadInfo(dip);
				pdDepartment.loadInfo(dip.getDepartment());
				// dip found will be the one to associate to wearer
			} catch (ExhaustedResultSetException ex) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgNoDIPFoundForDepartment"));
				return;
			}
			we.setDistributionPoint(dip);
	
			we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));
			we.setDispenseCredit(0);
			we.setFlagStartDate(null);
			we.setCardNumber(cardNumber);

			// The wearer is created before the employment that refers to it.
			pdWearer.createInfo(w);
			pdWearerEmployment.createInfo(we);
			dtogarmentdisp.setAddOpOk(dtogarmentdisp.getAddOpOk() + 1);
		}

		// Delete wearer. Fields after the code: transaction number, customer number, wearer
		// number. The wearer must exist and have an employment with a dispenser. It may have no
		// inventories in circulation and no inventory with outstanding workorders. The search
		// stops at the first inventory that has them.
		if ("31".equals(code)) {
			int i = 1;
			String transactionNumber = importline[i++];
			long customerNumber = Long
					.parseLong(importline[i++]);
			long wearerNumber = Long
					.parseLong(importline[i++]);
			
			Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
			if (customer == null) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgGarmentDispenserDoNotExist"));
				return;
			}
			CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
			if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID()) <= 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgGarmentDispenserDoNotExist"));
				return;
			}

			pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
			if (!customerGarmentDispenser.isImportWearerTrans()) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgDeleteWearerNotAllowed"));
				return;
			}
			
			// check if wearer with give number exists
			long newWearerID = -1;
			try {
				newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
						customer.getID(), "WEARERNUMBER", wearerNumber);
			} catch (ExhaustedResultSetException erse) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgDeleteWearer"));
				return;
			}

			// check if wearer is employed and have this GD
			long weID = -1;
			weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
			if (weID <= 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgDeleteWearer1"));
				return;
			}
			
			if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, weID)) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgDeleteWearer2"));
				return;
			}
		
			List<WearerInventory> inventories = pdWearerInventory.getInfoWearerInventory(weID);
			if (inventories != null && !inventories.isEmpty()) {
				final Iterator<WearerInventory> it = inventories.iterator();
				boolean found = false;
				while (it.hasNext() && !found) {
					final WearerInventory wi = it.next();
					found = wearerHasOutstandingWorkorders(weID, wi);
				}
				if (found) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
							res.getString("msgDeleteWearer3"));
					return;
				}
			}
			
			try {
				// A failed delete rejects the line with the exception's own message.
				garmentService.deleteWearerEmploymentAndWearer(weID, true);
			} catch (ServerArchipelException ex) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(), ex.getMessage());
				ExceptionHandler.handle(ex);
				return;
			}
			
			// Employments still left for the wearer after the delete only raise a warning. The
			// line still counts as a successful delete.
			if (pdWearerEmployment.getNumberOfEmployments(newWearerID) != 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgDeleteWearer4"), true);
			}
			dtogarmentdisp.setDeleteOpOk(dtogarmentdisp.getDeleteOpOk() + 1);
		}

		// Change wearer. The field layout matches code 30, but a blank card number becomes null
		// and is written to the employment, which clears it. The start and end dates that were
		// stored before the change are kept for the inventory update at the end.
		if ("32".equals(code)) {
			int i = 1;
			String transactionNumber = importline[i++];
			long customerNumber = Long
					.parseLong(importline[i++]);
			long wearerNumber = Long
					.parseLong(importline[i++]);
			String wearerName = importline[i++];
			String unit = importline[i++];  // dispenser number
			String sex = importline[i++];
			long garmentType = Long.parseLong(importline[i++]);
			String cardNumber = null;
			if (importline[i] != null && !"".equals(importline[i].trim())) {
				cardNumber = importline[i++];
			} else {
				i++;
			}
			String firstName = importline[i++];
			String prodDep = importline[i++]; 
			long departmentNumber = -1;
			if (prodDep == null)
				prodDep = "";
			String costCenter = importline[i++];
		
			Date startDate = new Date(System.currentTimeMillis());
			if (importline[i] != null && !"".equals(importline[i].trim())) {
				final String dateString = importline[i++];
				try {
					java.util.Date parsedDate = GarmentDispenserUtil.convertStringToDate(dateString);
					startDate = new Date(parsedDate.getTime());
				} catch (Exception ex) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
										res.getString("msgIncorrectDateFormat"));			
					return;
				}
			} else {
				i++;
			}
	
			Date endDate = ABSDateUtils.getABSMaxDate();
			if (importline[i] != null && !"".equals(importline[i].trim())) {
				final String dateString = importline[i++];
				try {
					java.util.Date parsedDate = GarmentDispenserUtil.convertStringToDate(dateString);
					endDate = new Date(parsedDate.getTime());
				} catch (Exception ex) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
										res.getString("msgIncorrectDateFormat"));
					
				
					return;
				}
			} else {
				i++;
			}
			
			String credit = importline[i++];
			
			String functionCode = importline[i++]; // function code
			
			Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
			if (customer == null) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgGarmentDispenserDoNotExist"));
			
				return;
			}

			CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
			if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID()) <= 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgGarmentDispenserDoNotExist"));
			
				return;
			}

			pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
			if (!customerGarmentDispenser.isImportWearerTrans()) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgChangeWearerNotAllowed"));
			
				return;
			}
			
			// check if wearer with given number exists
			long newWearerID = -1;
			try {
				newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID",
										"CUSTOMER_ID", customer.getID(),
										"WEARERNUMBER", wearerNumber);
			} catch (ExhaustedResultSetException erse) {
				newWearerID = -1;
			}
			
			if (newWearerID == -1) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgChangeWearer"));
				return;
			}

			final Wearer w = new Wearer(newWearerID);
			pdWearer.loadInfo(w);
			final Date dateActiveWearer = w.getDateActive();
			final Date dateInactiveWearer = w.getDateInactive();

			long depID = -1;
			// A blank department leaves depID at -1, and the employment's distribution point is
			// then left unchanged. Unlike the add case, an unknown department number falls back to
			// the first department with a warning instead of rejecting the line.
			if (!"".equals(prodDep.trim())) {
				boolean isNumeric = ABSStringUtils.containsJustDigits(prodDep);
				if (isNumeric) {
					errorMsg = res.getString("msgWrongDepartment") + " " + prodDep;
					departmentNumber = Long.parseLong(prodDep);
					try {
						depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID",
														"CUSTOMER_ID", customer.getID(),
														"DEPARTMENTNUMBER", departmentNumber);
					} catch (ExhaustedResultSetException erse) {
						depID = -1;
					}
				} else {
					try {
						depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID",
														"CUSTOMER_ID", customer.getID(),
														"DESCRIPTION", prodDep);
					} catch (ExhaustedResultSetException erse) {
						depID = -1;
					}
				}
				
				Department depart = null;
				if (depID != -1) {
					depart = new Department(depID);
					pdDepartment.loadInfo(depart);
				}

				if (depID == -1 || depart == null || !depart.isActive()) { // active department
					try {
						depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
					} catch (ExhaustedResultSetException erse) {
						writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
								dtogarmentdisp.getTransaction(), res.getString("msgNoDepartmentFoundForCustomer"));
						return;
					}

					if (depID == -1) {
						writeImportError(log, dtogarmentdisp.getCrtLine(),
								importLine, dtogarmentdisp.getTransaction(),
								res.getString("msgChangeWearer1"));
						return;
					}
					
					final Department depart2 = new Department(depID);
					pdDepartment.loadInfo(depart2);
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
							res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
				}
			}
		
			long gdID = -1;
			try {
				// Unlike the add case, the unit is matched against DISPENSERNUMBER here, so it
				// must parse as a long.
				gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID",
										"CUSTOMER_ID", customer.getID(),
										"DISPENSERNUMBER", Long.valueOf(unit));				
			} catch (ExhaustedResultSetException e) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
						res.getString("msgChangeWearer2"));
				return;
			}

			long weID = -1;
			weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
			if (weID <= 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgSPWearer") + " " + res.getString("msgNotWithGD"));			
				return;
			}

			// An end date earlier than the stored inactive date only raises a warning; the new end
			// date is still applied below.
			if (ABSDateUtils.compareSQLDates(endDate, w.getDateInactive()) < 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgChangeWearer3"), true);
			}

			boolean dateWarningGiven = false;
			// A start date of today or later is applied only when the wearer has no inventories in
			// circulation. Otherwise it raises a warning and the stored date stays. When no
			// warning was given and the start date differs from the stored one, the change is
			// logged and applied, and this includes past dates. For example, a start date set for
			// tomorrow on a wearer with items in circulation leaves the active date as it was.
			if (ABSDateUtils.compareSQLDates(startDate, new Date(System.currentTimeMillis())) >= 0) {		
				if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, -1)) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
							dtogarmentdisp.getTransaction(), res.getString("msgChangeWearer4"), true);
					dateWarningGiven = true;
				} else { // can change the DateActive for the Wearer
					w.setDateActive(startDate);
				}
			}
			if (!dateWarningGiven && ABSDateUtils.compareSQLDates(startDate, dateActiveWearer) != 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
							dtogarmentdisp.getTransaction(),
							res.getString("msgChangeWearer5"), true);
			}

			if (!dateWarningGiven && ABSDateUtils.compareSQLDates(startDate, dateActiveWearer) != 0) {
				w.setDateActive(startDate);
			}
				
			w.setFullName(wearerName);
			w.setDateInactive(endDate);

			w.setSex("1".equals(sex) ? 'F' : 'M');
			w.setDummyForPool(garmentType == 1);
			w.setSearchName(wearerName);
			
			final WearerEmployment we = new WearerEmployment(weID);
			pdWearerEmployment.loadInfo(we);
			we.setGarmentDispenser(new GarmentDispenser(gdID));
			if (depID != -1) {
				DistributionPoint dp = null;
				try {
					long dipID = helperService.getFirstID("DISTRIBUTIONPOINT",
																"DISTRIBUTIONPOINT_ID",
																"DEPARTMENT_ID",
															depID);
					dp = new DistributionPoint(dipID);
					pdDistributionPoint.loadInfo(dp);
					pdDepartment.loadInfo(dp.getDepartment());					
				} catch (ExhaustedResultSetException ex) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
							dtogarmentdisp.getTransaction(), res.getString("msgNoDIPFoundForDepartment"));
					return;
				}
				we.setDistributionPoint(dp);
			}
	
			long wfID = -1;
			if (functionCode != null && !"".equals(functionCode.trim())) {
				try {
					wfID = HelperService.getIDByCode("WEARERFUNCTION",
										"WEARERFUNCTION_ID",
										"CUSTOMER_ID", customer.getID(),
										"EXPORTGDCODE", functionCode);
				} catch (ExhaustedResultSetException e) {
					wfID = -1;
					try {
						wfID = HelperService.getIDByCode(
										"WEARERFUNCTION",
										"WEARERFUNCTION_ID",
										"CUSTOMER_ID",
										customer.getID(), "CODE", functionCode);
					} catch (ExhaustedResultSetException ex) {
						wfID = -1;
					}
				}
			}
			// This check comes after the wearer object was changed in memory but before anything
			// is stored, so a rejected line stores nothing here.
			if (wearerName == null
					|| "".equals(wearerName.trim())) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgWrongWearerName"));
				return;
			}
			we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));
			we.setCardNumber(cardNumber);
			we.setWearer(w);

			pdWearer.storeInfo(w);
			pdWearerEmployment.storeInfo(we);
				
			// The wearer's inventories are updated only when the active or inactive date actually
			// changed, using both the new and the old dates.
			if (ABSDateUtils.compareSQLDates(dateActiveWearer, w.getDateActive()) != 0 || 
						ABSDateUtils.compareSQLDates(dateInactiveWearer, w.getDateInactive()) != 0) {
				pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(),
						w.getDateInactive(), dateActiveWearer, dateInactiveWearer);
			}			
			dtogarmentdisp.setChangeOpOk(dtogarmentdisp.getChangeOpOk() + 1);
		}

		// 110 - Transaction code garment issued
		// 120 - Transaction code soil garment
		if ("110".equals(code) || "120".equals(code)) {
			// Fields after the code: garment ID code and scan date, then the wearer number for 110
			// or a flag code for 120. The "to be safe" checks keep a short line from failing on
			// the optional field.
			int i = 1;
			final String idCode = importline[i++];
		
			final String dateString = importline[i++];
			java.util.Date parsedDate = null;
			try {
				parsedDate = GarmentDispenserUtil.convertStringToDate(dateString);
			} catch (Exception ex) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgIncorrectDateFormat"));
				return;
			}
			String unit = null;
			long wearerNumber = -1;
			String flagCode = null;

			if ("100".equals(code)) { // only for line transaction import path !
				if (i < importline.length) // to be safe
					unit = importline[i++];
			}

			if ("110".equals(code)) {
				if (i < importline.length) { // to be safe
					wearerNumber = Long
							.parseLong(importline[i++]);
				}
			}

			if ("120".equals(code)) {
				if (i < importline.length) { // to be safe
					flagCode = importline[i++];
				}
			}

			// The last two flags are complementary and are chosen by isExportSecondary, which
			// decides how the ID code is matched.
			long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false,
					false, !isExportSecondary, isExportSecondary);
			UniqueItem uniqueItem = null;
			if (uniqueItemID <= 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgGarmentNotInDatabase"));
				return;
			}
			boolean isNonPool = pdUniqueItem
					.uniqueItemNonPoolExists(uniqueItemID);
			
			if (!isNonPool && "100".equals(code)) {
				errorMsg = res.getString("msgGarmentNotLoadInDispenser");
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), errorMsg);
				return;
			}
			
			// Whether a non-pool row exists for the item decides which subtype is loaded.
			if (isNonPool) {
				uniqueItem = new UniqueItemNonPool(uniqueItemID);
			} else {
				uniqueItem = new UniqueItemPool(uniqueItemID);
			}
			pdUniqueItem.loadInfo(uniqueItem);

			// Issuing an item that is already in the issue stay counts as a duplicate and is
			// rejected.
			if ("110".equals(code)
					&& uniqueItem.getStay().getID() == stayIssue.getID()) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgItemAlreadyImported"));
				return;
			}

			long distrPointID = -1;
			WearerEmployment we = null;
			// The distribution point comes from the non-pool item's wearer employment when it has
			// one. Otherwise the item's last distribution point is used.
			if (uniqueItem instanceof UniqueItemNonPool
					&& ((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null && ((UniqueItemNonPool) uniqueItem)
							.getWearerEmployment().getDistributionPoint() != null) {
				distrPointID = uniqueItem.getDistributionPointID();
			}

			if (distrPointID <= 0 && uniqueItem.getLastDistributionPoint() != null) {
				distrPointID = uniqueItem.getLastDistributionPoint().getID();
			}

			DistributionPoint dp = null;
			if (distrPointID > 0) {
				dp = new DistributionPoint(distrPointID);
				pdDistributionPoint.load(dp);
			}

			long custID = -1;
			// A non-pool item belongs to its own customer, and a pool item to the customer whose
			// folder is being imported. When a distribution point is known, its department's
			// customer overrides both.
			if (uniqueItem instanceof UniqueItemNonPool) {
				custID = pdUniqueItemNonPool.getCustomerForUINP(uniqueItemID);
			} else { // pool item
				custID = customerForPoolID; // the current customer !
			}

			if (custID < 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgCustomerNotConfiguredForImportWearer"));
				return;
			}
			if (dp != null) {
				pdDepartment.load(dp.getDepartment());
				if (dp.getDepartment() != null && dp.getDepartment().getCustomer() != null)
					custID = dp.getDepartment().getCustomer().getID();
			}

			final CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(custID);
			if (pdCustomerGarmentDispenser.getCGDInterfaceType(custID) <= 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(),
						res.getString("msgGarmentDispenserDoNotExist"));
				return;
			}

			pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);

			// Flags are processed before the stay is changed below.
			if ("120".equals(code)) { // Soil scan:
				processUniqueItemFlags(log, dtogarmentdisp, importLine,
						parsedDate, uniqueItem, flagCode);
			}

			// set the Stay
			uniqueItem.setPrevStay(uniqueItem.getStay());
			if ("110".equals(code)) {
				uniqueItem.setStay(stayIssue);
			}
			if ("120".equals(code)) {
				uniqueItem.setStay(staySoil);
			}
			
			uniqueItem.setStayChangeDate(new Timestamp(parsedDate.getTime()));
			uniqueItem.setLastScanDate(new Timestamp(parsedDate.getTime()));
			uniqueItem.setPrevStay(uniqueItem.getPrevStay());

			try {
				// A failed store of the item is only logged; the scan is still created below.
				pdUniqueItem.storeInfo(uniqueItem);
			} catch (Exception e) {
				errorMsg = e.getMessage();
				ExceptionHandlerServer.handle(e);
			}

			// A non-pool item gives the employment it is assigned to. A pool item on an issue gets
			// the wearer's dispenser employment, found by wearer number under the importing
			// customer. An unknown wearer number rejects the line at this point, after the item
			// was already stored.
			if (uniqueItem instanceof UniqueItemNonPool) {
				final UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
				pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
				we = uniqueItemNonPool.getWearerEmployment();
			} else if (uniqueItem instanceof UniqueItemPool && "110".equals(code)) {
				long wearerID = -1;
				try {
					wearerID = HelperService.getIDByCode("WEARER",
														"WEARER_ID", 
														"CUSTOMER_ID", customerForPoolID,
														"WEARERNUMBER", wearerNumber);
				} catch (ExhaustedResultSetException erse) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
							dtogarmentdisp.getTransaction(),
							res.getString("msgWrongWearer"));
					return;
				}
				we = new WearerEmployment(pdWearerEmployment.getWearerEmploymentIDWithGD(wearerID));
			}

			if (we != null) {
				try {
					pdWearerEmployment.loadJustInfo(we);
					pdWearer.loadInfo(we.getWearer());
				} catch (Exception e) {
					errorMsg = res.getString("msgLoadWearerEmployment");
					ExceptionHandlerServer.handleWithLogOnly(e, errorMsg);
				}
			}

			// create Scan
			final Scan scan = new Scan();
			try {
				// Kept null until the create call is reached, so that an earlier failure logs the
				// exception's own message. After that point a failure logs the prepared message
				// with the primary ID and timestamp.
				errorMsg = null;
				scan.setBusinessUnit(uniqueItem.getBusinessUnit());
				scan.setPrimaryID(uniqueItem.getPrimaryID());
				scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
				scan.setScanTimestamp(new Timestamp(parsedDate.getTime()));
				scan.setSecondaryID(uniqueItem.getSecondaryID());

				if (we != null && scan.getWearerEmploymentLink() == null)
					scan.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
				scan.setDistributionPointLink(distrPointID > 0
						? new DistributionPointLink(distrPointID)
						: null);
				scan.setProductLink(new ProductLink(uniqueItem.getProduct()
						.getID()));
				scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem
						.getSizeDefinition().getID()));

				// the rest of data depends on the type of transaction
				if ("110".equals(code)) {
					scan.setStay(stayIssue);
					scan.setTransactionType(transactionTypeIssue);
					// For issues the batch number holds the wearer number as text.
					scan.setBatchnumber(String.valueOf(wearerNumber));
				}
				if ("120".equals(code)) {
					scan.setStay(staySoil);
					scan.setTransactionType(transactionTypeSoil);
				}

				scan.setPrevStay(uniqueItem.getPrevStay());
				scan.setScanStation(null);
				scan.setStatus(uniqueItem.getStatus());
				scan.setIssueDate(null);
				scan.setDaysLate(0);
				scan.setReasonCode(null);
				scan.setRoute(null);
				scan.setCustomerOwned(uniqueItem.isCustomerOwned());
				if (uniqueItem.getUniqueItemFixedInfo() != null)
					scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
				// Year, week and day number are all derived from the scan date of the file, not
				// from the import time.
				scan.setYear(ABSDateUtils.getYearNumberOfWeek(parsedDate));
				scan.setWeek(ABSDateUtils.getWeekNumber(parsedDate));
				scan.setDayNo(ABSDateUtils.getABSDayOfWeek(parsedDate));

				errorMsg = res.getString("msgScanExists") + " "
						+ scan.getPrimaryID() + ", "
						+ res.getString("msgTimestamp") + " "
						+ scan.getScanTimestamp();
				helperService.genericCreate(scan);
			} catch (Exception e) {
				errorMsg = (errorMsg == null) ? e.getMessage()
						: (errorMsg);
				ExceptionHandlerServer.handle(e);
			}

			// Pool ordering only applies when the dispenser has general pool ordering 1, the item
			// is a pool item and a distribution point is known. One delivery variation per
			// distribution point, product, size, finishing method and day collects the issues. For
			// example, three issues of the same pool product and size at one point on one day give
			// a single variation with amount 3.
			if ("110".equals(code)) { // for issue pool
				if (customerGarmentDispenser
						.getGeneralPoolOrdering() == 1
						&& uniqueItem.getPoolItem() == 1) {
					GarmentDispenser gd = null;
					// The dispenser is looked up only to supply the variation's reference code.
					// Without one the reference is "".
					if (dp != null && pdCustomerGarmentDispenser.existsCGDForCustomer(custID, -1))
						gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(custID, dp.getDeliveryPoint().getID());
					if (distrPointID > 0) {
						boolean ssAddORSToExistingPN = AppServer
							.getInstance()
							.getBooleanSettingValue(
									session.getCurrentBusinessUnit()
											.getPlant(),
									"ADDORSTOEXISTINGPN");
						// Adding to an existing packing note follows the plant setting only for
						// products with pack type 2; for other pack types it is false.
						boolean addToExistingPN;
						addToExistingPN = uniqueItem
								.getProduct()
								.getPackType() == 2 ? ssAddORSToExistingPN
								: false;

						final Date deliveryDate = new Date(System.currentTimeMillis());
						DeliveryVariations dv = pdDeliveryVariations
								.getDeliveryVariationsForIssuePool(distrPointID, uniqueItem
												.getProduct().getID(), uniqueItem
												.getSizeDefinition().getID(), uniqueItem
												.getFinishingMethod().getID(), deliveryDate);

						if (dv == null) {
							dv = new DeliveryVariations();
							dv.setDistributionPoint(new DistributionPoint(
									distrPointID));
							dv.setProduct(new Product(uniqueItem.getProduct()
									.getID()));
							dv.setSizeDefinition(new SizeDefinition(uniqueItem
									.getSizeDefinition().getID()));
							dv.setFinishingMethod(new FinishingMethod(
									uniqueItem.getFinishingMethod().getID()));
							dv.setDeliveryDate(deliveryDate);
							dv.setAmount(1);
							dv.setFixedAmount(false);
							dv.setProcessed(false);
							dv.setCauseNote(null);
							dv.setPackingNote(null);
							dv.setOrigin(6);
							dv.setSoilCountSubType(0);
							dv.setAdjustmentReason(null);
							dv.setUpdateRentQty(false);
							dv.setReference(gd != null ? gd.getCode() : "");
							dv.setAddToExistingPN(addToExistingPN); // this only for pools ! and packtype onsize

							dv.setSystemUserID(0);

							pdDeliveryVariations.create(dv);
						} else {
							dv.setAmount(dv.getAmount() + 1);
							dv.setUpdateRentQty(false);
							dv.setReference(gd != null ? gd.getCode() : "");
							dv.setAddToExistingPN(addToExistingPN); // this only for pools ! and packtype onsize

							dv.setSystemUserID(0);

							pdDeliveryVariations.store(dv);
						}
					}
				}
				if (AppServer.getInstance().hasModule(ABSModules.KUAADVANCED) && uniqueItem.getPoolItem() == 1) {
					processNoRegularOutscan(wearerNumber, uniqueItem, customerGarmentDispenser, custID,
							dp.getDeliveryPoint().getID(), scan);
				}
			}

			// When the dispenser settings call for a temporary assignment, a non-pool issue is
			// assigned through the wearer named on the line, found under the importing customer.
			// All other cases use the employment found earlier, which may be null.
			if (shouldTempAssignToWearer(customerGarmentDispenser, uniqueItem)) {
				if ("110".equals(code)
						&& uniqueItem instanceof UniqueItemNonPool) {
					long wearerID = -1;
					try {
						wearerID = HelperService.getIDByCode("WEARER",
															"WEARER_ID", "CUSTOMER_ID",
															customerForPoolID, "WEARERNUMBER", wearerNumber);
					} catch (ExhaustedResultSetException erse) {
						writeImportError(log, dtogarmentdisp.getCrtLine(),
								importLine, dtogarmentdisp.getTransaction(),
								res.getString("msgIssueGarmentNoWearer"));
						return;
					}
					we = getWearerEmploymentForWearerTempAssign(wearerID);
				}
				processTempAssignPool(code, uniqueItemID, we);
			}

			// The dispenser's statistics use the counts before this line is added as imported. For
			// example, on the fifth line with three imported so far, it stores 3 imported and 2
			// errors, and those 2 include the current line.
			customerGarmentDispenser.setLastImport(new Date(System.currentTimeMillis()));
			customerGarmentDispenser.setNumberTransImported(dtogarmentdisp.getNoOfImportedLines());
			customerGarmentDispenser.setNumberErrors(dtogarmentdisp.getCrtLine() - dtogarmentdisp.getNoOfImportedLines());

			pdCustomerGarmentDispenser.storeInfo(customerGarmentDispenser);
		} // transaction codes 110 / 120

		// Transaction code 150 - Stock count
		if ("150".equals(code)) {
			int i = 1;
			final String idCode = importline[i++];
		
			final String dateString = importline[i++];
			Date countDate = null;
			
			if (!"".equals(dateString.trim())) {
				try {
					java.util.Date parsedDate = GarmentDispenserUtil.convertStringToDate(dateString);
					countDate = new Date(parsedDate.getTime());
				} catch (Exception ex) {
					writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
							dtogarmentdisp.getTransaction(),
							res.getString("msgIncorrectDateFormat"));				
					return;
				}
			}

			String productCode = importline[i++];
			String sizeCode = null;

			long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, 
					!isExportSecondary, isExportSecondary);
			UniqueItem uniqueItem = null;
			if (uniqueItemID <= 0) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgGarmentNotInDatabase"));		
				return;
			}
			// Only non-pool items can be counted. A pool item is rejected with the same
			// not-in-database message as an unknown item.
			if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
				writeImportError(log, dtogarmentdisp.getCrtLine(), importLine,
						dtogarmentdisp.getTransaction(), res.getString("msgGarmentNotInDatabase"));		
				return;
			}
			uniqueItem = new UniqueItemNonPool(uniqueItemID);
			pdUniqueItemNonPool.load((UniqueItemNonPool) uniqueItem);

			DistributionPoint dp = null;
			// The item's own distribution point is used when set. Otherwise the one on its wearer
			// employment is used.
			if (uniqueItem.getDistributionPointID() > 0) {
				dp = new DistributionPoint(uniqueItem.getDistributionPointID());
				pdDistributionPoint.load(dp);
			} else {
				UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
				pdUniqueItemNonPool.load(uinp);
				dp = new DistributionPoint(uinp.getWearerEmployment().getDistributionPoint().getID());
			}

			// stock count for this single unique item
			pdInternetOrder.processImportStockCountTransaction(uniqueItem, dp, countDate, productCode, sizeCode);
		}

		// Reached only when no check above returned early, so it counts the line as imported.
		dtogarmentdisp.setNoOfImportedLines(dtogarmentdisp.getNoOfImportedLines() + 1);
	}
}
