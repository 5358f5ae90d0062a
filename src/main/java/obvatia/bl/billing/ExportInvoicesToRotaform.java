/*
 * Writes the selected invoices into one fixed-width text file, chosen either by a date range or by
 * a list of invoice IDs. Every record is 474 characters plus CRLF: one A record, then for each
 * envelope the N1–N4 header and S1–S4 line records closed by a T total, and one final Z record.
 * exportInvoices drives the run. It reads plant settings, fetches the invoices, sends each one to
 * the normal, appendix or one of three consolidated-layout writers, and marks it as exported,
 * while reporting progress to an optional callback and log file. The record builders and writers
 * share instance counters and running totals, so they must run in file order on a fresh instance
 * for each export.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup its own instance. The record counters and amount totals
 * below are only partly reset inside a run, so one export per instance keeps them correct.
 */
@Service
@Scope("prototype")
public class ExportInvoicesToRotaform implements MethodObject 
{
	/**
	 * Messages and labels for the progress callback and the log, looked up in the language of the
	 * session that created this instance.
	 */
	protected ABSResourceBundle res;
	
	/**
	 * CRLF ends every export record and every log line. CR and LF on their own are what removeCrLF
	 * strips from free-text fields.
	 */
	public static final String CRLF			= "\r\n";
	public static final String CR			= "\r";
	public static final String LF			= "\n";
	public static final String SPACE		= " ";
	
	public static final char DASH	= '-';	
	
	// column widths for final report
	public static final int COL1             = 6;
	public static final int COL2             = 6;
	public static final int COL3             = 30;
	public static final int COL4             = 10;
	public static final int COL5             = 12;
	public static final int COL6             = 12;
	public static final int COL7             = 12;
	public static final int COL8             = 4;
	public static final int COL9             = 4;
		
	/**
	 * Decimal places used to round line amounts before the zero checks that decide whether a line
	 * is printed.
	 */
	public static final int NO_OF_DECIMALS	= 2;
	
	/**
	 * Null when the run has no callback. Every reporting helper checks for null before it sends
	 * progress or messages.
	 */
	private ProxyCallbackProgressListener proxyPL;
	private java.io.File directory = null;
	private String printFileName;
	
	/**
	 * Encoding of the export file writer. The constructor resolves it from the plant's
	 * EXPORTCHARSET setting, so it is whatever charset that setting maps to.
	 */
	private Charset asciiCharset;
	protected String charsetName = "";
    
	private FileOutputStream fos;
	private OutputStreamWriter osw;
	
	/**
	 * Base name of the processing log. createLogFile appends a minute-precision timestamp and .txt
	 * to it.
	 */
	protected String PROCESSING_FILE_NAME = "ExportInvoicesToRotaform";
	private FileWriter logProcessing = null;
	
	/**
	 * Captured once when the instance is built. Plant, user and language for the whole run all
	 * come from this session.
	 */
	private Session session = AppServer.getCurrentSession();
	
	private IPDInvoiceHeader   pdInvoiceHeader;
	private IPDInvoiceLine   pdInvoiceLine;
	private IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
	private IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	
	private NumberFormat numberFormatAmount;
	private NumberFormat nf0;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat dateFormat2;
	
	/**
	 * numberOfRecordsInFile feeds the Z record and the log footer. numberOfRecordsInEnvelope feeds
	 * each T record and is reset to zero after every T. Header builders raise both counters as
	 * soon as they are called, so the callers correct them until the header is actually written.
	 */
	private long numberOfRecordsInFile = 0;
	private long numberOfRecordsInEnvelope = 0;
	private java.sql.Date currentDate = null;
	
	/**
	 * Incremented once for every line writeInvoiceInfo logs, including child invoices, and printed
	 * in the footer as the number of invoices. It stays unchanged when there is neither a callback
	 * nor a log.
	 */
	private long   cou                    = 0;
	/**
	 * totalInvoiceAmount and checkSumAmount are running sums of rounded pay amounts. The main loop
	 * resets totalInvoiceAmount but never resets checkSumAmount.
	 */
	private double totalInvoiceAmount     = 0.0;
	private double checkSumAmount 		  = 0.0;
	/**
	 * Sum of the pay amounts placed in N3 records. It is raised every time getRecord_N3 is called,
	 * whether or not that header ends up in the file, and it becomes the total amount of the Z
	 * record.
	 */
	private double n3_invoiceamt 	      = 0.0;
	
	/**
	 * True when the company short name equals the BNL customer code. It switches payment-term
	 * texts to the fixed wording built in getPaymentTermsDescription.
	 */
	private boolean isBNL;
	/**
	 * Only the ID-list entry point changes this, so a date-range export keeps the default of
	 * writing a log.
	 */
	private boolean createLog = true;
	
	private boolean createPdfFilesForDocuware = false;
	
	public ExportInvoicesToRotaform()
	{
		res = ABSResourceBundle.getBundle("ExportInvoicesToRotaform_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));

		// A failed setting lookup is logged and falls back to 0, and 0 is then mapped to a charset
		// like any other setting value.
		int chset = 0;
		try	{
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		}
		catch(Exception ex)	{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting")+" EXPORTCHARSET");
			chset = 0;
		}
		// Charset.forName throws if the mapped name is unknown, which would abort construction of
		// the bean.
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);
		
		// dateFormat gives dd-MM-yyyy for the log. dateFormat2 gives the compact yyyyMMdd used
		// inside export records.
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		dateFormat2 = new SimpleDateFormat("yyyyMMdd");
		
		// Amounts always get exactly two decimals and no grouping, with the default locale's
		// decimal separator. For example, 1234.5 becomes "1234.50" or "1234,50".
		numberFormatAmount = NumberFormat.getInstance();
		numberFormatAmount.setMinimumFractionDigits(2);
		numberFormatAmount.setMaximumFractionDigits(2);
		numberFormatAmount.setGroupingUsed(false);
		
		// Integer formatter without grouping, used for numbers, IDs and counts. A fractional value
		// is rounded by the formatter's default half-even rule, so 2.5 prints as 2.
		nf0 = NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);
		
