/*
 * Builds fixed-width text invoices for a batch of invoice headers and hands the finished file to
 * the print engine. printInvoices loads every requested header and sorts them by driving day,
 * route, stop, debtor and invoice number. For each header it then sorts the lines, asks
 * printInvoice for the invoice text and appends that text to a file in the plant's print-jobs
 * folder. printInvoice fills the per-invoice fields through initInvoiceData, then interleaves
 * printReportHeader, printInvoiceLine and printReportFooter. It breaks pages after 13 printed rows
 * and merges lines that share a line number into one row. Those per-invoice fields and the page
 * counter are instance state shared by all these methods, so one instance renders one invoice at a
 * time.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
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
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/*
 Collection of Direct Invoices printing en route  
 */
@Service
@Scope("prototype")
public class PrintInvoiceToTextFile implements MethodObject {

    public static final String ERROR_FILE_NAME = "PrintInvoiceErrorLog.txt";
    public static final String EMPTY = "";
    /**
     * Rows end with CR LF whatever the platform, and printExtraEmptyLines pads short pages with
     * the same sequence so padded slots match printed ones.
     */
    public static final String CRLF = "\r\n";
    private static final String TAB = "\t";
    /**
     * Separates header fields and supplies the space character that fills unused positions of the
     * delivery-day map.
     */
    private static final String BLANK = " ";
    /**
     * Set at the start of each printInvoices run and null when the caller passes no listener,
     * which turns every progress call off.
     */
    private ProxyCallbackProgressListenerWithLogger proxyPL;
    /**
     * Holds the temporary name from the constructor until printInvoices swaps in the final name
     * after writing; the print engine receives the value held at that point.
     */
    private String printFileName;
    /**
     * The plant's print-jobs folder, resolved at the start of printInvoices and used again for the
     * rename target.
     */
    private File directory = null;
    /**
     * Encoding used for all bytes written through osw, chosen from the EXPORTCHARSET setting in
     * the constructor.
     */
    private Charset asciiCharset;
    /**
     * Page counter for the invoice being printed: printInvoice resets it to 0 and each
     * printReportHeader call adds one, so the first page is 1.
     */
    private int currentPageNumber;
    /**
     * Field initializers run before the constructor body, so the constructor can already read the
     * workstation and business unit from this session.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Opened by printInvoices and closed on every way out of it; osw wraps fos and encodes with
     * asciiCharset.
     */
    private FileOutputStream fos;
    private OutputStreamWriter osw;

    /**
     * Data-access objects through which headers, lines, customers, addresses, route stops, reason
     * codes, business units, plants and packing notes are loaded and queried.
     */
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDBusinessUnit pdBussinesUnit;
    private IPDPlant pdPlant;
    private IPDCustomer pdCustomer;
    private IPDAddress pdAddress;
    private IPDRouteStop pdRouteStop;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDReasonCode pdReasonCode;
    private IPDPackingNote pdPackingNote;
    //System Settings related
    private boolean printPlantAddress = false;
    /**
     * True once initInvoiceData has filled the invoice fields for the current invoice;
     * printInvoice clears it at the start of each invoice, and the header and footer reload only
     * while it is false.
     */
    private boolean invoiceInitialized;
    /**
     * Indexed by ABS day number minus 1, so day 1 selects 'MON' and day 7 selects 'SUN'; a day
     * number outside 1..7 makes the lookup throw.
     */
    private static final String[] shortDayDescription = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
    /**
     * Shared price and amount formats whose fraction digits initInvoiceData re-sets from each
     * invoice's currency; before the first invoice they keep the default locale's settings.
     */
    private NumberFormat numberFormatPrice;
    private NumberFormat numberFormatAmount;
    /**
     * Whole-number format without grouping, used for quantities, counts and amounts printed as
     * whole cents.
     */
    private NumberFormat nf0;
    /*-------------------- Invoice Data ----------------------*/
    private RouteStop invoiceRouteStop;
    /**
     * Route, depot and route stop of the current invoice; all three are reset to null for each
     * invoice so a routeless invoice prints route and stop 0.
     */
    private Route invoiceRoute;
    private Depot invoiceRouteDepot;
    /**
     * Bill-to and delivery customers and their addresses for the current invoice; deltoCust is
     * null when the invoice has no customer, and code that reads deltoAddress checks deltoCust
     * first.
     */
    private Customer billtoCust;
    private Customer deltoCust;
    private Address billtoAddress;
    private Address deltoAddress;
    private Address invoicePlantAddress;
    /**
     * The invoice-level adjustment reason, printed in the header only for settled invoices.
     */
    private ReasonCode invoiceAdjustmentReasonCode;
    private BusinessUnit invoiceBU;
    private Plant invoicePlant;
    /**
     * invoiceDateStr is the invoice date already formatted for the 8-column date fields of the
     * header.
     */
    private Date invoiceDate;
    private String invoiceDateStr;
    /**
     * Settled invoices print adjustments, cash collected and the amount to pay; unsettled ones
     * leave those fields blank.
     */
    private boolean invoiceIsSettled;
    /**
     * Set when a packing note of origin 5 exists for the invoice; the header then prints
     * 'SPECIAL'.
     */
    private boolean invoiceIsSpecial;
    /**
     * Count of printed soil tickets for the delivery customer at this route stop, shown in the
     * footer; 0 when the invoice has no route.
     */
    private int numberOfPrintedSoilTickets;
    private String charsetName = "";
    /**
     * Passed unchanged to PrintingEngineManager.printAsciiFile; stays null when the setting could
     * not be read.
     */
    private String printBatchPath = null;

    /**
     * Prepares the temporary file name and the number formats and reads the export charset and
     * print batch path settings once for the instance. Settings errors are logged and replaced by
     * defaults, but an unsupported charset name still throws from here.
     */
    public PrintInvoiceToTextFile() {
        this.printFileName = "DIRECTINVOICE";
        printFileName = ABSFileUtils.getReportFileNameTemp("DIRECTINVOICE", session.getWorkstation().getCode());
        // The price and amount formats get their fraction digits per invoice in initInvoiceData,
        // not here.
        numberFormatPrice = NumberFormat.getInstance();
        numberFormatAmount = NumberFormat.getInstance();
        // nf0 prints whole numbers without grouping and parses integers only, so 1234.4 formats as
        // '1234' and never as '1,234'.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        
        // If reading EXPORTCHARSET fails the error is only logged and the setting number falls
        // back to 0, which is then passed to getCharsetForSystemSetting like any other value.
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        // Charset.forName throws if the name is illegal or unsupported, and that exception leaves
        // the constructor; the charset chosen here encodes all output of every later run.
        asciiCharset = Charset.forName(charsetName);

        /* get system setting for print batch path */
        try {
            // A failed lookup leaves printBatchPath null, and that null goes unchanged to the
            // print engine.
            printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
            printBatchPath = null;
        }

    }

    /**
     * Runs one batch. Each entry of invoiceIDList must be a Long, read as an invoice number when
     * passIDs is false or as an invoice ID when it is true. sortingType picks ascending (true) or
     * descending (false) stop order, and pl may be null to run without progress reporting.
     * Exceptions raised inside the try are handled there and not rethrown, so callers learn of
     * failures only through the listener and the error handler.
     */
    public void printInvoices(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException {

        try {

            // The proxy wraps the caller's listener with logging under the DIRECTINVOICE code;
            // every later progress call in this method is guarded by a null check on proxyPL.
            if (pl != null) {
                proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "DIRECTINVOICE", session, true);
            } else {
                proxyPL = null;
            }

            if (proxyPL != null) {
                proxyPL.startProcess();
            }

            /*-----------------------------------------------------------------*/
            /*            get sytem setting                                    */
            /*-----------------------------------------------------------------*/
            try {
                // Read per run rather than in the constructor; if the lookup fails,
                // printPlantAddress keeps its previous value (false on a new instance), the error
                // is reported, and printing goes on.
                printPlantAddress = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "PLANTINFOATASCIIINVOICE");
            } catch (Exception ex) {

                if (proxyPL != null) {
                    String errMsg = "Error getting PLANTINFOATASCIIINVOICE system setting.";
                    proxyPL.setErrorMessage(errMsg);
                }
                ExceptionHandlerServer.handle(ex, "", "Error getting PLANTINFOATASCIIINVOICE system setting!", false, true);
            }

            // Output goes to the print-jobs folder of the session's current plant, under the
            // temporary name from the constructor.
            directory = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
            File file = new File(directory, printFileName);
            file.createNewFile();
            // createNewFile leaves an existing file untouched and the file exists afterwards, so
            // the append flag passed here is true and a file of the same name gets this batch
            // added to its end rather than replaced.
            fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
            osw = new OutputStreamWriter(fos, asciiCharset);
            ArrayList invoicesList = new ArrayList();

            // Every header is loaded before any printing because the whole batch must be sorted by
            // route and stop before the first invoice is written.
            int listSize = invoiceIDList.size();
            for (int k = 0; k < listSize; k++) {
                long invID = (Long) invoiceIDList.get(k);
                InvoiceHeader ih = null;

                if (passIDs == false) {
                    // With passIDs false the entry is an invoice number; a null result from the
                    // lookup is skipped below.
                    ih = pdInvoiceHeader.getInvoiceHeaderByNumber(invID);

                } else {
                    // With passIDs true a header is built from the ID alone and filled by the load
                    // below.
                    ih = new InvoiceHeader(invID);
                }

                // Both loads run before sorting because the comparator reads the route control,
                // route stop and debtor of each header.
                if (ih != null) {
                    pdInvoiceHeader.load(ih);
                    pdInvoiceHeader.getInvoiceExtraInfo(ih);
                    invoicesList.add(ih);
                }
            }

            if (invoicesList != null) {
                // Sorting groups the batch by driving day, then route, so the route messages below
                // appear once per route rather than once per invoice.
                Collections.sort(invoicesList, new MyInvoiceComparatorOnStop(sortingType));
            }

            if (proxyPL != null) {
                // One bar unit per loaded invoice, matching the single incrementBar call made
                // after each invoice is written.
                proxyPL.setNoOfUnitsBar(invoicesList.size());
            }

            Iterator invIterator = invoicesList.iterator();
            int noOfInvoices = invoicesList.size();
            int cou = 0;
            // -1 is a start marker that differs from any non-negative route number, so the first
            // routed invoice announces its route. firstNotLinked lets the not-linked message
            // appear once per run of routeless invoices and is re-armed whenever a new route
            // starts.
            long prevRouteNr = -1;
            boolean firstNotLinked = true;
            while (invIterator.hasNext()) {
                InvoiceHeader ih = (InvoiceHeader) invIterator.next();
                cou++;
                long currentRouteNr = 0;
                if (proxyPL != null) {
                    // An invoice whose route stop or route is missing is reported under the
                    // not-linked message instead of a route line; these numbers feed only the
                    // progress messages.
                    if (ih.getRouteStop() != null && ih.getRouteStop().getRoute() != null) {
                        currentRouteNr = ih.getRouteStop().getRoute().getRouteNumber();
                        if (currentRouteNr != prevRouteNr) {
                            // The day name comes from the route control's driving date through
                            // shortDayDescription, so getRouteControl() must not be null for a
                            // routed invoice here. The route number is padded on the left to 6
                            // characters, e.g. 42 becomes '    42'.
                            String msg1 = "Process Route " + ABSStringUtils.LeftPad(nf0.format(currentRouteNr), 6, ' ') + " , " + shortDayDescription[ABSDateUtils.getABSDayOfWeek(ih.getRouteControl().getDrivingDate()) - 1];
                            proxyPL.setMessage(msg1);
                            prevRouteNr = currentRouteNr;
                            firstNotLinked = true;
                        }

                    } else {
                        if (firstNotLinked) {
                            String msg1 = "Process invoices not linked to a route";
                            proxyPL.setMessage(msg1);
                            firstNotLinked = false;
                        }
                    }

                    String msg2 = "\tPrinting invoice: " + ABSStringUtils.LeftPad(nf0.format(ih.getInvoiceNumber()), 12, ' ');
                    proxyPL.setMessage(msg2);
                }

                // Lines are loaded only now, one invoice at a time, and cleared after writing, so
                // the loop holds the lines of one invoice at a time.
                pdInvoiceHeader.loadDetails(ih);
                List invoiceLines = ih.getInvoiceLines();
                if (invoiceLines != null) {
                    // Sorting by line number and product sub type puts lines that share a line
                    // number next to each other, which printInvoice needs because it only compares
                    // neighbouring lines.
                    Collections.sort(invoiceLines, new MyInvoiceLineComparator());
                }

                // The whole invoice is rendered into one string before writing, so an exception
                // while rendering leaves none of that invoice's text in the file.
                String sbuff = printInvoice(ih, invoiceLines);
                osw.write(sbuff);
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
                invoiceLines.clear();
                // Removing each processed header drains invoicesList as the loop runs, so finished
                // headers are no longer kept by the list.
                invIterator.remove();
            }

            /*
             * writes the changes to the file and close the output stream
             */
            if (osw != null) {
                // Closing here flushes the encoder so the file is complete before it is renamed
                // and printed; the finally block closes both streams again, which has no further
                // effect on closed streams.
                osw.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (proxyPL != null) {
                // cou counts invoices written, including invoices that had no lines.
                String msgTotal = "Total invoices printed: " + ABSStringUtils.LeftPad(nf0.format(cou), 12, ' ');
                proxyPL.setMessage(msgTotal);
            }

            /*
             * rename the report to proper name
             */
            printFileName = printFileName.replace(".~~~", ".TXT");
            // The renamed file keeps the folder and takes the final name held in printFileName,
            // which is also the name handed to the print engine below.
            File fdest = new File(directory, printFileName);
            file.renameTo(fdest);

            /*
             *  Send the report file to be printed
             */
            if (cou > 0) {
                // Nothing is sent to the printer when the batch wrote no invoices, for example
                // when every entry failed to load; the empty file is still renamed.
                PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath,
                        session.getWorkstation().getCode(),
                        "DIRECTINVOICE",
                        printFileName,
                        session.getCurrentBusinessUnit().getPlant().getCode());
            }

        } catch (ProcessCancelledException pce) {
            // A cancel is logged only. The rename and print steps are skipped, so the output keeps
            // its temporary name, while the finally block still closes the streams and ends the
            // progress process.
            ExceptionHandlerServer.handleWithLogOnly(pce, "Printing of ASCII invoices has been canceled by the user!");
            return;

        } catch (Exception ex) {
            // Any other failure is shown on the listener and passed to the general handler; as
            // with a cancel, the partly written file is neither renamed nor printed.
            if (proxyPL != null) {
                proxyPL.setErrorMessage("Error " + ex.getMessage());
            }
            ExceptionHandlerServer.handle(ex);
            return;
        } finally {
            // Errors while closing are swallowed so that endProcess below still runs whether the
            // batch succeeded, failed or was cancelled.
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex2) {

            }

