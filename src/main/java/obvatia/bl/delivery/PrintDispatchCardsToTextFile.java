/*
 * Writes dispatch cards for a list of delivery scans into one fixed-layout text file in the
 * plant's print-jobs folder and sends it to the printing engine. initialize must run first,
 * because it sets the temporary file name, the formats, the delivery date, the charset and the
 * print batch path that printDispatchCards and printDispatchCard read. printDispatchCards attaches
 * route data to each scan, sorts the scans by customer number, then writes each scan's card as
 * many times as its dispatch-card count while reporting progress to an optional listener.
 * printDispatchCard builds one card from padded columns and line breaks through formatString.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prints dispatch cards for delivery scans to ascii file
 *
 */
@Service
@Scope("prototype")
public class PrintDispatchCardsToTextFile implements MethodObject {

    /**
     * Captured at construction; initialize and the print methods read workstation, plant and
     * language from this session.
     */
    private Session session = AppServer.getCurrentSession();

    private Date deliveryDate;

    public static final String CRLF = "\r\n";
    private static final String BLANK = " ";

    private String printFileName;

    private java.nio.charset.Charset asciiCharset;

    private File directory = null;

    private FileOutputStream fos;
    private OutputStreamWriter osw;

    private IPDCustomer pdCustomer;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDAddress pdAddress;
    private SimpleDateFormat simpleDateFormat;

    private NumberFormat nf0;

    /**
     * Supplies the progress, cancel and error texts shown through the progress listener.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    protected String charsetName = "";

    private String printBatchPath = null;

    /**
     * Initializes the printing for the given delivery date
     *
     */
    public void initialize(Date deliveryDate) {
        printFileName = "DISPATCHCARDS";
        // Overwrites the plain name with the workstation-specific temporary name that
        // printDispatchCards later renames to ".TXT".
        printFileName = ABSFileUtils.getReportFileNameTemp("DISPATCHCARDS", session.getWorkstation().getCode());
        // This pattern always yields ten characters, matching the 10-position delivery date column
        // on the card.
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // No grouping and no fractions, e.g. customer 1234567 prints as "1234567", which fits the
        // 9-position customer column.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);

        this.deliveryDate = deliveryDate;

        int chset = 0;

        try {
            // If the setting cannot be read the error is only logged and value 0 is used to choose
            // the charset.
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            chset = 0;
        }

        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        // Charset.forName throws for an unsupported name, so initialize would fail before any
        // printing.
        asciiCharset = Charset.forName(charsetName);

        try {
            // On failure the path stays null and is passed to the printing engine as is.
            printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            printBatchPath = null;
        }
    }

    private String formatString(String hlp, boolean leftAlign, int positions) {
        // Delegates with trimRight false, so overlong text is cut at the end.
        return formatString(hlp, leftAlign, positions, false);
    }

    /**
     * Trims, cuts to positions and pads, e.g. ("ABCDEFG", true, 5) gives "ABCDE", with trimRight
     * true "CDEFG", and ("42", false, 6) gives "    42" right-aligned.
     */
    private String formatString(String hlp, boolean leftAlign, int positions, boolean trimRight) {

        String hlpStr = "";

        // A null value becomes empty, so a missing field prints as a column of spaces.
        if (hlp != null) {
            hlpStr = hlp.trim();
        }

        if (hlpStr.length() > positions) {
            if (trimRight) {
                hlpStr = hlpStr.substring(hlpStr.length() - positions, hlpStr.length());
            } else {
                hlpStr = hlpStr.substring(0, positions);
            }
        }

        if (leftAlign) {
            hlpStr = ABSStringUtils.rightPad(hlpStr, positions, ' ');
        } else {
            hlpStr = ABSStringUtils.LeftPad(hlpStr, positions, ' ');
        }
        return hlpStr;
    }

