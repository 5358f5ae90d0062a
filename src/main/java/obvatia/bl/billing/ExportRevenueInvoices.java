/*
 * Writes a semicolon-separated revenue export file for the given invoice headers. The public
 * exportInvoices reads the plant settings, builds the file name, creates the file and sends each
 * list through the private exportInvoices. For each invoice, that method loads its AR transactions
 * and has BookkeepingSystem create the ledger account records. It then writes one IH line per
 * transaction followed by one ID line per ledger account record, and resets the processed flag.
 * The line builders share floatFormat, and each sets its fraction digits before formatting, so
 * settings must be read and floatFormat configured before any line is built.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransLedgerAccounts;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a new instance, so the writer, formats and settings
 * fields below belong to one export.
 */
@Service
@Scope("prototype")
public class ExportRevenueInvoices  implements MethodObject {
	
	public static final String CRLF  = "\r\n";
	public static final String CR    = "\r";
	public static final String LF    = "\n";
	public static final String SPACE = " ";
	public static final String EMPTY = "";
	/**
	 * Field separator of every exported line; a ';' inside exported text is replaced with
	 * REPLACE_SEPARATOR so a value cannot split into two fields.
	 */
	public static final String SEPARATOR = ";";
	public static final String REPLACE_SEPARATOR = ",";
	public static final String TAB = "    "; 

	 
    /**
     * Supplies the log texts for unreadable settings, in the session language chosen by the
     * constructor.
     */
    protected ABSResourceBundle res;
	private String exportDir = null;
	private String printFileName;
	/**
	 * Encoding of the output writer, derived from the EXPORTCHARSET setting.
	 */
	private Charset asciiCharset;
	protected String charsetName = "";
	private FileOutputStream fos;
	private OutputStreamWriter osw;
	
	/**
	 * Taken when the instance is built; the language and every plant setting are read through this
	 * session's current business unit.
	 */
	private Session session =  AppServer.getCurrentSession();
	
	/**
	 * Used for date values inside the exported lines.
	 */
	protected  SimpleDateFormat dateFormat;
	protected  SimpleDateFormat dateTimeFormat;
	
	/**
	 * Used only for the file name suffixes, giving names that sort by date.
	 */
	protected  SimpleDateFormat dateFormat1;
	protected  SimpleDateFormat dateTimeFormat1;
	
	
	/**
	 * One formatter for amounts and percentages; callers set min and max fraction digits right
	 * before each format call, because the previous caller may have left a different count.
	 */
	protected  DecimalFormat   floatFormat;
	/**
	 * Only the value 2 makes header lines carry real discount percentages; any other value writes
	 * 0.00 in those fields.
	 */
	protected int creditSqueezeType;
	protected boolean exportLegacyCode;
	
	
	protected IPDARTransaction pdARTransaction;
	protected IPDTaxGroup pdTaxGroup;
	protected IPDCountry pdCountry;
	protected IPDARTransLedgerAccounts 	   pdARTransLedgerAccounts;
	
	/**
	 * Fixed at construction, so the date or date-time file name suffix shows when this instance
	 * was created.
	 */
	private Date currentDate = null;
	
	/**
	 * 0 gives '.' as the decimal sign and any other value gives ','; it is also passed on to the
	 * VAT percentage formatting.
	 */
	protected int decimalSeparator;
	
	/**
	 * When 1, every detail line gets an extra sales area field at its end.
	 */
	protected int settingInternalBU;
	
