/*
 * Exports soil tickets as a quoted, comma-separated text file and hands it to the printing engine.
 * The constructor reads plant settings (export charset, where copy counts come from, batch path)
 * and builds a temporary file name. printSoilTicket then loads each ticket by ID, sorts them with
 * ComparatorSoilTickets, writes one line per copy via getLine, renames the temporary file to its
 * .TXT name and prints it. getLine cleans its text fields with formatString. Instance fields carry
 * the file name, date format and printed-line count between these steps.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each request for this bean a new instance, so the mutable per-run fields
 * below are not shared between callers.
 */
@Service
@Scope("prototype")
public class PrintSoilTicketToTextFileHUE implements MethodObject {

    private static final String SP = " ";
    public static final String CRLF = "\r\n";    // Carriage Return - Line Feed
    public static final String CR = "\r";        // Carriage Return
    public static final String LF = "\n";        // Line Feed


    private static final String BLANK = " ";
    private static final String SEPARATOR = ",";
    private static final char QUOTE = '"';


    /**
     * Progress reporter; it is null when printSoilTicket gets no callback, so every use is
     * null-checked.
     */
    private ProxyCallbackProgressListenerWithLogger proxyPL;

    /**
     * Taken once when the object is built; the workstation, plant, language and print folder all
     * come from this session.
     */
    private Session session = AppServer.getCurrentSession();


    /**
     * Data-access objects that fill the ticket, day, route control, route, route stop and customer
     * objects loaded during a run.
     */
    IPDSoilTicket pdSoilTicket;
    IPDDay        pdDay;
    IPDRouteControl pdRouteControl;
    IPDRoute      pdRoute;
    IPDRouteStop  pdRouteStop;
    IPDCustomer   pdCustomer;

    /**
     * Starts as the report base name. The constructor turns it into a temporary,
     * workstation-specific name, and printSoilTicket later overwrites it with the final .TXT name.
     */
    String fileName = "SOILTICKET";

    /**
     * Number of lines written in the current run; reset at the start of printSoilTicket and used
     * to decide whether the file is sent to print.
     */
    int reportsPrinted = 0;


    /**
     * Formats the invoice date, the last field of each line, as month/day/four-digit year.
     */
    SimpleDateFormat fmt;
    /**
     * Charset name used for writing the export file
     */
    protected String charsetName = "";

    /**
     * When true, copy counts come from the ticket itself via getNoOfCopiesToPrint; otherwise they
     * come from the matching route stop.
     */
    boolean splitSoilTickets = false;


    /**
     * Passed to the printing engine; null when the setting cannot be read.
     */
    private String  printBatchPath  = null;