		// One timestamp is used for the whole run: in the file name, the A record, the log header
		// and the exported-on date written back to the invoices.
		currentDate = new java.sql.Date(ABSCalendar.getInstance().getTime().getTime());
		isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()); 
	}
	
	/**
	 * Date-range export with a progress callback. No ID list is passed, so the invoice query
	 * filters only by dates.
	 */
	public void exportInvoices(CallbackObject pl, java.sql.Date minDate, java.sql.Date maxDate) 
		throws ServerArchipelException, IOException
	{
		exportInvoices(pl, minDate, maxDate, null);
	}
	
	/**
	 * ID-list export with no callback. It stores both flags in fields before delegating, because
	 * the shared method reads them from there.
	 */
	public void exportInvoices(ArrayList invoiceIDs, boolean createLog, boolean createPdfFilesForDocuware) 
		throws ServerArchipelException, IOException
	{
		this.createLog = createLog;
		this.createPdfFilesForDocuware = createPdfFilesForDocuware;
		exportInvoices(null, null, null, invoiceIDs);
	}
	
	/**
	 * Writes the whole file in one pass and marks each exported invoice in the database. The
	 * finally block closes the file streams, closes the log and ends the callback on every path,
	 * including the early returns.
	 */
	private void exportInvoices(CallbackObject pl, java.sql.Date minDate, java.sql.Date maxDate, ArrayList invoiceIDs) 
		throws ServerArchipelException, IOException
	{
		try
		{
			// The proxy wraps the caller's callback. A null proxy silences all progress and
			// message output further down.
			if(pl != null) 
			{
				proxyPL = new ProxyCallbackProgressListener(pl);
			}
			else 
			{
				proxyPL = null;
			}
						
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			
			// The log is opened before the settings are checked, so a missing-directory error
			// still reaches the log.
			if(createLog) {
				logProcessing = new FileEncodingWriter(createLogFile(PROCESSING_FILE_NAME));
			}

			// get properties
			String dirPath = "";
			try	{
				dirPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPDIRROTAFORM");
			}
			catch(Exception ex)	{
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting")+" EXPDIRROTAFORM");
				dirPath = null;
			}			
			// A missing export directory aborts the run before any file is created.
			if (dirPath == null || "".equals(dirPath.trim())) {
				showErrorMessage(proxyPL, logProcessing, res.getString("msgNoDirectory"));
				return;
			}
			HelperTools.makeFolder(dirPath);
	
			printFileName = "EXPFILENAMEROTAFORM";
			try	{
				printFileName = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPFILENAMEROTAFORM");
			}
			catch(Exception ex)	{
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting")+" EXPFILENAMEROTAFORM");
				printFileName = null;
			}
			// A missing file name is only reported. The run continues, using the setting key
			// itself as the base name.
			if (printFileName == null || "".equals(printFileName.trim())) {
				showErrorMessage(proxyPL, logProcessing, res.getString("msgNoFileNameDefined"));
				printFileName = "EXPFILENAMEROTAFORM";
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
			// The base name is followed by the run timestamp and .txt. For example, a setting
			// value of EXP gives EXP, then yyyyMMdd_HHmmss, then .txt.
			printFileName = printFileName + sdf.format(currentDate)+".txt";
			
			writeHeaderInfo(proxyPL, logProcessing, printFileName, currentDate, session.getSysUserProfile().getName(), minDate, maxDate, dirPath);
			
			ArrayList invoices = new ArrayList();
			// Both entry points end up here. Whichever arguments were not supplied are passed as
			// null to the query.
			invoices = pdInvoiceHeader.getInvoiceCollectionForRotaformExport(minDate, maxDate, invoiceIDs);

			// With nothing to export the run stops before the output file is created, so no empty
			// file is left behind.
			if (invoices == null || invoices.isEmpty()) {
				showErrorMessage(proxyPL, logProcessing, res.getString("msgNoInvoicesFound"));
				return;
			}
			
			directory = new java.io.File(dirPath);
			java.io.File file = new java.io.File(directory,printFileName);
			
			file.createNewFile();
	
			// After createNewFile the file exists, so the stream always opens in append mode. An
			// existing file with the same name gets this run's records added to its end.
			fos 	   = new FileOutputStream(file.getAbsolutePath(), file.exists());
			osw 	   = new OutputStreamWriter(fos, asciiCharset);
			
			InvoiceHeader ih = null;
			
			// The index step runs only when the module is licensed. Its result is then passed into
			// the database update for each invoice.
			boolean hasExportToDocuware = AppServer.getInstance().hasModule(ABSModules.EXPORTDOCUWARE);
			ExportToDocuware docuware = null;
			if(hasExportToDocuware) {
				docuware = Main.getBean(ExportToDocuware.class);
				docuware.initialize(session.getCurrentBusinessUnit().getPlant(), createPdfFilesForDocuware); 
			}
			
			String sbuff = "";
			
			// The A record opens the file. It is also counted into the first envelope's record
			// total.
			sbuff = getRecord_A();
			osw.write(sbuff);

			if (proxyPL != null) {
				proxyPL.setNoOfUnitsBar(invoices.size());
			}
			
			String type 			       = "";
			// prevDebtorID starts at -1 so the first standalone invoice always opens envelope 1.
			int envelopeNr = 0;
			long prevDebtorID = -1;
			totalInvoiceAmount = 0.0;
			double realTotalAmount = 0.0;
			double totalinvoiceAmountPerEnvelope = 0.0;
			
			double amt = 0.0;
			
			boolean updateForDocuware = false;
			
			ArrayList ochList = null;
			ArrayList additionList = null;
			Iterator it = invoices.iterator();
			cou = 0;
			// Each fetched invoice is either standalone (parent ID -1), a consolidated parent
			// (parent ID equal to its own ID) or a child. Children are only summed and counted
			// here; their records are written by the consolidated layouts.
			while (it.hasNext())
			{
				ih = (InvoiceHeader)it.next();
				// This pay amount is added to the log totals for every fetched invoice, children
				// included. The envelope total is built separately from the line amounts that the
				// export methods return.
				amt = ABSNumberUtils.round(ih.getPayThisAmount(),2);
				realTotalAmount += amt;
				totalInvoiceAmount += amt;
				checkSumAmount += amt;
				updateForDocuware = false;
				sbuff = "";
				if (ih.getParentInvoiceHeaderID() == -1)
				{
					// Consecutive standalone invoices for the same debtor share an envelope.
					// Debtor IDs 5, 5, 7 give envelopes 1, 1, 2, and a T record for envelope 1 is
					// written just before envelope 2 starts.
					if (prevDebtorID != ih.getDebtor().getID()) 
					{
						if (envelopeNr != 0) {
							sbuff = getRecord_T(envelopeNr, totalinvoiceAmountPerEnvelope);
							osw.write(sbuff);
							totalinvoiceAmountPerEnvelope = 0.0;
						}
						envelopeNr++;
						prevDebtorID = ih.getDebtor().getID();
					}
					
					type = "";
					// The return value is the sum of the printed line amounts, not the header's
					// pay amount.
					amt = exportNormalInvoice(osw, ih, envelopeNr);
					totalinvoiceAmountPerEnvelope += ABSNumberUtils.round(amt,2);
					// The appendix is exported only when the customer has one configured and there
					// is at least one addition or residual-value line.
					boolean hasAppendix = pdCustomerInvoiceAppendix.checkAppendixExistsForCustomer(ih.getCustomer().getID(), 19);
					if(hasAppendix)
					{
						additionList = pdInvoiceLine.getLinesRotaformExport_Additions(ih.getID());
						ochList = pdOutOfCirculationHistory.getLinesRotaformExport_ResidValue(ih.getID(), ih.getDebtor().getLanguage());
						
						if (ochList == null) {
							ochList = new ArrayList();
						}				
						if (additionList == null) {
							additionList = new ArrayList();
						}
						
						if (!ochList.isEmpty() || !additionList.isEmpty()) {
							amt = exportAppendix(osw, ih, envelopeNr, additionList, ochList);
							totalinvoiceAmountPerEnvelope += ABSNumberUtils.round(amt,2);
							type = "A";
						}
						ochList = null;
						additionList = null;
					}
					
					// The log line is written after the export so its type shows "A" when an
					// appendix was added.
					writeInvoiceInfo(proxyPL, logProcessing, ih, envelopeNr, type);
					if(docuware != null) {
						updateForDocuware = docuware.createIndexFileForInvoicesTrans(null, ih.getID(), false);
					}
					// Standalone invoices are passed as the first ID. The consolidated branch
					// below passes its ID second, with -1 in the unused slot.
					pdInvoiceHeader.updateInvoicesForRotaFormAndDocuware(ih.getID(), -1, currentDate, updateForDocuware&&hasExportToDocuware);
				}
				
				// A consolidated parent always gets a fresh envelope. prevDebtorID is reset so the
				// next standalone invoice also starts a new envelope, even for the same debtor.
				if (ih.getParentInvoiceHeaderID() == ih.getID())
				{
					if (envelopeNr != 0) {
						sbuff = getRecord_T(envelopeNr, totalinvoiceAmountPerEnvelope);
						osw.write(sbuff);
						totalinvoiceAmountPerEnvelope = 0.0;
					}
					envelopeNr++;
					prevDebtorID = -1;
					
					// The log type is "C" plus the layout code, for example "C2".
					String layout = ih.getFormLayoutCode()!=null?ih.getFormLayoutCode().trim():"";
					type = "C"+layout;
					writeInvoiceInfo(proxyPL, logProcessing, ih, envelopeNr, type);
						
					if ("1".equals(layout))
					{	
						amt = exportConsolidatedInvoice_Layout1(proxyPL, osw, ih, envelopeNr);
					}
					else if ("2".equals(layout))
					{
						amt = exportConsolidatedInvoice_Layout2(osw, ih, envelopeNr);
					}
					else
					{
						// Any layout other than 1 or 2 is exported as layout 3. The code is stored
						// on the header so the N4 record prints 3.
						ih.setFormLayoutCode("3");
						amt = exportConsolidatedInvoice_Layout3(proxyPL, osw, ih, envelopeNr);
					}
					totalinvoiceAmountPerEnvelope += ABSNumberUtils.round(amt,2);
					if(docuware != null) {
						updateForDocuware = docuware.createIndexFileForConsInvoicesTrans(null, ih.getID(), false);
					}
					pdInvoiceHeader.updateInvoicesForRotaFormAndDocuware(-1, ih.getID(), currentDate, updateForDocuware&&hasExportToDocuware);
				}
				
				// Processed invoices are removed as the loop goes, so the list is empty once the
				// loop ends.
				it.remove();
				if (proxyPL != null) {
					proxyPL.incrementBar();
				}
			}
	
			// Closes the last open envelope. If only child invoices were fetched, no envelope was
			// opened and no T record is written.
			if (envelopeNr != 0) {
				sbuff = getRecord_T(envelopeNr, totalinvoiceAmountPerEnvelope);
				osw.write(sbuff);
				totalinvoiceAmountPerEnvelope = 0.0;
			}
			
			sbuff = getRecord_Z();
			osw.write(sbuff);
			
			// The streams are closed, which flushes all records, before the footer is logged. The
			// finally block closes them again, and a second close of an already closed stream has
			// no effect.
			if(osw != null) osw.close();
			if(fos != null) fos.close();
			
			// The footer's checksum line receives n3_invoiceamt, the same total that goes into the
			// Z record, not the checkSumAmount field.
			writeFooterInfo(proxyPL, logProcessing, cou, realTotalAmount, n3_invoiceamt);
		}
		finally
		{
	        try
	        {
	        	if(osw != null) osw.close();
	    		if(fos != null) fos.close();
	        }
	        catch (Exception e)
	        {
	             // ignored
	        }
			closeLogAndEndPL(proxyPL, logProcessing);
		}
	}
	
	/**
	 * Appendix with no sub-invoice sequence and the standard N4 layout.
	 */
	private double exportAppendix(OutputStreamWriter osw, InvoiceHeader ih, int envelopeNr, ArrayList additionList, ArrayList ochList) throws IOException
	{
		return exportAppendix(osw, ih, envelopeNr, additionList, ochList, 0);
	}
	private double exportAppendix(OutputStreamWriter osw, InvoiceHeader ih, int envelopeNr, ArrayList additionList, ArrayList ochList, int subInvoiceSeqNr) throws IOException
	{
		return exportAppendix(osw, ih, envelopeNr, additionList, ochList, subInvoiceSeqNr, false);
	}
	/**
	 * Writes an appendix (wearer additions as S3 records, residual values as S4 records) under its
	 * own N1–N4 header, with N4 type 4 unless isConsLayout3 forces type 2. It returns 0 when both
	 * lists are empty or null, otherwise the sum of the amounts it wrote.
	 */
	private double exportAppendix(OutputStreamWriter osw, InvoiceHeader ih, int envelopeNr, ArrayList additionList, ArrayList ochList, int subInvoiceSeqNr, boolean isConsLayout3) throws IOException
	{
		boolean noData = false;
		if (additionList == null || additionList.isEmpty()) {
			noData = true;
		}
		else {
			noData = false;
		}
		
		if (noData)
		{
			if (ochList == null || ochList.isEmpty()) {
				noData = true;
			}
			else {
				noData = false;
			}
		}
		if (noData) {
			return 0.0;
		}
		
		
		double amt = 0.0;
		String sbuff = "";
		
		// header records are only counted once they are actually written
		String nbuff = getRecord_N1(ih, envelopeNr)+getRecord_N2(ih, envelopeNr)+getRecord_N3(ih, envelopeNr)+getRecord_N4(ih, envelopeNr, subInvoiceSeqNr, true, isConsLayout3);
		// The header is built up front but counted only when it is written. It is emitted at most
		// once: before the first printed S3 record, or when the residual-value block is reached.
		numberOfRecordsInFile -= 4;
		numberOfRecordsInEnvelope -= 4;
		
		double price = 0.0;
		double amount = 0.0;
		
		Iterator it = null;
		if (additionList != null)
		{
			InvoiceLineAddition ila = null;
			it = additionList.iterator();
			while (it.hasNext())
			{
				ila = (InvoiceLineAddition)it.next();
				// The amount is computed the same way getRecord_S3 computes it: rounded price
				// times rounded quantity times distinct weeks. Price 2.50, quantity 3 and 2 weeks
				// give 15.00.
				amount = ABSNumberUtils.round(ABSNumberUtils.round(ila.getInvoiceLine().getPrice(),2)*ABSNumberUtils.round(ila.getQuantity(),0)*ila.getNumberOfDistinctWeeks(),2);
				
				// Lines of type 18 and lines not marked extended are never printed in the
				// appendix.
				if (ila.getInvoiceLine().getInvoiceLineType().getType() == 18 || !ila.isExtended()) {
					continue;
				}
				else
				if (ila.getPlantSuppressPrinting() == 0) {
					if (amount == 0) {
						continue;
					}
					sbuff = getRecord_S3(ila, envelopeNr);
					if (!"".equals(nbuff)) {
						osw.write(nbuff);
						numberOfRecordsInFile += 4;
						numberOfRecordsInEnvelope += 4;
						nbuff = "";
					}
					osw.write(sbuff);
					amt += amount;
				}
				else
				if (ila.getPlantSuppressPrinting() == 1) {
					if (!(amount != 0 || ABSNumberUtils.round(ila.getQuantity(),0) != 0)) {
						continue;
					}
					sbuff = getRecord_S3(ila, envelopeNr);
					if (!"".equals(nbuff)) {
						osw.write(nbuff);
						numberOfRecordsInFile += 4;
						numberOfRecordsInEnvelope += 4;
						nbuff = "";
					}
					osw.write(sbuff);
					amt += amount;
				}
				else {
					sbuff = getRecord_S3(ila, envelopeNr);
					if (!"".equals(nbuff)) {
						osw.write(nbuff);
						numberOfRecordsInFile += 4;
						numberOfRecordsInEnvelope += 4;
						nbuff = "";
					}
					osw.write(sbuff);
					amt += amount;
				}
			}
		}
		
		// A non-null residual list writes the header here even when the list is empty. This means
		// the header appears whenever additions were present but none of them was printed.
		if (ochList != null)
		{
			OutOfCirculationHistory och = null;
			if (!"".equals(nbuff)) {
				osw.write(nbuff);
				numberOfRecordsInFile += 4;
				numberOfRecordsInEnvelope += 4;
				nbuff = "";
			}
			it = ochList.iterator();
			while (it.hasNext())
			{
				och = (OutOfCirculationHistory)it.next();
				sbuff = getRecord_S4(envelopeNr, och, ih.getDebtor().getLanguage());
				osw.write(sbuff);
				price = och.getAmount();
				// Unlike the S3 amounts, this product is added without rounding. The S4 record
				// prints it rounded to two decimals.
				amount = och.getQuantity()*ABSNumberUtils.round(price,2);
				amt += amount; 
			}
		}
		return amt;
	}
	
	/**
	 * Layout 1 writes the consolidated header, then one S2 summary record for every child, and
	 * then each child as a full normal invoice numbered 1, 2, 3 in the same envelope. The amount
	 * returned includes both the child pay amounts from the S2 pass and the child line amounts
	 * from the detail pass.
	 */
	private double exportConsolidatedInvoice_Layout1(ProxyCallbackProgressListener proxyPL, OutputStreamWriter osw, InvoiceHeader ih, int envelopeNr)
	throws IOException, ServerArchipelException
	{
		double amt = 0.0;
		String sbuff = "";
		
		ArrayList childs = null;
		
		// This header is written unconditionally, so its four records stay counted with no
		// correction.
		sbuff = getRecord_N1(ih, envelopeNr)+getRecord_N2(ih, envelopeNr)+getRecord_N3(ih, envelopeNr)+getRecord_N4(ih, envelopeNr, 0, false);
		osw.write(sbuff);
		
		childs = pdInvoiceHeader.getChildInvoicesRotaformExport(ih.getID());
		if(childs == null) childs = new ArrayList();
		
		sbuff = "";
		InvoiceHeader cih = null;
				
		String type 			       = "";
		
		ArrayList additionList = null;
		ArrayList ochList = null;
		
		Iterator itLines = childs.iterator();
		StringBuilder sbuffSB = new StringBuilder();
		// The first pass over the children only builds S2 records. The iterator is not used to
		// remove them, so the second pass can walk the same list again.
		while (itLines.hasNext())
		{
			cih = (InvoiceHeader)itLines.next();
			sbuffSB.append(getRecord_S2(cih, envelopeNr));

			amt += ABSNumberUtils.round(cih.getPayThisAmount(),2);
			totalInvoiceAmount += ABSNumberUtils.round(cih.getPayThisAmount(),2);
		}
		sbuff += sbuffSB.toString();
		
		osw.write(sbuff);
		
		type = "";
		int cihIt = 1;
		itLines = childs.iterator();
		while (itLines.hasNext())
		{
			cih = (InvoiceHeader)itLines.next();
			// Each child is written with N4 type 3, and cihIt becomes its sequence number.
			amt += exportNormalInvoice(osw, cih, envelopeNr, cihIt);
			checkSumAmount += ABSNumberUtils.round(cih.getPayThisAmount(),2);
			// The appendix is gated by the child's customer, but its addition and residual lines
			// are fetched by the consolidated invoice's ID and the parent's debtor language.
			boolean hasAppendix = pdCustomerInvoiceAppendix.checkAppendixExistsForCustomer(cih.getCustomer().getID(), 19);
			if(hasAppendix)
			{
				additionList = pdInvoiceLine.getLinesRotaformExport_Additions(ih.getID());
				ochList = pdOutOfCirculationHistory.getLinesRotaformExport_ResidValue(ih.getID(), ih.getDebtor().getLanguage());
				
				if (ochList == null) {
					ochList = new ArrayList();
				}				
				if (additionList == null) {
					additionList = new ArrayList();
				}
				
				if (!ochList.isEmpty() || !additionList.isEmpty()) {
					amt += exportAppendix(osw, ih, envelopeNr, additionList, ochList, cihIt);
					type = "A";
				}
				ochList = null;
				additionList = null;
			}
			
			writeInvoiceInfo(proxyPL, logProcessing, cih, envelopeNr, type);
			cihIt++;
			itLines.remove();
		}
		childs.clear();
		return amt;
	}
	/**
	 * Layout 2 writes the consolidated invoice's own lines as S1 records under one parent header.
	 * The header is written only if at least one line passes the print filter.
	 */
	private double exportConsolidatedInvoice_Layout2(OutputStreamWriter osw, InvoiceHeader ih, int envelopeNr)
	throws IOException, ServerArchipelException
	{
		double amt = 0.0;
		InvoiceLine il = null;
		String sbuff = "";
		ArrayList invoiceLines = null;
		
		String nbuff = getRecord_N1(ih, envelopeNr)+getRecord_N2(ih, envelopeNr)+getRecord_N3(ih, envelopeNr)+getRecord_N4(ih, envelopeNr, 0, false);
		numberOfRecordsInFile -= 4;
		numberOfRecordsInEnvelope -= 4;
		
		invoiceLines = pdInvoiceLine.getLinesRotaformExport_ConsInvoice(ih.getID(), ih.getDebtor().getLanguage());
		if(invoiceLines == null) invoiceLines = new ArrayList();

		sbuff = "";
		
		StringBuilder sbuffSB = new StringBuilder();
		Iterator itLines = invoiceLines.iterator();
		while (itLines.hasNext())
		{
			il = (InvoiceLine)itLines.next();
			double amount = ABSNumberUtils.round(il.getAmount(),NO_OF_DECIMALS);
			// This is the same print filter as for normal invoices: type 18 and non-extended lines
			// are skipped, service 0 needs a non-zero amount, service 1 needs a non-zero amount or
			// rounded quantity, and any other service value always prints.
			if (il.getInvoiceLineType().getType() != 18 && il.isExtend())
			{
				if (il.getService() == 0) {
					if (amount != 0) {
						sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
						amt += ABSNumberUtils.round(il.getAmount(),2);
					}
				}
				else
				if (il.getService() == 1) {
					if (amount != 0 || ABSNumberUtils.round(il.getBilledQty(),0) != 0) {
						sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
						amt += ABSNumberUtils.round(il.getAmount(),2);
					}
				}
				else {
					sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
					amt += ABSNumberUtils.round(il.getAmount(),2);
				}
			}	
			itLines.remove();
		}
		sbuff += sbuffSB.toString();
		// An empty line buffer leaves the header unwritten, so the preceding subtraction removes
		// its four records from the counts.
		if(!"".equals(sbuff)) {
			osw.write(nbuff);
			numberOfRecordsInFile += 4;
			numberOfRecordsInEnvelope += 4;
		}
		osw.write(sbuff);

		invoiceLines.clear();
		return amt;
	}
	/**
	 * Layout 3 writes one block for each child invoice in the consolidated invoice's envelope.
	 * Each block has the parent's N1, the child's N2, an N3 combining child data with the parent's
	 * date and amounts, and an N4 of type 2 carrying the child's sequence number, followed by the
	 * child's lines and an optional appendix.
	 */
	private double exportConsolidatedInvoice_Layout3(ProxyCallbackProgressListener proxyPL, OutputStreamWriter osw, InvoiceHeader ih, int envelopeNr)
	throws IOException, ServerArchipelException
	{
		double amt = 0.0;
		InvoiceLine il = null;
		String sbuff = "";
		String sbuffH = "";
		ArrayList invoiceLines = null;
		
		// N1 is built and counted only once, then reused as text for every child.
		sbuffH = getRecord_N1(ih, envelopeNr);

		// get child invoices
		ArrayList childs = new ArrayList();
		childs = pdInvoiceHeader.getChildInvoicesRotaformExport(ih.getID());
		if(childs == null) childs = new ArrayList();
		
		ArrayList additionList = null;
		ArrayList ochList = null;
		String type = "";
		
		InvoiceHeader cih = null;
		int cihIt = 1;

		Iterator it = childs.iterator();
		
		while (it.hasNext())
		{			
			cih = (InvoiceHeader)it.next();
			
			// Passing the parent as the N3 consolidated invoice adds the parent's pay amount to
			// n3_invoiceamt once for every child.
			String nbuff = sbuffH+getRecord_N2(cih, envelopeNr)+getRecord_N3(cih, envelopeNr, ih)+getRecord_N4(ih, envelopeNr, cihIt, false, true);
			// This keeps the reused N1 counted once per block. Child 1 counts N1 plus N2–N4, which
			// is 4; later children count N2–N4 plus this 1, which is also 4. The subtraction then
			// brings each block to 0 until its header is written.
			if (cihIt > 1) {
				numberOfRecordsInFile += 1;
				numberOfRecordsInEnvelope += 1;
			}
			numberOfRecordsInFile -= 4;
			numberOfRecordsInEnvelope -= 4;
			
			// Lines are fetched by the child's ID but described in the parent's debtor language.
			invoiceLines = pdInvoiceLine.getLinesRotaformExport_ConsInvoiceLayout3(cih.getID(), ih.getDebtor().getLanguage());
			if(invoiceLines == null) invoiceLines = new ArrayList();

			sbuff = "";
			StringBuilder sbuffSB = new StringBuilder();
			Iterator itLines = invoiceLines.iterator();
			while (itLines.hasNext())
			{
				il = (InvoiceLine)itLines.next();
				double amount = ABSNumberUtils.round(il.getAmount(),NO_OF_DECIMALS);
				if (il.getInvoiceLineType().getType() != 18 && il.isExtend())
				{
					if (il.getService() == 0) {
						if (amount != 0) {
							sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
							amt += ABSNumberUtils.round(il.getAmount(),2);
						}
					}
					else
						if (il.getService() == 1) {
							if (amount != 0 || ABSNumberUtils.round(il.getBilledQty(),0) != 0) {
								sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
								amt += ABSNumberUtils.round(il.getAmount(),2);
							}
						}
						else {
							sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
							amt += ABSNumberUtils.round(il.getAmount(),2);
						}
				}	
				itLines.remove();
			}
			sbuff += sbuffSB.toString();
			if(!"".equals(sbuff)) {
				osw.write(nbuff);
				numberOfRecordsInFile += 4;
				numberOfRecordsInEnvelope += 4;
			}
			osw.write(sbuff);
	
			invoiceLines.clear();
			
			
			// Begin add appendix
			// ------------------
			type = "";
			// The appendix is written after each child's lines and uses the parent's ID for its
			// data. It also uses the Layout 3 N4 form, with type 2 and the child sequence number.
			boolean hasAppendix = pdCustomerInvoiceAppendix.checkAppendixExistsForCustomer(cih.getCustomer().getID(), 19);
			if(hasAppendix)
			{
				additionList = pdInvoiceLine.getLinesRotaformExport_Additions(ih.getID());
				ochList = pdOutOfCirculationHistory.getLinesRotaformExport_ResidValue(ih.getID(), ih.getDebtor().getLanguage());
				
				if (ochList == null) {
					ochList = new ArrayList();
				}				
				if (additionList == null) {
					additionList = new ArrayList();
				}
				
				if (!ochList.isEmpty() || !additionList.isEmpty()) {
					amt += exportAppendix(osw, ih, envelopeNr, additionList, ochList, cihIt, true);
					type = "A";
				}
				ochList = null;
				additionList = null;
			}
			
			writeInvoiceInfo(proxyPL, logProcessing, cih, envelopeNr, type);
			//----------------------
			// End add appendix
			
			
			cihIt++;
			it.remove();
		}

		return amt;
	}
	private double exportNormalInvoice(OutputStreamWriter osw, InvoiceHeader ih, int envelopeNr)
				throws IOException, ServerArchipelException
	{
		return exportNormalInvoice(osw, ih, envelopeNr, 0);
	}
	/**
	 * Writes one invoice's S1 lines under its N1–N4 header and returns the sum of the printed line
	 * amounts. The header is written only if at least one line passes the filter, and
	 * subInvoiceSeqNr appears in N4 only when the invoice is a child.
	 */
	private double exportNormalInvoice(OutputStreamWriter osw, InvoiceHeader ih, int envelopeNr, int subInvoiceSeqNr)
		throws IOException, ServerArchipelException
	{
		double amt = 0.0;
		InvoiceLine il = null;
		String sbuff = "";
		ArrayList invoiceLines = null;

		String nbuff = getRecord_N1(ih, envelopeNr)+getRecord_N2(ih, envelopeNr)+getRecord_N3(ih, envelopeNr)+getRecord_N4(ih, envelopeNr, subInvoiceSeqNr, false);
		numberOfRecordsInFile -= 4;
		numberOfRecordsInEnvelope -= 4;
		
		invoiceLines = pdInvoiceLine.getLinesRotaformExport_NormalInvoice(ih.getID(), ih.getDebtor().getLanguage());
		if(invoiceLines == null) invoiceLines = new ArrayList();
		
		sbuff = "";
		
		Iterator itLines = invoiceLines.iterator();
		StringBuilder sbuffSB = new StringBuilder();
		while (itLines.hasNext())
		{
			il = (InvoiceLine)itLines.next();
			// Links each line to its header, because getRecord_S1 reads the billing weeks and the
			// in-advance state through that link.
			il.setInvoiceHeader(ih);
			double amount = ABSNumberUtils.round(il.getAmount(),NO_OF_DECIMALS);
			if (il.getInvoiceLineType().getType() != 18 && il.isExtend())
			{
				if (il.getService() == 0) {
					if (amount != 0) {
						sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
						amt += ABSNumberUtils.round(il.getAmount(),2);
					}
				}
				else
					if (il.getService() == 1) {
						if (amount != 0 || ABSNumberUtils.round(il.getBilledQty(),0) != 0) {
							sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
							amt += ABSNumberUtils.round(il.getAmount(),2);
						}
					}
					else {
						sbuffSB.append(getRecord_S1(il, envelopeNr, ih.getDebtor().getLanguage()));
						amt += ABSNumberUtils.round(il.getAmount(),2);
					}
			}	
			itLines.remove();
		}

		sbuff += sbuffSB.toString();
		// Nothing is written for an invoice without printable lines, and the corrected counters
		// then stay unchanged.
		if(!"".equals(sbuff)) {
			osw.write(nbuff);
			numberOfRecordsInFile += 4;
			numberOfRecordsInEnvelope += 4;
		}
		osw.write(sbuff);
		
		invoiceLines.clear();
		return amt;
	}
	
	/**
	 * Logs the export date, user, optional date range and full output path, followed by a two-row
	 * column header and a dash rule. Its column widths match the rows from writeInvoiceInfo.
	 */
	private void writeHeaderInfo(ProxyCallbackProgressListener proxyPL, FileWriter fw, String printFileName, java.sql.Date currentDate, String userName, java.sql.Date minDate, java.sql.Date maxDate, String dirPath)
	{
		if(proxyPL == null && fw == null) return;
		
		String hlp = "";
		
		hlp = res.getString("exportDate")+" "+dateFormat.format(currentDate);
		showMessage(proxyPL, fw, hlp);

		hlp = res.getString("user")+" "+userName;
		showMessage(proxyPL, fw, hlp);
		
		// The range line appears only when both dates are given, which is the case only for
		// date-range exports.
		if(minDate != null && maxDate != null) {
			hlp = res.getString("from")+" "+dateFormat.format(minDate)+" "+res.getString("to")+" "+dateFormat.format(maxDate);
			showMessage(proxyPL, fw, hlp);
		}
		
		hlp = res.getString("filename")+" "+dirPath+java.io.File.separator+printFileName;
		showMessage(proxyPL, fw, hlp);
		
		hlp = " ";
		showMessage(proxyPL, fw, hlp);
		
		hlp = formatString(res.getString("plant1"),   COL1)+" "+formatString(res.getString("bu1"),COL2)+" "+formatString(res.getString("invNr1"),COL3)+" "+formatString("",COL4)
			  +" "+formatString(res.getString("billto1"),COL5,true)+" "+formatString(res.getString("delto1"),COL6,true)+" "+formatString(res.getString("invAmt1"),COL7,true)+" "+formatString(res.getString("Env1"),COL8,true)+" "+formatString(res.getString("type"),COL9);
		showMessage(proxyPL, fw, hlp);
		
		hlp = formatString(res.getString("plant2"),   COL1)+" "+formatString(res.getString("bu2"),COL2)+" "+formatString(res.getString("invNr2"),COL3)+" "+formatString(res.getString("date"),COL4)
			  +" "+formatString(res.getString("billto2"),COL5,true)+" "+formatString(res.getString("delto2"),COL6,true)+" "+formatString(res.getString("invAmt2"),COL7,true)+" "+formatString(res.getString("Env2"),COL8,true)+" "+formatString("",COL9);
		showMessage(proxyPL, fw, hlp);
		
		// Every column gets its width plus one dash for the separating space, except the last. For
		// example, COL1 = 6 gives seven dashes.
		hlp = formatString("",(COL1+1),DASH)+formatString("",(COL2+1),DASH)+formatString("",(COL3+1),DASH)+formatString("",COL4+1,DASH)+formatString("",COL5+1,DASH)+formatString("",COL6+1,DASH)+formatString("",COL7+1,DASH)+formatString("",COL8+1,DASH)+formatString("",COL9,DASH);
		showMessage(proxyPL, fw, hlp);
	}
	
	/**
	 * Logs one fixed-column row per invoice. Child invoices of a consolidated invoice show a blank
	 * amount column, so only standalone and consolidated amounts appear as figures.
	 */
	private void writeInvoiceInfo(ProxyCallbackProgressListener proxyPL, FileWriter fw, InvoiceHeader ih, int envelopeNr, String type)
	{
		if(proxyPL == null && fw == null) return;
		
		String hlp = "";
		
		hlp =		formatString(ih.getInvoiceBusinessUnit().getPlant().getCode(), 			COL1)
				+" "+formatString(ih.getInvoiceBusinessUnit().getCode(),       				COL2)
				+" "+formatString(nf0.format(ih.getInvoiceNumber()),		   				COL3)
				+" "+formatString(dateFormat.format(ih.getInvoiceDate()), 	   				COL4)
				+" "+formatString(nf0.format(ih.getDebtor().getNumber()), 	   				COL5,true)
				+" "+formatString(nf0.format(ih.getCustomer().getNumber()),    				COL6,true)
				+((ih.getParentInvoiceHeaderID() != -1 && ih.getParentInvoiceHeaderID() != ih.getID()) ?
						((" "+formatString(" ",COL7))+" ") :
						((" "+formatString(numberFormatAmount.format(ABSNumberUtils.round(ih.getPayThisAmount(),2)), COL7,true))+" "))+	   
				formatString(nf0.format(envelopeNr),										COL8,true)+" "+
				formatString(type,															COL9);
		showMessage(proxyPL, fw, hlp);
		
		cou++;
	}
	
	/**
	 * Logs the dash rule, invoice count, total, checksum and total record count. The record count
	 * includes the Z record, because the Z record is built before the footer is written.
	 */
	private void writeFooterInfo(ProxyCallbackProgressListener proxyPL, FileWriter fw, long numberOfExportedInvoices, double totalInvoiceAmount, double checkSumAmount)
	{
		if(proxyPL == null && fw == null) return;
		
		String hlp = "";
		
		hlp = formatString("",(COL1+1),DASH)+formatString("",(COL2+1),DASH)+formatString("",(COL3+1),DASH)+formatString("",COL4+1,DASH)+formatString("",COL5+1,DASH)+formatString("",COL6+1,DASH)+formatString("",COL7+1,DASH)+formatString("",COL8+1,DASH)+formatString("",COL9,DASH);
		showMessage(proxyPL, fw, hlp);
		
		hlp = res.getString("nrOfinvoices")+" "+nf0.format(numberOfExportedInvoices);
		showMessage(proxyPL, fw, hlp);
		
		hlp = res.getString("totInvAmt")+" "+numberFormatAmount.format(totalInvoiceAmount);
		showMessage(proxyPL, fw, hlp);

		hlp = res.getString("checksumAmt")+" "+numberFormatAmount.format(checkSumAmount);
		showMessage(proxyPL, fw, hlp);

		hlp = res.getString("totNrOfRecords")+" "+nf0.format(numberOfRecordsInFile);
		showMessage(proxyPL, fw, hlp);
	}
	
	/*
	 * A RECORD
	 * -----------------------------------
	 * Identification Record definition
	 */
	// Specification A Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (A1)
	// 3 10	 		3 10 			8	 	Export date
	// 11 474		11 474	 		464	 	Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_A()
	{
		// The A record also counts toward the first envelope, so the first T record's count
		// includes it.
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "A"+"1";
		
		sbuf += dateFormat2.format(currentDate);
		// filler
		sbuf += formatString(" ", 464);
		
		return sbuf+CRLF;
	}
	
	
	/*
	 * N RECORD
	 * -----------------------------------
	 * Invoice Record definitions
	 */

	// Specification N1 Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (N1)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 20	 		9 20	 		12	 	Invoice number
	// 21 100 		21 100 			80	 	Individual/Plant name
	// 101 140		101 140 		40	 	Debtor contact person
	// 141 170		141 170 		30	 	Address delivery/invoice
	// 171 175		171 175 		5	 	House number
	// 176 181		176 181 		6	 	House number addition
	// 182 196		182 196 		15	 	Postcode
	// 197 226		197 226 		30	 	City
	// 227 474		227 474 		248	 	Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_N1(InvoiceHeader ih, int envelopeNr)
	{
		// Builds the N1 record with debtor name, contact and address. Envelope 7 is written as
		// "000007" and invoice number 123 as "000000000123".
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "N"+"1";

		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		sbuf = sbuf + formatString(nf0.format(ih.getInvoiceNumber()), 12, true, '0');
		sbuf = sbuf + formatString(ih.getDebtor().getName(), 80);
		sbuf = sbuf + formatString(ih.getContactPerson().getName(), 40);
		sbuf = sbuf + formatString(ih.getAddress().getStreet(), 30);
		// A house number of zero or less is written as five spaces instead of zeros.
		sbuf = sbuf + (ih.getHouseNumber() > 0 ? formatString(nf0.format(ih.getHouseNumber()), 5, true, '0') : formatString("", 5, true, ' '));
		sbuf = sbuf + formatString(ih.getHouseNumberExt(), 6);
		sbuf = sbuf + formatString(ih.getAddress().getZipCode(), 15);
		sbuf = sbuf + formatString(ih.getAddress().getCity(), 30);
		// filler
		sbuf = sbuf + formatString(" ", 248);
		
		return sbuf+CRLF;
	}
		
	// Specification N2 Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (N2)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 88	 		9 88	 		80	 	Customer name
	// 89 128		89 128 			40	 	Invoice contact person
	// 129 158		129 158 		30	 	Address / customer visit
	// 159 163		159 163 		5	 	House number
	// 164 168		164 168 		5	 	House number addition
	// 169 183		169 183 		15	 	Postcode
	// 184 213		184 213 		30	 	City
	// 214 474		214 474 		261	 	Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_N2(InvoiceHeader ih, int envelopeNr)
	{
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "N"+"2";

		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		sbuf = sbuf + formatString(ih.getCustomer().getName(), 80);
		// The invoice contact person is repeated here only when debtor and customer are the same
		// party; otherwise the field is blank.
		if(ih.getDebtor().getID() == ih.getCustomer().getID()){
			sbuf = sbuf + formatString(ih.getContactPerson().getName(), 40);
		}
		else {
			sbuf = sbuf + formatString(" ", 40);
		}
		sbuf = sbuf + formatString(ih.getCustomer().getVisitAddress().getStreet(), 30);
		// The house number and addition fields are always blank in N2.
		sbuf = sbuf + formatString(" ", 5);
		sbuf = sbuf + formatString(" ", 5); 
		sbuf = sbuf + formatString(ih.getCustomer().getVisitAddress().getZipCode(), 15);
		sbuf = sbuf + formatString(ih.getCustomer().getVisitAddress().getCity(), 30);
		// filler
		sbuf = sbuf + formatString(" ", 261);
		
		return sbuf+CRLF;
	}
		
	// Specification N3 Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (N3)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 38	 		9 38	 		30	 	Customer order number
	// 39 78		39 78 			40	 	Financial administration contact person
	// 79 93		79 93 			15	 	VAT number
	// 94 133		94 133 			40	 	Payment description
	// 134 145		134 145 		12	 	Debtor number
	// 146 153		146 153 		8	 	Invoice date
	// 154 162 		154 162 		9	 	Billed amount excl. VAT
	// 163 171 		163 171 		9	 	VAT amount VAT
	// 172 180 		172 180 		9	 	Billed amount incl. VAT
	// 181 474 		181 474 		294 	Invoice comments
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_N3(InvoiceHeader ih, int envelopeNr)
	{
		return getRecord_N3(ih, envelopeNr, null);
	}
	/**
	 * consInvoice is non-null only in Layout 3. It then supplies the payment terms, invoice date
	 * and the three amounts, while the order number, contact, VAT number, debtor number and
	 * comments still come from ih.
	 */
	private String getRecord_N3(InvoiceHeader ih, int envelopeNr, InvoiceHeader consInvoice)
	{
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "N"+"3";

		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		sbuf = sbuf + formatString(ih.getPurchaseOrder(), 30);
		sbuf = sbuf + formatString(ih.getDebtor().getCustomerBillingInfo().getCollectionResponsible().getName(), 40);
		// The VAT number is right-aligned and zero-padded, so a short value gains leading zeros. A
		// value longer than 15 characters is cut from the right.
		sbuf = sbuf + formatString(ih.getDeltoCustVATNumber(), 15, true, '0');
		if (consInvoice != null) {
			sbuf = sbuf + formatString(removeCrLF(getPaymentTermsDescription(consInvoice)), 40);
		}
		else {
			sbuf = sbuf + formatString(removeCrLF(getPaymentTermsDescription(ih)), 40);
		}
		sbuf = sbuf + formatString(nf0.format(ih.getDebtor().getNumber()), 12, true, '0');
		if (consInvoice != null) {
			sbuf = sbuf + dateFormat2.format(consInvoice.getInvoiceDate());
			sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(consInvoice.getTotalAmountExclVAT(),2)), 9, true, '0');
			// VAT is the rounded pay amount minus the rounded excluding-VAT amount. Pay 121.00 and
			// excluding 100.00 give 21.00, padded to nine characters as 000021.00 (or with a
			// comma, depending on the locale).
			sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(consInvoice.getPayThisAmount(),2) - ABSNumberUtils.round(consInvoice.getTotalAmountExclVAT(),2)), 9, true, '0');
			sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(consInvoice.getPayThisAmount(),2)), 9, true, '0');
			n3_invoiceamt += ABSNumberUtils.round(consInvoice.getPayThisAmount(),2);
		}
		else {
			sbuf = sbuf + dateFormat2.format(ih.getInvoiceDate());
			sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(ih.getTotalAmountExclVAT(),2)), 9, true, '0');
			sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(ih.getPayThisAmount(),2) - ABSNumberUtils.round(ih.getTotalAmountExclVAT(),2)), 9, true, '0');
			sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(ih.getPayThisAmount(),2)), 9, true, '0');
			n3_invoiceamt += ABSNumberUtils.round(ih.getPayThisAmount(),2);
		}
		// invoice comments
		sbuf += formatString(removeCrLF(ih.getInvoiceComments()), 294);
		
		return sbuf+CRLF;
	}
	
	/**
	 * Normally returns the stored payment-terms description. When isBNL is set and the terms type
	 * is 1 or 6, it builds a fixed text instead, with the net days right-aligned in two
	 * characters: 7 days gives " 7", 30 gives "30".
	 */
	private String getPaymentTermsDescription(InvoiceHeader ih) {
		String ret = ih.getPaymentTermsDescription();
		if (isBNL) {
			int days = ih.getNetPaymentDays();
			switch(ih.getPaymentTermsType()) {
				case 1:
					ret = "Betaling binnen "+formatString(String.valueOf(days), 2, true, ' ')+" dagen na factuurdatum";
					break;
				case 6:
					ret = "Autom. incasso "+formatString(String.valueOf(days), 2, true, ' ')+" dagen na factuurdatum";
					break;
			}
		}
		return ret;
	}
	
	// Specification N4 Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (N4)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 14	 		9 14	 		6	 	Layout invoice (Box 1-7)
	// 15 15 		15 15 			1	 	Invoice type
	// 16 18		16 18 			3	 	Sequence number normal invoice
	// 19 78		19 78 			60	 	Plant name
	// 79 108 		79 108 			30	 	Address plant
	// 109 123		109 123 		15	 	Postcode
	// 124 153		124 153 		30	 	City
	// 154 168		154 168 		15	 	Phone
	// 169 183		169 183 		15	 	Fax number
	// 184 474 		184 474 		291 	Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_N4(InvoiceHeader ih, int envelopeNr, int subInvoiceSeqNr, boolean fromInvoiceAppendix)
	{
		return getRecord_N4(ih, envelopeNr, subInvoiceSeqNr, fromInvoiceAppendix, false);
	}
	/**
	 * N4 type is 1 for standalone, 2 for a consolidated parent and 3 for a child, based on the
	 * parent ID. Appendix headers use 4. isConsLayout3 overrides the type to 2 and always prints
	 * the sequence number; otherwise only type 3 prints it and all others print 000.
	 */
	private String getRecord_N4(InvoiceHeader ih, int envelopeNr, int subInvoiceSeqNr, boolean fromInvoiceAppendix, boolean isConsLayout3)
	{
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "N"+"4";

		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		sbuf = sbuf + formatString(ih.getFormLayoutCode(), 6);
		int type = 4;
		if(!fromInvoiceAppendix)
		{
			if (ih.getParentInvoiceHeaderID() == -1) {
				type = 1;
			}
			if (ih.getParentInvoiceHeaderID() == ih.getID()) {
				type = 2;
			}
			if (ih.getParentInvoiceHeaderID() != ih.getID() && ih.getParentInvoiceHeaderID() != -1) {
				type = 3;
			}
		}
		
		// Layout 3 and its appendices print the child number here, for example 002 for the second
		// child.
		if(isConsLayout3) {
			type = 2;
			sbuf = sbuf + formatString(nf0.format(type), 1, true, '0');
			sbuf = sbuf + formatString(nf0.format(subInvoiceSeqNr), 3, true, '0');
		}
		else {
			sbuf = sbuf + formatString(nf0.format(type), 1, true, '0');
			sbuf = sbuf + formatString(nf0.format(type == 3 ? subInvoiceSeqNr : 0), 3, true, '0');
		}
		sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getName(), 60);
		sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getAddress().getStreet(), 30);
		sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getAddress().getZipCode(), 15);
		sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getAddress().getCity(), 30);

		sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getPhoneNo(), 15);
		sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getFaxNo(), 15);
		// filler
		sbuf = sbuf + formatString(" ", 291);
		
		return sbuf+CRLF;
	}

	/*
	 * S RECORD
	 * -----------------------------------
	 * Invoice line Record definition
	 */
	
	private boolean isInvoiceInAdvance(InvoiceHeader ih) {
		// An invoice counts as billed in advance when its header has a next-period start date.
		return (ih.getNextPeriodStartDate() != null);
	}
	
	private boolean isLineInAdvance(InvoiceLine il)
	{
		// Only lines of type 1 and subtype 7 on an in-advance invoice take the next period's
		// weeks.
		return (isInvoiceInAdvance(il.getInvoiceHeader()) && il.getInvoiceLineType().getType() == 1 && il.getInvoiceLineSubType() == 7L);
	}
	
	// Specification S1 Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (S1)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 11	 		9 11	 		3	 	Sequence number of invoice line 
	// 12 13 		12 13 			2	 	Invoice line type
	// 14 15		14 15 			2	 	Invoice line sub type
	// 16 55		16 55 			40	 	Service description
	// 56 67 		56 67 			12	 	Article number
	// 68 107		68 107 			40	 	Article description
	// 108 109 		108 109 		2	 	Beginning of billing period
	// 110 111 		110 111 		2	 	End of billing period
	// 112 113 		112 113 		2	 	Number of weeks billed
	// 114 119		114 119 		6	 	Billed quantity
	// 120 128		120 128 		9	 	Article price per unit excl. VAT
	// 129 133 		129 133 		5	 	Invoice line discount percentage (max. 100.00)
	// 134 142 		134 142 		9	 	Invoiced amount excl. VAT
	// 143 146 		143 146 		4	 	Index
	// 147 474 		147 474 		328 	Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_S1(InvoiceLine il, int envelopeNr, Language language)
	{
		// Builds the S1 line record. Fixed literal texts replace the line-type description for
		// type 1/subtype 8 and for type 10 (three specific subtypes, then a generic one); other
		// types use the localized description of the line type.
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "S"+"1";
		
		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		sbuf = sbuf + formatString(nf0.format(il.getLineNumber()), 3, true, '0');
		sbuf = sbuf + formatString(nf0.format(il.getInvoiceLineType().getType()), 2, true, '0');
		sbuf = sbuf + formatString(nf0.format(il.getInvoiceLineSubType()), 2, true, '0');
		
		String hlp = "";
		if (il.getInvoiceLineType().getType() == 1 && il.getInvoiceLineSubType() == 8L) {
			hlp = "Naberekeningen";
		}
		else
		if (il.getInvoiceLineType().getType() == 10 && il.getInvoiceLineSubType() == 26L) {
			hlp = "Omzetting";
		}
		else
		if (il.getInvoiceLineType().getType() == 10 && il.getInvoiceLineSubType() == 27L) {
			hlp = "Vervang";
		}
		else
		if (il.getInvoiceLineType().getType() == 10 && il.getInvoiceLineSubType() == 28L) {
			hlp = "Inhouding";
		}
		else
		if (il.getInvoiceLineType().getType() == 10) {
			hlp = "Restwaarde";
		}
		else {
			hlp = il.getInvoiceLineType().getDescription(language).getDescription();
		}
		sbuf = sbuf + formatString(hlp, 40);
		hlp = "";
		// Types 10, 12 and 16 get a blank article number.
		if (il.getInvoiceLineType().getType() != 10 && il.getInvoiceLineType().getType() != 12
				&& il.getInvoiceLineType().getType() != 16) {
			hlp = il.getCode();
		}
		else {
			hlp = "";
		}
		sbuf = sbuf + formatString(hlp, 12);
		sbuf = sbuf + formatString(il.getDescription(), 40);
		
		int startWeek = 0;
		int endWeek = 0;
		int noOfWeeks = 0;
		
		boolean isLineInAdvance = isLineInAdvance(il);
		double billedQty = ABSNumberUtils.round(il.getBilledQty(), 0); 
		
		double price = ABSNumberUtils.round(il.getPrice(),2);
		
		// line types 24 and 25 carry no billing period
		if (il.getInvoiceLineType().getType() != 24 && il.getInvoiceLineType().getType() != 25) {
			if (isLineInAdvance) {
				startWeek = il.getInvoiceHeader().getNextPeriodStartWeek();
				endWeek = il.getInvoiceHeader().getNextPeriodEndWeek();
				noOfWeeks = il.getInvoiceHeader().getNextPeriodNoWeeks();
			}
			else {
				startWeek = il.getInvoiceHeader().getStartWeek();
				endWeek = il.getInvoiceHeader().getEndWeek();
			}
		}

		// For lines that are not billed in advance, the weeks-billed field stays 00, because
		// noOfWeeks is set only on the in-advance path.
		sbuf = sbuf + formatString(nf0.format(startWeek), 2, true, '0');
		sbuf = sbuf + formatString(nf0.format(endWeek), 2, true, '0');
		sbuf = sbuf + formatString(nf0.format(noOfWeeks), 2, true, '0');
		
		// quantity per week for lines billed in advance
		if (il.getInvoiceLineType().getType() != 24 && il.getInvoiceLineType().getType() != 25 && isLineInAdvance
				&& noOfWeeks != 0) {
			// In-advance quantities are printed per week. 12 units over 4 weeks print as 000003;
			// 10 over 4 gives 2.5, which the integer formatter rounds half-even to 2.
			billedQty = billedQty/noOfWeeks;
		}
		sbuf = sbuf + formatString(nf0.format(billedQty), 6, true, '0');
		// Type 10 lines always print a zero unit price, but their amount is kept.
		if (il.getInvoiceLineType().getType() == 10) {
			price = 0;
		}
		sbuf = sbuf + formatString(numberFormatAmount.format(price), 9, true, '0');
		// The discount field is only five characters wide. 12.50 fits exactly; a longer formatted
		// value is cut from the right.
		sbuf = sbuf + formatString(numberFormatAmount.format(il.getDiscountPercentage()), 5, true, '0');
		
		double amount = ABSNumberUtils.round(il.getAmount(),2);
		
		sbuf = sbuf + formatString(numberFormatAmount.format(amount), 9, true, '0');
		// The index field carries the product price factor. It is four spaces when the line is not
		// a product line or when the factor is -999.
		if (il instanceof InvoiceLineProduct && ((InvoiceLineProduct)il).getPriceFactor() != -999) {
			int pf = ((InvoiceLineProduct)il).getPriceFactor();
			sbuf = sbuf + formatString(nf0.format(pf), 4, true, '0');
		}
		else {
			sbuf = sbuf + formatString(" ", 4);
		}
		// filler
		sbuf = sbuf + formatString(" ", 328);
		
		return sbuf+CRLF;
	}
	
	// Specification S2 Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (S2)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 20	 		9 20	 		12	 	Invoice number
	// 21 32 		21 32 			12	 	Customer number
	// 33 112	 	33 112 			80	 	Customer name
	// 113 121		113 121 		9	 	Amount to pay
	// 122 474		122 474		    353		Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_S2(InvoiceHeader childInvoice, int envelopeNr)
	{
		// Builds the S2 record, a one-line summary of a child invoice inside a Layout 1
		// consolidated envelope: number, customer and rounded pay amount.
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "S"+"2";
		
		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		sbuf = sbuf + formatString(nf0.format(childInvoice.getInvoiceNumber()), 12, true, '0');
		sbuf = sbuf + formatString(nf0.format(childInvoice.getCustomer().getNumber()), 12, true, '0');
		sbuf = sbuf + formatString(childInvoice.getCustomer().getName(), 80);
		sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(childInvoice.getPayThisAmount(),2)), 9, true, '0');
		// filler 
		sbuf = sbuf + formatString(" ", 353);
		
		return sbuf+CRLF;
	}
		
	// Specification S3 Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (S3)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 11	 		9 11	 		3	 	Sequence number of invoice line
	// 12 51 		12 51 			40	 	Wearer
	// 52 63 		52 63 			12	 	Article number
	// 64 103 		64 103 			40	 	Article description
	// 104 105, 	104 105, 		2	 	Week
	// 106 107 		106 107 		2	 	Number of weeks billed
	// 108 113		108 113 		6	 	Quantity
	// 114 122		114 122 		9	 	Article price per unit excl.VAT
	// 123 131		123 131 		9	 	Article amount
	// 132 474 		132 474 		343 	Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_S3(InvoiceLineAddition ila,  int envelopeNr)
	{
		// Builds the S3 record for one wearer addition. Its amount is computed exactly as
		// exportAppendix sums it, so the printed and summed values agree.
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "S"+"3";
		
		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		sbuf = sbuf + formatString(nf0.format(ila.getInvoiceLine().getLineNumber()), 3, true, '0');
		sbuf = sbuf + formatString(ila.getWearerEmployment().getWearer().getFullName(), 40);
		sbuf = sbuf + formatString(ila.getInvoiceLine().getCode(), 12);
		sbuf = sbuf + formatString(ila.getInvoiceLine().getDescription(), 40);
		sbuf = sbuf + formatString(nf0.format(ila.getWeek()), 2, true, '0');
		sbuf = sbuf + formatString(nf0.format(ila.getNumberOfDistinctWeeks()), 2, true, '0');
		sbuf = sbuf + formatString(nf0.format(ABSNumberUtils.round(ila.getQuantity(),0)), 6, true, '0');	
		sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(ila.getInvoiceLine().getPrice(),2)), 9, true, '0');
		
		double amt = ABSNumberUtils.round(ABSNumberUtils.round(ila.getInvoiceLine().getPrice(),2)*ABSNumberUtils.round(ila.getQuantity(),0)*ila.getNumberOfDistinctWeeks(),2);
		
		sbuf = sbuf + formatString(numberFormatAmount.format(amt), 9, true, '0');
		// filler
		sbuf = sbuf + formatString(" ", 343);
		
		return sbuf+CRLF;
	}
	
	// Specification S4 Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (S4)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 11	 		9 11	 		3	 	Sequence number of invoice line, always 000
	// 12 51 		12 51 			40	 	Out of circulation reason description
	// 52 91 		52 91 			40	 	Wearer
	// 92 103 		92 103 			12	 	Article number
	// 104 143 		104 143 		40	 	Article description
	// 144 145 		144 145 		2	 	Week
	// 146 151		146 151 		6	 	Quantity
	// 152 160		152 160 		9	 	Article price per unit excl.VAT
	// 161 169 		161 169 		9	 	Article amount
	// 170 474 		170 474 		305 	Spaces
	//  
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_S4(int envelopeNr, OutOfCirculationHistory och, Language language)
	{
		// Builds the S4 record for one residual-value line. The reason and product descriptions
		// come in the debtor's language, and the line sequence field is fixed at 000.
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "S"+"4";
		
		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		sbuf = sbuf + formatString(nf0.format(0), 3, true, '0');
		sbuf = sbuf + formatString(och.getReasonCode().getDescription(language).getDescription(), 40);
		sbuf = sbuf + formatString(och.getWearerEmployment().getWearer().getFullName(), 40);
		sbuf = sbuf + formatString(och.getProduct().getCode(), 12);
		sbuf = sbuf + formatString(och.getProduct().getDescription(language).getDescription(), 40);
		sbuf = sbuf + formatString(nf0.format(och.getOutOfCircWeek()), 2, true, '0');	
		sbuf = sbuf + formatString(nf0.format(och.getQuantity()), 6, true, '0');
		double price = och.getAmount();
		// Quantity times the unit price rounded to two decimals. Quantity 2 at 4.995 gives 2 ×
		// 5.00 = 10.00, provided the rounding utility rounds halves up.
		double amount = (och.getQuantity()*ABSNumberUtils.round(price,2));
	
		sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(price,2)), 9, true, '0');
		sbuf = sbuf + formatString(numberFormatAmount.format(ABSNumberUtils.round(amount,2)), 9, true, '0');
		// filler
		sbuf = sbuf + formatString(" ", 305);
		
		return sbuf+CRLF;
	}
	
	/*
	 * T RECORD
	 * -----------------------------------
	 * Invoice amount per envelope (debtor) Record definition
	 */

	// Specification T Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (T1)
	// 3 8	 		3 8	 			6	 	Sequence number of envelope
	// 9 14	 		9 14	 		6	 	Number of records per envelope
	// 15 23 		15 23 			9	 	Total invoice amount for this envelope
	// 24 474 		24 474 			451 	Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_T(int envelopeNr, double totalInvoiceAmountPerEnvelope)
	{
		// Builds the T record that closes an envelope with its record count and the sum of amounts
		// returned by the export methods.
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "T"+"1";
		
		sbuf = sbuf + formatString(nf0.format(envelopeNr), 6, true, '0');
		// The count includes this T record and everything since the previous T. An envelope with
		// N1–N4, three S1 records and the T prints 000008, or 000009 in the first envelope, which
		// also contains the A record.
		sbuf = sbuf + formatString(nf0.format(numberOfRecordsInEnvelope), 6, true, '0');
		sbuf = sbuf + formatString(numberFormatAmount.format(totalInvoiceAmountPerEnvelope), 9, true, '0');
		// filler
		sbuf = sbuf + formatString(" ", 451);
		
		// The reset makes the next envelope's count start from zero.
		numberOfRecordsInEnvelope = 0;

		return sbuf+CRLF;
	}
	
	/*
	 * Z RECORD
	 * -----------------------------------
	 * End Record definition
	 */

	// Specification Z Record
	// -----------------------------------
	// From			To				Length	Contents
	// Position		Position
	// 1 2	 		1 2	 			2	 	Record code (Z1)
	// 3 8	 		3 8	 			6	 	Total number of records
	// 9 20	 		9 20	 		12	 	Total invoice amount
	// 21 474 		21 474 			454 	Spaces
	// -----------------------------------
	// Total 							474
	// -----------------------------------
	private String getRecord_Z()
	{	
		// Builds the closing Z record. Its count includes the Z record itself, so A + one envelope
		// of 8 + Z prints 000010.
		numberOfRecordsInFile++;
		numberOfRecordsInEnvelope++;
		
		String sbuf = "Z"+"1";
		
		sbuf = sbuf + formatString(nf0.format(numberOfRecordsInFile), 6, true, '0');
		// The file total is the N3 pay-amount sum, zero-padded to twelve characters.
		sbuf = sbuf + formatString(numberFormatAmount.format(n3_invoiceamt), 12, true, '0');
		// filler
		sbuf += formatString(" ",454);

		return sbuf+CRLF;
	}
	
	
	/*
	 *  Format String(all parameters)
	 *  - Remark: when the existing string is larger than the required length, the string is cut off 
	 */
	 private String formatString(String str, int strLen, boolean rightAlign)
	 {
		return formatString(str, strLen, rightAlign, ' ');
	 }
	 
	 /**
	  * Null becomes empty. The value is cut to strLen first and then trimmed, so inner text can
	  * lose its edges. For example, "  abcdef" with length 4 becomes "  ab", then "ab", then "ab
	  * ". Right alignment pads on the left, so "12" with length 6 and '0' gives "000012".
	  */
	 private String formatString(String str, int strLen, boolean rightAlign, char filler)
	 {
		String hlp = str; 
		
		if (hlp == null) hlp = "";
		
		if (hlp.length() > strLen)
		{
			hlp = hlp.substring(0, strLen);
		}
		if (rightAlign){
			hlp = ABSStringUtils.LeftPad(hlp.trim(), strLen, filler);
		}
		else {
			hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, filler);
		}
		
		return hlp;
	 }
	 
	 
	 /*
	 *  Format String (string, length)
	 */
	 private String formatString(String str, int strLen)
	 {
		return formatString(str, strLen, false, ' ');
	 }
	 
	 private String formatString(String str, int strLen, char filler)
	 {
		return formatString(str, strLen, false, filler);
	 }
	 
	 /**
	  * A negative number is rendered as padding only. For an oversized value, truncLeft keeps the
	  * rightmost digits (1234567 with length 4 gives "4567"); otherwise the leftmost digits are
	  * kept ("1234").
	  */
	 private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft)
	 {
	 	String hlp = String.valueOf(nr);
	 	if (nr < 0) hlp = "";
	 	hlp = hlp.trim();
	 	if (hlp.length() > strLen) {
	 		if(truncLeft) {
	 			hlp = hlp.substring(hlp.length() - strLen, hlp.length());
	 		}
	 		else {
	 			hlp = hlp.substring(0,strLen);
	 		}
	 	}
	 	
	 	if (leadZero) {
	 		hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
	 	}
	 	else {
		 	hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
	 	}
	 	return hlp;
	 }
	 
	 /**
	  * Zero with ifZeroReturnSpaces gives an all-space field. Shorter values are right-aligned
	  * with spaces, and longer ones are cut from the right, so 12345.67 in 6 characters becomes
	  * "12345.".
	  */
	 private String formatAmount(double amount, int noOfChars, boolean ifZeroReturnSpaces)
	 {
	 	String hlp = "";	
	 	if (amount == 0 && ifZeroReturnSpaces) {
	 		hlp = "";
	 	}
	 	else {
	 		hlp = numberFormatAmount.format(amount);
	 	}
	 		
	 	if (hlp.trim().length() < noOfChars) {
	 		hlp = ABSStringUtils.LeftPad(hlp.trim(), noOfChars, ' ');
	 	}
	 		
	 	if (hlp.length() > noOfChars) {
	 		hlp = hlp.substring(0,noOfChars);
	 	}
	 	
	 	return hlp;
	 }
	 
	 /**
	  * Null becomes empty. Every CR and LF is removed, so text that spans several lines is joined
	  * without separators.
	  */
	 private String removeCrLF(String input)
	 {
	 	String sbuf = "";	
	 	if (input == null) {
			return "";
	 	}
	 	sbuf = input.replace(LF, "");
	 	sbuf = sbuf.replace(CR, "");
	 	sbuf = sbuf.replace(CRLF, "");
	 	return sbuf;
	 }
	 
	 
	 /**
	  * Sends the text to the callback and appends it to the log when either one exists. A failed
	  * log write is only recorded and does not stop the export.
	  */
	 protected void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null) proxyPL.setMessage(message);
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}
	 
	/**
	 * Same routing as showMessage, but it goes to the callback's error channel. Callers decide
	 * whether the run continues afterwards.
	 */
	protected void showErrorMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null) proxyPL.setErrorMessage(message);
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	protected void showWarningMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null) proxyPL.setWarningMessage(message);
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}
	
	/**
	 * Each log entry ends with CRLF, the same line ending used in the export file.
	 */
	protected void addToLog(FileWriter fw, String message) throws IOException
	{
		fw.write(message+"\r\n");
	}
	
	/**
	 * Builds the log path from the base name plus a minute timestamp and .txt. If no log folder is
	 * configured, it uses ROTAFORMEXPORT as a relative folder, which is created first.
	 */
	protected java.io.File createLogFile(String fileName)
	{
		Calendar cal = ABSCalendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		String logMask = sdf.format(cal.getTime());
		fileName = fileName+"_"+logMask+".txt";

		String folder = null;
		
		if (ABSFolders.getInstance().getLogFolder().length() > 0) {
			folder = ABSFolders.getInstance().getLogFolder();
		}
		else {
			folder = "ROTAFORMEXPORT";
		}
		
		HelperTools.makeFolder(folder);
		return new java.io.File(folder, fileName);
	}
	
	/**
	 * Ends the callback's process first, so it is reported finished even when closing the log
	 * fails; a failure to close is only logged.
	 */
	private void closeLogAndEndPL(ProxyCallbackProgressListener proxyPL, FileWriter fw)
	{
		if(proxyPL != null) {	
			proxyPL.endProcess(session);
		}
		try {
			if(fw != null) fw.close();
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("expInvToRotaform"));
		}
	}
}