	/**
	 * 1 appends the date to the file name, 2 appends date and time, and any other value leaves the
	 * name unchanged.
	 */
	protected int finExportFileNameSuffix;
	
	 
	
	
	public ExportRevenueInvoices() throws ServerArchipelException {
		res = ABSResourceBundle.getBundle("ExportRevenueInvoices_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	
		dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		dateTimeFormat1 = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		currentDate = new  Date(ABSCalendar.getInstance().getTime().getTime());
	}
	
	/**
	 * Each setting is read in its own try block, so one unreadable setting is only logged and
	 * replaced by its default (0, false or null) while the remaining settings are still read.
	 */
	private void readSystemSettings()  {
		int chset =0;
		try{			
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"EXPORTCHARSET");
		}
		catch (Exception  ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " EXPORTCHARSET");
			chset = 0;
		}
		// A failed EXPORTCHARSET read falls back to 0 here, so the charset comes from whatever the
		// helper maps 0 to.
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);
		
		// Cleared before reading so that an unreadable setting leaves it null and the export later
		// stops before any file is created.
		exportDir = null;
		try{
			exportDir = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),"FINEXPORTDIRECTORY");
		} 
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " FINEXPORTDIRECTORY");
			exportDir = null;
		}
		

		finExportFileNameSuffix = 0;
		try{
			 finExportFileNameSuffix = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"FINEXPORTFILENAMESUFFIX");
		} 
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " FINEXPORTFILENAMESUFFIX");
			 finExportFileNameSuffix = 0;
		}

		try{
			printFileName = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),"FINEXPREVENUEFILENAME");
		} 
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " FINEXPREVENUEFILENAME");
			printFileName = null;
		}
		
		try{
			creditSqueezeType = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"CREDITSQUEEZETYPE");
		} 
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " CREDITSQUEEZETYPE");
			creditSqueezeType = 0;
		}
		
		try{
			exportLegacyCode = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),"FINEXPORTLEGACYCODE");
		} 
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " FINEXPORTLEGACYCODE");
			exportLegacyCode = false;
		}
		
		
		try{
			decimalSeparator = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"EXPBOOKKEEPINGDECIMALSIGN");
		} 
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " EXPBOOKKEEPINGDECIMALSIGN");
			decimalSeparator = 0;
		}
		
		try{
			settingInternalBU = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"INTERNALBUSINESSUNIT");
		} 
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " INTERNALBUSINESSUNIT");
			settingInternalBU = 0;
		}
		
	}

	/**
	 * Integer division of the week number by four, plus one: weeks 1 to 3 give period 1, weeks 4
	 * to 7 give 2, and week 52 gives 14.
	 */
	private int getInvoicePeriodNumber( Date date ) {
		return ABSDateUtils.getWeekNumber(date)/4 + 1;
	}
	
	/**
	 * Handles each invoice in two steps: first the ledger account records are created for its
	 * transactions, then its lines are written to osw and its transactions are reset.
	 */
	private void exportInvoices( ProxyCallbackProgressListener proxyPL, ArrayList invoiceHeader, OutputStreamWriter osw ) throws ServerArchipelException {
		InvoiceHeader        ih        = null;
		ARTransaction        ar        = null;
		InvoiceHeader        arInvoiceHeader        = null;
		ARTransLedgerAccounts 	   atLedgerAccount;
		Iterator it;
		Iterator itAr;
		Iterator itLines;
		String line = "";
		ArrayList allArTrans = null;
		 
		try {
			BookkeepingSystem bookkeepingSystem       = Main.getBean(BookkeepingSystem.class);
		
			it = invoiceHeader.iterator();
				//first generate the ledger account records of the transactions
			while (it.hasNext())
			{
				ih =(InvoiceHeader)it.next();
				// Loads the AR transactions of this invoice; the same list is used for writing and
				// for the final flag reset.
				allArTrans = pdARTransaction.getRevenueInvoices(ih.getID());
				
				itAr = null;
				ar = null;
				if (allArTrans != null && !allArTrans.isEmpty())
				{	
					// The bookkeeping step receives new ARTransaction objects built from the
					// loaded IDs rather than the loaded objects themselves.
					ArrayList allArTrans_byIDs = new ArrayList();
					itAr = allArTrans.iterator();
					while (itAr.hasNext())
					{
						ar= new ARTransaction(((ARTransaction)itAr.next()).getID());
						allArTrans_byIDs.add(ar);
					}
					

					try{
						// This must run before the writing loop below, because the ID lines are
						// read from the ARTRANSLEDGERACCOUNTS records this step creates.
						if (proxyPL != null) proxyPL.setMessage("Create ARTRANSLEDGERACCOUNTS for artransactions belonging to invoice# "+ih.getInvoiceNumber());	
						bookkeepingSystem.processTransactions(proxyPL, allArTrans_byIDs);
						if (proxyPL != null) proxyPL.setMessage("Finished ARTRANSLEDGERACCOUNTS for artransactions belonging to invoice# "+ih.getInvoiceNumber());	
					} catch (Exception ex) {
						ExceptionHandlerServer.handle( ex );
					}
				}
				itAr = allArTrans.iterator();
			
				while (itAr.hasNext())
				{
					ar = (ARTransaction)itAr.next();
					Client client = null;
					// The client comes from the transaction's own invoice header; when present,
					// its invoice category settings take precedence over the customer's in the
					// header line.
					arInvoiceHeader = ar.getInvoiceHeader();
					if (arInvoiceHeader.getInvoiceHeaderClient() != null && arInvoiceHeader.getInvoiceHeaderClient().getClient() != null)
					{
						client = arInvoiceHeader.getInvoiceHeaderClient().getClient();
					}
					line = getInvoiceHeaderLine(ar, client,arInvoiceHeader);
					osw.write(line);
					List ledgerAcccounts = pdARTransLedgerAccounts.loadAll(ar.getID());
					if (!ledgerAcccounts.isEmpty())
					{
						itLines = ledgerAcccounts.iterator();
						while (itLines.hasNext())
						{
							atLedgerAccount =( ARTransLedgerAccounts)itLines.next();
							// Amount decimals come from the currency of the outer invoice, while
							// the customer, country, date and processing business unit come from
							// the transaction; the sales area is only looked up when
							// settingInternalBU is 1 and is passed as null otherwise.
							line = getInvoiceDetailsLine(atLedgerAccount, ih.getCurrency().getInvoiceAmountDecimals() , arInvoiceHeader.getBillToCustomer(),  arInvoiceHeader.getBillToCustomer().getCountry().getID(), ar.getArtransactionDate(), ar.getProcessBusinessUnit().getCode(),   settingInternalBU == 1 ? arInvoiceHeader.getCustomer().getSalesArea().getCode() : null);
							osw.write(line);
						}
					}
				}
				// Runs after all lines of this invoice are written, for the same list that was
				// exported.
				pdARTransaction.resetProcessedFlag(allArTrans);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
	}


	/**
	 * Entry point: reads settings, creates the export file and writes regular invoices first, then
	 * consolidated ones, through the same writer. When both lists are null, or both are empty, it
	 * returns without reading settings or touching the file system. One list null and the other
	 * empty passes both checks, so an empty file is still created.
	 */
	public void exportInvoices(ProxyCallbackProgressListener proxyPL, ArrayList invoiceHeader, ArrayList consolidateInvoiceHeader ) throws ServerArchipelException {
		try {
			if ( invoiceHeader == null && consolidateInvoiceHeader == null) return; // there is nothing to export
			if ( invoiceHeader != null && invoiceHeader.isEmpty() && consolidateInvoiceHeader != null && consolidateInvoiceHeader.isEmpty() ) return; // there is nothing to export
			
			readSystemSettings();
			
			// HALF_UP rounding without grouping; with 2 fraction digits and the ',' sign, 1234.5
			// is written as "1234,50".
			floatFormat               = new DecimalFormat("###0.0#");
			floatFormat.setRoundingMode(RoundingMode.HALF_UP);

			DecimalFormatSymbols dfs = floatFormat.getDecimalFormatSymbols();
			dfs.setDecimalSeparator(decimalSeparator == 0 ? '.' : ',');
			floatFormat.setDecimalFormatSymbols(dfs);
			
			floatFormat.setGroupingUsed(false);
			
			
			
			// Without a configured export directory, the method returns after reading the settings
			// and writes nothing.
			if ( exportDir == null || "".equals( exportDir.trim())) return;
			
			HelperTools.makeFolder(exportDir);
			
			// For example, a configured name "rev" becomes "rev_" followed by the date as
			// yyyy-MM-dd for setting 1, or by yyyy-MM-dd_HHmmss for setting 2.
			if ( finExportFileNameSuffix == 1)
			{
				printFileName = printFileName+"_"+dateFormat1.format(currentDate);
			}
			else
			if ( finExportFileNameSuffix == 2)
			{
				printFileName = printFileName+"_"+dateTimeFormat1.format(currentDate);
			}
			
			File file = new File( exportDir, printFileName );
			
			// createNewFile returns false when the file already exists; nothing is then written
			// and the existing file is left as it was. Without a suffix, a second export under the
			// same name therefore writes nothing.
			boolean ret =file.createNewFile();
			if ( ret )
			{
				fos = new FileOutputStream( file.getAbsolutePath(), false );
				osw = new OutputStreamWriter(fos, asciiCharset);
			
				if ( invoiceHeader != null && !invoiceHeader.isEmpty() )
				{
					exportInvoices( proxyPL, invoiceHeader, osw );
				}
			
				if ( consolidateInvoiceHeader != null && !consolidateInvoiceHeader.isEmpty() )
				{
					exportInvoices( proxyPL, consolidateInvoiceHeader, osw );
				}
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}finally{
			try{ if ( osw != null) osw.close(); if ( fos != null) fos.close();} catch (Exception ex){}
		}
	}
	
	
	/**
	 * Formats the VAT percentages for the bill-to country at the transaction date. Tax groups of
	 * the taxable country are used when the bill-to country is that country, otherwise the
	 * country's own groups are used. A missing taxable country becomes ID -1. On a
	 * ServerArchipelException it returns an empty string, so the header line loses those fields.
	 */
	private String determineVAT( long billToCustCountryID, Date arTranDate )
	{
		String strVAT = "";
		try{	
			floatFormat.setMinimumFractionDigits(2);
			floatFormat.setMaximumFractionDigits(2);
			Country defaultTaxableCountry = pdCountry.getTaxableCountry();
			if ( defaultTaxableCountry == null) defaultTaxableCountry = new Country(-1L);
			List<TaxGroup> taxPercentages = pdTaxGroup.loadTaxGroupsForCountry(defaultTaxableCountry.getID());
			if ( billToCustCountryID == defaultTaxableCountry.getID()){
				strVAT = BookkeepingSystem.getFormattedTaxPercentages(taxPercentages, arTranDate, decimalSeparator );
			}
			else
				strVAT = BookkeepingSystem.getFormattedTaxPercentages(pdTaxGroup.loadTaxGroupsForCountry(billToCustCountryID),arTranDate , decimalSeparator);
		}
		catch (ServerArchipelException sae )
		{
			strVAT = "";
		}
		return strVAT;
		
	}
	
	/**
	 * Builds one IH line per AR transaction: business unit, period, debtor number, date, C/D sign,
	 * currency, amount, a constant "0", payment terms code, two discount percentage/day pairs, net
	 * days, payment type, VAT, split-up code and description, start and end dates, type flag and
	 * default business unit, ending in CRLF.
	 */
	private String getInvoiceHeaderLine(ARTransaction at, Client arTransClient, InvoiceHeader ih) {
		String line = "IH";
		 
		line += SEPARATOR + at.getBusinessUnit().getCode().replace(SEPARATOR, REPLACE_SEPARATOR);
		line += SEPARATOR + getInvoicePeriodNumber( ih.getInvoiceDate() );
		line += SEPARATOR ;
		// Debtor number precedence: the client's billing debtor number unless it is -999, then the
		// legacy customer number when legacy export is on and one is set, otherwise the bill-to
		// customer number.
		if ( ih.getInvoiceHeaderClient() != null && ih.getInvoiceHeaderClient().getClient() != null && ih.getInvoiceHeaderClient().getClient().getBillingInfo() != null && ih.getInvoiceHeaderClient().getClient().getBillingInfo().getDebtorNr() != -999L )
		 
		{
			 
			line += ih.getInvoiceHeaderClient().getClient().getBillingInfo().getDebtorNr();
		}
		else
	    if (exportLegacyCode)
	    	line +=  ih.getBillToCustomer().getLegacyCustomerNumber() == null ? ""+ih.getBillToCustomer().getNumber() : ih.getBillToCustomer().getLegacyCustomerNumber();
	    else
		    line +=  ih.getBillToCustomer().getNumber();
		line += SEPARATOR + dateFormat.format( ih.getInvoiceDate() );
		// Only a negative amount is marked C; zero and positive amounts are marked D.
		if ( ih.getPayThisAmount() < 0.0 ) {
			line += SEPARATOR+"C";
		} else {
			line += SEPARATOR+"D";
		}
		line += SEPARATOR + ih.getCurrency().getCode();
		// The amount uses the currency's decimal count, so -150.5 with 2 decimals is written as
		// "-150.50".
		floatFormat.setMinimumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
		floatFormat.setMaximumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
		line += SEPARATOR + floatFormat.format( ih.getPayThisAmount() );
		line += SEPARATOR+"0";
		if (ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms() != null )
		{
			 line += SEPARATOR + ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms().getCode().replace(SEPARATOR, REPLACE_SEPARATOR);
		}
		else
		{	line += SEPARATOR;
		}
	    
		// Percentages are always written with exactly two decimals.
		floatFormat.setMinimumFractionDigits(2);
		floatFormat.setMaximumFractionDigits(2);
		
		
		// Discount percentage precedence: the client's invoice category percentage if above zero,
		// then the customer's credit squeeze percentage if above zero, otherwise the discount of
		// the customer's payment terms.
		if ( creditSqueezeType == 2) {
			
			if ( arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc() > 0.0)
				line += SEPARATOR + floatFormat.format(arTransClient.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc());
			else
			if ( ih.getBillToCustomer().getCustomerBillingInfo().getCreditSqueezePerc() > 0.0) {
				line += SEPARATOR + floatFormat.format( ih.getBillToCustomer().getCustomerBillingInfo().getCreditSqueezePerc());
			} else {
				line += SEPARATOR + floatFormat.format( ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount() );
			}
		}
		else
			line += SEPARATOR + floatFormat.format(0.0);
		
		// Discount days come from the invoice category's payment terms, otherwise from the
		// customer's payment terms, otherwise the field stays empty.
		if ( arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
				line += SEPARATOR + arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays();
			else
			if ( ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms() != null )
			{
				line += SEPARATOR + ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms().getDiscountDays() ;
			}
			else
				line += SEPARATOR ;
		if ( creditSqueezeType == 2) {
			if ( arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
					line += SEPARATOR + floatFormat.format(arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount2());
				else 
					line += SEPARATOR + floatFormat.format(ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2() );
			
		} else{
			line += SEPARATOR + floatFormat.format( 0.0 );
		}
		
		if ( arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
				line += SEPARATOR + arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays2();
		else
			if ( ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms() != null )
			{
				line += SEPARATOR + ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2() ;
			}
			else
				line += SEPARATOR ;
		
		
		if ( arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
				line += SEPARATOR + arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms().getNetPaymentDays();
		else
			if ( ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms() != null )
			{
				line += SEPARATOR + ih.getBillToCustomer().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays() ;
			}
			else
				line += SEPARATOR ;
		// The client's payment type is used only when its invoice category has a non-zero
		// invoiceTo value.
		if ( arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null  && arTransClient.getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0)
			line += SEPARATOR + arTransClient.getBillingInfo().getPaymentType();
		else
			line += SEPARATOR + ih.getBillToCustomer().getPaymentType();
		// Appended without a separator of its own, so the text returned by determineVAT is placed
		// directly after the payment type.
		line += determineVAT(ih.getBillToCustomer().getCountry().getID(), at.getArtransactionDate());
		line+= SEPARATOR + getTextToExport(ih.getSplitUpCode()) ; 
		line+= SEPARATOR + getTextToExport(ih.getSplitUpDesc()) ;
		line+= SEPARATOR + ( ih.getStartDate() != null ? dateFormat.format(ih.getStartDate()) : "");
		line+= SEPARATOR + ( ih.getEndDate() != null ? dateFormat.format(ih.getEndDate()) : "");
		// Invoice types 1 and 4 are exported as "1", and every other type as "2".
		if ( ih.getInvoiceType() == 1 || ih.getInvoiceType() == 4)
		{
			 line+= SEPARATOR + "1";
		}
		else
			line+= SEPARATOR + "2";
		
		line+= SEPARATOR + ih.getCustomer().getDefaultBU().getCode() ;
		line += CRLF;
		return line;
	}
	
	/**
	 * Returns "" for null text and replaces separators in all other text.
	 */
	private String getTextToExport(String originalText)
	{
		if ( originalText == null)
		{
			return "";
		}
		else
			return originalText.replace(SEPARATOR, REPLACE_SEPARATOR);
	}

	/**
	 * Builds one ID line per ledger account record: account or export code, amount, tax group
	 * code, tax rate, VAT flag, processing business unit, and the sales area when
	 * settingInternalBU is 1. For a taxable customer with a known country, the rate of the
	 * same-code tax group for that country is copied onto the ledger account's tax group object
	 * before the rate is written.
	 */
	private String getInvoiceDetailsLine(ARTransLedgerAccounts atLedgerAccount, int invoiceDecimals , Customer billToCustomer, long billToCountryID, Date date, String processingBU, String salesArea ) throws ServerArchipelException {
		if ( atLedgerAccount.getLedgerAccount().getTaxGroup() != null )
		{
			pdTaxGroup.loadInfo(atLedgerAccount.getLedgerAccount().getTaxGroup());
			if ( billToCountryID != -1L && billToCustomer.isTaxable() )
			{
				TaxGroup fTaxGroup = pdTaxGroup.getTaxGroupForCode(atLedgerAccount.getLedgerAccount().getTaxGroup().getCode(), billToCountryID);
				if ( fTaxGroup != null ) // there is a tax group found for the country of the customer
				{
					atLedgerAccount.getLedgerAccount().getTaxGroup().setTaxRate( fTaxGroup.getTaxRate() );
				}
			}
		}
		boolean isVatLine =  pdARTransaction.isVATLineFIBU(atLedgerAccount.getLedgerAccount().getID());
		String line = "ID";
		// A non-blank export code, after separator replacement, takes precedence over the account
		// number.
		if (atLedgerAccount.getLedgerAccount().getExportCode() != null && atLedgerAccount.getLedgerAccount().getExportCode().replace(SEPARATOR, REPLACE_SEPARATOR) != null && !("".equals(atLedgerAccount.getLedgerAccount().getExportCode().replace(SEPARATOR, REPLACE_SEPARATOR).trim())))  
		{
			line += SEPARATOR + atLedgerAccount.getLedgerAccount().getExportCode().replace(SEPARATOR, REPLACE_SEPARATOR);
		}
		else
			line += SEPARATOR + atLedgerAccount.getLedgerAccount().getAccountNumber();
		
		floatFormat.setMinimumFractionDigits(invoiceDecimals);
		floatFormat.setMaximumFractionDigits(invoiceDecimals);
		line += SEPARATOR + floatFormat.format( atLedgerAccount.getAmount() );
		// Non-taxable customers get an empty tax code field and a 0.00 rate even when the account
		// has a tax group.
		if ( atLedgerAccount.getLedgerAccount().getTaxGroup() != null && billToCustomer.isTaxable()) {
			line += SEPARATOR +  atLedgerAccount.getLedgerAccount().getTaxGroup().getCode().replace(SEPARATOR, REPLACE_SEPARATOR);
		} else {
			line += SEPARATOR ;
		}
		floatFormat.setMinimumFractionDigits(2);
		floatFormat.setMaximumFractionDigits(2);
		 
		if ( atLedgerAccount.getLedgerAccount().getTaxGroup() != null && billToCustomer.isTaxable() ) {
			// A transaction dated before the tax group's rate start date gets the old rate; one
			// dated on or after the start date gets the current rate.
			if (ABSDateUtils.compareSQLDates(date, atLedgerAccount.getLedgerAccount().getTaxGroup().getStartDateTaxRate()) < 0) {
				line += SEPARATOR + floatFormat.format( atLedgerAccount.getLedgerAccount().getTaxGroup().getOldTaxRate() );
			} else {
				line += SEPARATOR + floatFormat.format( atLedgerAccount.getLedgerAccount().getTaxGroup().getTaxRate() );
			}
		} else {
			line += SEPARATOR + floatFormat.format( 0.0 );
		}
		
		line += SEPARATOR + (isVatLine ? "Y" : "N");
		
		line += SEPARATOR + processingBU;
		// Must match the header-side choice in exportInvoices, which only looks up the sales area
		// when this setting is 1.
		if ( settingInternalBU == 1 )
		{
			line += SEPARATOR + salesArea;
		}
		line += CRLF;
		return line; 
	}

	
}
