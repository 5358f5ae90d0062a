/*
 * Writes the scheduled stock counts of one customer to a fixed-width text file, and reads counted
 * quantities back from another such file to turn them into delivery variations and internet
 * orders. The export walks from the customer to its scheduled departments, then to their
 * distribution points, then to each point's product list for the count weekday. For each point
 * that has products it writes an 'A' header, the product lines and an 'E' trailer. The import
 * renames export.dat to export.old and reads it header by header: it resolves codes to IDs, marks
 * older variations of the point processed, and creates one variation per product line plus one
 * order per header. Both processes report through the session's message bundle and a
 * ScheduledProcessLogFile, and the import's write steps go through self(this) to methods annotated
 * to run with REQUIRES_NEW propagation.
 */
package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype-scoped bean, so the container builds a fresh instance each time, and that instance
 * captures the session current at construction in its field initializer and constructor. The
 * export and import processes share only that session, the message bundle and the data-access
 * fields.
 */
@Service
@Scope("prototype")
public class EasyMobiDikImportExport implements MethodObject {
    /**
     * Separator placed between the parts of the progress and log messages.
     */
    private static final String SPACE = " ";
    /**
     * Read once when the instance is built; the business unit, plant for the export, log
     * destination and language used below all come from it.
     */
    private Session session                                                 =   AppServer.getCurrentSession();
    private HelperService helperService ;
    private IPDDeliveryVariations                       pdDeliveryVariations;
    private IPDStockCountScheduleDist                   pdStockCountScheduleDist;
    private IPDProductListPerDistributionPoint          pdProductListPerDistributionPoint;
    private IPDStockCountSchedule                       pdStockCountSchedule;

    private IPDInternetOrder                            pdInternetOrder;

    /**
     * Message bundle chosen in the constructor; the user-visible texts below are looked up here by
     * key.
     */
    ABSResourceBundle res;

