/*
 * Runs a renewal of customer product lines over ranges of customers, products, clusters and dates,
 * optionally limited to one invoice frequency, and records the run in a timestamped text log. The
 * constructor loads the resource bundle for the session language, reads the ALLOWDUPLICATECPL
 * plant setting and builds the number and date formats. processRenewal opens the log and writes
 * the selection and a two-line column header to both the log and the progress listener. It then
 * hands the work to pdStandardDeliveryLine, passing the open writer and the localized status
 * labels. When the setting is off, only a message is written and the delivery-line call is
 * skipped.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * this service renews customer product lines
 */
@Service
@Scope("prototype")
public class CPLRenewal implements MethodObject {

    private static final String CRLF = "\r\n";
    private static final String SPACE = " ";
    private ABSResourceBundle res;
    /**
     * Read once when the instance is built, so the language, plant and user name used later all
     * come from the session current at construction.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Stays false when reading the setting throws, because that catch only logs; processRenewal
     * then writes only the "duplicates not allowed" message.
     */
    private boolean allowDuplCPL;

    /**
     * Static, so every new instance reassigns the formatters that all instances share.
     */
    private static NumberFormat nf0;
    private static NumberFormat nf1;
    
    private SimpleDateFormat dateFormat;

    /**
     * Does the renewal itself and writes its per-row lines into the writer handed to it, below the
     * header written here.
     */
    private IPDStandardDeliveryLine pdStandardDeliveryLine;

    protected IPDBankInstitution pdBankInstitution;

    /**
     * Used only to load the details of the chosen invoice frequency so its number can be printed
     * in the log header.
     */
    private IPDInvoiceFrequency pdInvoiceFrequency;

    protected SimpleDateFormat dateFormatLog = new SimpleDateFormat("dd-MM-yyyy");

    public CPLRenewal() throws ServerArchipelException {
        res = ABSResourceBundle.getBundle("CPLRenewal_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
        //System parameters
        try {
            // Looked up for the plant of the session's current business unit; a failure is only
            // logged, so construction still succeeds.
            allowDuplCPL = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWDUPLICATECPL");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting ALLOWDUPLICATECPL System setting");
        }
        // nf0 prints whole numbers without grouping separators, so customer 12345 appears as
        // "12345" and lines up in the fixed-width columns.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);

        nf1 = NumberFormat.getInstance();
        nf1.setMinimumFractionDigits(2);
        nf1.setMaximumFractionDigits(2);
        nf1.setParseIntegerOnly(true);
        nf1.setGroupingUsed(false);
        
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    }

