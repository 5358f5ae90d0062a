/*
 * Writes garment-dispenser transactions as semicolon-separated CSV records into per-customer
 * DOWNLOAD folders under the inherited base path. init must run first, because it fixes the type
 * range and the nameDate suffix that every file name shares. exportCustomer writes one file for
 * each customer, and actionAfterExportCustomers writes one file for each specific WnC dispenser of
 * each due customer. Both hand their transaction list to writeFileForGDTransactions, which writes
 * a line per transaction, marks it exported and stores it. That method passes its exported count
 * back through the nrTransExportedLast field, and the base class supplies the shared writer field.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup, so nameDate and
 * nrTransExportedLast belong to one export run only.
 */
@Service
@Scope("prototype")
public class GDExporterInterfaceWnC extends GDExporter {

	/**
	 * Concatenation of year, month, day, hour and minute, each passed through fill2chars, taken
	 * once in init; each file name this instance creates ends with this same suffix.
	 */
	private String nameDate;

	/**
	 * Exported count from the last writeFileForGDTransactions call. The method's count parameter
	 * is a plain long passed by value, so exportCustomer reads the result from this field instead.
	 */
	private long nrTransExportedLast;

	/**
	 * Use download (type = 6)
	 */
	@Override
	public void init() throws ServerArchipelException {
		// The base initialisation runs first, so the type range set next replaces whatever
		// super.init put there.
		super.init();
		// typeMin and typeMax are both 6, which narrows the inherited range to the single download
		// type.
		typeMin = 6;
		typeMax = typeMin;
		// Generate name date
		Calendar cal = ABSCalendar.getInstance();
		// Calendar.MONTH counts from 0, hence the added 1; YEAR already has four digits.
		nameDate = ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) 
						+ ABSStringUtils.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
						+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
						+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
						+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));
	}

	/**
	 * Export customer.
	 */
	@Override
	public void exportCustomer(Customer customer, PlantProcess plantprocess, ScheduledProcessLogFile log) throws Exception {

		// The folder layout is path/customerNumber/DOWNLOAD, for example path/1234/DOWNLOAD for
		// customer 1234.
		String pathForCustomer = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";

		// Create the folder
		File dir = new File(pathForCustomer);
		boolean folderCreated = false;
		// mkdirs also creates missing parent folders. An existing folder is reused, and a failed
		// creation throws before any file is opened.
		if (!dir.isDirectory()) {
			folderCreated = dir.mkdirs();
			if (!folderCreated) {
				throw new Exception("Failed to create file!");
			}
		}
		// The folder is rebuilt from the File object, so the path uses the form File produces; the
		// file name is derived from it.
		pathForCustomer = dir.getPath();

		// Find a garment dispenser whose code is used in the file name
		GarmentDispenser garmentDispenser = pdGarmentDispenser.getGarmentDispenserForCustomer(customer.getID());
		//Export path
		String fileName = pathForCustomer + File.separatorChar + "Exp2WNC_" + 
            (garmentDispenser != null ? garmentDispenser.getCode() : "XXX") + "_" + nameDate + ".csv";
		// The file name is Exp2WNC_ plus the dispenser code, or XXX when the customer has none,
		// plus the nameDate suffix. If the writer can't be opened, the error is logged and
		// handled, and the method continues.
		try {
			file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
		} catch (Exception ex) {
			log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
			ExceptionHandlerServer.handle(ex);
		}

		// Gather the information
		CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
		// Loads the stored export statistics for the customer; lastExport, number exported and
		// number of errors are overwritten below.
		pdCustomerGarmentDispenser.loadInfo(cgd);

		List<GDTransaction> transactions = super.getCollectionForExport(customer.getID());

		// An empty or null list returns early, so the customer's export statistics are left
		// untouched.
		if (transactions == null || transactions.isEmpty()) {
			log.addMessageLinePlusNewLine("\t" + res.getString("There_are_no2"));
			return;
		}

		int nrTransExported = 0;
		
		// The 0 passed here is only a local starting value; the real total arrives through
		// nrTransExportedLast on the next line.
		writeFileForGDTransactions(transactions, log, customer, file, exportSecondary, nrTransExported, fileName);
		nrTransExported = (int) nrTransExportedLast;
		
		cgd.setLastExport(new Date(System.currentTimeMillis()));
		cgd.setNumberTransExported(nrTransExported);
		// Errors are every transaction not counted as exported. For example, 10 transactions with
		// 2 of type 90 and 1 of type 24 and 7 exported give 3, because those types are never
		// counted as exported.
		cgd.setNumberErrors(transactions.size() - nrTransExported);
		pdCustomerGarmentDispenser.store(cgd);

		// Flushes and closes only after the statistics are stored; a close failure is logged with
		// the file name and does not undo the stored statistics.
		if (file != null) {
			try {
				file.flush();
				file.close();
			} catch (Exception e) {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871") + "... " + res.getString("proxyPL_Message200") + " " + fileName + "\t" +
				  e.getMessage() + "\r\n" +
				  res.getString("msgFailedExportGD"));
				ExceptionHandlerServer.handle(e);
			}

		}

	}

	/**
	 * Get appropriate message when receiving export type.
	 */
	@Override
	public String getMsgForInterfaceType(int type) {
		// The type argument is ignored; every type yields the same WnC message.
		return res.getString("msgInterfaceWalkNCloset");
	}

	/**
	 * Exports the transactions of the specific WnC garment dispensers, one file per dispenser.
	 */
	@Override
	public void actionAfterExportCustomers(PlantProcess plantprocess, ScheduledProcessLogFile log) throws ServerArchipelException {

		try {
			Customer customer = null;
			// Customers come from the plant of the running process; with none, the method ends
			// without writing any file.
			ArrayList<Customer> customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(), 0, 5);
			if (customers == null || customers.isEmpty())
				return;
			BufferedWriter file = null;
			Iterator<Customer> it = customers.iterator();
			String pathForCustomer;
			String fileName;
			while (it.hasNext()) {
				customer = it.next();
				log.addMessageLinePlusNewLine(res.getString("Customer") + " " + customer.getNumber() + " " + res.getString("msgInterfaceWalkNCloset"));

				// Check the date active
				if (ABSDateUtils.compareSQLDates(customer.getDateActive(), now) > 0) {
					// A customer whose active date lies after now is logged and skipped, with no
					// folder or file created.
					log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate") + " " + customer.getDateActive());
					continue;
				}

				// Each dispenser gets its own folder, path/customerNumber/WNC_code/DOWNLOAD, and
				// its own file named after its code.
				List<GarmentDispenser> specificGarmentDispensers = pdGarmentDispenser.getSpecificWnCGarmentDispensers(customer.getID());
				Iterator<GarmentDispenser> it2 = specificGarmentDispensers.iterator();
				while (it2.hasNext()) {
					GarmentDispenser gd = it2.next();

					pathForCustomer = path + File.separatorChar + customer.getNumber() + File.separatorChar + "WNC_" + gd.getCode() + File.separatorChar
							+ "DOWNLOAD";

					// Create the folder
					File dir = new File(pathForCustomer);
					boolean folderCreated = false;
					// Same folder rule as exportCustomer, but a failure here throws to the outer
					// catch, which ends processing of all remaining customers.
					if (!dir.isDirectory()) {
						folderCreated = dir.mkdirs();
						if (!folderCreated) {
							throw new Exception("Failed to create file!");
						}
					}
					pathForCustomer = dir.getPath();

					// Export path
					fileName = pathForCustomer + File.separatorChar + "Exp2WNC_" + gd.getCode() + "_" + nameDate + ".csv";

					try {
						// Writer opened with the inherited ASCII charset; an open failure is
						// logged and handled, and the loop continues.
						file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
					} catch (Exception ex) {
						log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
						ExceptionHandlerServer.handle(ex);
					}

					// Transactions are selected by dispenser ID. The empty check runs after the
					// file has been opened, so a dispenser with nothing to export still gets its
					// file created.
					List<GDTransaction> transactions = pdGDTransaction.getWnCSpecificGDCollectionToExport(gd.getID());

					if (transactions == null || transactions.isEmpty()) {
						log.addMessageLinePlusNewLine("\t" + res.getString("There_are_no2"));
						continue;
					}

					int nrTransactionRead = 0;
					
					// This path keeps no customer statistics, so the count passed in and
					// nrTransExportedLast are not used afterwards.
					writeFileForGDTransactions(transactions, log, customer, file, exportSecondary, nrTransactionRead, fileName);
					
					if (file != null) {
						try {
							file.flush();
							file.close();
						} catch (Exception e) {
							log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871") + "... " + res.getString("proxyPL_Message200") + " " + fileName
									+ "\t" + e.getMessage() + "\r\n" + res.getString("msgFailedExportGD"));
							ExceptionHandlerServer.handle(e);
						}
					}
					
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole loop. A failure while logging it is swallowed so that
			// ExceptionHandlerServer still receives the original exception.
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") 
					+ " " + e.getMessage());
			} catch (ServerArchipelException e1 ) {
				// Do nothing
			}
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Dispatches each transaction on its type to one CSV record, sets its status, stamps the
	 * export date and stores it one by one, counting exported lines and errors.
	 */
	private void writeFileForGDTransactions(List<GDTransaction> transactions, ScheduledProcessLogFile log, Customer customer, BufferedWriter file, boolean exportSecondary, long nrTransactionRead,
			String fileName) throws ServerArchipelException {
		long nrErrors = 0;
		long nrTransExported = 0;
		
		// IDs of type 90 transactions, which get no line and no store here but are marked in bulk
		// after the loop.
		ArrayList<Long> gdNATransactions = new ArrayList<Long>();

		try {
			GDTransaction gdTrans;

			for (Iterator<GDTransaction> it2 = transactions.iterator(); it2.hasNext();) {
	
				gdTrans = it2.next();
	
				if (gdTrans == null)
					continue;
	
				// Transactions of type NA (type 90) are not exported directly
				// They get the state 6 when linked transactions have been exported
				
				if (gdTrans.getGdTransactionType() == 90) {
					// Type 90 transactions count as neither exported nor error, and they skip the
					// per-transaction store at the end of the loop.
					gdNATransactions.add(gdTrans.getID());
					continue;
				}
	
				long dispenserId = 0;
	
				// The dispenser code is resolved to an ID within this customer. An unknown code is
				// counted as an error and the transaction is skipped without being stored, so it
				// keeps its status.
				if (gdTrans.getGarmentDispenserCode() != null && !"".equals(gdTrans.getGarmentDispenserCode())) {
					try {
						dispenserId = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", customer.getID(), "CODE",
								gdTrans.getGarmentDispenserCode());
					} catch (ExhaustedResultSetException e) {
						log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") + " " + gdTrans.getGarmentDispenserCode() + "." + res.getString("Line_not_exported"));
						nrErrors++;
						continue;
					}
				}
				
				boolean bUseSecondayID = false;
				
				// With no dispenser code the ID stays 0, bUseSecondayID stays false, and ID
				// columns fall back to the primary ID.
				if(dispenserId > 0 ) {
					GarmentDispenser gd = new GarmentDispenser(dispenserId);
					if ( gd != null)
					{
						pdGarmentDispenser.loadInfo(gd);
						bUseSecondayID = gd.isUseSecondaryID(); 
					}
				}
				
				// Wearer records: 30 for types 10 and 14, 32 for type 11
				if (gdTrans.getGdTransactionType() == 10 || gdTrans.getGdTransactionType() == 11 || gdTrans.getGdTransactionType() == 14) {
					// A null dummy flag or a true one writes no line, yet the transaction is still
					// marked exported and counted.
					if (gdTrans.isDummyForPool() != null && gdTrans.isDummyForPool().booleanValue() != true) {
						file.write(gdTrans.getGdTransactionType() == 10 || gdTrans.getGdTransactionType() == 14 ? "30;" : "32;");
						file.write(gdTrans.getID() + ";");
						file.write(customer.getNumber() + ";");
						file.write(gdTrans.getWearerNumber() + ";");
						file.write(gdTrans.getWearerName() + ";");
						file.write(gdTrans.getGarmentDispenserCode() + ";");
						// Only "M" gives 0; any other value, null included, gives 1.
						if ("M".equals(gdTrans.getSex())) {
							file.write("0;");
						} else {
							file.write("1;");
						}
						// Fixed 0 column between sex and card number.
						file.write("0;");
						if (gdTrans.getCardNumber() != null) {
							file.write(gdTrans.getCardNumber());
						}
						file.write(";");
						if (gdTrans.getWearerFirstName() != null) {
							file.write(gdTrans.getWearerFirstName());
						}
						file.write(";");
						// Optional fields are written only when set. Their separators are always
						// written, so every wearer line keeps the same column count.
						if (gdTrans.getDepartmentNumber() > 0) {
							file.write("" + gdTrans.getDepartmentNumber());
						}
						file.write(";");
						if (gdTrans.getCostCenterCode() != null) {
							file.write("" + gdTrans.getCostCenterCode());
						}
						file.write(";");
						// A date equal to or after the ABS maximum date is left blank, the same as
						// a null date.
						if (gdTrans.getWearerDateActive() != null && ABSDateUtils.compareSQLDates(gdTrans.getWearerDateActive(), ABSDateUtils.getABSMaxDate()) < 0) {
							file.write("" + gdTrans.getWearerDateActive().toString());
						}
						file.write(";");
						if (gdTrans.getWearerDateInactive() != null && ABSDateUtils.compareSQLDates(gdTrans.getWearerDateInactive(), ABSDateUtils.getABSMaxDate()) < 0) {
							file.write(gdTrans.getWearerDateInactive().toString());
						}
						file.write(";");
						// A credit of zero or less leaves the field blank.
						if (gdTrans.getCredit() > 0) {
							file.write("" + gdTrans.getCredit());
						}
						file.write(";");
						if (gdTrans.getFunctionCode() != null) {
							file.write("" + gdTrans.getFunctionCode());
						}
						file.write(";");
						// Each wearer line ends with a trailing semicolon before CRLF.
						file.write("\r\n");
					}
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				} else if (gdTrans.getGdTransactionType() == 12) {
					// Record 31: wearer removal
					file.write("31;" + gdTrans.getID() + ";" + customer.getNumber() + ";" + gdTrans.getWearerNumber() + "\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				} else if (gdTrans.getGdTransactionType() == 20) {
					// Record 50: item line
					UniqueItem ui = null;
					RaggedItem rag = null;
					// Items are looked up first as unique items. Any exception falls back to the
					// ragged item lookup, and a missing ragged item is an error only when
					// exportSecondary is set; otherwise the line goes out with both items null.
					if(gdTrans.getPrimaryID() != null && !"".equals(gdTrans.getPrimaryID())) { 
						try {
							ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
						} catch (Exception e) {
							rag = pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
							if (rag == null && exportSecondary) {
								log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
								nrErrors++;
								continue;
							}
						}
					}
					
					String secondaryID = "";
					
					secondaryID = gdTrans.getSecondaryID();
					
					// When the dispenser uses secondary IDs, the transaction's own secondary ID
					// wins, the item's is used when the transaction has none, and the line is
					// skipped as an error when both are empty.
					if(bUseSecondayID ) {
						if ( ui != null)
						{
							if( (secondaryID == null || "".equals(secondaryID))
									&& (ui.getSecondaryID() == null || "".equals(ui.getSecondaryID()))
									){
								log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
								nrErrors++;
								continue;
							}else if (secondaryID == null || "".equals(secondaryID) ) { 
								secondaryID= ui.getSecondaryID();
							}
						}
						
						if ( rag != null)
						{
							if ((secondaryID == null || "".equals(secondaryID)) 
									&& (rag.getSecondaryID() == null || "".equals(rag.getSecondaryID()))
									) {
								log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
								nrErrors++;
								continue;
							} else if (secondaryID == null || "".equals(secondaryID) ) { 
								secondaryID= rag.getSecondaryID();
							}
						}
					}
					
					file.write("50;" + gdTrans.getID() + ";");
					
					// The first ID column holds the secondary ID when the dispenser asks for it,
					// otherwise the primary ID or an empty field.
					if(bUseSecondayID && secondaryID != null) {
						file.write(secondaryID);
					}else {
						file.write(String.valueOf(gdTrans.getPrimaryID() != null? gdTrans.getPrimaryID():""));
					}
					
					file.write(";");
					
					// The secondary ID column is filled only when it was not already used as the
					// main ID, so the same value never appears twice.
					if(secondaryID != null && !"".equals(secondaryID) && !bUseSecondayID) {
						file.write(secondaryID);
					}
					
					file.write(";");
					
					// Personalized items give 0 and pool items give 1; customer ownership below
					// uses the same 0/1 convention.
					if (gdTrans.isPersonalizedItem())
						file.write("0;");
					else
						file.write("1;");

					file.write(gdTrans.getProductCode() + ";" + gdTrans.getSizeCode() + ";" + customer.getNumber() + ";");
					// A wearer number is written only for a personalized item with a positive
					// number.
					if (gdTrans.getWearerNumber() > 0 && gdTrans.isPersonalizedItem())
						file.write("" + gdTrans.getWearerNumber());
					file.write(";");
					file.write(gdTrans.getGarmentDispenserCode() + ";");
					if (gdTrans.isCustomerOwned())
						file.write("0;");
					else
						file.write("1;");
					file.write(gdTrans.getLastIssueDate() + ";");
					// A negative washing count leaves the field blank, while 0 is written.
					if (gdTrans.getNumberOfWashings() >= 0) {
						file.write("" + gdTrans.getNumberOfWashings());
					}
					file.write(";");
					file.write("\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				} else if (gdTrans.getGdTransactionType() == 21 || gdTrans.getGdTransactionType() == 22) {
					// Records 51 (type 21) and 52 (type 22)
					UniqueItem ui = null;
					RaggedItem rag = null;
					if(gdTrans.getPrimaryID() != null && !"".equals(gdTrans.getPrimaryID())) {
						try {
							ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
						} catch (Exception e) {
							rag = pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
							if (rag == null && exportSecondary ) {
								log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
								nrErrors++;
								continue;
							}
						}
					}
					
					String secondaryID = "";
					
					secondaryID = gdTrans.getSecondaryID();
					
					if(bUseSecondayID ) {
						if ( ui != null)
						{
							if( (secondaryID == null || "".equals(secondaryID))
									&& (ui.getSecondaryID() == null || "".equals(ui.getSecondaryID()))
									){
								log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
								nrErrors++;
								continue;
							}else if (secondaryID == null || "".equals(secondaryID) ) { 
								secondaryID= ui.getSecondaryID();
							}
						}
						
						if ( rag != null)
						{
							if ((secondaryID == null || "".equals(secondaryID)) 
									&& (rag.getSecondaryID() == null || "".equals(rag.getSecondaryID()))
									) {
								log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
								nrErrors++;
								continue;
							} else if (secondaryID == null || "".equals(secondaryID) ) { 
								secondaryID= rag.getSecondaryID();
							}
						}
					}
					
					// Type 21 gives record 51 and type 22 gives record 52.
					if (gdTrans.getGdTransactionType() == 21)
						file.write("51;");
					if (gdTrans.getGdTransactionType() == 22)
						file.write("52;");
					file.write(gdTrans.getID() + ";");
					if(bUseSecondayID && secondaryID != null) {
						file.write(secondaryID);
					}else {
						file.write(String.valueOf(gdTrans.getPrimaryID() != null? gdTrans.getPrimaryID():""));
					}
					file.write(";");
					// The customer number comes from the transaction's own customer, not from the
					// customer parameter used by the other records.
					file.write(gdTrans.getCustomer().getNumber() + ";");
					file.write("\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				} else if (gdTrans.getGdTransactionType() == 24) {
					// Record 70: status and export count are left unchanged
					file.write("70;" + gdTrans.getID() + ";");
					// The transaction's secondary ID is used as is, with no item lookup or
					// fallback.
					if(bUseSecondayID && gdTrans.getSecondaryID() != null ) {
						file.write(gdTrans.getSecondaryID());
					}else {
						file.write(String.valueOf(gdTrans.getPrimaryID() != null? gdTrans.getPrimaryID():""));
					}
					
					// Batch and product fields are concatenated directly, so any null among them
					// appears as the text null.
					file.write(
						";" + customer.getNumber() + ";"
						+ gdTrans.getBatchNumber() + ";"
						+ gdTrans.getBatchDate() + ";"
						+ gdTrans.getProductCode() + ";"
						+ gdTrans.getSizeCode() + ";"
						+ gdTrans.getNumberOfWashings() + ";");
					if (gdTrans.isPersonalizedItem())
						file.write("0;");
					else
						file.write("1;");
					// Unlike record 50, the wearer number is written whenever it is positive,
					// personalized or not.
					if (gdTrans.getWearerNumber() > 0)
						file.write(String.valueOf(gdTrans.getWearerNumber()));
					file.write(";");
					file.write("\r\n");
				} else if (gdTrans.getGdTransactionType() == 30) {
					// Record 10: product with its image code
					if (gdTrans.getProductCode() == null || "".equals(gdTrans.getProductCode())) {
						// A transaction without a product code writes nothing, counts as an error
						// and is not stored.
						log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
						nrErrors++;
						continue;
					}
					file.write("10;" + gdTrans.getID() + ";" + customer.getNumber() + ";" + gdTrans.getProductCode() + ";" + gdTrans.getProductDescription() + ";" + gdTrans.getSizeCode() + ";");
					// The image code looked up for the product follows the size code as the last
					// column.
					String imageCode = pdImage.getImageCodeForProduct(gdTrans.getProductCode());
					file.write(imageCode + ";");
					file.write("\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				} else if (gdTrans.getGdTransactionType() == 32) {
					// Record 11: product code only
					if (gdTrans.getProductCode() == null || "".equals(gdTrans.getProductCode())) {
						log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
						nrErrors++;
						continue;
					}
					file.write("11;" + gdTrans.getID() + ";" + customer.getNumber() + ";" + gdTrans.getProductCode() + ";\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
	
				} else if (gdTrans.getGdTransactionType() == 33) {
					// Record 12: product size with its sequence number
					if (gdTrans.getProductCode() == null || "".equals(gdTrans.getProductCode())) {
						log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
						nrErrors++;
						continue;
					}
					file.write("12;" + gdTrans.getID() + ";" + gdTrans.getProductCode() + ";" + gdTrans.getSizeCode() + ";");
					// A sequence number of 0 or less leaves its column blank before the customer
					// number.
					int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(gdTrans.getProductCode(), gdTrans.getSizeCode());
					if (sequenceNumber > 0) {
						file.write(sequenceNumber + ";" + customer.getNumber() + ";\r\n");
					} else {
						file.write(";" + customer.getNumber() + ";\r\n");
					}
					gdTrans.setStatus(statusExported);
					nrTransExported++;
	
				} else if (gdTrans.getGdTransactionType() == 40) {
					// Record 20: function with description and credit
	
					file.write("20;" + gdTrans.getID() + ";" + customer.getNumber() + ";" + gdTrans.getFunctionCode() + ";");
					// When no description is found for the customer, the function code is repeated
					// in the description column.
					String functionDesc = pdWearerFunction.getWearerFunctionDescriptionForCustomer(customer.getID(), gdTrans.getFunctionCode());
					if (functionDesc != null) {
						file.write(functionDesc + ";");
					} else {
						file.write(gdTrans.getFunctionCode() + ";");
					}
					// A null product code is written as an empty field; the credit is written even
					// when zero.
					file.write((gdTrans.getProductCode() != null ? gdTrans.getProductCode() : "") + ";" + gdTrans.getCredit() + ";\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				} else if (gdTrans.getGdTransactionType() == 41) {
					// Record 22: function with description and credit
					file.write("22;" + gdTrans.getID() + ";" + customer.getNumber() + ";" + gdTrans.getFunctionCode() + ";");
					// Same columns and description fallback as record 20, under record code 22.
					String functionDesc = pdWearerFunction.getWearerFunctionDescriptionForCustomer(customer.getID(), gdTrans.getFunctionCode());
					if (functionDesc != null) {
						file.write(functionDesc + ";");
					} else {
						file.write(gdTrans.getFunctionCode() + ";");
					}
					file.write((gdTrans.getProductCode() != null ? gdTrans.getProductCode() : "") + ";" + gdTrans.getCredit() + ";\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				}
				else if (gdTrans.getGdTransactionType() == 42) {
					// Record 21: function code and product code
					file.write("21;" + gdTrans.getID() + ";" + customer.getNumber() + ";" + gdTrans.getFunctionCode() + ";");
					// Null product code becomes an empty last field.
					file.write((gdTrans.getProductCode() != null ? gdTrans.getProductCode() : ""));
					file.write(";\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				} else if (gdTrans.getGdTransactionType() == 92) {
					// Record 200: item with creation date
					file.write("200;" + gdTrans.getID() + ";");
					// Same ID choice as record 70: the transaction's secondary ID only when the
					// dispenser uses it and it is non-null.
					if(bUseSecondayID && gdTrans.getSecondaryID() != null ) {
						file.write(gdTrans.getSecondaryID());
					}else {
						file.write(String.valueOf(gdTrans.getPrimaryID() != null? gdTrans.getPrimaryID():""));
					}
					// The creation date is written in java.sql.Date toString form.
					file.write(";" +  gdTrans.getCreationDate().toString()
							+ ";" + customer.getNumber()
							+ ";");
					file.write("\r\n");
					gdTrans.setStatus(statusExported);
					nrTransExported++;
				} else {
					// Unknown types write no line and aren't counted. They get status 60 of the GD
					// status group, looked up for the session locale, and are still stored below.
					log.addMessageLinePlusNewLine("\t" + res.getString("Transaction_not") + "  - transaction type : " + gdTrans.getGdTransactionType() + "." + res.getString("Line_not_exported"), 5);
					gdTrans.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "60" , AppServer.getCurrentSession().getLocale())));
				}
	
				// Reached by every transaction not skipped by a continue. The stamp and store come
				// after the line is written, so a store failure counts an error even though the
				// line is already in the file.
				try {
					gdTrans.setExportDate(new Date(System.currentTimeMillis()));
					nrTransactionRead++;
					pdGDTransaction.store(gdTrans);
				} catch (Exception e) {
					log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") + " : " + gdTrans);
					nrErrors++;
				}
			}
			
			// Publishes the count for exportCustomer before the summary lines are logged.
			nrTransExportedLast = nrTransExported;
			log.addMessageLinePlusNewLine(">" + nrTransactionRead + res.getString("msgTransactionRead") + nrTransExported + res.getString("transactions_exported") + " " + nrErrors + " "
					+ res.getString("errors_encountered_"));
			log.addMessageLinePlusNewLine("");
			log.addMessageLinePlusNewLine(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);
			log.addMessageLinePlusNewLine("");
			
			// Type 90 IDs are marked only after the loop completes; an exception during writing
			// skips this step.
			if(gdNATransactions != null && !gdNATransactions.isEmpty()) {
				pdGDTransaction.setNAGDTransactionsExported(customer.getID(), gdNATransactions, 6);
			}
				
		} catch (ServerArchipelException | IOException e) {
			// On an I/O or server failure the partial count is still published, and the remaining
			// transactions are left unprocessed.
			nrTransExportedLast = nrTransExported;
			ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")
				 + ABSStringUtils.getPrintStackTrace(0, -1));
			log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") 
					+ " " + e.getMessage());
		}
	}	
	
}