    public PrintSoilTicketToTextFileHUE ( ) throws ServerArchipelException {
        // With no workstation on the session, "localhost" stands in for the workstation code in
        // the file name.
        String ws = null;
        if (session.getWorkstation() == null) ws = "localhost";
        else ws = session.getWorkstation().getCode();
        fileName = ABSFileUtils.getReportFileNameTemp(fileName, ws);
        fmt = new SimpleDateFormat("MM/dd/yyyy");

        // A failing lookup is only logged and falls back to setting value 0, so the object can
        // still be built, using the charset that 0 maps to.
        int chset = 0;
        try {                chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        }catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        // Unlike the other two settings, a failure here is not caught and propagates out of the
        // constructor.
        splitSoilTickets = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SPLITSOILTICKETS");
        try { printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
        }catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
            printBatchPath = null;
        }

    }


    /**
     * Writes one line per copy of each ticket in soilTicketIDList (Long IDs) and prints the file.
     * Errors and user cancellation are logged or reported and end the method without rethrowing.
     */
    public void printSoilTicket (CallbackObject pl, ArrayList soilTicketIDList, String dialogCode) throws ServerArchipelException {


        if( pl != null) proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, fileName, session, true);
        else proxyPL = null;

        if( proxyPL != null) proxyPL.startProcess();
        // The writer uses the charset chosen from EXPORTCHARSET in the constructor.
        Charset asciiCharset = Charset.forName(charsetName);

        File dir = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        ArrayList soilTicketList = null;
        reportsPrinted = 0;
        try {
            File file = new File(dir, fileName);
            // Append mode false truncates any file left under the temporary name.
            fos = new FileOutputStream(file.getAbsolutePath(), false);
            osw = new OutputStreamWriter(fos, asciiCharset);

            soilTicketList = new ArrayList();
            for (int i = 0; i < soilTicketIDList.size(); i++) {
                long soilTicketID = ((Long)soilTicketIDList.get(i)).longValue();
                // IDs of zero or below are skipped silently.
                if (soilTicketID > 0) {
                    SoilTicket st = new SoilTicket(soilTicketID);
                    try { pdSoilTicket.load(st);
                    } catch (NoDataFoundException e) {
                        ExceptionHandlerServer.addToLogOnly("Soil Ticket " + soilTicketID + " Not Found");
                        throw e;
                    }
                    // Route and customer details are needed both for sorting and for the output
                    // line, so they are loaded before the sort.
                    if (st.getRouteControl() != null) {
                        pdRouteControl.loadInfo(st.getRouteControl());
                        pdRoute.loadInfo(st.getRouteControl().getRoute());
                    }
                    if (st.getCustomer() != null) {
                        pdCustomer.loadInfo(st.getCustomer());
                    }
                    soilTicketList.add(st);
                }
            }
            // The bar counts loaded tickets, and it is incremented once per ticket below, whether
            // the ticket is printed or skipped.
            if (proxyPL != null)  proxyPL.setNoOfUnitsBar(soilTicketList.size());

            // Orders by route number ascending, then by route stop number and ticket number, both
            // descending.
            Collections.sort(soilTicketList, new ComparatorSoilTickets());

            int cou = 0;
            for (int reportNo = 0; reportNo < soilTicketList.size(); reportNo++) {
                SoilTicket st = (SoilTicket) soilTicketList.get(reportNo);
                // cou counts every sorted ticket, including those skipped below for having zero
                // copies, and feeds the closing total message.
                cou++;

                if (proxyPL != null)     proxyPL.setMessage("Printing Soil Ticket: " + ABSStringUtils.LeftPad(String.valueOf(st.getSoilTicketNumber()), 12, ' '));
                int numberOfSoilTickets = 0;
                if (splitSoilTickets) {
                    numberOfSoilTickets = pdSoilTicket.getNoOfCopiesToPrint(st.getID());
                }else{
                    // Finds the route stop by customer, route and stop number and uses its soil
                    // ticket count. A ticket lacking route control or customer keeps 0 copies and
                    // is skipped.
                    RouteStop rs = null;
                    if (st.getRouteControl() != null && st.getCustomer() != null ) {
                        long routeStopID =  0;
                        try {
                            routeStopID = HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", "CUSTOMER_ID", Long.valueOf(st.getCustomer().getID()), "ROUTE_ID", Long.valueOf(st.getRouteControl().getRoute().getID()),
                                    "STOPNUMBER", Integer.valueOf(st.getRouteStopNumber()));
                            rs = new RouteStop(routeStopID);
                            pdRouteStop.loadInfo(rs);
                            numberOfSoilTickets = rs.getSoilTickets();
                        }catch (ExhaustedResultSetException ers) {
                            numberOfSoilTickets = 1;
                        }

                    }
                }
                if( numberOfSoilTickets == 0) {
                    if( proxyPL != null) proxyPL.incrementBar();
                    continue;
                }
                String day_desc = "";

                // The weekday of the invoice date selects the day record. Its description in the
                // plant language becomes the seventh field; the field stays empty when the plant
                // has no language or no description exists.
                Day d = new Day(ABSDateUtils.getABSDayOfWeek(st.getInvoiceDate()));
                pdDay.loadInfo(d);
                if (session.getCurrentBusinessUnit().getPlant().getLanguage() != null && d.getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage()) != null)
                    day_desc = d.getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage()).getDescription();
                String line = "";

                int soilTicketNoBag = 0;

                if( numberOfSoilTickets > 0) {
                    // The line is built once with the total copy count, so all copies of a ticket
                    // are identical. For example, 3 copies write the same line three times and add
                    // 3 to reportsPrinted.
                    line = getLine(st,numberOfSoilTickets, day_desc);
                    for (soilTicketNoBag = 1; soilTicketNoBag <= numberOfSoilTickets; soilTicketNoBag++) {
                        osw.write(line);
                        reportsPrinted++;
                    }
                }

                if( proxyPL != null) proxyPL.incrementBar();

            }

            // Closing here flushes the writer before the rename; nulling the references stops the
            // finally block from closing them again.
            if (osw != null) {
                osw.close();
                osw = null;
            }
            if (fos != null) {
                fos.close();
                fos = null;
            }

            if( proxyPL != null) {
                String msgTotal = "Total Soil Tickets printed: " + ABSStringUtils.LeftPad(String.valueOf(cou), 12, ' ');
                proxyPL.setMessage(msgTotal);
            }



            // The temporary ".~~~" suffix becomes ".TXT", and the field now holds the final name
            // used by the print call. A name without that suffix is left unchanged.
            fileName = fileName.replace(".~~~", ".TXT");
            File fdest = new File(dir, fileName);
            file.renameTo(fdest);

            // Send the finished file to the printing engine
            if (reportsPrinted > 0) {
                // As in the constructor, the workstation falls back to "localhost" when the
                // session has no workstation.
                PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath, session.getWorkstation() == null ? "localhost" : session.getWorkstation().getCode(), "SOILTICKET", fileName, session.getCurrentBusinessUnit().getPlant().getCode());
            }
        }catch (ProcessCancelledException  pce) {
            // Cancellation is only logged, with no error message sent to the progress listener,
            // and the method returns normally.
            ExceptionHandlerServer.handleWithLogOnly(pce, "Printing of Soil Tickets has been canceled by the user!");
            return;
        }catch (Exception ex) {
            // Any other failure is shown on the progress listener and passed to the central
            // handler; the caller sees no exception.
            if(proxyPL != null) proxyPL.setErrorMessage("Error " + ex.getMessage());
            ExceptionHandlerServer.handle(ex);
            return;
        }finally {
            // Closes the streams only when a failure skipped the normal close. A close error is
            // handled, not thrown.
            try {
                if (osw != null) osw.close();
                if (fos != null) fos.close();
            }catch (Exception logex) {
                ExceptionHandlerServer.handle(logex);
            }
            // Ends the progress process in every outcome, including errors and cancellation.
            if( proxyPL != null) proxyPL.endProcess(session);
        }
    }

    /**
     * Makes a value fit inside a quoted field: null becomes empty, the value is trimmed, double
     * quotes become spaces and commas are removed. For example, ' A "B", C ' becomes 'A  B  C'.
     */
    private String formatString(String str){
        String hlp = str;
        if( hlp == null) hlp = "";
        hlp = hlp.trim();
        hlp = hlp.replace('"', ' ');
        hlp = hlp.replace(SEPARATOR, "");
        return hlp;
    }

    /**
     * Builds one CRLF-terminated line of eight comma-separated fields: customer number, legal
     * name, ticket number, route stop number, route number, copy count, day description and
     * invoice date. Each present value is wrapped in double quotes; a missing customer, legal name
     * or route leaves that field empty, without quotes.
     */
    private String getLine(SoilTicket st, int copyNr, String day_desc) {
        String returnValue = "";
        if( st.getCustomer() != null)
            returnValue += QUOTE + String.valueOf(st.getCustomer().getNumber()) + QUOTE;
        returnValue += SEPARATOR;

        if( (st.getCustomer() != null) && (st.getCustomer().getLegalName() != null) )
            returnValue += QUOTE + formatString(st.getCustomer().getLegalName()) + QUOTE;
        returnValue += SEPARATOR;

        // The ticket number is zero-padded to 12 digits, so 345 becomes "000000000345".
        returnValue += QUOTE + ABSStringUtils.LeftPad(String.valueOf(st.getSoilTicketNumber()), 12, '0') + QUOTE;
        returnValue += SEPARATOR;

        returnValue += QUOTE + String.valueOf(st.getRouteStopNumber()) + QUOTE;
        returnValue += SEPARATOR;
        if( (st.getRouteControl() != null) && (st.getRouteControl().getRoute() != null) )
            returnValue += QUOTE + String.valueOf(st.getRouteControl().getRoute().getRouteNumber()) + QUOTE;
        returnValue += SEPARATOR;
        // copyNr receives the total number of copies, not the index of the current copy.
        returnValue += QUOTE + String.valueOf(copyNr) + QUOTE;
        returnValue += SEPARATOR;
        returnValue += QUOTE + formatString(day_desc) + QUOTE;
        returnValue += SEPARATOR;
        returnValue += QUOTE + fmt.format(st.getInvoiceDate()) + QUOTE;
        returnValue += CRLF;

        return returnValue;
    }



    /**
     * Comparator to sort the soil ticket list per
     * route number
     * route stop number
     * soil ticket number
     */
    private static class ComparatorSoilTickets implements Comparator {

        public ComparatorSoilTickets() {
            super();
        }

        /**
         * Compares its two arguments for order.
         *
         * @return a negative integer, zero, or a positive integer as the first argument
         *         is less than, equal to, or greater than the second.
         */
        public int compare(Object obj1, Object obj2){
            SoilTicket st1 = (SoilTicket)obj1;
            SoilTicket st2 = (SoilTicket)obj2;
            // A ticket without route control or route gets route number -1, so it sorts before any
            // ticket whose route number is above -1.
            int t1 = -1;
            int t2 = -1;
            if( (st1.getRouteControl() != null) && (st1.getRouteControl().getRoute() != null) )
                t1 = st1.getRouteControl().getRoute().getRouteNumber();
            if( (st2.getRouteControl() != null) && (st2.getRouteControl().getRoute() != null) )
                t2 = st2.getRouteControl().getRoute().getRouteNumber();
            if( t1 != t2 ) {
                if( t1 < t2 )  return -1;
                else return 1;
            }

            // Within the same route, higher stop numbers come first: stops 7 and 3 on route 5 are
            // ordered 7, then 3.
            t1 = st1.getRouteStopNumber();
            t2 = st2.getRouteStopNumber();
            if( t1 != t2 ) {
                if( t1 > t2 )  return -1;
                else return 1;
            }

            // Ties on stop number are broken by ticket number, also descending. The result is 0
            // only when route, stop and ticket number all match.
            if( st1.getSoilTicketNumber() == st2.getSoilTicketNumber() ) return 0;
            if( st1.getSoilTicketNumber() > st2.getSoilTicketNumber() ) return -1;
            else return 1;

        }
    }
}
