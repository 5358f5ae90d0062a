/*
 * Imports late charges from a fixed-width text file into finance charge records, and hands the
 * customer and invoice exports to their data-access objects with a tab separator. initialize must
 * run first, because it sets the plant process, the message bundle and the charset that the import
 * reader depends on. importOracleAccountReceivableLateCharge reads the file path from a plant
 * setting and calls importLateChargeFile through self(this). It then moves the file into a
 * Processed folder beside it and closes both logs. Each parsed line creates a finance charge, or
 * updates the existing one when creating hits a unique constraint.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class is used to import late charges from Oracle Account Receivable and to export Customer and Invoice info's to it
 */

@Service
@Scope (value = "prototype")
public class AccountReceivableOracle implements MethodObject{
	private ABSResourceBundle res;
	
	private static final String TAB = "\t";
	private PlantProcess plantprocess;
	
	private IPDFinanceCharge pdFinanceCharge;
	private IPDCustomer pdCustomer;
	private IPDInvoiceHeader pdInvoiceHeader;
	// Stays empty until initialize sets it from the EXPORTCHARSET setting; the import reader
	// decodes the file with it.
	private String charsetName = "";
	// Uses the default-locale format; it formats amounts in the success log and is also passed to
	// the invoice export.
	private NumberFormat numberFormat = NumberFormat.getInstance();
	
	private static final String PROCESSED_DIR = "Processed";

	// Taken when the instance is built, so the message language follows the session current at
	// construction.
	private Session session = AppServer.getCurrentSession();
	