    /**
     * The long dates are converted with ABSDateUtils, and freq -1 means no frequency is shown in
     * the header. freq and testRun are passed unchanged to the delivery line. An IOException from
     * the log is handed to ExceptionHandlerServer.handle, and a ServerArchipelException from the
     * data layer reaches the caller after the writer is closed.
     */
    public void processRenewal(ProxyCallbackProgressListener proxyPL, long lFromDate, long lToDate, long custMin, long custMax, String prodMin, String prodMax,
            long freq, String minCluster, String maxCluster, boolean testRun) throws ServerArchipelException {
        FileWriter logProcessing = null;
        try {
            // The file name carries a timestamp to the second, so two runs in the same second get
            // the same name; exists() then opens the writer in append mode rather than
            // overwriting.
            File logF = createLogFile("CPLRenewal");
            logProcessing = new FileEncodingWriter(logF, logF.exists());
            proxyPL.setMessage(res.getString("logStartProcess"));
            if (allowDuplCPL) {
                showMessage(logProcessing, res.getString("logStdDelRenewal"));
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Calendar cal = ABSCalendar.getInstance();
                String hlp = sdf.format(cal.getTime());
                showMessage(logProcessing, res.getString("logDate") + hlp);
                proxyPL.setMessage(res.getString("logDate") + hlp);
                showMessage(logProcessing, res.getString("logSystemUser") + session.getSysUserProfile().getName());
                Date fromDate = ABSDateUtils.fromLongToDate(lFromDate);
                Date toDate = ABSDateUtils.fromLongToDate(lToDate);

                showMessage(logProcessing, "");
                // -1 marks "no frequency chosen"; otherwise loadInfo fills invFreq so its number
                // can be printed.
                if (freq != -1) {
                    InvoiceFrequency invFreq = new InvoiceFrequency(freq);
                    pdInvoiceFrequency.loadInfo(invFreq);
                    showMessage(logProcessing, res.getString("lblInvFrequency") + ": " + nf0.format(invFreq.getInvoiceFrequencyNumber()));
                }
                showMessage(logProcessing, res.getString("lblFromCluster_Text") + ": " + minCluster + " " + res.getString("lblTo") + " " + maxCluster);
                showMessage(logProcessing, res.getString("lblFromDate") + ": " + dateFormat.format(fromDate)
                        + " " + res.getString("lblTo") + " " + dateFormat.format(toDate));
                showMessage(logProcessing, res.getString("lblFromCust") + ": " + nf0.format(custMin)
                        + " " + res.getString("lblTo") + " " + nf0.format(custMax));
                showMessage(logProcessing, res.getString("lblFromProduct") + ": " + prodMin
                        + " " + res.getString("lblTo") + " " + prodMax);
                if (testRun) {
                    showMessage(logProcessing, res.getString("logtestRun"));
                }
                showMessage(logProcessing, "");
                // Column widths 15, 7, 15, 15, 15, 12, 12 and 12 give a 103-character row. The
                // next row holds the second word of two-line headings, and the rule below pads a
                // single dash out to 120 characters.
                showMessage(logProcessing, ABSStringUtils.rightPad(res.getString("lblCust"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblDistrPoint"), 7, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblProduct"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblSize"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblFinMethod"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblDate"), 12, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblNew"), 12, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblStatus"), 12, ' '));
                showMessage(logProcessing, ABSStringUtils.rightPad("", 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblPoint"), 7, ' ')
                        + ABSStringUtils.rightPad("", 15, ' ')
                        + ABSStringUtils.rightPad("", 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblMethod"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblActive"), 12, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblDate"), 12, ' ')
                        + ABSStringUtils.rightPad("", 12, ' '));
                showMessage(logProcessing, ABSStringUtils.LeftPad("-", 120, '-'));

                // The same header goes to the progress listener so the user sees the table that is
                // being logged.
                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("lblCust"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblDistrPoint"), 7, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblProduct"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblSize"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblFinMethod"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblDate"), 12, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblNew"), 12, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblStatus"), 12, ' '));
                proxyPL.setMessage(ABSStringUtils.rightPad("", 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblPoint"), 7, ' ')
                        + ABSStringUtils.rightPad("", 15, ' ')
                        + ABSStringUtils.rightPad("", 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblMethod"), 15, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblActive"), 12, ' ')
                        + ABSStringUtils.rightPad(res.getString("lblDate"), 12, ' ')
                        + ABSStringUtils.rightPad("", 12, ' '));
                proxyPL.setMessage(ABSStringUtils.LeftPad("-", 120, '-'));

                // Returns the number of rows processed. The Ok and Exists labels are passed in so
                // the delivery line writes localized statuses into this same log.
                long record = pdStandardDeliveryLine.processRenewal(custMin, custMax, fromDate, toDate, prodMin, prodMax,
                        minCluster, maxCluster, freq, testRun, logProcessing, res.getString("lblStatusOk"), res.getString("lblStatusExists"), proxyPL);

                // A count of zero logs a "no product line" message instead of the closing rule and
                // row count.
                if (record == 0) {
                    showMessage(logProcessing, res.getString("lblNoProductLine"));
                } else {
                    showMessage(logProcessing, ABSStringUtils.LeftPad("-", 120, '-'));
                    showMessage(logProcessing, res.getString("lblNrRowsCopied") + " " + String.valueOf(record));
                }
            } else {
                proxyPL.setMessage(res.getString("lblAllowDuplicateCPL"));
                showMessage(logProcessing, res.getString("lblAllowDuplicateCPL"));

            }
        } catch (IOException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                // Still null when creating the file or opening the writer threw.
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                // A close failure is only logged so it does not replace the outcome of the run.
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }

    /**
     * creates a new log-file for the current call the newly created log-file is
     * returned
     *
     * @param fileName base for the name of the file
     * @return newly created file
     */
    protected File createLogFile(String fileName) {
        // Builds base + "_" + yyyyMMddHHmmss + ".log" under the log folder's "processes"
        // subfolder; the file itself is not created here.
        Calendar cal = ABSCalendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String logMask = sdf.format(cal.getTime());
        fileName = fileName + "_" + logMask + ".log";
        String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
        // Creates the subfolder so that opening the writer on the returned path can create the
        // file.
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }

    /**
     * A null writer is ignored, and a failed write is only logged, so one lost line does not abort
     * the renewal.
     */
    protected void showMessage(FileWriter fw, String message) {
        if (fw != null) {
            try {
                addToLog(fw, message);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
            }
        }
    }

    protected void addToLog(FileWriter fw, String message) throws IOException {
        // CRLF is appended on every platform, so the log always has Windows line endings.
        fw.write(message + CRLF);
    }
}
