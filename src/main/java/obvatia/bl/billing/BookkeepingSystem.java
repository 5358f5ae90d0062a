/*
 * Exports accounts-receivable transactions and debtor master data of the current plant into
 * delimited or fixed-width text files, and marks the transactions it handles with an export
 * status. exportTransactionsFibu and exportTransactionsExact each walk a list of ARTransaction
 * objects. For each invoice they write one header record and then its ledger-account records, and
 * they add gross, VAT and net to running totals. Depending on exportAccount, they then write a
 * debtor file from customers and, with the PWB module, from clients. processTransactions is a
 * separate pass that sets export status 1 on transactions whose computed total matches their
 * amount. All methods share instance state: the data-access objects, one decimal formatter whose
 * fraction digits each field sets before use, the settings read in initialize, and the static
 * column separator.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransLedgerAccounts;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDSalesArea;
import obvatia.dal.customer.PDCountry;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup a fresh instance. The captured session, the formats and the
 * flags read in initialize therefore belong to one export run. The static SEPARATOR is the
 * exception: it is shared by all instances.
 */
@Service
@Scope("prototype")
public class BookkeepingSystem implements MethodObject
{
    
    /**
     * Localised texts for progress messages, column headings and file banners. It is null until
     * initialize has run, and the setting getters below use it in their error messages.
     */
    private ABSResourceBundle res;

    /**
     * Pad character for the summary columns and for the right-aligned numeric fields of the
     * fixed-width debtor records.
     */
    protected static final char SPACE = ' ';
 
    /**
     * Written in place of any SEPARATOR found inside exported text, so a code or name cannot open
     * an extra column.
     */
    protected static final char REPLACE_SEPARATOR = ',';
   
    /**
     * Column separator for every delimited record. It is static and not final.
     * exportTransactionsFibu switches it to a comma when BOOKKEEPINGSYSTEM is 6 and
     * CSVGRIDEXPORTSEPARATOR is 1. No method here sets it back to a semicolon, so after that the
     * comma holds for every instance and every later export in the same class loader.
     */
    protected static char SEPARATOR = ';';
    
    protected static final char EXACT_SEPARATOR = ',';
 
    /**
     * Windows line ending, written after every record and banner line whatever the server
     * platform.
     */
    protected static final String NEWLINE = "\r\n";
   
    /**
     * Separates the column names in ProcessLogFile.addHeader; the data rows under those names use
     * 12-character padding instead.
     */
    private static final String TAB = "\t";

    /**
     * Indices into the running totals, used both for the double[] of the FIBU export and for the
     * List<Double> of processTransactions.
     */
    private static final int TOTAL_GROSS = 0;
    private static final int TOTAL_VAT = 1;
    private static final int TOTAL_NET = 2;
    
    /**
     * Taken when the instance is created, so every plant setting and business-unit lookup in this
     * class refers to the session that requested the bean.
     */
    protected Session session = AppServer.getCurrentSession();
    
    /**
     * Data-access objects for each entity the export touches. The methods here call load or
     * loadInfo with an entity before reading that entity's fields, so the order of those calls
     * matters wherever a field is used.
     */
    protected IPDAddress pdAddress;  

    /**
     * Loads transactions, supplies their tax amount, tax info and VAT-line flag, and stores the
     * export status set by this class.
     */
    protected IPDARTransaction pdARTransaction;

    protected IPDARTransLedgerAccounts pdARTransLedgerAccounts;

    protected IPDInvoiceHeader pdInvoiceHeader;

    protected IPDTaxGroup pdTaxGroup;

    protected IPDBusinessUnit pdBusinessUnit;

    protected IPDBankInstitution pdBankInstitution;

    protected IPDContactPerson pdContactPerson;

    protected IPDCurrency pdCurrency;

    protected IPDCustomer pdCustomer;

    protected IPDCountry pdCountry;

    protected IPDCustomerBillingInfo pdCustomerBillingInfo;

    protected IPDMarketSegment pdMarketSegment;

    protected IPDPaymentTerms pdPaymentTerms;  

    protected IPDSalesArea pdSalesArea;

    protected IPDEmployee pdEmployee;

    protected IPDPlant pdPlant;

    protected IPDClientBillingInfo pdClientBillingInfo;

    protected IPDClientContactPerson pdClientContactPerson;
    
    protected IPDDepartmentRoom pdDepartmentRoom;

    protected IPDDepartment pdDepartment;

    protected IPDDistributionPoint pdDistributionPoint;

    protected IPDDeliveryPoint pdDeliveryPoint;

    /**
     * dd-MM-yyyy, used for every date column in the FIBU header records.
     */
    protected SimpleDateFormat dateFormat;
  
    protected SimpleDateFormat dateTimeFormat;

    /**
     * Shared amount formatter with grouping off and the configured decimal sign. Callers set the
     * minimum and maximum fraction digits right before each format call, because the previous
     * caller may have left a different count, such as a currency's invoice decimals.
     */
    protected DecimalFormat floatFormat;
     
    /**
     * yyyy-MM-dd, and below yyyy-MM-dd_HHmmss, are the suffixes for export file names;
     * FINEXPORTFILENAMESUFFIX chooses between them.
     */
    protected SimpleDateFormat dateFormatFile;

    protected SimpleDateFormat dateFormatFileTimestamp;

    /**
     * Set once in initialize. Every dated file name made by one instance therefore carries the
     * same instant, however long the export runs.
     */
    private Date currentDate = null;
  
    /**
     * Only the value 2 puts real discount percentages into header and debtor records; any other
     * value writes 0.00 in those columns.
     */
    protected int creditSqueezeType;

    /**
     * Charset name that every ProcessLogFile writer opens with; initialize fills it from
     * EXPORTCHARSET.
     */
    protected String charsetName = "";
 
    /**
     * True when the PWB basis module is present. It adds client debtor records and a third
     * progress unit.
     */
    private boolean usePWB;
 
    /**
     * These company flags compare a CustomerCode constant with the application's short company
     * name. Each one switches single columns or VAT handling in the records below.
     */
    private boolean isEDE;
 
    private boolean isPHS;

    private boolean isRAS;
   
    /**
     * When 1, header and debtor records get internal business-unit columns, and line records get
     * business-unit and sales-area columns.
     */
    protected int internalBusinessUnit;
  
    /**
     * Adds the ledger line's business-unit column, just as internalBusinessUnit 1 does.
     */
    protected boolean hasWeekStatistics;

    /**
     * 0 selects a point as decimal sign; any other value selects a comma.
     */
    protected int decimalSeparator;

    /**
     * Client debtor file name from FINEXPCLIENTFILENAME. Null or the marker "_" (also the initial
     * value) means clients go into the account file and getPWBDebtorAsString uses the account-file
     * layout. Any other name gives a separate client file and the client-file layout.
     */
    private String exportClientFileName = "_";
    
    /**
     * Set at the start of exportTransactionsExact, true when BOOKKEEPINGSYSTEM is 9. It selects
     * the online line writer, the unpadded descriptions and four-digit years in formatDate.
     */
    private boolean isExactOnline;
    
