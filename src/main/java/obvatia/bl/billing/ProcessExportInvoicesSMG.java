/*
 * Exports the plant's invoices as report files for external printing, one export run per business
 * unit. For each business unit that has an external invoice number prefix and returned invoices,
 * it takes a new sequence number and writes an index text file named after it. The index gets one
 * comma-separated line per exported cover page, invoice copy and appendix, then closing count
 * lines. The index and every report file are packed into a zip named after the sequence number and
 * date, then moved into a save subfolder. Progress and totals are logged in fixed-width columns
 * through a proxy progress listener. initialize must run before exportInvoices, because it sets
 * the plant process, charset, number format and debug flag that the export uses.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring return a new instance for each lookup, so per-run state such as the
 * appendix cache and the shared number format is not shared between runs.
 */
@Service
@Scope("prototype")
public class ProcessExportInvoicesSMG implements IProcessExportInvoicesSMG, MethodObject {

	private static final String SPACE = " ";
	/**
	 * CR and LF are stripped from log messages so each message stays on one log line; CRLF ends
	 * every line written to the index file.
	 */
	private static final String CR = "\r"; // CR
	private static final String LF = "\n"; // LF
	private static final String CRLF = "\r\n"; // CR+LF

	/**
	 * After a run is zipped, the index and report files are moved into this subfolder of the
	 * export path.
	 */
	private static final String SUBFOLDER = "Save";
	/**
	 * Appended to the file name of a cover page export; the cover page's index line uses the
	 * literal code DB instead.
	 */
	private static final String INVOICE_COVER_PAGE_SUFFIX = "DB";
	
	/**
	 * Widths of the five log columns. The header, invoice lines, message lines and footer all pad
	 * to these widths so their columns line up, with one space between columns.
	 */
	private static final int[] COLS = { 
			20, // 0: invoice number
			13, // 1: del-to customer
			13, // 2: bill-to customer
			16, // 3: invoice amount
			8 // 4: pages
	};
	/**
	 * Extra width added to the last column of the separator line so the rule also spans the
	 * message text that follows the pages column.
	 */
	private static final int EXPAND_LAST_COL = 20;

	// Message resources
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessExportInvoicesSMG_Res");

	/**
	 * Taken from the current session when the instance is built. Its locale drives the number
	 * format and the status lookup, and exportInvoices sets its business unit for each unit it
	 * processes.
	 */
	private Session session = AppServer.getCurrentSession();

	private PlantProcess plantProcess;
	private String sysSettingWeighingUnit;
	/**
	 * True only when the DEBUG_LEVEL setting is exactly 6; it enables debug log lines and adds
	 * file names to invoice lines.
	 */
	private boolean debug;
	/**
	 * Charset of the writer for the index file, taken from the EXPORTCHARSET setting.
	 */
	private Charset asciiCharset;

	/**
	 * Shared amount format. exportInvoices changes its fraction digits per invoice currency and
	 * again before each footer, so its state depends on the last call.
	 */
	private NumberFormat nfAmt;
	private SimpleDateFormat dateFormat;

	private IPDBusinessUnit pdBusinessUnit;
	private IPDGenericInvoiceHeaderForExport pdInvoiceHeaderForExport;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDPlant pdPlant;
	private IPDLanguage pdLanguage;

	/**
	 * Appendix list for the invoice whose id is in previousInvoiceId; -1 means nothing is cached
	 * yet.
	 */
	private ArrayList cachedInvoiceAppendixes = null;
	private long previousInvoiceId = -1;

	public ProcessExportInvoicesSMG() {
		super();
	}

	/**
	 * Reads the plant settings the export needs and builds the formatters. A failed read of
	 * DEBUG_LEVEL, WEIGHTUNIT or EXPORTCHARSET is only logged, and the value falls back to 0, an
	 * empty string or 0.
	 */
	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
		
