package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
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
import obvatia.util.SelectionCriteria;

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
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PrintInvoiceToTextFileLeef implements MethodObject {

    public static final String ERROR_FILE_NAME = "PrintInvoiceErrorLog.txt";

    //CONSTANTS
    public static final String EMPTY = "";
    public static final String CRLF = "\r\n";
    public static final String CR = "\r";
    public static final String LF = "\n";

    private static final String TAB = "\t";

    //PRINTING UTILITIES
    private static final String BLANK = " ";
    private static final int TOTAL_LINES_PER_PAGE = 30;

    //INSTANCE VARIABLES
    private ProxyCallbackProgressListenerWithLogger proxyPL;

    //NAME OF THE REPORT FILE
    private String printFileName;
    private File directory = null;
    private java.nio.charset.Charset asciiCharset;
    private int currentPageNumber; //CURRENT PAGE BEING PRINTED

    //CURRENT SESSION OBJECT
    private Session session = AppServer.getCurrentSession();

    //HELPER SERVICE OBJECT
    private HelperService helperService;

    //FILE STREAM OBJECTS
    private FileOutputStream fos;
    private OutputStreamWriter osw;

    //PD INSTANCES
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDBusinessUnit pdBussinesUnit;
    private IPDPlant pdPlant;
    private IPDCustomer pdCustomer;
    private IPDAddress pdAddress;

    private IPDInvoiceLine pdInvoiceLine;
    private IPDReasonCode pdReasonCode;
    private IPDEmployee pdEmployee; //TO GET THE DRIVER NAME
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDDay pdDay;

    //INVOICE HEADER INSTANCE FIELDS
    private boolean invoiceInitialized;
    private NumberFormat nfFixedNumericPrice;
    private NumberFormat nfFixedNumericAmount;

    private NumberFormat nf0;

    private RouteStop invoiceRouteStop;
    private Route invoiceRoute;
    private Depot invoiceRouteDepot;
    private Customer billtoCust;
    private Customer deltoCust;
    private Address billtoAddress;
    private Address deltoAddress;
    private Address invoicePlantAddress;
    private ReasonCode invoiceAdjustmentReasonCode;
    private BusinessUnit invoiceBU;
    private Plant invoicePlant;
    private java.sql.Date invoiceDate;
    private String invoiceDateStr;
    private boolean invoiceIsSettled;
    private double totalCashDelay;
    private String driverName;
    private long prevRouteControlID = -1L;
    private long lastCustID = -1L;
    private java.sql.Date currentDate;
    private double amt00 = 0.0;
    private double amt30 = 0.0;
    private double amt60 = 0.0;
    private double amt90 = 0.0;
    private double amtTotal = 0.0;
    private String customerDeliveryScheme = EMPTY;
    private String generalInvoiceRemark;
    protected String charsetName = "";

    protected boolean isPrintFromStatement = false;

    private InvoiceLineProduct prevPrintedLine = null;

    private ArrayList allDays;
    private java.lang.String printBatchPath = null;

    public void initialize(boolean isPrintFromStatement, ProxyCallbackProgressListenerWithLogger proxyPL) {
        this.printFileName = "DIRECTINVOICE";
        this.printFileName = ABSFileUtils.getReportFileNameTemp("DIRECTINVOICE", session.getWorkstation().getCode());
        this.isPrintFromStatement = isPrintFromStatement;
        this.proxyPL = proxyPL;

        //FORMAT NUMBERS
        this.nfFixedNumericPrice = NumberFormat.getInstance();
        this.nfFixedNumericAmount = NumberFormat.getInstance();

        //ALL THE NUMBERS I WANT TO BE PRINTED WITHOUT DECIMALS
        this.nf0 = NumberFormat.getInstance();
        this.nf0.setMinimumFractionDigits(0);
        this.nf0.setMaximumFractionDigits(0);
        this.nf0.setParseIntegerOnly(true);
        this.nf0.setGroupingUsed(false);

        this.currentDate = new java.sql.Date(System.currentTimeMillis());

        int chset = 0;

        try {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            chset = 0;
        }

        this.charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        this.asciiCharset = java.nio.charset.Charset.forName(this.charsetName);

        try {
            this.printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
            this.printBatchPath = null;
        }
    }    //END OF METHOD

    public void printInvoices(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException {

        try {

            // When printing from a statement, the listener given to initialize is kept and the
            // caller owns its start and end. Otherwise a null callback clears the listener, and a
            // non-null one gets a new proxy for this run.
            if (isPrintFromStatement || pl == null) {

                if (isPrintFromStatement) {} else {
                    this.proxyPL = null;
                }
            } else {

                if (isPrintFromStatement) {} else {
                    proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "DIRECTINVOICE", session, true);
                }
            }    //END OF IF/ELSE I

            if (proxyPL != null && isPrintFromStatement == false) {
                proxyPL.startProcess();
            }    //END OF IF

            printInvoicesOnTrans(proxyPL, invoiceIDList, sortingType, passIDs);
        } catch (ProcessCancelledException pce) {
            ExceptionHandlerServer.handleWithLogOnly(pce, "Printing of ASCII invoices has been canceled by the user!");
            return;
        } catch (Exception ex) {

            if (proxyPL != null) {
                proxyPL.setErrorMessage("Error " + ex.getMessage());
            }

            ExceptionHandlerServer.handle(ex);
            return;
        } finally {

            //CLOSE FILE WRITER AND STREAM
            try {

                if (osw != null) {
                    osw.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {}    //END OF TRY/CATCH

            if (proxyPL != null && isPrintFromStatement == false) {
                proxyPL.endProcess(session);
            }    //END OF IF
        }    //END OF TRY/CATCH/FINALLY
    }    //END OF METHOD

    public void printInvoicesOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, ArrayList invoiceIDList, boolean sortingType, boolean passIDs) throws Exception {

        //CREATE FILE STREAM OBJECTS
        directory = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
        File file = new File(directory, printFileName);
        // createNewFile does nothing if the file already exists. Because file.exists() is then
        // true, the stream opens in append mode and new invoices are added after the earlier
        // content rather than replacing it.
        file.createNewFile();

        fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
        osw = new OutputStreamWriter(fos, asciiCharset);

        InvoiceHeader ih;
        ArrayList invoicesList = new ArrayList();

        int listSize = invoiceIDList.size();

        for (int k = 0; k < listSize; k++) {
            long invID = ((Long) (invoiceIDList.get(k))).longValue();

            ih = null;

            // With passIDs false each list entry is an invoice number that is looked up, and a
            // number with no invoice is skipped. With passIDs true each entry is used as the
            // invoice ID directly. Either way every entry must be a Long, or the cast throws.
            if (passIDs == false) {
                ih = pdInvoiceHeader.getInvoiceHeaderByNumber(invID);
            } else {
                ih = new InvoiceHeader(invID);
            }

            if (ih != null) {
                pdInvoiceHeader.load(ih);
                pdInvoiceHeader.getInvoiceExtraInfo(ih);

                invoicesList.add(ih);
            }    //END OF IF
        }    //END OF FOR

        //SORT INVOICES
        if ((invoicesList != null) && (!isPrintFromStatement)) {
            Collections.sort(invoicesList, new MyInvoiceComparatorOnStop(sortingType));
        }    //END OF IF I

        //SET BAR VALUE
        if (proxyPL != null) {

            // Statement printing runs inside a larger process, so it fills the sub-unit bar and
            // leaves the main bar to the caller.
            if (!isPrintFromStatement) {
                proxyPL.setNoOfUnitsBar(invoicesList.size());
            } else {
                proxyPL.setNoOfSubunitsBar(invoicesList.size());
            }    //END OF IF/ELSE III
        }    //END OF IF II

        // Loaded once per run and read by getDayCode for the route messages and the header day
        // code.
        allDays = pdDay.getCollection(null);

        //PRINT THE INVOICES
        Iterator invIterator = invoicesList.iterator();
        List invoiceLines;
        String sbuff;

        int totalInvoices = invoicesList.size();

        int cou = 0;
        long currentRouteNr;
        long prevRouteNr = -1L;
        String msg1;
        String msg2;
        boolean firstNotLinked = true;

        while (invIterator.hasNext()) {

            ih = (InvoiceHeader) invIterator.next();

            cou++;

            currentRouteNr = 0;

            if (proxyPL != null) {

                if ((ih.getRouteStop() != null) && (ih.getRouteStop().getRoute() != null)) {
                    currentRouteNr = ih.getRouteStop().getRoute().getRouteNumber();

                    // The route heading is shown only when the route number changes. Resetting
                    // firstNotLinked means the "not linked" heading is shown again if unlinked
                    // invoices come after another route.
                    if (currentRouteNr != prevRouteNr) {
                        msg1 = "Process Route " + ABSStringUtils.LeftPad(nf0.format(currentRouteNr), 6, ' ');

                        if (ih.getRouteControl() != null) {
                            msg1 += " , " + getDayCode(ABSDateUtils.getABSDayOfWeek(ih.getRouteControl().getDrivingDate()));
                        }    //END OF IF

                        proxyPL.setMessage(msg1);

                        prevRouteNr = currentRouteNr;

                        firstNotLinked = true;
                    }    //END OF IF C
                } else if (firstNotLinked == true) {
                    msg1 = "Process invoices not linked to a route";
                    proxyPL.setMessage(msg1);

                    firstNotLinked = false;
                }    //END OF IF/ELSE B

                msg2 = "\tPrinting invoice: " + ABSStringUtils.LeftPad(nf0.format(ih.getInvoiceNumber()), 20, ' ');

                proxyPL.setMessage(msg2);
            }    //END OF IF A

            // Details are loaded only here, one invoice at a time, and the lines are cleared and
            // the header removed from the list after writing. This keeps only one invoice's lines
            // in memory at a time.
            pdInvoiceHeader.loadDetails(ih);

            //SORT INVOICE LINES
            invoiceLines = ih.getInvoiceLines();

            if (invoiceLines != null) {
                // The grouping in printInvoice compares each line with the next one, so lines with
                // the same line number must be next to each other, and product lines must be
                // ordered by subtype within that number.
                Collections.sort(invoiceLines, new MyInvoiceLineComparator());
            }    //END OF IF V

            //FORMAT INVOICE
            sbuff = printInvoice(ih, invoiceLines);

            //WRITE INVOICE INTO TEXT FILE
            osw.write(sbuff);

            if (proxyPL != null) {

                if (isPrintFromStatement == false) {
                    proxyPL.incrementBar();
                } else {
                    proxyPL.incrementSubUnitsBar();
                }
            }    //END OF IF

            if (invoiceLines != null) {
                invoiceLines.clear();
            }    //END OF IF VII

            // Removing the header that was just printed is allowed through the iterator and frees
            // it during long runs.
            invIterator.remove();
        }    //END OF WHILE

        //ONCE ALL INVOICES ARE PRINTED, CLOSE THE WRITER AND STREAM
        if (osw != null) {
            osw.close();
        }

        if (fos != null) {
            fos.close();
        }

        if (proxyPL != null) {
            String msgTotal = "Total invoices printed: " + ABSStringUtils.LeftPad(nf0.format(cou), 12, ' ');

            proxyPL.setMessage(msgTotal);
        }

        //NOW RENAME WORKING FILE TO FINAL FILE NAME
        printFileName = printFileName.replace(".~~~", ".TXT");

        File fdest = new File(directory, printFileName);

        file.renameTo(fdest);

        // Nothing is sent to the printer when no invoice was found.
        if (cou > 0) {
            PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath,
                    session.getWorkstation().getCode(), "DIRECTINVOICE", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
        }
    }    //END OF METHOD

    /**
     * Builds the full text of one invoice: a header, up to 30 detail lines per page, and a footer
     * on each page. Type 18 (tax) lines are taken out of invLines and folded into one summary line
     * printed after the details. This changes the caller's list.
     */
    private String printInvoice(InvoiceHeader ih, List invLines) throws ServerArchipelException {

        String sbuf = EMPTY;

        invoiceInitialized = false;

        //INITIALIZE SOME FIELDS USED FOR EVERY INVOICE-RELATED DATA
        initInvoiceData(ih);

        //HERE I DETERMINE THE TOTAL NUMBER OF LINES PER INVOICE TO BE PRINTED BASED ON THE FACT THAT THE EVENTUAL PROMOTION AND
        //LOSS OR REPLACEMENTS LINES MUST BE PRINTED UNDER THE NORMAL PRODUCT LINE, THEREFORE THE NUMBER OF LINES USED BY THEM SHOULD NOT ALTER THE TOTAL.
        int totalPrintedLinesPerInvoice = 0;

        double maxCashDelayAmount = 0.0;
        totalCashDelay = 0.0;

        ArrayList taxLines = new ArrayList();
        String stateCode = "";
        int maxLineNr = -1;

        double sumTaxAmounts = 0.0;
        double sumBilledQty = 0.0;

        InvoiceLine taxInvoiceLine = null;

        Iterator itt = invLines.iterator();

        InvoiceLine ilt;

        while (itt.hasNext()) {
            ilt = (InvoiceLine) itt.next();

            // Type 18 lines are tax lines. The state code comes from the tax line with the highest
            // line number. Only lines with isExtend add to the amount, but every tax line adds to
            // the quantity.
            if (ilt.getInvoiceLineType().getType() == 18) {
                taxLines.add(ilt); //STORE TAX LINE
                if (maxLineNr < ilt.getLineNumber()) {
                    stateCode = ilt.getCode();
                    maxLineNr = ilt.getLineNumber();
                }    //END OF IF

                if (ilt.isExtend()) { //DONT COUNT MISC ONES !
                    sumTaxAmounts += ilt.getAmount();
                }    //END OF IF

                sumBilledQty += ilt.getBilledQty();

                itt.remove(); //DELETE COMPLETELY
            }    //END OF IF
        }    //END OF WHILE

        //ANY TAXES?
        if (taxLines.isEmpty() == false) {

            itt = taxLines.iterator();

            boolean hasLocalTaxes = false;

            // A tax line whose code differs from the state code marks local taxes. Example: codes
            // "NY", "NY", "NYC" with "NY" last gives "NY STATE TAX + LOCAL TAX".
            while (itt.hasNext() && hasLocalTaxes == false) {
                ilt = (InvoiceLine) itt.next();

                if (ilt.getCode().equals(stateCode) == false) {
                    hasLocalTaxes = true;
                }    //END OF IF
            }    //END OF WHILE

            taxInvoiceLine = new InvoiceLineVarious();
            taxInvoiceLine.setCode(stateCode);

            String hlpStr = stateCode + " STATE TAX " + (hasLocalTaxes == true ? "+ LOCAL TAX" : "");
            taxInvoiceLine.setDescription(hlpStr);
            taxInvoiceLine.setAmount(sumTaxAmounts);
            taxInvoiceLine.setBilledQty(sumBilledQty);
        }    //END OF IF

        //NOW I CAN INITIALIZE THE TOTAL LINES USED IN OTHER FUNCTIONS
        int numberOfLines = invLines.size();

        // An empty invoice still counts as one line, so a single page with header and footer is
        // printed.
        if (numberOfLines == 0) {
            totalPrintedLinesPerInvoice = 1;
        } else {

            for (int k = 0; k < numberOfLines - 1; k++) {

                InvoiceLine i1 = (InvoiceLine) invLines.get(k);
                InvoiceLine i2 = (InvoiceLine) invLines.get(k + 1);

                // Lines that share a line number print as one row, following the same rules as the
                // print loop below: product lines with the same subtype are merged, and a
                // non-product line followed by a various line is merged into it. Every other
                // neighbour pair adds one printed row.
                if (i1.getLineNumber() == i2.getLineNumber()) {

                    if (i1 instanceof InvoiceLineProduct) {

                        if (i2 instanceof InvoiceLineProduct) {
                            long t1 = ((InvoiceLineProduct) i1).getInvoiceLineSubType();
                            long t2 = ((InvoiceLineProduct) i2).getInvoiceLineSubType();

                            if (t1 != t2) {
                                totalPrintedLinesPerInvoice++;
                            }    //END OF IF
                        } else {
                            totalPrintedLinesPerInvoice++;
                        }    //END OF IF/ELSE II
                    } else if (i2 instanceof InvoiceLineVarious) {
                        //DONT COUNT THIS ONE
                    } else {
                        totalPrintedLinesPerInvoice++;
                    }    //END OF IF/ELSE I
                } else {
                    totalPrintedLinesPerInvoice++;
                }    //END OF IF/ELSE

                //SEARCH FOR SUM OF CASH DELAY
                if (i1.getInvoiceLineType().getType() == 14) {
                    totalCashDelay += i1.getAmount();

                    if (i1.getAmount() > 0.0) {

                        if (maxCashDelayAmount < i1.getAmount()) {
                            maxCashDelayAmount = i1.getAmount();
                        }    //END OF IF
                    } else {

                        if (maxCashDelayAmount < -1.0 * i1.getAmount()) {
                            maxCashDelayAmount = -1.0 * i1.getAmount();
                        }    //END OF IF
                    }    //END OF IF/ELSE II

                }    //END OF IF I
            }    //END OF FOR

            // This adds the last line, which the pairwise loop does not count as the first of a
            // pair.
            totalPrintedLinesPerInvoice++;

            InvoiceLine i2 = (InvoiceLine) invLines.get(numberOfLines - 1);

            //ONE LAST CHECK FOR CASH DELAY
            if (i2.getInvoiceLineType().getType() == 14) {
                totalCashDelay += i2.getAmount();

                if (i2.getAmount() > 0.0) {

                    if (maxCashDelayAmount < i2.getAmount()) {
                        maxCashDelayAmount = i2.getAmount();
                    }    //END OF IF
                } else {

                    if (maxCashDelayAmount < -1.0 * i2.getAmount()) {
                        maxCashDelayAmount = -1.0 * i2.getAmount();
                    }    //END OF IF
                }    //END OF IF/ELSE II

            }    //END OF IF
        }    //END OF IF B

        if (taxLines.isEmpty() == false) {
            totalPrintedLinesPerInvoice++; //INCREASE ONE FOR SUMMARY LINE
        }    //END OF IF

        // Example: 29 rows add 1 for the subtotal, making 30, while exactly 30 rows add nothing.
        if (totalPrintedLinesPerInvoice % TOTAL_LINES_PER_PAGE != 0) {
            totalPrintedLinesPerInvoice++; //INCREASE ONE MORE LINE BECAUSE OF PRINTED SUBTOTAL AMOUNT
        }    //END OF IF

        //SOME HELPERS
        String hlp = "";

        InvoiceLine currentInvoiceLine, nextInvoiceLine;

        Long qtyColumn = null;

        double sumAmount = 0.0;
        double sumAdjBilledQty = 0.0;
        double sumMinusAdj = 0.0;
        double sumPlusAdj = 0.0;
        double sumTaxPercentage = 0.0;

        //PAGING HELPER - TIL 30 LINES PER PAGE ALL ON SEPARATE ITEMS
        int totalLinesPrintedPerPage = 0;

        //RESET CURRENT PAGE NUMBER
        currentPageNumber = 0;

        sbuf += printReportHeader(ih);

        int currentLine = 0;

        // Merged lines only add to the running sums and do not print. The line that ends a group
        // prints, using the sums of the lines before it, and then all sums are reset. The
        // adjusted-quantity and adjustment sums are reset but are not passed on to printing.
        while (currentLine < numberOfLines) {

            currentInvoiceLine = (InvoiceLine) invLines.get(currentLine);

            if (currentLine != (numberOfLines - 1)) {
                nextInvoiceLine = (InvoiceLine) invLines.get(currentLine + 1);

                if (currentInvoiceLine.getLineNumber() == nextInvoiceLine.getLineNumber()) {

                    if (currentInvoiceLine instanceof InvoiceLineProduct) {

                        if (nextInvoiceLine instanceof InvoiceLineProduct) {
                            long t1 = ((InvoiceLineProduct) currentInvoiceLine).getInvoiceLineSubType();
                            long t2 = ((InvoiceLineProduct) nextInvoiceLine).getInvoiceLineSubType();

                            if (t1 != t2) {
                                sbuf += printInvoiceLine(currentInvoiceLine, sumAmount, sumTaxPercentage, ih.isTaxable(), maxCashDelayAmount);

                                sumAmount = 0.0;
                                sumAdjBilledQty = 0.0;
                                sumMinusAdj = 0.0;
                                sumPlusAdj = 0.0;

                                sumTaxPercentage = 0.0;

                                totalLinesPrintedPerPage++;
                            } else {
                                sumAmount += currentInvoiceLine.getAmount();
                                sumAdjBilledQty += currentInvoiceLine.getAdjustmentBilledQty();

                                if (currentInvoiceLine.getAmount() < currentInvoiceLine.getAdjustmentAmount()) {
                                    sumPlusAdj += (currentInvoiceLine.getAdjustmentAmount() - currentInvoiceLine.getAmount());
                                } else {
                                    sumMinusAdj += (currentInvoiceLine.getAmount() - currentInvoiceLine.getAdjustmentAmount());
                                }    //END OF IF/ELSE VI

                            }    //END OF IF/ELSE IV
                        } else {
                            sbuf += printInvoiceLine(currentInvoiceLine, sumAmount, sumTaxPercentage, ih.isTaxable(), maxCashDelayAmount);

                            sumAmount = 0.0;
                            sumAdjBilledQty = 0.0;
                            sumMinusAdj = 0.0;
                            sumPlusAdj = 0.0;
                            sumTaxPercentage = 0.0;

                            totalLinesPrintedPerPage++;
                        }    //END OF IF/ELSE III

                    } else if (nextInvoiceLine instanceof InvoiceLineVarious) {

                        // -999.0 marks a percentage that is not set, so it is left out of the sum.
                        if (((InvoiceLineVarious) currentInvoiceLine).getPercentage() != -999.0) {
                            sumTaxPercentage += ((InvoiceLineVarious) currentInvoiceLine).getPercentage();
                        }    //END OF IF

                        sumAmount += currentInvoiceLine.getAmount();
                        sumAdjBilledQty += currentInvoiceLine.getAdjustmentBilledQty();

                        if (currentInvoiceLine.getAmount() < currentInvoiceLine.getAdjustmentAmount()) {
                            sumPlusAdj += (currentInvoiceLine.getAdjustmentAmount() - currentInvoiceLine.getAmount());
                        } else {
                            sumMinusAdj += (currentInvoiceLine.getAmount() - currentInvoiceLine.getAdjustmentAmount());
                        }    //END OF IF/ELSE V
                    } else {
                        sbuf += printInvoiceLine(currentInvoiceLine, sumAmount, sumTaxPercentage, ih.isTaxable(), maxCashDelayAmount);

                        sumAmount = 0.0;
                        sumAdjBilledQty = 0.0;
                        sumMinusAdj = 0.0;
                        sumPlusAdj = 0.0;

                        sumTaxPercentage = 0.0;

                        totalLinesPrintedPerPage++;
                    }    //END OF IF/ELSE II
                } else {
                    sbuf += printInvoiceLine(currentInvoiceLine, sumAmount, sumTaxPercentage, ih.isTaxable(), maxCashDelayAmount);

                    sumAmount = 0.0;
                    sumAdjBilledQty = 0.0;
                    sumMinusAdj = 0.0;
                    sumPlusAdj = 0.0;
                    sumTaxPercentage = 0.0;

                    totalLinesPrintedPerPage++;
                }    //END OF IF/ELSE I
            } else {
                sbuf += printInvoiceLine(currentInvoiceLine, sumAmount, sumTaxPercentage, ih.isTaxable(), maxCashDelayAmount);

                sumAmount = 0.0;
                sumAdjBilledQty = 0.0;
                sumMinusAdj = 0.0;
                sumPlusAdj = 0.0;
                sumTaxPercentage = 0.0;

                totalLinesPrintedPerPage++;
            }    //END OF IF/ELSE

            currentLine++;

            //CHECK IF TOTAL LINES REACHED
            if (totalLinesPrintedPerPage == TOTAL_LINES_PER_PAGE) {

                if (taxLines.isEmpty() == false) {
                    sbuf += printReportFooter(ih, currentLine == (numberOfLines + 1));
                } else {
                    sbuf += printReportFooter(ih, currentLine == (numberOfLines));
                }    //END OF IF

                //RESET NUMBER OF LINES PRINTED
                totalLinesPrintedPerPage = 0;

                //CHECK ALSO IF WE HAVE MORE LINES TO PRINT I.E. IF THE CURRENT LINE IS THE LAST ONE PRINT  OUT THE SUMMARY
                if ((currentLine >= numberOfLines) && !((currentLine == numberOfLines) && (taxLines.isEmpty() == false))) {

                    //THEN BREAK LOOP , SINCE I ALREADY COVERED ALL THE LINES
                    continue;
                } else {
                    //START PRINTING AGAIN
                    sbuf += printReportHeader(ih);
                }    //END OF IF/ELSE I

            }    //END OF IF C

        }    //END OF WHILE A

        if (taxLines.isEmpty() == false) {

            //THEN PRINT THAT LINE
            sbuf += printTaxLine(taxInvoiceLine);

            totalLinesPrintedPerPage++;
        }    //END OF IF

        //ADD EMPTY LINES TO FILL UP THE PAGE IF WE STILL HAVEN'T ...
        if ((totalLinesPrintedPerPage > 0) || (numberOfLines == 0)) {

            sbuf += printExtraEmptyLines(totalLinesPrintedPerPage);
            sbuf += printReportFooter(ih, true);
        }    //END OF IF

        return sbuf;
    }    //END OF FUNCTION

    /**
     * Returns one CRLF for each row still free on the page. Example: 12 rows printed gives 18
     * empty lines, and 30 or more gives none.
     */
    private String printExtraEmptyLines(int totalLinesPrintedPerPage) {

        StringBuilder returnValue = new StringBuilder(EMPTY);

        for (int k = totalLinesPrintedPerPage + 1; k <= TOTAL_LINES_PER_PAGE; k++) {
            ABSStringUtils.concatenateStringsToStringBuilder(returnValue, 
                new String[] {CRLF});
        }    //END OF FOR

        return returnValue.toString();
    }    //END OF METHOD

    /**
     * Returns the 29-character adjustment column. It is blank unless the invoice is settled and
     * the line has a reason code. The widths 1+4+1+3+1+8+1+8+2 add up to 29.
     */
    private String printLineAdjustments(ReasonCode adjReasonCode, double adjBilledQty, double minusAdj, double plusAdj) throws ServerArchipelException {

        String hlp = EMPTY;
        String returnValue = EMPTY;

        String adjCode = EMPTY;

        if (adjReasonCode != null) {
            pdReasonCode.loadInfo(adjReasonCode);
        }    //END OF IF

        if (adjReasonCode != null) {
            adjCode = adjReasonCode.getCode();
        }    //END OF IF

        if ((invoiceIsSettled == false) || (adjReasonCode == null)) {
            returnValue += formatString(EMPTY, 29);
            return returnValue;
        }    //END OF IF

        returnValue = formatString(EMPTY, 1);

        //ADJUSTED BILLED QUANTITY
        returnValue += formatNumber((long) adjBilledQty, 4, false, false);
        returnValue += formatString(EMPTY, 1);

        returnValue += formatString(adjCode, 3);
        returnValue += formatString(EMPTY, 1);

        returnValue += formatAmount(minusAdj, 8, true);
        returnValue += formatString(EMPTY, 1);

        returnValue += formatAmount(plusAdj, 8, true);
        returnValue += formatString(EMPTY, 2);

        return returnValue;
    }    //END OF METHOD

    /**
     * The indent matches the column layout of printInvoiceLine. Statement printing replaces the
     * leading columns with 35 blanks, and otherwise the 29 blanks plus the 6-character code fill
     * the same leading width.
     */
    private String printTaxLine(InvoiceLine il) {

        String returnValue = EMPTY;

        if (isPrintFromStatement) {
            returnValue = formatString(EMPTY, 35);
        } else {
            //INDENT LINE
            returnValue = formatString(EMPTY, 20 + 1 + 4 + 1 + 2 + 1);
            returnValue += formatString(il.getCode(), 6);
        }    //END OF IF I

        returnValue += formatString(EMPTY, 21);
        returnValue += formatString(il.getDescription(), 41);
        returnValue += formatString(EMPTY, 7);

        returnValue += formatNumber((long) (il.getBilledQty()), 5, false, false);
        returnValue += formatString(EMPTY, 1 + 8 + 1);
        returnValue += formatAmount(il.getAmount(), 9, true);
        returnValue += formatString(EMPTY, 1);
        returnValue += formatString("N", 1);
        returnValue += formatString(EMPTY, 33);
        returnValue += CRLF;

        return returnValue;
    }    //END OF METHOD

    /**
     * Formats one fixed-width detail row, ending in CRLF. Every field is padded or cut to its
     * width so the columns stay aligned on preprinted forms. Missing values print as blanks, and
     * -999 is treated as "not set" throughout.
     */
    private String printInvoiceLine(InvoiceLine il, double sumAmount, double sumTaxPercentage, boolean headerIsTaxable, double maxCashDelayAmount) throws ServerArchipelException {

        String returnValue = EMPTY;

        pdInvoiceLine.load(il);

        NumberFormat nf2 = NumberFormat.getInstance();
        nf2.setMaximumFractionDigits(2);
        nf2.setMinimumFractionDigits(2);

        NumberFormat nf1 = NumberFormat.getInstance();
        nf1.setMaximumFractionDigits(1);
        nf1.setMinimumFractionDigits(1);

        int lineNumber = il.getLineNumber();

        double plusAdjustment = 0.0;
        double minusAdjustment = 0.0;

        // Adjustment amounts are shown only for settled invoices. The difference goes to plus when
        // the adjusted amount is higher and to minus otherwise.
        if (invoiceIsSettled == true) {

            if (il.getAmount() < il.getAdjustmentAmount()) {
                plusAdjustment = (il.getAdjustmentAmount() - il.getAmount());
                minusAdjustment = 0.0;
            } else {
                plusAdjustment = 0.0;
                minusAdjustment = (il.getAmount() - il.getAdjustmentAmount());
            }    //END OF IF/ELSE II

        }    //END OF IF I

        InvoiceLineProduct ilp = null;
        InvoiceLineVarious ilv = null;

        ProductListPerCustomer plpc = null;

        boolean hasWearer = false;
        String wearerName = "";
        long wearerNumber = 0L;

        if (il instanceof InvoiceLineProduct) {
            ilp = (InvoiceLineProduct) il;

            if ((ilp.getProduct() != null) && (ilp.getSizeDefinition() != null)) {

                long finMethID = (ilp.getFinishingMethod() == null ? -1L : ilp.getFinishingMethod().getID());
                plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceDate, deltoCust.getID(), ilp.getProduct().getID(), ilp.getSizeDefinition().getID(), finMethID);
            }    //END OF IF

            //GET WEARER INFO
            if (ilp.getWearerEmployment() != null) {
                hasWearer = true;

                wearerName = ilp.getWearerEmployment().getWearer().getFullName().trim();
                wearerNumber = ilp.getWearerEmployment().getWearer().getWearerNumber();
            }    //END OF IF

        }    //END OF IF

        double percentage = 0.0;

        if (il instanceof InvoiceLineVarious) {
            ilv = (InvoiceLineVarious) il;

            if (ilv.getPercentage() != -999.0) {
                percentage = ilv.getPercentage();
            }    //END OF IF

            if (il.getInvoiceLineType().getType() == 18) {
                percentage += sumTaxPercentage;
            }    //END OF IF

        }    //END OF IF

        double lineAmount = il.getAmount();

        //FOR THE REPLENISHMENT SUBTYPE - ADD THE AMOUNTS OF THE PREVIOUS GROUPED LINES
        if ((il.getInvoiceLineType().getType() == 1) && (il.getInvoiceLineSubType() == 2L)) {
            lineAmount += sumAmount;
        }    //END OF IF

        boolean printInvetory = true;

        // The inventory quantity is left blank when this product line has the same product, size
        // and inventory as the line printed just before it, so it shows once per run of identical
        // rows. Any line that is not a product line resets the comparison.
        if ((il.getInvoiceLineType().getType() == 1) && (ilp != null) && (ilp.getProduct() != null) && (ilp.getSizeDefinition() != null)) {

            if (prevPrintedLine != null) {
                printInvetory = ((ilp.getProduct().getID() == prevPrintedLine.getProduct().getID())
                        && (ilp.getSizeDefinition().getID() == prevPrintedLine.getSizeDefinition().getID())
                        && (ilp.getInventoryQty() == prevPrintedLine.getInventoryQty()));

                printInvetory = !printInvetory;
            }    //END OF IF

            // A copy is kept so later changes to the line do not change the comparison. The field
            // is an instance field and is not reset between invoices, so the first line of one
            // invoice is compared with the last line of the invoice before it.
            prevPrintedLine = ilp.makeCopy();
        } else {
            prevPrintedLine = null;
        }    //END OF IF/ELSE

        if (isPrintFromStatement) {
            returnValue = formatString(EMPTY, 35);
        } else {

            //DELIVERY SCHEME CODE
            returnValue = formatString(EMPTY, 2);

            if (ilp != null) {
                returnValue += formatString(ilp.getDeliverySchemeCode(), 2);
            } else {
                returnValue += formatString(EMPTY, 2);
            }    //END OF IF/ELSE

            returnValue += formatString(EMPTY, 1);

            //MIN PERCENTAGE
            if ((ilp != null) && (ilp.getMinPercentage() != -999.0) && (ilp.getMinPercentage() > 0.0)) {
                returnValue += formatString(ABSStringUtils.LeftPad(nf1.format(ilp.getMinPercentage()), 4, ' '), 4);
            } else {
                returnValue += formatString(EMPTY, 4);
            }    //END OF IF/ELSE I

            returnValue += formatString(EMPTY, 1);

            //THEN SOURCE PERCENTAGE
            String hlp = EMPTY;

            if (plpc != null) {

                if ((plpc.getSrcMethod() == 2) && (plpc.getSrcPercentageInventory() > 0.0)) {
                    hlp = nf1.format(plpc.getSrcPercentageInventory());
                }    //END OF IF A

                if ((plpc.getSrcMethod() == 1) && (plpc.getSrcPercentageSoilCount() > 0.0)) {
                    hlp = nf1.format(plpc.getSrcPercentageSoilCount());
                }    //END OF IF B

            }    //END OF IF C

            returnValue += formatString(ABSStringUtils.LeftPad(hlp, 4, ' '), 4);

            returnValue += formatString(EMPTY, 1);

            //SOIL
            if ((ilp != null) && (ilp.getSoil1() != -999L)) {
                returnValue += formatNumber((long) ilp.getSoil1(), 5, false, false);
            } else {
                returnValue += formatString(EMPTY, 5);
            }    //END OF IF/ELSE

            returnValue += formatString(EMPTY, 1);

            if ((ilp != null) && (ilp.getSoilAverage() != -999.0)) {
                returnValue += formatNumber((long) ilp.getSoilAverage(), 5, false, false);
            } else {
                returnValue += formatString(EMPTY, 5);
            }    //END OF IF/ELSE

            returnValue += formatString(EMPTY, 1);

            //BILLING METHOD
            if (plpc != null) {
                returnValue += formatNumber((long) plpc.getBillingMethod(), 1, false, false);
            } else {
                returnValue += formatString(EMPTY, 1);
            }    //END OF IF/ELSE

            returnValue += formatString(EMPTY, 1);

            //CODE
            returnValue += formatString(il.getCode(), 6);

        }    //END OF IF MG

        //SIZE
        returnValue += formatString(EMPTY, 1);

        if ((ilp != null) && (ilp.getSizeDefinition() != null)) {
            returnValue += formatString(ilp.getSizeDefinition().getCode(), 8);
        } else {
            returnValue += formatString(EMPTY, 8);
        }    //END OF IF/ELSE

        returnValue += formatString(EMPTY, 1);

        //WEARER NUMBER
        if (hasWearer) {
            returnValue += formatNumber(wearerNumber, 4, false, false);
        } else {
            returnValue += formatString(EMPTY, 4);
        }    //END OF IF I

        returnValue += formatString(EMPTY, 1);

        //DELIVERED QTY
        if ((ilp != null) && (ilp.getDeliveredQty() != -999.0)) {
            returnValue += formatNumber((long) ilp.getDeliveredQty(), 5, false, false);
        } else {
            returnValue += formatString(EMPTY, 5);
        }    //END OF IF/ELSE

        returnValue += formatString(EMPTY, 1);

        //DESCRIPTION AND WEARER
        String desc = il.getDescription();

        //LOSS OR REPLACEMENT INDICATION
        if (il.getInvoiceLineType().getType() == 9) {
            desc = "LOSS: " + desc;
        } else if (il.getInvoiceLineType().getType() == 8) {
            desc = "REPL: " + desc;
        }    //END OF IF/ELSE II

        //CHECK FOR TYPE INDICATION
        if (il.getInvoiceLineType().getType() == 14) {

            if (desc == null) {
                desc = EMPTY;
            }    //END OF IF

            desc = desc.trim();

            String amtStr = formatAmount(lineAmount, 20).trim();
            String amtMaxStr = formatAmount(maxCashDelayAmount, 20).trim();

            desc += (formatString(EMPTY, 2) + formatAmount(lineAmount, amtMaxStr.length() + 1));
        }    //END OF IF II

        // When a wearer is present, the 41-character description column is split into 25 for the
        // description, 1 blank, and 15 for the wearer name.
        if (hasWearer) {
            returnValue += formatString(desc, 25);
            returnValue += formatString(EMPTY, 1);
            returnValue += formatString(wearerName, 15);
        } else {
            returnValue += formatString(desc, 41);
        }    //END OF IF/ELSE

        returnValue += formatString(EMPTY, 1);

        //THEN INITIAL INV
        if ((ilp != null) && printInvetory) {
            returnValue += formatNumber((long) ilp.getInventoryQty(), 5, false, false);
        } else {
            returnValue += formatString(EMPTY, 5);
        }    //END OF IF I

        returnValue += formatString(EMPTY, 1);

        //THEN BILLED QTY
        returnValue += formatNumber((long) (il.getBilledQty()), 5, false, false);
        returnValue += formatString(EMPTY, 1);

        returnValue += formatPrice(il.getPrice(), 8);
        returnValue += formatString(EMPTY, 1);

        if (il.isExtend()) {
            returnValue += formatAmount(lineAmount, 9);
        } else {
            returnValue += formatString(EMPTY, 9);
        }    //END OF IF/ELSE II

        returnValue += formatString(EMPTY, 1);

        //THEN TAXABLE
        String hlp = "N";

        // Y only when the invoice header is taxable and the line has a tax group.
        if ((headerIsTaxable == true) && (il.getTaxGroup() != null)) {
            hlp = "Y";
        }    //END OF IF I

        returnValue += formatString(hlp, 1);

        //THEN ADJUSTMENTS
        returnValue += printLineAdjustments(il.getAdjustmentReason(), il.getAdjustmentBilledQty(), minusAdjustment, plusAdjustment);

        //THEN LINE NUMBER
        //PRINT LINE NUMBER FOR  16,17,18 as empty
        if ((il.getInvoiceLineType().getType() >= 16)
                && (il.getInvoiceLineType().getType() <= 18)
                ) {
            returnValue += formatString(EMPTY, 4);
        } else {
            returnValue += formatNumber((long) lineNumber, 4, false, false);
        }    //END OF IF/ELSE

        returnValue += (CRLF);

        return returnValue;
    }    //END OF METHOD

    /**
     * Returns the code of the delivery scheme with the lowest frequency. The first one wins on a
     * tie, and the result is empty when there is no customer or no schemes.
     */
    private String getCustomerDeliveryScheme() {

        String minDelSchemeCode = EMPTY;

        if (deltoCust == null) {
            return minDelSchemeCode;
        }    //END OF IF I

        List delSchemes = deltoCust.getAllDeliverySchemes();

        if (delSchemes != null) {

            int minFreq = 999999;

            Iterator it = delSchemes.iterator();

            while (it.hasNext()) {

                CustomerDeliveryScheme cds = (CustomerDeliveryScheme) it.next();

                if (cds.getFrequency() < minFreq) {
                    minDelSchemeCode = cds.getCode();
                    minFreq = cds.getFrequency();
                }    //END OF IF

            }    //END OF WHILE II

        }    //END OF IF II

        return minDelSchemeCode;
    }    //END OF METHOD

    /**
     * Returns a 20-character field with each day's delivery type for days 1 to 5. Each day takes 3
     * blanks and 1 character. Days 6 and 7 are stored but not printed. Day numbers outside 1 to 7
     * throw an index error.
     */
    private String getCustomerDeliveryDays() throws ServerArchipelException {

        StringBuilder returnValue = new StringBuilder(EMPTY);

        char[] custDelDays = {' ', ' ', ' ', ' ', ' ', ' ', ' '};

        if (deltoCust == null) {
            return formatString(EMPTY, 20);
        }    //END OF IF I

        ArrayList customerDeliveryDays = pdCustomer.getAllDeliveryDays(deltoCust.getID(), 1);

        if ((customerDeliveryDays != null) && (!customerDeliveryDays.isEmpty())) {

            Iterator it = customerDeliveryDays.iterator();

            while (it.hasNext()) {
                DeliveryDay delDay = (DeliveryDay) it.next();

                custDelDays[delDay.getDayNumber() - 1] = delDay.getDeliveryType();
            }    //END OF WHILE

            //NOW PREPARE STRING
            returnValue = new StringBuilder(EMPTY);

            for (int k = 0; k < 5; k++) {
                ABSStringUtils.concatenateStringsToStringBuilder(returnValue, 
                    new String[] {formatString(EMPTY, 3) + formatString(String.valueOf(custDelDays[k]), 1)});
            }    //END OF FOR
        } else {
            return formatString(EMPTY, 20);
        }    //END OF IF/ELSE II

        return returnValue.toString();
    }    //END OF METHOD

    /**
     * Loads everything that the header and footer of this invoice read. The driver name is looked
     * up again only when the route control changes from the invoice before. AR ageing is worked
     * out again only when the debtor changes, so consecutive invoices of the same debtor reuse the
     * same aged totals.
     */
    private void initInvoiceData(InvoiceHeader ih) throws ServerArchipelException {

        //GET DRIVERS NAMES
        if (ih.getRouteControl() != null) {

            if (prevRouteControlID != ih.getRouteControl().getID()) {
                Employee driver = pdEmployee.getRCDriver(ih.getRouteControl().getID());

                if (driver != null) {
                    driverName = driver.getName();
                } else {
                    driverName = EMPTY;
                }    //END OF IF/ELSE II

            }    //END OF IF II

            prevRouteControlID = ih.getRouteControl().getID();
        } else {
            prevRouteControlID = -1L;
            driverName = EMPTY;
        }    //END OF IF/ELSE I

        invoiceRouteStop = null;
        invoiceRoute = null;
        invoiceRouteDepot = null;

        if (ih.getRouteStop() != null) {
            invoiceRouteStop = ih.getRouteStop();
            invoiceRoute = ih.getRouteStop().getRoute();

            if (invoiceRoute != null) {
                invoiceRouteDepot = invoiceRoute.getDepot();
            }    //END OF IF II

        }    //END OF IF I

        //NOW I NEED TO PICK UP DEBTOR OR  CUSTOMER INSTANCE, TAKING FOR GRANTED THAT THE DEBTOR AND CUSTOMER INFO COMES ONLY FROM PDINVOICEHEADER LOAD!

        //START WITH DEBTOR
        billtoCust = ih.getDebtor().makeCopy();
        pdCustomer.load(billtoCust);
        billtoCust.setName(ih.getDebtor().getLegalName());
        billtoCust.setNumber(ih.getDebtor().getNumber());
        billtoAddress = ih.getAddress();

        if (billtoAddress == null) {
            billtoAddress = new Address();
        }    //END OF IF II

        //THEN CUSTOMER
        deltoCust = (ih.getCustomer() == null ? null : ih.getCustomer().makeCopy());

        if (deltoCust != null) {
            pdCustomer.load(deltoCust);
            deltoCust.setName(ih.getCustomer().getLegalName());
            deltoCust.setNumber(ih.getCustomer().getNumber());
            deltoAddress = ih.getDeliveryAddress();

            if (deltoAddress == null) {
                deltoAddress = new Address();
            }    //END OF IF II

            //ALSO GET THE DELIVERY SCHEME WITH THE LOWEST FREQUENCY
            customerDeliveryScheme = getCustomerDeliveryScheme();
        } else {
            deltoAddress = new Address();
            customerDeliveryScheme = EMPTY;
        }    //END OF IF/ELSE I

        invoiceAdjustmentReasonCode = ih.getAdjustmentReason();

        if (invoiceAdjustmentReasonCode != null) {
            pdReasonCode.loadInfo(invoiceAdjustmentReasonCode);
        }    //END OF IF II

        invoiceBU = ih.getInvoiceBusinessUnit();

        if (invoiceBU != null) {
            pdBussinesUnit.loadInfo(invoiceBU);
        }    //END OF IF III

        invoicePlant = (invoiceBU != null ? invoiceBU.getPlant() : null);

        if (invoicePlant != null) {
            pdPlant.loadInfo(invoicePlant);
        }    //END OF IF IIII

        invoicePlantAddress = (invoicePlant != null ? invoicePlant.getAddress() : null);

        if (invoicePlantAddress != null) {
            pdAddress.loadInfo(invoicePlantAddress);
        }    //END OF IF IIIII

        invoiceDate = ih.getInvoiceDate();
        invoiceDateStr = EMPTY;

        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");

        invoiceDateStr = EMPTY;
        invoiceDateStr = df.format(invoiceDate);

        invoiceInitialized = true;
        // Status code "2" means settled. It switches on the adjustment columns in lines and
        // footers.
        invoiceIsSettled = (ih.getStatus().getCode().equals("2"));

        // Prices and amounts use the currency's own decimal counts, so they are set again for each
        // invoice.
        nfFixedNumericPrice.setMinimumFractionDigits(ih.getCurrency().getDecimals());
        nfFixedNumericPrice.setMaximumFractionDigits(ih.getCurrency().getDecimals());

        nfFixedNumericAmount.setMinimumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
        nfFixedNumericAmount.setMaximumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());

        //GET THE GENERAL INVOICE REMARK
        this.generalInvoiceRemark = EMPTY;

        // The invoice's own comment takes priority. Otherwise the remark is fetched when the plant
        // has no start date, or when the invoice date falls from the start date through the end
        // date, both included.
        if (ih.getInvoiceComments() != null && !EMPTY.equals(ih.getInvoiceComments().trim())) {
            this.generalInvoiceRemark = ih.getInvoiceComments();
        } else if ((invoicePlant != null) && ((invoicePlant.getInvoiceRemarkStartDate() == null) || ((invoicePlant.getInvoiceRemarkStartDate() != null)
                && (ABSDateUtils.compareSQLDates(ih.getInvoiceDate(), invoicePlant.getInvoiceRemarkStartDate()) >= 0)
                && (ABSDateUtils.compareSQLDates(invoicePlant.getInvoiceRemarkEndDate(), ih.getInvoiceDate()) >= 0)))) {
            this.generalInvoiceRemark = pdInvoiceHeader.getGeneralInvoiceRemark(ih.getID());
        }    //END OF IF/ELSE III

        if (lastCustID != ih.getDebtor().getID()) {
            lastCustID = ih.getDebtor().getID();

            //AGE THE OPEN AR TRANSACTIONS OF THIS DEBTOR
            amt00 = 0.0;
            amt30 = 0.0;
            amt60 = 0.0;
            amt90 = 0.0;

            SelectionCriteria sc1 = new SelectionCriteria();
            sc1.addCondition("open", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND);
            sc1.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(ih.getDebtor().getID()), SelectionCriteria.AND);
            sc1.addCondition("not_child_consolid", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND);

            ArrayList data = null;

            try {
                data = helperService.genericGetAll(sc1, ARTransaction.class);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, true);
            }    //END OF TRY/CATCH I

            double am_current;
            double am_30days;
            double am_60days;
            double am_90days;
            double am_120days;
            double am_unapplied;

            if ((data != null) && (!data.isEmpty())) {

                am_current = 0.0;
                am_30days = 0.0;
                am_60days = 0.0;
                am_90days = 0.0;
                am_120days = 0.0;
                am_unapplied = 0.0;

                Iterator it = data.iterator();

                while (it.hasNext()) {
                    ARTransaction at = (ARTransaction) it.next();
                    double amount = at.getAmount();

                    // Age in whole days from today. Only debit transactions are aged, into buckets
                    // of under 30, 30 to 59, 60 to 89, and 90 or more. Example: a debit 45 days
                    // old goes to amt30.
                    long age = (currentDate.getTime() - at.getArtransactionDate().getTime()) / (1000 * 3600 * 24);

                    if ("D".equals(at.getDebitCredit())) {
                        amt00 += age < 30 ? amount : 0.0;
                        amt30 += (age >= 30 && age < 60) ? amount : 0.0;
                        amt60 += age >= 60 && age < 90 ? amount : 0.0;
                        amt90 += age >= 90 ? amount : 0.0;
                    }    //END OF IF II

                }    //END OF WHILE

            }    //END OF IF I

            amtTotal = amt00 + amt30 + amt60 + amt90;
        }    //END OF IF III

    }    //END OF METHOD

    /**
     * Prints the page header: four blank lines, four address lines for the plant, the delivery
     * customer and the bill-to customer, two blank lines, one line of reference data, then two
     * blank lines. The page number goes up with each call.
     */
    private String printReportHeader(InvoiceHeader ih) throws ServerArchipelException {

        String returnValue = EMPTY;

        String CHG_COD = " CHG ";

        // Collection type 1 prints COD, and any other type prints CHG.
        if (ih.getRealCollectionType() == 1) {
            CHG_COD = " COD ";
        }    //END OF IF III

        //SOME HELPER VARIABLES
        String hlpStr;
        long hlpNr;

        //INCREASE CURRENT PAGE NUMBER
        currentPageNumber++;

        if (invoiceInitialized == false) {
            initInvoiceData(ih);
        }    //END OF IF I

        //STAR PRINTING OF HEADER FIELDS
        returnValue = CRLF;
        returnValue += CRLF;
        returnValue += CRLF;
        returnValue += CRLF;

        //FIRST LINE
        returnValue += formatString(EMPTY, 25);
        returnValue += formatString(invoicePlant.getName(), 30);
        returnValue += formatString(EMPTY, 18);

        hlpStr = (deltoCust == null ? EMPTY : deltoCust.getName());

        returnValue += formatString(hlpStr, 35);

        returnValue += formatString(EMPTY, 19);
        returnValue += formatString(ih.getDebtor().getLegalName(), 35);
        returnValue += CRLF;

        //SECOND LINE
        returnValue += formatString(EMPTY, 25);
        returnValue += formatString(invoicePlantAddress.getStreet(), 30);
        returnValue += formatString(EMPTY, 18);
        returnValue += formatString(deltoAddress.getStreet(), 30);
        returnValue += formatString(EMPTY, 24);
        returnValue += formatString(billtoAddress.getStreet(), 30);

        returnValue += CRLF;

        //THIRD LINE
        returnValue += formatString(EMPTY, 25);
        returnValue += formatString(invoicePlantAddress.getStreet2(), 30);
        returnValue += formatString(EMPTY, 6);

        hlpNr = (deltoCust == null ? -1 : deltoCust.getNumber());

        // Negative numbers print as blanks in formatNumber, so -1 leaves the field empty.
        // truncLeft keeps the rightmost digits of numbers that are too long.
        returnValue += formatNumber(hlpNr, 10, false, true);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatString(deltoAddress.getStreet2(), 30);
        returnValue += formatString(EMPTY, 12);
        returnValue += formatNumber(billtoCust.getNumber(), 10, false, true);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatString(billtoAddress.getStreet2(), 30);

        returnValue += CRLF;

        //FOURTH LINE
        returnValue += formatString(EMPTY, 25);
        //ADD UP CITY + STATE + ZIP
        hlpStr = formatString(invoicePlantAddress.getCity(), 18) + " " + formatString(invoicePlantAddress.getState(), 3) + " " + formatString(invoicePlantAddress.getZipCode(), 7);
        returnValue += formatString(hlpStr, 30);
        returnValue += formatString(EMPTY, 18);

        //ADD UP CITY + STATE + ZIP
        hlpStr = formatString(deltoAddress.getCity(), 20) + " " + formatString(deltoAddress.getState(), 3) + " " + formatString(deltoAddress.getZipCode(), 5);
        returnValue += formatString(hlpStr, 30);

        returnValue += formatString(EMPTY, 24);

        //ADD UP CITY + STATE + ZIP
        hlpStr = formatString(billtoAddress.getCity(), 20) + " " + formatString(billtoAddress.getState(), 3) + " " + formatString(billtoAddress.getZipCode(), 5);
        returnValue += formatString(hlpStr, 30);

        returnValue += CRLF;

        //THE FIFT HEADER LINE
        returnValue += CRLF;

        //SIXT HEADER LINE
        returnValue += CRLF;

        //SEVENTH LINE
        returnValue += formatString(EMPTY, 2);
        returnValue += formatString(ih.getPurchaseOrder(), 12);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatString(invoiceBU.getCode(), 2);
        returnValue += formatString(EMPTY, 2);

        hlpStr = (invoiceRouteDepot == null ? EMPTY : invoiceRouteDepot.getCode());
        returnValue += formatString(hlpStr, 2);
        returnValue += formatString(EMPTY, 2);

        hlpNr = (invoiceRoute == null ? -1 : invoiceRoute.getRouteNumber());

        returnValue += formatNumber(hlpNr, 2, false, true);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatString(getDayCode(ABSDateUtils.getABSDayOfWeek(invoiceDate)), 2);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatString(CHG_COD, 5);

        //THEN ADD CUSTOMER SCHEME BY DAYS
        returnValue += getCustomerDeliveryDays();

        returnValue += formatString(EMPTY, 2);

        hlpNr = (invoiceRouteStop == null ? -1 : invoiceRouteStop.getStopNumber());

        returnValue += formatNumber(hlpNr, 5, false, true);
        returnValue += formatString(EMPTY, 2);

        hlpStr = (ih.getContactPerson() == null ? EMPTY : ih.getContactPerson().getName());

        returnValue += formatString(hlpStr, 15);
        returnValue += formatString(EMPTY, 2);

        hlpStr = (deltoCust == null ? EMPTY : deltoCust.getPhoneNo());

        returnValue += formatString(hlpStr, 10);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatAmount(totalCashDelay, 6);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatString(driverName, 15);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatString(invoiceDateStr, 10);
        returnValue += formatString(EMPTY, 2);

        returnValue += formatString(customerDeliveryScheme, 3);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatNumber(currentPageNumber, 6, false, true);
        returnValue += formatString(EMPTY, 2);
        returnValue += formatNumber(ih.getInvoiceNumber(), 10, false, true);
        returnValue += CRLF;

        returnValue += CRLF;
        returnValue += CRLF;

        return returnValue;
    }    //END OF METHOD

    private String getDayCode(int dayNr) {

        if (allDays == null || allDays.isEmpty()) {
            return "";
        }

        Iterator it = allDays.iterator();
        boolean found = false;
        Day d;

        String str = "";

        while (it.hasNext() && !found) {
            d = (Day) it.next();

            if (d.getDayNumber() == dayNr) {
                //DESCRIPTION IN THE CURRENT LANGUAGE
                if (d.getCode(this.session.getCurrentLanguage()) != null) {
                    str = d.getCode(this.session.getCurrentLanguage()).getDescription();
                }

                found = true;
            }    //END OF IF
        }    //END OF WHILE

        return str;
    }

    /**
     * Prints the page footer. Totals show only on the last page, and earlier pages show asterisks
     * instead. Adjustment totals and pay-this amount show only for settled invoices. The aged AR
     * line is printed on every page.
     */
    private String printReportFooter(InvoiceHeader ih, boolean lastPage) throws ServerArchipelException {

        String returnValue = EMPTY;

        if (invoiceInitialized == false) {
            initInvoiceData(ih);
        }    //END OF IF I

        String message = generalInvoiceRemark;

        if (message == null) {
            message = EMPTY;
        }    //END OF IF II

        String msgLine1 = EMPTY;
        String msgLine2 = EMPTY;

        //ISOLATE LINES BASED ON THE ENDING
        char cl = (char) 10;
        char cr = (char) 13;

        // StringTokenizer treats each character of CRLF as a delimiter on its own. This first pass
        // therefore already splits on CR, LF or both, and the CR and LF passes only run when the
        // first pass found no token at all.
        StringTokenizer st = new StringTokenizer(message, CRLF, false);

        if (st.hasMoreTokens()) {
            msgLine1 = st.nextToken();

            if (st.hasMoreTokens()) {
                msgLine2 = st.nextToken();
            }    //END OF IF II
        } else {
            st = new StringTokenizer(message, CR, false);

            if (st.hasMoreTokens()) {
                msgLine1 = st.nextToken();

                if (st.hasMoreTokens()) {
                    msgLine2 = st.nextToken();
                }    //END OF IF IIb
            } else {
                st = new StringTokenizer(message, LF, false);

                if (st.hasMoreTokens()) {
                    msgLine1 = st.nextToken();

                    if (st.hasMoreTokens()) {
                        msgLine2 = st.nextToken();
                    }    //END OF IF IIc
                } else {
                    String msg3 = message;

                    msg3 = msg3.replace(CRLF, EMPTY);
                    msg3 = msg3.replace(CR, EMPTY);
                    msg3 = msg3.replace(LF, EMPTY);

                    StringBuilder msgLine1Sb = new StringBuilder(msgLine1);
                    StringBuilder msgLine2Sb = new StringBuilder(msgLine2);

                    for (int i = 0; i < msg3.length(); i++) {

                        if ((msg3.charAt(i) == cl) || (msg3.charAt(i) == cr)) {
                            continue;
                        }    //END OF IF I

                        if (i < 30) {
                            ABSStringUtils.concatenateStringsToStringBuilder(msgLine1Sb, 
                                new String[] {String.valueOf(msg3.charAt(i))});
                        }    //END OF IF II

                        if (i >= 30) {
                            ABSStringUtils.concatenateStringsToStringBuilder(msgLine2Sb, 
                                new String[] {String.valueOf(msg3.charAt(i))});
                        }    //END OF IF III

                    }    //END OF FOR I

                    msgLine2 = msgLine2Sb.toString();
                    msgLine1 = msgLine1Sb.toString();
                }    //END OF IF/ELSE III

            }    //END OF IF/ELSE IIb

        }    //END OF IF/ELSE II

        // A single line longer than 30 characters is split at 31. Character 31 itself goes to
        // neither line. Example: 40 characters give 31 in line 1 and 9 in line 2. Both are then
        // cut to 29 when printed.
        if (((msgLine2 == null) || "".equals(msgLine2)) && (msgLine1.length() > 30)) {

            msgLine2 = msgLine1.substring(31, msgLine1.length());
            msgLine1 = msgLine1.substring(0, 31);
        }    //END OF IF

        returnValue = CRLF;

        returnValue += formatString(EMPTY, 67);
        returnValue += formatString(msgLine1, 29);
        returnValue += formatString(EMPTY, 19);

        if (lastPage == true) {
            returnValue += formatAmount(ih.getPreBilledAmount(), 13);
        } else {
            returnValue += formatString("*************", 13);
        }    //END OF IF I

        //HERE IF INVOICE SETTLED PRINT  ADJUSTED TOTALS
        if (invoiceIsSettled) {
            returnValue += formatString(EMPTY, 12);

            if (lastPage == true) {
                //HERE PRINT  ADJUSTED PLUS AND MINUS AMOUNTS
                returnValue += formatAmount(ih.getTotalMinusAdjustment(), 8, true);
                returnValue += formatString(EMPTY, 1);
                returnValue += formatAmount(ih.getTotalPlusAdjustment(), 8, true);
            } else {

                if (ih.getTotalMinusAdjustment() != 0.0) {
                    returnValue += formatString("********", 8);
                } else {
                    returnValue += formatString(EMPTY, 8);
                }    //END OF IF/ELSE II

                returnValue += formatString(EMPTY, 1);

                if (ih.getTotalPlusAdjustment() != 0.0) {
                    returnValue += formatString("********", 8);
                } else {
                    returnValue += formatString(EMPTY, 8);
                }    //END OF IF/ELSE III

            }    //END OF IF/ELSE I

        }    //END OF IF II

        returnValue += CRLF;

        returnValue += formatString(EMPTY, 67);
        returnValue += formatString(msgLine2, 29);

        if (invoiceIsSettled) {
            returnValue += formatString(EMPTY, 19);

            if (lastPage) {
                returnValue += formatAmount((ih.getTotalPlusAdjustment() - ih.getTotalMinusAdjustment()), 13, true);
            } else if (ih.getTotalPlusAdjustment() - ih.getTotalMinusAdjustment() != 0.0) {
                returnValue += formatString("*************", 13);
            } else {
                returnValue += formatString(EMPTY, 13);
            }    //END OF IF/ELSE I

            returnValue += formatString(EMPTY, 12 + 11);

            if (lastPage) {
                returnValue += formatAmount((ih.getTotalPlusAdjustment() - ih.getTotalMinusAdjustment()), 6, true);
            } else if (ih.getTotalPlusAdjustment() - ih.getTotalMinusAdjustment() != 0.0) {
                returnValue += formatString("******", 6);
            } else {
                returnValue += formatString(EMPTY, 6);
            }    //END OF IF/ELSE II

        }    //END OF IF A

        returnValue += CRLF;

        if (invoiceIsSettled) {
            returnValue += formatString(EMPTY, 115);
            returnValue += formatAmount(ih.getPayThisAmount(), 13);
        }    //END OF IF I

        returnValue += CRLF;

        returnValue += formatString(EMPTY, 146);
        returnValue += (deltoCust != null ? formatAmount(deltoCust.getMinimumInvoiceAmount(), 11, true) : formatString(EMPTY, 11));
        returnValue += CRLF;

        returnValue += CRLF;

        returnValue += formatString(EMPTY, 18);
        returnValue += formatAmount(amtTotal, 12, true);
        returnValue += formatString(EMPTY, 7);
        returnValue += formatAmount(amt00, 10, true);
        returnValue += formatString(EMPTY, 7);
        returnValue += formatAmount(amt30, 10, true);
        returnValue += formatString(EMPTY, 7);
        returnValue += formatAmount(amt60, 10, true);
        returnValue += formatString(EMPTY, 7);
        returnValue += formatAmount(amt90, 11, true);
        returnValue += CRLF;

        returnValue += CRLF;

        return returnValue;
    }    //END OF METHOD

    /**
     * Null becomes blank. The string is cut to strLen, trimmed, and padded with spaces on the
     * right to exactly strLen.
     */
    private String formatString(String str, int strLen) {

        String hlp = str;

        if (hlp == null) {
            hlp = EMPTY;
        }    //END OF IF I

        //NOW CUT THE INPUT STRING IN CASE IS LONGER THAN MAX LEN
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }    //END OF IF II

        //PAD FROM RIGHT THE INPUT STRING
        hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, ' ');

        return hlp;
    }    //END OF METHOD

    /**
     * Negative numbers become blank fields. Numbers too long are cut from the left (keeping the
     * last digits) when truncLeft is set, and from the right otherwise. Example: 123456 at width 4
     * gives "3456" with truncLeft and "1234" without.
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {

        String hlp = String.valueOf(nr);

        if (nr < 0) {
            hlp = EMPTY;
        }    //END OF IF I

        hlp = hlp.trim();

        //NOW CUT THE INPUT STRING IN CASE IS LONGER THAN MAX LEN
        if (hlp.length() > strLen) {

            if (truncLeft) {
                //HERE I TAKE THE TRAILING POSITIONS
                hlp = hlp.substring(hlp.length() - strLen, hlp.length());
            } else {
                hlp = hlp.substring(0, strLen);
            }    //END OF IF/ELSE II

        }    //END OF IF I

        //PAD FROM LEFT THE INPUT STRING
        if (leadZero == true) {
            hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
        } else {
            hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
        }    //END OF IF/ELSE III

        return hlp;
    }    //END OF METHOD

    /**
     * Padded on the left to the width. Values that are too wide are cut on the right, so high
     * digits are kept and low ones are lost.
     */
    private String formatPrice(double price, int noOfChars) {
        String hlp = nfFixedNumericPrice.format(price);

        if (hlp.trim().length() < noOfChars) {
            hlp = ABSStringUtils.LeftPad(hlp.trim(), noOfChars, ' ');
        }    //END OF IF I

        if (hlp.length() > noOfChars) {
            hlp = hlp.substring(0, noOfChars);
        }    //END OF IF II

        return hlp;
    }    //END OF METHOD

    private String formatAmount(double amount, int noOfChars) {
        return formatAmount(amount, noOfChars, false);
    }    //END OF METHOD

    /**
     * Zero gives a blank field only when asked. Otherwise it follows the same padding and
     * right-side cut as formatPrice.
     */
    private String formatAmount(double amount, int noOfChars, boolean ifZeroReturnSpaces) {
        String hlp;

        if ((amount == 0.0) && (ifZeroReturnSpaces)) {
            hlp = EMPTY;
        } else {
            hlp = nfFixedNumericAmount.format(amount);
        }    //END OF IF/ELSE I

        if (hlp.trim().length() < noOfChars) {
            hlp = ABSStringUtils.LeftPad(hlp.trim(), noOfChars, ' ');
        }    //END OF IF II

        if (hlp.length() > noOfChars) {
            hlp = hlp.substring(0, noOfChars);
        }    //END OF IF III

        return hlp;
    }    //END OF METHOD

    /**
     * CUSTOMIZED COMPARATOR TO SORT INVOICES BASED ON DAY, ROUTE, STOP, DEBTOR AND INVOICE NUMBER
     */
    private static class MyInvoiceComparatorOnStop implements Comparator {

        //FIELDS
        boolean sortingType;

        MyInvoiceComparatorOnStop(boolean sortingType) {
            this.sortingType = sortingType;
        }    //END OF CONSTRUCTOR

        public int compare(Object o1, Object o2) {

            InvoiceHeader invoice1 = (InvoiceHeader) o1;
            InvoiceHeader invoice2 = (InvoiceHeader) o2;

            //START WITH THE ABS DAY
            long type1 = -1;
            long type2 = -1;

            if ((invoice1.getRouteStop() != null) && (invoice1.getRouteStop().getRoute() != null) && (invoice1.getRouteControl() != null) && (invoice1.getRouteControl().getDrivingDate() != null)) {
                type1 = ABSDateUtils.getABSDayOfWeek(invoice1.getRouteControl().getDrivingDate());
            } else {
                type1 = 0;
            }    //END OF IF/ELSE II

            if ((invoice2.getRouteStop() != null) && (invoice2.getRouteStop().getRoute() != null) && (invoice2.getRouteControl() != null) && (invoice2.getRouteControl().getDrivingDate() != null)) {
                type2 = ABSDateUtils.getABSDayOfWeek(invoice2.getRouteControl().getDrivingDate());
            } else {
                type2 = 0;
            }    //END OF IF/ELSE II

            int compValue = compareNumbers(type1, type2);

            if (compValue != 0) {
                return compValue;
            }    //END OF IF (VALUES DON'T MATCH)

            //THEN ROUTE

            if (invoice1.getRouteStop() != null) {

                if (invoice1.getRouteStop().getRoute() != null) {
                    type1 = invoice1.getRouteStop().getRoute().getRouteNumber();
                } else {
                    type1 = 0;
                }    //END OF IF/ELSE II

            } else {
                type1 = 0;
            }    //END OF IF/ELSE I

            if (invoice2.getRouteStop() != null) {

                if (invoice2.getRouteStop().getRoute() != null) {
                    type2 = invoice2.getRouteStop().getRoute().getRouteNumber();
                } else {
                    type2 = 0;
                }    //END OF IF/ELSE II

            } else {
                type2 = 0;
            }    //END OF IF/ELSE I

            compValue = compareNumbers(type1, type2);

            if (compValue != 0) {
                return compValue;
            }    //END OF IF (VALUES DON'T MATCH)

            //THEN STOP
            if (invoice1.getRouteStop() != null) {
                type1 = invoice1.getRouteStop().getStopNumber();
            } else {
                type1 = 0;
            }    //END OF IF I

            if (invoice2.getRouteStop() != null) {
                type2 = invoice2.getRouteStop().getStopNumber();
            } else {
                type2 = 0;
            }    //END OF IF II

            // sortingType true sorts stops ascending, and false sorts them descending. Day and
            // route always sort ascending.
            if (this.sortingType) {
                compValue = compareNumbers(type1, type2);
            } else {
                compValue = compareNumbers(type2, type1);
            }    //END OF IF/ELSE

            if (compValue != 0) {
                return compValue;
            }    //END OF IF (VALUES DON'T MATCH)

            //THEN DEBTOR NUMBER
            if (invoice1.getDebtor() != null) {
                type1 = invoice1.getDebtor().getNumber();
            } else {
                type1 = 0;
            }    //END OF IF I

            if (invoice2.getDebtor() != null) {
                type2 = invoice2.getDebtor().getNumber();
            } else {
                type2 = 0;
            }    //END OF IF I

            compValue = compareNumbers(type1, type2);

            if (compValue != 0) {
                return compValue;
            }    //END OF IF (VALUES DON'T MATCH)

            //THEN INVOICE NUMBER
            type1 = invoice1.getInvoiceNumber();
            type2 = invoice2.getInvoiceNumber();

            compValue = compareNumbers(type1, type2);

            return compValue;
        }    //END OF METHOD

        private int compareNumbers(long n1, long n2) {
            if (n1 == n2) {
                return 0;
            }    //END OF IF I

            return (n1 < n2 ? -1 : 1);
        }    //END OF METHOD

    }    //END OF NESTED CLASS

    /**
     * CUSTOMIZED COMPARATOR TO SORT INVOICE LINES BASED ON LINE NUMBER AND PRODUCT SUBTYPE
     */
    private static class MyInvoiceLineComparator implements Comparator {

        public int compare(Object o1, Object o2) {

            InvoiceLine invoiceLine1 = (InvoiceLine) o1;
            InvoiceLine invoiceLine2 = (InvoiceLine) o2;

            //START WITH SORTING ON LINE NUMBER
            long type1;
            long type2;

            if (invoiceLine1 instanceof InvoiceLineProduct) {
                // Example: line 7 subtype 2 gives key 702, and a non-product line 7 gives 700, so
                // it sorts before its product lines. Subtypes of 100 or more would overlap with
                // the next line number.
                type1 = (invoiceLine1.getLineNumber() * 100 + ((InvoiceLineProduct) invoiceLine1).getInvoiceLineSubType());
            } else {
                type1 = (invoiceLine1.getLineNumber() * 100);
            }    //END OF IF/ELSE I

            if (invoiceLine2 instanceof InvoiceLineProduct) {
                type2 = (invoiceLine2.getLineNumber() * 100 + ((InvoiceLineProduct) invoiceLine2).getInvoiceLineSubType());
            } else {
                type2 = (invoiceLine2.getLineNumber() * 100);
            }    //END OF IF/ELSE II

            int compValue = compareNumbers(type1, type2);

            return compValue;
        }    //END OF METHOD

        private int compareNumbers(long n1, long n2) {
            if (n1 == n2) {
                return 0;
            }    //END OF IF I

            return (n1 < n2 ? -1 : 1);
        }    //END OF METHOD

    }    //END OF NESTED CLASS

}    //END OF CLASS
