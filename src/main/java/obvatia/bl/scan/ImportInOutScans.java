/*
 * Imports inscan and outscan CSV files from a folder set per plant and passes each valid row to
 * ScanProcedures. importInOutScans opens a timestamped log, resolves the folder, keeps only the
 * file kinds the caller asked for and hands each to importOutscans or importInscans. Each of those
 * renames its file with a time prefix, reads it row by row, validates each row and processes it,
 * logging every rejected row with a reason and copying it to an .err file in the same folder.
 * Every log line also reaches the caller's progress listener through addToLog, which relies on log
 * and proxyPL being set first by importInOutScans.
 */
package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives a new instance each time the bean is requested, so the session, log and
 * progress proxy kept in fields belong to a single import run.
 */
@Service
@Scope("prototype")

public class ImportInOutScans implements MethodObject {
    private static final String SP = " ";
    
    /**
     * Localized message texts, loaded in the constructor for the session language.
     */
    private ABSResourceBundle res;
    /**
     * Taken when the object is constructed, so every run of this instance works in the business
     * unit and language of that session.
     */
    private Session session = AppServer.getCurrentSession();

    /**
     * Created per run in importInOutScans, and stays null until then, so addToLog must not be
     * reached before that assignment.
     */
    private MyLogFile log = null;

    private IPDCustomer pdCustomer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDepartment pdDepartment;

    /**
     * Used to load the bundle and to format dates in the error log lines.
     */
    private Locale locale;
    
    /**
     * Wraps the caller's callback for this run; addToLog forwards every log line to it.
     */
    private ProxyCallbackProgressListener proxyPL;

    /**
     * Builds the locale from the session language code, lowercased, combined with the country of
     * the JVM default locale, and loads ServerMessages_Res in that locale.
     */
    public ImportInOutScans() throws ServerArchipelException {
    	String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();
        locale = new Locale(languageCode, country);
        res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
    }

    /**
     * Runs one import: either flag can be false to skip that kind of file. proxyPL is started
     * before any work and always ended in the finally block, even on the early returns, so the
     * caller always sees the process finish.
     */
    public void importInOutScans(CallbackObject pl, boolean importInscans, boolean importOutscans) throws ServerArchipelException {
    	proxyPL = new ProxyCallbackProgressListener(pl);
        try {

            ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
            // A single ScanProcedures instance is initialized here and shared by every file
            // imported in this run.
            scanProcedures.initialize(null);

            proxyPL.startProcess();

            String folderImport = null;
            String settingName = "IMPDIRBUNDLEIMPORT";

            String path = ABSFolders.getInstance().getLogFolder() + File.separator + "processes";
            // The log name gets a timestamp so each run writes its own file under the log folder's
            // processes subfolder.
            log = new MyLogFile(path, "ImportInOutscans_" + ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())));
            // init writes its header through addToLog, which uses the log field, so it can only
            // run after the assignment on the line above.
            log.init();
            try {
                // The import folder comes from the IMPDIRBUNDLEIMPORT setting of the current
                // business unit's plant; a failure to read it is reported and ends the run.
                folderImport = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
            }
            catch(Exception ex) {
            	ExceptionHandlerServer.handle(ex, res.getString("ImportInOutscans"), res.getString("msgError_getting_system") + " " + settingName, true, true);
                return;
            }
            // An empty setting ends the run with a log line instead of importing from a relative
            // path.
            if ("".equals(folderImport)) {
                addToLog(res.getString(" proxyPL_Message6") + " " + settingName + " " + res.getString("msgNotDefined2"));
                return;
            }
            try {
                // A trailing separator is added so file names can be appended directly, as the
                // import methods do with folderImport + fileName.
                if (!folderImport.endsWith(File.separator))
                    folderImport = folderImport + File.separator;
                ABSFileUtils.checkFolderExists(folderImport);
            }
            catch(Exception e) {
                addToLog(res.getString("Folder") + " " + folderImport + " " + res.getString("msgdoesnotexist"));
                return;
            }
            File files = new File(folderImport);
            // Effectively final copies of the flags, so the filter lambda can read them.
            boolean importIn = importInscans;
            boolean importOut = importOutscans;
            // Only files named exactly inscan.csv or outscan.csv, in any letter case, pass, and
            // each only when its flag is set; for example with importOutscans false, OUTSCAN.CSV
            // is left out.
            File[] scanFiles = files.listFiles((dir, name) -> {
                try {
                    name = name.toLowerCase();
                    if ((!importIn || !"inscan.csv".equalsIgnoreCase(name)) &&

                            (!importOut || !"outscan.csv".equalsIgnoreCase(name))) {

                        return false;
                    }
                    return true;
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    return false;
                }
            });
            // Nothing to import is logged and ends the run.
            if (scanFiles.length == 0) {
                addToLog(res.getString("msgNoFiles") + ".");
                return;
            }

