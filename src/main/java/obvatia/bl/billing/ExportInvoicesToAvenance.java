/*
 * Exports the invoices of one master account within an invoice-date range to a fixed-width text
 * file, three lines per invoice, and writes a run log alongside. exportInvoicesToAvenance opens
 * the log in the log folder and the export file in the plant's configured folder, then hands both
 * writers to exportToAvenance. exportToAvenance fetches the invoices through pdInvoiceHeader and
 * writes the lines built by getAvenanceInvoice for each one. Progress and error texts go both to
 * the listener and to the log through showMessage and showErrorMessage. pdCustomer,
 * pdInvoiceHeader, pdBusinessUnit and pdPlant are called directly, so they must be non-null before
 * an export runs.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ExportInvoicesToAvenance implements MethodObject {
    /**
     * Message texts, looked up for the session language combined with the JVM's default country.
     */
    private ABSResourceBundle res1;
    
    protected static final char DECIMAL_SEPARATOR = '.';
    protected static final char SPACE = ' ';
    protected static final char REPLACE_SEPARATOR = ',';    
    protected static final char SEPARATOR = ';';
    private static final String UNDERSCORE = "_";
    private static final String LOG_NAME = "ExportInvoicesToAvenance";
    private static final String CRLF = "\r\n";    
    public static final int COL1 = 12;
    public static final int COL2 = 10;
    public static final int COL3 = 12;
    public static final int COL4 = 30;
    public static final int COL5 = 14;
    
    /**
     * Taken once when the instance is created, so each instance works for the session that was
     * current at that moment.
     */
    protected Session session = AppServer.getCurrentSession();
    protected IPDCustomer pdCustomer;
    protected IPDInvoiceHeader pdInvoiceHeader;
    protected IPDBusinessUnit pdBusinessUnit;
    protected IPDPlant pdPlant;
    
    /**
     * Six digits, day, month and two-digit year, used as the date field of every export line.
     */
    protected SimpleDateFormat dateFormat1 = new SimpleDateFormat("ddMMyy");
    protected SimpleDateFormat dateFormat2 = new SimpleDateFormat("ddMMyyyy");
    protected SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd-MM-yyyy");    
    /**
     * The quoted underscores and 'h' are literal, so the result can be appended directly to the
     * log file name; two runs in the same minute therefore share one log file.
     */
    protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("'_'yyyyMMdd'_'HH'h'mm");
    protected SimpleDateFormat dateTimeFormat1 = new SimpleDateFormat("dd.MM.yyyy HH':'mm':'ss");
    /**
     * Whole-number formatter without grouping, used for invoice numbers, counts and cent amounts;
     * formatting rounds away any fraction, so a value like 12344.999999999998 from 123.45 * 100
     * prints as "12345".
     */
    private NumberFormat nf0;
    
    /**
     * Encoding used for both the export file and the log file.
     */
    protected String charsetName = "";
    
    /**
     * Reads the EXPORTCHARSET setting for the current business unit's plant; if reading fails, the
     * error is only logged and setting value 0 is mapped to a charset name instead.
     */
    public ExportInvoicesToAvenance() throws ServerArchipelException {
        res1 = ABSResourceBundle.getBundle("ExportToAvenance_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
        int chset = 0;
        Plant plant = session.getCurrentBusinessUnit().getPlant();
        try {
            chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res1.getString("msgErrSysSetting")+ " EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        
    }
    
    /**
     * Opens the log and export files, runs the export, and turns any exception into a logged error
     * plus a listener message instead of rethrowing it. Every opened stream is closed in the
     * finally block, including on the early returns.
     */
    public void exportInvoicesToAvenance(
            ProxyCallbackProgressListener pl, 
            long masterAccountID, 
            Date fromDate, 
            Date toDate) throws ServerArchipelException {
        
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        FileOutputStream los = null;
        OutputStreamWriter oswlog = null;
        try {
            Customer masterAccount = new Customer(masterAccountID);
            pdCustomer.load(masterAccount);
            
            Date cDate = new Date((ABSCalendar.getInstance().getTime()).getTime());
            File dir1 = new File(ABSFolders.getInstance().getLogFolder());
            if (!dir1.exists()) {            
                dir1.mkdirs();
            }
            
            // The log name combines the master account's search name with a timestamp; append mode
            // is chosen when the file already exists, so a repeated run in the same minute adds to
            // it.
            File logFile = new File(ABSFolders.getInstance().getLogFolder(), "ExportInvoicesToAvenance_" + masterAccount.getSearchName() + "_" + dateTimeFormat.format(cDate)+".log");
            los = new FileOutputStream (logFile.getAbsolutePath(), logFile.exists());
            oswlog = new OutputStreamWriter(los, charsetName);
            
            BusinessUnit businessUnit = new BusinessUnit(session.getCurrentBusinessUnit().getID());
            pdBusinessUnit.loadInfo(businessUnit);
            pdPlant.loadInfo(businessUnit.getPlant());
                        
            String exportDirName = AppServer.getInstance().getStringSettingValue(businessUnit.getPlant(), "EXPDIRAVENANCE");
            // When a required setting is missing, only the listener is told and the method
            // returns; the log file has already been created but stays empty.
            if (exportDirName == null) {
                pl.setErrorMessage(res1.getString("msgErrSysSetting")+ " EXPDIRAVENANCE");
                return;
            }            
            String exportFileName = AppServer.getInstance().getStringSettingValue(businessUnit.getPlant(), "EXPFILENAMEAVENANCE");
            if (exportFileName == null) {
                pl.setErrorMessage(res1.getString("msgErrSysSetting")+ " EXPFILENAMEAVENANCE");
                return;
            }
            // The export name only carries the day, and the file is opened without append, so a
            // second run on the same day overwrites the earlier export.
            exportFileName = exportFileName + "_" + dateFormat2.format(cDate) + ".txt";

            File dir = new File(exportDirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
                                               
            File file = new File(exportDirName, exportFileName);
            fos = new FileOutputStream (file.getAbsolutePath(), false);
            osw = new OutputStreamWriter(fos, charsetName);           
            exportToAvenance(pl, osw, oswlog, masterAccount, fromDate, toDate);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            try {
                // oswlog is still null if the failure happened before the log was opened;
                // showErrorMessage then reports only to the listener.
                showErrorMessage(pl, oswlog, res1.getString("msgError") + " " + ex.getMessage());
            } catch (IOException ioe) {
                ExceptionHandlerServer.handle(ioe);
            }
        } finally {
            // Writers are closed before their underlying streams so that buffered characters are
            // encoded and flushed first.
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (oswlog != null) {
                    oswlog.close();
                }
                if (los != null) {
                    los.close();
                }
            } catch (Exception ex) {
                try {
                    ExceptionHandlerServer.handle(ex, "", "", false, true);
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Writes a header block to the log describing the user, time and selection, then writes every
     * invoice's lines to exportFile, flushing after each invoice and advancing the progress bar by
     * one step per invoice.
     */
    public void exportToAvenance (
            ProxyCallbackProgressListener pl, 
            OutputStreamWriter exportFile, 
            OutputStreamWriter logFile, 
            Customer masterAccount, 
            Date fromDate, 
            Date toDate) throws ServerArchipelException, IOException {
        
        Date cDate = new Date(System.currentTimeMillis());
        
        showMessage(pl, logFile, res1.getString("titleExportInvoicesToAvenance"));        
        showMessage(pl, logFile, res1.getString("user")+ " " + session.getSysUserProfile().getName());        
        showMessage(pl, logFile, res1.getString("date-time")+ " " + dateTimeFormat1.format(cDate));        
        showMessage(pl, logFile, " ");
        showMessage(pl, logFile, res1.getString("selection"));        
        showMessage(pl, logFile, res1.getString("masterAccount") + ": " + masterAccount.getNumber() + " " + masterAccount.getName());
        showMessage(pl, logFile, res1.getString("fromInvDate")+ " " + dateFormat3.format(fromDate) + " "+ res1.getString("to") + " " + dateFormat3.format(toDate));        
        showMessage(pl, logFile, " ");
        
        ArrayList invoices = pdInvoiceHeader.getInvoicesForAvenanceExport(masterAccount.getID(), fromDate, toDate);
        // With no invoices the export file stays empty, since it was opened without append, and
        // the run ends with an error message.
        if ((invoices == null) || (invoices.size() == 0)) {
            showErrorMessage(pl, logFile, res1.getString("No_invoice_found_to"));
            return;            
        }

        pl.setNoOfUnitsBar(invoices.size());
        InvoiceHeader ih;
        String sbuf = "";
        
        Iterator itInvoices = invoices.iterator();
        while(itInvoices.hasNext()) {
            ih = (InvoiceHeader)(itInvoices.next());
            showMessage(pl, logFile, res1.getString("Invoice")+" "+ nf0.format(ih.getInvoiceNumber())+ " "+ res1.getString("exportedOk"));
            sbuf = getAvenanceInvoice(ih);
            exportFile.write(sbuf);
            exportFile.flush();                
            pl.incrementBar();
        }
                
        showMessage(pl, logFile, " ");
        showMessage(pl, logFile, res1.getString("totalInvoices")+ " " + nf0.format(invoices.size()));
        showMessage(pl, logFile, " ");
    }

    /**
     * Builds three CRLF-terminated lines that share one layout: a 9-character account code, the
     * ddMMyy invoice date, the invoice number right-aligned in 20, the plant name left-aligned in
     * 20, "0" plus the four-digit bill-to code, "E", a C or D flag and the amount in cents
     * zero-padded to 13. Each line is 75 characters before the CRLF.
     */
    private String getAvenanceInvoice(InvoiceHeader ih) {
        String sbuf = "";
        
        //#1: source 000004611, invoice amount exCC recorded credit(C) or debit(D)
        sbuf = "000004611";
        sbuf = sbuf + dateFormat1.format(ih.getInvoiceDate());
        sbuf = sbuf + formatString(nf0.format(ih.getInvoiceNumber()), 20, true);            
        sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getName(), 20);            
        
        // Computed once and reused in all three lines.
        String billStr = getBillToNameAsNumber(ih.getDebtor().getName());
        sbuf = sbuf + "0"+ formatString(billStr, 4);        
        sbuf = sbuf + "E";            

        // A negative net amount is flagged C and anything else, zero included, D; the amount
        // itself is written without sign.
        if (ih. getTotalAmountExclVAT() < 0.0)
            sbuf = sbuf + "C";
        else
            sbuf = sbuf + "D";            
        
        // Converted to cents and made positive, so a net of -123.45 gives C and "0000000012345".
        double amtExclVat = ABSNumberUtils.round(ih. getTotalAmountExclVAT(), 2) * 100.0;
        if (amtExclVat<0) 
            amtExclVat = -1.0*amtExclVat;

        sbuf = sbuf + formatString(nf0.format(amtExclVat), 13, true, '0');            
        sbuf = sbuf + CRLF;
        //#1: eof

        
        //#2: source 000001900, amount VAT recorded debit (D) or credit (C)
        sbuf = sbuf + "000001900";
        sbuf = sbuf + dateFormat1.format(ih.getInvoiceDate());
        sbuf = sbuf + formatString(nf0.format(ih.getInvoiceNumber()), 20, true);            
        sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getName(), 20);            
        
        sbuf = sbuf + "0"+ formatString(billStr, 4);        
        sbuf = sbuf + "E";            
        
        // The VAT amount is the pay amount minus the net amount, both rounded first: paying 120.00
        // on a net of 100.00 gives 20.00, flagged D and written as "0000000002000".
        if ((ABSNumberUtils.round(ih.getPayThisAmount(), 2)-ABSNumberUtils.round(ih.getTotalAmountExclVAT(), 2)) < 0.0)
            sbuf = sbuf + "C";
        else
            sbuf = sbuf + "D";            
        
        double vatAmt = (ABSNumberUtils.round(ih.getPayThisAmount(), 2)-ABSNumberUtils.round(ih. getTotalAmountExclVAT(), 2) )* 100.0;
        if (vatAmt<0) 
            vatAmt = -1.0*vatAmt;

        sbuf = sbuf + formatString(nf0.format(vatAmt), 13, true, '0');            
        sbuf = sbuf + CRLF;        

        //#2: eof
        
        //#3: source 656012463, amount inclVAT recorded debit (D) or credit (C)
        sbuf = sbuf + "656012463";
        sbuf = sbuf + dateFormat1.format(ih.getInvoiceDate());
        sbuf = sbuf + formatString(nf0.format(ih.getInvoiceNumber()), 20, true);            
        sbuf = sbuf + formatString(ih.getInvoiceBusinessUnit().getPlant().getName(), 20);            
        
        sbuf = sbuf + "0"+ formatString(billStr, 4);        
        sbuf = sbuf + "E";            
        
        // The flag is reversed here, so for a positive invoice the first two lines are D and this
        // gross line is C, balancing them.
        if (ABSNumberUtils.round(ih.getPayThisAmount(), 2)<0.0)
            sbuf = sbuf + "D";
        else
            sbuf = sbuf + "C";            
        
        double payAmt = (ABSNumberUtils.round(ih.getPayThisAmount(), 2))* 100.0;
        if (payAmt<0) 
            payAmt = -1.0*payAmt;
        
        sbuf = sbuf + formatString(nf0.format(payAmt), 13, true, '0');            
        sbuf = sbuf + CRLF;        
        
        //#3: eof

        
        return sbuf;        
    }
    
    /**
     * Drops the first character of the trimmed name and keeps the next four only when more than
     * four characters follow; those four must parse as a number, otherwise the result is "0000".
     * Examples: "C12345" gives "1234", "C00071" gives "0007", "C1234" has only four characters
     * after the first and gives "0000", and "X12ab9" fails to parse and gives "0000".
     */
    private String getBillToNameAsNumber(String name) {
        String hlp = trimString(name);
        if ((hlp == null) || (hlp.length()<=1)) {
            return formatString("0", 4, true, '0');
        }
        
        String str = hlp.substring(1, hlp.length());
        
        if ((str != null) && (str.length()>4)) {
            str = str.substring(0, 4);
        } else {
            str = "";
        }
        
        long l = 0L;
        try {
            l = Long.parseLong(str);
        } catch (NumberFormatException ex) {
            l = 0L;
        }
        // Parsing and reprinting removes leading zeros, which the padding below restores to four
        // digits.
        str = String.valueOf(l);
        
        return formatString(str, 4, true, '0');
    }
    
    private String trimString(String str) {
        if (str == null)
            return "";
        else 
            return str.trim();
    }    
    
    private String formatString(String str, int strLen, boolean rightAlign) {
        return formatString(str, strLen, rightAlign, ' ');
    }
    
    /**
     * Null becomes empty, text longer than strLen is cut to its first strLen characters, then the
     * trimmed result is padded to strLen with filler, on the left through LeftPad when rightAlign
     * is set and on the right through rightPad otherwise. A 25-character plant name keeps its
     * first 20 characters.
     */
    private String formatString(String str, int strLen, boolean rightAlign, char filler) {
        String hlp = str;
        if (hlp == null) {
            hlp = "";
        }
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        if (rightAlign) {
            hlp = ABSStringUtils.LeftPad(hlp.trim(), strLen, filler);
        } else {
            hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, filler);
        }
        return hlp;
    }
    
    private String formatString(String str, int strLen) {
        return formatString(str, strLen, false, ' ');
    }
        
    /**
     * Either target may be null; each one that is present gets the message, the log copy followed
     * by CRLF.
     */
    private void showErrorMessage (ProxyCallbackProgressListener proxyPL, OutputStreamWriter log, String message) throws IOException {
        if (proxyPL != null) {
            proxyPL.setErrorMessage(message);
        }
        if (log != null) {
            log.write(message + CRLF);
        }
    }

    /**
     * Same as showErrorMessage, but sends the text to the listener as an ordinary progress
     * message.
     */
    private void showMessage (ProxyCallbackProgressListener proxyPL, OutputStreamWriter log, String message) throws IOException {
        if (proxyPL != null) {
            proxyPL.setMessage(message);
        }
        if (log != null) {
            log.write(message + CRLF);
        }
    }
   
}
