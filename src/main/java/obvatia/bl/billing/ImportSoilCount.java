/*
 * Imports fixed-width soil count text files from the folder named by the plant's IMPDIRSOILCOUNT
 * setting and applies each line to an existing soil ticket line. importSoilCountFiles opens the
 * shared log, picks up the adsoil*.txt files and works out the next free daily suffix. For each
 * file, importFile renames it to a SOIL name built from the date and the suffix, reads it line by
 * line, and hands each line to importLine. importLine validates the line, adds its quantity to the
 * light frame or abused count, and updates the ticket and its route control. Both helpers write
 * through the log field, which exists only while importSoilCountFiles runs, so they must be called
 * from inside it.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSStringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ImportSoilCount implements MethodObject {
		
	// Field numbers definition.
	private static final int SOILTICKETNUMBER = 1;
	private static final int SOILCOUNTDATE = 2;
	private static final int INVOICELINENUMBER = 3;
	private static final int PRODUCTCODE = 4;
	private static final int MARKER = 5;
	private static final int QUANTITY = 6;
	// End of field definition.

	private static final String SP = " ";

	// works with this folder
	String folderImport;

	// file to be imported
	private String currentFileName;

	private String newFileName = "SOIL03100801.txt";

	// import files are named adSoil*.txt
	private static final String FOLDER_DONE = "done";
	/**
	 * Set by retrieveLastFileSufix; it decides both which folder is scanned for used suffixes and
	 * whether imported files are moved into "done".
	 */
	private boolean existsFolderDone;

	// suffix may be numbers and/or letters. [\da-z]
	private String lastFileSufix = "1";
	/**
	 * Numeric form of the suffix; setLastFileSufixFromNumber rebuilds lastFileSufix from it, so
	 * the two stay in step.
	 */
	private int lastFileSufixNumber = 1;

	// Suffixes below 100 are written as decimal numbers, from 100 on in base 36
	// (digits 0-9 and letters a-z).
	private static final int radix = 36;
	private static final int adjustment = 260; // 100 + 260 = 360, written as "a0" in base 36

	// Length of fields
	private final int[] field = { 12, 10, 3, 20, 1, 6 };
	// Length of a record
	private int recordLength = 0;

	// Current line being imported.
	private String line;

	/**
	 * While a file is read, totalLinesReaded is the 1-based number of the current line, which
	 * error messages use; linesFound and linesImported count the current ticket only, and
	 * totalLinesImported adds them up per file.
	 */
	int totalLinesReaded = 0;
	int totalLinesImported = 0;
	int linesImported = 0;
	int linesFound = 0;
	/**
	 * Holds the text of the field checked last, so checkFields can quote it in its error message.
	 */
	String lastField = null;

	/**
	 * Taken when the bean is created; its language locale drives how the count date is parsed.
	 */
	private Session session = AppServer.getCurrentSession();
	
	private IPDSoilTicketLine pdSoilTicketLine;
	private IPDSoilTicket pdSoilTicket;
	private IPDRouteControl pdRouteControl;

	/**
	 * One ticket object is reused for every line, with its ID reset each time; a
	 * lastSoilTicketNumber of -1 means no ticket has been seen yet, which suppresses the
	 * per-ticket summary.
	 */
	SoilTicket soilTicket = new SoilTicket(-1L);
	long lastSoilTicketNumber = -1;

	ScheduledProcessLogFile log = null;

	public void importSoilCountFiles(PlantProcess plantProcess) throws ServerArchipelException {
		String folderImport = null;
		String settingName = "IMPDIRSOILCOUNT";
		try {
			folderImport = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), settingName);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, "Import Soil Count", "Error getting " + settingName + " system setting",
					true, true);
			return;
		}
		long absLogProcessJobID = -1;
		// The destination is 1 when there is no log job, otherwise 2 or 0 according to the job's
		// isWriteAlsoInFile flag, and is passed unchanged to ScheduledProcessLogFile.
		int systemSettingLogDestination = 1;
		try {
			if (plantProcess.getAbsLogProcessJob() != null) {
				absLogProcessJobID = plantProcess.getAbsLogProcessJob().getID();
				systemSettingLogDestination = (plantProcess.getAbsLogProcessJob().isWriteAlsoInFile()
						? 2
						: 0);
			}
			log = new ScheduledProcessLogFile("ImportSoilCount",
					ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())), absLogProcessJobID,
					systemSettingLogDestination);

			try {
				// Paths are built by plain concatenation, so the folder must end with a separator.
				if (folderImport.endsWith(File.separator) == false)
					folderImport += File.separator;
				this.folderImport = folderImport;

				ABSFileUtils.checkFolderExists(folderImport);
			} catch (Exception e) {
				addToLog("Folder " + folderImport + " does not exist.");
				return;
			}

			File folder = new File(folderImport);
			// get a list of files to import
			File[] soilCountFiles = folder.listFiles((dir, name) -> {
				try {
					name = name.toLowerCase();
					if (!name.startsWith("adsoil") || !name.endsWith(".txt")) {
						return false;
					}
				} catch (Exception e) {
					// If the name check throws, the file is still accepted.
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				}
				return true;

			});
			// Calculate Record Length.
			recordLength = getRecordLength();
			// Must run before the loop, because setNextFileSufix counts up from the highest suffix
			// it finds.
			retrieveLastFileSufix();

			// begin Import steps
			String soilCountFileName = null;
			try {
				if (soilCountFiles.length == 0) {
					log.addMessageLine("No files to import from.");
				}
				for (int f = 0; f < soilCountFiles.length; f++) {
					soilCountFileName = soilCountFiles[f].getName();
					// Each file gets the next suffix: if today's highest existing suffix is 07,
					// the first file becomes 08 and the second 09.
					setNextFileSufix();
					linesImported = 0;
					linesFound = 0;
					importFile(folderImport, soilCountFileName);
				}
			} catch (Exception ex) {
				String msg = "Error while importing " + soilCountFileName + ".";
				addToLog(msg);
				ExceptionHandlerServer.handle(ex, msg);
			}
		} catch (Exception exc) {
			ExceptionHandlerServer.handle(exc);
		} finally {
			try {
				// Closed in finally so the log ends even after a failure; log is then cleared, and
				// addToLog swallows the resulting errors if called later.
				log.end();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot close log file for ImportSoilCount.");
			}
			log = null;
		}
	}

	/**
	 * Renames the file first, so it no longer matches the adsoil filter and the next run will not
	 * pick it up again. A failed rename, such as when the target already exists, skips the file
	 * and leaves it as it is.
	 */
	private void importFile(String folderImport, String fileName) {

		try {
			newFileName = getSoilCountNewFileName();
			currentFileName = folderImport + newFileName;
			renameFile(folderImport + fileName, currentFileName);
		} catch (Exception e) {
			addToLog("File " + folderImport + fileName + " is locked!");
			return;
		}

		try {
			File f = new File(folderImport + newFileName);
			// An unreadable renamed file is logged and skipped without being moved.
			if (f.canRead())
				f = null;
			else {
				f = null;
				throw new Exception("Cannot read new file " + currentFileName);
			}
			addToLog("Import file " + folderImport + fileName + " renamed to " + currentFileName + ".");
		} catch (Exception ex) {
			String msg = "Cannot read file " + folderImport + fileName + "!";
			addToLog(msg);
			ExceptionHandlerServer.handleWithLogOnly(ex, msg);
			return;
		}

		// -------------------------------
		// read line by line the soilCount file
		BufferedReader reader = null;
		totalLinesReaded = 0;
		totalLinesImported = 0;

		String msg = "";
		try {
			msg = "Error importing file " + currentFileName + ".";

			reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(currentFileName), StandardCharsets.UTF_8));
			line = reader.readLine();
			// The counter also goes up after the final null read, so a 3-line file ends at 4, and
			// the summary subtracts 1 to report 3.
			totalLinesReaded++;

			while (line != null) {
				try {
					// A failure in one line is logged with its line number, and reading continues
					// with the next line.
					self(this).importLine();
				} catch (Exception exImportLine) {
					addToLog(getErrorMsgLine());
					ExceptionHandlerServer.handleWithLogOnly(exImportLine, getErrorMsgLine());
				}
				line = reader.readLine();
				totalLinesReaded++;
			}
			// Writes the summary for the last ticket of the file, because no later ticket change
			// will trigger it.
			addToLogLastSoilTicketNumber();
		} catch (Exception ex) {
			addToLog(msg);
			ExceptionHandlerServer.handleWithLogOnly(ex, msg);
		} finally {
			try {
				reader.close();
			} catch (Exception _ex) {
			}
			reader = null;
			// Errors are lines read minus lines counted as imported: 10 read and 8 imported
			// reports 2.
			addToLog("File " + currentFileName + " number of lines read " + (totalLinesReaded - 1)
					+ ", errors encountered " + ((totalLinesReaded - 1) - totalLinesImported) + " .");
		}

		// Files stay in the import folder under their new name when there is no "done" subfolder.
		if (existsFolderDone) {
			moveFile(folderImport, newFileName);
		}
	}

	// ---------------------------------------------------
	private String getErrorMsgLine() {
		return "File " + currentFileName + " has error on line " + totalLinesReaded + " \"" + line + "\", length "
				+ (line == null ? "null" : "" + line.length()) + " .";
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void importLine() throws Exception {
		linesFound++;

		// Longer lines are accepted; characters after column 52 are ignored.
		if (line.length() < recordLength) {
			addToLog(getErrorMsgLine() + "It does not contain enough fields!");
			return;
		}

		if (checkFields() == false)
			return;

		SoilTicketLine soilTicketLine = new SoilTicketLine();

		long soilTicketNumber = Long.parseLong(getField(SOILTICKETNUMBER));

		// A new ticket number first logs the summary of the previous ticket, then restarts the
		// counters; linesFound becomes 1 so that the current line is counted.
		if (lastSoilTicketNumber != soilTicketNumber) {
			addToLogLastSoilTicketNumber();
			linesImported = 0;
			linesFound = 1;
			lastSoilTicketNumber = soilTicketNumber;
		}

		try {
			// Reset to -1 so that a failed lookup does not leave the previous line's ticket ID in
			// place.
			soilTicket.setID(-1);
			soilTicket.setID(HelperService.getIDByCode("SOILTICKET", "SOILTICKETNUMBER",
					"SOILTICKET_ID", soilTicketNumber));
			soilTicketLine.setSoilTicket(soilTicket);
		} catch (ExhaustedResultSetException ers) {
			addToLog(getErrorMsgLine() + "Soil Ticket Number " + soilTicketNumber + " does not exist!");
			return;
		}

		String productSizeCode = getField(PRODUCTCODE);
		// Splits at the first dot; checkFields already made sure there is one. For example
		// "AB12.XL" padded to 20 characters gives product "AB12" and size "XL".
		String productCode = productSizeCode.substring(0, productSizeCode.indexOf(".")).trim();
		String sizeCode = productSizeCode.substring(productSizeCode.indexOf(".") + 1, productSizeCode.length()).trim();

		try {
			// These lookups only prove that the codes exist; the IDs they return are not used.
			HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
		} catch (Exception ex) {
			addToLog(getErrorMsgLine() + "Product Code " + productCode + " does not exist!");
			return;
		}

		try {
			HelperService.getIDByCode("SIZEDEFINITION", "CODE",
					"SIZEDEFINITION_ID", sizeCode);
		} catch (Exception ex) {
			addToLog(getErrorMsgLine() + "Size Definition code " + sizeCode + " does not exist!");
			return;
		}

		long invoiceLineNumber = Long.parseLong(getField(INVOICELINENUMBER));
		soilTicketLine.setID(-1);

		try {
			// The line is found by the ticket ID together with the invoice line number, and its
			// stored counts are loaded so that the quantity adds to them.
			soilTicketLine.setID(HelperService.getIDByCode("SOILTICKETLINE",
					"SOILTICKETLINE_ID", "SOILTICKET_ID",
					soilTicket.getID(), "INVOICELINENUMBER", invoiceLineNumber));
			pdSoilTicketLine.loadInfo(soilTicketLine);
		} catch (ExhaustedResultSetException ers) {
			addToLog(getErrorMsgLine() + "A combination of Soil Ticket Number " + soilTicketNumber
					+ " and Invoice Line Number " + invoiceLineNumber + " does not exist!");
			return;
		}

		// Quantity is not validated in checkFields, so a non-numeric value throws here and is
		// logged by importFile's per-line handler; negative values count as 0.
		int qty = Integer.parseInt(getField(QUANTITY));
		if (qty < 0)
			qty = 0;

		// -999 marks a light frame count that is not set yet, so the first S line replaces it
		// rather than adding to it: -999 and then 4 gives 4, and a further 3 gives 7.
		if ("S".equals(getField(MARKER))) {
			// -999 means no light frame count yet
			if (soilTicketLine.getCountLightFrame() != -999)
				soilTicketLine.setCountLightFrame(qty + soilTicketLine.getCountLightFrame());
			else
				soilTicketLine.setCountLightFrame(qty);
		} else if ("A".equals(getField(MARKER))) {
			soilTicketLine.setCountAbused(qty + soilTicketLine.getCountAbused());
		}

		try {
			// A failed line store is only logged: the ticket update still runs and the line still
			// counts as imported.
			pdSoilTicketLine.storeInfo(soilTicketLine);
		} catch (Exception ex) {
			String msg = "Cannot update a Soil Ticket Line of  " + soilTicket.getSoilTicketNumber() + "!";
			addToLog(msg);
			ExceptionHandlerServer.handleWithLogOnly(ex, msg);
		}

		try {
			pdSoilTicket.loadInfo(soilTicket);

			// The date was already parsed once in checkFields, so this parse succeeds.
			Date soilCountDate = getDateField(SOILCOUNTDATE);
			soilTicket.setCountDate(soilCountDate);
			soilTicket.setImportDate(new Date(System.currentTimeMillis()));
			pdSoilTicket.storeInfo(soilTicket);

			if (soilTicket.getRouteControl() != null) {
				soilTicketLine.setSoilTicket(soilTicket);
				pdRouteControl.loadInfo(soilTicket.getRouteControl());
				pdSoilTicketLine.updateSoilReasonability(soilTicketLine);

				// soil count status 1 becomes 2 once the soil count has been imported
				if (soilTicket.getRouteControl().getSoilcountstatus() == 1) {
					soilTicket.getRouteControl().setSoilcountstatus(2);
					pdRouteControl.storeInfo(soilTicket.getRouteControl());
				}
			}

		} catch (Exception ex) {
			String msg = "Cannot update Soil Ticket " + soilTicket.getSoilTicketNumber() + "!";
			addToLog(msg);
			ExceptionHandlerServer.handleWithLogOnly(ex, msg);
		}

		linesImported++;
	}

	// ---------------------------------------------------
	/**
	 * Returns the text of a field of the current line.
	 *
	 * @param fieldNo field number, starting at 1
	 * @return the field text
	 */
	private String getField(int fieldNo) {
		if (fieldNo < 1 || fieldNo > field.length)
			throw new RuntimeException("fieldNo invalid value " + fieldNo);
		int beginField = 0;
		int endField = 0;
		int f = 0;
		// The start of a field is the sum of the widths before it, and its end adds its own width:
		// field 4 starts at 12+10+3=25 and ends at 45.
		for (f = 0; f < (fieldNo - 1); f++) {
			beginField += field[f];
		}
		endField = beginField + field[f];
		return line.substring(beginField, endField);
	}

	Date getDateField(int fieldNo) throws ParseException {
		// The pattern depends on the session language, so the same file can parse differently
		// under another locale.
		Locale locale = session.getCurrentLanguage().getLocale();
		String datePattern = ABSDateUtils.getDatePattern(locale);
		String s = getField(fieldNo);
		SimpleDateFormat df = new SimpleDateFormat(datePattern, locale);
		return new Date(df.parse(s).getTime());
	}

	// ---------------------------------------------------
	private boolean checkFields() {
		// Checks stop at the first failure, which is logged with the offending text held in
		// lastField.
		if (checkNumericField(SOILTICKETNUMBER) == false) {
			addToLog(getErrorMsgLine() + "Invalid Soil Ticket Number value " + lastField + "!");
			return false;
		}

		if (checkNumericField(INVOICELINENUMBER) == false) {
			addToLog(getErrorMsgLine() + "Invalid Invoice Line Number value " + lastField + "!");
			return false;
		}

		if (checkDateField(SOILCOUNTDATE) == false) {
			addToLog(getErrorMsgLine() + "Invalid value format of Soil Count Date " + lastField + "!");
			return false;
		}

		lastField = getField(PRODUCTCODE);
		if (lastField.indexOf(".") == -1) {
			addToLog(getErrorMsgLine() + "Invalid value format of Product Code " + lastField + "!");
			return false;
		}

		lastField = getField(MARKER);
		if ("S".equals(lastField) == false && "A".equals(lastField) == false) {
			addToLog(getErrorMsgLine() + "Marker contains unknown value " + lastField + "!");
			return false;
		}
		return true;
	}

	private boolean checkNumericField(int fieldNo) {
		lastField = getField(fieldNo);
		try {
			// parseLong rejects padding spaces, so these fields must be all digits; values such as
			// -5 parse but are rejected as negative.
			long nValue = Long.parseLong(lastField);
			if (nValue < 0)
				throw new Exception("Invalid numeric field");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean checkDateField(int fieldNo) {
		try {
			getDateField(fieldNo);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	// could be up to SOILAAMMDDN.txt where N is the last version created
	private String getRootSoilCountNewFileName() {
		// The root is SOIL followed by the two-digit year, month and day, with month and day
		// padded to two characters.
		Calendar cal = ABSCalendar.getInstance();
		return "SOIL" + String.valueOf(cal.get(Calendar.YEAR)).substring(2)
				+ ABSStringUtils.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
				+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
	}

	private String getSoilCountNewFileName() {
		String newFileName = "";
		newFileName = getRootSoilCountNewFileName() + ABSStringUtils
				.fill2chars(String.valueOf(lastFileSufix)) + ".txt";
		return newFileName;
	}

	// -----------------------------------------------------------
	// Methods which handle Files

	private void retrieveLastFileSufix() {
		// checks inside folder "done", if it does not exist then folderImport
		File dir = new File(folderImport + FOLDER_DONE);
		// Used suffixes are looked for in "done" when it exists, because imported files are moved
		// there; otherwise they are looked for in the import folder itself.
		existsFolderDone = true;
		if (!dir.exists() || !dir.isDirectory()) {
			existsFolderDone = false;
			dir = new File(folderImport);
		}

		String rootFileName = getRootSoilCountNewFileName().toLowerCase();
		File[] newSoilCountFiles = dir.listFiles((directory, name) -> {
			try {
				if (!name.toLowerCase().startsWith(rootFileName) || !name.toLowerCase().endsWith(".txt")) {
					return false;
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
			return true;

		});
		// find the last suffix
		lastFileSufix = "01";
		lastFileSufixNumber = 1;
		long sufixValue = 0;
		for (int f = 0; f < newSoilCountFiles.length; f++) {
			String fileName = newSoilCountFiles[f].getName().toLowerCase();
			// The suffix is the text between today's root and ".txt".
			lastFileSufix = fileName.substring(rootFileName.length(), fileName.indexOf(".txt"));
			sufixValue = 0;
			try {
				sufixValue = Long.parseLong(lastFileSufix);
			} catch (Exception e) {
				long radixPowered = 1;

				// Non-decimal suffixes are read as base 36 and then reduced by the adjustment:
				// "a0" is 10×36+0=360, and 360-260 gives 100.
				for (int i = lastFileSufix.length() - 1; i >= 0; i--)

				{
					char c = lastFileSufix.substring(i, i + 1).charAt(0);
					long val = Character.digit(c, ImportSoilCount.radix);
					sufixValue += (val * radixPowered);
					radixPowered *= ImportSoilCount.radix;
				}
				sufixValue -= ImportSoilCount.adjustment;
			}
			// Only the highest suffix is kept, and no result falls below 1.
			if (lastFileSufixNumber < sufixValue)
				lastFileSufixNumber = (int) sufixValue;
		}
		newSoilCountFiles = null;
		dir = null;

		setLastFileSufixFromNumber();
	}

	private void setNextFileSufix() {
		if (lastFileSufix == null) {
			lastFileSufix = "01";
			lastFileSufixNumber = 1;
		}
		lastFileSufix = lastFileSufix.toLowerCase();

		if (lastFileSufix.endsWith("zz"))
			lastFileSufix = lastFileSufix.substring(0, lastFileSufix.indexOf("zz")) + "001";

		// The text is always rebuilt from the incremented number on the next line.
		lastFileSufixNumber++;
		setLastFileSufixFromNumber();
	}

	private void setLastFileSufixFromNumber() {
		if (lastFileSufixNumber < 100) {
			lastFileSufix = "" + lastFileSufixNumber;
		} else {
			// From 100 on the suffix is written in base 36: 100+260=360 gives "a0", upper-cased to
			// "A0".
			lastFileSufix = Long.toString(lastFileSufixNumber + ImportSoilCount.adjustment, 36);
		}
		if (lastFileSufix.length() == 0)
			lastFileSufix = "01";
		// Single digits are padded, so 5 becomes "05".
		if (lastFileSufix.length() < 2)
			lastFileSufix = "0" + lastFileSufix;
		lastFileSufix = lastFileSufix.toUpperCase();
	}

	private int getRecordLength() {
		int length = 0;
		for (int i = 0; i < field.length; i++) {
			length += field[i];
		}
		return length;
	}

	// --------------------------------------
	void renameFile(String oldFileName, String newFileName) throws Exception {
		// Throws when the target already exists or when renameTo returns false.
		File oldFile = new File(oldFileName);
		File newFile = new File(newFileName);
		if (newFile.exists())
			throw new Exception("Failed to rename file " + oldFileName + " to " + newFileName
					+ "!Destination file already exists.");
		boolean success = oldFile.renameTo(newFile);
		newFile = null;
		oldFile = null;
		if (!success) {
			// File was not successfully renamed
			throw new Exception("Failed to rename file " + oldFileName + " to " + newFileName + "!");
		}
	}

	// -----------------------------------------------------------
	void moveFile(String folderImport, String fileName) {
		// move into the "done" subfolder
		String newFileName = folderImport + FOLDER_DONE + File.separator + fileName;
		try {
			// A failed move is only logged; the file stays in the import folder under its new
			// name.
			renameFile(folderImport + fileName, newFileName);
		} catch (Exception ex) {
			addToLog("Cannot rename file " + folderImport + fileName + " to " + newFileName);
		}
	}

	// -----------------------------------------------------
	private void addToLog(String s) {
		try {
			// A failure while writing to the log is reported but never stops the import.
			log.addMessageLine(s);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error writting to log of ImportSoilCount.");
		}
	}

	void addToLogLastSoilTicketNumber() {
		if (lastSoilTicketNumber >= 0) {
			String errors = (linesFound - linesImported > 0 ? ("Failed " + (linesFound - linesImported) + ".") : "");
			addToLog("Ticket " + lastSoilTicketNumber + " imported number of lines " + linesImported + "." + errors);
			totalLinesImported += linesImported;
		}
	}

}
