/*
 * Exports the invoices of the process's plant as one zip per invoice in a configured directory,
 * each zip holding the invoice PDF and an XML letter bundle that describes it. initialize must run
 * first: it loads the plant, picks the output charset and time zone, and creates the shared file
 * list. run opens the process log, reads and checks the three settings, and then passes itself and
 * one shared SendReportsFromServer to getInvoicesForItella, which the exportInvoice comment says
 * calls back for each invoice. exportInvoice builds the PDF, the XML and the zip, then stamps the
 * export date on the invoice. The log field is set only while run is active.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SendReportsFromServer;
import obvatia.util.XMLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ProcessExportToItella   Exports the current plant's invoices to Itella.
*/

@Service
@Scope("prototype")
public class ProcessExportToItella implements MethodObject {

    //------------------------------------------------------------------------- 
    // CONSTANTS
    //------------------------------------------------------------------------- 
    // resource bundle specific to this class
    protected static ABSResourceBundle res;    
     // contains everything you need to know about current session
    private Session session = AppServer.getCurrentSession();  
    // process being run for the plant
    private PlantProcess plantProcess;
    //setting for log file destination
    private int settingLogDestination;
    // user settings
    private String settingExpDirEtella;
    /**
     * Customer id and password come from readSystemSettings and are written unchanged into the
     * StdBundleProcessing element of every XML file.
     */
    private String settingExpItellaCustomerId;
    private String settingExpItellaPassword;

    /**
     * CRLF ends each log header line and is appended by the XML writer after every write call.
     */
    private static final String LN = "\r\n";
    private static final String SPACE = " ";
    private static final String COLON = ":";
    /**
     * Every attribute value built by the qu overloads is wrapped in this character.
     */
    private static final String QUOTE = "\"";
    
    /**
     * Set in initialize from the EXPORTCHARSET setting; the XML writer encodes with it and the XML
     * declaration names it, so the declared and actual encodings agree.
     */
    private Charset theCharset;
    
    //------------------------------------------------------------------------- 
    // PDAO's
    //------------------------------------------------------------------------- 
    private IPDInvoiceHeader pdInvoiceHeader;
    /**
     * Selects the invoices to export, drives the exportInvoice callbacks and returns how many it
     * found.
     */
    private IPDGenericInvoiceHeaderForExport pdInvoiceHeaderForExport;
    private IPDPlant pdPlant;
    private IPDReportParam pdReportParam;
    
    //------------------------------------------------------------------------- 
    // VARIABLES
    //------------------------------------------------------------------------- 
    private Plant plant;
    /**
     * Reused for every invoice: exportInvoice clears it and then fills it with the PDF and XML
     * paths before zipping, so it only ever holds the current invoice's files.
     */
    private ArrayList files;
    /**
     * Fixed when the object is created, so every invoice exported in one run gets the same
     * EXPORTITELLA date.
     */
    private Date today = new Date(System.currentTimeMillis());
    /** this is used for log messages in AbsLogProcessJob */
    private ScheduledProcessLogFile log = null;
    