    /**
     * Builds the bundle locale from the session language code in lower case plus the country of
     * the JVM default locale, so a language code NL with a default country BE gives nl_BE.
     */
    public EasyMobiDikImportExport() throws ServerArchipelException{
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();

        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();
        res = ABSResourceBundle.getBundle("ServerMessages_Res",new Locale(languageCode,country));
    }
/*##########################################################################
#
# export stockcountschedules to Easy&MobiDik
# File name is hardcoded to import.dat
#
##########################################################################*/
    public void exportStockCountScheduleToEasyMobiDik(CallbackObject progress,long customerID,
                                String minStockCountSchedule,
                                String maxStockCountSchedule,Date countDate)
                                            throws ServerArchipelException {

        String path="";
        // Progress text goes through this wrapper; startProcess runs before any message, and
        // endProcess closes the run both on the early returns and again in the finally block.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
        ScheduledProcessLogFile log;
        // Null until the output file is opened, so the finally block closes it only when it
        // exists.
        BufferedWriter file = null;

        try {

            proxyPL.startProcess();
            
            // Log entry for this run, named after the export and stamped with the current time;
            // its destination comes from the plant's setting.
            log = new ScheduledProcessLogFile("ExportStockCountsToEasy&MobiDik",
                                    ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())),
                                    "",3,
                                    ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()));

            // A missing or unreadable EXPDIRSTOCKCOUNT setting ends the export before any file is
            // touched: the failure is reported, handed to ExceptionHandlerServer, and the method
            // returns.
            try {
                path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),
                                                                     "EXPDIRSTOCKCOUNT");
            } catch (Exception e) {
                proxyPL.setMessage(res.getString(" proxyPL_Message6") +
                                   " EXPDIRSTOCKCOUNT" + res.getString(" proxyPL_Message8"));

                log.addMessageLine(res.getString(" proxyPL_Message6") +
                                   " EXPDIRSTOCKCOUNT" + res.getString(" proxyPL_Message8"));

                proxyPL.endProcess(session);
                ExceptionHandlerServer.handle(e);
                return;
            }

            File dir = new File(path);
            // The target directory is created with its parents when absent; if mkdirs reports
            // failure, the thrown exception leaves the method through the finally block.
            if(!dir.isDirectory()){
                boolean isCreated = dir.mkdirs();

                if (!isCreated)
                    throw new ServerArchipelException("Error creating directory!");
            }

            path = dir.getPath();
            // The output name is fixed, so each run replaces the previous import.dat in that
            // directory, because the FileOutputStream opened below truncates it.
            String fileName = path + File.separatorChar + "import" + ".dat";
            Customer customer;
            try {

                // The customer supplies its numbers, name and language; a failed load ends the
                // export before the file is opened.
                customer = helperService.genericLoad(customerID, Customer.class);
            } catch (Exception e) {
                proxyPL.setMessage(res.getString("tproxyPL_Message"));
                proxyPL.endProcess(session);
                ExceptionHandlerServer.handle(e);
                return;
            }
            Calendar cal = ABSCalendar.getInstance();
            cal.setTime(new java.util.Date(System.currentTimeMillis()));
            // Run stamp built as two-digit year, month (Calendar months start at 0, hence the +1),
            // day, hour, minute and second, each passed through fill2chars; it ends every header
            // and trailer record.
            String timestamp=String.valueOf(cal.get(Calendar.YEAR)).substring(2)+
                ABSStringUtils.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
                ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
                ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
                ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))+
                ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.SECOND)));
            // The legacy number wins; only a null or empty one falls back to the internal customer
            // number.
            String customerNr = customer.getLegacyCustomerNumber();

            if (customerNr == null || "".equals(customerNr))
                customerNr = String.valueOf(customer.getNumber());
            // The last character of the customer number is repeated in every record as a
            // one-character field; for customer number 4521 it is 1, and the zero-padding below
            // does not change it.
            String filler = customerNr.substring(customerNr.length() - 1);

            // Customer, schedule range and count date are echoed to the progress window and the
            // log before any checks run.
            proxyPL.setMessage(res.getString(" proxyPL_Message9") + SPACE + customerNr + SPACE + customer.getName());
            proxyPL.setMessage(res.getString(" proxyPL_Message57") + SPACE + minStockCountSchedule + SPACE +
                               res.getString(" proxyPL_Message58") + SPACE + maxStockCountSchedule);
            proxyPL.setMessage(res.getString("Date_") + SPACE + countDate);
            log.addMessageLine(res.getString(" proxyPL_Message9") + SPACE + customerNr + SPACE + customer.getName());
            log.addMessageLine(res.getString(" proxyPL_Message57") + SPACE + minStockCountSchedule + SPACE +
                               res.getString(" proxyPL_Message58") + SPACE + maxStockCountSchedule);
            log.addMessageLine(res.getString("Date_") + SPACE + countDate);
            proxyPL.setMessage("");
            log.addMessageLine("");

            // Left-pad to the fixed 7-character field, so 4521 becomes 0004521; a number already
            // longer than 7 cannot fit, so the whole export stops before the file is created.
            while (customerNr.length() < 7)
                customerNr = "0" + customerNr;
            if (customerNr.length() > 7) {
                proxyPL.setMessage(res.getString("proxyPL_Message281") + SPACE + res.getString("tproxyPL_Message2") +
                                   SPACE + customerNr + SPACE + res.getString("proxyPL_Message291"));

                log.addMessageLine(res.getString("proxyPL_Message281") + SPACE + res.getString("tproxyPL_Message2") +
                                   SPACE + customerNr + SPACE + res.getString("proxyPL_Message291"));
                proxyPL.endProcess(session);
                return;
            }
            try {

                // UTF-8 writer; if the file cannot be opened, the run is reported, handed to the
                // exception handler and ended.
                OutputStreamWriter osw =
                    new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8);
                file = new BufferedWriter(osw);
            } catch (Exception ex) {
                proxyPL.setMessage(res.getString("proxyPL_Message301") + SPACE + fileName + SPACE + ex.getMessage());
                log.addMessageLine(res.getString("proxyPL_Message301") + SPACE + fileName + SPACE + ex.getMessage());
                proxyPL.endProcess(session);
                ExceptionHandlerServer.handle(ex);
                return;
            }
            // Weekday number of the count date, passed to both the schedule query and the product
            // query; the loaded Day serves only to name the day in messages.
            int daynr=ABSDateUtils.getABSDayOfWeek(countDate);
            Day day = helperService.genericLoad(daynr, Day.class);

            try { // trap ProcessCancelledException, IOexceptions
                // Stays null when the schedule query fails; then no records are written, and the
                // run still reaches the closing message with an empty file.
                ArrayList departments =null;
                try {
                    departments=
                        pdStockCountSchedule.getAllDeptScheduledForCustomer(customerID,minStockCountSchedule,
                                maxStockCountSchedule,daynr);
                } catch (ServerArchipelException e) {
                    proxyPL.setMessage(res.getString("tproxyPL_Message21") + SPACE + res.getString(" proxyPL_Message60"));
                    log.addMessageLine(res.getString("tproxyPL_Message21") + SPACE + res.getString(" proxyPL_Message60"));
                }

                if (departments != null) {

                    for (Iterator it1 = departments.iterator(); it1.hasNext(); ) {

                        Department dep = (Department) it1.next();
                        // Department code: legacy code first, internal number otherwise; it is
                        // then checked to be numeric and at most 3 characters before padding.
                        String dep_nr = dep.getLegacyDepartmentCode();
                        if (dep_nr == null || "".equals(dep_nr))
                            dep_nr = String.valueOf(dep.getNumber());
                        String dep_descr = dep.getDescription();
                        // Description cut or right-padded with spaces to exactly 16 characters for
                        // the header record, while the messages show the full text.
                        if (dep_descr.length() > 16)
                            dep_descr = dep_descr.substring(0, 16);
                        StringBuilder sb = new StringBuilder(dep_descr);
                        while (sb.length() < 16)
                            sb.append(SPACE);
                        dep_descr=sb.toString();
                        proxyPL.setMessage(res.getString("Department_") + SPACE + dep_nr + SPACE + dep.getDescription());

                        log.addMessageLine(res.getString("Department_") + SPACE + dep_nr + SPACE + dep.getDescription());
                        try {
                            // The parse result is discarded; the call only rejects non-numeric
                            // codes, and those skip the department with a message naming the count
                            // day.
                            Integer.parseInt(dep_nr);
                        } catch (NumberFormatException e) {
                            proxyPL.setMessage(res.getString("proxyPL_Message281") + SPACE + res.getString("tproxyPL_Message10") +
                                               SPACE + dep_nr + SPACE + res.getString("tproxyPL_Message22") + SPACE +
                                               day.getDescription(customer.getLanguage()) + SPACE + res.getString("tproxyPL_Message23"));

                            log.addMessageLine(res.getString("proxyPL_Message281") + SPACE +
                                               res.getString("tproxyPL_Message10") + SPACE + dep_nr + SPACE +
                                               res.getString("tproxyPL_Message22") + SPACE +
                                               day.getDescription(customer.getLanguage()) + SPACE +
                                               res.getString("tproxyPL_Message23"));

                            continue;
                        }
                        // A numeric code longer than the 3-character field also skips the
                        // department, with a different closing message.
                        if (dep_nr.length() > 3) {
                            proxyPL.setMessage(res.getString("proxyPL_Message281") + SPACE + res.getString("tproxyPL_Message10") +
                                               SPACE + dep_nr + SPACE + res.getString("tproxyPL_Message22") + SPACE +
                                               day.getDescription(customer.getLanguage()) + SPACE +
                                               res.getString("tproxyPL_Message24"));

                            log.addMessageLine(res.getString("proxyPL_Message281") + SPACE +
                                               res.getString("tproxyPL_Message10") + SPACE + dep_nr + SPACE +
                                               res.getString("tproxyPL_Message22") + SPACE +
                                               day.getDescription(customer.getLanguage()) + SPACE +
                                               res.getString("tproxyPL_Message24"));

                            continue;
                        }
                        // Left-pad with zeros, so code 7 becomes 007.
                        while (dep_nr.length() < 3)
                            dep_nr = "0" + dep_nr;
                         
                        // A null point list skips the department without a message.
                        List distributionpoints = dep.getDistributionPoints();

                        if (distributionpoints != null) {
                            for (Iterator it2 = distributionpoints.iterator(); it2.hasNext(); ) {
                                DistributionPoint dp = (DistributionPoint) it2.next();
                                // Point number: legacy value, otherwise the internal number; more
                                // than 2 characters skips the point, and fewer are zero-padded, so
                                // 5 becomes 05.
                                String dpoint_nr = dp.getLegacyDistributionPointNumber();

                                if (dpoint_nr == null || "".equals(dpoint_nr))
                                        dpoint_nr = String.valueOf(dp.getDistributionPointNumber());
                                    proxyPL.setMessage("\t" + res.getString(" proxyPL_Message73") + SPACE +
                                                       dpoint_nr + SPACE + dp.getDescription());

                                log.addMessageLine("\t" + res.getString(" proxyPL_Message73") + SPACE +
                                                       dpoint_nr + SPACE + dp.getDescription());

                                if (dpoint_nr.length() > 2) {
                                    proxyPL.setMessage("\t" + res.getString("proxyPL_Message281") + SPACE +
                                                       res.getString(" proxyPL_Message74"));

                                    log.addMessageLine("\t" + res.getString("proxyPL_Message281") + SPACE +
                                                       res.getString(" proxyPL_Message74"));

                                    continue;
                                }
                                sb = new StringBuilder(dpoint_nr);
                                while (sb.length() < 2) {
                                    sb.insert(0, "0");
                                }
                                dpoint_nr = sb.toString();
                              
                                // Point description fitted to 9 characters by cutting or padding
                                // with spaces.
                                String dpoint_descr = dp.getDescription();
                                if (dpoint_descr.length() > 9)
                                    dpoint_descr = dpoint_descr.substring(0, 9);
                                while (dpoint_descr.length() < 9) {
                                    dpoint_descr = dpoint_descr + SPACE;
                                }

                                ArrayList products = null;

                                // Each element is a list holding, in order, the product code, an
                                // alternative code used when the first is empty, a description,
                                // and an Integer amount for the weekday.
                                products = pdProductListPerDistributionPoint.
                                                getAllProductsForExportToEasyMobiDik(dp.getID(),daynr);

                                // A point without products gets a message only; no header or
                                // trailer is written for it.
                                if (products == null || products.isEmpty()) {
                                    proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message81") );
                                    log.addMessageLine("\t\t" + res.getString(" proxyPL_Message81"));

                                } else { // write to file:
                                    // Header record: 'A', 7-character customer number, filler,
                                    // 3-character department, 16-character department text,
                                    // 9-character point text, the literal LO:, 2-character point
                                    // number and the run stamp, 42 characters before the stamp.
                                    file.write("A"+customerNr+filler+dep_nr+dep_descr+dpoint_descr+"LO:"+dpoint_nr+timestamp);
                                    file.newLine();

                                    for (Iterator it3 = products.iterator(); it3.hasNext(); ) {
                                        ArrayList p = (ArrayList) it3.next();
                                        String productCode = (String) p.get(0);
                                        // An empty primary code falls back to the second element,
                                        // and the substitution is reported.
                                        if (productCode == null || "".equals(productCode)) {
                                            productCode = (String) p.get(1);
                                            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message75") +
                                                               SPACE + productCode);
                                            log.addMessageLine("\t" + res.getString(" proxyPL_Message75") +
                                                               SPACE + productCode);
                                        }
                                        // Description fitted to exactly 30 characters; null counts
                                        // as empty.
                                        String descr = (String) p.get(2);
                                        if (descr == null)
                                            descr = "";
                                        if (descr.length() > 30)
                                            descr = descr.substring(0, 30);
                                        while (descr.length() < 30)
                                            descr = descr + SPACE;

                                        // Amount zero-padded to 4 digits, so 12 becomes 0012;
                                        // larger values keep all their digits and make the line
                                        // longer.
                                        String amount = String.valueOf(((Integer) p.get(3)).intValue());

                                        while (amount.length() < 4)
                                            amount = "0" + amount;
                                        // The code is zero-padded to 9 characters before
                                        // validation, so 12345 becomes 000012345. A padded code
                                        // that does not parse as an int, or one that was already
                                        // longer than 9, is reported and left out of the file.
                                        while (productCode.length() < 9) {
                                            productCode = "0" + productCode;
                                        }
                                        try {
                                            Integer.parseInt(productCode);
                                        } catch (NumberFormatException e) {
                                            proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message77") +
                                                               SPACE + (String) p.get(1) + SPACE + descr + SPACE +
                                                               res.getString(" proxyPL_Message78") + SPACE + amount);

                                            log.addMessageLine("\t\t" + res.getString(" proxyPL_Message77") +
                                                               SPACE + (String) p.get(1) + SPACE + descr + SPACE +
                                                               res.getString(" proxyPL_Message78") + SPACE + amount);

                                            proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message79") );
                                            log.addMessageLine("\t\t" + res.getString(" proxyPL_Message79"));

                                            continue;
                                        }
                                        if (productCode.length() > 9) {

                                            proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message77") +
                                                               SPACE + (String) p.get(1) + SPACE + descr + SPACE +
                                                               res.getString(" proxyPL_Message78") + SPACE + amount);

                                            log.addMessageLine("\t\t" + res.getString(" proxyPL_Message77") +
                                                               SPACE + (String) p.get(1) + SPACE + descr + SPACE +
                                                               res.getString(" proxyPL_Message78") + SPACE + amount);
                                            proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message80"));
                                            log.addMessageLine("\t\t" + res.getString(" proxyPL_Message80"));

                                            continue;
                                        }
                                        
                                        // Product record: filler, 3-character department, 9-digit
                                        // code, 30-character description and 4-digit amount, 47
                                        // characters in all when the amount fits its field.
                                        file.write(filler+dep_nr+productCode+descr+amount);
                                        file.newLine();
                                    }
                                    // Trailer repeating the header fields after an 'E', closing
                                    // this point's block even when every product line in it was
                                    // rejected.
                                    file.write("E"+customerNr+filler+dep_nr+dep_descr+dpoint_descr+"LO:"+dpoint_nr+timestamp);
                                    file.newLine();
                                }
                            }
                        }
                    } // for departments
                } // departments!=null
            } catch (ProcessCancelledException | IOException e) {
                proxyPL.setMessage(res.getString(" proxyPL_Message82")+ SPACE + e.getMessage());
                log.addMessageLine(res.getString(" proxyPL_Message82")+ SPACE + e.getMessage());
                proxyPL.endProcess(session);
                ExceptionHandlerServer.handle(e);
                return;
            }
            proxyPL.setMessage(res.getString("msgExport_files_for_customer")+ SPACE +
                               customer.getNumber()+ SPACE + res.getString("msgcreated_succesfully_in")+ SPACE + fileName);
            log.addMessageLine(res.getString("msgExport_files_for_customer")+ SPACE +
                               customer.getNumber()+ SPACE + res.getString("msgcreated_succesfully_in")+ SPACE + fileName);
        } catch (ProcessCancelledException e) {
            return;
        } finally {
            // Runs on every exit, including the returns above; closing flushes the buffered
            // records before endProcess finishes the progress run.
            try {
                if (file != null) 
                    file.close();  
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);    
            }

            proxyPL.endProcess(session);
        }
    }