    /**
     * Runs once after construction and reads everything the export methods rely on: texts, plant
     * settings, company flags, formats and module flags. The bundle must come first, because
     * getIntSystemSetting uses it when a setting cannot be read and then returns 0.
     */
    @PostConstruct
    private void initialize() throws ServerArchipelException
    {
        // The language comes from the session, the country from the server's default locale.
        res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));       
        
        creditSqueezeType = getIntSystemSetting("CREDITSQUEEZETYPE");

        internalBusinessUnit = getIntSystemSetting("INTERNALBUSINESSUNIT");
     
        isEDE = CustomerCode.EDE.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        isPHS = CustomerCode.PHS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        isRAS = CustomerCode.RAS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());

        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        dateFormatFile = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatFileTimestamp = new SimpleDateFormat("yyyy-MM-dd'_'HHmmss");
        // java.sql.Date built from milliseconds keeps the time of day, which the HHmmss file-name
        // suffix relies on.
        currentDate = new Date(ABSCalendar.getInstance().getTime().getTime());

        // The pattern ###0.0# gives at least one and at most two decimals, rounding half up. For
        // example, 7.125 becomes 7.13 and 2.5 stays 2.5. The export methods later widen or narrow
        // the decimals per field.
        floatFormat = new DecimalFormat("###0.0#");
        floatFormat.setRoundingMode(RoundingMode.HALF_UP);

        decimalSeparator = getIntSystemSetting("EXPBOOKKEEPINGDECIMALSIGN");
        DecimalFormatSymbols dfs = floatFormat.getDecimalFormatSymbols();
        // Example: with EXPBOOKKEEPINGDECIMALSIGN 1, the amount 1234.5 formatted with two decimals
        // is written 1234,50. Grouping is disabled, so no thousands separator appears inside a
        // column.
        dfs.setDecimalSeparator(decimalSeparator == 0 ? '.' : ',');
        floatFormat.setDecimalFormatSymbols(dfs);
        floatFormat.setGroupingUsed(false);

        // A failing lookup is only logged and falls back to 0, so the export still gets the
        // charset that getCharsetForSystemSetting maps 0 to.
        int chset = 0;
        try
        {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);

        usePWB = AppServer.getInstance().hasModule(ABSModules.PWBBASIS);
     
        hasWeekStatistics = AppServer.getInstance().hasModule(ABSModules.WEEKSTATISTICS);
    }
  
    /**
     * Finds the default laundry bank and loads it with its address and country. It returns null
     * when the lookup throws ExhaustedResultSetException. Before the lookup it also loads the
     * current plant and its country's default currency. exportTransactionsFibu uses it as a gate
     * at the start; the debtor builders use it as the last fallback for laundry bank columns.
     */
    private BankInstitution getDefaultLaundryBank() throws ServerArchipelException
    {
        BankInstitution defaultLaundryBank = null;

        pdPlant.load(session.getCurrentBusinessUnit().getPlant());
        pdCurrency.loadInfo(session.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency());
        try
        {
            long idBank = HelperService.getIDByCode("BANKINSTITUTION", "DEFAULTLAUNDRYBANK", "BANKINSTITUTION_ID", "Y");
            defaultLaundryBank = new BankInstitution(idBank);
            pdBankInstitution.loadInfo(defaultLaundryBank);
            pdAddress.loadInfo(defaultLaundryBank.getAddress());
            pdCountry.loadInfo(defaultLaundryBank.getCountry());
        }
        catch (ExhaustedResultSetException e)
        {
            defaultLaundryBank = null;
        }
        return defaultLaundryBank;
    }
 
    /**
     * Returns exactly three tax-rate columns for the first three tax groups, each led by a
     * separator. Each group gives its old rate when date lies before the group's rate start date,
     * and its current rate otherwise. Missing groups give empty columns. Example with a point as
     * decimal sign: groups at 21 and 9 give ";21.0;9.0;", and a null list gives ";;;". It builds
     * its own formatter, so it can be called statically without touching floatFormat.
     */
    public static String getFormattedTaxPercentages(List<TaxGroup> taxPercentages, Date date, int decimalSeparator) 
    {
        String strVAT = "";

        DecimalFormat floatFormat = new DecimalFormat("###0.0#");
        floatFormat.setRoundingMode(RoundingMode.HALF_UP);
        DecimalFormatSymbols dfs = floatFormat.getDecimalFormatSymbols();
        dfs.setDecimalSeparator(decimalSeparator == 0 ? '.' : ',');
        floatFormat.setDecimalFormatSymbols(dfs);
        floatFormat.setGroupingUsed(false);

        if (taxPercentages != null)
        {

            // Groups after the third are ignored by the count check in the loop condition.
            Iterator it = taxPercentages.iterator();
            int count = 0;
            StringBuilder strVATSB = new StringBuilder();
            while (it.hasNext() && count < 3)
            {
                TaxGroup taxGroup = (TaxGroup) it.next();
                // A comparison result below zero means the transaction date lies before the start
                // date of the current rate.
                if (ABSDateUtils.compareSQLDates(date, taxGroup.getStartDateTaxRate()) < 0)
                {
                    strVATSB.append(SEPARATOR);
                    strVATSB.append(floatFormat.format(taxGroup.getOldTaxRate()));
                }
                else
                {
                    strVATSB.append(SEPARATOR);
                    strVATSB.append(floatFormat.format(taxGroup.getTaxRate()));
                }
                count++;
            }
            // Pads up to three columns so the caller's record keeps a fixed number of fields.
            for (int i = count; i < 3; i++)
            {
                strVATSB.append(SEPARATOR);
            }
            strVAT += strVATSB.toString();
        }
        else
        {
            strVAT = strVAT + SEPARATOR + SEPARATOR + SEPARATOR;
        }
        return strVAT;
    }

    /**
     * Runs the whole FIBU export for the given transactions. It checks the default laundry bank
     * and the tax setup, and resolves file names from plant settings. Through processARTransaction
     * it writes header and ledger records per transaction, then a totals row, then debtor records.
     * exportAccount 0 stops after the transactions; 1 exports all debtors and, with PWB, all
     * client debtors; 2 exports only the debtors and clients collected while processing.
     * Exceptions are reported to the listener and logged rather than rethrown.
     */
    public void exportTransactionsFibu(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount) throws ServerArchipelException
    {
        // Wraps the callback, so progress, messages and the final endProcess reach the caller's
        // listener.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        ProcessLogFile exportFile = null;
        ProcessLogFile exportAccFile = null;
        ProcessLogFile exportClientFile = null;
        ProcessLogFile logFile = null;
        try
        {
            proxyPL.startProcess();

            // Without a default laundry bank the export stops before any file is opened; the
            // finally block still ends the progress process.
            if (getDefaultLaundryBank() == null)
            {
                proxyPL.setErrorMessage(res.getString("msgDefaultLaundryBank"));
                return;
            }

            // With US tax definition only one taxable country is allowed. The exception thrown
            // below is caught by the catch at the end and shown as the error message.
            boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
            if (isTaxDefinitionUS && PDCountry.getNumberOfTaxableCountries() > 1)
            {
                throw new ServerArchipelException("Export transaction to Fibu can not be started because tax is defined for multiple countries !");
            }

            String exportDirName = getStringSystemSetting("FINEXPORTDIRECTORY");
            String exportFileName = getStringSystemSetting("FINEXPORTFILENAME");
            String exportAccFileName = getStringSystemSetting("FINEXPACCFILENAME");
            // Kept in a field because getPWBDebtorAsString, called later, chooses its layout from
            // it.
            exportClientFileName = getStringSystemSetting("FINEXPCLIENTFILENAME");
            int suffix = getIntSystemSetting("FINEXPORTFILENAMESUFFIX");

            // Suffix 0 uses the configured name as it is; 1 and 2 insert the date, or the date and
            // time, before the extension. Example: INV.csv with suffix 1 becomes INV_, then the
            // yyyy-MM-dd date, then .csv. Only these three values create the export file.
            if (suffix == 0)
            {
                exportFile = new ProcessLogFile(exportDirName, exportFileName);
            }
            else if (suffix == 1)
            {
                // The upper-case extension is looked for first. An index of 0 counts as not found,
                // so a name that is only the extension gets the suffix and .csv appended.
                int idx = exportFileName.indexOf(".CSV");
                if (idx <= 0)
                {
                    idx = exportFileName.indexOf(".csv");
                }
                if (idx > 0)
                {
                    exportFile = new ProcessLogFile(exportDirName, exportFileName.substring(0, idx) + "_" + dateFormatFile.format(currentDate) + ".csv");
                }
                else
                {
                    // A name without either extension keeps its whole text and gets .csv added
                    // after the suffix.
                    exportFile = new ProcessLogFile(exportDirName, exportFileName + "_" + dateFormatFile.format(currentDate) + ".csv");
                }
            }
            else if (suffix == 2)
            {
                int idx = exportFileName.indexOf(".CSV");
                if (idx <= 0)
                {
                    idx = exportFileName.indexOf(".csv");
                }
                if (idx > 0)
                {
                    exportFile = new ProcessLogFile(exportDirName, exportFileName.substring(0, idx) + "_" + dateFormatFileTimestamp.format(currentDate) + ".csv");
                }
                else
                {
                    exportFile = new ProcessLogFile(exportDirName, exportFileName + "_" + dateFormatFileTimestamp.format(currentDate) + ".csv");
                }
            }

            boolean exportLegacyCode = getBooleanSystemSetting("FINEXPORTLEGACYCODE");
            // Read directly from AppServer, not through getIntSystemSetting, so a failing lookup
            // is not turned into 0 but ends the export in the catch blocks.
            int bookKeepingSystem = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BOOKKEEPINGSYSTEM");

            // Process log with a timestamped name under the log folder's processes directory; it
            // mirrors every message shown to the user.
            logFile = new ProcessLogFile("ExportInvoices");

            logFile.start();

            // Progress units: one for the transactions, one more for the debtor accounts, and a
            // third for client debtors when PWB is active. Each section ends with incrementBar.
            if (exportAccount == 0)
            {
                proxyPL.setNoOfUnitsBar(1);
            }
            else
            {
                if (usePWB)
                {
                    proxyPL.setNoOfUnitsBar(3);
                }
                else
                {
                    proxyPL.setNoOfUnitsBar(2);
                }
            }

            ArrayList accounts = new ArrayList();
            ArrayList clients = new ArrayList();
            // BOOKKEEPINGSYSTEM 6 gets its own heading and may switch the static separator to a
            // comma before any record is written. Every later record, including the
            // getFormattedTaxPercentages output, then uses the comma.
            if (bookKeepingSystem != 6)
            {
                showMessage(proxyPL, logFile, res.getString("Export_AR_Invoices_to"));
            }
            else
            {
                showMessage(proxyPL, logFile, res.getString("ExportARInvoices_Aspect4"));
                if (getIntSystemSetting("CSVGRIDEXPORTSEPARATOR") == 1)
                {
                    SEPARATOR = ',';
                }
            }
            showMessage(proxyPL, logFile, res.getString("Started_at") + ABSDateUtils.getDateTime());
            showMessage(proxyPL, logFile, "------------------------------------------------------------------------");
            showMessage(proxyPL, logFile, ABSStringUtils.LeftPad(res.getString("Invoice"), 12) + ABSStringUtils.LeftPad(res.getString("Date"), 12) + ABSStringUtils.LeftPad(res.getString("Customer_1"), 12)
                    + ABSStringUtils.LeftPad(res.getString("Gross_Amount"), 12) + ABSStringUtils.LeftPad(res.getString("VAT_Amount"), 12) + ABSStringUtils.LeftPad(res.getString("Net_amount"), 12));
            showMessage(proxyPL, logFile, "------------------------------------------------------------------------");

            // Opening the export file before the first record keeps addMessageLine from writing
            // its heading block into the export.
            exportFile.start();
            // Running totals indexed by the TOTAL constants; processARTransaction adds to this
            // same array.
            double[] totals =
            {
                0.0, 0.0, 0.0
            };

            // Two decimals until the first header record resets the digits to the currency's
            // invoice decimals.
            floatFormat.setMinimumFractionDigits(2);
            floatFormat.setMaximumFractionDigits(2);

            // Without a configured taxable country, ID -1 is used. Tax groups are then loaded for
            // that ID, and every bill-to country is compared with it.
            Country defaultTaxableCountry = pdCountry.getTaxableCountry();

            if (defaultTaxableCountry == null)
            {
                defaultTaxableCountry = new Country(-1L);
            }

            // Loaded once and reused for every bill-to customer in the default taxable country;
            // customers elsewhere get their own country's groups per transaction.
            List<TaxGroup> taxPercentages = pdTaxGroup.loadTaxGroupsForCountry(defaultTaxableCountry.getID());
            proxyPL.setNoOfSubunitsBar(arTransactions.size());
            Iterator it = arTransactions.iterator();

            // processARTransaction takes the next element from this same iterator itself, so the
            // loop condition here is its only hasNext check. The call is made on self(this), and
            // the method is annotated to commit in a new transaction.
            while (it.hasNext())
            {
                self(this).processARTransaction(totals, period, exportAccount, proxyPL, exportFile, logFile, exportLegacyCode, bookKeepingSystem, accounts, clients, defaultTaxableCountry, taxPercentages, it);
            }
            // Closes the first progress unit after all transactions.
            proxyPL.incrementBar();
            showMessage(proxyPL, logFile, "------------------------------------------------------------------------");

            // Rounding to six decimals removes binary leftovers such as 0.1 + 0.2 =
            // 0.30000000000000004 before the totals are printed.
            totals[TOTAL_GROSS] = ABSNumberUtils.round(totals[TOTAL_GROSS], 6);
            totals[TOTAL_VAT] = ABSNumberUtils.round(totals[TOTAL_VAT], 6);
            totals[TOTAL_NET] = ABSNumberUtils.round(totals[TOTAL_NET], 6);

            showMessage(proxyPL, logFile, ABSStringUtils.rightPad(res.getString("Total_"), 36, SPACE) + "" + ABSStringUtils.LeftPad("" + totals[TOTAL_GROSS], 12) + ""
                    + ABSStringUtils.LeftPad("" + totals[TOTAL_VAT], 12) + ABSStringUtils.LeftPad("" + totals[TOTAL_NET], 12));

            // exportAccount 0 ends here and still passes through finally. 1 replaces the collected
            // lists with all debtors and, with PWB, all client debtors. 2 keeps the lists that
            // processARTransaction filled.
            if (exportAccount == 0)
            {
                return;
            }
            else if (exportAccount == 1)
            {
                accounts = pdCustomer.getAllDebtors();
                if (usePWB)
                {
                    clients = pdClientBillingInfo.getAllDebtorsForBookkeeppingSystem(-1L);
                }
            }
            showMessage(proxyPL, logFile, res.getString("Finished_at_") + ABSDateUtils.getDateTime());
            showMessage(proxyPL, logFile, "");
            // The account file is created and started only when debtors are exported, so a run
            // with exportAccount 0 leaves no account file behind.
            exportAccFile = new ProcessLogFile(exportDirName, exportAccFileName);
            exportAccFile.start();

            showMessage(proxyPL, logFile, "");
            if (bookKeepingSystem != 6)
            {
                showMessage(proxyPL, logFile, res.getString("Export_Accounts"));
            }
            else
            {
                showMessage(proxyPL, logFile, res.getString("Export_Accounts_Aspect4"));
            }
            showMessage(proxyPL, logFile, "------------------------------------------------------------------------");
            showMessage(proxyPL, logFile, ABSStringUtils.LeftPad(res.getString("Number_"), 12) + "    " + res.getString("Name"));
            showMessage(proxyPL, logFile, "------------------------------------------------------------------------");

            // export debtors
            it = accounts.iterator();
            proxyPL.setNoOfSubunitsBar(accounts.size());
            ArrayList rowInfo = null;
            while (it.hasNext())
            {
                Debtor debtor = (Debtor) it.next();

                // With exportAccount 1 the debtors come straight from getAllDebtors, so their
                // customer data, billing info and payment terms are loaded here. With 2,
                // processARTransaction already loaded them.
                if (exportAccount == 1)
                {
                    debtor.setCustomerBillingInfo(new CustomerBillingInfo(debtor.getID()));
                    pdCustomer.loadInfo(debtor);
                    try
                    {
                        pdCustomerBillingInfo.loadInfo(debtor.getCustomerBillingInfo());
                    }
                    catch (NoDataFoundException ee)
                    {
                        showMessage(proxyPL, logFile, res.getString("Debtor") + " " + debtor.getNumber() + " " + debtor.getName() + " " + res.getString("msgNoBillingInfo"));
                        ExceptionHandlerServer.handle(ee);
                    }
                    if (debtor.getCustomerBillingInfo().getPaymentTerms() != null)
                    {
                        pdPaymentTerms.loadInfo(debtor.getCustomerBillingInfo().getPaymentTerms());
                    }

                }
                // rowInfo is fetched only for system 6. Otherwise it keeps its initial null, and
                // getDebtorAsString uses the shorter layout.
                if (bookKeepingSystem == 6)
                {
                    rowInfo = pdCustomer.getCustomerInfoForAspect4(debtor.getID());
                }
                String line = getDebtorAsString(debtor, exportLegacyCode, rowInfo);
                exportAccFile.addMessageLine(line);
                showMessage(proxyPL, logFile, ABSStringUtils.LeftPad("" + debtor.getNumber(), 12) + "    " + debtor.getName());
                proxyPL.incrementSubUnitsBar();

                // Each exported debtor is removed, so the list is empty once the loop ends.
                it.remove();
            }
            proxyPL.incrementBar();

            showMessage(proxyPL, logFile, "");
            if (usePWB)
            {
                // export pwb debtors
                if (clients != null && !clients.isEmpty())
                {
                    // A real client file name sends client records to their own file; null or "_"
                    // keeps them in the account file.
                    if (exportClientFileName != null && !"_".equals(exportClientFileName))
                    {
                        exportClientFile = new ProcessLogFile(exportDirName, exportClientFileName);
                        exportClientFile.start();
                    }
                    it = clients.iterator();
                    proxyPL.setNoOfSubunitsBar(clients.size());
                    while (it.hasNext())
                    {
                        Client client = (Client) it.next();
                        // getPWBDebtorAsString picks its layout from exportClientFileName, the
                        // same test that chooses the target file below.
                        String line = getPWBDebtorAsString(client, bookKeepingSystem);

                        if (exportClientFileName != null && !"_".equals(exportClientFileName))
                        {
                            exportClientFile.addMessageLine(line);
                        }
                        else
                        {
                            exportAccFile.addMessageLine(line);
                        }

                        showMessage(proxyPL, logFile, ABSStringUtils.LeftPad("" + client.getBillingInfo().getDebtorNr(), 12) + "    " + client.getName());
                        proxyPL.incrementSubUnitsBar();
                        it.remove();
                    }
                    showMessage(proxyPL, logFile, "");
                }
                proxyPL.incrementBar();
            }
        }
        catch (ServerArchipelException ex)
        {
            proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage3") + ex.getOriginalMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, "Export FIBU");
            return;
        }
        catch (Exception ex)
        {
            proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage3") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, "Export FIBU");
            return;
        }
        finally
        {
            // Ends every file that was created, on any exit path; end() on a file that never
            // opened returns at once.
            if (logFile != null)
            {
                logFile.end();
            }
            if (exportFile != null)
            {
                exportFile.end();
            }
            if (exportAccFile != null)
            {
                exportAccFile.end();
            }
            if (exportClientFile != null)
            {
                exportClientFile.end();
            }

            // The process is ended for the session last, after all files are closed.
            proxyPL.endProcess(session);
        }
    }

    /**
     * Handles one transaction taken from it. It loads the transaction, its invoice header,
     * business unit, currency and both customers. It rounds the tax amount to the currency's
     * invoice decimals and picks the bill-to country's tax rates. For exportAccount 2 it collects
     * debtors and clients, then writes records through exportHeaderAndLineFibu. Child invoices are
     * skipped; a consolidated parent writes its header and lines, followed by each child's lines.
     * The parent's gross, VAT and net go into totals, which is also returned.
     */
    @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
    public double[] processARTransaction(double[] totals, int period, int exportAccount, ProxyCallbackProgressListener proxyPL, ProcessLogFile exportFile, ProcessLogFile logFile, boolean exportLegacyCode,
            int bookKeepingSystem, ArrayList accounts, ArrayList clients, Country defaultTaxableCountry, List<TaxGroup> taxPercentages, Iterator it) throws ServerArchipelException
    {
        // Advances the caller's iterator, so the caller must check hasNext before every call.
        ARTransaction at = (ARTransaction) it.next();
        Client arTransClient = null;
        pdARTransaction.loadInfo(at);

        // New objects built from the link IDs and filled by loadInfo below. The billing info ID
        // starts as the bill-to customer's own ID.
        Debtor billToCustomer = new Debtor(at.getBillToCustomerLinK().getID());
        Customer delToCustomer = new Customer(at.getDelToCustomerLink().getID());
        billToCustomer.setCustomerBillingInfo(new CustomerBillingInfo(billToCustomer.getID()));
        at.setTaxAmount(ABSNumberUtils.round(pdARTransaction.getTaxAmount(at), at.getCurrency().getInvoiceAmountDecimals()));

        InvoiceHeader invoiceHeader = at.getInvoiceHeader();
        if (invoiceHeader != null)
        {
            pdInvoiceHeader.loadInfo(invoiceHeader);
        }

        pdBusinessUnit.loadInfo(at.getBusinessUnit());
        pdCurrency.loadInfo(at.getCurrency());
        pdCustomer.loadInfo(billToCustomer);
        pdCustomer.loadInfo(delToCustomer);
        // For PHS, the delivery customer's contact person and mail address are loaded for the
        // extra header columns.
        ContactPerson phsContactPerson = null;
        if (isPHS)
        {
            phsContactPerson = pdContactPerson.getContactPersonForPHSFibuExport(delToCustomer.getID());
            pdAddress.loadInfo(delToCustomer.getMailAddress());
        }
        String strVAT;
        // Customers in the default taxable country reuse the preloaded groups; any other country
        // triggers a tax group query for that country.
        if (billToCustomer.getCountry().getID() == defaultTaxableCountry.getID())
        {
            strVAT = getFormattedTaxPercentages(taxPercentages, at.getArtransactionDate(), decimalSeparator);
        }
        else
        {
            strVAT = getFormattedTaxPercentages(pdTaxGroup.loadTaxGroupsForCountry(billToCustomer.getCountry().getID()), at.getArtransactionDate(), decimalSeparator);
        }
        try
        {
            // When the bill-to customer's debtor is another customer, billing info and payment
            // terms are read from that debtor.
            if (billToCustomer.getDebtor().getID() != billToCustomer.getID())
            {
                billToCustomer.setCustomerBillingInfo(new CustomerBillingInfo(billToCustomer.getDebtor().getID()));
            }
            pdCustomerBillingInfo.loadInfo(billToCustomer.getCustomerBillingInfo());
        }
        catch (NoDataFoundException ee)
        {
            showMessage(proxyPL, logFile, res.getString("Debtor") + " " + billToCustomer.getNumber() + " " + billToCustomer.getName() + " " + res.getString("msgNoBillingInfo"));
            ExceptionHandlerServer.handle(ee);
        }

        // Without payment terms in the billing info, nothing is loaded, and the header writes
        // empty columns where it checks for terms.
        if (billToCustomer.getCustomerBillingInfo().getPaymentTerms() != null)
        {
            pdPaymentTerms.loadInfo(billToCustomer.getCustomerBillingInfo().getPaymentTerms());
        }

        // Copies the loaded customer number into the link, where getErrorMsg reads it for the
        // summary row.
        at.getBillToCustomerLinK().setCustomerNumber(billToCustomer.getNumber());

        // Collects each bill-to debtor for the account file when only referenced debtors are
        // exported; contains decides duplicates through equals.
        if ((exportAccount == 2) && !accounts.contains(billToCustomer))
        {
            accounts.add(billToCustomer);
        }
        boolean consolidatedInvoice = false;
        boolean childInvoice = false;
        // -1 means no client debtor number; getErrorMsg then prints the bill-to customer number.
        long clientNumber = -1;

        if (invoiceHeader != null)
        {
            // A client link on the transaction plus a client on the invoice header let the
            // client's billing info take precedence over the customer's in several header columns.
            if (at.getClientLink() != null && invoiceHeader.getInvoiceHeaderClient() != null && invoiceHeader.getInvoiceHeaderClient().getClient() != null)
            {

                arTransClient = invoiceHeader.getInvoiceHeaderClient().getClient();
                pdClientBillingInfo.loadDetailsForFibu(arTransClient);
                if (arTransClient.getBillingInfo() != null)
                {
                    clientNumber = arTransClient.getBillingInfo().getDebtorNr();
                }

                if (usePWB && exportAccount == 2)
                {
                    // Only a lookup that returns exactly one client adds it to the list; none or
                    // several add nothing.
                    ArrayList list = pdClientBillingInfo.getAllDebtorsForBookkeeppingSystem(at.getClientLink().getID());
                    if (list != null && list.size() == 1)
                    {
                        Client client = (Client) list.get(0);
                        if (client != null)
                        {
                            if (!clients.contains(client))
                            {
                                clients.add(client);
                            }
                        }
                    }
                }
            }
            // A parent ID of -999 means no parent. A different parent ID marks a child invoice;
            // the own ID marks the consolidated parent.
            if (invoiceHeader.getParentInvoiceHeaderID() != -999L && invoiceHeader.getParentInvoiceHeaderID() != invoiceHeader.getID())
            {
                childInvoice = true;
            }
            if (invoiceHeader.getParentInvoiceHeaderID() != -999L && invoiceHeader.getParentInvoiceHeaderID() == invoiceHeader.getID())
            {
                consolidatedInvoice = true;
            }
        }
        // Child invoices write nothing and add nothing to the totals here; their lines are written
        // under their consolidated parent.
        if (!childInvoice)
        {
            // The country argument is the bill-to country ID when it differs from the default
            // taxable country, and -1 otherwise; getLineAsStringFIBU replaces tax groups only in
            // the first case.
            exportHeaderAndLineFibu(true, exportFile, billToCustomer, delToCustomer, at, period, exportLegacyCode, strVAT, (defaultTaxableCountry.getID() != billToCustomer.getCountry().getID()) ? billToCustomer.getCountry().getID() : -1, arTransClient, bookKeepingSystem, phsContactPerson, invoiceHeader);

            if (consolidatedInvoice)
            {
                // Each child is written without a header. It uses the parent's bill-to customer,
                // tax rates and client, but its own delivery customer, tax amount and currency.
                ArrayList arTransChildInvoice = pdARTransaction.getARTransactionsforChildInvoiceOfConsolidatedInvoice(at.getID());

                if (arTransChildInvoice != null && !arTransChildInvoice.isEmpty())
                {

                    Iterator itc = arTransChildInvoice.iterator();

                    while (itc.hasNext())
                    {
                        ARTransaction atc = (ARTransaction) itc.next();
                        pdARTransaction.loadInfo(atc);
                        invoiceHeader = atc.getInvoiceHeader();
                        if (invoiceHeader != null)
                        {
                            pdInvoiceHeader.loadInvoiceDateForExportFIBU(invoiceHeader);
                        }
                        // billTo is loaded, but the records below are written with the parent's
                        // billToCustomer.
                        Debtor billTo = new Debtor(atc.getBillToCustomerLinK().getID());
                        Customer delTo = new Customer(atc.getDelToCustomerLink().getID());
                        pdCustomer.loadInfo(billTo);
                        pdCustomer.loadInfo(delTo);
                        if (isPHS)
                        {
                            phsContactPerson = pdContactPerson.getContactPersonForPHSFibuExport(delTo.getID());
                            pdAddress.loadInfo(delTo.getMailAddress());
                        }
                        atc.setTaxAmount(ABSNumberUtils.round(pdARTransaction.getTaxAmount(atc), atc.getCurrency().getInvoiceAmountDecimals()));
                        pdCurrency.loadInfo(atc.getCurrency());

                        exportHeaderAndLineFibu(false, exportFile, billToCustomer, delTo, atc, period, exportLegacyCode, strVAT, (defaultTaxableCountry.getID() != billToCustomer.getCountry().getID()) ? billToCustomer.getCountry().getID() : -1, arTransClient, bookKeepingSystem, phsContactPerson, invoiceHeader);
                    }
                }
            }

            // Totals use the parent's own amount and tax only; child lines go into the file but
            // not into these numbers.
            double gross = at.getAmount();
            double vat = at.getTaxAmount();
            // Example: amount 121.00 and tax 21.00 give net 100.0 after rounding to six decimals.
            double net = ABSNumberUtils.round((at.getAmount() - at.getTaxAmount()), 6);

            showMessage(proxyPL, logFile, getErrorMsg(at, clientNumber, gross, vat, net));

            totals[TOTAL_GROSS] += gross;
            totals[TOTAL_VAT] += vat;
            totals[TOTAL_NET] += net;
        }
        // Every transaction, skipped child or not, advances the sub-unit bar.
        proxyPL.incrementSubUnitsBar();
        return totals;
    }
    
    /**
     * Builds the summary row shown to the user and written to the log: invoice number, date,
     * customer or client number, gross, VAT and net, each padded to 12 characters. A clientNumber
     * of zero or below falls back to the bill-to number in the link, so callers pass -1 when no
     * client applies.
     */
    private String getErrorMsg(ARTransaction at, long clientNumber, double grossAmount, double vatAmount, double netAmount) {
            if (clientNumber <= 0) {
                clientNumber = at.getBillToCustomerLinK().getCustomerNumber();
            }
            return leftPad("" + at.getInvoiceNumber()) + 
                    leftPad(at.getArtransactionDate().toString()) + 
                    leftPad("" + clientNumber) + 
                    leftPad("" + grossAmount) + 
                    leftPad("" + vatAmount) + 
                    leftPad("" + netAmount);
    }
    
    /**
     * The one place that sets the 12-character column width of the summary row.
     */
    private String leftPad(String string) {
        return ABSStringUtils.LeftPad(string, 12);
    }
    
    /**
     * Writes one header record when exportHeaderFibu is true, then sets export status 2 and stores
     * the transaction, then writes one ID record per ledger-account entry. For BOOKKEEPINGSYSTEM 6
     * the entries come from a separate query, and each line ends with the accept-giro text loaded
     * together with the header.
     */
    protected void exportHeaderAndLineFibu(boolean exportHeaderFibu, ProcessLogFile exportFile, Customer billToCustomer, Customer delToCustomer, ARTransaction at, int period, boolean exportLegacyCode, String strVAT,
            long billToCountryID, Client arTransClient, int bookKeepingSystem, ContactPerson phsContactPerson, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        String acceptGiroCodeLine = "";
        if (exportHeaderFibu)
        {
            String line = getHeaderAsStringFIBU(billToCustomer, delToCustomer, at, period, exportLegacyCode, strVAT, arTransClient, phsContactPerson, invoiceHeader);
            // The accept-giro text is loaded only together with a header, so child lines written
            // with exportHeaderFibu false carry an empty last column.
            if (bookKeepingSystem == 6 && invoiceHeader != null)
            {
                acceptGiroCodeLine = pdInvoiceHeader.loadInvoiceInfoForExportAspect4(invoiceHeader.getID());
            }
            exportFile.addMessageLine(line);
        }
        at.setExportStatus(2);
        pdARTransaction.storeInfo(at);

        List<ARTransLedgerAccounts> ledgerAcccounts = bookKeepingSystem == 6 ? pdARTransLedgerAccounts.loadAllForExportAspect4(at.getID()) : pdARTransLedgerAccounts.loadAll(at.getID());

        Iterator<ARTransLedgerAccounts> itLines = ledgerAcccounts.iterator();
        while (itLines.hasNext())
        {
            ARTransLedgerAccounts atLedgerAccount = itLines.next();

            // The cast to Debtor holds because processARTransaction passes a Debtor as bill-to
            // customer in both of its calls.
            String line = getLineAsStringFIBU(atLedgerAccount, at.getCurrency().getInvoiceAmountDecimals(), (Debtor) billToCustomer, billToCountryID, at.getArtransactionDate(), delToCustomer, exportLegacyCode, bookKeepingSystem, acceptGiroCodeLine);
            exportFile.addMessageLine(line);
        }
    }
 
    /**
     * Builds the IH record of one invoice. Columns in order: business unit, period, debtor number,
     * date, C or D, currency, amount, invoice number and payment terms code. Then discount
     * percentage, discount days, second percentage, second days, net payment days and payment
     * type. Then the three tax rates, split-up columns, period and invoice-type columns, and PHS
     * and internal business-unit columns. Each branch appends one separator per column even when a
     * value is missing, so columns keep their positions.
     */
    protected String getHeaderAsStringFIBU(Customer billToCustomer, Customer delToCustomer, ARTransaction at, int period, boolean exportLegacyCode, String strVAT, Client arTransClient, ContactPerson phsContactPerson,
            InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        
        String line = "IH";
        // Separators inside the business-unit code become REPLACE_SEPARATOR, so the code stays in
        // one column.
        line += SEPARATOR + at.getBusinessUnit().getCode().replace(SEPARATOR, REPLACE_SEPARATOR);

        line = line + SEPARATOR + period;

        line += SEPARATOR;
        // The client's debtor number wins when it is set (neither -999 nor 0). Otherwise the
        // legacy number is used when configured and present, and the customer number in all other
        // cases.
        if (arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getDebtorNr() != -999L && arTransClient.getBillingInfo().getDebtorNr() != 0)
        {
            line += arTransClient.getBillingInfo().getDebtorNr();
        }
        else if (exportLegacyCode)
        {
            line += (billToCustomer.getLegacyCustomerNumber() == null ? "" + billToCustomer.getNumber() : billToCustomer.getLegacyCustomerNumber());
        }
        else
        {
            line += billToCustomer.getNumber();
        }

        // The invoice header's invoice date takes precedence over the transaction date.
        Date arTransactionDate = at.getArtransactionDate();
        if (at.getInvoiceHeader() != null)
        {
            arTransactionDate = at.getInvoiceHeader().getInvoiceDate();
        }
        line += SEPARATOR + dateFormat.format(arTransactionDate);

        // A negative amount is marked C, anything else, including zero, D; the amount itself keeps
        // its sign.
        if (at.getAmount() < 0)
        {
            line += SEPARATOR + "C";
        }
        else
        {
            line += SEPARATOR + "D";
        }

        line += SEPARATOR + at.getCurrency().getCode();

        // The amount uses the currency's invoice decimals. Example with 3 decimals and a comma
        // sign: -12.5 is written -12,500.
        floatFormat.setMinimumFractionDigits(at.getCurrency().getInvoiceAmountDecimals());
        floatFormat.setMaximumFractionDigits(at.getCurrency().getInvoiceAmountDecimals());
        line += SEPARATOR + floatFormat.format(at.getAmount());

        String invoiceNumber = String.valueOf(at.getInvoiceNumber());
        // For a transaction whose parent is another transaction, the last three digits of the
        // invoice number are dropped: 123456001 becomes 123456. The number needs at least three
        // digits for this substring.
        if (at.getParentARTransaction() != null && at.getParentARTransaction().getID() != at.getID())
        {
            line += SEPARATOR + invoiceNumber.substring(0, invoiceNumber.length() - 3);
        }
        else
        {
            line += SEPARATOR + invoiceNumber;
        }

        if (billToCustomer.getCustomerBillingInfo().getPaymentTerms() != null)
        {
            line += SEPARATOR + billToCustomer.getCustomerBillingInfo().getPaymentTerms().getCode().replace(SEPARATOR, REPLACE_SEPARATOR);
        }
        else
        {
            line += SEPARATOR;
        }

        // All percentage columns below use two decimals, whatever the currency.
        floatFormat.setMinimumFractionDigits(2);
        floatFormat.setMaximumFractionDigits(2);
        // Discount percentage with credit squeeze type 2: the client invoice category's credit
        // squeeze percentage if positive, else the customer's if positive, else the payment terms
        // discount.
        if (creditSqueezeType == 2)
        {
            if (arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc() > 0.0)
            {
                line += SEPARATOR + floatFormat.format(arTransClient.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc());
            }
            else if (billToCustomer.getCustomerBillingInfo().getCreditSqueezePerc() > 0.0)
            {
                line += SEPARATOR + floatFormat.format(billToCustomer.getCustomerBillingInfo().getCreditSqueezePerc());
            }
            else
            {
                line += SEPARATOR + floatFormat.format(billToCustomer.getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
            }
        }
        else
        {
            line += SEPARATOR + floatFormat.format(0.0);
        }

        // Discount days come from the client invoice category's payment terms when they exist,
        // else from the customer's payment terms; otherwise the column stays empty.
        if (arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
        {
            line = line + SEPARATOR + arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays();
        }
        else if (billToCustomer.getCustomerBillingInfo().getPaymentTerms() != null)
        {
            line = line + SEPARATOR + billToCustomer.getCustomerBillingInfo().getPaymentTerms().getDiscountDays();
        }
        else
        {
            line += SEPARATOR;
        }

        // The second discount percentage follows the same client-first choice, without a credit
        // squeeze override.
        if (creditSqueezeType == 2)
        {
            if (arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
            {
                line += SEPARATOR + floatFormat.format(arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount2());
            }
            else
            {
                line += SEPARATOR + floatFormat.format(billToCustomer.getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());
            }
        }
        else
        {
            line += SEPARATOR + floatFormat.format(0.0);
        }

        if (arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
        {
            line = line + SEPARATOR + arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays2();
        }
        else
        {
            line = line + SEPARATOR + billToCustomer.getCustomerBillingInfo().getPaymentTerms().getDiscountDays2();
        }

        // Net payment days use the same client-first order with an empty column as last resort.
        if (arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
        {
            line = line + SEPARATOR + arTransClient.getBillingInfo().getInvoiceCategory().getPaymentTerms().getNetPaymentDays();
        }
        else if (billToCustomer.getCustomerBillingInfo().getPaymentTerms() != null)
        {
            line = line + SEPARATOR + billToCustomer.getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays();
        }
        else
        {
            line += SEPARATOR;
        }

        // A client invoice category whose invoiceTo is not 0 supplies the client's payment type;
        // otherwise the customer's payment type is used.
        if (arTransClient != null && arTransClient.getBillingInfo() != null && arTransClient.getBillingInfo().getInvoiceCategory() != null && arTransClient.getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0)
        {
            line = line + SEPARATOR + arTransClient.getBillingInfo().getPaymentType();
        }
        else
        {
            line = line + SEPARATOR + billToCustomer.getPaymentType();
        }

        // strVAT already starts with a separator and holds three rate columns, so no separator is
        // added here.
        line += strVAT;

        InvoiceHeader ih = at.getInvoiceHeader();
        // Split-up code, and except for PHS the description, are written when the delivery
        // customer's splitInvoices is 2 and a header exists. Otherwise the same number of empty
        // columns is written: one for PHS, two for others.
        if (delToCustomer.getSplitInvoices() == 2)
        {
            if (ih != null)
            {
                line += SEPARATOR + getTextToExport(ih.getSplitUpCode());

                if (!isPHS)
                {
                   line += SEPARATOR + getTextToExport(ih.getSplitUpDesc());                   
                }
            }
            else
            {
                line = line + SEPARATOR + (!isPHS ? "" + SEPARATOR : "");
            }
        }
        else
        {
            line = line + SEPARATOR + (!isPHS ? "" + SEPARATOR : "");
        }

        // Five columns from the invoice header: next period start and end, invoice type flag,
        // start and end. Without a header, five empty ones.
        if (ih != null)
        {
            if (ih.getNextPeriodStartDate() != null)
            {
                line += SEPARATOR + dateFormat.format(ih.getNextPeriodStartDate());
            }
            else
            {
                line += SEPARATOR;
            }

            if (ih.getNextPeriodEndDate() != null)
            {
                line += SEPARATOR + dateFormat.format(ih.getNextPeriodEndDate());
            }
            else
            {
                line += SEPARATOR;
            }

            // Invoice types 1 and 4 are written as 1, every other type as 2.
            if (ih.getInvoiceType() != 1 && ih.getInvoiceType() != 4)
            {
                line += SEPARATOR + "2";
            }
            else
            {
                line += SEPARATOR + "1";
            }

            if (ih.getStartDate() != null)
            {
                line += SEPARATOR + dateFormat.format(ih.getStartDate());
            }
            else
            {
                line += SEPARATOR;
            }

            if (ih.getEndDate() != null)
            {
                line += SEPARATOR + dateFormat.format(ih.getEndDate());
            }
            else
            {
                line += SEPARATOR;
            }
        }
        else
        {
            line = line + SEPARATOR + SEPARATOR + SEPARATOR + SEPARATOR + SEPARATOR;
        }

        // PHS only: five contact columns (phone, mobile, zip code of the delivery mail address,
        // fax, and e-mail cut to 40 characters), or five empty ones without a contact person.
        if (isPHS)
        {
            if (phsContactPerson != null)
            {
                line += SEPARATOR + (phsContactPerson.getPhone() != null ? phsContactPerson.getPhone() : "");
                line += SEPARATOR + (phsContactPerson.getMobilePhone() != null ? phsContactPerson.getMobilePhone() : "");
                line += SEPARATOR + (delToCustomer.getMailAddress().getZipCode() != null ? delToCustomer.getMailAddress().getZipCode() : "");
                line += SEPARATOR + (phsContactPerson.getFax() != null ? phsContactPerson.getFax() : "");
                line += SEPARATOR + (phsContactPerson.getEMail() != null ? ABSStringUtils.substr(phsContactPerson.getEMail(), 40) : "");
            }
            else
            {
                line = line + SEPARATOR + SEPARATOR + SEPARATOR + SEPARATOR + SEPARATOR;
            }
        }

        // With internal business units, the delivery customer's internal business-unit code is
        // added. The unit is loaded first when its object carries no code yet.
        if (internalBusinessUnit == 1)
        {
            if (delToCustomer.getInternalBU() != null)
            {
                if (delToCustomer.getInternalBU().getCode() == null || "".equals(delToCustomer.getInternalBU().getCode()))
                {
                    pdBusinessUnit.loadInfo(delToCustomer.getInternalBU());
                }

                line += SEPARATOR + delToCustomer.getInternalBU().getCode();
            }
            else
            {
                line += SEPARATOR;
            }

            // Document type 3 adds the delivery customer number and the invoice client's number.
            // Other types add nothing here, so their records are two columns shorter.
            if (invoiceHeader != null && invoiceHeader.getDocumentType() == 3)
            {
                line = line + SEPARATOR + delToCustomer.getNumber();
                line = line + SEPARATOR + invoiceHeader.getInvoiceHeaderClient().getClient().getClientNumber();
            }

        }
        return line;
    }
 
    /**
     * Builds the ID record of one ledger-account entry: export code or account number, amount in
     * invoice decimals, tax code, tax rate and VAT flag. After these comes a tail that depends on
     * BOOKKEEPINGSYSTEM and the company flags. The entry's tax group may be replaced on the entry
     * itself, so later reads of that entry see the replacement. For SKR several empty columns are
     * left out, so SKR records are shorter.
     */
    protected String getLineAsStringFIBU(ARTransLedgerAccounts atLedgerAccount, int invoiceDecimals, Debtor billToCustomer, long billToCountryID, Date date, Customer delToCustomer, boolean exportLegacyCode,
            int bookKeepingSystem, String acceptGiroCodeLine) throws ServerArchipelException
    {
        boolean isSKR = false;
        // A failure to read the company name is only logged and leaves isSKR false.
        try
        {
            isSKR = CustomerCode.SKR.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.addToLog(e.getMessage());
        }

        if (atLedgerAccount.getLedgerAccount().getTaxGroup() != null)
        {
            pdTaxGroup.loadInfo(atLedgerAccount.getLedgerAccount().getTaxGroup());
            // billToCountryID is -1 when the bill-to country is the default taxable one. Only for
            // other countries and taxable customers is the group swapped for the group with the
            // same code in that country, and only when such a group exists.
            if (billToCountryID != -1 && billToCustomer.isTaxable())
            {
                TaxGroup fTaxGroup = pdTaxGroup.getTaxGroupForCode(atLedgerAccount.getLedgerAccount().getTaxGroup().getCode(), billToCountryID);
                if (fTaxGroup != null)
                {
                    atLedgerAccount.getLedgerAccount().setTaxGroup(fTaxGroup);
                }
            }
        }
        // The VAT-line flag is asked before any column is built and becomes the Y or N column
        // below.
        boolean isVatLine = pdARTransaction.isVATLineFIBU(atLedgerAccount.getLedgerAccount().getID());
        String line = "ID";

        // A non-blank export code is preferred over the account number.
        if (atLedgerAccount.getLedgerAccount().getExportCode() != null && atLedgerAccount.getLedgerAccount().getExportCode().replace(SEPARATOR, REPLACE_SEPARATOR) != null && !"".equals(atLedgerAccount.getLedgerAccount().getExportCode().replace(SEPARATOR, REPLACE_SEPARATOR).trim()))
        {
            line += SEPARATOR + atLedgerAccount.getLedgerAccount().getExportCode().replace(SEPARATOR, REPLACE_SEPARATOR);
        }
        else
        {
            line = line + SEPARATOR + atLedgerAccount.getLedgerAccount().getAccountNumber();
        }

        floatFormat.setMinimumFractionDigits(invoiceDecimals);
        floatFormat.setMaximumFractionDigits(invoiceDecimals);
        line += SEPARATOR + floatFormat.format(atLedgerAccount.getAmount());

        // Non-taxable customers, and accounts without a tax group, get an empty tax code column
        // and a 0.00 rate.
        if (atLedgerAccount.getLedgerAccount().getTaxGroup() != null && billToCustomer.isTaxable())
        {         
            if (atLedgerAccount.getLedgerAccount().getTaxGroup().getExportCode() != null)
            {
                line += SEPARATOR + atLedgerAccount.getLedgerAccount().getTaxGroup().getExportCode().replace(SEPARATOR, REPLACE_SEPARATOR);
            }
            else
            {
                line += SEPARATOR + atLedgerAccount.getLedgerAccount().getTaxGroup().getCode().replace(SEPARATOR, REPLACE_SEPARATOR);
            }
        }
        else
        {
            line += SEPARATOR;
        }

        floatFormat.setMinimumFractionDigits(2);
        floatFormat.setMaximumFractionDigits(2);
        if (atLedgerAccount.getLedgerAccount().getTaxGroup() != null && billToCustomer.isTaxable())
        {
            // The old rate applies when the transaction date lies before the tax group's rate
            // start date.
            if (ABSDateUtils.compareSQLDates(date, atLedgerAccount.getLedgerAccount().getTaxGroup().getStartDateTaxRate()) < 0)
            {
                line += SEPARATOR + floatFormat.format(atLedgerAccount.getLedgerAccount().getTaxGroup().getOldTaxRate());
            }
            else
            {
                line += SEPARATOR + floatFormat.format(atLedgerAccount.getLedgerAccount().getTaxGroup().getTaxRate());
            }
        }
        else
        {
            line += SEPARATOR + floatFormat.format(0.0);
        }

        line += SEPARATOR + (isVatLine ? "Y" : "N");

        // Systems 3 and 6 outside PHS add a customer number column: the delivery customer's
        // number, or the bill-to customer's if there is none. With exportLegacyCode, the legacy
        // number is used when present.
        if (!isPHS && (bookKeepingSystem == 3 || bookKeepingSystem == 6))
        {
            String delToCustomerNR = "";
            if (delToCustomer != null)
            {
                if (!exportLegacyCode)
                {
                    delToCustomerNR = String.valueOf(delToCustomer.getNumber());
                }
                else if (delToCustomer.getLegacyCustomerNumber() != null)
                {
                    delToCustomerNR = delToCustomer.getLegacyCustomerNumber();
                }
                else
                {
                    delToCustomerNR = String.valueOf(delToCustomer.getNumber());
                }
            }
            else
            {
                if (!exportLegacyCode)
                {
                    delToCustomerNR = String.valueOf(billToCustomer.getNumber());
                }
                else if (billToCustomer.getLegacyCustomerNumber() != null)
                {
                    delToCustomerNR = billToCustomer.getLegacyCustomerNumber();
                }
                else
                {
                    delToCustomerNR = String.valueOf(billToCustomer.getNumber());
                }
            }
            line += SEPARATOR + delToCustomerNR;
        }
        else if (!isSKR)
        {
            line += SEPARATOR;
        }

        // Systems other than 6 end with description (PHS only), business-unit code and sales-area
        // code columns. System 6 ends with market segment code, turnover group code and the
        // accept-giro text.
        if (bookKeepingSystem != 6)
        {
            if (isPHS)
            {
                line += SEPARATOR + atLedgerAccount.getLedgerAccount().getDescription();
            }
            else if (!isSKR)
            {
                line += SEPARATOR;
            }

            if (internalBusinessUnit == 1 || hasWeekStatistics)
            {
                // The entry's business unit is loaded first when its object carries no code.
                if (atLedgerAccount.getBusinessUnit() != null)
                {
                    if (atLedgerAccount.getBusinessUnit().getCode() == null || "".equals(atLedgerAccount.getBusinessUnit().getCode()))
                    {
                        pdBusinessUnit.loadInfo(atLedgerAccount.getBusinessUnit());
                    }

                    line += SEPARATOR + atLedgerAccount.getBusinessUnit().getCode();
                }
                else
                {
                    line += SEPARATOR;
                }
            }
            else
            {
                if (!isSKR)
                    line += SEPARATOR;
            }
            if (internalBusinessUnit == 1)
            {
                // The sales area is looked up for the delivery customer; the result's code is read
                // directly, so the lookup must return an object.
                SalesArea sa = pdSalesArea.getSalesAreaCodeForCustomer(delToCustomer.getID());

                line += SEPARATOR + sa.getCode();
            }
            else
            {
                if (!isSKR)
                    line += SEPARATOR;
            }
        }
        else
        {
            // The bill-to customer's market segment is loaded on every line before its code is
            // read.
            pdMarketSegment.loadInfo(billToCustomer.getMarketSegment());
            line += SEPARATOR + billToCustomer.getMarketSegment().getCode();
            line = line + SEPARATOR + atLedgerAccount.getTurnoverGroupCode();
            line += SEPARATOR + acceptGiroCodeLine;
        }
        return line;
    }
 
    /**
     * Builds one debtor record for a client, in one of two layouts. With a separate client file
     * name (exportClientFileName neither null nor "_"), the record starts with the client number
     * and adds client-specific columns. Otherwise it starts with the debtor number and adds market
     * segment, taxable and VAT columns. A branch that skips a value still writes its separator, so
     * each layout keeps fixed columns.
     */
    protected String getPWBDebtorAsString(Client client, int bookKeepingSystem) throws ServerArchipelException
    {

        Customer debtor = client.getCustomer();
        // Loads the customer's bank and laundry bank, each with address and country, so their
        // fields can be read below.
        if (debtor.getCustomerBillingInfo() != null)
        {
            if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
            {
                pdBankInstitution.loadInfo(debtor.getCustomerBillingInfo().getBankInstitution());
                pdAddress.loadInfo(debtor.getCustomerBillingInfo().getBankInstitution().getAddress());
                pdCountry.loadInfo(debtor.getCustomerBillingInfo().getBankInstitution().getCountry());
            }
            if (debtor.getCustomerBillingInfo().getLaundryBankInstitution() != null)
            {
                pdBankInstitution.loadInfo(debtor.getCustomerBillingInfo().getLaundryBankInstitution());
                pdAddress.loadInfo(debtor.getCustomerBillingInfo().getLaundryBankInstitution().getAddress());
                pdCountry.loadInfo(debtor.getCustomerBillingInfo().getLaundryBankInstitution().getCountry());
            }
        }

        // The invoice contact person may be null; every use below checks the contact person for
        // null first.
        ClientContactPerson invoiceClientContactPerson = pdClientContactPerson.getInvoiceContactPerson(client.getID());

        Address invoiceAddress = null;

        // Invoice address by sendInvoiceTo: 0 takes the customer's invoice address, 1 the invoice
        // contact person's address if there is one.
        if (client.getBillingInfo().getSendInvoiceTo() == 0)
        {
            invoiceAddress = debtor.getInvoiceAddress();
        }

        if (client.getBillingInfo().getSendInvoiceTo() == 1)
        {
            if (invoiceClientContactPerson != null && invoiceClientContactPerson.getAddress() != null)
            {
                invoiceAddress = invoiceClientContactPerson.getAddress();
            }
        }

        // Residents use the delivery address of their room's distribution and delivery point,
        // overriding sendInvoiceTo; private persons use their own delivery point's address.
        if (client instanceof ClientResident)
        {
            ClientResident cr = (ClientResident) client;

            pdDepartmentRoom.load(cr.getDepartmentRoom());
            pdDepartment.loadInfo(cr.getDepartmentRoom().getDepartment());
            pdDistributionPoint.load(cr.getDepartmentRoom().getDistributionPoint());
            pdDeliveryPoint.load(cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint());
            pdAddress.load(cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().getDeliveryAddress());

            invoiceAddress = cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().getDeliveryAddress();
        }
        if (client instanceof ClientPrivatePerson)
        {
            invoiceAddress = ((ClientPrivatePerson) client).getDeliveryPoint().getDeliveryAddress();
        }

        // With no address found, a new Address object lets the address columns below be written
        // without further null checks.
        if (invoiceAddress != null)
        {
            pdAddress.loadInfo(invoiceAddress);
        }
        else
        {
            invoiceAddress = new Address();
        }
        // Payment terms come only from the client's invoice category; without one, a new
        // PaymentTerms object supplies the code, days and discounts.
        PaymentTerms paymentTerms = new PaymentTerms();

        if (client.getBillingInfo().getInvoiceCategory() != null && client.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null)
        {
            paymentTerms = client.getBillingInfo().getInvoiceCategory().getPaymentTerms();
        }

        pdCountry.loadInfo(debtor.getCountry());
        String name = client.getName();
        String line = "";
        // First column: the client number in the client-file layout, the debtor number otherwise.
        if (exportClientFileName != null && !"_".equals(exportClientFileName))
        {
            line += client.getClientNumber();
        }
        else
        {
            line += client.getBillingInfo().getDebtorNr();
        }

        // In the account-file layout, a client whose invoices go to the contact person
        // (sendInvoiceTo 1) is exported under that person's name.
        if ((exportClientFileName == null || "_".equals(exportClientFileName)))
        {
            if (client.getBillingInfo().getSendInvoiceTo() == 1)
            {
                if (invoiceClientContactPerson != null)
                {
                    name = invoiceClientContactPerson.getName();
                }
            }
        }
        line += SEPARATOR + getTextToExport(name);
        
        
        line += SEPARATOR + getTextToExport(invoiceAddress.getStreet());
        line += SEPARATOR + getTextToExport(invoiceAddress.getZipCode());
        line += SEPARATOR + getTextToExport(invoiceAddress.getCity());
        line += SEPARATOR + getTextToExport(client.getSearchName());
        
        // Client-file layout: debtor number and customer number, then department number and room
        // number for residents, or two empty columns for others.
        if (exportClientFileName != null && !"_".equals(exportClientFileName))
        {
            line = line + SEPARATOR + client.getBillingInfo().getDebtorNr();
            line = line + SEPARATOR + debtor.getNumber();
            if (client instanceof ClientResident)
            {
                ClientResident cr = (ClientResident) client;
                line = line + SEPARATOR + cr.getDepartmentRoom().getDepartment().getNumber();
                line = line + SEPARATOR + cr.getDepartmentRoom().getRoomNumber();
            }
            else
            {
                line += SEPARATOR;
                line += SEPARATOR;
            }
        }

        line += SEPARATOR + getTextToExport(client.getPhoneNumber());

        if (exportClientFileName != null && !"_".equals(exportClientFileName))
        {
            line += SEPARATOR + (client.getEmail() != null ? client.getEmail() : "");
            line = line + SEPARATOR + client.getAdminNumber();
        }

        // Account-file layout: market segment code, taxable flag Y or N, and VAT number.
        if ((exportClientFileName == null || "_".equals(exportClientFileName)))
        {
            line += SEPARATOR + getTextToExport(debtor.getMarketSegment().getCode());

            line = line + SEPARATOR + ((debtor.isTaxable()) ? 'Y' : 'N');
            line += SEPARATOR + getTextToExport(debtor.getVatNumber());
        }

        line += SEPARATOR + getTextToExport(debtor.getDefaultBU().getCode());
        line += SEPARATOR + getTextToExport(debtor.getCountry().getCode());
        line += SEPARATOR + getTextToExport(debtor.getCurrency().getCode());
        line = line + SEPARATOR + client.getBillingInfo().getPaymentType();
        line += SEPARATOR + getTextToExport(paymentTerms.getCode());

        if (invoiceClientContactPerson != null)
        {
            line += SEPARATOR + getTextToExport(invoiceClientContactPerson.getName());
        }
        else
        {
            line += SEPARATOR;
        }

        // Client-file layout: the invoice contact's street, zip code and city. Then come phone and
        // mobile, of the invoice contact or, without one, of the contact that
        // getContactPersonForType returns for -1.
        if (exportClientFileName != null && !"_".equals(exportClientFileName))
        {

            if (invoiceClientContactPerson != null)
            {
                line += SEPARATOR + getTextToExport(invoiceClientContactPerson.getAddress().getStreet());
            }
            else
            {
                line += SEPARATOR;
            }

            if (invoiceClientContactPerson != null)
            {
                line += SEPARATOR + getTextToExport(invoiceClientContactPerson.getAddress().getZipCode());
            }
            else
            {
                line += SEPARATOR;
            }

            if (invoiceClientContactPerson != null)
            {
                line += SEPARATOR + getTextToExport(invoiceClientContactPerson.getAddress().getCity());
            }
            else
            {
                line += SEPARATOR;
            }

            ClientContactPerson clientContactPerson = invoiceClientContactPerson;
            if (clientContactPerson == null)
            {
                clientContactPerson = pdClientContactPerson.getContactPersonForType(client.getID(), -1);
            }

            if (clientContactPerson != null)
            {
                line += SEPARATOR + getTextToExport(clientContactPerson.getPhone());
            }
            else
            {
                line += SEPARATOR;
            }

            if (clientContactPerson != null)
            {
                line += SEPARATOR + getTextToExport(clientContactPerson.getMobilePhone());
            }
            else
            {
                line += SEPARATOR;
            }
        }

        // Bank account: the client's in the client-file layout. In the account-file layout it is
        // the customer's when invoices go to the customer (sendInvoiceTo 0), and the client's
        // otherwise.
        if (exportClientFileName != null && !"_".equals(exportClientFileName))
        {

            if (client.getBillingInfo().getBankAccount() != null)
            {
                line += SEPARATOR + getTextToExport(client.getBillingInfo().getBankAccount());
            }
            else
            {
                line += SEPARATOR;
            }
        }
        else
        {
            if (client.getBillingInfo().getSendInvoiceTo() == 0)
            {
                if (debtor.getCustomerBillingInfo() != null && debtor.getCustomerBillingInfo().getBankAccount() != null)
                {
                    line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankAccount());
                }
                else
                {
                    line += SEPARATOR;
                }
            }
            else if (client.getBillingInfo().getBankAccount() != null)
            {
                line += SEPARATOR + getTextToExport(client.getBillingInfo().getBankAccount());
            }
            else
            {
                line += SEPARATOR;
            }
        }

        // bank is the debtor's own bank, chosen like the bank account above. laundryBank is the
        // receiving bank, with fallbacks in order: the client's billing info when sendInvoiceTo is
        // not 0, the customer's billing info, the customer's default business unit, and the
        // default laundry bank.
        BankInstitution bank = null;
        BankInstitution laundryBank = null;
        if (exportClientFileName != null && !"_".equals(exportClientFileName))
        {
            bank = client.getBillingInfo().getBankInstitution();
            if (bank != null)
            {
                pdBankInstitution.loadInfo(bank);
                pdAddress.loadInfo(bank.getAddress());
            }
        }
        else if (client.getBillingInfo().getSendInvoiceTo() == 0)
        {
            if (debtor.getCustomerBillingInfo() != null)
            {
                bank = debtor.getCustomerBillingInfo().getBankInstitution();
            }
        }
        else
        {
            bank = client.getBillingInfo().getBankInstitution();
            if (bank != null)
            {
                pdBankInstitution.loadInfo(bank);
                pdAddress.loadInfo(bank.getAddress());
            }
        }

        if (client.getBillingInfo().getSendInvoiceTo() != 0 && client.getBillingInfo() != null)
        {
            laundryBank = client.getBillingInfo().getLaundryBankInstitution();
        }
        if (laundryBank == null && debtor.getCustomerBillingInfo() != null)
        {
            laundryBank = debtor.getCustomerBillingInfo().getLaundryBankInstitution();
        }
        if (laundryBank == null)
        {
            laundryBank = debtor.getDefaultBU().getDefaultBankInstitution();
        }
        if (laundryBank == null)
        {
            laundryBank = getDefaultLaundryBank();
        }

        // Loaded after all fallbacks, so its address and country can be read below.
        pdBankInstitution.loadInfo(laundryBank);
        pdAddress.loadInfo(laundryBank.getAddress());
        pdCountry.loadInfo(laundryBank.getCountry());

        if (bank != null)
        {
            // The client-file layout identifies the bank by its ID, the account-file layout by its
            // ID code.
            if (exportClientFileName != null && !"_".equals(exportClientFileName))
            {
                line = line + SEPARATOR + bank.getID();
            }
            else
            {
                line += SEPARATOR + getTextToExport(bank.getIdCode());
            }
        }
        else
        {
            line += SEPARATOR;
        }

        if (bank != null)
        {
            line += SEPARATOR + getTextToExport(bank.getDescription());
        }
        else
        {
            line += SEPARATOR;
        }

        if (bank != null)
        {
            line += SEPARATOR + getTextToExport(bank.getAddress().getStreet());
        }
        else
        {
            line += SEPARATOR;
        }
        if (bank != null)
        {
            line += SEPARATOR + getTextToExport(bank.getAddress().getZipCode());
        }
        else
        {
            line += SEPARATOR;
        }
        if (bank != null)
        {
            line += SEPARATOR + getTextToExport(bank.getAddress().getCity());
        }
        else
        {
            line += SEPARATOR;
        }

        if (bank != null)
        {
            line += SEPARATOR + getTextToExport(bank.getCountry().getCode());
        }
        else
        {
            line += SEPARATOR;
        }

        if (bank != null)
        {
            line += SEPARATOR + getTextToExport(bank.getInternalIdCode());
        }
        else
        {
            line += SEPARATOR;
        }

        // The laundry bank account follows the seven bank columns.
        line += SEPARATOR + getTextToExport(laundryBank.getLaundryBankAccount());
        line = line + SEPARATOR + paymentTerms.getNetPaymentDays();

        floatFormat.setMinimumFractionDigits(2);
        floatFormat.setMaximumFractionDigits(2);
        // Discount percentage with credit squeeze type 2: the invoice category's positive credit
        // squeeze percentage, else the payment terms discount. Other types write 0.00.
        if (creditSqueezeType == 2)
        {
            if (client.getBillingInfo().getInvoiceCategory() != null && client.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc() > 0.0)
            {
                line += SEPARATOR + floatFormat.format(client.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc());
            }
            else
            {
                line += SEPARATOR + floatFormat.format(paymentTerms.getPaymentDiscount());
            }
        }
        else
        {
            line += SEPARATOR + floatFormat.format(0.0);
        }

        line = line + SEPARATOR + paymentTerms.getDiscountDays();
        if (creditSqueezeType == 2)
        {
            line += SEPARATOR + floatFormat.format(paymentTerms.getPaymentDiscount2());
        }
        else
        {
            line += SEPARATOR + floatFormat.format(0.0);
        }
        line = line + SEPARATOR + paymentTerms.getDiscountDays2();

        // Account-file layout: the sales area's responsible employee, the legal and extra names,
        // and the fax of the invoice contact or, without one, the customer.
        if (exportClientFileName == null || "_".equals(exportClientFileName))
        {
            line += SEPARATOR + getTextToExport(debtor.getSalesArea().getResponsibleEmployee().getName());
            line += SEPARATOR + getTextToExport(debtor.getLegalName());
            line += SEPARATOR + getTextToExport(debtor.getExtraname1());
            line += SEPARATOR + getTextToExport(debtor.getExtraname2());

            if (invoiceClientContactPerson != null)
            {
                line += SEPARATOR + getTextToExport(invoiceClientContactPerson.getFax());
            }
            else
            {
                line += SEPARATOR + getTextToExport(debtor.getFaxNo());
            }
        }

        if (exportClientFileName != null && !"_".equals(exportClientFileName))
        {
            if (invoiceClientContactPerson != null)
            {
                line += SEPARATOR + getTextToExport(invoiceClientContactPerson.getEmail());
            }
            else
            {
                line += SEPARATOR;
            }
        }
        else
        {
            // E-mail in the account-file layout depends on the invoice category's invoiceTo, taken
            // as 1 without a category. 0 uses the customer's address, 1 the invoice contact
            // person's, and anything else the client's; each is cut to 40 characters.
            int type = 1;
            if (client.getBillingInfo().getInvoiceCategory() != null)
            {
                type = client.getBillingInfo().getInvoiceCategory().getInvoiceTo();
            }
            if (type == 0)
            {
                line += SEPARATOR + getTextToExport(ABSStringUtils.substr(debtor.getEMail(), 40));
            }
            else if (type == 1)
            {
                if (invoiceClientContactPerson != null)
                {
                    line += SEPARATOR + getTextToExport(ABSStringUtils.substr(invoiceClientContactPerson.getEmail(), 40));
                }
                else
                {
                    line += SEPARATOR;
                }
            }
            else
            {
                line += SEPARATOR + getTextToExport(ABSStringUtils.substr(client.getEmail(), 40));
            }
        }

        if (exportClientFileName == null || "_".equals(exportClientFileName))
        {

            // When getUseMasterAccount is not 1, the master account is loaded and its number and
            // the association type are written; 1 gives two empty columns.
            if (debtor.getUseMasterAccount() != 1)
            {
                pdCustomer.loadInfo(debtor.getMasterAccount());
                line = line + SEPARATOR + debtor.getMasterAccount().getNumber();
                line = line + SEPARATOR + debtor.getAssociationType();
            }
            else
            {
                line += SEPARATOR;
                line += SEPARATOR;
            }
        }

        // IBAN: the client's in the client-file layout. In the account-file layout it is the
        // customer's when the invoice category's invoiceTo is 0, and the client's otherwise.
        if (exportClientFileName != null && !"_".equals(exportClientFileName))
        {
            line += SEPARATOR + getTextToExport(client.getBillingInfo().getIbanNumber());
        }
        else
        {
            if (client.getBillingInfo().getInvoiceCategory() != null && client.getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0)
            {
                line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getIbanno());
            }
            else
            {
                line += SEPARATOR + getTextToExport(client.getBillingInfo().getIbanNumber());
            }
        }

        // Laundry bank IBAN, ID code, description, street, city, country, zip code and internal ID
        // code follow, then the customer's country description. City comes before country and zip
        // code.
        line += SEPARATOR + getTextToExport(laundryBank.getIbanno());
        line += SEPARATOR + getTextToExport(laundryBank.getIdCode());
        line += SEPARATOR + getTextToExport(laundryBank.getDescription());
        line += SEPARATOR + getTextToExport(laundryBank.getAddress().getStreet());
        line += SEPARATOR + getTextToExport(laundryBank.getAddress().getCity());
        line += SEPARATOR + getTextToExport(laundryBank.getCountry().getCode());        
        line += SEPARATOR + getTextToExport(laundryBank.getAddress().getZipCode());
        line += SEPARATOR + getTextToExport(laundryBank.getInternalIdCode());
        line += SEPARATOR + getTextToExport(debtor.getCountry().getDescription());
        if (internalBusinessUnit == 1)
        {
            if (debtor.getInternalBU() != null)
            {
                if (debtor.getInternalBU().getCode() == null || "".equals(debtor.getInternalBU().getCode()))
                {
                    pdBusinessUnit.loadInfo(debtor.getInternalBU());
                }

                line += SEPARATOR + getTextToExport(debtor.getInternalBU().getCode());
            }
            else
            {
                line += SEPARATOR;
            }
        }
        // System 6 appends every value of the customer's extra row, writing nulls as empty
        // columns.
        if (bookKeepingSystem == 6)
        {
            ArrayList rowInfo = pdCustomer.getCustomerInfoForAspect4(debtor.getID());
            if (rowInfo != null && !rowInfo.isEmpty())
            {
                StringBuilder lineSB = new StringBuilder();
                for (int i = 0; i < rowInfo.size(); i++)
                {
                    lineSB.append(SEPARATOR);
                    lineSB.append(rowInfo.get(i) == null ? "" : rowInfo.get(i));
                }
                line += lineSB.toString();
            }
        }
        return line;
    }
 
    /**
     * Builds one customer debtor record for the account file. rowInfo, filled only for
     * BOOKKEEPINGSYSTEM 6, changes the layout in three ways. Country description and code swap
     * places. The sales-area code is added after the employee name. The extra row values, a
     * last-change timestamp and the value at index 19 are appended. Billing info, payment terms
     * and sales area must already be loaded, because their fields are read directly.
     */
    protected String getDebtorAsString(Debtor debtor, boolean exportLegacyCode, ArrayList rowInfo) throws ServerArchipelException
    {

        // Loads the address, segment, business unit, country, currency and bank data that the
        // columns below read.
        if (debtor.getCustomerBillingInfo().getInvoiceAddress() != null)
        {
            pdAddress.loadInfo(debtor.getCustomerBillingInfo().getInvoiceAddress());
        }
        pdMarketSegment.loadInfo(debtor.getMarketSegment());
        pdBusinessUnit.loadInfo(debtor.getDefaultBU());
        pdCountry.loadInfo(debtor.getCountry());
        pdCurrency.loadInfo(debtor.getCurrency());

        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            pdBankInstitution.loadInfo(debtor.getCustomerBillingInfo().getBankInstitution());
            pdAddress.loadInfo(debtor.getCustomerBillingInfo().getBankInstitution().getAddress());
            pdCountry.loadInfo(debtor.getCustomerBillingInfo().getBankInstitution().getCountry());
        }
        if (debtor.getCustomerBillingInfo().getLaundryBankInstitution() != null)
        {
            pdBankInstitution.loadInfo(debtor.getCustomerBillingInfo().getLaundryBankInstitution());
            pdAddress.loadInfo(debtor.getCustomerBillingInfo().getLaundryBankInstitution().getAddress());
            pdCountry.loadInfo(debtor.getCustomerBillingInfo().getLaundryBankInstitution().getCountry());
        }

        ContactPerson invoiceContactPerson = pdContactPerson.getInvoiceContactPerson(debtor.getID());

        pdSalesArea.loadInfo(debtor.getSalesArea());

        pdEmployee.loadInfo(debtor.getSalesArea().getResponsibleEmployee());

        String line = "";
        // With exportLegacyCode the legacy number is used when present, else the customer number.
        if (exportLegacyCode)
        {
            line += (debtor.getLegacyCustomerNumber() == null ? "" + debtor.getNumber() : debtor.getLegacyCustomerNumber());
        }
        else
        {
            line += debtor.getNumber() + "";
        }
        line += SEPARATOR + getTextToExport(debtor.getName());
        line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getInvoiceAddress() != null ? debtor.getCustomerBillingInfo().getInvoiceAddress().getStreet() : "");
        line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getInvoiceAddress() != null ? debtor.getCustomerBillingInfo().getInvoiceAddress().getZipCode() : "");
        line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getInvoiceAddress() != null ? debtor.getCustomerBillingInfo().getInvoiceAddress().getCity() : "");
        line += SEPARATOR + getTextToExport(debtor.getSearchName());
        line += SEPARATOR + getTextToExport(debtor.getPhoneNo());
        line += SEPARATOR + getTextToExport(debtor.getMarketSegment().getCode());
        line = line + SEPARATOR + ((debtor.isTaxable()) ? 'Y' : 'N');
        line += SEPARATOR + getTextToExport(debtor.getVatNumber());
        line += SEPARATOR + getTextToExport(debtor.getDefaultBU().getCode());
        // With rowInfo the country description is written here and the code near the end; without
        // rowInfo it is the other way round.
        if (rowInfo != null && !rowInfo.isEmpty())
        {
            line += SEPARATOR + getTextToExport(debtor.getCountry().getDescription());
        }
        else
        {
            line += SEPARATOR + getTextToExport(debtor.getCountry().getCode());
        }
        line += SEPARATOR + getTextToExport(debtor.getCurrency().getCode());
        line = line + SEPARATOR + debtor.getPaymentType();
        line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getPaymentTerms().getCode());

        if (invoiceContactPerson != null)
        {
            line += SEPARATOR + getTextToExport(invoiceContactPerson.getName());
        }
        else
        {
            line += SEPARATOR;
        }

        if (debtor.getCustomerBillingInfo().getBankAccount() != null)
        {
            line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankAccount());
        }
        else
        {
            line += SEPARATOR;
        }

        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankInstitution().getIdCode());
        }
        else
        {
            line += SEPARATOR;
        }

        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankInstitution().getDescription());
        }
        else
        {
            line += SEPARATOR;
        }

        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankInstitution().getAddress().getStreet());
        }
        else
        {
            line += SEPARATOR;
        }

        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankInstitution().getAddress().getZipCode());
        }
        else
        {
            line += SEPARATOR;
        }

        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankInstitution().getAddress().getCity());
        }
        else
        {
            line += SEPARATOR;
        }

        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankInstitution().getCountry().getCode());
        }
        else
        {
            line += SEPARATOR;
        }

        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getBankInstitution().getInternalIdCode());
        }
        else
        {
            line += SEPARATOR;
        }

        // Laundry bank fallbacks: the customer's billing info, then the default business unit's
        // bank, then the default laundry bank.
        BankInstitution laundryBank = null;
        if (debtor.getCustomerBillingInfo() != null)
        {
            laundryBank = debtor.getCustomerBillingInfo().getLaundryBankInstitution();
        }
        if (laundryBank == null)
        {
            laundryBank = debtor.getDefaultBU().getDefaultBankInstitution();
        }
        if (laundryBank == null)
        {
            laundryBank = getDefaultLaundryBank();
        }

        pdBankInstitution.loadInfo(laundryBank);
        pdAddress.loadInfo(laundryBank.getAddress());
        pdCountry.loadInfo(laundryBank.getCountry());

        line += SEPARATOR + getTextToExport(laundryBank.getLaundryBankAccount());

        line = line + SEPARATOR + debtor.getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays();

        floatFormat.setMinimumFractionDigits(2);
        floatFormat.setMaximumFractionDigits(2);
        // With credit squeeze type 2, a positive customer credit squeeze percentage replaces the
        // payment terms discount; other types write 0.00 in both percentage columns.
        if (creditSqueezeType == 2)
        {
            if (debtor.getCustomerBillingInfo().getCreditSqueezePerc() > 0.0)
            {
                line += SEPARATOR + floatFormat.format(debtor.getCustomerBillingInfo().getCreditSqueezePerc());
            }
            else
            {
                line += SEPARATOR + floatFormat.format(debtor.getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
            }
        }
        else
        {
            line += SEPARATOR + floatFormat.format(0.0);
        }
        line = line + SEPARATOR + debtor.getCustomerBillingInfo().getPaymentTerms().getDiscountDays();

        if (creditSqueezeType == 2)
        {
            line += SEPARATOR + floatFormat.format(debtor.getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());
        }
        else
        {
            line += SEPARATOR + floatFormat.format(0.0);
        }
        line = line + SEPARATOR + debtor.getCustomerBillingInfo().getPaymentTerms().getDiscountDays2();

        line += SEPARATOR + getTextToExport(debtor.getSalesArea().getResponsibleEmployee().getName());
        if (rowInfo != null && !rowInfo.isEmpty())
        {
            line += SEPARATOR + debtor.getSalesArea().getCode();
        }

        line += SEPARATOR + getTextToExport(debtor.getLegalName());
        line += SEPARATOR + getTextToExport(debtor.getExtraname1());
        line += SEPARATOR + getTextToExport(debtor.getExtraname2());

        line += SEPARATOR + getTextToExport(debtor.getFaxNo());
        line += SEPARATOR + getTextToExport(ABSStringUtils.substr(debtor.getEMail(), 40));
        // When getUseMasterAccount is not 1, the master account number and association type are
        // written; otherwise two empty columns.
        if (debtor.getUseMasterAccount() != 1)
        {
            pdCustomer.loadInfo(debtor.getMasterAccount());
            line = line + SEPARATOR + debtor.getMasterAccount().getNumber();
            line = line + SEPARATOR + debtor.getAssociationType();
        }
        else
        {
            line += SEPARATOR;
            line += SEPARATOR;
        }

        line += SEPARATOR + getTextToExport(debtor.getCustomerBillingInfo().getIbanno());
        line += SEPARATOR + getTextToExport(laundryBank.getIbanno());
        line += SEPARATOR + getTextToExport(laundryBank.getIdCode());
        line += SEPARATOR + getTextToExport(laundryBank.getDescription());
        line += SEPARATOR + getTextToExport(laundryBank.getAddress().getStreet());
        line += SEPARATOR + getTextToExport(laundryBank.getAddress().getCity());
        line += SEPARATOR + getTextToExport(laundryBank.getCountry().getCode()); 
        line += SEPARATOR + getTextToExport(laundryBank.getAddress().getZipCode());
        line += SEPARATOR + getTextToExport(laundryBank.getInternalIdCode());
        if (rowInfo != null && !rowInfo.isEmpty())
        {
            line += SEPARATOR + getTextToExport(debtor.getCountry().getCode());
        }
        else
        {
            line += SEPARATOR + getTextToExport(debtor.getCountry().getDescription());
        }

        if (internalBusinessUnit == 1)
        {
            if (debtor.getInternalBU() != null)
            {
                if (debtor.getInternalBU().getCode() == null || "".equals(debtor.getInternalBU().getCode()))
                {
                    pdBusinessUnit.loadInfo(debtor.getInternalBU());
                }

                line += SEPARATOR + getTextToExport(debtor.getInternalBU().getCode());
            }
            else
            {
                line += SEPARATOR;
            }
        }

        // Appends rowInfo values 0 to size-2, then the later of the customer and billing
        // timestamps as dd-MM-yyyy HH-mm-ss, then the value at index 19. rowInfo must hold at
        // least 20 entries. For a 20-entry row the timestamp sits just before the last value.
        if (rowInfo != null && !rowInfo.isEmpty())
        {
            StringBuilder lineSB = new StringBuilder();
            for (int i = 0; i < rowInfo.size() - 1; i++)
            {
                lineSB.append(SEPARATOR);
                lineSB.append(rowInfo.get(i) == null ? "" : rowInfo.get(i));
            }
            line += lineSB.toString() + SEPARATOR + new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").format(getMaxTimestampAcceptNull(debtor.getTimestamp(), debtor.getCustomerBillingInfo().getTimestamp()));

            line = line + SEPARATOR + (rowInfo.get(19) == null ? "" : rowInfo.get(19));
        }
        return line;
    }

    /**
     * Returns the later of two timestamps, the other one when either is null, and ts2 when they
     * compare equal; it is null only when both are null.
     */
    private static Timestamp getMaxTimestampAcceptNull(Timestamp ts1, Timestamp ts2)
    {
        if (ts1 == null)
        {
            return ts2;
        }
        if (ts2 == null)
        {
            return ts1;
        }
        if (ABSDateUtils.compareTimestamps(ts1, ts2, true) <= 0)
        {
            return ts2;
        }
        else
        {
            return ts1;
        }

    }

    /**
     * Right-aligns a number in noOfChars characters with leading spaces. Longer values keep their
     * first characters, so 1234567 in 6 becomes 123456, and 42 becomes four spaces then 42.
     */
    private String formatLong(long value, int noOfChars)
    {
        String retValue = String.valueOf(value);
        if (retValue.length() > noOfChars)
        {
            retValue = retValue.substring(0, noOfChars);
        }
        while (retValue.length() < noOfChars)
        {
            retValue = SPACE + retValue;
        }
        return retValue;
    }
 
    /**
     * Pads text with trailing spaces to exactly noOfChars and cuts longer text. Double quotes
     * become single quotes so a value cannot close its field early, and the result is wrapped in
     * double quotes. Null counts as empty. Example: ab in 4 gives ab plus two spaces inside
     * quotes, six characters in all.
     */
    private String formatString(String value, int noOfChars)
    {
        String retValue = "";
        if (value != null)
        {
            retValue = value;
        }
        retValue = retValue.replace('"', '\'');

        StringBuilder retValueSB = new StringBuilder();
        while (retValueSB.length() < noOfChars - retValue.length())
        {
            retValueSB.append(" ");
        }
        retValue = retValue + retValueSB.toString();
        if (retValue.length() > noOfChars)
        {
            retValue = retValue.substring(0, noOfChars);
        }
        return "\"" + retValue + "\"";
    }
 
    /**
     * Right-aligns text in noOfChars characters with leading spaces. It keeps the first characters
     * of longer text and replaces double quotes; null gives only spaces.
     */
    private String formatStringAsNumber(String value, int noOfChars)
    {
        String retValue = "";
        if (value != null)
        {
            retValue = value;
        }
        retValue = retValue.replace('"', '\'');

        if (retValue.length() > noOfChars)
        {
            retValue = retValue.substring(0, noOfChars);
        }
        while (retValue.length() < noOfChars)
        {
            retValue = SPACE + retValue;
        }
        return retValue;
    }
    
    /**
     * Prepares a client for the fixed-width debtor record. It picks the invoice address by
     * sendInvoiceTo (0 customer, 1 invoice contact, 2 by client type) and the bank from the
     * customer (0) or the client (other values). It loads segment, country and currency, then
     * passes everything to computeMessage.
     */
    protected String getEXACTPwbDebtorAsString(Client client) throws ServerArchipelException
    {
        Customer debtor = client.getCustomer();

        ClientContactPerson invoiceClientContactPerson = pdClientContactPerson.getInvoiceContactPerson(client.getID());

        Address invoiceAddress = null;

        if (client.getBillingInfo().getSendInvoiceTo() == 0)
        {
            invoiceAddress = client.getCustomer().getInvoiceAddress();
        }

        if (client.getBillingInfo().getSendInvoiceTo() == 1)
        {
            if (invoiceClientContactPerson != null && invoiceClientContactPerson.getAddress() != null)
            {
                invoiceAddress = invoiceClientContactPerson.getAddress();
            }
        }

        // sendInvoiceTo 2: residents use the customer's invoice address, private persons their
        // delivery point's address.
        if (client.getBillingInfo().getSendInvoiceTo() == 2)
        {
            if (client instanceof ClientResident)
            {
                invoiceAddress = client.getCustomer().getInvoiceAddress();
            }
            if (client instanceof ClientPrivatePerson)
            {
                invoiceAddress = ((ClientPrivatePerson) client).getDeliveryPoint().getDeliveryAddress();
            }
        }
        if (invoiceAddress != null)
        {
            pdAddress.loadInfo(invoiceAddress);
        }
        else
        {
            invoiceAddress = new Address();
        }

        BankInstitution bank = null;

        if (client.getBillingInfo().getSendInvoiceTo() == 0)
        {
            if (debtor.getCustomerBillingInfo() != null)
            {
                bank = debtor.getCustomerBillingInfo().getBankInstitution();
            }
        }
        else
        {
            bank = client.getBillingInfo().getBankInstitution();
        }
        if (bank != null)
        {
            pdBankInstitution.loadInfo(bank);
        }

        pdMarketSegment.loadInfo(debtor.getMarketSegment());
        pdCountry.loadInfo(debtor.getCountry());
        pdCurrency.loadInfo(debtor.getCurrency());

        return this.computeMessage(client, debtor, invoiceClientContactPerson, invoiceAddress, bank);
    }

    /**
     * Writes the comma-separated fixed-width record. Every field is written by formatLong,
     * formatString or formatStringAsNumber at a fixed width, or as a fixed literal, so every
     * record has the same length. Unused fields are written as blank fields of their width to keep
     * positions constant.
     */
    private String computeMessage(Client client, Customer debtor, ClientContactPerson invoiceClientContactPerson, Address invoiceAddress, BankInstitution bank)
    {
        String line = "";
        line += formatLong(client.getBillingInfo().getDebtorNr(), 6);
        line += "," + formatString(client.getName(), 30);
        line += "," + formatString(invoiceAddress.getStreet(), 30);
        line += "," + formatString(invoiceAddress.getStreet2(), 30);
        line += "," + formatString((invoiceAddress.getZipCode() != null ? invoiceAddress.getZipCode() : ""), 8);
        line += "," + formatString(invoiceAddress.getCity(), 30);
        line += "," + formatString(debtor.getCountry().getCode(), 3);
        line += "," + formatString(client.getSearchName(), 6);
        line += "," + formatString(debtor.getCurrency().getCode(), 3);
        line += "," + formatString(client.getPhoneNumber(), 15);
        if (invoiceClientContactPerson != null)
        {
            line += "," + formatString(invoiceClientContactPerson.getFax(), 15);
        }
        else
        {
            line += "," + formatString(debtor.getFaxNo(), 15);
        }

        // Adds the contact name and the one-letter gender code.
        line = computeClientContactPersonDetails(client, invoiceClientContactPerson, line);

        line += "," + formatString("", 4);
        line += "," + formatString("", 10);

        line += "," + formatString("", 15);

        if (invoiceClientContactPerson != null)
        {
            line += "," + formatString(invoiceClientContactPerson.getPhone(), 15);
        }
        else
        {
            line += "," + formatString("", 15);
        }

        // Bank account from the customer's billing info when invoices go to the customer,
        // otherwise from the client.
        if (client.getBillingInfo().getSendInvoiceTo() == 0)
        {
            if (debtor.getCustomerBillingInfo() != null && debtor.getCustomerBillingInfo().getBankAccount() != null)
            {
                line += "," + formatStringAsNumber(debtor.getCustomerBillingInfo().getBankAccount(), 10);
            }
            else
            {
                line += "," + formatStringAsNumber("", 10);
            }
        }
        else
        {
            line += "," + formatStringAsNumber(client.getBillingInfo().getBankAccount(), 10);
        }

        if (bank != null)
        {
            line += "," + formatString(bank.getDescription(), 20);
        }
        else
        {
            line += "," + formatString("", 20);
        }

        // A fixed run of blank fields and constant flags follows; their widths keep every record
        // at the same length.
        line += "," + formatStringAsNumber("", 10);
        line += "," + formatStringAsNumber("", 10);
        line += "," + formatString("", 1);
        line += "," + formatStringAsNumber("", 9);
        line += "," + formatStringAsNumber("", 2);
        line += "," + formatString("N", 1);
        line += "," + formatString(debtor.getMarketSegment().getCode(), 2);

        line += "," + formatStringAsNumber("", 6);
        line += ",99999999.99";

        line += "," + formatString("", 1);
        line += "," + formatString("", 2);
        line += "," + formatString("N", 1);
        line += "," + formatString("", 3);
        line += "," + formatString("", 3);
        line += "," + formatString("", 2);

        line += "," + formatString("", 3);

        line += "," + formatStringAsNumber("", 6);
        
        line += "," + formatString("", 6);

        line += "," + formatString("", 1);
        line += "," + formatString("", 3);

        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);

        line += "," + formatString("N", 1);
        line += "," + formatString(debtor.getVatNumber(), 20);
        return line;
    }

    /**
     * Appends the invoice contact's name in 30 characters (blank without one) and a gender letter:
     * 1 gives M, 2 gives V, anything else O. Returns the extended line.
     */
    private String computeClientContactPersonDetails(Client client, ClientContactPerson invoiceClientContactPerson, String line)
    {
        if (invoiceClientContactPerson != null)
        {
            line += "," + formatString(invoiceClientContactPerson.getName(), 30);
        }
        else
        {
            line += "," + formatString("", 30);
        }

        if (client.getGender() == 1)
        {
            line += "," + formatString("M", 1);
        }
        else if (client.getGender() == 2)
        {
            line += "," + formatString("V", 1);
        }
        else
        {
            line += "," + formatString("O", 1);
        }
        return line;
    }
 
    /**
     * Builds the same fixed-width record as computeMessage, but for a customer debtor. It uses the
     * customer's address and bank, always writes gender O, and puts the invoice contact's function
     * code in the 15-character column that stays blank for clients. The billing info's invoice
     * address is read directly, so it must exist.
     */
    protected String getEXACTDebtorAsString(Debtor debtor, boolean exportLegacyCode) throws ServerArchipelException
    {

        pdAddress.loadInfo(debtor.getCustomerBillingInfo().getInvoiceAddress());
        pdMarketSegment.loadInfo(debtor.getMarketSegment());
        pdCountry.loadInfo(debtor.getCountry());
        pdCurrency.loadInfo(debtor.getCurrency());
        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            pdBankInstitution.loadInfo(debtor.getCustomerBillingInfo().getBankInstitution());
        }

        String line = "";
        // The legacy number is right-aligned as text and the customer number as a number; both
        // keep only their first six characters.
        if (exportLegacyCode)
        {
            line += (debtor.getLegacyCustomerNumber() == null ? formatLong(debtor.getNumber(), 6) : formatStringAsNumber(debtor.getLegacyCustomerNumber(), 6));
        }
        else
        {
            line += formatLong(debtor.getNumber(), 6);
        }
        line += "," + formatString(debtor.getName(), 30);
        line += "," + formatString(debtor.getCustomerBillingInfo().getInvoiceAddress().getStreet(), 30);
        line += "," + formatString(debtor.getCustomerBillingInfo().getInvoiceAddress().getStreet2(), 30);
        line += "," + formatString((debtor.getCustomerBillingInfo().getInvoiceAddress().getZipCode() != null ? debtor.getCustomerBillingInfo().getInvoiceAddress().getZipCode() : ""), 8);
        line += "," + formatString(debtor.getCustomerBillingInfo().getInvoiceAddress().getCity(), 30);
        line += "," + formatString(debtor.getCountry().getCode(), 3);
        line += "," + formatString(debtor.getSearchName(), 6);
        line += "," + formatString(debtor.getCurrency().getCode(), 3);
        line += "," + formatString(debtor.getPhoneNo(), 15);
        line += "," + formatString(debtor.getFaxNo(), 15);
        ContactPerson invoiceContactPerson = pdContactPerson.getInvoiceContactPerson(debtor.getID());
        if (invoiceContactPerson != null)
        {
            line += "," + formatString(invoiceContactPerson.getName(), 30);
        }
        else
        {
            line += "," + formatString("", 30);
        }
        line += "," + formatString("O", 1);
        line += "," + formatString("", 4);

        line += "," + formatString("", 10);
        if (invoiceContactPerson != null)
        {
            line += "," + formatString(invoiceContactPerson.getContactPersonFunction().getCode(), 15);
        }
        else
        {
            line += "," + formatString("", 15);
        }
        if (invoiceContactPerson != null)
        {
            line += "," + formatString(invoiceContactPerson.getPhone(), 15);
        }
        else
        {
            line += "," + formatString("", 15);
        }

        if (debtor.getCustomerBillingInfo().getBankAccount() != null)
        {
            line += "," + formatStringAsNumber(debtor.getCustomerBillingInfo().getBankAccount(), 10);
        }
        else
        {
            line += "," + formatStringAsNumber("", 10);
        }
        if (debtor.getCustomerBillingInfo().getBankInstitution() != null)
        {
            line += "," + formatString(debtor.getCustomerBillingInfo().getBankInstitution().getDescription(), 20);
        }
        else
        {
            line += "," + formatString("", 20);
        }
        line += "," + formatStringAsNumber("", 10);
        line += "," + formatStringAsNumber("", 10);
        line += "," + formatString("", 1);
        line += "," + formatStringAsNumber("", 9);
        line += "," + formatStringAsNumber("", 2);
        line += "," + formatString("N", 1);
        line += "," + formatString(debtor.getMarketSegment().getCode(), 2);

        line += "," + formatStringAsNumber("", 6);
        line += ",99999999.99";

        line += "," + formatString("", 1);
        line += "," + formatString("", 2);
        line += "," + formatString("N", 1);
        line += "," + formatString("", 3);
        line += "," + formatString("", 3);
        line += "," + formatString("", 2);

        line += "," + formatString("", 3);

        line += "," + formatStringAsNumber("", 6);
        line += "," + formatString("", 6);

        line += "," + formatString("", 1);
        line += "," + formatString("", 3);

        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);
        line += "," + formatStringAsNumber("", 11);

        line += "," + formatString("N", 1);
        line += "," + formatString(debtor.getVatNumber(), 20);

        return line;

    }
 
    /**
     * Returns an empty string for null and replaces the separator inside text, so every value
     * stays in its column. Example with a semicolon separator: A;B becomes A,B.
     */
    private String getTextToExport(String originalText)
    {
        if (originalText == null)
        {
            return "";
        }
        return originalText.replace(SEPARATOR, REPLACE_SEPARATOR);
    }

    /**
     * Shortcut for a message that is not a warning.
     */
    protected void showMessage(ProxyCallbackProgressListener proxyPL, ProcessLogFile fw, String message) throws ServerArchipelException
    {
        showMessage(proxyPL, fw, message, false);
    }
  
    /**
     * Sends a message to the progress listener, as a warning when asked, and to the log file; a
     * null listener or file is skipped.
     */
    protected void showMessage(ProxyCallbackProgressListener proxyPL, ProcessLogFile fw, String message, boolean warning) throws ServerArchipelException
    {
        if (proxyPL != null)
        {
            if (warning)
            {
                proxyPL.setWarningMessage(message);
            }
            else
            {
                proxyPL.setMessage(message);
            }
        }
        if (fw != null)
        {
            fw.addMessageLine(message);
        }
    }
    
    /**
     * Recomputes an invoice's gross amount from its non-VAT lines. The tax info gives the rate at
     * index 1 and a VAT marker at index 2. VAT lines and lines whose tax info cannot be fetched
     * are skipped. Every other line adds its amount plus amount times rate / 100, each rounded to
     * two decimals. Example: 100.00 at rate 21 adds 100.00 + 21.00 = 121.00. A rate that cannot be
     * read counts as 0.
     */
    private double getHeaderAmountFromLines(List lines, boolean isConsolidated)
    {
        Iterator it1 = lines.iterator();
        double totalGross = 0;
        ARTransLedgerAccounts atla;
        double lineAmount, vatAmount, taxRate, grossAmountPerLine;
        boolean isVatLine;
        ArrayList exportInfo;

        while (it1.hasNext())
        {
            atla = (ARTransLedgerAccounts) it1.next();
            isVatLine = false;
            try
            {
                exportInfo = pdARTransaction.getTaxInfo(atla.getArtransaction().getID(), atla.getLedgerAccount().getID(), isConsolidated);
            }
            catch (Exception e)
            {
                exportInfo = null;
            }
            if (exportInfo != null && !exportInfo.isEmpty() && ((Integer) exportInfo.get(2)).intValue() > 0)
            {
                isVatLine = true;
            }

            if (exportInfo != null && !isVatLine)
            {
                lineAmount = atla.getAmount();
                taxRate = 0.0;
                vatAmount = 0.0;
                grossAmountPerLine = 0.0;
                try
                {
                    taxRate = (Double) exportInfo.get(1);
                    vatAmount = (atla.getAmount() * taxRate) / 100;
                }
                catch (Exception e)
                {
                    vatAmount = 0.0;
                }
                
                grossAmountPerLine = ABSNumberUtils.round(lineAmount, 2) + ABSNumberUtils.round(vatAmount, 2);
                totalGross += grossAmountPerLine;
            }
        }
        return totalGross;
    }

    /**
     * Runs the export in the ExportExact line format: one header line per transaction and one line
     * per ledger entry, with VAT lines dropped when EXPORTVAT is off. It marks the transaction,
     * and the children of a consolidated parent, as exported, then prints totals. Children are
     * never written alone, and a parent waits while any child is unprocessed; both cases raise
     * warnings. Fixed-width debtor and client records follow. Exceptions end the run with an error
     * message or, for cancellation, silently.
     */
    public void exportTransactionsExact(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount) throws ServerArchipelException
    {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        proxyPL.startProcess();

        String exportDir = getStringSystemSetting("FINEXPORTDIRECTORY");
        String exportFile = getStringSystemSetting("FINEXPORTFILENAME");
        String exportAccFileName = getStringSystemSetting("FINEXPACCFILENAME");
        boolean exportLegacyCode = getBooleanSystemSetting("FINEXPORTLEGACYCODE");
        boolean bExportVat = getBooleanSystemSetting("EXPORTVAT");

        // The export file name gets no date suffix here, and the file objects are created before
        // the try block, so finally can end them unconditionally.
        ProcessLogFile exportFileLog = new ProcessLogFile(exportDir, exportFile);
        ProcessLogFile logFile = new ProcessLogFile("ExportInvoices");
        ProcessLogFile exportAccFile = null;
        boolean hasNotExportedChilds = false;
        boolean hasConsolidatedInvoices = false;
        ArrayList notExportedChilds = new ArrayList();
        ArrayList notExportedConsTrans = new ArrayList();
        
        // Opens the process log and writes the heading block.
        logFile.addHeader();

        double totalGross = 0.0;
        double totalVAT = 0.0;
        double totalNet = 0.0;
        
        boolean isConsolidated = false;

        try
        {
            // Read at the start of each run, so formatDate and the line writers follow the current
            // setting.
            isExactOnline = getIntSystemSetting("BOOKKEEPINGSYSTEM") == 9;
            if (exportAccount == 0)
            {
                proxyPL.setNoOfUnitsBar(1);
            }
            else
            {
                if (usePWB)
                {
                    proxyPL.setNoOfUnitsBar(3);
                }
                else
                {
                    proxyPL.setNoOfUnitsBar(2);
                }
            }
            ArrayList accounts = new ArrayList();
            ArrayList clients = new ArrayList();

            proxyPL.setNoOfSubunitsBar(arTransactions.size());

            proxyPL.setMessage(res.getString(" proxyPL_Message"));
            proxyPL.setMessage(res.getString("Started_at") + ABSDateUtils.getDateTime());
            proxyPL.setMessage("----------------------------------------------------------------------");
            proxyPL.setMessage(ABSStringUtils.LeftPad(res.getString("Invoice"), 12) + ABSStringUtils.LeftPad(res.getString("Date"), 12) + ABSStringUtils.LeftPad(res.getString("Customer_1"), 12) + ABSStringUtils.LeftPad(res.getString("Gross_Amount"), 12) + ABSStringUtils.LeftPad(res.getString("VAT_Amount"), 12) + ABSStringUtils.LeftPad(res.getString("Net_amount"), 12));
            exportFileLog.start();
            ARTransaction at;
            ArrayList childs;
            ArrayList allChilds = new ArrayList();
            Iterator it = arTransactions.iterator();

            while (it.hasNext())
            {
                at = (ARTransaction) it.next();
                pdARTransaction.load(at);

                if (at.getInvoiceHeader() != null)
                {
                    pdInvoiceHeader.loadInfo(at.getInvoiceHeader());
                }
                
                // Amounts in the log and totals of this export are rounded to two decimals,
                // whatever the currency.
                int decimals = 2;

                List lines = new ArrayList();
                childs = null;
                isConsolidated = false;

                // A transaction with a parent belongs to a consolidated invoice. A child is
                // skipped and remembered. The parent is exported with the consolidated lines only
                // when none of its children is still unprocessed.
                if (at.getParentARTransaction() != null)
                {                    
                    isConsolidated = true;
                    if (at.getParentARTransaction().getID() != at.getID())
                    {
                        notExportedChilds.add(at.getID());
                        continue;
                    }
                    
                    // The call with -1 fetches all children; the call with 0 fills
                    // notProcessedChilds. All children go into allChilds even when the parent is
                    // held back, so their own skips raise no warning.
                    childs = pdARTransaction.getAllChildTransactions(at.getID(), -1);
                    ArrayList notProcessedChilds = pdARTransaction.getAllChildTransactions(at.getID(), 0);
                    
                    if (notProcessedChilds == null)
                    {
                        notProcessedChilds = new ArrayList();
                    }
                    if (childs == null)
                    {
                        childs = new ArrayList();
                    }
                    
                    allChilds.addAll(childs);
                   
                    if (!notProcessedChilds.isEmpty())
                    {
                        notExportedConsTrans.add(at);
                        continue;
                    }
                    
                    lines = pdARTransLedgerAccounts.loadAllForConsolidatedInvoice(at.getID());                    
                    hasConsolidatedInvoices = true;
                }
                else
                {
                    isConsolidated = false;
                    lines = pdARTransLedgerAccounts.loadAll(at.getID());                    
                }

                // Taxability is read from the delivery customer; a failure to load it is logged
                // and leaves the customer non-taxable.
                boolean isCustTaxable = false;
                try
                {
                    Customer cust = new Customer(at.getDelToCustomerLink().getID());
                    pdCustomer.loadInfo(cust);
                    isCustTaxable = cust.isTaxable();
                }
                catch (Exception ex)
                {
                    ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                }
                
                // Header amount: the transaction amount when VAT lines are exported. Otherwise it
                // is the gross recomputed from the lines for taxable customers, and 0.0 for
                // others.
                double amtLines = at.getAmount();
                if (!bExportVat)
                {
                    if (isCustTaxable)
                    {
                        amtLines = getHeaderAmountFromLines(lines, isConsolidated);
                    }
                    else
                    {
                        amtLines = 0.0;
                    }
                }
                
                ExportExact exportLine = new ExportExact(isExactOnline);
                // The header line is written before the lines, so every header precedes its lines
                // in the file.
                processHeader(at, exportLine, period, amtLines, isExactOnline);
                exportFileLog.addMessageLine(isExactOnline? exportLine.writeLineOnline() : exportLine.writeLine());
                Iterator it1;
                ArrayList exportInfo;
                ARTransLedgerAccounts atla;
                
                // With exportAccount 2, the bill-to debtor is loaded with its billing info and
                // collected for the account file; contains decides duplicates through equals.
                if (exportAccount == 2)
                {
                    Debtor billToCustomer = new Debtor(at.getBillToCustomerLinK().getID());
                    billToCustomer.setCustomerBillingInfo(new CustomerBillingInfo(billToCustomer.getID()));
                    pdCustomer.loadInfo(billToCustomer);
                    try
                    {
                        pdCustomerBillingInfo.loadInfo(billToCustomer.getCustomerBillingInfo());
                    }
                    catch (NoDataFoundException ee)
                    {
                        showMessage(proxyPL, logFile, res.getString("Debtor") + " " + billToCustomer.getNumber() + " " + billToCustomer.getName() + " " + res.getString("msgNoBillingInfo"));
                        ExceptionHandlerServer.handle(ee);
                    }
                    
                    if (!accounts.contains(billToCustomer))
                    {
                        accounts.add(billToCustomer);
                    }
                }

                // A client is collected only when exactly one is found for the client link.
                if (usePWB && exportAccount == 2 && at.getClientLink() != null)
                {
                    ArrayList list = pdClientBillingInfo.getAllDebtorsForBookkeeppingFibu(at.getClientLink().getID());
                    if (list != null && list.size() == 1)
                    {
                        Client client = (Client) list.get(0);
                        if (client != null)
                        {
                            if (!clients.contains(client))
                            {
                                clients.add(client);
                            }
                        }
                    }
                }
              
                it1 = lines.iterator();
                // Line numbers count only written lines and start at 1; the header carries 0.
                int lineNumber = 1;
                
                while (it1.hasNext())
                {
                    atla = (ARTransLedgerAccounts) it1.next();
                    exportLine = new ExportExact(isExactOnline);
                    boolean isVatLine = false;
                    
                    exportInfo = pdARTransaction.getTaxInfo(atla.getArtransaction().getID(), atla.getLedgerAccount().getID(), isConsolidated);
                    // Without EXPORTVAT, lines whose tax info marks them as VAT lines (index 2
                    // above 0) are dropped. Their tax is already in the recomputed header amount
                    // and in each remaining line's own VAT amount.
                    if (!bExportVat && exportInfo != null && !exportInfo.isEmpty() && ((Integer) exportInfo.get(2)).intValue() > 0)
                    {                  
                        isVatLine = true;
                    }
                    if (!isVatLine)
                    {
                        processLine(at, atla, exportLine, period, lineNumber, bExportVat, at.getCurrency(), exportInfo, isCustTaxable, isExactOnline);
                        
                        exportFileLog.addMessageLine(isExactOnline? exportLine.writeLineOnline() : exportLine.writeLine());
                        lineNumber++;
                    }                   
                }
                
                // Status 2 is stored for the parent, then for each of its children fetched above.
                at.setExportStatus(2);
                pdARTransaction.store(at);

                if (at.getParentARTransaction() != null && at.getParentARTransaction().getID() == at.getID())
                {
                    if (childs == null)
                    {
                        childs = new ArrayList();
                    }
                    Iterator itC = childs.iterator();
                    while (itC.hasNext())
                    {
                        ARTransaction child = (ARTransaction) itC.next();
                        child.setExportStatus(2);
                        pdARTransaction.store(child);
                    }
                }

                // Rounding happens after the store, so only the log and totals see the rounded
                // values.
                at.setAmount(ABSNumberUtils.round(at.getAmount(), decimals)); 
                
                at.setTaxAmount(ABSNumberUtils.round(pdARTransaction.getTaxAmount(at),decimals));
                       
                double gross = at.getAmount();
                double vat = at.getTaxAmount();
                double net = ABSNumberUtils.round((gross - vat), 6);

                // Log and listener rows use the header's invoice date when there is one, like the
                // export lines.
                Date arTransactionDate = at.getArtransactionDate();
                if (at.getInvoiceHeader() != null)
                {
                    arTransactionDate = at.getInvoiceHeader().getInvoiceDate();
                }                
                logFile.addLine(at.getInvoiceNumber(), arTransactionDate, at.getBillToCustomerLinK().getCustomerNumber(), gross, vat, net);
                proxyPL.setMessage(ABSStringUtils.LeftPad("" + at.getInvoiceNumber(), 12) + ABSStringUtils.LeftPad(arTransactionDate.toString(), 12) + ABSStringUtils.LeftPad("" + at.getBillToCustomerLinK().getCustomerNumber(), 12)
                    + ABSStringUtils.LeftPad("" + gross, 12) + ABSStringUtils.LeftPad("" + vat, 12) + ABSStringUtils.LeftPad("" + net, 12));
                totalGross += gross;
                totalVAT += vat;
                totalNet += net;
                proxyPL.incrementSubUnitsBar();
            }
            showMessage(proxyPL, logFile, "------------------------------------------------------------------------");
            totalGross = ABSNumberUtils.round(totalGross, 6);
            totalVAT = ABSNumberUtils.round(totalVAT, 6);
            totalNet = ABSNumberUtils.round(totalNet, 6);
            showMessage(proxyPL, logFile, ABSStringUtils.rightPad(res.getString("Total_"), 36, SPACE) + "" + ABSStringUtils.LeftPad("" + totalGross, 12) + ABSStringUtils.LeftPad("" + totalVAT, 12) + "" + ABSStringUtils.LeftPad("" + totalNet, 12));
            proxyPL.incrementBar();
            
            // Consolidated parents held back because of unprocessed children are listed by invoice
            // number as warnings.
            if (notExportedConsTrans != null && !notExportedConsTrans.isEmpty())
            {
                showMessage(proxyPL, logFile, NEWLINE);
                showMessage(proxyPL, logFile, res.getString("msgNotProcessedChilds"), true);
                Iterator itC = notExportedConsTrans.iterator();
                while (itC.hasNext())
                {
                    ARTransaction cons = (ARTransaction) itC.next();
                    showMessage(proxyPL, logFile, "    " + cons.getInvoiceNumber(), true);
                }
            }
           
            // Children whose parent was handled in this run, exported or held back, are dropped
            // from notExportedChilds. Any that remain had no parent in the list and produce one
            // general warning.
            Iterator itC = notExportedChilds.iterator();
            hasNotExportedChilds = false;
            while (itC.hasNext() && !hasNotExportedChilds)
            {
                long childID = (Long) itC.next();
                boolean found = false;
                Iterator itC1 = allChilds.iterator();
                while (itC1.hasNext() && !found)
                {
                    ARTransaction arT = (ARTransaction) itC1.next();
                    if (arT.getID() == childID)
                    {
                        found = true;                           
                    }
                }
                if (found)
                {
                    itC.remove();
                }
            }
            
            hasNotExportedChilds = (notExportedChilds != null && !notExportedChilds.isEmpty());
            if (hasNotExportedChilds)
            {
                showMessage(proxyPL, logFile, NEWLINE);
                showMessage(proxyPL, logFile, res.getString("msgNotExportedChilds"), true);
                showMessage(proxyPL, logFile, NEWLINE);
            }

            // Account export works as in exportTransactionsFibu: 0 ends here, 1 fetches all
            // debtors and clients, 2 uses the collected ones.
            if (exportAccount == 0)
            {
                return;
            }
            else if (exportAccount == 1)
            {
                accounts = pdCustomer.getAllDebtors();
                if (usePWB)
                {
                    clients = pdClientBillingInfo.getAllDebtorsForBookkeeppingFibu(-1L);
                }
            }

            exportAccFile = new ProcessLogFile(exportDir, exportAccFileName);
            exportAccFile.start();

            showMessage(proxyPL, logFile, "");
            showMessage(proxyPL, logFile, res.getString("Export_Accounts1"));
            showMessage(proxyPL, logFile, res.getString("Started_at") + ABSDateUtils.getDateTime());
            showMessage(proxyPL, logFile, "------------------------------------------------------------------------");
            showMessage(proxyPL, logFile, ABSStringUtils.LeftPad(res.getString("Number1_"), 12) + "    " + res.getString("Debtor_Name"));
            showMessage(proxyPL, logFile, "------------------------------------------------------------------------");
            
            // export debtors
            it = accounts.iterator();
            proxyPL.setNoOfSubunitsBar(accounts.size());
            while (it.hasNext())
            {
                Debtor debtor = (Debtor) it.next();

                if (exportAccount == 1)
                {
                    debtor.setCustomerBillingInfo(new CustomerBillingInfo(debtor.getID()));
                    pdCustomer.loadInfo(debtor);
                    try
                    {
                        pdCustomerBillingInfo.loadInfo(debtor.getCustomerBillingInfo());
                    }
                    catch (NoDataFoundException ee)
                    {
                        showMessage(proxyPL, logFile, res.getString("Debtor") + " " + debtor.getNumber() + " " + debtor.getName() + " " + res.getString("msgNoBillingInfo"));
                        ExceptionHandlerServer.handle(ee);
                    }
                }
                String line = getEXACTDebtorAsString(debtor, exportLegacyCode);
                exportAccFile.addMessageLine(line);
                showMessage(proxyPL, logFile, ABSStringUtils.LeftPad("" + debtor.getNumber(), 12) + "    " + debtor.getName());
                proxyPL.incrementSubUnitsBar();

                it.remove();
            }
            proxyPL.incrementBar();

            // export pwb debtors
            if (usePWB)
            {
                if (clients == null)
                {
                    clients = new ArrayList();
                }
                it = clients.iterator();
                proxyPL.setNoOfSubunitsBar(clients.size());
                while (it.hasNext())
                {
                    Client client = (Client) it.next();

                    String line = getEXACTPwbDebtorAsString(client);

                    exportAccFile.addMessageLine(line);

                    showMessage(proxyPL, logFile, ABSStringUtils.LeftPad("" + client.getBillingInfo().getDebtorNr(), 12) + "    " + client.getName());
                    proxyPL.incrementSubUnitsBar();
                    it.remove();
                }

                proxyPL.incrementBar();
            }

            showMessage(proxyPL, logFile, res.getString("Finished_at_") + ABSDateUtils.getDateTime());
           
        }
        catch (ProcessCancelledException e)
        {
            // cancelled by the user, nothing to report
        }
        catch (ServerArchipelException ex)
        {
            proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage3") + ex.getOriginalMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, "Export EXACT");
            return;
        }
        catch (Exception ex)
        {
            proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage3") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, "Export EXACT");
            return;
        }
        finally
        {
            // The export file is always ended; the listener process ends before the log file is
            // closed.
            exportFileLog.end();
            if (exportAccFile != null)
            {
                exportAccFile.end();
            }

            proxyPL.endProcess(session);
            logFile.end();

        }
    }

    /**
     * Runs processTransaction for each transaction through self(this), adds up the totals of the
     * accepted ones, and writes a log with one row per accepted transaction plus a total line. A
     * rejected transaction's TransactionShouldNotBeCommittedException is caught and the loop goes
     * on. Other exceptions leave the method, but finally still writes the total line and closes
     * the log. The line shows zeros if the totals had not been computed yet.
     */
    public void processTransactions(ProxyCallbackProgressListener proxyPL, ArrayList<ARTransaction> arTransactions) throws Exception
    {
        // Log file named after the localized ProcessInvoices text.
        ProcessLogFile log = new ProcessLogFile(res.getString("ProcessInvoices"));
        double totalGross = 0.0;
        double totalVAT = 0.0;
        double totalNet = 0.0;

        try
        {
            if (proxyPL != null)
            {
                proxyPL.setNoOfUnitsBar(arTransactions.size());

                proxyPL.setMessage(res.getString(" proxyPL_Message2"));
                proxyPL.setMessage(res.getString("Started_at") + ABSDateUtils.getDateTime());
                proxyPL.setMessage("----------------------------------------------------------------------");
                proxyPL.setMessage(ABSStringUtils.LeftPad(res.getString("Invoice"), 12) + ABSStringUtils.LeftPad(res.getString("Date"), 12) + ABSStringUtils.LeftPad(res.getString("Customer_1"), 12) + ABSStringUtils.LeftPad(res.getString("Gross_Amount"), 12) + ABSStringUtils.LeftPad(res.getString("VAT_Amount"), 12)
                    + ABSStringUtils.LeftPad(res.getString("Net_amount"), 12));
            }
            log.addHeader();

            Iterator<ARTransaction> it = arTransactions.iterator();
            ARTransaction at;

            // Three Doubles indexed by the TOTAL constants, which processTransaction updates in
            // place.
            List<Double> totals = new ArrayList<Double>();
            totals.add(TOTAL_GROSS, 0.0);
            totals.add(TOTAL_VAT, 0.0);
            totals.add(TOTAL_NET, 0.0);
            while (it.hasNext())
            {
                at = it.next();
                pdARTransaction.load(at);
                try
                {
                    self(this).processTransaction(proxyPL, log, totals, at);
                }
                catch(TransactionShouldNotBeCommittedException e)
                {}
                if (proxyPL != null)
                {
                    proxyPL.incrementBar();
                }
            }

            showMessage(proxyPL, log, "------------------------------------------------------------------------");

            totalGross = ABSNumberUtils.round(totals.get(TOTAL_GROSS), 6);
            totalVAT = ABSNumberUtils.round(totals.get(TOTAL_VAT), 6);
            totalNet = ABSNumberUtils.round(totals.get(TOTAL_NET), 6);

            // showMessage also writes to the log, and finally writes the total line once more, so
            // on success the log holds it twice.
            showMessage(proxyPL, log, ABSStringUtils.rightPad(res.getString("Total_"), 36, SPACE) + "" + ABSStringUtils.LeftPad("" + totalGross, 12) + ABSStringUtils.LeftPad("" + totalVAT, 12) + ABSStringUtils.LeftPad("" + totalNet, 12));
        }
        finally
        {
            log.addMessageLine(ABSStringUtils.LeftPad(res.getString("Total_"), 36) + "" + ABSStringUtils.LeftPad("" + totalGross, 12) + ABSStringUtils.LeftPad("" + totalVAT, 12) + ABSStringUtils.LeftPad("" + totalNet, 12));
            log.end();
        }

    }

    /**
     * Lets pdARTransaction process the transaction, which returns a total value. The transaction
     * is accepted when it is a consolidated parent, or when that value equals its amount after
     * both are rounded to six decimals; for example 99.999999 and 100.0 differ. An accepted
     * transaction gets export status 1, is stored and is added to totals. A rejected one is
     * reported and signalled by throwing TransactionShouldNotBeCommittedException out of this
     * annotated method.
     */
    @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
    public void processTransaction(ProxyCallbackProgressListener proxyPL, ProcessLogFile log, List<Double> totals, ARTransaction at) throws ServerArchipelException
    {
        double totalValue = pdARTransaction.processTransaction(at);
        boolean processAR = true;

        if (at.getParentARTransaction() != null && at.getParentARTransaction().getID() == at.getID())
        {
            processAR = true;
        }
        else
        {
            processAR = (ABSNumberUtils.round(totalValue, 6) == ABSNumberUtils.round(at.getAmount(), 6));
        }

        if (processAR)
        {
            at.setExportStatus(1);
            storeARTransaction(at);

            // Gross and VAT are rounded to the currency's invoice decimals; net is their
            // difference rounded to six decimals.
            double gross = ABSNumberUtils.round(at.getAmount(), at.getCurrency().getInvoiceAmountDecimals());
            double vat = ABSNumberUtils.round(at.getTaxAmount(), at.getCurrency().getInvoiceAmountDecimals());
            double net = ABSNumberUtils.round((gross - vat), 6);
            
            if (proxyPL != null)
            {
                proxyPL.setMessage(getErrorMsg(at, -1, gross, vat, net));
            }
            log.addLine(at.getInvoiceNumber(), at.getArtransactionDate(), at.getBillToCustomerLinK().getCustomerNumber(), gross, vat, net);
            
            totals.set(TOTAL_GROSS, totals.get(TOTAL_GROSS) + gross);
            totals.set(TOTAL_VAT, totals.get(TOTAL_VAT) + vat);
            totals.set(TOTAL_NET, totals.get(TOTAL_NET) + net);
        }
        else
        {
            if (proxyPL != null)
            {
                proxyPL.setMessage(at.getInvoiceNumber() + res.getString(" proxyPL_Message3"));
            }
            log.addMessageLine(at.getInvoiceNumber() + res.getString(" proxyPL_Message3"));
            throw new TransactionShouldNotBeCommittedException();
        }
    }

    @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
    public void storeARTransaction(ARTransaction at) throws ServerArchipelException
    {
        pdARTransaction.store(at);
    }

    /**
     * Fills the header line of one invoice. It sets line number 0, booking type V, the plant
     * country's journal code, the period, and the financial year from the transaction date. It
     * adds the invoice number as booking, the customer as description, the invoice date and a
     * blank ledger account. Finally it sets the debtor number, amountLines as amount, the currency
     * fields, and VAT code 0 with VAT amount 0.
     */
    private void processHeader(ARTransaction at, ExportExact exportLine, int period, double amountLines , boolean isExactOnline) throws Exception
    {
        exportLine.lineNumber = 0;
        exportLine.typeOfBooking = "V";
        exportLine.journal = session.getCurrentBusinessUnit().getPlant().getCountry().getJournalCode();
        exportLine.period = String.valueOf(period);
        String year = String.valueOf(ABSDateUtils.getYearNumber(at.getArtransactionDate()));
        // Keeps the last two digits of the year number, so a year ending in 24 gives 24.
        exportLine.financialYear = year.substring(year.length() - 2);
        exportLine.bookingTransaction = String.valueOf(at.getInvoiceNumber());
        // The standard format pads the customer number to six characters; the online format writes
        // it unpadded.
        if (!isExactOnline)
          exportLine.description = ABSStringUtils.LeftPad(String.valueOf(at.getDelToCustomerLink().getCustomerNumber()), 6) + " " + at.getDelToCustomerLink().getName();
        else
          exportLine.description = String.valueOf(at.getDelToCustomerLink().getCustomerNumber())
                                   + " " + at.getDelToCustomerLink().getName();
        
        Date arTransactionDate = at.getArtransactionDate();
        if (at.getInvoiceHeader() != null)
        {
            arTransactionDate = at.getInvoiceHeader().getInvoiceDate();
        }
        exportLine.date = formatDate(arTransactionDate);
        exportLine.ledgerAccNr = SPACE + "";
             
        ClientBillingInfo atClientBI;
        long debtorNr = -1L;
        // The client's debtor number is used when it is not 0. The bill-to customer number is used
        // instead when it is negative, when there is no client link, or when loading the billing
        // info fails; such a failure goes to the exception handler.
        if (at.getClientLink() != null)
        {
            try
            {
                atClientBI = new ClientBillingInfo(at.getClientLink().getID());
                pdClientBillingInfo.load(atClientBI);
                if (atClientBI.getDebtorNr() != 0)
                {
                    debtorNr = atClientBI.getDebtorNr();
                }
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }
        if (debtorNr >= 0)
        {
            exportLine.debtorNr = Long.valueOf(debtorNr).toString();
        }
        else
        {
            exportLine.debtorNr = String.valueOf(at.getBillToCustomerLinK().getCustomerNumber());
        }     

        exportLine.creditor = null;
        exportLine.invoiceNr = null;
        exportLine.amount = amountLines;
      
        // The plant country is loaded when its default currency is not yet set on the session's
        // object, because it is read right below.
        if (session.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency() == null)
        {
            pdCountry.load(session.getCurrentBusinessUnit().getPlant().getCountry());
        }

        // J when the invoice currency differs from the plant country's default currency, N
        // otherwise.
        if (session.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getID() != at.getCurrency().getID())
        {
            exportLine.processInCurrency = "J";
        }
        else
        {
            exportLine.processInCurrency = "N";
        }

        // EDE exports no currency code and no exchange rate.
        if (isEDE)
        {
            exportLine.currencyCode = "";
            exportLine.currencyRate = null;
        }
        else
        {
            exportLine.currencyCode = at.getCurrency().getCode();
            exportLine.currencyRate = at.getCurrency().getExchangeRate();
        }
        exportLine.vatCode = "0";
        exportLine.vatAmount = Double.valueOf("0");
    }

    /**
     * Fills one ledger-entry line: common fields as in processHeader, plus line number, account
     * number and entry amount. With bExportVat, VAT lines carry their tax code and their own
     * amount as VAT amount. Without it, each line carries its tax code and its amount times rate /
     * 100. Non-taxable customers get code 0 and amount 0, and EDE always ends with code 0. Returns
     * whether a tax code was set.
     */
    private boolean processLine(ARTransaction at, ARTransLedgerAccounts atLedgerAcc, ExportExact exportLine, int period, int lineNumber, boolean bExportVat, Currency arCurrency, ArrayList exportInfo, boolean isCustTaxable,
            boolean isExactOnline) throws Exception
    {
        exportLine.lineNumber = lineNumber;
        exportLine.typeOfBooking = "V";
        exportLine.journal = session.getCurrentBusinessUnit().getPlant().getCountry().getJournalCode();
        exportLine.period = String.valueOf(period);
        String year = String.valueOf(ABSDateUtils.getYearNumber(at.getArtransactionDate()));
        exportLine.financialYear = year.substring(year.length() - 2);
        exportLine.bookingTransaction = String.valueOf(at.getInvoiceNumber());

        InvoiceHeader ih = at.getInvoiceHeader();

        // Description: delivery customer number and name, plus the client number (padded to six)
        // and name when the invoice header has a client.
        if (!isExactOnline)
          exportLine.description = ABSStringUtils.LeftPad(String.valueOf(at.getDelToCustomerLink().getCustomerNumber()), 6) + " " + at.getDelToCustomerLink().getName() + 
                                   ((ih != null && ih.getInvoiceHeaderClient() != null) ? (" " + ABSStringUtils.LeftPad(String.valueOf(ih.getInvoiceHeaderClient().getClient().getClientNumber()), 6) + " " + ih.getInvoiceHeaderClient().getClient().getName()) : "");
        else
          exportLine.description = String.valueOf(at.getDelToCustomerLink().getCustomerNumber())
                                   + " " + at.getDelToCustomerLink().getName()
                                   + ((ih != null && ih.getInvoiceHeaderClient() != null) ? (" " + ABSStringUtils.LeftPad(String.valueOf(ih.getInvoiceHeaderClient().getClient().getClientNumber()), 6) + " " + ih.getInvoiceHeaderClient().getClient().getName()) : "");
        
        Date arTransactionDate = at.getArtransactionDate();
        if (at.getInvoiceHeader() != null)
        {
            arTransactionDate = ih.getInvoiceDate();
        }
        exportLine.date = formatDate(arTransactionDate);
        exportLine.ledgerAccNr = String.valueOf(atLedgerAcc.getLedgerAccount().getAccountNumber());
                
        ClientBillingInfo atClientBI;
        long debtorNr = -1L;        
        if (at.getClientLink() != null)
        {
            try
            {
                atClientBI = new ClientBillingInfo(at.getClientLink().getID());
                pdClientBillingInfo.load(atClientBI);
                if (atClientBI.getDebtorNr() != 0)
                {
                    debtorNr = atClientBI.getDebtorNr();
                }
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }
        
        if (debtorNr >= 0)
        {
            exportLine.debtorNr = Long.valueOf(debtorNr).toString();
        }
        else
        {
            exportLine.debtorNr = String.valueOf(at.getBillToCustomerLinK().getCustomerNumber());            
        }
       
        exportLine.amount = atLedgerAcc.getAmount();
        if (isEDE)
        {
            exportLine.currencyCode = "";
            exportLine.currencyRate = null;
        }
        else
        {
            exportLine.currencyCode = arCurrency.getCode();
            exportLine.currencyRate = arCurrency.getExchangeRate();
        }

        boolean bIsTax = false;
               
        boolean isVATLine = false;

        // Index 2 of the tax info above 0 marks a VAT line; index 0 holds the export tax code and
        // index 1 the rate.
        if (exportInfo != null && !exportInfo.isEmpty() && ((Integer) exportInfo.get(2)).intValue() > 0)
        {
            isVATLine = true;
        }
     
        String exportCodeTax = null;
        String taxGroupId = null;
        double taxRate = 0.0;
       
        if (bExportVat)
        {
            // RAS with a taxable customer and a tax group on the account writes the group's export
            // code, and the full line amount as VAT amount, whether or not this is a VAT line.
            if (isRAS && isCustTaxable && atLedgerAcc.getLedgerAccount().getTaxGroup() != null)
            {
                taxGroupId = String.valueOf(atLedgerAcc.getLedgerAccount().getTaxGroup().getID());
                if (!("".equals(taxGroupId)))
                {
                    try
                    {
                        exportLine.vatCode = String.valueOf(atLedgerAcc.getLedgerAccount().getTaxGroup().getExportCode());
                        exportLine.vatAmount = atLedgerAcc.getAmount();
                    }
                    catch (Exception e)
                    {            
                        exportLine.vatCode = "0";
                        exportLine.vatAmount = Double.valueOf("0");
                    }
                    bIsTax = true;                 
                }
                else
                {                    
                    exportLine.vatCode = "0";
                    exportLine.vatAmount = Double.valueOf("0");                   
                }
            }
            else
            {
                // Tax info with fewer than two entries gives code 0 and rate 0.
                if (exportInfo == null || exportInfo.size() <= 1)
                {                    
                    exportCodeTax = "0";
                    taxRate = 0.0;
                }
                else
                {                   
                    exportCodeTax = (String) exportInfo.get(0);
                    
                    taxRate = ((Double) exportInfo.get(1)).doubleValue();
                }
                if (exportCodeTax != null && isCustTaxable)
                {
                    try
                    {
                        // While bExportVat is on, only VAT lines keep the tax code; all other
                        // lines get code 0.
                        if (isVATLine)
                        {
                            exportLine.vatCode = exportCodeTax;
                        }
                        else
                        {
                            exportLine.vatCode = "0";
                        }
                    }
                    catch (Exception e)
                    {
                        exportLine.vatCode = "0";
                        ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Line") + lineNumber + res.getString("for_booking") + exportLine.bookingTransaction + res.getString("_VAT_code") + exportCodeTax + res.getString("is_not_numeric_format"));
                    }

                    if (isEDE)
                    {
                        exportLine.vatAmount = Double.valueOf("0");
                    }
                    else if (isVATLine)
                    {
                        exportLine.vatAmount = atLedgerAcc.getAmount();
                    }
                    else
                    {
                        exportLine.vatAmount = Double.valueOf("0");
                    }
                    bIsTax = true;
                                       
                }
                else
                {                   
                    exportLine.vatCode = "0";
                    exportLine.vatAmount = Double.valueOf("0");                  
                }
            }
        }
        else
        {
            // Without EXPORTVAT, the VAT amount is computed per line. Example: 50.00 at rate 21
            // gives 10.50 after rounding to two decimals; EDE writes 0 instead.
            if (exportInfo != null && isVATLine)
            {
                exportCodeTax = null;
            }
            else if(exportInfo != null && !exportInfo.isEmpty())
            {               
                exportCodeTax = (String) exportInfo.get(0);
                taxRate = ((Double) exportInfo.get(1)).doubleValue();
            }
            else
            {              
               exportCodeTax = "0";
               taxRate = 0.0;
            }
            if (exportCodeTax != null)
            {
                if (isCustTaxable)
                {
                    try
                    {
                        exportLine.vatCode = exportCodeTax;
                     
                        double vatAmount = ((atLedgerAcc.getAmount()) * taxRate) / 100;
                        vatAmount = ABSNumberUtils.round(vatAmount, 2);

                        if (isEDE)
                        {
                            exportLine.vatAmount = Double.valueOf("0");
                        }
                        else
                        {
                            exportLine.vatAmount = vatAmount;
                        }
                    }
                    catch (Exception e)
                    {
                        exportLine.vatCode = null;
                        ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Line") + lineNumber + res.getString("for_booking") + exportLine.bookingTransaction + res.getString("_VAT_code") + exportCodeTax + res.getString("is_not_numeric_format1"));
                    }
                }
                else
                {
                    exportLine.vatCode = "0";
                    exportLine.vatAmount = Double.valueOf("0");
                  
                }
            }        
        }
        // EDE always exports VAT code 0
        if (isEDE)
        {
            exportLine.vatCode = "0";
        }
        return bIsTax;
    }

    /**
     * Reads a plant setting for the current business unit. On any failure the exception handler
     * gets a localized message and null is returned, so callers get null file or directory names.
     */
    protected String getStringSystemSetting(String settingName) throws ServerArchipelException
    {
        String settingValue;
        try
        {
            settingValue = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {           
            ExceptionHandlerServer.handle(ex, res.getString("Export_Invoices"), res.getString("Error_getting1") + " " + settingName + " " + res.getString("systemsetting"), false, true);
            return null;
        }
        return settingValue;
    }

    /**
     * On failure the handler is called and false is returned, which turns the flag off.
     */
    protected boolean getBooleanSystemSetting(String settingName) throws ServerArchipelException
    {
        boolean settingValue;
        try
        {
            settingValue = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {           
            ExceptionHandlerServer.handle(ex, res.getString("Export_Invoices"), res.getString("Error_getting1") + " " + settingName + " " + res.getString("systemsetting"), false, true);
            return false;
        }
        return settingValue;
    }

    /**
     * On failure the handler is called and 0 is returned, so every integer setting in this class
     * falls back to 0.
     */
    protected int getIntSystemSetting(String settingName) throws ServerArchipelException
    {
        int settingValue;
        try
        {
            settingValue = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, res.getString("Export_Invoices"), res.getString("Error_getting1") + " " + settingName + " " + res.getString("systemsetting"), false, true);
            return 0;
        }
        return settingValue;
    }

    /**
     * Day and month with two digits each, and the year with four digits in the online format or
     * two otherwise. Example: day 5 of month 3 gives 0503, followed by the year digits.
     */
    private String formatDate(Date date)
    {
        if(isExactOnline)
          return formatDate(date, 4);
        return formatDate(date, 2);        
    }
  
    private String formatDate(Date date, int yearLength)
    {
        Calendar cal = ABSCalendar.getInstance();
        cal.setTime(date);

        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        while (day.length() < 2)
        {
            day = "0" + day;
        }
        // Calendar months start at 0, hence the +1.
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        while (month.length() < 2)
        {
            month = "0" + month;
        }
        String year = String.valueOf(cal.get(Calendar.YEAR));
        // Keeps the last yearLength digits of the year.
        year = year.substring(year.length() - yearLength);
        return day + month + year;
    }

    /**
     * Text file writer for both process logs and export files. The one-argument form writes a
     * timestamped file under the log folder's processes directory, with start and finish banners.
     * The two-argument form writes the given name in the export directory, without banners.
     * start() opens the file, replacing earlier content; otherwise the first addMessageLine does,
     * after writing the heading block. end() closes it and returns at once before start.
     */
    private class ProcessLogFile
    {
        private String path = "";
        private String fileName = "";
        /**
         * Captured when the object is created, not when the file is opened.
         */
        private final String startMsg = "Started at " + new java.util.Date();
        private OutputStreamWriter fileOutput = null;
        private boolean noAditionalInfo = false;

        public ProcessLogFile(String processName) throws ServerArchipelException
        {
            try
            {
                path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
                File dir = new File(path);
                boolean folderCreated = false;
                // A missing folder is created; if that fails, it is only logged, and the file may
                // then fail to open in start().
                if (!dir.isDirectory())
                {
                    folderCreated = dir.mkdirs();
                    if (!folderCreated)
                    {
                        ExceptionHandlerServer.handleWithLogOnly(null, "Folder can not be created");
                    }
                }

                path = dir.getPath();
                // The timestamp in the name keeps one run's log apart from the next.
                fileName = processName + "_" + ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt";

            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }

        public ProcessLogFile(String exportDir, String exportFile) throws ServerArchipelException
        {
            try
            {

                File dir = new File(exportDir);
                boolean folderCreated = false;
                if (!dir.isDirectory())
                {
                    folderCreated = dir.mkdirs();
                    if (!folderCreated)
                    {
                        ExceptionHandlerServer.handleWithLogOnly(null, "Folder can not be created");
                    }
                }

                path = dir.getPath();
                fileName = exportFile;
                // Marks an export file: no start or finish banners.
                noAditionalInfo = true;

            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }

        }

        public void end() throws ServerArchipelException
        {
            if (fileOutput == null)
            {
                return;
            }
            try
            {
                // Only process logs get a blank line and a finish banner before closing.
                if (!noAditionalInfo)
                {
                    fileOutput.write(NEWLINE);
                    fileOutput.write(res.getString("Finished_at_") + " " + new java.util.Date());
                    fileOutput.flush();
                }
                fileOutput.close();
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }

        public void addMessageLine(String msg) throws ServerArchipelException
        {
            // A file written before start() was called is opened here and gets the heading block
            // first. This is why the export methods call start() before their first record.
            if (fileOutput == null)
            {
                this.start();
                addHeader();
            }
            try
            {
                fileOutput.write(msg);
                fileOutput.write(NEWLINE);
                // Each message is flushed at once, so the file holds every line written before a
                // failure.
                fileOutput.flush();
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }

        private void start() throws ServerArchipelException
        {
            try
            {
                // Logs and export files alike are written in the charset chosen from
                // EXPORTCHARSET.
                final Charset asciiCharset = Charset.forName(charsetName);
                // false opens the file for overwriting, so a rerun with the same export name
                // replaces the earlier file.
                fileOutput = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + fileName, false), asciiCharset);
                if (!noAditionalInfo)
                {
                    fileOutput.write(startMsg);
                    fileOutput.write(NEWLINE);
                    fileOutput.write(NEWLINE);
                    fileOutput.flush();
                }
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }

        /**
         * Writes one summary row with six columns padded to 12 characters, followed by an empty
         * line.
         */
        private void addLine(long invoiceNr, Date invoiceDate, long custNr, double grossAmount, double vatAmount, double netAmount) throws ServerArchipelException
        {
            this.addMessageLine(ABSStringUtils.LeftPad("" + invoiceNr, 12, SPACE) + ABSStringUtils.LeftPad(invoiceDate.toString(), 12) + ABSStringUtils.LeftPad("" + custNr, 12) + ABSStringUtils.LeftPad("" + grossAmount, 12)
                + ABSStringUtils.LeftPad("" + vatAmount, 12) + ABSStringUtils.LeftPad("" + netAmount, 12));
            addNewLine();
        }

        /**
         * Writes the heading block: dashes, an empty line, tab-separated column names, an empty
         * line and dashes.
         */
        private void addHeader() throws ServerArchipelException
        {
            if (fileOutput == null)
            {
                this.start();
            }
            addMessageLine("-------------------------------------------------------------------------------------");
            addNewLine();
            addMessageLine(ABSStringUtils.LeftPad(res.getString("Invoice"), 12) + BookkeepingSystem.TAB + ABSStringUtils.LeftPad(res.getString("Date"), 12) + BookkeepingSystem.TAB +
                    ABSStringUtils.LeftPad(res.getString("Customer_1"), 12) + BookkeepingSystem.TAB +
                    ABSStringUtils.LeftPad(res.getString("Gross_Amount"), 12) + BookkeepingSystem.TAB +
                    ABSStringUtils.LeftPad(res.getString("VAT_Amount"), 12) + BookkeepingSystem.TAB +
                    ABSStringUtils.LeftPad(res.getString("Net_Amount"), 12));

            addNewLine();
            addMessageLine("-------------------------------------------------------------------------------------");
        }

        /**
         * Writes an extra line break; the file must already be open.
         */
        private void addNewLine() throws ServerArchipelException
        {
            try
            {
                fileOutput.write(NEWLINE);
                fileOutput.flush();
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }
}