            // The finally block also runs after the early returns in the catch blocks, so the
            // progress process is ended on every path out of the try.
            if (proxyPL != null) {
                proxyPL.endProcess(session);
            }

        }
    }

    /*
     * compute required number of lines per page and total invoices lines per invoice
     */
    private String printInvoice(InvoiceHeader ih, List invLines) throws ServerArchipelException {

        // Returns the complete text of one invoice: a header, one printed row per group of lines,
        // a footer after each 13 rows, and a padded last page. invLines must already be sorted as
        // MyInvoiceLineComparator sorts them, since grouping only looks at neighbouring lines.
        String sbuf = EMPTY;

        // Clearing the flag before initInvoiceData forces a fresh load for this invoice;
        // initInvoiceData sets it again, so the header and footer calls below do not reload.
        invoiceInitialized = false;
        this.initInvoiceData(ih);
        // Counts the rows the grouping loop below will print, using the same neighbour tests. A
        // line adds a row when the next line has another line number or product sub type, when a
        // product line is followed by a non-product line, or when a non-product line is followed
        // by something other than an InvoiceLineVarious. An invoice without lines counts as one
        // row.
        int totalPrintedLinesPerInvoice = 0;
        int numberOfLines = invLines.size();
        if (numberOfLines == 0) {
            totalPrintedLinesPerInvoice = 1;
        } else {
            for (int k = 0; k < numberOfLines - 1; k++) {
                InvoiceLine i1 = (InvoiceLine) invLines.get(k);
                InvoiceLine i2 = (InvoiceLine) invLines.get(k + 1);
                if (i1.getLineNumber() == i2.getLineNumber()) {
                    if (i1 instanceof InvoiceLineProduct) {
                        if (i2 instanceof InvoiceLineProduct) {
                            long t1 = ((InvoiceLineProduct) i1).getInvoiceLineSubType();
                            long t2 = ((InvoiceLineProduct) i2).getInvoiceLineSubType();
                            if (t1 != t2) {
                                totalPrintedLinesPerInvoice++;
                            }
                        } else {
                            totalPrintedLinesPerInvoice++;
                        }

                    } else if (!(i2 instanceof InvoiceLineVarious)) {
                        totalPrintedLinesPerInvoice++;
                    }
                } else {
                    totalPrintedLinesPerInvoice++;
                }
            }
            // The last line closes its group in every case, matching the main loop, which prints
            // the last line without looking ahead.
            totalPrintedLinesPerInvoice++;
        }

        // Raises the count by one unless it already fills whole 13-row pages: 14 becomes 15 while
        // 26 stays 26.
        if (totalPrintedLinesPerInvoice % 13 != 0) {
            totalPrintedLinesPerInvoice++;
        }

        /*-------------- Collect Methods ------------*/
        String hlp = "";
        // Running totals of the lines merged into the row printed at the end of their group. Each
        // of the five print sites below resets them to zero or empty, so one group's totals do not
        // carry into the next.
        Long qtyColumn = null;
        double amountPants = 0;
        double amountShirts = 0;
        String shortDescr = EMPTY;
        double sumAmount = 0;
        double sumAdjBilledQty = 0;
        double sumMinusAdj = 0;
        double sumPlusAdj = 0;
        double sumTaxPercentage = 0;

        // Counts printed rows, not input lines, because merged lines add nothing to the page;
        // currentPageNumber restarts at 0 so this invoice's pages are numbered from 1.
        int totalLinesPrintedPerPage = 0;
        currentPageNumber = 0;

        // The first header comes before the loop, so an invoice without lines still gets a header.
        sbuf += printReportHeader(ih);

        int currentLine = 0;

        // Each pass looks at one line and its successor: the line is either merged into the
        // running totals when the successor continues its group, or printed together with those
        // totals, which closes the group.
        while (currentLine < numberOfLines) {
            InvoiceLine currentInvoiceLine = (InvoiceLine) invLines.get(currentLine);
            // The last line has no successor, so it is printed with whatever totals the lines
            // before it collected.
            if (currentLine == numberOfLines - 1) {
                sbuf += this.printInvoiceLine(currentInvoiceLine, amountPants, amountShirts, shortDescr, sumAmount, sumAdjBilledQty, sumMinusAdj, sumPlusAdj, sumTaxPercentage);
                amountPants = 0;
                amountShirts = 0;
                shortDescr = EMPTY;
                sumAmount = 0;
                sumAdjBilledQty = 0;
                sumMinusAdj = 0;
                sumPlusAdj = 0;
                sumTaxPercentage = 0;

                totalLinesPrintedPerPage++;
            } else {
                InvoiceLine nextInvoiceLine = (InvoiceLine) invLines.get(currentLine + 1);
                // Same line number: a product line merges only with a following product line of
                // the same sub type, and any other line merges only when the following line is an
                // InvoiceLineVarious.
                if (currentInvoiceLine.getLineNumber() == nextInvoiceLine.getLineNumber()) {
                    if (currentInvoiceLine instanceof InvoiceLineProduct) {
                        if (nextInvoiceLine instanceof InvoiceLineProduct) {
                            long t1 = ((InvoiceLineProduct) currentInvoiceLine).getInvoiceLineSubType();
                            long t2 = ((InvoiceLineProduct) nextInvoiceLine).getInvoiceLineSubType();
                            if (t1 != t2) {
                                sbuf += this.printInvoiceLine(currentInvoiceLine, amountPants, amountShirts, shortDescr, sumAmount, sumAdjBilledQty, sumMinusAdj, sumPlusAdj, sumTaxPercentage);
                                amountPants = 0;
                                amountShirts = 0;
                                shortDescr = EMPTY;
                                sumAmount = 0;
                                sumAdjBilledQty = 0;
                                sumMinusAdj = 0;
                                sumPlusAdj = 0;
                                sumTaxPercentage = 0;
                                totalLinesPrintedPerPage++;

                            } else {
                                // Collects the first letter of each merged product's trimmed short
                                // description, joined with '&': 'Pants' then 'Shirt' give 'P&S'. A
                                // product with no short description adds an empty letter, so
                                // 'Pants' followed by such a product gives 'P&'.
                                if (((InvoiceLineProduct) currentInvoiceLine).getProduct() != null) {
                                    hlp = "";
                                    if (((InvoiceLineProduct) currentInvoiceLine).getProduct().getShortDescription() != null) {
                                        hlp = ((InvoiceLineProduct) currentInvoiceLine).getProduct().getShortDescription().trim();
                                    }
                                    if (hlp.length() > 1) {
                                        hlp = hlp.substring(0, 1);
                                    }
                                    if (EMPTY.equals(shortDescr)) {
                                        shortDescr = hlp;
                                    } else {
                                        shortDescr = shortDescr + "&" + hlp;
                                    }

                                }
                                // getInvoiceQtyColumn must not be null, since intValue is called
                                // on it. Column 1 adds the billed quantity to amountPants and
                                // column 2 to amountShirts, other values add to neither; columns
                                // 1, 1, 2 with quantities 3, 2, 4 leave 5 and 4.
                                qtyColumn = ((InvoiceLineProduct) currentInvoiceLine).getInvoiceQtyColumn();
                                switch (qtyColumn.intValue()) {
                                    case 1:
                                        amountPants += currentInvoiceLine.getBilledQty();
                                        break;
                                    case 2:
                                        amountShirts += currentInvoiceLine.getBilledQty();
                                        break;
                                    default:
                                        break;
                                }

                                sumAmount += currentInvoiceLine.getAmount();
                                sumAdjBilledQty += currentInvoiceLine.getAdjustmentBilledQty();

                                // The difference goes to exactly one side: when the adjusted
                                // amount is larger the excess is a plus adjustment, otherwise the
                                // shortfall (or zero) is a minus adjustment. Amount 10 with
                                // adjustment 12 adds 2 to sumPlusAdj; amount 10 with adjustment 7
                                // adds 3 to sumMinusAdj. These sums are gathered for unsettled
                                // invoices too, but printLineAdjustments prints blanks for those.
                                if (currentInvoiceLine.getAmount() < currentInvoiceLine.getAdjustmentAmount()) {
                                    sumPlusAdj += currentInvoiceLine.getAdjustmentAmount() - currentInvoiceLine.getAmount();
                                } else {
                                    sumMinusAdj += currentInvoiceLine.getAmount() - currentInvoiceLine.getAdjustmentAmount();
                                }
                            }
                        } else {
                            sbuf += this.printInvoiceLine(currentInvoiceLine, amountPants, amountShirts, shortDescr, sumAmount, sumAdjBilledQty, sumMinusAdj, sumPlusAdj, sumTaxPercentage);
                            amountPants = 0;
                            amountShirts = 0;
                            shortDescr = EMPTY;
                            sumAmount = 0;
                            sumAdjBilledQty = 0;
                            sumMinusAdj = 0;
                            sumPlusAdj = 0;
                            sumTaxPercentage = 0;
                            totalLinesPrintedPerPage++;
                        }

                    } else {
                        // A non-product line followed by an InvoiceLineVarious with the same line
                        // number must itself be an InvoiceLineVarious because of the cast below;
                        // its percentage, amount and adjustments are added to the totals that a
                        // type 18 line closing the group prints.
                        if (nextInvoiceLine instanceof InvoiceLineVarious) {
                            // A stored percentage of -999 is left out, so it adds nothing to
                            // sumTaxPercentage.
                            if (((InvoiceLineVarious) currentInvoiceLine).getPercentage() != -999) {
                                sumTaxPercentage += ((InvoiceLineVarious) currentInvoiceLine).getPercentage();
                            }

                            sumAmount += currentInvoiceLine.getAmount();
                            sumAdjBilledQty += currentInvoiceLine.getAdjustmentBilledQty();
                            if (currentInvoiceLine.getAmount() < currentInvoiceLine.getAdjustmentAmount()) {
                                sumPlusAdj += currentInvoiceLine.getAdjustmentAmount() - currentInvoiceLine.getAmount();
                            } else {
                                sumMinusAdj += currentInvoiceLine.getAmount() - currentInvoiceLine.getAdjustmentAmount();
                            }

                        } else {
                            sbuf += this.printInvoiceLine(currentInvoiceLine, amountPants, amountShirts, shortDescr, sumAmount, sumAdjBilledQty, sumMinusAdj, sumPlusAdj, sumTaxPercentage);
                            amountPants = 0;
                            amountShirts = 0;
                            shortDescr = EMPTY;
                            sumAmount = 0;
                            sumAdjBilledQty = 0;
                            sumMinusAdj = 0;
                            sumPlusAdj = 0;
                            sumTaxPercentage = 0;
                            totalLinesPrintedPerPage++;
                        }
                    }
                } else {
                    // A different line number on the next line ends the group in every case.
                    sbuf += this.printInvoiceLine(currentInvoiceLine, amountPants, amountShirts, shortDescr, sumAmount, sumAdjBilledQty, sumMinusAdj, sumPlusAdj, sumTaxPercentage);
                    amountPants = 0;
                    amountShirts = 0;
                    shortDescr = EMPTY;
                    sumAmount = 0;
                    sumAdjBilledQty = 0;
                    sumMinusAdj = 0;
                    sumPlusAdj = 0;
                    sumTaxPercentage = 0;
                    totalLinesPrintedPerPage++;
                }
            }

            currentLine++;

            // A page holds 13 printed rows. The footer shows real totals only when no input lines
            // remain, otherwise it prints asterisk placeholders and a new header starts the next
            // page.
            if (totalLinesPrintedPerPage == 13) {
                sbuf += this.printReportFooter(ih, currentLine == numberOfLines);
                totalLinesPrintedPerPage = 0;
                // When the 13th row is the invoice's last, no new header starts and the counter is
                // 0, so the closing block below is skipped and the invoice ends on this footer.
                if (currentLine < numberOfLines) {
                    sbuf += this.printReportHeader(ih);
                }
            }
        }
        /*-------------- print last page (footer) -----------*/
        if ((totalLinesPrintedPerPage > 0) || (numberOfLines == 0)) {
            // Runs for a partly filled last page and for an invoice with no lines, which gets a
            // header, 13 blank row slots and a last-page footer.
            sbuf += printExtraEmptyLines(totalLinesPrintedPerPage);
            sbuf += this.printReportFooter(ih, true);
        }

        return sbuf;

    }

    /**
     * Pads a partly filled page up to 13 row slots so the footer lands at the same height on each
     * page. Each missing slot is two line breaks, the same as each handled layout in
     * printInvoiceLine ends with; with 10 rows printed, slots 11 to 13 add six CRLFs.
     */
    private String printExtraEmptyLines(int totalLinesPrintedPerPage) {
        StringBuilder returnValue = new StringBuilder(EMPTY);
        for (int k = totalLinesPrintedPerPage + 1; k <= 13; k++) {
            returnValue.append(CRLF).append(CRLF);
        }

        return returnValue.toString();

    }

    /**
     * Right-aligns the line number in three characters, e.g. 7 becomes '  7'; most row layouts
     * print it twice.
     */
    private String printLineNumber(int lineNumber) {
        String hlp = "";

        hlp = String.valueOf(lineNumber);
        return ABSStringUtils.LeftPad(hlp, 3, ' ');
    }

    /**
     * Formats with the invoice-amount format, left-pads to noOfChars when shorter and keeps only
     * the leading noOfChars characters when longer. An oversized value therefore loses its
     * right-hand digits: with two decimals and comma grouping, 1234567.5 gives '1,234,567.50',
     * which is cut to '1,234,' at width 6.
     */
    private String printAmount(double amount, int noOfChars) {
        String hlp = numberFormatAmount.format(amount);
        if (hlp.trim().length() < noOfChars) {
            hlp = ABSStringUtils.LeftPad(hlp.trim(), noOfChars, ' ');
        }
        if (hlp.length() > noOfChars) {
            hlp = hlp.substring(0, noOfChars);
        }
        return hlp;
    }

    /**
     * Same fitting rules as printAmount but with the price format, whose minimum fraction digits
     * follow the currency's decimals; with two decimals 12.5 gives ' 12.50' at width 6.
     */
    private String printPrice(double price, int noOfChars) {
        String hlp = numberFormatPrice.format(price);
        if (hlp.trim().length() < noOfChars) {
            hlp = ABSStringUtils.LeftPad(hlp.trim(), noOfChars, ' ');
        }
        if (hlp.length() > noOfChars) {
            hlp = hlp.substring(0, noOfChars);
        }
        return hlp;
    }

    /**
     * Builds the 15-character adjustment block. For a settled invoice with a reason it is the
     * reason code cut to 2 characters, the adjusted quantity in 5, then the minus and plus
     * adjustments in whole cents in 4 each; otherwise it is 15 spaces. Code 'AB7', quantity 2,
     * minus 1.5 and plus 0 give 'AB    2 150   0'. Callers pad the block to 16.
     */
    private String printLineAdjustments(ReasonCode adjReasonCode, double adjBilledQty, double minusAdj, double plusAdj) throws ServerArchipelException {
        String hlp = "";
        String returnValue = "";
        String adjCode = "";
        // The reason code is loaded before its code is read; a null reason skips both and leads to
        // the blank block.
        if (adjReasonCode != null) {
            pdReasonCode.loadInfo(adjReasonCode);
        }
        if (adjReasonCode != null) {
            adjCode = adjReasonCode.getCode();
        }

        if ((invoiceIsSettled == true) && (adjReasonCode != null)) {

            hlp = adjCode;
            if (hlp.length() > 2) {
                hlp = hlp.substring(0, 2);
            }
            returnValue += ABSStringUtils.rightPad(hlp, 2, ' ');

            // nf0 rounds to a whole number without grouping, so 1500 prints as '1500', not
            // '1,500'.
            hlp = nf0.format(adjBilledQty);
            returnValue += ABSStringUtils.LeftPad(hlp, 5, ' ');

            // Money is printed as whole cents with the decimal point implied: 1.5 becomes '150'.
            hlp = nf0.format(minusAdj * 100);
            returnValue += ABSStringUtils.LeftPad(hlp, 4, ' ');

            hlp = nf0.format(plusAdj * 100);
            returnValue += ABSStringUtils.LeftPad(hlp, 4, ' ');

        } else {
            hlp = "";
            returnValue += ABSStringUtils.LeftPad(hlp, 15, ' ');
        }

        return returnValue;
    }

    /**
     * Renders one printed row (one or two text lines plus a trailing blank line) for an invoice
     * line, chosen by line type and, for type 1, by product sub type. The sum parameters carry the
     * totals of lines merged into this one by printInvoice. Only product sub type 2 and line type
     * 18 read them: sub type 2 adds this line's quantities, amount and adjustments, and type 18
     * adds its own percentage and amount. Unhandled types give an empty string.
     */
    private String printInvoiceLine(InvoiceLine il, double amountPants, double amountShirts, String shortDescr, double sumAmount, double sumAdjBilledQty, double sumMinusAdj, double sumPlusAdj, double sumTaxPercentage) throws ServerArchipelException {
        String returnValue = EMPTY;

        // The line is loaded before any field is read, so every value printed below comes from
        // this load.
        pdInvoiceLine.load(il);
        // nf1 and nf2 use the default locale with exactly one and two decimals, so 2.5 prints as
        // '2.50' through nf2; they are built per call and used only inside this method.
        NumberFormat nf1 = NumberFormat.getInstance();
        nf1.setMaximumFractionDigits(1);
        nf1.setMinimumFractionDigits(1);

        NumberFormat nf2 = NumberFormat.getInstance();
        nf2.setMaximumFractionDigits(2);
        nf2.setMinimumFractionDigits(2);

        int lineNumber = il.getLineNumber();
        double plusAdjustment = 0;
        double minusAdjustment = 0;

        // Plus and minus adjustments are worked out only for settled invoices; on other invoices
        // both stay 0 and printLineAdjustments prints blanks anyway.
        if (invoiceIsSettled == true) {
            // Amount 20 with adjustment 15 gives minusAdjustment 5 and plusAdjustment 0; amount 15
            // with adjustment 20 gives the reverse.
            if (il.getAmount() < il.getAdjustmentAmount()) {
                plusAdjustment = il.getAdjustmentAmount() - il.getAmount();
                minusAdjustment = 0;
            } else {
                plusAdjustment = 0;
                minusAdjustment = il.getAmount() - il.getAdjustmentAmount();
            }
        }

        Long subType = null;
        InvoiceLineProduct ilp = null;
        InvoiceLineVarious ilv = null;
        String invoiceLineLockerOrWearerumber4 = "";
        String invoiceLineLockerOrWearerumber6 = "";
        String hlp4 = EMPTY;
        String hlp6 = EMPTY;
        String wearerName = EMPTY;
        // Product lines may carry a wearer: the 4- and 6-character identifiers prefer the locker
        // number and fall back to the wearer number when the locker is missing or blank, and the
        // name is trimmed and cut to 14. Lines without a wearer leave all three empty.
        if (il instanceof InvoiceLineProduct) {

            ilp = (InvoiceLineProduct) il;
            subType = ilp.getInvoiceLineSubType();

            if (ilp.getWearerEmployment() != null) {
                // Locker '12345' gives '1234' for the 4-wide field and '12345 ' for the 6-wide
                // field.
                if ((ilp.getWearerEmployment().getLocker() != null) && (ilp.getWearerEmployment().getLocker().getLocker() != null)) {
                    hlp4 = ilp.getWearerEmployment().getLocker().getLocker();
                    if (hlp4.length() > 4) {
                        hlp4 = hlp4.substring(0, 4);
                    }
                    hlp4 = ABSStringUtils.rightPad(hlp4, 4, ' ');

                    hlp6 = ilp.getWearerEmployment().getLocker().getLocker();
                    if (hlp6.length() > 6) {
                        hlp6 = hlp6.substring(0, 6);
                    }
                    hlp6 = ABSStringUtils.rightPad(hlp6, 6, ' ');
                }

                // Fallback to the wearer number when no locker text was found. The 4-wide form is
                // right-aligned (wearer 87 gives '  87') while the 6-wide form below is
                // left-aligned ('87    '); both read getWearer() without a null check.
                if (EMPTY.equals(hlp4.trim())) {
                    hlp4 = nf0.format(ilp.getWearerEmployment().getWearer().getWearerNumber());
                    if (hlp4.length() > 4) {
                        hlp4 = hlp4.substring(0, 4);
                    }
                    hlp4 = ABSStringUtils.LeftPad(hlp4, 4, ' ');
                }

                if (EMPTY.equals(hlp6.trim())) {
                    hlp6 = nf0.format(ilp.getWearerEmployment().getWearer().getWearerNumber());
                    if (hlp6.length() > 6) {
                        hlp6 = hlp6.substring(0, 6);
                    }
                    hlp6 = ABSStringUtils.rightPad(hlp6, 6, ' ');
                }

                wearerName = ilp.getWearerEmployment().getWearer().getFullName();
                wearerName = wearerName.trim();
                if (wearerName.length() > 14) {
                    wearerName = wearerName.substring(0, 14);
                }
            }

            invoiceLineLockerOrWearerumber4 = hlp4;
            invoiceLineLockerOrWearerumber6 = hlp6;
        }
        double percentage = 0;
        // percentage stays 0 for non-various lines and for a stored -999, and types 13 and 16 then
        // print no percentage.
        if (il instanceof InvoiceLineVarious) {
            ilv = (InvoiceLineVarious) il;
            if (ilv.getPercentage() != -999) {
                percentage = ilv.getPercentage();
            }
        }

        // The line type selects the layout. Type 1 lines must be InvoiceLineProduct, since subType
        // is set only for those. Column widths and the fixed blanks between fields position each
        // value, so changing one width shifts every later field on that row.
        switch (il.getInvoiceLineType().getType()) {
            case 1:
                // product lines are laid out per sub type
                switch (subType.intValue()) {
                    // Sub type 0 prints two text lines. The first holds the delivery scheme
                    // letter, billing method, minimum, price, finishing code, item code,
                    // description, the letter 'R', inventory and billed quantities, amount and
                    // adjustments. The second holds the replacement price, delivered quantity and
                    // the soil 2, soil 1 and soil average values.
                    case 0: {
                        //Row 1/2
                        String hlpStr = "";
                        returnValue = ABSStringUtils.rightPad(hlpStr, 3, ' ');

                        hlpStr = EMPTY;
                        if (ilp.getDeliverySchemeCode() != null) {
                            hlpStr = ilp.getDeliverySchemeCode().trim();
                            if (hlpStr.length() > 1) {
                                hlpStr = hlpStr.substring(0, 1);
                            }
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                        hlpStr = EMPTY;
                        // Only the first character of the billing method's text prints, so a
                        // method 12 would show '1'.
                        hlpStr = String.valueOf(ilp.getBillingMethod()).trim();
                        if (hlpStr.length() > 1) {
                            hlpStr = hlpStr.substring(0, 1);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                        hlpStr = "";

                        // For billing method 2 the minimum column shows the minimum quantity when
                        // set (not -999 and not 0), else the minimum percentage with two decimals.
                        // Quantity 25 prints '  25', and quantity 0 with percentage 80 prints
                        // '80.00'; with neither set it shows '0.00'.
                        if (ilp.getBillingMethod() == 2) {
                            long q = 0;
                            double p = 0;
                            if ((ilp.getMinQuantity() != -999) && (ilp.getMinQuantity() != 0)) {
                                q = ilp.getMinQuantity();
                            }
                            if ((ilp.getMinPercentage() != -999) && (ilp.getMinPercentage() != 0)) {
                                p = ilp.getMinPercentage();
                            }

                            if (q != 0) {
                                hlpStr = nf0.format(q);
                            } else {
                                hlpStr = nf2.format(p);
                            }
                        }

                        returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

                        hlpStr = "";
                        // A price of -999 leaves the price field blank; otherwise printPrice fits
                        // the price into 6 characters before padding to 8.
                        if (il.getPrice() != -999) {
                            hlpStr = printPrice(il.getPrice(), 6);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 8, ' ');

                        hlpStr = "";
                        if (ilp.getFinishingMethod() != null) {
                            hlpStr = ilp.getFinishingMethod().getCode();
                        }
                        if (hlpStr.length() > 1) {
                            hlpStr = hlpStr.substring(0, 1);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                        // getCode and, further down, getDescription are read without null checks,
                        // so a line reaching this layout needs both; they are cut to 6 and 22
                        // characters.
                        hlpStr = il.getCode();
                        if (hlpStr.length() > 6) {
                            hlpStr = hlpStr.substring(0, 6);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

                        returnValue += printLineNumber(lineNumber);

                        hlpStr = il.getDescription();
                        if (hlpStr.length() > 22) {
                            hlpStr = hlpStr.substring(0, 22);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                        hlpStr = "R";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                        hlpStr = nf0.format(ilp.getInventoryQty());
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                        // Billing method 2 shows the delivered quantity in this column instead of
                        // the billed quantity.
                        if (ilp.getBillingMethod() == 2) {
                            hlpStr = nf0.format(ilp.getDeliveredQty());
                        } else {
                            hlpStr = nf0.format(il.getBilledQty());
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                        hlpStr = "";

                        // The amount appears only for lines marked extend, as whole cents: 45.67
                        // becomes '4567'. Otherwise the 6-character field stays blank.
                        if (il.isExtend() == true) {
                            hlpStr = nf0.format(il.getAmount() * 100);
                        }

                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        // The 15-character adjustment block is padded to 16, and the first text
                        // line closes with the line number again.
                        returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                        returnValue += printLineNumber(lineNumber);

                        //Row 2/2
                        returnValue += CRLF;
                        hlpStr = "";
                        // -999 blanks the replacement price; other values go through printPrice at
                        // width 4, so 12.50 with two decimals is cut to '12.5'.
                        if (ilp.getReplacementPrice() != -999) {
                            hlpStr = printPrice(ilp.getReplacementPrice(), 4);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        hlpStr = nf0.format(ilp.getDeliveredQty());
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                        hlpStr = "";

                        returnValue += ABSStringUtils.LeftPad(hlpStr, 9, ' ');

                        hlpStr = EMPTY;
                        // A soil value of -999 prints as blanks; others are right-aligned whole
                        // numbers in 6 characters.
                        if (ilp.getSoil2() != -999) {
                            hlpStr = nf0.format(ilp.getSoil2());
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        hlpStr = EMPTY;
                        if (ilp.getSoil1() != -999) {
                            hlpStr = nf0.format(ilp.getSoil1());
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        hlpStr = EMPTY;
                        if (ilp.getSoilAverage() != -999) {
                            hlpStr = nf0.format(ilp.getSoilAverage());
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        returnValue += CRLF;
                        break;
                    }

                    // Sub type 1 is a wearer row: billing method, price, size code, item code and
                    // the 4-wide locker or wearer number, then short description, wearer details,
                    // inventory, billed quantity and amount. Its second text line holds the
                    // replacement price and the product's longer description.
                    case 1: {
                        String hlpStr = EMPTY;
                        returnValue = ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        hlpStr = "";
                        hlpStr = String.valueOf(ilp.getBillingMethod()).trim();
                        if (hlpStr.length() > 1) {
                            hlpStr = hlpStr.substring(0, 1);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        hlpStr = "";
                        if (il.getPrice() != -999) {
                            hlpStr = printPrice(il.getPrice(), 6);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 9, ' ');

                        hlpStr = "";
                        if (ilp.getSizeDefinition() != null) {
                            hlpStr = ilp.getSizeDefinition().getCode();
                        }
                        if (hlpStr.length() > 6) {
                            hlpStr = hlpStr.substring(0, 6);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                        hlpStr = il.getCode();
                        if (hlpStr.length() > 6) {
                            hlpStr = hlpStr.substring(0, 6);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 2, ' ');

                        returnValue += ABSStringUtils.rightPad(invoiceLineLockerOrWearerumber4, 4, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

                        returnValue += printLineNumber(lineNumber);

                        hlpStr = "";
                        if (ilp.getProduct() != null) {
                            if (ilp.getProduct().getShortDescription() != null) {
                                hlpStr = ilp.getProduct().getShortDescription();
                            }
                        }
                        if (hlpStr.length() > 4) {
                            hlpStr = hlpStr.substring(0, 4);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        returnValue += ABSStringUtils.rightPad(invoiceLineLockerOrWearerumber4, 4, ' ');

                        returnValue += ABSStringUtils.rightPad(wearerName, 14, ' ');

                        returnValue += ABSStringUtils.LeftPad(invoiceLineLockerOrWearerumber6, 6, ' ');

                        hlpStr = "R";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                        hlpStr = nf0.format(ilp.getInventoryQty());
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                        hlpStr = nf0.format(il.getBilledQty());
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                        hlpStr = "";

                        if (il.isExtend() == true) {
                            hlpStr = nf0.format(il.getAmount() * 100);
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                        returnValue += printLineNumber(lineNumber);

                        returnValue += CRLF;

                        //Row 2/2
                        hlpStr = "";
                        // Here the replacement price is appended straight from printPrice;
                        // printPrice pads shorter values to 4 characters itself, so the second
                        // line keeps its column positions.
                        if (ilp.getReplacementPrice() != -999) {
                            returnValue += printPrice(ilp.getReplacementPrice(), 4);
                        } else {
                            returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');
                        }

                        hlpStr = "";
                        if (ilp.getProduct() != null) {
                            if (ilp.getProduct().getStrDescription() != null) {
                                hlpStr = ilp.getProduct().getStrDescription().trim();
                            }
                        }
                        if (hlpStr.length() > 26) {
                            hlpStr = hlpStr.substring(0, 26);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 26, ' ');

                        returnValue += CRLF;
                        break;
                    }

                    case 2: {
                        String hlpStr = EMPTY;
                        // Sub type 2 closes a merged group and shows its totals: pants and shirts
                        // counts, the joined short-description letters, amount in cents and the
                        // adjustment sums, each including this line's own values.
                        returnValue += ABSStringUtils.rightPad(hlpStr, 36, ' ');

                        Long qtyColumn = ilp.getInvoiceQtyColumn();
                        double sum_amountShirts = amountShirts;
                        double sum_amountPants = amountPants;

                        // The column named by this line's quantity column carries the accumulated
                        // total plus this line's quantity; the other column prints its accumulated total.
                        switch (qtyColumn.intValue()) {
                            case 1:
                                sum_amountPants = amountPants + il.getBilledQty();
                                break;
                            case 2:
                                sum_amountShirts = amountShirts + il.getBilledQty();
                                break;
                            default:
                                break;
                        }

                        // nf0 rounds the counts to whole numbers; pants get 4 columns and shirts
                        // 3.
                        hlpStr = nf0.format(sum_amountPants);
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

                        hlpStr = nf0.format(sum_amountShirts);
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 3, ' ');

                        returnValue += printLineNumber(lineNumber);

                        // This line's initial is appended to the letters gathered from the merged
                        // lines: gathered 'P&S' plus 'T' gives 'P&S&T', which the 4-character cut
                        // below turns into 'P&S&'. A line without a product prints no letters, not
                        // even the gathered ones.
                        hlpStr = "";
                        if (ilp.getProduct() != null) {
                            if (ilp.getProduct().getShortDescription() != null) {
                                hlpStr = ilp.getProduct().getShortDescription().trim();
                            }
                            if (hlpStr.length() > 1) {
                                hlpStr = hlpStr.substring(0, 1);
                            }
                            if (!EMPTY.equals(shortDescr)) {
                                hlpStr = shortDescr + "&" + hlpStr;
                            }

                        }
                        hlpStr = hlpStr.trim();
                        if (hlpStr.length() > 4) {
                            hlpStr = hlpStr.substring(0, 4);
                        }

                        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        returnValue += ABSStringUtils.rightPad(invoiceLineLockerOrWearerumber4, 4, ' ');

                        returnValue += ABSStringUtils.rightPad(wearerName, 14, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 17, ' ');

                        hlpStr = "";
                        if (il.isExtend() == true) {
                            // Group amount in cents: merged lines totalling 30.00 plus this line's
                            // 12.50 print '4250'.
                            hlpStr = nf0.format((sumAmount + il.getAmount()) * 100);
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        // Adjusted quantity and both adjustment amounts are summed over the merged
                        // lines plus this line; on unsettled invoices this line's own plus and
                        // minus are 0, and the block prints blanks anyway.
                        returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), sumAdjBilledQty + il.getAdjustmentBilledQty(), sumMinusAdj + minusAdjustment, sumPlusAdj + plusAdjustment), 16, ' ');

                        returnValue += printLineNumber(lineNumber);
                        returnValue += CRLF;
                        returnValue += CRLF;
                        break;
                    }

                    // Sub type 3 leaves the first 43 columns empty and prints only the wearer,
                    // amount and adjustments between the two line numbers.
                    case 3: {
                        String hlpStr = EMPTY;
                        returnValue += ABSStringUtils.rightPad(hlpStr, 43, ' ');

                        returnValue += printLineNumber(lineNumber);

                        hlpStr = EMPTY;
                        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        returnValue += ABSStringUtils.rightPad(invoiceLineLockerOrWearerumber4, 4, ' ');

                        returnValue += ABSStringUtils.rightPad(wearerName, 14, ' ');

                        hlpStr = EMPTY;
                        returnValue += ABSStringUtils.rightPad(hlpStr, 18, ' ');

                        hlpStr = EMPTY;
                        if (il.isExtend() == true) {
                            hlpStr = nf0.format(il.getAmount() * 100);
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                        returnValue += printLineNumber(lineNumber);
                        returnValue += CRLF;
                        returnValue += CRLF;
                        break;
                    }

                    // Sub type 4 resembles sub type 0 but has no scheme or minimum fields, fills
                    // the price area with 15 blanks, and prints a 2-character finishing code.
                    case 4: {
                        String hlpStr = EMPTY;
                        returnValue = ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        hlpStr = "";
                        hlpStr = String.valueOf(ilp.getBillingMethod()).trim();
                        if (hlpStr.length() > 1) {
                            hlpStr = hlpStr.substring(0, 1);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        hlpStr = "";
                        if (il.getPrice() != -999) {
                            hlpStr = printPrice(il.getPrice(), 6);
                        }
                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 15, ' ');

                        hlpStr = il.getCode();
                        if (hlpStr.length() > 6) {
                            hlpStr = hlpStr.substring(0, 6);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                        hlpStr = EMPTY;
                        if (ilp.getFinishingMethod() != null) {
                            hlpStr = ilp.getFinishingMethod().getCode();
                        }
                        if (hlpStr.length() > 2) {
                            hlpStr = hlpStr.substring(0, 2);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 2, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 11, ' ');

                        returnValue += printLineNumber(lineNumber);

                        hlpStr = il.getDescription();
                        if (hlpStr.length() > 22) {
                            hlpStr = hlpStr.substring(0, 22);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

                        hlpStr = nf0.format(ilp.getInventoryQty());
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                        hlpStr = nf0.format(il.getBilledQty());
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                        hlpStr = "";

                        if (il.isExtend() == true) {
                            hlpStr = nf0.format(il.getAmount() * 100);
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                        returnValue += printLineNumber(lineNumber);

                        returnValue += CRLF;

                        hlpStr = "";
                        if (ilp.getReplacementPrice() != -999) {
                            hlpStr = printPrice(ilp.getReplacementPrice(), 4);
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

                        hlpStr = nf0.format(ilp.getDeliveredQty());
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                        returnValue += CRLF;
                        break;
                    }

                    // Sub type 5 puts the billed quantity and the line description where the
                    // wearer goes, then the amount and adjustments.
                    case 5: {
                        String hlpStr = EMPTY;
                        returnValue += ABSStringUtils.rightPad(hlpStr, 43, ' ');

                        returnValue += printLineNumber(lineNumber);

                        hlpStr = EMPTY;
                        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                        hlpStr = nf0.format(il.getBilledQty());
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

                        hlpStr = il.getDescription();
                        if (hlpStr.length() > 14) {
                            hlpStr = hlpStr.substring(0, 14);
                        }
                        returnValue += ABSStringUtils.rightPad(hlpStr, 14, ' ');

                        hlpStr = "";
                        returnValue += ABSStringUtils.rightPad(hlpStr, 17, ' ');

                        hlpStr = "";
                        if (il.isExtend() == true) {
                            hlpStr = nf0.format(il.getAmount() * 100);
                        }
                        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                        returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                        returnValue += printLineNumber(lineNumber);
                        returnValue += CRLF;
                        returnValue += CRLF;
                        break;
                    }

                    default:
                        break;
                }

                break;

            // Type 2 uses the single-item layout with the letter 'W' before the quantities. The
            // billing method has a null guard, but the inventory, delivered and replacement fields
            // read ilp directly, so this layout needs an InvoiceLineProduct.
            case 2: {
                String hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                hlpStr = EMPTY;
                if (ilp != null) {
                    hlpStr = String.valueOf(ilp.getBillingMethod()).trim();
                }
                if (hlpStr.length() > 1) {
                    hlpStr = hlpStr.substring(0, 1);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                hlpStr = "";
                if (il.getPrice() != -999) {
                    hlpStr = printPrice(il.getPrice(), 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 15, ' ');

                hlpStr = il.getCode();
                if (hlpStr.length() > 6) {
                    hlpStr = hlpStr.substring(0, 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = il.getDescription();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "W";
                returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                hlpStr = nf0.format(ilp.getInventoryQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = nf0.format(il.getBilledQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);

                returnValue += CRLF;

                hlpStr = "";
                if (ilp.getReplacementPrice() != -999) {
                    returnValue += printPrice(ilp.getReplacementPrice(), 4);
                } else {
                    returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');
                }

                hlpStr = nf0.format(ilp.getDeliveredQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                returnValue += CRLF;
                break;
            }

            // Types 3 and 4 show no product quantities; the billed quantity prints with one
            // decimal, so 2.5 shows '2.5' and 3 shows '3.0'.
            case 3:
            case 4: {
                String hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 9, ' ');

                hlpStr = "";
                if (il.getPrice() != -999) {
                    hlpStr = printPrice(il.getPrice(), 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 15, ' ');

                hlpStr = il.getCode();
                if (hlpStr.length() > 6) {
                    hlpStr = hlpStr.substring(0, 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 13, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = il.getDescription();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 12, ' ');

                hlpStr = nf1.format(il.getBilledQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);
                returnValue += CRLF;
                returnValue += CRLF;
                break;
            }

            // Type 5 repeats the type 2 layout with the letter 'S' and likewise reads ilp for the
            // product quantities.
            case 5: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                hlpStr = "";
                if (ilp != null) {
                    hlpStr = String.valueOf(ilp.getBillingMethod()).trim();
                }
                if (hlpStr.length() > 1) {
                    hlpStr = hlpStr.substring(0, 1);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                hlpStr = "";
                if (il.getPrice() != -999) {
                    hlpStr = printPrice(il.getPrice(), 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 15, ' ');

                hlpStr = il.getCode();
                if (hlpStr.length() > 6) {
                    hlpStr = hlpStr.substring(0, 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = il.getDescription();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "S";
                returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                hlpStr = nf0.format(ilp.getInventoryQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = nf0.format(il.getBilledQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);

                returnValue += CRLF;

                hlpStr = "";
                if (ilp.getReplacementPrice() != -999) {
                    hlpStr = printPrice(ilp.getReplacementPrice(), 4);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

                hlpStr = nf0.format(ilp.getDeliveredQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                returnValue += CRLF;
                break;
            }

            // Types 6 and 15 give the price a wide 34-character field, then print the description,
            // the billed quantity as a whole number, amount and adjustments.
            case 6:
            case 15: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 9, ' ');

                hlpStr = "";
                if (il.getPrice() != -999) {
                    hlpStr = printPrice(il.getPrice(), 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 34, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = il.getDescription();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 12, ' ');

                hlpStr = nf0.format(il.getBilledQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);

                returnValue += CRLF;

                returnValue += CRLF;
                break;
            }

            // Types 7 and 8 share the product layout with the letter 'L' and need an
            // InvoiceLineProduct, as type 2 does.
            case 7:
            case 8: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                hlpStr = "";
                if (ilp != null) {
                    hlpStr = String.valueOf(ilp.getBillingMethod()).trim();
                }
                if (hlpStr.length() > 1) {
                    hlpStr = hlpStr.substring(0, 1);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                hlpStr = "";
                if (il.getPrice() != -999) {
                    hlpStr = printPrice(il.getPrice(), 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 15, ' ');

                hlpStr = il.getCode();
                if (hlpStr.length() > 6) {
                    hlpStr = hlpStr.substring(0, 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = il.getDescription();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "L";
                returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                hlpStr = nf0.format(ilp.getInventoryQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = nf0.format(il.getBilledQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);

                returnValue += CRLF;

                hlpStr = "";
                if (ilp.getReplacementPrice() != -999) {
                    hlpStr = printPrice(ilp.getReplacementPrice(), 4);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

                hlpStr = nf0.format(ilp.getDeliveredQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                returnValue += CRLF;
                break;
            }

            // Type 9 also uses 'L', shows '*DUE*' in the billed column instead of a quantity, and
            // adds the line remark, cut to 55 characters, on its second text line.
            case 9: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                hlpStr = "";
                if (ilp != null) {
                    hlpStr = String.valueOf(ilp.getBillingMethod()).trim();
                }
                if (hlpStr.length() > 1) {
                    hlpStr = hlpStr.substring(0, 1);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

                hlpStr = "";
                if (il.getPrice() != -999) {
                    hlpStr = printPrice(il.getPrice(), 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 15, ' ');

                hlpStr = il.getCode();
                if (hlpStr.length() > 6) {
                    hlpStr = hlpStr.substring(0, 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = "";
                // With a wearer the 28-character area holds the 4-wide identifier right-aligned in
                // 8, the name in 14 and the 6-wide identifier, which together fill exactly 28;
                // without a wearer it holds the line description.
                if (!EMPTY.equals(wearerName)) {
                    hlpStr = ABSStringUtils.LeftPad(invoiceLineLockerOrWearerumber4, 8, ' ');
                    hlpStr = hlpStr + ABSStringUtils.rightPad(wearerName, 14, ' ');
                    hlpStr = hlpStr + ABSStringUtils.LeftPad(invoiceLineLockerOrWearerumber6, 6, ' ');
                } else {
                    hlpStr = il.getDescription();
                }
                if (hlpStr.length() > 28) {
                    hlpStr = hlpStr.substring(0, 28);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 28, ' ');

                hlpStr = "L";
                returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');

                hlpStr = nf0.format(ilp.getInventoryQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "*DUE*";
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);

                returnValue += CRLF;

                hlpStr = "";
                if (ilp.getReplacementPrice() != -999) {
                    hlpStr = printPrice(ilp.getReplacementPrice(), 4);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

                hlpStr = nf0.format(ilp.getDeliveredQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 27, ' ');

                hlpStr = "";
                if (il.getRemark() != null) {
                    hlpStr = il.getRemark().trim();
                }
                if (hlpStr.length() > 55) {
                    hlpStr = hlpStr.substring(0, 55);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 55, ' ');

                returnValue += CRLF;
                break;
            }

            // Type 10 prints only the adjustment block between the two line numbers.
            case 10: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 43, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 45, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);
                returnValue += CRLF;
                returnValue += CRLF;
                break;
            }

            // Types 11 and 12 match types 3 and 4 except that the billed quantity prints as a
            // whole number.
            case 11:
            case 12: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 9, ' ');

                hlpStr = "";
                if (il.getPrice() != -999) {
                    hlpStr = printPrice(il.getPrice(), 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 15, ' ');

                hlpStr = il.getCode();
                if (hlpStr.length() > 6) {
                    hlpStr = hlpStr.substring(0, 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 13, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = il.getDescription();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 12, ' ');

                hlpStr = nf0.format(il.getBilledQty());
                returnValue += ABSStringUtils.LeftPad(hlpStr, 5, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);
                returnValue += CRLF;
                returnValue += CRLF;
                break;
            }

            // Type 13 reads ilv without a null check, so it needs an InvoiceLineVarious. The
            // percentage shows with two decimals only when not 0, followed by the description and
            // the over amount with two decimals.
            case 13: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 43, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = "";
                if (percentage != 0) {
                    hlpStr = nf2.format(percentage);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 8, ' ');

                hlpStr = il.getDescription();
                if (hlpStr.length() > 14) {
                    hlpStr = hlpStr.substring(0, 14);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 14, ' ');

                hlpStr = nf2.format(ilv.getOverAmount());
                returnValue += ABSStringUtils.rightPad(ABSStringUtils.LeftPad(hlpStr, 6, ' '), 17, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += printLineNumber(lineNumber);

                returnValue += CRLF;

                returnValue += CRLF;
                break;
            }

            // Type 14 prints the amount through the invoice-amount format with the currency's
            // decimals rather than as whole cents, so 12.5 with two decimals shows '12.50'.
            case 14: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 43, ' ');

                returnValue += printLineNumber(lineNumber);

                hlpStr = il.getCode();
                if (hlpStr.length() > 8) {
                    hlpStr = hlpStr.substring(0, 8);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 8, ' ');

                hlpStr = il.getDescription();
                if (hlpStr.length() > 14) {
                    hlpStr = hlpStr.substring(0, 14);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 14, ' ');

                hlpStr = "";
                hlpStr = numberFormatAmount.format(il.getAmount());
                returnValue += ABSStringUtils.rightPad(ABSStringUtils.LeftPad(hlpStr, 6, ' '), 23, ' ');
                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');
                returnValue += printLineNumber(lineNumber);

                returnValue += CRLF;

                returnValue += CRLF;
                break;
            }

            // Type 16 prints a non-zero percentage times 100 as a whole number in the first 4
            // columns, so 0.05 shows '   5'; the line number columns are left blank.
            case 16: {
                String hlpStr = EMPTY;
                if (percentage != 0) {
                    hlpStr = nf0.format(percentage * 100);
                    hlpStr = ABSStringUtils.LeftPad(hlpStr, 4, ' ');
                }
                returnValue = ABSStringUtils.LeftPad(hlpStr, 4, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 20, ' ');

                hlpStr = il.getCode();
                if (hlpStr.length() > 6) {
                    hlpStr = hlpStr.substring(0, 6);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 6, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 13, ' ');

                returnValue += ABSStringUtils.LeftPad("", 3, ' ');

                hlpStr = il.getDescription();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(ABSStringUtils.LeftPad(hlpStr, 6, ' '), 17, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += ABSStringUtils.LeftPad("", 3, ' ');

                returnValue += CRLF;

                returnValue += CRLF;
                break;
            }

            // Type 17 prints only the description, amount and adjustments, with blanks where the
            // line numbers go.
            case 17: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 43, ' ');

                returnValue += ABSStringUtils.LeftPad("", 3, ' ');

                hlpStr = il.getDescription();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                returnValue += ABSStringUtils.rightPad(hlpStr, 17, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    hlpStr = nf0.format(il.getAmount() * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment), 16, ' ');

                returnValue += ABSStringUtils.LeftPad("", 3, ' ');

                returnValue += CRLF;

                returnValue += CRLF;
                break;
            }

            // Type 18 closes a group of InvoiceLineVarious lines; printInvoice has added the
            // earlier lines' percentages, amounts and adjustments into the sum parameters.
            case 18: {
                String hlpStr = EMPTY;
                returnValue += ABSStringUtils.rightPad(hlpStr, 43, ' ');

                returnValue += ABSStringUtils.LeftPad("", 3, ' ');

                // Code and description are joined with a space and trimmed before the 22-character
                // cut, so an empty code leaves just the description.
                hlpStr = il.getCode() + " " + il.getDescription();
                hlpStr = hlpStr.trim();
                if (hlpStr.length() > 22) {
                    hlpStr = hlpStr.substring(0, 22);
                }
                returnValue += ABSStringUtils.rightPad(hlpStr, 22, ' ');

                hlpStr = "";
                // The percentage total gets two decimals and a '%' sign: earlier lines with 4.00
                // and 2.50 plus this line's 1.25 give ' 7.75%'.
                hlpStr = nf2.format(sumTaxPercentage + percentage);
                hlpStr = ABSStringUtils.LeftPad(hlpStr, 5, ' ');
                hlpStr = hlpStr + "%";

                returnValue += ABSStringUtils.rightPad(ABSStringUtils.LeftPad(hlpStr, 6, ' '), 17, ' ');

                hlpStr = "";

                if (il.isExtend() == true) {
                    // The amount adds this line to the merged amounts, in cents, while the
                    // adjustment block below uses only the merged sums and leaves out this line's
                    // own adjustments.
                    hlpStr = nf0.format((sumAmount + il.getAmount()) * 100);
                }
                returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

                returnValue += ABSStringUtils.rightPad(printLineAdjustments(il.getAdjustmentReason(), sumAdjBilledQty, sumMinusAdj, sumPlusAdj), 16, ' ');

                returnValue += ABSStringUtils.LeftPad("", 3, ' ');

                returnValue += CRLF;

                returnValue += CRLF;
                break;
            }

            // Unknown line types render as an empty string, yet printInvoice still counts them as
            // a printed row on the page.
            default:
                break;
        }
        return returnValue;
    }

    /**
     * Returns the code of the delivery customer's scheme with the lowest frequency, or an empty
     * string when there is no delivery customer or no scheme list. Ties keep the first scheme met,
     * so frequencies 4, 2, 2 pick the first scheme with 2.
     */
    private String getCustomerDeliveryScheme() {
        String minDelSchemeCode = EMPTY;
        if (deltoCust == null) {
            return minDelSchemeCode;
        }
        List delSchemes = deltoCust.getAllDeliverySchemes();

        if (delSchemes != null) {
            // Schemes with frequency 999999 or more can never win, so a list holding only such
            // schemes also yields an empty string.
            int minFreq = 999999;
            Iterator it = delSchemes.iterator();
            while (it.hasNext()) {
                CustomerDeliveryScheme cds = (CustomerDeliveryScheme) it.next();
                if (cds.getFrequency() < minFreq) {
                    minDelSchemeCode = cds.getCode();
                    minFreq = cds.getFrequency();
                }
            }
        }

        return minDelSchemeCode;
    }

    /**
     * Builds a 7-character map with one position per day, starting with day 1. Each day the
     * customer is delivered gets its delivery type character and other positions stay blank, so
     * days 1 and 4 of type 'D' give 'D  D   '. Returns empty when there is no delivery customer or
     * the list is null, and the header pads that to 7 blanks.
     */
    private String getCustomerDeliveryDays() throws ServerArchipelException {
        String returnValue = EMPTY;
        char[] custDelDays = {BLANK.charAt(0), BLANK.charAt(0), BLANK.charAt(0), BLANK.charAt(0), BLANK.charAt(0), BLANK.charAt(0), BLANK.charAt(0)};
        if (deltoCust == null) {
            return returnValue;
        }

        ArrayList customerDeliveryDays = pdCustomer.getAllDeliveryDays(deltoCust.getID(), 1);
        if (customerDeliveryDays != null) {
            Iterator it = customerDeliveryDays.iterator();
            while (it.hasNext()) {
                DeliveryDay delDay = (DeliveryDay) it.next();
                // getDayNumber must lie in 1..7 or the array index is out of bounds; a second
                // entry for the same day overwrites the first.
                custDelDays[delDay.getDayNumber() - 1] = delDay.getDeliveryType();
            }
            StringBuilder sb = new StringBuilder(EMPTY);
            for (int k = 0; k < 7; k++) {
                sb.append(custDelDays[k]);
            }
            returnValue = sb.toString();
        } else {
            returnValue = EMPTY;
        }
        return returnValue;
    }

    /**
     * Fills the per-invoice fields that the header, footer and line layouts read, loading each
     * related object through its data-access field. It must run before the first printReportHeader
     * of a new invoice: printInvoice calls it directly, and the header and footer call it while
     * invoiceInitialized is false.
     */
    private void initInvoiceData(InvoiceHeader ih) throws ServerArchipelException {

        //invoice route stop
        invoiceRouteStop = null;
        // Route data is reset first, so an invoice without a route stop prints route and stop 0
        // instead of the previous invoice's values.
        invoiceRoute = null;
        invoiceRouteDepot = null;
        numberOfPrintedSoilTickets = 0;

        if (ih.getRouteStop() != null) {
            invoiceRouteStop = ih.getRouteStop();
            invoiceRoute = ih.getRouteStop().getRoute();
            if (invoiceRoute != null) {
                invoiceRouteDepot = invoiceRoute.getDepot();
            }
        }

        // bill to cutomer info
        billtoCust = ih.getDebtor().makeCopy();
        // Name and number are set after the load, so the debtor's legal name and the header's
        // debtor number are what prints, whatever the load filled in.
        pdCustomer.load(billtoCust);
        billtoCust.setName(ih.getDebtor().getLegalName());
        billtoCust.setNumber(ih.getDebtor().getNumber());
        billtoAddress = billtoCust.getInvoiceAddress();
        if (billtoAddress != null) {
            pdAddress.loadInfo(billtoAddress);
        }

        //  delivery cutomer info
        deltoCust = (ih.getCustomer() == null ? null : ih.getCustomer().makeCopy());
        // deltoAddress comes from the header, not the customer, and is assigned only when a
        // delivery customer exists; the header lines that read it all check deltoCust first.
        if (deltoCust != null) {
            pdCustomer.load(deltoCust);
            deltoCust.setName(ih.getCustomer().getLegalName());
            deltoCust.setNumber(ih.getCustomer().getNumber());
            deltoAddress = ih.getAddress();

            if (invoiceRouteStop != null && invoiceRouteStop.getRoute() != null) {
                // The soil ticket count needs a route on the invoice's stop; without one it is 0
                // and the footer prints '0'.
                numberOfPrintedSoilTickets = pdRouteStop.getNumberOfPrintedSoilTickets(deltoCust.getID(), invoiceRouteStop.getRoute().getID(), invoiceRouteStop.getStopNumber());
            } else {
                numberOfPrintedSoilTickets = 0;
            }
        }

        invoiceAdjustmentReasonCode = ih.getAdjustmentReason();
        if (invoiceAdjustmentReasonCode != null) {
            pdReasonCode.loadDetails(invoiceAdjustmentReasonCode);
        }

        invoiceBU = ih.getInvoiceBusinessUnit();
        if (invoiceBU != null) {
            pdBussinesUnit.loadInfo(invoiceBU);
        }

        // Plant and plant address derive from the invoice business unit; with no business unit
        // both are null, which the header handles only while printPlantAddress is false.
        invoicePlant = (invoiceBU != null) ? invoiceBU.getPlant() : null;
        if (invoicePlant != null) {
            pdPlant.loadInfo(invoicePlant);
        }

        invoicePlantAddress = (invoicePlant != null) ? invoicePlant.getAddress() : null;
        if (invoicePlantAddress != null) {
            pdAddress.loadInfo(invoicePlantAddress);
        }

        invoiceDate = ih.getInvoiceDate();
        invoiceDateStr = "";
        // Formats as month, day and two-digit year in 8 characters, which fills the 8-wide date
        // fields of the header exactly; invoiceDate must not be null here.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yy");
        invoiceDateStr = "";
        invoiceDateStr = df.format(invoiceDate);

        // Set here so the header and footer calls that follow in printInvoice skip reloading the
        // same invoice.
        invoiceInitialized = true;
        // status code "2" marks a settled invoice
        invoiceIsSettled = ih.getStatus().getCode().equals("2");

        invoiceIsSpecial = false;
        // An invoice counts as special when a packing note of origin 5 is linked to it; the header
        // then prints 'SPECIAL'.
        if (pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(ih.getID(), 5) > 0) {
            invoiceIsSpecial = true;
        } else {
            invoiceIsSpecial = false;
        }

        // The shared formats are re-set for each invoice from its currency, so prices and amounts
        // follow the decimals of the invoice being printed.
        numberFormatPrice.setMinimumFractionDigits(ih.getCurrency().getDecimals());
        numberFormatPrice.setMinimumFractionDigits(ih.getCurrency().getDecimals());

        // Equal minimum and maximum fix the amount's decimals, so with 2 decimals 7 prints as
        // '7.00' and longer values are rounded to two places.
        numberFormatAmount.setMinimumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
        numberFormatAmount.setMaximumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());

    }

    /**
     * Prints the eight-row page header and advances the page counter; the block starts with a
     * blank line and ends with two blank lines after row 8. Numeric fields too long for their slot
     * keep their leading digits, except the invoice number, which keeps its last 6 digits.
     */
    private String printReportHeader(InvoiceHeader ih) throws ServerArchipelException {

        String returnValue = EMPTY;

        currentPageNumber++;

        if (!invoiceInitialized) {
            this.initInvoiceData(ih);
        }
        /*---- 1st row ------------------------------ */
        returnValue = CRLF;

        String hlpStr = "";
        if (ih.getDebtor().getLegalName() != null) {
            hlpStr = ih.getDebtor().getLegalName();
        }
        if (hlpStr.length() > 25) {
            hlpStr = hlpStr.substring(0, 25);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 25, ' ');
        hlpStr = "";

        // 45 - 6 gives 39 blank columns between the debtor name and the plant block.
        returnValue += ABSStringUtils.rightPad(hlpStr, 45 - 6, ' ');
        /* invoice PLANT - only if system setting so requires) */
        if (printPlantAddress) {

            // Plant name and phone need invoicePlant to be non-null whenever printPlantAddress is
            // set.
            hlpStr = invoicePlant.getName().trim();
            if (hlpStr.length() > 33) {
                hlpStr = hlpStr.substring(0, 33);
            }
            returnValue += ABSStringUtils.rightPad(hlpStr, 33, ' ');

            hlpStr = "";
            if (invoicePlant.getPhoneNo() != null) {
                hlpStr = invoicePlant.getPhoneNo().trim();
            }
            if (hlpStr.length() > 13) {
                hlpStr = hlpStr.substring(0, 13);
            }
            returnValue += ABSStringUtils.rightPad(hlpStr, 13, ' ');
        }
        returnValue += CRLF;

        /*---- 2nd row ------------------------------ */
        hlpStr = "";
        if (billtoAddress != null && billtoAddress.getStreet() != null) {
            hlpStr = billtoAddress.getStreet().trim();
        }
        if (hlpStr.length() > 25) {
            hlpStr = hlpStr.substring(0, 25);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 25, ' ');
        returnValue += BLANK;

        long hlpNr = 0;
        if (invoiceRoute != null) {
            hlpNr = invoiceRoute.getRouteNumber();
        }

        // Route and stop form 'RR-D-SSSS' from the route number, the invoice date's day number and
        // the stop number: route 7 on day 3 at stop 45 gives ' 7-3-  45', and route 123 is cut to
        // '12'.
        hlpStr = String.valueOf(hlpNr).trim();
        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 2, ' ');

        returnValue += "-";

        hlpStr = String.valueOf(ABSDateUtils.getABSDayOfWeek(invoiceDate)).trim();
        if (hlpStr.length() > 1) {
            hlpStr = hlpStr.substring(0, 1);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');
        returnValue += "-";

        hlpNr = 0;
        if (invoiceRouteStop != null) {
            hlpNr = invoiceRouteStop.getStopNumber();
        }
        hlpStr = String.valueOf(hlpNr).trim();
        if (hlpStr.length() > 4) {
            hlpStr = hlpStr.substring(0, 4);
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

        hlpStr = "";
        // The plant's two street lines are joined without a separator before the 21-character cut,
        // and invoicePlantAddress must be non-null while the setting is on.
        if (printPlantAddress) {
            returnValue += ABSStringUtils.rightPad(hlpStr, 29, ' ');
            hlpStr = "";
            if (invoicePlantAddress.getStreet() != null) {
                hlpStr = invoicePlantAddress.getStreet().trim();
            }
            if (invoicePlantAddress.getStreet2() != null) {
                hlpStr += invoicePlantAddress.getStreet2().trim();
            }
            if (hlpStr.length() > 21) {
                hlpStr = hlpStr.substring(0, 21);
            }
            returnValue += ABSStringUtils.rightPad(hlpStr, 21, ' ');

            returnValue += BLANK;
            hlpStr = "";
            if (invoicePlantAddress.getCity() != null) {
                hlpStr = invoicePlantAddress.getCity().trim();
            }
            if (hlpStr.length() > 15) {
                hlpStr = hlpStr.substring(0, 15);
            }
            returnValue += ABSStringUtils.rightPad(hlpStr, 15, ' ');

            returnValue += BLANK;
            hlpStr = "";
            if (invoicePlantAddress.getState() != null) {
                hlpStr = invoicePlantAddress.getState().trim();
            }
            if (hlpStr.length() > 2) {
                hlpStr = hlpStr.substring(0, 2);
            }
            returnValue += ABSStringUtils.rightPad(hlpStr, 2, ' ');

            returnValue += BLANK;
            hlpStr = "";
            if (invoicePlantAddress.getZipCode() != null) {
                hlpStr = invoicePlantAddress.getZipCode().trim();
            }
            if (hlpStr.length() > 5) {
                hlpStr = hlpStr.substring(0, 5);
            }
            returnValue += ABSStringUtils.rightPad(hlpStr, 5, ' ');
            returnValue += BLANK;
        }
        returnValue += CRLF;

        /*---- 3rd row ------------------------------ */
        hlpStr = "";
        if (billtoAddress != null && billtoAddress.getStreet2() != null) {
            hlpStr = billtoAddress.getStreet2().trim();
        }
        if (hlpStr.length() > 25) {
            hlpStr = hlpStr.substring(0, 25);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 25, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 20, ' ');

        // The delivery customer's name, set to its legal name in initInvoiceData, takes up to 64
        // columns.
        hlpStr = "";
        if (deltoCust != null) {
            hlpStr = deltoCust.getName().trim();
        }
        if (hlpStr.length() > 64) {
            hlpStr = hlpStr.substring(0, 64);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 64, ' ');

        returnValue += CRLF;

        /*---- 4th row ------------------------------ */
        hlpStr = "";
        if (billtoAddress != null && billtoAddress.getCity() != null) {
            hlpStr = billtoAddress.getCity().trim();
        }
        if (hlpStr.length() > 16) {
            hlpStr = hlpStr.substring(0, 16);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 16, ' ');
        returnValue += BLANK;

        hlpStr = "";
        if (billtoAddress != null && billtoAddress.getState() != null) {
            hlpStr = billtoAddress.getState().trim();
        }
        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 2, ' ');
        returnValue += BLANK;

        hlpStr = "";
        if (billtoAddress != null && billtoAddress.getZipCode() != null) {
            hlpStr = billtoAddress.getZipCode().trim();
        }
        if (hlpStr.length() > 5) {
            hlpStr = hlpStr.substring(0, 5);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 5, ' ');

        returnValue += BLANK;
        hlpStr = EMPTY;
        if (ih.getCustomerMarkingGarment() != null) {
            hlpStr = ih.getCustomerMarkingGarment();
        }
        if (hlpStr.length() > 9) {
            hlpStr = hlpStr.substring(0, 9);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 9, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 3, ' ');

        hlpStr = "";
        if (ih.isAttachInvoiceCopies() == true) {
            hlpStr = "YES";
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 3, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

        hlpStr = "";
        if (deltoCust != null && deltoAddress.getStreet() != null) {
            hlpStr = deltoAddress.getStreet().trim();
        }
        if (hlpStr.length() > 32) {
            hlpStr = hlpStr.substring(0, 32);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 32, ' ');

        returnValue += BLANK;

        // This route code uses the day abbreviation: 'WED-', route, the abbreviation's first
        // letter, then stop, so day 3, route 7, stop 45 give 'WED- 7-W-  45'.
        hlpStr = shortDayDescription[ABSDateUtils.getABSDayOfWeek(invoiceDate) - 1];
        returnValue += ABSStringUtils.rightPad(hlpStr, 3, ' ');
        returnValue += "-";

        hlpNr = 0;
        if (invoiceRoute != null) {
            hlpNr = invoiceRoute.getRouteNumber();
        }

        hlpStr = String.valueOf(hlpNr).trim();
        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 2, ' ');
        returnValue += "-";
        hlpStr = shortDayDescription[ABSDateUtils.getABSDayOfWeek(invoiceDate) - 1];
        if (hlpStr.length() > 1) {
            hlpStr = hlpStr.substring(0, 1);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 1, ' ');
        returnValue += "-";

        hlpNr = 0;
        if (invoiceRouteStop != null) {
            hlpNr = invoiceRouteStop.getStopNumber();
        }
        hlpStr = String.valueOf(hlpNr).trim();
        if (hlpStr.length() > 4) {
            hlpStr = hlpStr.substring(0, 4);
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

        returnValue += " ";
        hlpStr = "";
        // The delivery customer number reuses hlpNr; with no delivery customer the 9-wide field
        // stays blank.
        if (deltoCust != null) {
            hlpNr = deltoCust.getNumber();
            hlpStr = String.valueOf(hlpNr);
        }

        if (hlpStr.length() > 9) {
            hlpStr = hlpStr.substring(0, 9);
        }

        returnValue += ABSStringUtils.LeftPad(hlpStr, 9, ' ');

        returnValue += BLANK;

        hlpStr = invoiceDateStr;
        returnValue += ABSStringUtils.rightPad(hlpStr, 8, ' ');

        returnValue += CRLF;

        /*---- 5th row ------------------------------ */
        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 45, ' ');

        hlpStr = "";
        if (deltoCust != null && deltoAddress.getStreet2() != null) {
            hlpStr = deltoAddress.getStreet2().trim();
        }

        if (hlpStr.length() > 32) {
            hlpStr = hlpStr.substring(0, 32);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 32, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 32, ' ');

        returnValue += CRLF;

        /*---- 6th row ------------------------------ */
        hlpStr = getCustomerDeliveryDays();
        // The delivery-day map fills the first 7 columns, and becomes 7 blanks when
        // getCustomerDeliveryDays returns an empty string.
        returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 11, ' ');

        hlpStr = "";
        if (deltoCust != null) {
            hlpStr = String.valueOf(deltoCust.getNumber());
        }
        hlpStr = hlpStr.trim();
        if (hlpStr.length() > 9) {
            hlpStr = hlpStr.substring(0, 9);
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 9, ' ');

        hlpStr = invoiceDateStr;
        returnValue += ABSStringUtils.rightPad(hlpStr, 8, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 10, ' ');

        hlpStr = "";
        if (deltoCust != null && deltoAddress.getCity() != null) {
            hlpStr = deltoAddress.getCity().trim();
        }

        if (hlpStr.length() > 21) {
            hlpStr = hlpStr.substring(0, 21);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 21, ' ');
        returnValue += BLANK;

        hlpStr = "";
        if (deltoCust != null && deltoAddress.getState() != null) {
            hlpStr = deltoAddress.getState().trim();
        }

        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 2, ' ');
        returnValue += BLANK;

        hlpStr = "";
        if (deltoCust != null && deltoAddress.getZipCode() != null) {
            hlpStr = deltoAddress.getZipCode().trim();
        }

        if (hlpStr.length() > 5) {
            hlpStr = hlpStr.substring(0, 5);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 5, ' ');

        returnValue += "   ";
        hlpStr = "";
        if (ih.getPurchaseOrder() != null) {
            hlpStr = ih.getPurchaseOrder().trim();
        }

        if (hlpStr.length() > 17) {
            hlpStr = hlpStr.substring(0, 17);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 17, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 9, ' ');

        hlpStr = String.valueOf(ih.getInvoiceNumber());

        hlpStr = hlpStr.trim();
        // Long invoice numbers keep their last 6 digits: 12345678 prints as '345678'.
        if (hlpStr.length() > 6) {
            hlpStr = hlpStr.substring(hlpStr.length() - 6, hlpStr.length());
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

        hlpStr = "";
        if (invoiceIsSpecial) {
            hlpStr = "SPECIAL";
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 10, ' ');

        returnValue += CRLF;

        /*---- 7th row ------------------------------ */
        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 46, ' ');

        hlpStr = "";
        if (deltoCust != null && deltoCust.getPhoneNo() != null) {
            hlpStr = deltoCust.getPhoneNo().trim();
        }

        if (hlpStr.length() > 32) {
            hlpStr = hlpStr.substring(0, 32);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 32, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 31, ' ');
        returnValue += CRLF;

        /*---- 8th row ------------------------------ */
        hlpStr = String.valueOf(billtoCust.getInvoiceCopies());
        // Only the first digit of the invoice copy count prints, so 12 copies show as '1'.
        hlpStr = hlpStr.trim();
        if (hlpStr.length() > 1) {
            hlpStr = hlpStr.substring(0, 1);
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 1, ' ');
        returnValue += BLANK;

        hlpStr = "";
        // 'N-TAX' marks invoices that are not taxable; taxable ones get 5 blanks.
        if (!ih.isTaxable()) {
            hlpStr = "N-TAX";
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 5, ' ');
        returnValue += BLANK;

        // The lowest-frequency delivery scheme code appears twice on this row, cut to 5 here and
        // to 4 near the end.
        hlpStr = getCustomerDeliveryScheme();
        if (hlpStr.length() > 5) {
            hlpStr = hlpStr.substring(0, 5);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 5, ' ');

        hlpStr = shortDayDescription[ABSDateUtils.getABSDayOfWeek(invoiceDate) - 1];
        returnValue += ABSStringUtils.rightPad(hlpStr, 3, ' ');

        hlpNr = 0;
        if (invoiceRouteStop != null) {
            hlpNr = invoiceRouteStop.getStopNumber();
        }
        hlpStr = String.valueOf(hlpNr).trim();
        // The stop number gets only 3 columns here and keeps its leading digits, so stop 1234
        // prints '123'.
        if (hlpStr.length() > 3) {
            hlpStr = hlpStr.substring(0, 3);
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 3, ' ');

        hlpStr = "";
        if (ih.getSICCode() != null) {
            hlpStr = ih.getSICCode();
        }
        if (hlpStr.length() > 3) {
            hlpStr = hlpStr.substring(0, 3);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 3, ' ');

        hlpStr = "";
        if (deltoCust != null) {
            // getDefaultBU() is read for each delivery customer, so a delivery customer needs a
            // non-null default business unit for the header to print.
            hlpStr = deltoCust.getDefaultBU().getCode();
        }
        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 2, ' ');

        hlpStr = "";
        if ((invoiceRouteDepot != null) && (invoiceRouteDepot.getCode() != null)) {
            hlpStr = invoiceRouteDepot.getCode();
        }
        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 2, ' ');

        // Page numbers get 2 columns and keep their leading digits, so page 100 would print '10'.
        hlpStr = String.valueOf(currentPageNumber);
        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }

        returnValue += ABSStringUtils.LeftPad(hlpStr, 2, ' ');

        returnValue += BLANK;
        hlpStr = String.valueOf(ih.getInvoiceNumber());
        if (hlpStr.length() > 6) {
            hlpStr = hlpStr.substring(hlpStr.length() - 6, hlpStr.length());
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 11, ' ');

        hlpStr = "";
        if (ih.getInvoiceComments() != null) {
            hlpStr = ih.getInvoiceComments().trim();
        }
        // Newline characters in the comments become spaces so the comment does not split row 8
        // across text lines.
        hlpStr = hlpStr.replace("\n", " ");
        if (hlpStr.length() > 32) {
            hlpStr = hlpStr.substring(0, 32);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 32, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 20, ' ');

        hlpStr = "";
        // The invoice adjustment reason prints only on settled invoices, cut to 5 characters.
        if ((invoiceIsSettled == true) && (invoiceAdjustmentReasonCode != null)) {
            hlpStr = invoiceAdjustmentReasonCode.getCode();
        }

        if (hlpStr.length() > 5) {
            hlpStr = hlpStr.substring(0, 5);
        }
        returnValue += ABSStringUtils.rightPad(hlpStr, 5, ' ');
        returnValue += " ";

        hlpStr = getCustomerDeliveryScheme();
        if (hlpStr.length() > 4) {
            hlpStr = hlpStr.substring(0, 4);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 4, ' ');

        hlpStr = String.valueOf(currentPageNumber);
        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }

        returnValue += ABSStringUtils.LeftPad(hlpStr, 2, ' ');
        returnValue += CRLF;
        returnValue += CRLF;
        returnValue += CRLF;
        return returnValue;

    }

    /**
     * Prints the four-row page footer. lastPage decides whether totals are real numbers or
     * asterisk placeholders, so only an invoice's final page carries the pre-billed amount,
     * adjustment totals and amount to pay. The collection code, minimum invoice amount, soil
     * ticket count and, for settled invoices, cash collected print on each page.
     */
    private String printReportFooter(InvoiceHeader ih, boolean lastPage) throws ServerArchipelException {
        String returnValue = EMPTY;

        if (!invoiceInitialized) {
            this.initInvoiceData(ih);
        }
        /*---- 1st row ------------------------------ */
        returnValue += CRLF;

        String hlpStr = EMPTY;
        returnValue += ABSStringUtils.rightPad(hlpStr, 83, ' ');

        hlpStr = "";
        if (lastPage) {
            // Pre-billed amount in whole cents, so 123.45 prints '12345'; earlier pages show
            // '********' in the same 8 columns.
            hlpStr = nf0.format((ih.getPreBilledAmount()) * 100);
        } else {
            hlpStr = "********";
        }

        returnValue += ABSStringUtils.LeftPad(hlpStr, 8, ' ');
        hlpStr = "";

        returnValue += ABSStringUtils.rightPad(hlpStr, 19, ' ');

        returnValue += CRLF;

        /*---- 2nd row ------------------------------ */
        String deliveryInstructions = "";
        // Route stop instructions are split over rows 2 and 3 in 36-character pieces: a
        // 50-character text shows characters 1 to 36 on row 2 and 37 to 50 on row 3, and anything
        // past 72 characters is dropped.
        if ((invoiceRouteStop != null) && (invoiceRouteStop.getRoutListInstructions() != null)) {
            deliveryInstructions = invoiceRouteStop.getRoutListInstructions();
        }

        hlpStr = deliveryInstructions.trim();

        if (hlpStr.length() > 36) {
            hlpStr = hlpStr.substring(0, 36);
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 36, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 74, ' ');

        returnValue += CRLF;

        /*---- 3rd row ------------------------------ */
        hlpStr = "";

        if ((deliveryInstructions != null) && (deliveryInstructions.trim().length() > 36)) {
            if (deliveryInstructions.trim().length() > 72) {
                hlpStr = deliveryInstructions.trim().substring(36, 72);
            } else {
                hlpStr = deliveryInstructions.trim().substring(36, deliveryInstructions.trim().length());
            }
        }

        returnValue += ABSStringUtils.rightPad(hlpStr, 36, ' ');
        hlpStr = "";

        returnValue += ABSStringUtils.rightPad(hlpStr, 47, ' ');

        // Adjustment totals appear only on settled invoices; otherwise 27 blanks keep row 3 the
        // same length.
        if (invoiceIsSettled == true) {
            hlpStr = "";

            if (lastPage) {
                // The net adjustment is plus minus minus, in whole cents: plus 3.00 and minus 1.25
                // print '175'. The minus and plus totals follow in 4 columns each.
                double hlpDouble = (ih.getTotalPlusAdjustment() - ih.getTotalMinusAdjustment()) * 100;
                hlpStr = nf0.format(hlpDouble);
            } else {
                hlpStr = "********";
            }
            returnValue += ABSStringUtils.LeftPad(hlpStr, 8, ' ');

            hlpStr = "";
            returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');

            if (lastPage) {
                hlpStr = nf0.format(ih.getTotalMinusAdjustment() * 100);
            } else {
                hlpStr = "****";
            }
            returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');

            returnValue += " ";

            if (lastPage) {
                hlpStr = nf0.format(ih.getTotalPlusAdjustment() * 100);
            } else {
                hlpStr = "****";
            }
            returnValue += ABSStringUtils.LeftPad(hlpStr, 4, ' ');
            hlpStr = "";
            returnValue += ABSStringUtils.rightPad(hlpStr, 3, ' ');

        } else {
            hlpStr = "";
            returnValue += ABSStringUtils.rightPad(hlpStr, 27, ' ');
        }
        returnValue += CRLF;
        returnValue += CRLF;

        /*---- 4th row ------------------------------ */
        String CHG_COD = "CHG";
        // Collection type 1 prints 'COD'; any other value prints 'CHG'.
        if (ih.getRealCollectionType() == 1) {
            CHG_COD = "COD";
        }

        hlpStr = CHG_COD;
        returnValue += ABSStringUtils.rightPad(hlpStr, 3, ' ');
        hlpStr = "";
        if (deltoCust != null) {
            // The delivery customer's minimum invoice amount prints in whole cents; without a
            // delivery customer the field is blank.
            hlpStr = nf0.format(deltoCust.getMinimumInvoiceAmount() * 100);
        }

        returnValue += ABSStringUtils.LeftPad(hlpStr, 6, ' ');
        hlpStr = "";

        returnValue += ABSStringUtils.LeftPad(hlpStr, 3, ' ');
        // The soil ticket count from initInvoiceData keeps its first two digits.
        hlpStr = String.valueOf(this.numberOfPrintedSoilTickets);
        hlpStr = hlpStr.trim();
        if (hlpStr.length() > 2) {
            hlpStr = hlpStr.substring(0, 2);
        }

        returnValue += ABSStringUtils.LeftPad(hlpStr, 2, ' ');

        hlpStr = EMPTY;
        returnValue += ABSStringUtils.rightPad(hlpStr, 52, ' ');

        if (invoiceIsSettled == true) {
            // Cash collected prints only for settled invoices, but on each of their pages, not
            // just the last.
            hlpStr = nf0.format(ih.getCashCollected() * 100);
            returnValue += ABSStringUtils.LeftPad(hlpStr, 7, ' ');
        } else {
            hlpStr = "";
            returnValue += ABSStringUtils.rightPad(hlpStr, 7, ' ');
        }

        hlpStr = EMPTY;
        returnValue += ABSStringUtils.rightPad(hlpStr, 10, ' ');

        // The amount to pay shows on the last page of a settled invoice; earlier pages show
        // asterisks and unsettled invoices show blanks.
        if (invoiceIsSettled == true) {
            if (lastPage) {
                hlpStr = nf0.format(ih.getPayThisAmount() * 100);
            } else {
                hlpStr = "********";
            }
        } else {
            hlpStr = "";
        }
        returnValue += ABSStringUtils.LeftPad(hlpStr, 8, ' ');

        hlpStr = "";
        returnValue += ABSStringUtils.rightPad(hlpStr, 2, ' ');
        returnValue += ABSStringUtils.rightPad(hlpStr, 17, ' ');

        returnValue += CRLF;
        returnValue += CRLF;

        return returnValue;
    }

    /**
     * Orders invoice headers for printing by driving day of week, route number, stop number,
     * debtor number and invoice number, and only the stop comparison follows the direction flag. A
     * missing route control, driving date, route stop, route or debtor counts as 0, so invoices
     * without a driving date sort before dated ones.
     */
    public static class MyInvoiceComparatorOnStop implements Comparator {

        /**
         * Only the stop key uses this flag; the day, route, debtor and invoice keys are compared
         * ascending in every case.
         */
        boolean sortingType = true;// true->ascending, false -> descending on stop number

        MyInvoiceComparatorOnStop(boolean sortingType) {
            this.sortingType = sortingType;
        }

        // order by driving day of week, route number, stop number, debtor number, invoice number
        @Override
        public int compare(Object o1, Object o2) {

            InvoiceHeader invoice1 = (InvoiceHeader) o1;
            InvoiceHeader invoice2 = (InvoiceHeader) o2;

            long type1 = -1;
            long type2 = -1;

            if (invoice1.getRouteControl() != null) {
                if (invoice1.getRouteControl().getDrivingDate() != null) {
                    type1 = ABSDateUtils.getABSDayOfWeek(invoice1.getRouteControl().getDrivingDate());
                } else {
                    type1 = 0;
                }

            } else {
                type1 = 0;
            }

            if (invoice2.getRouteControl() != null) {
                if (invoice2.getRouteControl().getDrivingDate() != null) {
                    type2 = ABSDateUtils.getABSDayOfWeek(invoice2.getRouteControl().getDrivingDate());
                } else {
                    type2 = 0;
                }

            } else {
                type2 = 0;
            }

            // Day of week is the primary key, so a batch spanning several driving days is printed
            // day by day.
            int compValue = compareNumbers(type1, type2);
            if (compValue != 0) {
                return compValue;
            }

            if (invoice1.getRouteStop() != null) {
                if (invoice1.getRouteStop().getRoute() != null) {
                    type1 = invoice1.getRouteStop().getRoute().getRouteNumber();
                } else {
                    type1 = 0;
                }
            } else {
                type1 = 0;
            }

            if (invoice2.getRouteStop() != null) {
                if (invoice2.getRouteStop().getRoute() != null) {
                    type2 = invoice2.getRouteStop().getRoute().getRouteNumber();
                } else {
                    type2 = 0;
                }
            } else {
                type2 = 0;
            }

            compValue = compareNumbers(type1, type2);
            if (compValue != 0) {
                return compValue;
            }

            if (invoice1.getRouteStop() != null) {
                type1 = invoice1.getRouteStop().getStopNumber();
            } else {
                type1 = 0;
            }
            if (invoice2.getRouteStop() != null) {
                type2 = invoice2.getRouteStop().getStopNumber();
            } else {
                type2 = 0;
            }

            // Swapping the arguments reverses only the stop order: with the flag false, stop 20
            // comes before stop 10.
            if (sortingType == true) {
                compValue = compareNumbers(type1, type2);
            } else {
                compValue = compareNumbers(type2, type1);
            }

            if (compValue != 0) {
                return compValue;
            }

            if (invoice1.getDebtor() != null) {
                type1 = invoice1.getDebtor().getNumber();
            } else {
                type1 = 0;
            }
            if (invoice2.getDebtor() != null) {
                type2 = invoice2.getDebtor().getNumber();
            } else {
                type2 = 0;
            }

            compValue = compareNumbers(type1, type2);
            if (compValue != 0) {
                return compValue;
            }

            // Invoice number is the last tie-breaker, so two headers compare equal only when their
            // invoice numbers also match.
            type1 = invoice1.getInvoiceNumber();
            type2 = invoice2.getInvoiceNumber();

            compValue = compareNumbers(type1, type2);

            return compValue;

        }

        /**
         * Compares with relational tests instead of subtracting, so large or negative long values
         * cannot overflow into a wrong sign.
         */
        private int compareNumbers(long n1, long n2) {
            if (n1 == n2) {
                return 0;
            } else {
                return (n1 < n2) ? -1 : 1;
            }
        }

    }

    // Comparator  for sorting invoice lines on printed invoices
    private static class MyInvoiceLineComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            InvoiceLine invoiceLine1 = (InvoiceLine) o1;
            InvoiceLine invoiceLine2 = (InvoiceLine) o2;

            long type1;
            if (invoiceLine1 instanceof InvoiceLineProduct) {
                type1 = invoiceLine1.getLineNumber() * 100 + ((InvoiceLineProduct) invoiceLine1).getInvoiceLineSubType();

            } else {
                type1 = invoiceLine1.getLineNumber() * 100;
            }

            long type2;
            if (invoiceLine2 instanceof InvoiceLineProduct) {
                type2 = invoiceLine2.getLineNumber() * 100 + ((InvoiceLineProduct) invoiceLine2).getInvoiceLineSubType();

            } else {
                type2 = invoiceLine2.getLineNumber() * 100;
            }

            int compValue = compareNumbers(type1, type2);

            return compValue;
        }

        /**
         * Same overflow-free comparison as in MyInvoiceComparatorOnStop.
         */
        private int compareNumbers(long n1, long n2) {
            if (n1 == n2) {
                return 0;
            } else {
                return (n1 < n2) ? -1 : 1;
            }
        }

    }

}