/*##########################################################################
#
# import stockcount files created by Easy&MobiDik
# File name is hardcoded to export.dat
#
##########################################################################*/
    public void importStockCountsFromEasyMobiDik(PlantProcess plantprocess) 
                 throws Exception {

        // Import directory; if the setting is missing, this is logged and rethrown, so nothing is
        // read or renamed.
        String path = "";
        // Width that non-legacy product codes are padded to; it stays 6 when PRODUCTCODELENGTH
        // cannot be read, which is logged but not fatal.
        int settingProductLength = 6;

        ScheduledProcessLogFile log =
                new ScheduledProcessLogFile("ImportStockCountsFromEasy&MobiDik",
                                            ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())),
                                            "",
                                            3,
                                            ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()));
        try {
            path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(),"IMPDIRSTOCKCOUNT");
        } catch (Exception e) {
            log.addMessageLine(res.getString(" proxyPL_Message6") + " IMPDIRSTOCKCOUNT " +
                               res.getString("not_found_2"));
            throw e;

        }
        try {
            settingProductLength = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(),"PRODUCTCODELENGTH");
        } catch (Exception e) {
            log.addMessageLine(res.getString(" proxyPL_Message6") + " PRODUCTCODELENGTH "
                               + res.getString("not_found_2"));
        }

        // Base name without extension; the input is export.dat and, after the rename below,
        // export.old in the same directory.
        String fileName = path + File.separatorChar + "export";
        String fileNameExt =fileName + ".dat";
        File f = new File(fileNameExt);

        InputStreamReader inp ;
        // Opened outside any try, so a missing export.dat throws straight to the caller before
        // anything is renamed.
        inp = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
        BufferedReader bufIne1 = null;

        // This first pass only opens the file and reads one line; a read failure is logged and
        // rethrown, stopping the import before the rename.
        try {
            bufIne1 = new BufferedReader(inp);

            String line = null;
            if ((line = bufIne1.readLine()) != null) {

            }
        } catch (Exception ex) {
            log.addMessageLine(res.getString("Error") + SPACE + ex.getMessage());
            throw ex;
        } finally {
            try {
                if (bufIne1 != null) bufIne1.close();
                if (inp != null) inp.close();
            } catch (IOException ex) {
                log.addMessageLine(res.getString("Error") + SPACE + ex.getMessage());

            }
        }
        try {
            // Any previous export.old is deleted first, since File.renameTo may not overwrite an
            // existing target. A failed delete while the file still exists aborts, as does a
            // failed rename. Once renamed, export.dat is gone, so a later run does not read the
            // same counts again.
            File fold = new File(fileName+".old");
            boolean isDeleted = fold.delete();

            if (!isDeleted && fold.exists())
                throw new ServerArchipelException("Error deleting file!");

            boolean isRenamed = f.renameTo(new File(fileName+".old"));

            if (!isRenamed)
                throw new ServerArchipelException("Error renaming file!");

        } catch (Exception ex) {
            log.addMessageLine(res.getString("Failed_to_rename_file"));
            throw ex;
        }
        f = new File(fileName+".old");
        FileReader fr = null;
        BufferedReader bufIn = null;
        try {
            // The renamed file is the one that gets parsed.
            fr = new FileReader(f);

            bufIn = new BufferedReader(fr);

            String line = null;
            long custId,depId,dpointId,productId;
            // Set when a product block ended on an 'A' line, so the loop condition reuses that
            // line instead of reading a new one.
            boolean nextHeader = false;
            Calendar cal;
            try {
                // Only lines starting with 'A' are handled here. Any other line reaching this
                // point, such as an 'E' trailer or the product lines after a header skipped with
                // continue, is passed over. An empty line makes charAt throw, which the outer
                // handler logs and rethrows.
                while (nextHeader || (line = bufIn.readLine()) != null) {
                    nextHeader = false;

                    if (line.charAt(0) == 'A') { // A == Begin of stock count
                        // Characters 1 to 7 hold the zero-padded customer number, so 0004521 is
                        // looked up as 4521, first as the legacy number and then as the internal
                        // number; if neither matches, the header is skipped.
                        String customer_code=line.substring(1,8);
                        customer_code = HelperTools.trimLeadingChar(customer_code,'0');

                        log.addMessageLine(res.getString("Customer_") + SPACE + customer_code );
                        try {
                            custId = HelperService.getIDByCode("CUSTOMER",
                                     "LEGACYCUSTOMERNUMBER","CUSTOMER_ID",customer_code);                            
                        } catch (ExhaustedResultSetException e) {
                            try {
                                custId = HelperService.getIDByCode("CUSTOMER",
                                     "CUSTOMERNUMBER","CUSTOMER_ID",customer_code);                            
                            } catch (ExhaustedResultSetException e1) {
                                log.addMessageLine(res.getString("Not_imported_Reason"));
                                continue;
                            }
                        }
                        // Characters 9 to 11 hold the department, and character 8 is not read; the
                        // ID is sought among this customer's departments, by legacy code first and
                        // then by number.
                        String dep_nr = line.substring(9, 12);
                        dep_nr = HelperTools.trimLeadingChar(dep_nr,'0');

                        log.addMessageLine(res.getString("Department_") + SPACE + dep_nr );

                        try {
                            depId= HelperService.getIDByCode("DEPARTMENT",
                                                            "DEPARTMENT_ID","LEGACYDEPARTMENTCODE",
                                                            dep_nr,"CUSTOMER_ID",custId);
                        } catch (ExhaustedResultSetException e) {
                            try {
                                depId= HelperService.getIDByCode("DEPARTMENT",
                                                                "DEPARTMENT_ID","DEPARTMENTNUMBER",
                                                                dep_nr,"CUSTOMER_ID",custId);

                            } catch (ExhaustedResultSetException ext) {
                                log.addMessageLine(res.getString("Not_imported_Reason1"));
                                continue;
                            }
                        }
                        // Everything from character 18 on is the point number, looked up within
                        // the department by legacy number first and then by number.
                        String dpoint_nr = line.substring(18);

                        dpoint_nr = HelperTools.trimLeadingChar(dpoint_nr,'0');

                        log.addMessageLine("\t" + res.getString(" proxyPL_Message73") + SPACE + dpoint_nr );

                        try {
                            dpointId = HelperService.getIDByCode("DISTRIBUTIONPOINT",
                                                      "DISTRIBUTIONPOINT_ID","LEGACYDISTRIBUTIONPOINTNUMBER",
                                                      dpoint_nr,"DEPARTMENT_ID",depId);

                        } catch (ExhaustedResultSetException e) {
                            try {
                                dpointId = HelperService.getIDByCode("DISTRIBUTIONPOINT",
                                                          "DISTRIBUTIONPOINT_ID","DISTRIBUTIONPOINTNUMBER",
                                                          dpoint_nr,"DEPARTMENT_ID",depId);
                            } catch (ExhaustedResultSetException e1) {
                                log.addMessageLine("\t" + res.getString("Not_imported_Reason2"));
                                continue;
                            }   
                        }
                        // Characters 12 to 17 hold the count date.
                        String date = line.substring(12, 18);
                        // date as yyMMdd
                        int year=Integer.parseInt(date.substring(0,2));
                        // Two-digit years below 70 fall in the 2000s and the rest in the 1900s, so
                        // 69 becomes 2069 and 70 becomes 1970.
                        if (year < 70) {
                            year=2000+year;
                        } else {
                            year=1900+year;
                        }
                        int month=Integer.parseInt(date.substring(2,4));
                        int daynr=Integer.parseInt(date.substring(4,6));
                        // Only year, zero-based month and day are set; the time fields keep
                        // whatever the new calendar instance held.
                        cal = ABSCalendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month-1);
                        cal.set(Calendar.DAY_OF_MONTH, daynr);

                        Date countDate = new Date(cal.getTime().getTime());

                        // Selects the point's delivery variations whose origin is none of 1, 3, 6
                        // and 7; variations built below carry origin 2, so those from earlier
                        // imports are included.
                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("distributionpoint_id",
                                        SelectionCriteria.EQUAL,
                                        dpointId, 
                                        SelectionCriteria.AND);
                        sc.addCondition("origin",
                                        SelectionCriteria.NOT_EQUAL,
                                        1, 
                                        SelectionCriteria.AND);
                        sc.addCondition("origin",
                                        SelectionCriteria.NOT_EQUAL,
                                        3, 
                                        SelectionCriteria.AND);
                        sc.addCondition("origin",
                                        SelectionCriteria.NOT_EQUAL,
                                        6, 
                                        SelectionCriteria.AND);

                        sc.addCondition("origin",
                                        SelectionCriteria.NOT_EQUAL,
                                        7, 
                                        SelectionCriteria.AND);
                        // mark the existing delivery variations as processed
                        ArrayList delVar = pdDeliveryVariations.getCollection(sc);

                        for (Iterator itd = delVar.iterator(); itd.hasNext();) {
                            // The called method takes the next element itself, so this loop body
                            // must not call next; the call goes through self(this) to a method
                            // annotated with REQUIRES_NEW propagation.
                            self(this).setProcessedDeliveryVariation(log, itd);
                        }
                         
                        int currentDayNo=ABSDateUtils.getABSDayOfWeek(countDate);
                        Date deliveryDate=null;
                        int countDayNo=0;

                        try {
                            // Picks the schedule's count day for this date: the largest scheduled
                            // day number not above the count date's weekday, or the highest one
                            // when all lie above it. With days 2 and 5, a count on day 4 gives 2,
                            // a count on day 1 wraps to 5, and a count on day 5 stops on 5 itself.
                            // An empty schedule makes the get below throw, which skips the header.
                            ArrayList countDays = pdStockCountScheduleDist.getCountingDaysForDistribuionPoint(dpointId);
                            Collections.sort(countDays);

                            Iterator itday = countDays.iterator();
                            Day day = null;
                            countDayNo=0;

                            while (itday.hasNext()) {

                                day = (Day) itday.next();

                                if(day.getDayNumber() > currentDayNo)
                                    break;
                                countDayNo = day.getDayNumber();
                                if (countDayNo == currentDayNo)
                                    break;
                            }
                            if(countDayNo == 0) {
                                countDayNo = ((Day)countDays.get(countDays.size()-1)).getDayNumber();
                            }
                            if (countDayNo > 0) { // 0 if not found
                                deliveryDate = countDate;
                                // When the count falls on a scheduled day, the delivery moves to
                                // the next day unless the point is packed that day. Here day is
                                // the matching day, as the loop stops on it.
                                if (countDayNo == currentDayNo) {
                                    if (pdStockCountScheduleDist.isDistribuionPointPackedOnDay(dpointId,day.getID())){
                                    } else {
                                        deliveryDate = HelperTools.getDatePlusDays(countDate,1);
                                    }
                                }
                            }   
                        } catch (Exception e) {
                          // A failure here skips only this header; its product lines are then
                          // passed over by the outer loop.
                          log.addMessageLine("\t\t"+ res.getString("Error_determining1"));
                          continue;
                        } 

                        // product lines until the next 'A' or 'E' record
                        while (true) {
                            line = bufIn.readLine();
                            // An 'A' or 'E' line, or end of file, ends the product block. An 'A'
                            // line is kept so the outer loop processes it as the next header.
                            if (line == null || "AE".indexOf(line.charAt(0))>=0) {
                                           nextHeader = line != null && line.charAt(0) == 'A';
                                           break;
                            }
                                    // Product lines carry the 9-character code at positions 4 to
                                    // 12 and the 4-digit counted amount at 13 to 16; an amount
                                    // that trims to null or empty is read as 0.
                                    String productCode = line.substring(4, 13);
                                    String amount = line.substring(13, 17); // 4 characters
                                    amount=HelperTools.trimLeadingChar(amount,'0');
                                    if (amount==null || "".equals(amount)) amount="0";
                                    boolean legacyProduct=true;

                                    // Three lookups in turn: the code as read against the legacy
                                    // code, then without leading zeros, then zero-padded to
                                    // settingProductLength against the ordinary code. So 000012345
                                    // tries 000012345, then 12345, then (with length 6) 012345;
                                    // only a match on the last lookup clears legacyProduct.
                                    try {
                                        productId = HelperService.getIDByCode("PRODUCT",
                                                                              "LEGACYPRODUCTCODE","PRODUCT_ID",productCode);
                                    } catch (ExhaustedResultSetException e1) {
                                        try {
                                            productCode = HelperTools.trimLeadingChar(productCode,'0');
                                            productId = HelperService.getIDByCode("PRODUCT",
                                                                              "LEGACYPRODUCTCODE","PRODUCT_ID",productCode);
                                        } catch (ExhaustedResultSetException e2) {
                                            try {
                                                while (productCode.length()<settingProductLength) productCode="0"+productCode; 
                                                productId = HelperService.getIDByCode("PRODUCT",
                                                                         "CODE","PRODUCT_ID",productCode);

                                                legacyProduct=false;
                                            } catch (ExhaustedResultSetException ex) {
                                            log.addMessageLine("\t\t" +res.getString("Product_1") + SPACE + productCode + SPACE +
                                                               res.getString(" proxyPL_Message78") + SPACE + amount );
                                            log.addMessageLine("\t\t"+ res.getString("Not_imported_Reason3"));
                                            // This continue resumes the inner loop, so only this
                                            // product line is dropped and its block goes on.
                                            continue;
                                            }
                                        }
                                    }   
                      DeliveryVariations dv = null; 
                      ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();

                      // Temporary key object holding product and point, used only to ask for the
                      // scheduled total on the chosen count day; the stored norm record below
                      // replaces it.
                      plpdp.setProduct(new Product(productId));
                      plpdp.setDistributionPoint(new DistributionPoint(dpointId));

                      int productAmount = 0;
                            try {
                                // If the total cannot be read it stays 0, so the variation becomes
                                // the negated count.
                                productAmount = pdProductListPerDistributionPoint.getTotalAmountForDay(plpdp,countDayNo) ;
                                
                            } catch (Exception ex) {
                                log.addMessageLine("\t\t"+res.getString("Error_getting_total") + SPACE + countDayNo );
                            }
                            try {
                                // The stored record for this point and product supplies the size
                                // definition and finishing method; an error or a null result drops
                                // the line with a message naming the code kind.
                                plpdp = (ProductListPerDistributionPoint)pdProductListPerDistributionPoint.
                                                    getNormStockForDipAndProduct(dpointId,productId);
                            } catch (Exception ex) {
                                log.addMessageLine("\t\t"+res.getString("Error_getting_product") + SPACE + 
                                                   res.getString("with1") + SPACE + 
                                                   (legacyProduct?res.getString("legacycode") :res.getString("code1"))+
                                                   SPACE + productCode +SPACE+ ex.getMessage());
                                continue;
                            }
                            if (plpdp == null) {
                                log.addMessageLine("\t\t"+res.getString("Error_getting_product") + SPACE + 
                                                   res.getString("with1") + SPACE + (legacyProduct?res.getString("legacycode") :res.getString("code1"))+
                                                   SPACE + productCode );
                                continue;

                            }

                            // The variation amount is the scheduled total minus the counted
                            // amount, so 10 scheduled and 0004 counted give 6.
                            dv = setInfoDeliveryVariation(dpointId, deliveryDate, amount, productId, 
                                                          plpdp, productAmount);
                            // Created through self(this) in a method annotated with REQUIRES_NEW;
                            // a failure is logged there and the block goes on.
                            self(this).createDeliveryVariation(log, dv);
                        }



                        // One order per processed header, dated with the count date and created
                        // after its product block, even when that block had no usable lines.
                        InternetOrder io = setInfoInternetOrder(dpointId, countDate);

                        self(this).createInternetOrder(log, io);


                        
                    }

                }
            } catch (IOException ex) {
                log.addMessageLine(res.getString("Error_reading_import"));
            }

        } catch (Exception ex) {
            log.addMessageLine(res.getString("Error") + SPACE + ex.getMessage());
            throw ex;
        } finally {
            // The reader and file reader are closed on every exit, and a failing close is only
            // logged.
            try {
                if (bufIn != null) bufIn.close();
                if (fr != null) fr.close();
            } catch (IOException ex) {
                log.addMessageLine(res.getString("Error") + SPACE + ex.getMessage());
            }
        }

    }

    /**
     * Builds an unsaved order with status 3 for the point on the given date; the point reference
     * carries only its ID.
     */
    public InternetOrder setInfoInternetOrder(long dpointId,
                                    Date countDate ) {
        InternetOrder io = new InternetOrder();
        io.setStatus(3);
        io.setDate(countDate);
        io.setDistributionPoint(new DistributionPoint(dpointId));
        return io;
    }


    /**
     * Builds an unsaved, unprocessed variation with origin 2. amount must be a decimal string,
     * because Integer.parseInt throws otherwise, and plpdp must not be null, because its size
     * definition and finishing method are copied.
     */
    public DeliveryVariations setInfoDeliveryVariation(long dpointId,
                                    Date deliveryDate ,
                                    String amount, 
                                    long productId,
                                    ProductListPerDistributionPoint plpdp,
                                    int productAmount) {

        DeliveryVariations dv = new DeliveryVariations();
        dv.setDistributionPoint(new DistributionPoint(dpointId));
        dv.setProduct(new Product(productId));
        dv.setSizeDefinition(plpdp.getSizeDefinition());
        dv.setFinishingMethod(plpdp.getFinishingMethod());
        dv.setOrigin(2);
        dv.setAmount(productAmount - (Integer.parseInt(amount)));
        dv.setDeliveryDate(deliveryDate);
        dv.setProcessed(false);

        return dv;
    }
    
    /**
     * Annotated with doCommit and REQUIRES_NEW propagation. A UniqueConstrainedException is
     * dropped without a log line, and other ServerArchipelException failures are logged, so
     * neither reaches the import loop.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void createInternetOrder(ScheduledProcessLogFile log, 
                                    InternetOrder io) throws ServerArchipelException {

        try {

            pdInternetOrder.create(io);
        } catch(UniqueConstrainedException e) {
        } catch(ServerArchipelException e) {
            log.addMessageLine("\t\t"+ res.getString("Error_creating2") + SPACE + e.getMessage());
        }

    }

    /**
     * Same annotation; the ID returned by create is stored back on dv, and any exception is logged
     * rather than thrown.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void createDeliveryVariation(ScheduledProcessLogFile log, DeliveryVariations dv) throws ServerArchipelException {

        try {

            dv.setID(pdDeliveryVariations.create(dv));
        } catch (Exception e) {

            log.addMessageLine("\t\t"+res.getString("Failed_to_create") + SPACE + e.getMessage());
        }
    }
    /**
     * Advances the caller's iterator by one, flags that variation processed and stores it; a store
     * failure is logged only. The caller checks hasNext first, since next throws on an exhausted
     * iterator.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void setProcessedDeliveryVariation(ScheduledProcessLogFile log, Iterator itd) throws ServerArchipelException {
        DeliveryVariations deliveryVariations = (DeliveryVariations) itd.next();
        deliveryVariations.setProcessed(true);
        try {

            pdDeliveryVariations.store(deliveryVariations);
        } catch (Exception ex) {
            log.addMessageLine(res.getString("Failed_to_update") + SPACE + ex.getMessage());

        }
    }
    
}