            // Files are handled in the order listFiles returns them; the name check repeats the
            // filter so each file goes to the matching import method.
            for (int i = 0; i < scanFiles.length; i++) {
                String name = scanFiles[i].getName();
                if ("outscan.csv".equalsIgnoreCase(name) && importOutscans)
                    importOutscans(folderImport, name, scanProcedures);
                if ("inscan.csv".equalsIgnoreCase(name) && importInscans)
                    importInscans(folderImport, name, scanProcedures);

            }

        } catch (Exception exc) {
            // Any exception that escapes the steps above is logged and handled here, and the
            // finally block still closes the log and ends the process.
            addToLog(res.getString("Unexpected_exception_")+ " " + exc.getMessage());
            ExceptionHandlerServer.handle(exc);
        } finally {
            try {
                // Closing is wrapped so a failed close cannot stop endProcess from running.
                log.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex ,res.getString("msgCannotCloseLog"));
            }
            proxyPL.endProcess(session);
        }
    }

    /**
     * Imports one outscan file: renames it, then checks each row in turn against the scan data,
     * customer, department and distribution point before processing it on a delivery note. A
     * failing row is logged, copied to Outscan.err and skipped, and the next row is read; an
     * IOException or ServerArchipelException outside the row checks stops the whole file.
     */
    private void importOutscans(String folderImport, String fileName, ScanProcedures scanProcedures) {
        BufferedReader fis = null;
        BufferedWriter errFile = null;
        SimpleDateFormat df;
        String line, sline;
        try {
            File file = new File(folderImport+ fileName);
            // An unreadable file is only logged; the run goes on with any other file.
            if (!file.canRead()) {
                addToLog(res.getString("msgCannotReadFile") + " " + file.getAbsolutePath());
                file = null;
                return;
            }
            Calendar cal = ABSCalendar.getInstance();
            // The new name is the last two digits of the year, the month plus one because Calendar
            // months start at zero, the day, the Calendar.HOUR value (the 12-hour field) and the
            // minute, put in front of the original name.
            fileName = String.valueOf(cal.get(Calendar.YEAR)).substring(2) + ABSStringUtils.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH))) +
                    ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DATE))) + ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.HOUR))) +
                    ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))) + fileName;
            File newFile = new File(folderImport+ fileName);
            // The file is renamed before any row is read, so the next run's filter, which only
            // accepts the bare name, no longer picks it up; if the rename fails nothing is
            // imported.
            if (!file.renameTo(newFile)) {
                addToLog(res.getString("msgCannotRenameFile") + " " + file.getAbsolutePath() + " " + res.getString("To") + " " + newFile.getAbsolutePath());
                return;
            }

            long custID, departmentID, conspID;
            long custnr, depnr;
            int conspnr;
            int row = 0, rowsImported = 0;
            ProductListPerCustomer plpc;
            Customer cust;
            addToLog(res.getString("msgImportOutscans"));
            addToLog("");
            // Two header lines use the same column widths as writeLineErrorOutscan (5, 25, 13, 12,
            // 6, 20, 40), so error rows line up beneath them.
            addToLog(ABSStringUtils.rightPad(res.getString("Row"),5,' ') + ABSStringUtils.rightPad(res.getString("ID_Code"),25,' ') + ABSStringUtils.rightPad(res.getString("Customer"),13,' ') +
                    ABSStringUtils.rightPad(res.getString("Department"),12,' ') + ABSStringUtils.rightPad(res.getString("Cons"),6,' ') + ABSStringUtils.rightPad(res.getString("msgSPDateTime"),20,' ') +
                    ABSStringUtils.rightPad(res.getString("Message"),40,' '));
            addToLog(ABSStringUtils.rightPad("",30,' ') + ABSStringUtils.rightPad(res.getString("Number"),13,' ') + ABSStringUtils.rightPad(res.getString("Number"),12,' ') +
                    ABSStringUtils.rightPad(res.getString("point"),6,' '));
            addToLog(ABSStringUtils.rightPad("-", 121, '-'));
            df = new SimpleDateFormat("yyyyMMdd,HHmmss");
            // The renamed file is read as UTF-8.
            fis = new BufferedReader(new InputStreamReader(new FileInputStream(folderImport + fileName), StandardCharsets.UTF_8));
            // Each run writes a blank line and a timestamped heading to Outscan.err before any
            // rejected rows, which separates runs in that file.
            errFile = new BufferedWriter(new FileEncodingWriter(folderImport + "Outscan.err", true));
            errFile.newLine();
            errFile.write(res.getString("msgImportOutscans") + " " + new Timestamp(System.currentTimeMillis()));
            errFile.newLine();
            errFile.write("");
            line = fis.readLine();
            // Reading stops at the end of the file or at the first empty line, so rows after a
            // blank line are never read or counted.
            while (line != null && !"".equals(line)) {
                row++;
                // line is cut down field by field below, so the untouched row is kept here for the
                // error file.
                sline = line.substring(0);
                // An outscan row is idCode,customer,department,point,yyyyMMdd,HHmmss. A row with
                // too few commas or a non-numeric field is logged and written to the .err file,
                // and reading goes on with the next row.
                String idCode;
                Date date;
                try {
                    idCode = line.substring(0, line.indexOf(',')).trim();
                    line = line.substring(line.indexOf(',') + 1);
                    custnr = Long.parseLong(line.substring(0, line.indexOf(',')));
                    line = line.substring(line.indexOf(',') + 1);
                    depnr = Long.parseLong(line.substring(0, line.indexOf(',')));
                    line = line.substring(line.indexOf(',') + 1);
                    conspnr = Integer.parseInt(line.substring(0, line.indexOf(',')));
                    line = line.substring(line.indexOf(',') + 1).trim();
                    // df.parse reads only the leading "yyyyMMdd,HHmmss" part, and the parse is
                    // lenient. That is why the time part after the comma is checked separately for
                    // exactly six digits and valid ranges. A ParseException here rejects only
                    // this row.
                    date = df.parse(line);
                }
                catch(RuntimeException | ParseException ex) {
                    // Rows that fail to parse have no parsed fields to show, so only the row
                    // number and the exception message are logged.
                    addToLog(ABSStringUtils.rightPad("" + row, 5, ' ') + " " + ex.getMessage());
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                // At this point line is the date and time remainder, and the text after its first
                // comma must be exactly the six-digit time; a value such as "153000" passes, while
                // anything followed by more fields fails the length check.
                if (!checkTime(line.substring(line.indexOf(',') + 1))) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgInvalidTimeFormat"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                UniqueItem ui = null;
                try {
                    // Finds the unique item for the scanned code in the current business unit at
                    // the scan date; each kind of failure below rejects only this row.
                    ui = scanProcedures.getUniqueItemForPoolOutScan(session.getCurrentBusinessUnit().getID(), idCode, date);
                }
                catch(NoDataFoundException ex) {

                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgIDCodeNotFound"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                catch(ScanException e) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, e.getMessage());

                    // A row whose message begins with the already-scanned text is logged but not
                    // copied to the error file.
                    if (!e.getMessage().startsWith(res.getString("msgID_Code_was_scanned")))
                        writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                catch(ServerArchipelException e) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, e.getMessage());
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                // A row is rejected when the item's last scan date is later than this row's date,
                // compared as java.sql.Date values.
                if (ABSDateUtils.compareSQLDates(ui.getLastScanDate(), new java.sql.Date(date.getTime())) > 0) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgAfterThisScan"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                // Scan dates later than today are rejected.
                if (ABSDateUtils.compareSQLDates(new java.sql.Date(date.getTime()), new java.sql.Date(System.currentTimeMillis())) > 0) {

                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgFutureDate"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                custID = 0;
                try {
                    // Looks up the customer ID for the customer number;
                    // ExhaustedResultSetException means no customer has that number.
                    custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(custnr));

                }
                catch(ExhaustedResultSetException e) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgCustomerNotExist"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                // The customer must belong to the current business unit or be one the check
                // accepts as default or processed for it.
                if (!pdCustomer.isCustomerDefaultOrProcessedBusinessUnit(custID, session.getCurrentBusinessUnit().getID())) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgCustomerNotThisBU"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                // The customer must be active on the scan date, not on the day of the import.
                if (!pdCustomer.isCustomerActiveForDate(custID, new java.sql.Date(date.getTime()))) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgCustomerNotActive"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                // When the item is tied to a customer, the row's customer must be that same
                // customer, compared by ID.
                if (ui.getRelatedCustomer() != null) {
                    cust = pdCustomer.getCustomerRelatedInfo(custID);
                    if (cust == null || cust.getID() != ui.getRelatedCustomer().getID()) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgIDCodeCustomerRelated"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                }
                // The customer's product list entry is looked up for the item's product, size and
                // finishing method, using 0 when the item has no finishing method; without an
                // entry the row is rejected.
                plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(date.getTime()), custID, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod() == null? 0: ui.getFinishingMethod().getID());
                if (plpc == null) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgProductSizeNotDefined"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }

                departmentID = 0;
                try {
                    // The department number is resolved within the customer found above, so the
                    // same number under another customer does not match.
                    departmentID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID",
                            "DEPARTMENTNUMBER", Long.valueOf(depnr), "CUSTOMER_ID", Long.valueOf(custID));
                }
                catch(ExhaustedResultSetException e) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgDepartmentNotExist"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                Department dep = new Department(departmentID);
                // The department is loaded so its active flag can be checked.
                pdDepartment.loadInfo(dep);
                if (!dep.isActive()) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgDepartmentNotActive"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }

                conspID = 0;
                try {
                    // The distribution point number is resolved within the department found above.
                    conspID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
                            "DEPARTMENT_ID", Long.valueOf(departmentID), "DISTRIBUTIONPOINTNUMBER", Integer.valueOf(conspnr));
                }
                catch(ExhaustedResultSetException e) {
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgConsPointNotExist"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }

                DistributionPoint dp = new DistributionPoint(conspID);
                pdDistributionPoint.loadInfo(dp);


                try {

                    // Processes the outscan with the row's date as both timestamp and date, the
                    // loaded distribution point and the finishing method of the product list
                    // entry; any failure here rejects only this row.
                    scanProcedures.processOutScanOnDeliveryNote(ui.getID(), null, true, custID, null, false, 2L, false,
                            new Timestamp(date.getTime()), new java.sql.Date(date.getTime()), dp, plpc.getFinishingMethod(), -1);

                }
                catch(Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Process Import Outscan");
                    writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, e.getMessage());
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }

                // rowsImported only counts rows that passed every check and were processed.
                line = fis.readLine();
                rowsImported++;
            }
            addToLog(res.getString("msgTotalNrRows") + " " + row);
            // Every row read and not imported is counted as an error; this line and the next go to
            // the listener as error messages.
            addToLog(res.getString("msgNrErrors") + " " + (row - rowsImported), true);
            addToLog(res.getString("msgErrorsAddedTo")+ " Outscan.err", true);

        }
        catch(IOException | ServerArchipelException ex) {
            // The summary lines above are skipped when the file is aborted here.
            ExceptionHandlerServer.handleWithLogOnly(ex, "Import Outscans");
            addToLog(res.getString("msgFailedToImportOutscans") + " " + ex.getMessage());
        }
        finally {
            // Both streams are closed on every path; a failure while closing is ignored.
            try {
                if (fis != null)
                    fis.close();
                if (errFile != null)
                    errFile.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Imports one inscan file the same way as importOutscans, with rows of the form
     * idCode,yyyyMMdd,HHmmss and no customer, department or distribution point checks. Rejected
     * rows go to Inscan.err; only an IOException outside the row checks stops the file.
     */
    private void importInscans(String folderImport, String fileName, ScanProcedures scanProcedures) {
        BufferedReader fis = null;
        BufferedWriter errFile = null;

        SimpleDateFormat df;
        String line, sline;
        try {
            File file = new File(folderImport + fileName);
            if (!file.canRead()) {
                addToLog(res.getString("msgCannotReadFile") + " " + file.getAbsolutePath());
                file = null;
                return;
            }
            Calendar cal = ABSCalendar.getInstance();
            // Builds the same year, month, day, hour and minute prefix as importOutscans.
            fileName = String.valueOf(cal.get(Calendar.YEAR)).substring(2) + ABSStringUtils.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH))) +
                     ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DATE))) + ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.HOUR))) +
                     ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))) + fileName;
            File newFile = new File(folderImport + fileName);
            if (!file.renameTo(newFile)) {
                addToLog(res.getString("msgCannotRenameFile") + " " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
                return;
            }
            int row = 0, rowsImported = 0;
            addToLog(res.getString("msgImportInscans"));
            addToLog("");
            addToLog(ABSStringUtils.rightPad(res.getString("Row"),5,' ') + ABSStringUtils.rightPad(res.getString("ID_Code"),25,' ') +
                    ABSStringUtils.rightPad(res.getString("msgSPDateTime"),20,' ') + ABSStringUtils.rightPad(res.getString("Message"),40,' '));
            addToLog(ABSStringUtils.rightPad("-", 121, '-'));
            df = new SimpleDateFormat("yyyyMMdd,HHmmss");
            fis = new BufferedReader(new InputStreamReader(new FileInputStream(folderImport + fileName), StandardCharsets.UTF_8));
            errFile = new BufferedWriter(new FileEncodingWriter(folderImport + "Inscan.err", true));
            errFile.newLine();
            errFile.write(res.getString("msgImportInscans") + " " +new Timestamp(System.currentTimeMillis()));
            errFile.newLine();
            errFile.write("");
            line = fis.readLine();
            // As with outscans, reading stops at the first empty line.
            while (line != null && !"".equals(line)) {
                row++;
                // line is trimmed below, so the original row is kept for the error file.
                sline = line.substring(0);
                String idCode;
                Date date;
                try {
                    // A row without a comma throws from substring and is caught below as a
                    // RuntimeException.
                    idCode = line.substring(0, line.indexOf(',')).trim();
                    line = line.substring(line.indexOf(',') + 1).trim();
                    date = df.parse(line);
                }
                catch(RuntimeException | ParseException ex) {
                    addToLog(ABSStringUtils.rightPad("" + row, 5, ' ') + " " + ex.getMessage());
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                // The text after the comma in the date and time remainder must be a valid
                // six-digit time.
                if (!checkTime(line.substring(line.indexOf(',') + 1))) {
                    writeLineErrorInscan(row, idCode, date, res.getString("msgInvalidTimeFormat"));
                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                UniqueItem ui = null;
                try {
                    // Unlike the outscan path, every exception from the lookup is caught here, and
                    // only a NoDataFoundException gets the not-found message.
                    ui = scanProcedures.getUniqueItemForInScan(session.getCurrentBusinessUnit().getID(), idCode, null, null, true, date, -1, -1);
                }
                catch(NoDataFoundException ex) {
                    writeLineErrorInscan(row, idCode, date, res.getString("msgIDCodeNotFound"));

                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                catch(Exception e) {
                    writeLineErrorInscan(row, idCode, date, e.getMessage());
                    // Already-scanned codes are logged but not copied to Inscan.err.
                    if (!e.getMessage().startsWith(res.getString("msgID_Code_was_scanned")))
                        writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                // A scan date earlier than the item's last scan rejects the row.
                if (ABSDateUtils.compareSQLDates(ui.getLastScanDate(), new java.sql.Date(date.getTime())) > 0) {
                    writeLineErrorInscan(row, idCode, date, res.getString("msgAfterThisScan"));

                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                if (ABSDateUtils.compareSQLDates(new java.sql.Date(date.getTime()), new java.sql.Date(System.currentTimeMillis())) > 0) {
                    writeLineErrorInscan(row, idCode, date, res.getString("msgFutureDate"));

                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }
                try {
                    // Records the inscan with the row's timestamp; a failure rejects only this
                    // row.
                    scanProcedures.processInScan(ui, null, true, null, new Timestamp(date.getTime()), true, null, null, 0.0);

                }
                catch(Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Process Import Inscan");
                    writeLineErrorInscan(row, idCode, date, e.getMessage());

                    writeLineInErrorFile(sline, errFile);
                    line = fis.readLine();
                    continue;
                }

                line = fis.readLine();
                rowsImported++;
            }
            // Errors are the rows read minus the rows processed.
            addToLog(res.getString("msgTotalNrRows")+ " " + row);
            addToLog(res.getString("msgNrErrors") + " " + (row - rowsImported), true);
            addToLog(res.getString("msgErrorsAddedTo")+ " Inscan.err", true);


        }
        catch(IOException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Import Inscans");
            addToLog(res.getString("msgFailedToImportInscans") + " " + ex.getMessage());
        }
        finally {
            try {
                if (fis != null)
                    fis.close();
                if (errFile != null)
                    errFile.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Accepts exactly six characters read as HHmmss with hours 0 to 23 and minutes and seconds 0
     * to 59; "235959" passes, "240000" fails on the hour and "12a000" fails through the
     * NumberFormatException.
     */
    private boolean checkTime(String time) {
        if (time.length() != 6)
            return false;
        try  {
            int hh = Integer.parseInt(time.substring(0, 2));
            int mm = Integer.parseInt(time.substring(2, 4));
            int ss = Integer.parseInt(time.substring(4, 6));
            if (hh < 0 || hh > 23)
                return false;
            if (mm < 0 || mm > 59)
                return false;
            if (ss < 0 || ss > 59)
                return false;
            return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * Writes one rejected outscan row to the log in the column widths of the header, with the date
     * in the long date and time format of the session locale.
     */
    private void writeLineErrorOutscan(int row, String idCode, long custnr, long depnr, int conspnr, Date date, String message) {
        addToLog(ABSStringUtils.rightPad("" + row, 5, ' ') + ABSStringUtils.rightPad(idCode, 25, ' ') + ABSStringUtils.rightPad("" + custnr, 13 , ' ') +
                ABSStringUtils.rightPad("" + depnr, 12, ' ') + ABSStringUtils.rightPad("" + conspnr, 6, ' ') +
                ABSStringUtils.rightPad(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale).format(date), 20, ' ') +
                ABSStringUtils.rightPad(" " + message, 40, ' '));
    }

    /**
     * Appends the original row and a line break to the error file; a write failure is only logged,
     * so the import goes on.
     */
    private void writeLineInErrorFile(String line, BufferedWriter errFile) {

        try {
            errFile.write(line);
            errFile.newLine();
        }
        catch(Exception ex) {
            addToLog(res.getString("msgErrorFile"));
        }
    }

    /**
     * Writes one rejected inscan row using the inscan header's column widths.
     */
    private void writeLineErrorInscan(int row, String idCode, Date date, String message) {
        addToLog(ABSStringUtils.rightPad("" + row, 5, ' ') + ABSStringUtils.rightPad(idCode, 25, ' ') +
                ABSStringUtils.rightPad(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale).format(date), 20, ' ') +
                ABSStringUtils.rightPad(" " + message, 40, ' '));
    }

    private void addToLog(String s) {
        addToLog(s, false);
    }
    
    /**
     * Writes to the log file first and then passes the same text to the progress listener, as an
     * error message when errorMsg is true. Any failure, including a log that was never opened, is
     * only recorded through handleWithLogOnly, so a logging problem never stops the import.
     */
    private void addToLog(String s, boolean errorMsg) {
        try {
            log.write(s);
            if (errorMsg) {
            	proxyPL.setErrorMessage(s);
            }
            else {
            	proxyPL.setMessage(s);
            }
        }
        catch(Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorImportInOutScans"));
        }
    }


    /**
     * Log file for one run; it is an inner class because init uses the outer session, res and
     * addToLog.
     */
    private class MyLogFile {
        OutputStreamWriter log;

        public MyLogFile(String path, String fileName) throws Exception {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                // mkdir creates only the last folder level, so the parent log folder must already
                // exist.
                dir.mkdir();
            }
            // Opened with append false, so a file with the same name is overwritten, and written
            // as UTF-8.
            log = new OutputStreamWriter(new FileOutputStream(path+File.separator+fileName+".log", false), StandardCharsets.UTF_8);
        }

        /**
         * Writes the start time, the user and the business unit code and description as the first
         * lines of the log.
         */
        public void init() {
            addToLog(res.getString("msgStartedAt") + " " + new Timestamp(System.currentTimeMillis()));
            addToLog(res.getString("msgStartedBy") + " " + session.getSysUserProfile().getName());
            addToLog(res.getString("msgBusinessUnit") + " " + session.getCurrentBusinessUnit().getCode() + " " + session.getCurrentBusinessUnit().getDescription());
        }

        /**
         * Each line ends with CRLF and is flushed at once, so the log is complete up to the last
         * line even if the run stops.
         */
        public void write(String s) throws IOException {
            log.write(s);
            log.write("\r\n");
            log.flush();
        }

        /**
         * Flushes and then closes the writer; it is called once from the finally block of
         * importInOutScans.
         */
        public void close() throws IOException {
            log.flush();
            log.close();
        }
    }
}