    /**
     * Formats local time without an offset; getISO8601DateTime appends the offset using this
     * formatter's own time zone, so both parts always use the same zone.
     */
    private final SimpleDateFormat ISO8601Local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    //initialize resource bundles, etc.
    public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
        // Defaults to 0, and is reset to 0 after a failed read, so a charset name can always be
        // derived.
        int chset = 0;
        this.plantProcess = plantProcess;                        
        res = ABSResourceBundle.getBundle("ProcessExportToItella_Res"); 
        try {
            // The charset setting is read for the plant of the session's current business unit,
            // not for the process plant loaded below.
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            // A failed read is only logged; the export continues with setting value 0.
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " EXPORTCHARSET");
            chset = 0;
        }
        String charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        // Charset.forName throws if the mapped name is unsupported, which aborts initialization.
        this.theCharset = Charset.forName(charsetName);
        // load the plant under which all invoices will be produced
        this.plant = plantProcess.getPlant();                                            
        // Loads the process plant through the plant DAO before its address, language and settings
        // are used by later steps.
        pdPlant.load(this.plant);                                                
        files = new ArrayList();
        
        TimeZone timeZone = TimeZone.getDefault();   
        // The formatter uses the JVM default zone, so XML timestamps and their offsets reflect
        // server local time.
        ISO8601Local.setTimeZone(timeZone);
    }
    
    /**
    *      runs this task for the plant of the process.
    */
    @AbsTransactional(doCommit = true, propagation =  AbsPropagation.REQUIRES_NEW )
    public void run() throws Exception {
        // Stays -1 when the process has no job record; the value is passed to the log file.
        long absLogProcessJobID = -1;
        settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plant);
        try {
            AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
            if (absLogProcessJob != null) absLogProcessJobID = absLogProcessJob.getID();
            // The log has to exist before the remaining steps, because every validation and
            // failure message below is written to it.
            log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), 
                                                absLogProcessJobID, settingLogDestination); 
            log.addMessageLinePlusNewLine(""); 
            // The order matters: settings are read, then the header is written, then the settings
            // are checked, so any validation error appears after the header in the log.
            readSystemSettings();
            logHeaderOnlyToASCIIfile();
            checkValueOfSystemSettings();
            SendReportsFromServer sendReports = Main.getBean(SendReportsFromServer.class);
            // The export directory is handed over so the PDFs are created where the zips are
            // built.
            sendReports.initialize(settingExpDirEtella, 1);
            // PDF files created with SendReportsFromServer, and packed to zip in exportInvoice
            long count = pdInvoiceHeaderForExport.getInvoicesForItella(sendReports, plantProcess.getPlant().getID(), this);
            // An empty run is treated as a failure: msgNoInvoices is logged at level 3 and the
            // exception leads to msgStopped being logged and the exception being rethrown.
            if (count == 0) {
               log.addMessageLinePlusNewLine(res.getString("msgNoInvoices"), 3);
               // The message is empty because the reason has already been written to the log.
               throw new Exception("");
            }
            logTrailer();
        } catch (Exception ex) {
            // Each failure, including a rejected setting or an empty run, gets msgStopped logged
            // and is then rethrown to the caller.
            log.addMessageLinePlusNewLine(res.getString("msgStopped"), 3);          
            throw ex;            
        } finally {
            try {
               // The log is ended in every case; a failure while ending it is only logged, so it
               // cannot replace the original exception.
               if (null!= log) log.end();                               
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }                
        }
        // Reached only on normal completion, because a rethrown exception skips this line.
        this.log = null;
    }                

    /**
    called back for each invoice from getInvoicesForItella
    makes pdf and xml -file for the invoice and packs them to a zip file
    */		
    public void exportInvoice(SendReportsFromServer sendReports, InvoiceHeader ih) {
        // errStr always names the stage in progress, so the catch block can report which step
        // failed.
        String errStr = null;
        files.clear();
        try {
                // The PDF stage comes first; its returned path goes into files.
                errStr = res.getString("msgPDFNotExp");
                // pdf file
                files.add(createPDFFile(sendReports, ih));
                
                log.addMessageLinePlusNewLine(res.getString("invoiceNumber") + " " + ih.getInvoiceNumber() + " " + res.getString("msgPDFAlmost"));
                 // xml file
                errStr = res.getString("msgXMLNotExp");
                // Must follow PDF creation, because createXMLFile takes the page count from the
                // same sendReports instance.
                files.add(createXMLFile(sendReports, ih));
                
                log.addMessageLinePlusNewLine(res.getString("invoiceNumber") + " " + ih.getInvoiceNumber() + " " + res.getString("msgXMLAlmost"));
                 
                errStr = res.getString("msgZIPNotExp");
                // The zip is named <invoiceNumber>.zip in the export directory and packs the two
                // paths collected above.
                ABSSystemUtils.packToZip(files, settingExpDirEtella+"/"+ih.getInvoiceNumber()+".zip", true);
                log.addMessageLinePlusNewLine(res.getString("invoiceNumber") + " " + ih.getInvoiceNumber()  + " " + res.getString("msgZIPCreated"));
                // write export date to db
                pdInvoiceHeader.updateColumn("INVOICEHEADER", "EXPORTITELLA", ih.getID(), today);                
            } catch (Exception ex) {
               try {
                    // The exception is not rethrown: the failure is logged at level 3 with the
                    // stage message, and any later invoices are still processed.
                    log.addMessageLinePlusNewLine(res.getString("invoiceNumber")  + " " + ih.getInvoiceNumber() + " "  + errStr, 3);
               } catch (ServerArchipelException ex1) {
                    ExceptionHandlerServer.handleWithLogOnly(ex1, "");
               }
            }
    }		
    
    public void logHeaderOnlyToASCIIfile() throws Exception {
        // Written only to the ASCII log file: process title, plant code, system user name and a
        // blank line.
        log.addMessageLineOnlyInASCIIfile(res.getString("msgProcess") + LN);
        log.addMessageLineOnlyInASCIIfile(res.getString("msgPlant") + ": " + plantProcess.getPlant().getCode() + LN);
        log.addMessageLineOnlyInASCIIfile(res.getString("msgSystemUser") + ": " + AppServer.getInstance().getSysUserName(plantProcess.getSystemUserID())+ LN);
        log.addMessageLineOnlyInASCIIfile(LN);
    }

    public void logTrailer() throws Exception {
        // Adds an empty line to close the run's log section.
        log.addMessageLine("");
    }
    
    /**
     * Read the three system settings for this process:
     * settingExpDirEtella, settingExpItellaCustomerId, and settingExpItellaPassword. 
     */
    public void readSystemSettings() throws Exception {
        // Values may come back null or blank; checkValueOfSystemSettings rejects those before any
        // export starts.
        settingExpDirEtella = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRITELLA");
        settingExpItellaCustomerId = AppServer.getInstance().getStringSettingValue(plant, "EXPITELLACUSTOMERID");
        settingExpItellaPassword = AppServer.getInstance().getStringSettingValue(plant, "EXPITELLAPASSWORD");
    }
    
    private String qu(Date adate) {
        // Converts the date to a full ISO 8601 timestamp with offset, XML-escapes it, then quotes
        // it.
        return QUOTE + ABSStringUtils.formatXMLString(getISO8601DateTime(adate)) + QUOTE;
    }
        
    private String qu(String astr) {
        // XML-escapes the string before quoting it, so characters such as & or " in names and
        // addresses do not break the attribute.
        return QUOTE + ABSStringUtils.formatXMLString(astr) + QUOTE;
    }

    private String qu(double avalue) {
        // Numbers are formatted by XMLHelper and are not escaped.
        return QUOTE + XMLHelper.formatDoubleValue(avalue) + QUOTE;
    }
    
    private String qu(long thelong) {
        return QUOTE + XMLHelper.formatLongValue(thelong) + QUOTE;
    }
    
    /**
     * Builds the local time text and appends a ±HH:MM offset computed from the formatter's zone at
     * that instant, so daylight saving is taken into account. Example: an offset of -19800000 ms
     * gives sign "-", hours 5 and minutes (19800000-18000000)/60000 = 30, so "...T09:15:00-05:30".
     */
    public String getISO8601DateTime ( Date date ) {
    
    String ISO8601Str; 
    
             //Set up a formatter to print out the time zone as “+XX:XX”
              DecimalFormat twoDigi = new DecimalFormat("00");
    
        //We need to get the time zone offset (as a ms offset from GMT) and convert it to hours and minutes.
        int offset = ISO8601Local.getTimeZone().getOffset(date.getTime());
              String sign = "+";
        if(offset < 0)
        {
            // get the absolute value of the offset
            offset = -offset;
            // Only the absolute value is split into hours and minutes; the sign is kept
            // separately, so negative zones do not produce negative digits.
            sign = "-";
        }
        int hours = offset / (3600 * 1000);
        // The hours' milliseconds are subtracted first, so minutes are always in the range 0 to
        // 59.
        int minutes = (offset - (hours * 3600 * 1000)) / (60 * 1000);
        
        ISO8601Str = ISO8601Local.format(date) + sign + twoDigi.format(hours) + ":" + twoDigi.format(minutes);
        return ISO8601Str;
      }

    
    /**
     * SendReportsFromServer, passed as parameter, is used for getting the page count for the XML file 
     */
    public String createXMLFile(SendReportsFromServer sendReports, InvoiceHeader ih) throws Exception {
        // The file is named after the invoice number; append is false, so an existing file from an
        // earlier run is overwritten.
        String fileName = settingExpDirEtella+"/"+ih.getInvoiceNumber()+".xml";
        
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(fileName, false);
            // Only write(String) is overridden, so each write call below emits exactly one
            // CRLF-terminated line.
            osw = new OutputStreamWriter( fos, theCharset ) {
                //override the write function to add CARRIAGE RETURN and LINEFEED after each line
                 @Override
                 public void write(String str) throws IOException {
                     super.write(str + LN);
                  }
            };
            // Due and issue dates are written date-only in the default zone, unlike creationDate,
            // which goes through qu(Date) with time and offset.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Address pad = plant.getAddress();
            Customer cust = ih.getBillToCustomer();
            Address cad = cust.getInvoiceAddress();
            CustomerBillingInfo cbi = cust.getCustomerBillingInfo();
            // Header
            osw.write("<?xml version=\"1.0\" encoding=\"" + theCharset.name() + "\"?>");
            // LetterBundle
            osw.write("<lb:LetterBundle senderFileId=\"\" schemaVersion=\"v0x4\" xsi:schemaLocation=\"urn:itella-letterbundle-v0x4 LetterBundle_V0x4.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:lb=\"urn:itella-letterbundle-v0x4\">");
            osw.write(" <lb:Bundle senderBundleId=\"\">");                              
            // BundleCommon
            osw.write("   <lb:BundleCommon creationDate=" + qu(new Date(System.currentTimeMillis())) + " isTest=\"false\">");
            // contactPerson is a fixed literal; contact joins the invoice contact person's name
            // with the plant e-mail and phone number.
            osw.write("     <lb:Sender contactPerson=\"Alex Sample\" ovtID=" + qu(ih.getInvoiceBusinessUnit().getVatNumber()) + " email=" + qu(this.plant.getEMail()) + " companyName=" + qu(this.plant.getName()) + " phoneNumber=" + qu(this.plant.getPhoneNo()) + " contact=" + qu("" + ih.getContactPerson().getName() + ", " + this.plant.getEMail() + ", " + this.plant.getPhoneNo()) + ">"); 
            osw.write("       <lb:SenderAddress>");
            // A null postal code becomes an empty attribute; the country code is taken from the
            // bill-to customer, not from the plant address.
            osw.write("         <lb:Eu1 name=" + qu(this.plant.getName()) + " address=" + qu(pad.getStreet()) + " postalCode=" + qu((pad.getZipCode() != null ? pad.getZipCode() : "")) + " city=" + qu(pad.getCity()) + " countryCode=" + qu(cust.getCountry().getCode()) + "/>");
            osw.write("       </lb:SenderAddress>");
            osw.write("     </lb:Sender>");
            osw.write("     <lb:StdBundleProcessing customerId=" + qu(settingExpItellaCustomerId) + " password=" + qu(settingExpItellaPassword) + " serviceFunction=\"0\" electronicArchiving=\"T\" letterClass=\"2\" envelope=\"S\" paper=\"0\" fileFormat=\"0\" departmentClassification=\"false\" isDuplex=\"false\"/>");
            osw.write("     <lb:DeliveryChannelControl denyElectronicOnlyDelivery=\"false\"/>");
            // The PDF name is the invoice number plus .pdf, written without escaping through
            // formatLongValue.
            osw.write("     <lb:ExternalFile senderFileId=" + qu(ih.getInvoiceNumber()) + " format=\"PDF\" fileName=" + QUOTE + XMLHelper.formatLongValue(ih.getInvoiceNumber()) + ".pdf"  + QUOTE  + "/>");
            osw.write("   </lb:BundleCommon>");  
            // Letter
            osw.write("   <lb:Letter senderLetterId="   + qu(ih.getInvoiceNumber()) + ">");
            osw.write("     <lb:LetterMeta>");
            // The page count is whatever sendReports holds after the PDF for this invoice was
            // created.
            osw.write("       <lb:Location startPage=\"1\" pages=" + qu(sendReports.getPageCount()) + "/>");                                        
            // IBAN falls back to the bank account when the IBAN is null or empty; customerCode,
            // ovtID and SSN are filled from the customer's e-mail, extraname1 and VAT number
            // respectively.
            osw.write("       <lb:Recipient emailAddress=" + qu(ih.getBillToCustomer().getEMail()) + " customerCode=" + qu(cust.getEMail()) + " ovtID=" + qu(cust.getExtraname1()) + " IBAN=" + qu((cbi.getIbanno() != null && !"".equals(cbi.getIbanno())  ? cbi.getIbanno() : cbi.getBankAccount())) + " phoneNumber=" + qu(cust.getPhoneNo()) + " SSN=" + qu(cust.getVatNumber()) + ">");
            osw.write("         <lb:Address>");
            osw.write("           <lb:Eu1 name=" + qu(cust.getName()) + " address=" + qu(cad.getStreet()) + " postalCode=" + qu((cad.getZipCode() != null ? cad.getZipCode() : "")) + " city=" + qu(cad.getCity()) + " countryCode=" + qu(cust.getCountry().getCode()) + "/>");
            osw.write("         </lb:Address>");
            // channelName is "Netpost" only for payment type 4, otherwise "None"; the address
            // comes from extraname2.
            osw.write("         <lb:ElectronicAddress address=" + qu(cust.getExtraname2()) + " channelName=" + qu((cust.getPaymentType() == 4 ? "Netpost" : "None")) + " />");
            osw.write("       </lb:Recipient>");
            osw.write("       <lb:Sender ovtID=" + qu(ih.getInvoiceBusinessUnit().getVatNumber()) + "  phoneNumber=" + qu(plant.getPhoneNo()) + " email=" + qu(plant.getEMail()) +" webSite=" + qu(plant.getWebSite()) + " />");
            osw.write("       <lb:LetterDetails>");
            //Bank Transfer Elements
            osw.write("            <lb:BankTransfer referenceNumber=" + qu(ih.getRequisitionNumber()) + " bankBarcode=" + QUOTE + QUOTE + " dueDate=" + QUOTE + ABSStringUtils.formatXMLString(dateFormat.format(ih.getPaymentTermsDueDate())) + QUOTE  + " issueDate=" +  QUOTE + ABSStringUtils.formatXMLString(dateFormat.format(ih.getInvoiceDate())) + QUOTE + " totalAmount=" + qu(""+ih.getPayThisAmount()) + " totalAmountString=" + qu(""+ih.getPayThisAmount()) + " currency=" + qu(ih.getCurrency().getCode()) +  " type=" + QUOTE + "BANKGIRO" + QUOTE + " pageInLetter=" + QUOTE + "1" + QUOTE  + "/>");                                 
            osw.write("       </lb:LetterDetails>");
            osw.write("     </lb:LetterMeta>");            
            osw.write("   </lb:Letter>");
            osw.write(" </lb:Bundle>");
            osw.write("</lb:LetterBundle>");
        } finally {
           // The writer is closed first so its buffered characters are flushed into the stream
           // before the stream is closed.
           if ( osw != null ) osw.close();
           if ( fos != null ) fos.close();        
        } 
        return fileName; 
    }

    /**
     * Stores one ReportParam holding the invoice id and 0, and returns the id that
     * createReportParams produces; on any failure it logs and returns -1, which is then passed to
     * the report export unchanged.
     */
    private long createReportParamForInvoice(InvoiceHeader ih) {
        try {
            ArrayList<ReportParam> params = new ArrayList<ReportParam>();
            ReportParam rp = new ReportParam(ih.getID(), 0);
            params.add(rp);
            return pdReportParam.createReportParams(params);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return -1;
        }
    }
    
    /**
     * Create PDF file.
     */
    private String createPDFFile(SendReportsFromServer sendReports, InvoiceHeader ih) throws ServerArchipelException {
        // The language comes from ih.getCustomer(), not from the bill-to customer used in the XML.
        Customer cust = ih.getCustomer();
        long reportRunID = -1;
        /* report language from the customer's language,
           otherwise from the plant's language
        */
        String languageCode = "";
        // The customer's language is used when there is a customer; otherwise the process plant's
        // language, or the business unit's plant language if no plant is set.
        if (plant != null) languageCode = cust == null ? plant.getLanguage().getCode() : cust.getLanguage().getCode();
        else languageCode = cust == null ? ih.getInvoiceBusinessUnit().getPlant().getLanguage().getCode(): cust.getLanguage().getCode();
        // The type chooses the export routine: cases 1, 3 and 4 have their own routines, and every
        // other value uses the EU direct invoice export.
        int type = SendReportsFromServer.getInvoiceType(ih.getID(), ih.getParentInvoiceHeaderID(), ih.getInvoiceFrequency().getInvoiceFrequencyNumber(), false);
        String fileName = null;
        try {
                switch (type) {
                    case 1 :
                            reportRunID = createReportParamForInvoice(ih);
                            fileName = sendReports.exportConsolidatedInvoice(ih, reportRunID, languageCode); 
                            break;
                    case 3 :
                            reportRunID = createReportParamForInvoice(ih);
                            fileName = sendReports.exportDirectInvoiceUS( ih, reportRunID, languageCode, true); 
                            break;
                    case 4 :
                            reportRunID = createReportParamForInvoice(ih);
                            fileName = sendReports.exportPeriodicalInvoice( ih, reportRunID, languageCode, false);                
                            break;
                    default :
                            reportRunID = createReportParamForInvoice(ih);
                            fileName = sendReports.exportDirectInvoiceEU( ih, reportRunID, languageCode, true); 
                            break;
                }                
           } catch (Exception ex) {
                // Export errors are handled here and null is returned instead of an exception, so
                // exportInvoice goes on to the XML stage.
                ExceptionHandlerServer.handle(ex);
                fileName =  null;
            }                	
        return fileName;
    }

    
    /**
     * Check the values of system settings.
     */
    private void checkValueOfSystemSettings() throws Exception {
        // Invoice export directory: EXPDIRITELLA
        if (settingExpDirEtella == null ||  "".equals(settingExpDirEtella.trim())) {
            // A null or whitespace-only directory stops the run with msgNoDirectory.
            log.addMessageLinePlusNewLine(res.getString("msgNoDirectory"), 3);    
            throw new Exception("");
        } else {
            // Only existence is tested here; the path is not checked for being a directory.
            File directory = new File(settingExpDirEtella + File.separator);
            if (!directory.exists()) {
                log.addMessageLinePlusNewLine(res.getString("msgDoesNotExist") , 3);    
                throw new Exception("");
            }
          }
        // Itella password, customer id.
        if (settingExpItellaCustomerId == null ||  "".equals(settingExpItellaCustomerId)  || "Pnnnnnn".equals(settingExpItellaCustomerId)) {
              // A null or empty customer id, or the literal "Pnnnnnn", stops the run.
              log.addMessageLinePlusNewLine(res.getString("msgNoCustID"), 3);
              throw new Exception("");
        } else if (settingExpItellaPassword == null ||  "".equals(settingExpItellaPassword)  || "mmmm".equals(settingExpItellaPassword)) {
              // Checked only when the customer id passes, so at most one credential error is
              // logged; null, empty or the literal "mmmm" is rejected.
              log.addMessageLinePlusNewLine(res.getString("msgNoPass"), 3);
              throw new Exception("");
        }
    }
	
}