    /**
     * Prints dispatch cards for the given delivery scans to a text file and
     * sends it to the printer.
     *
     * @param deliveryScans
     * @throws ServerArchipelException
     */
    @SuppressWarnings({"unchecked"})
    public void printDispatchCards(ProxyCallbackProgressListener proxyPL, ArrayList deliveryScans, long routeControlID) throws ServerArchipelException {
        try {
            // A null or empty list creates no file and prints nothing.
            if (deliveryScans != null && !deliveryScans.isEmpty()) {
                directory = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
                File file = new File(directory, printFileName);
                file.createNewFile(); //File shall be first created
                // createNewFile leaves an existing file as it is and file.exists() is then true,
                // so writing appends to any earlier content.
                fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
                osw = new OutputStreamWriter(fos, asciiCharset);

                if (proxyPL != null) {
                    // One bar unit per scan; the bar is advanced once per scan after all of its
                    // copies are written.
                    proxyPL.setNoOfUnitsBar(deliveryScans.size());
                }

                //Retrieve route information for each deliveryscan
                Iterator it1 = deliveryScans.iterator();
                // Each scan gets a new RouteControl whose route is loaded from routeControlID and
                // the session language; printDispatchCard reads driving day and route number from
                // it, so this loop must run before printing.
                while (it1.hasNext()) {
                    DeliveryScan ds = (DeliveryScan) it1.next();
                    ds.setRouteControl(new RouteControl());
                    Route r = (Route) pdDeliveryScan.getDeliveryScanInfoForDispatchCards(routeControlID, session.getCurrentLanguage().getID());
                    ds.getRouteControl().setRoute(r);
                }
                // Ascending by customer number; Collections.sort is stable, so scans with equal
                // numbers keep their input order.
                Collections.sort(deliveryScans, new MyComparator());
                if (proxyPL != null) {
                    proxyPL.setMessage(BLANK);
                    proxyPL.setMessage(BLANK);
                }
                Iterator it = deliveryScans.iterator();
                int cou = 0;
                while (it.hasNext()) {
                    DeliveryScan ds = (DeliveryScan) it.next();
                    long customerNr = ds.getCustomerLink().getCustomerNumber();
                    int noOfCopies = ds.getNumberOfDispatchCards();
                    if (proxyPL != null) {
                        String msg2 = res.getString("dcProxyMsg1") + " " + ABSStringUtils.LeftPad(nf0.format(noOfCopies), 3, ' ') + " " + res.getString("dcProxyMsg2") + " " + ABSStringUtils.LeftPad(nf0.format(customerNr), 12, ' ');
                        proxyPL.setMessage(msg2);
                    }
                    // The card is built once per scan and the same text is written for every copy;
                    // cou counts copies, e.g. scans with 2, 0 and 1 cards give cou 3.
                    String sbuff = printDispatchCard(ds);
                    for (int k = 1; k <= noOfCopies; k++) {
                        osw.write(sbuff);
                        cou++;
                    }
                    if (proxyPL != null) {
                        proxyPL.incrementBar();
                    }
                }

                // Streams are closed before the rename so the file is complete; the finally block
                // closes them again.
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (proxyPL != null) {
                    String msgTotal = res.getString("dcProxyMsg3") + " " + ABSStringUtils.LeftPad(nf0.format(cou), 12, ' ');
                    proxyPL.setMessage(msgTotal);
                }
                // The renamed ".TXT" name is kept in the field and passed to the printing engine.
                printFileName = printFileName.replace(".~~~", ".TXT");
                File fdest = new File(directory, printFileName);
                file.renameTo(fdest);

                // Only printed when at least one card was written; if every count is zero the file
                // is renamed but not sent.
                if (cou > 0) {
                    PrintingEngineManager.printAsciiFile(
                            ExceptionHandlerServer.getErrorLog(),
                            printBatchPath,
                            session.getWorkstation().getCode(),
                            "DISPATCHCARDS",
                            printFileName,
                            session.getCurrentBusinessUnit().getPlant().getCode());
                }
            }
        } catch (ProcessCancelledException pce) {
            // A cancellation is only logged and no error message is set on the listener.
            ExceptionHandlerServer.handleWithLogOnly(pce, res.getString("dcProxyMsg4"));
        } catch (Exception ex) {
            // Other failures are reported to the listener with the exception message before normal
            // handling.
            if (proxyPL != null) {
                proxyPL.setErrorMessage(res.getString("dcProxyMsgError") + BLANK + ex.getMessage());
            }
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Errors while closing are handled but not rethrown, so they do not replace an earlier
            // outcome.
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                // Do not throw exception on closing streams
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    private String printDispatchCard(DeliveryScan ds) throws ServerArchipelException {

        String sbuf = "";
        String hlpStr = "";
        // Customer and visit address are loaded through the data access objects before their
        // fields are read below.
        Customer cust = ds.getCustomerLink().getCustomer();

        pdCustomer.loadInfo(cust);
        pdAddress.loadInfo(cust.getVisitAddress());

        String custMarkGarm = "";
        // A null marking becomes empty and prints as five spaces.
        if (cust.getMarkingGarment() != null) {
            custMarkGarm = cust.getMarkingGarment();
        }

        long customerNr = ds.getCustomerLink().getCustomerNumber();
        String custName = ds.getCustomerLink().getName();

        String custStreet = "";
        if (cust.getVisitAddress().getStreet() != null) {
            custStreet = cust.getVisitAddress().getStreet();
        }
        // City, like street and zip, defaults to empty when not set.
        String custCity = cust.getVisitAddress().getCity() != null ? cust.getVisitAddress().getCity() : "";
        String custZipCode = cust.getVisitAddress().getZipCode() != null ? cust.getVisitAddress().getZipCode() : "";

        // The day description is later cut to its first three characters by formatString.
        String dayCode = ds.getRouteControl().getRoute().getDrivingDay().getCode(session.getCurrentLanguage()).getDescription();
        int routeNr = ds.getRouteControl().getRoute().getRouteNumber();

        String deliveryDateStr = simpleDateFormat.format(deliveryDate);

        // The first line is 23 spaces then the 5-character marking, 28 characters in all.
        sbuf = formatString(BLANK, true, 23);
        sbuf = sbuf + formatString(custMarkGarm, true, 5); //Marking garm.
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        hlpStr = nf0.format(customerNr);
        sbuf = sbuf + formatString(hlpStr, false, 9); //Customer #
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + formatString(BLANK, true, 2);
        sbuf = sbuf + formatString(custName, true, 29); //Customer name
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + formatString(BLANK, true, 2);
        sbuf = sbuf + formatString(custStreet, true, 29); //Customer street
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + formatString(BLANK, true, 2);

        hlpStr = custCity.trim() + BLANK + custZipCode.trim();

        sbuf = sbuf + formatString(hlpStr, true, 29); //Customer city and ZIP code
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        // This line is 20 spaces, a 3-character day, one space and the route number right-aligned
        // in 6, e.g. route 42 prints as "    42".
        sbuf = sbuf + formatString(BLANK, true, 20);
        sbuf = sbuf + formatString(dayCode, true, 3); //Driving day
        sbuf = sbuf + formatString(BLANK, true, 1);
        hlpStr = nf0.format(routeNr);
        sbuf = sbuf + formatString(hlpStr, false, 6); //Route number
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + formatString(BLANK, true, 20);
        sbuf = sbuf + formatString(deliveryDateStr, true, 10); //Delivery date
        // The trailing line breaks close the card; each copy written by printDispatchCards repeats
        // this whole block.
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;
        sbuf = sbuf + CRLF;

        return sbuf;
    }

    /**
     * Raw Comparator used by Collections.sort to order delivery scans by customer number.
     */
    private static class MyComparator implements java.util.Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            DeliveryScan ds1 = (DeliveryScan) o1;
            DeliveryScan ds2 = (DeliveryScan) o2;

            long type1 = ds1.getCustomerLink().getCustomerNumber();
            long type2 = ds2.getCustomerLink().getCustomerNumber();
            int compValue = compareNumbers(type1, type2);

            return compValue;
        }

        /**
         * Comparing instead of subtracting keeps a large difference between two longs from
         * overflowing an int result.
         */
        private int compareNumbers(long n1, long n2) {
            if (n1 == n2) {
                return 0;
            } else if (n1 < n2) {
                return -1;
            } else {
                return 1;
            }
        }
    }

}
