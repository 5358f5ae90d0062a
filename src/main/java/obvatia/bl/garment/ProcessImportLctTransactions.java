package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessImportLctTransactions implements MethodObject {

    private static final String SPACE = " ";
    private static final String TAB = "\t";
    public static final String CRLF = "\r\n";
    public static final String FILE_IMPORT_NAME = "TRANSVL";
    public static final String FILE_IMPORT_EXT_ORIG = ".ASC";
    public static final String FILE_IMPORT_EXT_ERR = ".ERR";
    public static final String FILE_IMPORT_EXT_ABS = ".ABS";
    public static final String FILE_IMPORT_PROCESSED = "DONE";
    public static final String IMPORT_DIR = "UPLOAD";
    public static final String EXPORT_DIR = "DOWNLOAD";
    public static final String PROCESSED_DIR = "Processed";
    /**
     * Set by run from the plant's EXPORTCHARSET setting and used to decode the import file; it
     * stays null until run has executed.
     */
    private Charset asciiCharset;
    private String charsetName;
    private IPDCustomer pdCustomer;
    private IPDWearer pdWearer;
    ABSResourceBundle res;
    protected SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    String dirPath = null;
    /**
     * Initialized before the constructor body runs, which needs it for the current language, so an
     * instance can only be created while AppServer has a current session.
     */
    private Session session = AppServer.getCurrentSession();

    /**
     * Builds the message bundle from the lower-cased session language combined with the JVM
     * default locale's country, and places logs in an ImportLctTransactions subfolder of the log
     * folder.
     */
    public ProcessImportLctTransactions() throws ServerArchipelException {
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();
        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));
        dirPath = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "ImportLctTransactions";
    }

    /**
     * Parses ddMMyyyy text by fixed positions: characters 0-1 are the day, 2-3 the month and 4-7
     * the year, and each is checked before being set. The year must be 1900-9999, the month 1-12
     * and the day between 1 and the month's maximum, so a day of 00 or a month of 13 gives null.
     * Null, blank, too short or non-numeric input also gives null because the substring and
     * valueOf exceptions are caught. Characters after position 8 are ignored.
     */
    private java.sql.Date getDateFromString(String str) {
        if ((str != null) && (!"".equals(str.trim()))) {
            try {
                Calendar cal = ABSCalendar.getInstance();
                String dummyStr = null;
                Integer dummyInteger = null;
                Integer year = 1900;
                int month = 1;

                dummyStr = str.substring(4, 8);
                dummyInteger = Integer.valueOf(dummyStr);
                year = dummyInteger;
                if ((year < 1900) || ((year > 9999))) {
                    return null;
                }
                cal.set(Calendar.YEAR, year);
                dummyStr = str.substring(2, 4);
                dummyInteger = Integer.valueOf(dummyStr);
                month = dummyInteger;
                if ((month < 1) || (month > 12)) {
                    return null;
                }
                // The year is set first because the maximum day is computed from year and month.
                // The month passes through fromABSToJavaMonth both here and for getMaxDayOfMonth,
                // so both use the same value.
                cal.set(Calendar.MONTH, ABSDateUtils.fromABSToJavaMonth(dummyInteger));
                int maxDayOfMonth = ABSDateUtils.getMaxDayOfMonth(year, ABSDateUtils.fromABSToJavaMonth(month));

                dummyStr = str.substring(0, 2);
                dummyInteger = Integer.valueOf(dummyStr);
                if ((dummyInteger < 1) || (dummyInteger > maxDayOfMonth)) {
                    return null;
                }
                cal.set(Calendar.DATE, dummyInteger);
                // Only year, month and day are set; the time-of-day fields keep whatever the
                // calendar instance already held.
                return new java.sql.Date(cal.getTime().getTime());
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Sums the outstanding quantity (ordered minus filled minus cancelled) over lines matching the
     * product, size and finishing method by ID. For example, lines of 10/4/1 and 3/0/0 give 5 + 3
     * = 8. freeAmount true counts only lines whose reason code has inventory trigger 5, and false
     * counts all other lines. Null or empty lines, or a null product, give 0. size and fin are
     * dereferenced only after a line's product matches, so they may be null only if no line
     * matches.
     */
    private int getAmountFromWorkOrderLines(ArrayList workOrdersLines, Product product, SizeDefinition size, FinishingMethod fin, boolean freeAmount) {
        int amount = 0;
        if ((workOrdersLines == null) || (workOrdersLines.isEmpty())) {
            return 0;
        }
        if (product == null) {
            return 0;
        }
        WorkOrderLine line;
        for (Iterator it = workOrdersLines.iterator(); it.hasNext();) {
            line = (WorkOrderLine) it.next();

            // inventory trigger 5 marks lines that can be issued for free
            if ((freeAmount && line.getReasonCode().getInventoryTrigger() != 5)
                    || (!freeAmount && line.getReasonCode().getInventoryTrigger() == 5)) {
                continue;
            }
            if ((line.getProduct().getID() == product.getID()) && (line.getSizeDefinition().getID() == size.getID())
                    && (line.getFinishingMethod().getID() == fin.getID())) {
                amount = amount + line.getQuantityOrdered() - line.getQuantityFilled() - line.getQuantityCancelled();
            }
        }
        return amount;
    }

    /**
     * Results are reported only through the log: every exception is handled here, so the caller
     * sees no failure. errorMsg is set before each rename step so the catch block logs a message
     * for the step in progress.
     */
    public void run(PlantProcess plantprocess) throws ServerArchipelException {
        String errorMsg = "";
        ScheduledProcessLogFile log = null;
        AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
        long absLogProcessJobID = -1;
        int systemSettingLogDestination = 1;

        try {
            int chset = 0;
            try {
                // If the lookup fails, the setting value falls back to 0, and ABSStringUtils
                // chooses the charset for that value.
                chset = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "EXPORTCHARSET");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
                chset = 0;
            }
            charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
            asciiCharset = Charset.forName(charsetName);
            // Without a job the log destination stays 1 and the job ID stays -1. With a job, the
            // destination is 2 when the job also writes a file and 0 otherwise.
            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
                systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
            }

            log = new ScheduledProcessLogFile("ImportLCTTransaction", ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())),
                    absLogProcessJobID, systemSettingLogDestination, dirPath);

            log.addMessageLinePlusNewLine(res.getString("msgImportLCT"));
            log.addMessageLinePlusNewLine(res.getString("msgSPDateTime") + ":" + TAB + fmt.format(ABSCalendar.getInstance().getTime()));
            log.addMessageLinePlusNewLine("");

            String path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "IMPORTDIRLCTTRANS");
            // The setting value is joined directly to the file name, so it must end with a path
            // separator.
            File file = new File(path + FILE_IMPORT_NAME + FILE_IMPORT_EXT_ORIG);

            // A missing file is logged as nothing received; the finally block still ends the log.
            if (!file.exists()) {
                log.addMessageLinePlusNewLine(res.getString("msgWrongDirFile") + " " + path
                        + FILE_IMPORT_NAME + FILE_IMPORT_EXT_ORIG + ". " + res.getString("msgNoFilesReceived"));
                return;
            }

            File renamedFile = new File(path + FILE_IMPORT_NAME + FILE_IMPORT_EXT_ABS);
            errorMsg = res.getString("msgUnableToRename") + " " + path + FILE_IMPORT_NAME;

            // An .ABS file left from an earlier run is removed to free the rename target. After
            // the rename, a later run finds an .ASC only if a new file has been delivered.
            if (renamedFile.exists()) {
                renamedFile.delete();
            }

            boolean renamed = file.renameTo(renamedFile);
            if (!renamed) {
                log.addMessageLinePlusNewLine(errorMsg, 3);
                return;
            }

            // Parsing always runs on the .ABS name. Its result only chooses the final extension,
            // and the file is moved in either case.
            boolean processedOK = processWearersFromImportFile(log, path + FILE_IMPORT_NAME + FILE_IMPORT_EXT_ABS);

            File processedDir = new File(path + FILE_IMPORT_PROCESSED);
            // The mkdir result is not checked; if the folder cannot be created, the rename below
            // fails and is logged.
            if (!processedDir.exists() || !processedDir.isDirectory()) {
                processedDir.mkdir();
            }

            // For example, TRANSVL_<timestamp>.ASC after a run with no failed line, or
            // TRANSVL_<timestamp>.ERR when any line failed.
            File renamedFileAndDir = new File(path + FILE_IMPORT_PROCESSED + File.separatorChar
                    + FILE_IMPORT_NAME + "_" + ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis()))
                    + (processedOK ? FILE_IMPORT_EXT_ORIG : FILE_IMPORT_EXT_ERR));

            errorMsg = res.getString("msgUnableToRenameDir") + renamedFileAndDir.getCanonicalPath();
            renamed = renamedFile.renameTo(renamedFileAndDir);
            if (!renamed) {
                log.addMessageLinePlusNewLine(errorMsg, 3);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            if (log != null) {
                log.addMessageLinePlusNewLine(errorMsg, 3);
            }
        } finally {
            // Once created, the log is ended on every path, including the early returns for a
            // missing or unrenamable file.
            if (log != null) {
                log.end();
            }
        }

    }

    /**
     * The column widths 20, 20, 8, 5 and 25 must match those in addProductLinesToLog so header and
     * rows line up; their sum, 78, is the width of the dash lines.
     */
    private void addHeaderToLog(ScheduledProcessLogFile log) throws ServerArchipelException {
        log.addMessageLinePlusNewLine(
                ABSStringUtils.rightPad(res.getString("msgTransactionCode"), 20, ' ')
                + ABSStringUtils.rightPad(res.getString("msgBagId"), 20, ' ')
                + ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ')
                + ABSStringUtils.rightPad(res.getString("msgQty3"), 5, ' ')
                + ABSStringUtils.rightPad(res.getString("msgRemark"), 25, ' '),
                1);
    }

    /**
     * Each key is the 36-character string built during parsing, and substrings 0-15, 15-30 and
     * 30-36 recover transaction, bag and product, so a shorter key would throw. Rows appear in
     * HashMap order, not file order, each with its line count and remark.
     */
    private void addProductLinesToLog(ScheduledProcessLogFile log, HashMap hashCount) throws ServerArchipelException {
        Iterator iterator = hashCount.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            DTONumber dtoNumber = (DTONumber) hashCount.get(key);
            log.addMessageLinePlusNewLine(
                    ABSStringUtils.rightPad(key.substring(0, 15), 20, ' ')
                    + ABSStringUtils.rightPad(key.substring(15, 30), 20, ' ')
                    + ABSStringUtils.rightPad(key.substring(30, 36), 8, ' ')
                    + ABSStringUtils.rightPad("" + dtoNumber.getNumber(), 5, ' ')
                    + ABSStringUtils.rightPad(dtoNumber.getName(), 25, ' '),
                    1);
        }
    }

    private boolean processWearersFromImportFile(ScheduledProcessLogFile log, String path)
            throws ServerArchipelException {
        BufferedReader bufferedReader = null;
        String errorMsg = "";
        String importLine = null;
        String transaction = "";
        int noOfImportedLines = 0;
        int crtLine = 0;
        // Only the year and month of this current-instant value are used, to choose the delivery
        // year.
        java.util.Date today = new java.sql.Date(System.currentTimeMillis());
        // A single Wearer with ID -1 is reused for every line; only its customer is set before
        // each call.
        Wearer wearer = new Wearer(-1L);
        String customerName = null;
        Customer cust = null;
        Date deliveryDate = null;
        String ddmm = null;
        int year = 0;
        String transactionNumber = null;
        String bagID = null;
        String prevBagID = null;
        String productCode = null;
        HashMap hashCount = new HashMap();
        addHeaderToLog(log);
        log.addMessageLinePlusNewLine(ABSStringUtils.rightPad("", 78, '-'));
        int totalRows = 0;
        int totalRowsSkipped = 0;
        boolean retCreateOrStore = false;
        boolean processedOK = true;
        String key = null;
        try {
            File file = new File(path);
            FileInputStream readingfile = new FileInputStream(file);

            bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));
            while ((importLine = bufferedReader.readLine()) != null) {
                try {
                    crtLine++;
                    // A line that fails before its fields are read is counted and logged with blank
                    // fields, not with those of the line before.
                    transactionNumber = bagID = productCode = "";
                    // An all-blank 36-character key groups every line that fails before its fields
                    // are parsed under one count.
                    key = ABSStringUtils.rightPad("", 36, ' ');
                    if (crtLine == 1) {
                        // The whole first line, trimmed, is the customer name, and its lookup
                        // result is used for all following lines.
                        customerName = importLine.substring(0, importLine.length()).trim();
                        cust = pdCustomer.getCustomerForLCTTransaction(customerName, res);
                        continue;
                    } else if (crtLine == 2) {
                        //format ddmm
                        ddmm = importLine.substring(0, 4);
                        // A delivery month of 12 read while the current month number is 1 belongs
                        // to the previous year, so a December delivery imported in January keeps
                        // its own year; any other month takes the current year.
                        if (("12".equals(ddmm.substring(2))) && (ABSDateUtils.getMonthNumber(today) == 1)) {
                            year = ABSDateUtils.getYearNumber(today) - 1;
                        } else {
                            year = ABSDateUtils.getYearNumber(today);
                        }
                        // ddmm followed by the four-digit year forms the ddMMyyyy text; an invalid
                        // value leaves deliveryDate null without raising an error.
                        deliveryDate = getDateFromString(ddmm + year);
                        continue;
                    }

                    // Transaction lines are fixed width: transaction number in columns 0-14, bag
                    // id in 15-29, product code in 30-35; a shorter line throws and is skipped by
                    // the handler below like any other failed line.
                    transactionNumber = importLine.substring(0, 15).trim();
                    bagID = importLine.substring(15, 30).trim();
                    productCode = importLine.substring(30, 36).trim();

                    wearer.setCustomer(cust);

                    key = ABSStringUtils.rightPad(transactionNumber, 15, ' ') + ABSStringUtils.rightPad(bagID, 15, ' ')
                            + ABSStringUtils.rightPad(productCode, 6, ' ');

                    // When the bag id differs from the previous line's, the call goes through
                    // self(this); for the first transaction line and for a repeated bag id it is
                    // made directly on this object.
                    if ((prevBagID != null) && (!bagID.equals(prevBagID))) {
                        retCreateOrStore = self(this).createOrStoreWearerForLtcTrans(wearer, deliveryDate, transactionNumber, bagID, productCode);
                    } else {
                        retCreateOrStore = createOrStoreWearerForLtcTrans(wearer, deliveryDate, transactionNumber, bagID, productCode);
                    }
                    // Updated only when the call returns, so a failed line does not change the bag
                    // the next line is compared with.
                    prevBagID = bagID;
                } catch (Exception ex) {
                    // A failed line (also a short line or a non-numeric bag id) is logged and
                    // counted as skipped, but reading continues; the whole file is then marked as
                    // an error file through processedOK.
                    errorMsg = res.getString("msgError1") + ": " + ex.getMessage()
                            + " (" + res.getString("msgTransactionCode") + " " + transactionNumber
                            + ", " + res.getString("msgBagId") + " " + bagID
                            + ", " + res.getString("msgProduct") + " " + productCode + ")" + "\n";
                    ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                    processedOK = false;
                    retCreateOrStore = false;
                }

                // The key is transaction, bag and product concatenated, each padded back to its
                // field width, so the log can later slice it at fixed offsets 15, 30 and 36.
                if (hashCount.containsKey(key)) {
                    DTONumber dtoNumber = (DTONumber) hashCount.get(key);
                    hashCount.put(key, new DTONumber(-1L, dtoNumber.getNumber() + 1, dtoNumber.getName()));
                } else {
                    hashCount.put(key, new DTONumber(-1L, 1L, (!retCreateOrStore ? "\n" + errorMsg : null)));
                }
                // Skipped counts failed lines and lines whose wearer call returned false.
                // totalRows counts every line after the two headers, plus any header line that
                // threw.
                if (!retCreateOrStore) {
                    totalRowsSkipped++;
                }
                totalRows++;

            }
        } catch (FileNotFoundException e) {
            errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1") + "\n";
            log.addMessageLinePlusNewLine(errorMsg, 3);
            processedOK = false;
        } catch (Exception exx) {
            ExceptionHandlerServer.handleWithLogOnly(exx, exx.getMessage());
            processedOK = false;
        } finally {
            // The reader is closed in every case, and closing it also closes the underlying
            // FileInputStream.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ioe) {
                ExceptionHandlerServer.handle(ioe);
            }
        }
        // The summary is written even after a read failure, so the log shows what was counted up
        // to that point.
        addProductLinesToLog(log, hashCount);
        log.addMessageLinePlusNewLine(ABSStringUtils.rightPad("", 78, '-'));
        log.addMessageLinePlusNewLine(ABSStringUtils.rightPad(res.getString("msgTotalRows") + ":", 25, ' ')
                + totalRows);
        log.addMessageLinePlusNewLine(ABSStringUtils.rightPad(res.getString("msgTotalRowsSkipped") + ":", 25, ' ')
                + totalRowsSkipped);

        return processedOK;
    }

    /**
     * Declared to commit in a new transaction (REQUIRES_NEW). bagID must be a decimal long, since
     * Long.parseLong throws NumberFormatException otherwise, and wearer.getCustomer() must be
     * non-null.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public boolean createOrStoreWearerForLtcTrans(Wearer wearer, Date deliveryDate, String transactionNumber,
            String bagID, String productCode) throws ServerArchipelException {
        return pdWearer.createOrStoreWearerForLtcTransaction(wearer.getCustomer().getID(), Long.parseLong(bagID),
                productCode, transactionNumber, deliveryDate);

    }

}