	public void initialize(PlantProcess plantprocess) throws ServerArchipelException {
		this.plantprocess = plantprocess;
		// The language comes from the session's language code in lower case, and the country from
		// the JVM default locale.
		res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "EXPORTCHARSET");
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgError_getting_system") + " EXPORTCHARSET");
			// When the setting cannot be read, the value falls back to 0 before it is mapped to a
			// charset name.
			chset = 0;
		}
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
	}

	/*
	 * Imports the late charge file created in Oracle Account Receivable. File is in a specific fixed length format 
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void importOracleAccountReceivableLateCharge() throws ServerArchipelException {
		ScheduledProcessLogFile logOk = null;
		ScheduledProcessLogFile logFailed = null;
		String importFileName = null;
		File importFile = null;
		
		try {
			logOk = new ScheduledProcessLogFile(plantprocess, "_Ok");
			logFailed = new ScheduledProcessLogFile(plantprocess, "_Failed");
			
			logOk.addMessageLine("");
	
			try {
				importFileName = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "IMPORTLATECHARGEFILE");
			} catch(Exception ex) {
				logFailed.addMessageLine(res.getString("msgError_getting_system") + " IMPORTLATECHARGEFILE");
				ExceptionHandlerServer.handle(ex, " ");
				// The finally block still closes both logs on this early return.
				return;
			}
			
			importFile = new File(importFileName);
			
			// If this throws, for example because the path is not a file, the move below is
			// skipped and the outer catch handles the exception.
			self(this).importLateChargeFile(logOk, logFailed, importFileName, importFile);

			//Moves the processed late charge file to Processed folder
			int sepIdx = importFileName.lastIndexOf(File.separatorChar);
			// Builds the Processed folder as a sibling of the file: "/data/in/late.txt" gives
			// "/data/in/Processed". A path with no separator makes sepIdx -1, so substring throws
			// and the outer catch handles it.
			String processDirName = importFileName.substring(0, sepIdx) + File.separatorChar + PROCESSED_DIR;

			File processedDir = new File(processDirName);
			// mkdir creates only the last level, which is enough because the parent is the import
			// file's own folder.
			if (!processedDir.exists() || !processedDir.isDirectory())
				processedDir.mkdir();
							
			String errorMsg = "";
			
			try {
				File renamedFile = null;
				String renameFileName = processDirName + File.separatorChar + importFileName.substring(sepIdx + 1, importFileName.length());
				renamedFile = new File(renameFileName);
				errorMsg = res.getString("msgUnableToMove") + " " + importFileName.substring(sepIdx + 1, importFileName.length()) + " " + res.getString("msgToDir") + " " + PROCESSED_DIR;
				
				// A file left in Processed by an earlier run is deleted first so the rename can
				// take its name; a failed delete is only logged.
				if (renamedFile.exists()) {
					deleteFile(logFailed, renamedFile);
				}
				if (!importFile.renameTo(renamedFile)){
					logFailed.addMessageLine(res.getString("Failed_to_rename_file"));
				}
			} catch(Exception e) {
				logFailed.addMessageLine(errorMsg);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			try {
				if (logFailed != null)
					logFailed.end();
				if (logOk != null)
					logOk.end();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}		
		}
	}

	private void deleteFile(ScheduledProcessLogFile logFailed, File renamedFile) throws ServerArchipelException {
		try {
			Files.delete(renamedFile.toPath());
		} catch (IOException ex) {
			logFailed.addMessageLine(res.getString("msgCannotDelete"));
		}
	}

	@AbsTransactional(doCommit=true, propagation = AbsPropagation.REQUIRES_NEW)
	public void importLateChargeFile(ScheduledProcessLogFile logOk, ScheduledProcessLogFile logFailed, String importFileName, File importFile) throws Exception {
		// Logging and then throwing makes the caller skip moving the file.
		if (!importFile.isFile()) {
			logFailed.addMessageLine(importFileName + " " + res.getString("msgNot_valid_file_path")+ ".");
			throw new Exception(importFileName + " " + res.getString("msgNot_valid_file_path") + ".");
		}

		FileInputStream fis = new FileInputStream(importFile);
		SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
		String importLine = null;
		String customerNumber;
		double amount = 0.0;
		Date cutOffDate;
		
		
		try (BufferedReader buf = new BufferedReader(new InputStreamReader(fis, Charset.forName(charsetName)))) {
			// A single FinanceCharge and CustomerLink are reused for every line; each iteration
			// overwrites the customer ID, cutoff date and amount before saving.
			FinanceCharge fc = new FinanceCharge(-1L);
			CustomerLink customer = new CustomerLink(-1L);
			fc.setCustomerLink(customer);
			fc.setPercentage(100.0);
			fc.setDateProcessed(ABSDateUtils.getABSMaxDate());
		
			while ((importLine = buf.readLine()) != null) {
				// Fixed columns: customer number in characters 6–12, amount in 38–48, and the date
				// in 49–56. A shorter line or a non-numeric amount throws out of the loop and ends
				// the import.
				customerNumber = importLine.substring(6 ,13).trim();
				amount = Double.parseDouble(importLine.substring(38, 49).trim()); 
				
				cutOffDate = null;

				// A bad date does not skip the line; calculateDates substitutes today.
				cutOffDate = calculateDates(logFailed, importLine);
				
				long customerID = -1L;
				
				try {
					customerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", customerNumber);
				} catch (Exception ex) {
					logFailed.addMessageLine(res.getString("msgFail_to_find_customer_number") + " " + customerNumber);
					// A line whose customer number is not found is logged and skipped, so the
					// remaining lines still import.
					continue;
				}
								
				customer.setID(customerID);
				fc.setCutOffDate(cutOffDate);
				fc.setAmountDue(amount);
				
				boolean isOk = false;
				
				try {
					pdFinanceCharge.create(fc, false);
					isOk = true;
				} catch (UniqueConstrainedException uce) {
					// A charge for this customer and cutoff date already exists, so update it
					try {
						// Finds the charge that clashed, by customer link and cutoff date, so
						// storing overwrites its amount instead of creating a duplicate.
						long id = HelperService.getIDByCode("FINANCECHARGE", "FINANCECHARGE_ID", "CUSTOMER_LINK_ID", String.valueOf(customerID), "CUTOFFDATE", cutOffDate);
						fc.setID(id);
						pdFinanceCharge.store(fc);
						isOk = true;
					} catch (Exception upde) {
						logFailed.addMessageLine(res.getString("msgFail_update_special_charge") + " " + customerNumber + " " 
							+ res.getString("msgCutoff_date") + " " + cutOffDate);
						isOk = false;
					}
				} catch (Exception ex) {
					logFailed.addMessageLine(res.getString("msgFail_create_special_charge") + " " + customerNumber + " " 
						+ res.getString("msgCutoff_date") + " " + cutOffDate);
					isOk = false;
				}
				if (isOk) {
					logOk.addMessageLine(res.getString("msgCustomerNumber") + " " + customerNumber + ", " 
						+ res.getString("msgamount") + " " + numberFormat.format(amount) + ", " 
						+ res.getString("msgDate") + " "  + df.format(cutOffDate));
				}
			}
		} catch (ServerArchipelException ex) {
			logFailed.addMessageLine(res.getString("msgFail_to_import_late_charges"));
			ExceptionHandlerServer.handle(ex, " ");
		}
	}

	// Reads the date as MMDDYYYY from columns 49–56, converts the month to Java's numbering and
	// builds the date. For example, "03152024" gives month 3, day 15 and year 2024.
	private Date calculateDates(ScheduledProcessLogFile logFailed, String importLine) throws ServerArchipelException {
		int year = 0;
		int month = 0;
		int day = 0;
		Date cutOffDate;
		try {
			month = Integer.parseInt(importLine.substring(49,51).trim());
			day = Integer.parseInt(importLine.substring(51, 53).trim());
			year = Integer.parseInt(importLine.substring(53, 57).trim());
			cutOffDate = ABSDateUtils.getDateFromYearMonthDay(year, ABSDateUtils.fromABSToJavaMonth(month), day);
		} catch (Exception ex) {
			// The log shows whichever parts were parsed before the failure; the rest stay 0.
			logFailed.addMessageLine(res.getString("msgFail_to_get_date") + " " + year + "/" + month + "/" + day);
			cutOffDate = new Date(System.currentTimeMillis()); //If the date on the line is bad, then TODAY will be the cutoff date.
		}
		return cutOffDate;
	}
	
	/*
	 * Creates the file that will be imported in Oracle Account Receivable. 
	 * Contains information about a certain Customer.
	 */
	public void exportOracleAccountReceivableCustomerInfo() throws ServerArchipelException {
		// Delegates the whole customer export to the customer data-access object, using the
		// bundle, the plant process and a tab separator.
		pdCustomer.exportOracleAccountReceivableCustomerInfo(res, plantprocess, TAB);
	}

	/*
	 * Creates the file that will be exported to Oracle Account Receivable.
	 *  Contains information about a certain Invoice Header
	 */ 
	public void exportOracleAccountReceivableInvoiceInfo() throws ServerArchipelException {
		// Delegates the invoice export to the invoice header data-access object, which also gets
		// the shared number format.
		pdInvoiceHeader.exportOracleAccountReceivableInvoiceInfo(res, plantprocess, TAB, numberFormat);
	}	
}