		int debugLevel = 0;
		try {
			debugLevel = AppServer.getInstance().getIntSettingValue(this.plantProcess.getPlant(), "DEBUG_LEVEL");
		} catch (Exception e) {
			// Rebuilds the bundle if the field is null, so the error text below can still be
			// formed.
			if (res == null) {
				res = ABSResourceBundle.getBundle("ProcessExportInvoicesSMG_Res");
			}
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("errorGettingSysSetting") + " DEBUG_LEVEL");
			debugLevel = 0;
		}

		// Any level other than 6 turns debug off; for example, 5 gives false.
		this.debug = (debugLevel == 6);
		
		try {
			this.sysSettingWeighingUnit = AppServer.getInstance().getStringSettingValue(this.plantProcess.getPlant(),
					"WEIGHTUNIT");
		} catch (Exception e) {
			this.sysSettingWeighingUnit = "";
			if (res == null) {
				res = ABSResourceBundle.getBundle("ProcessExportInvoicesSMG_Res");
			}
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("errorGettingSysSetting") + " WEIGHTUNIT");
		}

		// load export charset for the index file
		// - defaults to setting 0 if it cannot be read
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(this.plantProcess.getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					res.getString("errorGettingSysSetting") + " EXPORTCHARSET");
			chset = 0;
		}

		// map the system setting to a charset name
		String charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		this.asciiCharset = Charset.forName(charsetName);

		// number format used by all print routines
		this.nfAmt = NumberFormat.getInstance(session.getLocale());
		// Without grouping, an amount such as 1234567.5 is printed without thousands separators,
		// so it fits the 16-character amount column.
		this.nfAmt.setGroupingUsed(false);
		
		// Day, month and four-digit year with no separators; used for the date part of the zip
		// file name.
		this.dateFormat = new SimpleDateFormat("ddMMyyyy");
	}

	// --------------------------------------- Method object
	// -----------------------------------------------------------------------------
	/**
	 * Exports the invoices of all business units of the plant as report files together with an
	 * index file per business unit and packs them into a zip file.
	 */
	public void exportInvoices() throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		try {

			// 0.1 - Wrap callback object around progress listener
			CallbackObject callbackObj = new CallbackObject("ExportInvoicesExternalPrint" + hashCode());
			// Runs a callback thread around a dummy progress listener. The proxy built next sends
			// progress and messages to that callback object and to the plant process's job log.
			CallbackThreadServer callbackThreadServer = new CallbackThreadServer(
					new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false,
					ServerMgr.getInstance().getCallbackManager());
			callbackThreadServer.start();
			proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj,
					plantProcess.getAbsLogProcessJob(), "ExportInvoicesExternalPrint", true);

			// 0.2 - Start the process
			proxyPL.startProcess();

			// log main message
			proxyPL.setMessage(res.getString("titleProcess"));
			proxyPL.setMessage(res.getString("msgProcessStartedForPlant") + " " + this.plantProcess.getPlant().getCode());
			
			// 0.3 - check if there are business units
			List<BusinessUnit> allBus = pdBusinessUnit.getAllBusinessUnitsOfPlant(this.plantProcess.getPlant().getID());
			// If the plant has no business units, only a warning is written; the process status is
			// left unchanged and the finally block still ends the process.
			if (allBus == null || allBus.isEmpty()) {
				proxyPL.setWarningMessage(res.getString("msgNoBusinessUnits") + " " + this.plantProcess.getPlant().getCode());
				return;
			}

			// 2.1 - Get Status for 'IN'='2' for filtering the collection
			long statusId = -1;
			// If the lookup fails, the error is handled and statusId stays -1, which is then
			// passed to the invoice query.
			try {
				statusId = AppServer.getInstance().getStatusID("IN", "2", session.getLocale());
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

			// 2.2 get Path from SystemSetting 'EXPDIREXTINVOICE'
			String exportPath = null;
			try {
				exportPath = AppServer.getInstance().getStringSettingValue(this.plantProcess.getPlant(),
						"EXPDIREXTINVOICE");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e,
						res.getString("errorGettingSysSetting") + " EXPDIREXTINVOICE");
				exportPath = null;
			}
			// A missing or whitespace-only export path stops the run with an error status before
			// anything is written.
			if (exportPath == null || "".equalsIgnoreCase(exportPath.trim())) {
				proxyPL.setErrorMessage("EXPDIREXTINVOICE " + res.getString("msgEmptySysSettingForPlant") + " "
						+ this.plantProcess.getPlant().getCode());
				this.plantProcess.setStatus(PlantProcess.STATUS_ENDED_WITH_ERRORS);
				return;
			}

			// 2.3 - Initialize the report server
			SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
			// The report server writes its exports under the export path. A failed connection test
			// is raised as FileNotFoundException, so the outer catch shows its message without the
			// generic error prefix.
			sendReportsFromServer.initialize(exportPath, 2);
			boolean connectionOk = sendReportsFromServer.testConnection();
			if (!connectionOk) {
				throw new FileNotFoundException(res.getString("msgErrorConnectingReportServer"));
			}
			
			// 2.4 check if appendixes are exported for each invoice copy
			boolean useAppendixCopies = false;
			// When true, appendixes are exported inside the copy loop once per copy; when false,
			// they are exported once after the loop as copy 0.
			try {
				useAppendixCopies = AppServer.getInstance()
						.getBooleanSettingValue(this.plantProcess.getPlant(), "USECOPIESFORAPPENDIX");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e,
						res.getString("errorGettingSysSetting") + " USECOPIESFORAPPENDIX");
				useAppendixCopies = false;
			}
			
			// make sure the export folder exists
			boolean folderExists = true;
			File file = new File(exportPath);
			// A missing export folder is created along with any missing parents; if mkdirs fails,
			// folderExists stays false and the run stops with FileNotFoundException.
			if (!file.exists()) {
				folderExists = false;
				file = new File(exportPath.endsWith(File.separatorChar + "") ? exportPath : exportPath + File.separatorChar);
				if (!file.isDirectory()) {
					folderExists = file.mkdirs();
				}
			}
			if (!folderExists) {
				throw new FileNotFoundException(exportPath + " " + res.getString("folderNotFoundAndCannotBeCreated"));
			}
			
			// 3.0 - instantiate common data
			Plant plant = this.plantProcess.getPlant();
			pdPlant.loadInfo(plant);
			pdLanguage.loadInfo(plant.getLanguage());
			
			proxyPL.setMessage(res.getString("msgExportLocation") + " " + exportPath);
			// One progress step per business unit; each unit that is processed or has no invoices
			// advances it once.
			proxyPL.setNoOfUnitsBar(allBus.size());

			BusinessUnit currentBu = null;
			// Counters named noOf... are reset for each business unit. Counters named totalNoOf...
			// add up across units for the grand total footer.
			ArrayList<InvoiceHeader> invoices = null;
			InvoiceHeader ih = null;
			ArrayList<Long> delToCustomers = null;
			String idxLine = "";
			double invoiceAmounts = 0;
			int decimals = 0, maxNumberOfDecimals = 0;
			int noOfPages = 0, totalNoOfPages = 0;
			int noOfInvoices = 0, totalNoOfInvoices = 0;
			int noOfDelToCustomers = 0, totalNoOfDelToCustomers = 0;
			ArrayList<String> pdfFiles = null;

			// 4. process each Business Unit
			Iterator it = allBus.iterator();
			while (it.hasNext()) {
				currentBu = (BusinessUnit) it.next();
				
				proxyPL.setMessage(SPACE);
				pdfFiles = new ArrayList<String>();

				// check if needed attributes for business unit are set or display warning
				pdBusinessUnit.loadInfo(currentBu);
				currentBu.setPlant(plant);
				session.setBusinessUnit(currentBu);
				// Units without an external invoice number prefix are skipped with a warning. They
				// are not removed from the list and do not advance the progress bar.
				if (currentBu.getExtInvoicesNumberPrefix() == null || "".equalsIgnoreCase(currentBu.getExtInvoicesNumberPrefix())) {
					proxyPL.setWarningMessage(res.getString("msgErrorProcessingBu1") + ": "
							+ currentBu.getCode() + ". " + res.getString("msgErrorProcessingBu2"));
					continue; // --> take next bu
				}

				proxyPL.setMessage(res.getString("msgProcessingBu") + ": " + currentBu.getCode() + " " + currentBu.getDescription());

				// 4.1 retrieve COLLECTION OF INVOICES
				invoices = pdInvoiceHeaderForExport.getCollectionForProcessExportInvoicesSmg(currentBu.getID(), statusId);
				// With no invoices, the unit still advances the progress bar, resets the
				// callback's processed count and is removed. No sequence number is taken and no
				// index file is created.
				if (invoices == null || invoices.isEmpty()) {
					proxyPL.setMessage(res.getString("msgNoInvoicesFound"));
					proxyPL.incrementBar();
					callbackObj.resetProcessedObjects();
					
					it.remove(); // --> take next bu
					continue;
				}
				
				// Init variables for each export run
				maxNumberOfDecimals = 0;
				invoiceAmounts = 0;
				noOfPages = 0;
				noOfInvoices = 0;
				noOfDelToCustomers = 0;
				delToCustomers = new ArrayList<Long>();
				boolean firstInvoice = true;

				// 4.2 Get unique number for each export run
				long sequenceNumber = pdInvoiceHeader.getSequenceNextVal("SEQ_EXTPRINTINVOICES_" + currentBu.getCode());
				
				proxyPL.setMessage(res.getString("msgExportRunNumber") + " " + sequenceNumber);
				proxyPL.setMessage(SPACE);
				FileOutputStream fos = null;
				OutputStreamWriter osw = null;
				// For example, sequence 1234 gives exportPath/1234.txt.
				String idxFileName = exportPath + File.separatorChar + sequenceNumber + ".txt";
				File idxFile = new File(idxFileName);
				try {
					// The index file is the first entry in pdfFiles, so it is zipped and moved
					// together with the reports.
					idxFile.createNewFile();
					pdfFiles.add(idxFileName);
				
					// With append set to false, an existing index file of the same name is
					// truncated.
					fos = new FileOutputStream(idxFile.getAbsolutePath(), false);
					osw = new OutputStreamWriter(fos, asciiCharset);
					// The header goes only to the progress log, not to the index file.
					writeHeader(proxyPL);
					proxyPL.setNoOfSubunitsBar(invoices.size());
					// 4.3 process each invoice
					Iterator<InvoiceHeader> itIh = invoices.iterator();
					while (itIh.hasNext()) {
						ih = itIh.next();
						if (this.debug && firstInvoice) {
							writeDottedLine(proxyPL, '-', true);
						}

						// The residential-service value is used as the number of copies, with a
						// minimum of 1. For example, 0 gives one pass (copy 0), and 3 gives copies
						// 0, 1 and 2.
						int invoiceCopies = ih.getContainResidentialService(); // used also as copies
						if (invoiceCopies < 1) {
							invoiceCopies = 1;
						}
						// Any error while exporting this invoice writes an error line, marks the
						// process as ended with errors and moves on to the next invoice. Totals
						// already added for earlier copies of the invoice are kept.
						try {

							boolean filterOnCustomerLanguage = false;
							Language language = this.plantProcess.getPlant().getLanguage();
							String pdfInvoiceFileName = "";

							// determine whether the customer is domestic or foreign (file name prefix)
							boolean internalCustomer = false;
							// The customer that decides domestic or foreign is the bill-to
							// customer, unless the delivery customer's sendInvoiceTo is 0, in
							// which case it is the delivery customer.
							Customer internalOrExternalCust = ih.getBillToCustomer();
							if (ih.getCustomer().getSendInvoiceTo() == 0) {
								internalOrExternalCust = ih.getCustomer();
							}

							// Customers with the cover page flag are compared by market segment id
							// against the plant country id, and a null segment counts as internal.
							// Other customers are compared by country.
							if (internalOrExternalCust.isUseCoverPage()) {
								// must be equal with market segment otherwise consider external
								if (internalOrExternalCust.getMarketSegment() != null
										&& internalOrExternalCust.getMarketSegment().getID() != plant.getCountry().getID()) {
									internalCustomer = false; // foreign
								}
								else {
									internalCustomer = true; // internal
								}
							}
							else {
								// use country
								if (internalOrExternalCust.getCountry().getID() == plant.getCountry().getID()) {
									internalCustomer = true; // internal
								}
								else {
									internalCustomer = false; // foreign
								}
							}

							// Foreign customers get file names starting with A_, and internal
							// customers get I_.
							boolean externalCustomer = !internalCustomer;
							String fileNameForExport = "";
							for (int copyNumber = 0; copyNumber < invoiceCopies; copyNumber++) {

								// The cover page is produced only for the first copy, and only
								// when the delivery customer uses cover pages. The flag checked
								// here is the delivery customer's, not that of the customer chosen
								// above.
								if (copyNumber == 0) {
									if (ih.getCustomer().isUseCoverPage()) {
										fileNameForExport = "I_"; // internal by default
										if (externalCustomer) {
											fileNameForExport = "A_"; // external customer := abroad
										}
										fileNameForExport += ih.getBillToCustomer().getNumber() + "_" + ih.getInvoiceNumber() + "_" + INVOICE_COVER_PAGE_SUFFIX;
										// Only in this branch can the customer's language replace
										// the plant language; the switch also makes appendix
										// exports filter on that language.
										if (ih.getCustomer().getLanguage().isTranslateDescription()) {
											language = ih.getCustomer().getLanguage();
											filterOnCustomerLanguage = true;
										}
										
										if (this.debug) {
											writeDebugMessageLine(proxyPL, "...calling report server for exporting invoice cover page ihID="
													+ ih.getID() + ", languageCode=" + language.getCode() + ", fileNameForExport="
													+ fileNameForExport);
										}
										pdfInvoiceFileName = sendReportsFromServer.exportInvoiceCoverPage(ih.getID(),
												ih.getInvoiceNumber(), ih.getBillToCustomer().getNumber(), language.getCode(),
												fileNameForExport);
										pdfFiles.add(pdfInvoiceFileName);
										// The page count is read right after each export call,
										// before the next export, and is added to the unit's page
										// total.
										int invPages = sendReportsFromServer.getPageCount();
										noOfPages += invPages;
										if (this.debug) {
											writeDebugMessageLine(proxyPL, "...invoice cover page report exported to " + pdfInvoiceFileName);
										}
										
										// Cover page index line: delivery customer, bill-to
										// customer, invoice number, DB, pages.
										idxLine = ih.getCustomer().getNumber() + "," + ih.getBillToCustomer().getNumber()
												+ "," + ih.getInvoiceNumber() + ",DB," + invPages + CRLF;
										osw.write(idxLine);
										osw.flush();
									}
								}

								// Report parameters are created for each copy, so each copy number
								// has its own report run id.
								long reportRunID = sendReportsFromServer.createReportParamForPeriodicalInvoice(ih.getID(), copyNumber);

								fileNameForExport = "I_"; // internal by default
								if (externalCustomer) {
									fileNameForExport = "A_"; // external customer := abroad
								}
								// For example, bill-to 10045 and invoice 900123 give
								// I_10045_900123 for copy 0 and I_10045_900123_2 for copy 2.
								fileNameForExport += ih.getBillToCustomer().getNumber() + "_" + ih.getInvoiceNumber();
								if (copyNumber > 0) {
									fileNameForExport += "_" + copyNumber;
								}
								
								if (this.debug) {
									writeDebugMessageLine(proxyPL, "...calling report server for exporting invoice reportRunID="
											+ reportRunID + ", languageCode=" + language.getCode() + ", fileNameForExport="
											+ fileNameForExport);
								}
								
								// -999 marks an invoice without parent invoice header
								if (ih.getParentInvoiceHeaderID() == -999L
										|| (ih.getParentInvoiceHeaderID() > 0 && ih.getParentInvoiceHeaderID() != ih.getID())) {
									pdfInvoiceFileName = sendReportsFromServer.exportPeriodicalInvoice(ih, reportRunID,
											language.getCode(), false, fileNameForExport);
								}
								else {
									pdfInvoiceFileName = sendReportsFromServer.exportConsolidatedInvoice(ih, reportRunID,
											language.getCode(), fileNameForExport);
								}
								pdfFiles.add(pdfInvoiceFileName);
								if (this.debug) {
									writeDebugMessageLine(proxyPL, "...invoice report exported to " + pdfInvoiceFileName);
								}

								int invPages = sendReportsFromServer.getPageCount();
								int totalInvPages = invPages;
								noOfPages += invPages;
		
								// Each copy adds the pre-billed amount, rounded to the currency's
								// decimals, and counts one invoice. An invoice with three copies
								// therefore adds its amount three times and counts as three.
								decimals = ih.getCurrency().getInvoiceAmountDecimals();
								invoiceAmounts += ABSNumberUtils.round(ih.getPreBilledAmount(), decimals);

								// Each delivery customer number is counted once per business unit,
								// even when it appears on several invoices or copies.
								if (!delToCustomers.contains(ih.getCustomer().getNumber())) {
									delToCustomers.add(Long.valueOf(ih.getCustomer().getNumber()));
									noOfDelToCustomers++;
								}
		
								// The invoice line's amount is formatted with this currency's
								// decimals, and the largest count is kept for the footer.
								this.nfAmt.setMinimumFractionDigits(decimals);
								this.nfAmt.setMaximumFractionDigits(decimals);
								if (decimals > maxNumberOfDecimals) {
									maxNumberOfDecimals = decimals;
								}
								
								writeInvoiceLine(proxyPL, ih, null, totalInvPages, pdfInvoiceFileName);
								// Stores the run's sequence number on the invoice; this happens
								// once per copy, right after that copy's report is exported.
								pdInvoiceHeaderForExport.updateInvoiceForSmgExport(ih.getID(), sequenceNumber);
								noOfInvoices++;

								// Invoice index line: delivery customer, bill-to customer, invoice
								// number, BILL, pages of this copy.
								idxLine = ih.getCustomer().getNumber() + "," + ih.getBillToCustomer().getNumber() + "," + ih.getInvoiceNumber() + ",BILL," + totalInvPages + CRLF;
								osw.write(idxLine);
								osw.flush();
								
								if (useAppendixCopies) {
									ArrayList returnedData = this.exportInvoiceAppendixes(proxyPL, sendReportsFromServer,
											osw, ih, language, filterOnCustomerLanguage, externalCustomer, copyNumber);
									// Both entries are null-checked here, although
									// exportInvoiceAppendixes always fills both.
									int totalPagesAppendixes = (returnedData.get(0) != null ? ((Integer)returnedData.get(0)).intValue() : 0 );
									ArrayList<String> aFiles = (returnedData.get(1) != null ? (ArrayList<String>)returnedData.get(1) : null );
									
									noOfPages += totalPagesAppendixes;
									if (aFiles != null && !aFiles.isEmpty()) {
										pdfFiles.addAll(aFiles);
									}
								}
							}

							// Without per-copy appendixes, they are exported once, after all
							// copies, using the copy number 0 name pattern.
							if (!useAppendixCopies) {
								ArrayList returnedData = this.exportInvoiceAppendixes(proxyPL, sendReportsFromServer,
										osw, ih, language, filterOnCustomerLanguage, externalCustomer, 0);
								int totalPagesAppendixes = ((Integer)returnedData.get(0)).intValue();
								ArrayList<String> aFiles = (ArrayList<String>)returnedData.get(1);
								noOfPages += totalPagesAppendixes;
								if (aFiles != null && !aFiles.isEmpty()) {
									pdfFiles.addAll(aFiles);
								}
							}
						} catch (Exception e) {
							// this catches all errors related to the report processing. no need to further
							// report
							writeInvoiceLine(proxyPL, ih, e, 0, "");
							this.plantProcess.setStatus(PlantProcess.STATUS_ENDED_WITH_ERRORS);
							ExceptionHandlerServer.handleWithLogOnly(e, "");
						} // end invoice report catch
						
						proxyPL.incrementSubUnitsBar();
						// Each invoice is removed from the collection once it has been handled,
						// whether or not it succeeded.
						itIh.remove();
					}
					delToCustomers.clear();
					
					totalNoOfInvoices += noOfInvoices;
					totalNoOfDelToCustomers += noOfDelToCustomers;
					totalNoOfPages += noOfPages;
					
					// The footer amount uses the largest number of decimals seen in this run; for
					// example, currencies with 0 and 2 decimals give 2.
					this.nfAmt.setMinimumFractionDigits(maxNumberOfDecimals);
					this.nfAmt.setMaximumFractionDigits(maxNumberOfDecimals);
					writeFooter(proxyPL, invoiceAmounts, noOfPages, noOfInvoices, noOfDelToCustomers);

					// 4.4 Write last line in export file:
					// ANZKUND (delivery to customers that had invoices)
					// ANZFAKT (number of invoices)
					// ANZSEIT (number of sides exported - pages)
					if (noOfInvoices > 0) {
						idxLine = "ANZKUND:" + noOfDelToCustomers + CRLF;
						osw.write(idxLine);
						osw.flush();
						
						idxLine = "ANZFAKT:" + noOfInvoices + CRLF;
						osw.write(idxLine);
						osw.flush();
						
						idxLine = "ANZSEIT:" + noOfPages + CRLF;
						osw.write(idxLine);
						osw.flush();
					}
				} 
				finally {
					// The writer and stream are closed even when an invoice loop error escapes, so
					// the index file is released before it is deleted or zipped.
					if (osw != null) {
						osw.close();
					}
					if (fos != null) {
						fos.close();
					}
				}

				// 4.5 Zip-File
				if (noOfInvoices == 0) {
					writeMessageLine(proxyPL, res.getString("msgNoInvocieExportedCorrectly"), true, false);
					// delete idx file because of unsuccessful export
					idxFile.delete();
				} 
				else {
					// The zip is named after the sequence number and the current date, for example
					// 1234_ddMMyyyy.ZIP, with the date in that pattern.
					String zipFileName = sequenceNumber + "_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".ZIP";
					String destZipFileName = exportPath + File.separatorChar + zipFileName;
					if (this.debug) {
						writeDebugMessageLine(proxyPL, "...adding " + pdfFiles.size() + " files to zip file " + destZipFileName);
					}
					ABSSystemUtils.packToZip(pdfFiles, destZipFileName, false);
					
					folderExists = true;
					String saveSubFolder = exportPath + File.separatorChar + SUBFOLDER;
					file = new File(saveSubFolder);
					// The save subfolder is created on first use; if it cannot be created, the
					// whole export stops through the outer catch.
					if (!file.exists() || !file.isDirectory()) {
						if (this.debug) {
							writeDebugMessageLine(proxyPL, "...folder " + saveSubFolder + " does not exists, trying to create it!");
						}
						folderExists = false;
						file = new File(saveSubFolder + File.separatorChar);
						if (!file.isDirectory()) {
							folderExists = file.mkdirs();
						}
					}
					if (!folderExists) {
						throw new FileNotFoundException(saveSubFolder + " " + res.getString("folderNotFoundAndCannotBeCreated"));
					}
					
					if (this.debug) {
						writeDebugMessageLine(proxyPL, SPACE);
						writeDebugMessageLine(proxyPL, "... moving generated txt/pdf files into folder " + saveSubFolder);
					}
					// Each zipped file is moved into the save subfolder, and a file of the same
					// name already there is deleted first. The move log line appears only in debug
					// mode, because that writer checks the flag itself.
					Iterator<String> fIt = pdfFiles.iterator();
					while (fIt.hasNext()) {
						String fName = fIt.next();
						File f1 = new File(fName);
						File f2 = new File(saveSubFolder, f1.getName());
						if (f2.exists()) {
							if (this.debug) {
								writeDebugMessageLine(proxyPL, "...File " + f2.getAbsolutePath() + " already exists. File will be deleted!");
							}
							f2.delete();
						}
						writeDebugMessageLine(proxyPL, "...Moving File " + f1.getAbsolutePath() + " to " + f2.getAbsolutePath());
						f1.renameTo(f2);
					}
				}

				// Finishing a unit advances the progress bar, resets the callback's processed
				// count and removes the unit from the list.
				proxyPL.incrementBar();
				callbackObj.resetProcessedObjects();
				it.remove();
				firstInvoice = false;
			}
			
			if (this.debug) {
				writeDebugMessageLine(proxyPL, SPACE);
				writeDebugMessageLine(proxyPL, "Process ended!");
			}
			
			// grand total all process for all Bus
			writeGrandTotalFooter(proxyPL, totalNoOfPages, totalNoOfInvoices, totalNoOfDelToCustomers);
		}
		catch (Exception e) {
			// Any error that is not caught per invoice or per appendix ends the whole export with
			// an error status. A FileNotFoundException's message is shown alone, and other errors
			// get the generic prefix.
			this.plantProcess.setStatus(PlantProcess.STATUS_ENDED_WITH_ERRORS);
			if (e instanceof FileNotFoundException) {
				proxyPL.setErrorMessage(e.getMessage());
			}
			else {
				proxyPL.setErrorMessage(res.getString("msgErrorWhileProcessing") + " " + e.getMessage());
			}
			ExceptionHandlerServer.handle(e);
			return;
		} 
		finally {
			// The process is ended on every path, including the early returns above.
			proxyPL.endProcess(session);
		}
	}

	// --------------------------------------- Helpers, formatters, writers
	// -----------------------------------------------------------------------------
	private void writeDebugMessageLine(ProxyCallbackProgressListenerWithLogger proxyPl, String message) {
		// Does nothing unless debug is on, so callers can log without checking the flag
		// themselves.
		if (!this.debug) {
			return;
		}
		proxyPl.setDebugMessage(message);
	}

	/**
	 * Writes a plain message with no error or warning marker and no page count.
	 */
	private void writeMessageLine(ProxyCallbackProgressListenerWithLogger proxyPl, String message) {
		writeMessageLine(proxyPl, message, false, false);
	}

	/**
	 * Passes -1 pages, which leaves the pages column blank.
	 */
	private void writeMessageLine(ProxyCallbackProgressListenerWithLogger proxyPl, String message, boolean error, boolean warning) {
		writeMessageLine(proxyPl, message, error, warning, -1);
	}

	/**
	 * Writes a message aligned under the message column, with empty invoice columns and a page
	 * count only when pages is 0 or more. Blank messages are dropped, line breaks are stripped,
	 * and the error flag takes precedence over the warning flag.
	 */
	private void writeMessageLine(ProxyCallbackProgressListenerWithLogger proxyPl, String message, boolean error, boolean warning, int pages) {
		if (message == null || "".equalsIgnoreCase(message.trim()))
			return;

		String line = "";
		line = ABSStringUtils.LeftPad("", COLS[0], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad("", COLS[1], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad("", COLS[2], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad("", COLS[3], ' ', true) + SPACE
				+ (pages >= 0 ? ABSStringUtils.LeftPad(pages + "", COLS[4], ' ') :
					ABSStringUtils.LeftPad("",COLS[4], ' '));

		String msg = message.replace(CR, "").replace(LF, "");
		line += SPACE + msg;

		if (error) {
			proxyPl.setErrorMessage(line);
		} 
		else if (warning) {
			proxyPl.setWarningMessage(line);
		} 
		else {
			proxyPl.setMessage(line);
		}
	}

	/**
	 * Builds a log line with invoice number, delivery customer, bill-to customer, pay-this amount
	 * formatted by the current nfAmt, and pages. With an exception, its message is appended and
	 * the line is logged as an error; otherwise debug mode appends the file name.
	 */
	private void writeInvoiceLine(ProxyCallbackProgressListenerWithLogger proxyPl, InvoiceHeader ih, Exception ex, int pages, String fileName) {
		String line = "";
		line = ABSStringUtils.LeftPad(ih.getInvoiceNumber() + "", COLS[0], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(ih.getCustomer().getNumber() + "", COLS[1], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(ih.getBillToCustomer().getNumber() + "", COLS[2], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(this.nfAmt.format(ih.getPayThisAmount()), COLS[3], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(pages + "", COLS[4], ' ')
				;

		if (ex != null) {
			line += SPACE + ex.getMessage();
			proxyPl.setErrorMessage(line);
		} 
		else {
			line += (this.debug ? " " + fileName : "");
			proxyPl.setMessage(line);
		}
	}

	/**
	 * Writes two header rows so each column title stacks, for example invoice over number and
	 * invoice over amount, followed by an = rule.
	 */
	private void writeHeader(ProxyCallbackProgressListenerWithLogger proxyPl) {
		String line = "";
		line = ABSStringUtils.LeftPad(res.getString("colInvoice"), COLS[0], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(res.getString("colDelTo"), COLS[1], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(res.getString("colBillTo"), COLS[2], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(res.getString("colInvoice"), COLS[3], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(res.getString("colPages"), COLS[4], ' ', true) + SPACE + res.getString("colMessages");
		proxyPl.setMessage(line);

		line = ABSStringUtils.LeftPad(res.getString("colNumber"), COLS[0], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(res.getString("colCustomer"), COLS[1], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(res.getString("colCustomer"), COLS[2], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(res.getString("colAmount"), COLS[3], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad("", COLS[4], ' ', true);
		proxyPl.setMessage(line);

		writeDottedLine(proxyPl);
	}

	private void writeDottedLine(ProxyCallbackProgressListenerWithLogger proxyPl) {
		writeDottedLine(proxyPl, '=');
	}

	private void writeDottedLine(ProxyCallbackProgressListenerWithLogger proxyPl, char ch) {
		writeDottedLine(proxyPl, ch, false);
	}

	/**
	 * The rule is each column width plus one for the separator, with the last column widened by
	 * EXPAND_LAST_COL: 21+14+14+17+28 gives 94 characters.
	 */
	private void writeDottedLine(ProxyCallbackProgressListenerWithLogger proxyPl, char ch, boolean debugLine) {
		String line = "";
		line = ABSStringUtils.RightPad("", COLS[0] + 1, ch) + ABSStringUtils.RightPad("", COLS[1] + 1, ch)
				+ ABSStringUtils.RightPad("", COLS[2] + 1, ch) + ABSStringUtils.RightPad("", COLS[3] + 1, ch)
				+ ABSStringUtils.RightPad("", (COLS[4] + EXPAND_LAST_COL), ch);

		if (debugLine) {
			proxyPl.setDebugMessage(line);
		} 
		else {
			proxyPl.setMessage(line);
		}
	}

	/**
	 * Logs the counts summed over all business units, with blank lines before and after.
	 */
	private void writeGrandTotalFooter(ProxyCallbackProgressListenerWithLogger proxyPl, int totalPages, int totalInvocies,
			int totalDelToCustomers) {
		String line = SPACE;
		proxyPl.setMessage(line);

		line = res.getString("grandTotalDelToCustomers") + " " + totalDelToCustomers;
		proxyPl.setMessage(line);
		
		line = res.getString("grandTotalInvoices") + " " + totalInvocies;
		proxyPl.setMessage(line);
		
		line = res.getString("grandTotalPages") + " " + totalPages;
		proxyPl.setMessage(line);
		
		line = SPACE;
		proxyPl.setMessage(line);
	}

	/**
	 * Logs an = rule, a total row with the run's amount and pages in the amount and pages columns,
	 * then the delivery customer and invoice counts. The amount uses whatever fraction digits the
	 * caller last set on nfAmt.
	 */
	private void writeFooter(ProxyCallbackProgressListenerWithLogger proxyPl, double totalInvoiceAmount, int totalPages,
			int totalInvocies, int totalDelToCustomers) {
		writeDottedLine(proxyPl);
		String line = "";
		line = ABSStringUtils.RightPad(res.getString("total"), COLS[0], ' ', true) + SPACE
				+ ABSStringUtils.RightPad("", COLS[1], ' ', true) + SPACE
				+ ABSStringUtils.RightPad("", COLS[2], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(this.nfAmt.format(totalInvoiceAmount), COLS[3], ' ', true) + SPACE
				+ ABSStringUtils.LeftPad(totalPages + "", COLS[4], ' ', true);

		proxyPl.setMessage(line);

		line = res.getString("totalDelToCustomers") + " " + totalDelToCustomers;
		proxyPl.setMessage(line);
		
		line = res.getString("totalInvoices") + " " + totalInvocies;
		proxyPl.setMessage(line);
	}

	private ArrayList retrieveInvoiceAppendixes(long invoiceId) throws ServerArchipelException {
		// Queries only when the invoice id changes, so every copy of the same invoice reuses one
		// result; the result is cached even when it is null or empty.
		if (this.previousInvoiceId != invoiceId) {
			SelectionCriteria sc = new SelectionCriteria();
			// Appendixes with report type 2 are excluded from the query.
			sc.addCondition("reporttype", SelectionCriteria.NOT_EQUAL, Integer.valueOf(2), SelectionCriteria.AND);
			this.cachedInvoiceAppendixes = pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(
					invoiceId, sc, true, false, false);

			this.previousInvoiceId = invoiceId;
		}

		return this.cachedInvoiceAppendixes;
	}

	/**
	 * Exports the invoice's appendixes and writes one index line per appendix that was exported.
	 * It returns a two-entry list: the total page count as an Integer at index 0 and the list of
	 * exported file names at index 1. Retrieval and export errors are logged rather than thrown,
	 * so both entries are always present.
	 */
	private ArrayList exportInvoiceAppendixes(ProxyCallbackProgressListenerWithLogger proxyPL,
			SendReportsFromServer sendReportsFromServer, OutputStreamWriter osw, InvoiceHeader ih,
			Language language, boolean filterOnCustomerLanguage, boolean isNotAustrianDebtor, int copyNumber) {

		ArrayList returnedData = new ArrayList(2);
		int totalPages = 0;
		ArrayList<String> allPdfFiles = new ArrayList<String>();
		
		// handle all appendixes for the current invoice
		ArrayList appendixes = null;
		InvoiceAppendix invoiceAppendix = null;
		
		try {
			// If retrieval fails, the error is logged and the invoice is treated as having no
			// appendixes.
			appendixes = retrieveInvoiceAppendixes(ih.getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			writeMessageLine(proxyPL, res.getString("msgErrorRetreiveingInvoiceAppendixes") + " " + e.getMessage(), true, false);
			appendixes = null;
		}

		if (this.debug && (appendixes == null || appendixes.isEmpty())) {
			writeDebugMessageLine(proxyPL, "No invoice appendixes were found!");
		}

		if (appendixes != null && !appendixes.isEmpty()) {
			Iterator itIa = appendixes.iterator();
			while (itIa.hasNext()) {
				invoiceAppendix = (InvoiceAppendix) itIa.next();
				
				// appendix type 18 is skipped for invoice copies (copy number > 0)
				if (invoiceAppendix.getInvoiceAppendixType() == 18
						&& copyNumber > 0) {
					
					if (this.debug) {
						writeDebugMessageLine(proxyPL, "Skipping appendix type " + invoiceAppendix.getInvoiceAppendixType()
							+ " for invoice copy "+ copyNumber);
					}
					continue;
				}
				
				// Type 18 is dropped for an invoice whose positive parent id is another invoice,
				// and every other type is dropped for an invoice that is its own parent. For
				// example, id 50 with parent 50 keeps only type 18, parent 40 keeps every type
				// except 18, and parent -999 keeps all types.
				if ( (invoiceAppendix.getInvoiceAppendixType() == 18
								&& ih.getParentInvoiceHeaderID() > 0 && ih.getParentInvoiceHeaderID() != ih.getID())
						||
						(invoiceAppendix.getInvoiceAppendixType() != 18
								&& ih.getParentInvoiceHeaderID() > 0 && ih.getParentInvoiceHeaderID() == ih.getID()) ) {
					
					continue;
				}
				
				try {
					// Action for each invoice appendix
					String fileNameForExport = "I_";
					if (isNotAustrianDebtor) {
						fileNameForExport = "A_";
					}
					// For example, a foreign bill-to 10045, invoice 900123, appendix code X and
					// copy 1 give A_10045_900123_X_1.
					fileNameForExport += ih.getBillToCustomer().getNumber() + "_" + ih.getInvoiceNumber() + "_"
							+ invoiceAppendix.getCode();
					if (copyNumber > 0) {
						fileNameForExport += "_" + copyNumber;
					}
					
					if (this.debug) {
						writeDebugMessageLine(proxyPL, "...calling report server for exporting invoice appendix ih="
								+ ih.getID() + ", invoiceAppendix=" + invoiceAppendix.getID() + ", languageCode=" + language.getCode()
								+ ", fileNameForExport=" + fileNameForExport);
					}
					String aFileName = sendReportsFromServer.exportInvoiceAppendix(ih, invoiceAppendix, language,
							filterOnCustomerLanguage, ih.getBillToCustomer().getNumber(), this.sysSettingWeighingUnit,
							fileNameForExport);
					if (this.debug) {
						if (aFileName == null) {
							writeDebugMessageLine(proxyPL, "...invoice appendix " + invoiceAppendix.getCode()
							+ " wasn't exported...  no data was found!");
						}
						else {
							writeDebugMessageLine(proxyPL, "...invoice appendix report exported to " + aFileName);
						}
					}

					// A null or blank file name means nothing was exported, so no pages are
					// counted and no index line is written.
					if (aFileName != null && !"".equalsIgnoreCase(aFileName.trim())) {
						int aPages = sendReportsFromServer.getPageCount();
						totalPages += aPages;
						
						allPdfFiles.add(aFileName);
						if (this.debug) {
							writeMessageLine(proxyPL, aFileName, false, false, aPages);
						}

						// Appendix index line: delivery customer, bill-to customer, invoice
						// number, appendix code, pages.
						String idxLine = ih.getCustomer().getNumber() + "," + ih.getBillToCustomer().getNumber() 
								+ "," + ih.getInvoiceNumber() + "," + invoiceAppendix.getCode() + "," + aPages + CRLF;
						osw.write(idxLine);
						osw.flush();
					}
				} 
				catch (Exception e) {
					// log the error and continue with the next invoice appendix
					this.plantProcess.setStatus(PlantProcess.STATUS_ENDED_WITH_ERRORS);
					// The process is marked as ended with errors, but the loop continues with the
					// next appendix.
					ExceptionHandlerServer.handleWithLogOnly(e, "");
					writeMessageLine(proxyPL, 
							res.getString("msgErrorExportingInvoiceAppendix") + " " + invoiceAppendix.getCode() + " : " + e.getMessage(),
									true, false);
				}
			} // end while
		}
		
		// The fixed positions 0 and 1 are what the callers read back.
		returnedData.add(0, Integer.valueOf(totalPages));
		returnedData.add(1, allPdfFiles);
		
		return returnedData;
	}

}
