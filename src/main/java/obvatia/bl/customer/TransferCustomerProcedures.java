/*
 * Decides whether customers can move from one business unit (BU) to another, and carries out the
 * move when they can. It can also set a range of customers inactive after similar checks.
 * transferRoute runs the list-returning transferCustomer once for each customer on a route. The
 * public transferCustomer reaches the same method through a boolean wrapper. inactivateCustomers
 * runs the check helpers directly. Each check* helper queries one kind of outstanding record,
 * writes its rows to the listener and a log file, and returns false when the finding blocks the
 * move; void helpers only warn. The fields settlementActive, hasCRMInterface and
 * cashApplicationUsed are written at the start of a run and read later by the checks.
 */
package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every Spring lookup a new instance. That matters here because the three
 * fields below hold per-run settings: transferCustomer and inactivateCustomers overwrite them, and
 * checkOutstandingLoss and the AR check read them back later in the same run.
 */
@Service
@Scope("prototype")
public class TransferCustomerProcedures extends AbstractTransferProcedures
{

    /**
     * Reset to false, then read from the SETTLEMENTACTIVE setting of the from plant, at the start
     * of every list-returning transferCustomer call and of inactivateCustomers. If reading throws,
     * it stays false. It gates the open credit/debit check and is passed negated into the
     * loss-charged quantity lookup in checkOutstandingLoss.
     */
    boolean settlementActive;
    /**
     * Refreshed on every customer transfer from whether the CRMINTERFACE module is present. When
     * true, replacing the customer's default process BU also sends the destination plant code and
     * customer number to pdCustomerInterface.
     */
    boolean hasCRMInterface;
    /**
     * Written only by inactivateCustomers: first -1, then the CASHAPPLICATIONUSED setting. The AR
     * check runs when settlement is active and this value is not 1, so a failed read (still -1)
     * keeps the check on.
     */
    int cashApplicationUsed;

    /**
     * Passes the TransferCustomer_Res bundle to the two-argument initialize. The process name is
     * "InactivateCustomers" when inactivate is true and "TransferCustomers" otherwise.
     */
    public void initialize(boolean inactivate) {
        initialize(ABSResourceBundle.getBundle("TransferCustomer_Res"), (inactivate ? "InactivateCustomers"
                : "TransferCustomers"));
    }

    /**
     * Moves all customers on a route to toBU. For a process BU move it also points the route at
     * the destination plant. Before touching any customer it stops with false in two cases: a
     * packing route control is still incomplete, or the customers do not share one BU. Otherwise
     * each customer gets a full transfer, its status row goes into the route log, and the result
     * is true only when all customers and the destination-route check succeeded. An IOException
     * from the log is logged on the server and yields false.
     */
    public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun,
            boolean isProcessBU) throws ServerArchipelException {
        // Route-level log, separate from the per-customer log files that transferCustomer creates.
        // It is closed in the finally block, including on the early returns.
        FileWriter logProcessing = null;
        // Wraps the caller's callback. startProcess here and endProcess in the finally block
        // bracket the whole run, so the client sees the process end on every exit path.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        boolean transferred = false;
        // Used only for the driving dates of incomplete route controls; the dates in other
        // messages are printed with their default string form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String title1 = null;
        String msg = null;
        // COL1 is the padded width of the driving-date column. COL2 is the width to which the
        // route column of the destination-route table is both padded and cut.
        final int COL1 = 25;
        final int COL2 = 25;
        int noOfUnits = 0;
        try {
            proxyPL.startProcess();

            Customer customer = null;
            pdRoute.loadInfo(route);

            logProcessing = new FileEncodingWriter(createLogFile("TransferRoute_" + route.getRouteNumber()));

            // Starts true so that later steps can only clear it. The destination-route check sets
            // it false, and each customer result is ANDed in. Example: customer results true,
            // false, true leave it false from the second customer on.
            transferred = true;
            showMessage(proxyPL, logProcessing, res.getString("msgRoute") + ": " + route.getRouteNumber() + " "
                    + route.getDescription());
            // States whether this is a processing or an invoicing move, then prints both BUs with
            // their plants. Each line goes to the listener and to the route log.
            showMessage(proxyPL, logProcessing, (isProcessBU ? res.getString("rbProcessBU") : res.getString("rbInvoiceBU")));
            showMessage(proxyPL, logProcessing, (isProcessBU ? res.getString("msgFromPrBU") : res.getString("msgFromInvBU"))
                    + ": " + fromBU.getCode() + " " + fromBU.getDescription() + ",  " + res.getString("msgPlant") + " "
                    + fromBU.getPlant().getCode() + " " + fromBU.getPlant().getName());
            showMessage(proxyPL, logProcessing, (isProcessBU ? res.getString("msgToPrBU") : res.getString("msgToInvBU")) + ": "
                    + toBU.getCode() + " " + toBU.getDescription() + ",  " + res.getString("msgPlant") + " "
                    + toBU.getPlant().getCode() + " " + toBU.getPlant().getName());
            showMessage(proxyPL, logProcessing, " ");

            // check if this route has a packing route control with status not
            // completed
            ArrayList notCompletedRoutes = pdRouteControl.getNotCompletePackingRouteControls(route.getID());
            // A route with a packing route control that is not complete blocks the whole route
            // before any customer is checked. Each such control is listed with its driving date in
            // dd-MM-yyyy form. The bar is set to a single unit and advanced once, so the client
            // shows the process as finished.
            if ((notCompletedRoutes != null) && (!notCompletedRoutes.isEmpty())) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgRouteHasPutUpDocuments"));
                title1 = res.getString("msgDrivingDate");
                msg = ABSStringUtils.rightPad(title1, COL1, ' ') + "  " + res.getString("msgRoute");
                showMessage(proxyPL, logProcessing, msg);
                RouteControl rc = null;
                for (Iterator it = notCompletedRoutes.iterator(); it.hasNext();) {
                    rc = (RouteControl) it.next();
                    title1 = dateFormat.format(rc.getDrivingDate());
                    msg = ABSStringUtils.rightPad(title1, COL1, ' ') + "  " + route.getRouteNumber() + " "
                            + route.getDescription();
                    showMessage(proxyPL, logProcessing, msg);
                }

                showErrorMessage(proxyPL, logProcessing, " ");
                transferred = false;
                proxyPL.setNoOfUnitsBar(1);
                proxyPL.incrementBar();
                return transferred;
            }

            // check if all customers have the same business unit (in the case
            // of processing BU) and at most one business unit in the case of
            // invoicing BU
            ArrayList allCustomers = pdRouteStop.getCustomersForRoute(route.getID());
            if ((allCustomers != null) && (!allCustomers.isEmpty())) {
                boolean found = false;
                if (isProcessBU) {
                    // For a process BU move, all customers must share the first customer's default
                    // BU. Example: default BU ids 5, 5, 7 give prevBUid 5. The loop stops at the
                    // third customer with found true, because its condition also tests !found.
                    long prevBUid = ((Customer) allCustomers.get(0)).getDefaultBU().getID();
                    for (Iterator it = allCustomers.iterator(); (it.hasNext() && !found);) {
                        customer = (Customer) it.next();
                        if (prevBUid != customer.getDefaultBU().getID()) {
                            found = true;
                        }
                    }
                } // !isProcessBU
                else {
                    // For an invoice BU move, each customer may have at most one invoice BU across
                    // its activities. One customer with two or more stops the route, whatever BUs
                    // the others use. The loop stops at the first such customer.
                    ArrayList invBUids = null;
                    for (Iterator it = allCustomers.iterator(); (it.hasNext() && !found);) {
                        customer = (Customer) it.next();
                        invBUids = pdCustomerActivities.getAllInvoiceBUForCustomer(customer.getID());
                        if ((invBUids != null) && (invBUids.size() > 1)) {
                            found = true;
                        }
                    }
                }
                // Either kind of mismatch ends the run with false before any customer data is read
                // further. The bar is again shown as a single completed unit.
                if (found) {
                    if (isProcessBU) {
                        showErrorMessage(proxyPL, logProcessing, res.getString("msgRouteCustomersNotOnSameBU") + " "
                                + res.getString("msgRouteCustomersNotOnSameBU1"));
                    } else {
                        showErrorMessage(proxyPL, logProcessing, res.getString("msgRouteCustomersNotOnSameInvoiceBU"));
                    }
                    showMessage(proxyPL, logProcessing, " ");
                    transferred = false;
                    proxyPL.setNoOfUnitsBar(1);
                    proxyPL.incrementBar();
                    return transferred;
                }
            }

            // One unit per customer plus three. Example: 5 customers give 5 + 1 = 6, then 8 after
            // the two increments. An empty route gives 1 + 2 = 3.
            if ((allCustomers != null) && (!allCustomers.isEmpty())) {
                noOfUnits = allCustomers.size() + 1;
            } else {
                noOfUnits = 1;
            }

            noOfUnits++;
            noOfUnits++;
            proxyPL.setNoOfUnitsBar(noOfUnits);

            pdBusinessUnit.loadInfo(toBU);

            // check if a route with the same route number, driving day and plant
            // exists for the destination plant
            // check for process BU
            if (isProcessBU) {
                // Looks for a route at the destination plant with the same route number and
                // driving day id. If one exists, transferred becomes false but the method goes on.
                // The customer transfers below still run; the route update and the export are
                // skipped, because the AND can never make transferred true again.
                Route destRoute = pdRoute.getRouteByNumberDayAndPlant(route.getRouteNumber(), route.getDrivingDay().getID(),
                        toBU.getPlant().getID());
                if (destRoute != null) {
                    showErrorMessage(proxyPL, logProcessing, res.getString("msgRouteAlreadyExists"));

                    title1 = ABSStringUtils.rightPad(res.getString("msgDay"), 15, ' ') + "  "
                            + ABSStringUtils.rightPad(res.getString("msgRoute"), COL2, ' ') + "  " + res.getString("msgRoutePlant");
                    showMessage(proxyPL, logProcessing, title1);

                    title1 = "";
                    // Day column: the driving day's description in the session language. It falls
                    // back to the day's id when the description is missing or blank, then is cut
                    // to 15 characters. Example: a blank description on day id 3 prints "3".
                    if (destRoute.getDrivingDay().getDescription(session.getCurrentLanguage()) != null) {
                        title1 = destRoute.getDrivingDay().getDescription(session.getCurrentLanguage()).getDescription();
                    }
                    if ((title1 == null) || ("".equalsIgnoreCase(title1.trim()))) {
                        title1 = "" + destRoute.getDrivingDay().getID();
                    }
                    if (title1.length() > 15) {
                        title1 = title1.substring(0, 15);
                    }
                    String hlp = destRoute.getRouteNumber() + " " + destRoute.getDescription();
                    // Route number and description are cut to COL2 = 25 characters, so the plant
                    // code and name that follow stay in line with the header.
                    if (hlp.length() > COL2) {
                        hlp = hlp.substring(0, COL2);
                    }
                    msg = ABSStringUtils.rightPad(title1, 15, ' ') + "  " + ABSStringUtils.rightPad(hlp, COL2, ' ') + "  "
                            + destRoute.getPlant().getCode() + " " + destRoute.getPlant().getName();

                    showMessage(proxyPL, logProcessing, msg);
                    showMessage(proxyPL, logProcessing, " ");

                    transferred = false;
                }
            }

            proxyPL.incrementBar();

            msg = "";
            // Header of the per-customer table: customer number padded to 12, status to 10, then
            // the name of that customer's own log file.
            msg = ABSStringUtils.rightPad(res.getString("msgCustomer"), 12, ' ') + "  "
                    + ABSStringUtils.rightPad(res.getString("msgStatus"), 10, ' ') + "  " + res.getString("msgLogFileName");
            showMessage(proxyPL, logProcessing, msg);

            int totalOk = 0;
            int totalErr = 0;
            if ((allCustomers != null) && (!allCustomers.isEmpty())) {
                // Re-sizes the bar to one unit per customer. Each customer transfer then runs with
                // withinRouteTransfer true, so it sizes and advances subunits of the current unit
                // instead of the main bar.
                proxyPL.setNoOfUnitsBar(allCustomers.size());
                boolean customerTransferred = false;
                String logFileName = null;
                long customerNumber = 0;
                ArrayList result = null;
                for (Iterator it = allCustomers.iterator(); it.hasNext();) {
                    customer = (Customer) it.next();
                    customerTransferred = false;
                    logFileName = null;
                    customerNumber = 0;

                    // The last argument true marks a route transfer. The customer's detail
                    // messages are not given the listener. The stop, route stop and route control
                    // handling is also skipped, since those concern the route as a whole.
                    result = transferCustomer(proxyPL, customer, fromBU, toBU, null, isProcessBU, testRun, true);

                    // The result carries [customer number, success flag, log file name]. A result
                    // without exactly three elements leaves the defaults 0, false and null, so the
                    // row reads as failed.
                    if ((result != null) && (result.size() == 3)) {
                        customerNumber = (result.get(0) != null) ? ((Long) result.get(0)).longValue() : 0;
                        customerTransferred = (result.get(1) != null) ? ((Boolean) result.get(1)).booleanValue() : false;
                        logFileName = (String) result.get(2);
                    }

                    msg = ABSStringUtils.rightPad("" + customerNumber, 12, ' ')
                            + "  "
                            + ABSStringUtils.rightPad(
                                    (customerTransferred) ? res.getString("msgStatusOk") : res.getString("magStatusFailed"), 10,
                                    ' ') + "  " + logFileName;
                    showMessage(proxyPL, logProcessing, msg);

                    // Once one customer fails, the route result stays false, but the remaining
                    // customers are still transferred and reported.
                    transferred = (transferred && customerTransferred);

                    if (customerTransferred) {
                        // These counts only feed the totals printed below; the outcome is decided
                        // by transferred.
                        totalOk++;
                    } else {
                        totalErr++;
                    }

                    proxyPL.incrementBar();
                }// for all customers
            } else {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgRouteNoCustomers"));
                transferred = false;
            }

            proxyPL.incrementBar();

            // if all customers transferred ok then update the route
            if (transferred) {
                if (isProcessBU) {
                    pdRoute.updatePlantIDAndDepotID(route.getID(), toBU.getPlant().getID(), -1);
                }
                // Outside a test run, each customer on the route is handed to the customer export
                // with a null second argument.
                if (!testRun) {
                    // export the customers
                    for (Iterator it = allCustomers.iterator(); it.hasNext();) {
                        customer = (Customer) it.next();
                        pdCustomer.export_AxaptaDK(customer, null);
                    }

                }
            }

            showMessage(proxyPL, logProcessing, " ");
            // The ok and failed counts add up to the number of customers on the route. With no
            // customers both are 0 and the run is reported as failed.
            showMessage(proxyPL, logProcessing, totalOk + " " + res.getString("totalOk"));
            showMessage(proxyPL, logProcessing, totalErr + " " + res.getString("totalErr"));
            showMessage(proxyPL, logProcessing, " ");
            if (transferred) {
                showMessage(proxyPL, logProcessing, res.getString("magTransferOk"));
            } else {
                showErrorMessage(proxyPL, logProcessing, res.getString("magTransferFailed"));
            }

            showMessage(proxyPL, logProcessing, " ");

            proxyPL.incrementBar();

        } catch (IOException ex) {
            // log the exception into the server log
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("proxyPL_ErrorMessage1"));
            // Covers failures to create or write the route log. The error is only written to the
            // server log and the result becomes false. Other exceptions leave the method after the
            // finally block has run.
            transferred = false;
        } finally {
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                // An error while closing the log is only logged, so it cannot hide the result or
                // stop endProcess from running.
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            // Ends the listener with the session in every case, including the early returns above.
            proxyPL.endProcess(session);
        }
        return transferred;
    }

    /**
     * Standalone transfer of one customer, with the main progress bar. plantDep may be null, in
     * which case the customer's plant department and department assignments are left unchanged.
     * When the transfer reports success the customer is exported. Any exception is logged and
     * gives false instead of reaching the caller.
     */
    public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
            PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        boolean transferred = false;
        try {
            proxyPL.startProcess();

            // Calls the boolean overload, which runs the list-returning transfer with
            // withinRouteTransfer false.
            transferred = transferCustomer(proxyPL, customer, fromBU, toBU, plantDep, isProcessBU, testRun);

            if (transferred) {
                // export the customer
                pdCustomer.export_AxaptaDK(customer, null);
            }
        } catch (Exception ex) {
            // log the exception into the server log
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("proxyPL_ErrorMessage1"));
            transferred = false;
        } finally {
            proxyPL.endProcess(session);
        }
        return transferred;

    }// transferCustomer

    /**
     * Reduces the three-element result to its success flag. A result that is null, of another
     * size, or with a null flag counts as failed.
     */
    private boolean transferCustomer(final ProxyCallbackProgressListener proxyPL, Customer customer, BusinessUnit fromBU,
            BusinessUnit toBU, PlantDepartment plantDep, boolean isProcessBU, boolean testRun)
            throws ServerArchipelException {
        ArrayList transferResult = transferCustomer(proxyPL, customer, fromBU, toBU, plantDep, isProcessBU, testRun,
                false);
        if ((transferResult != null) && (transferResult.size() == 3) && (transferResult.get(1) != null)) {
            return ((Boolean) transferResult.get(1)).booleanValue();
        }
        return false;
    }

    /**
     * Checks one customer, writes the findings to a log file named after the customer number, and
     * applies the BU change when no blocking check failed and this is not a test run. It returns
     * [customer number, success, log file name]. Success needs both no exception or cancellation
     * and checkSucceeded, so a test run with clean checks still reports true. Warnings never
     * change the flag.
     */
    @SuppressWarnings({ "unused" })
    private ArrayList transferCustomer(final ProxyCallbackProgressListener proxyPL, Customer customer, BusinessUnit fromBU,
            BusinessUnit toBU, PlantDepartment plantDep, boolean isProcessBU, boolean testRun, boolean withinRouteTransfer)
            throws ServerArchipelException {

        // [0] - custNr; [1] - transferred; [2] - log file name
        ArrayList result = new ArrayList(3);
        // Stays 0 until the customer is loaded, so a failure before that point reports customer
        // number 0.
        long custNr = 0;
        String logFileNameStr = null;
        boolean transferred = false;

        FileWriter logProcessing = null;
        boolean checkSucceeded = true;

        // Reset before reading so an earlier run's value cannot carry over. If reading the setting
        // throws, the exception is handled and the value stays false.
        settlementActive = false;
        boolean toBUhasInternalCalc = false;
        // Whether the destination plant has the INTERNALCALC module. It decides whether the
        // internal processing BU check runs and is also passed to updateInternalProcessBU.
        toBUhasInternalCalc = AppServer.getInstance().hasModuleForPlant(toBU.getPlant().getCode(), ABSModules.INTERNALCALC);
        try {
            // true: cash application active; false: cash application NOT active
            settlementActive = AppServer.getInstance().getBooleanSettingValue(fromBU.getPlant(), "SETTLEMENTACTIVE");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        hasCRMInterface = AppServer.getInstance().hasModule(ABSModules.CRMINTERFACE);

        try {
            // 21 steps for a process BU move and 13 for an invoice BU move. In a route transfer
            // they are subunits of the route bar's current unit rather than units of their own.
            if (withinRouteTransfer) {
                proxyPL.setNoOfSubunitsBar((isProcessBU ? 21 : 13));
            } else {
                proxyPL.setNoOfUnitsBar((isProcessBU ? 21 : 13));
            }

            // load the customer
            pdCustomer.load(customer);
            // Read right after the load, so the result carries the real number even if a later
            // step throws.
            custNr = customer.getNumber();
            pdPlant.loadInfo(fromBU.getPlant());
            pdPlant.loadInfo(toBU.getPlant());

            if (withinRouteTransfer) {
                proxyPL.incrementSubUnitsBar();
            } else {
                proxyPL.incrementBar();
            }

            // create the log file
            File f = createLogFile("TransferCustomer_" + customer.getNumber());
            logFileNameStr = f.getName();
            logProcessing = new FileEncodingWriter(f);

            // Every message in this method passes the listener only in a standalone run. Within a
            // route transfer it passes null, so the customer log writer is the only target handed
            // over.
            showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                    res.getString("msgCustomer") + ": " + customer.getNumber() + " " + customer.getName());
            showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                    (isProcessBU ? res.getString("msgFromPrBU") : res.getString("msgFromInvBU")) + ": " + fromBU.getCode()
                            + " " + fromBU.getDescription() + ",  " + res.getString("msgPlant") + " "
                            + fromBU.getPlant().getCode() + " " + fromBU.getPlant().getName());
            showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                    (isProcessBU ? res.getString("msgToPrBU") : res.getString("msgToInvBU")) + ": " + toBU.getCode() + " "
                            + toBU.getDescription() + ",  " + res.getString("msgPlant") + " " + toBU.getPlant().getCode() + " "
                            + toBU.getPlant().getName());
            // just inform, but no cancel
            showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, res.getString("msgPleaseCheckAndC") + ":");
            // these points are only listed for the user to verify
            if (!fromBU.getPlant().equals(toBU.getPlant())) {
                int pos = 1;
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        "\t" + (pos++) + "\t" + res.getString("msgSystemSetting") + " " + fromBU.getPlant().getCode() + " "
                                + res.getString("msgHaveSimilar") + " " + toBU.getPlant().getCode());
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        "\t" + (pos++) + "\t" + res.getString("msgInvLineTypes") + " " + toBU.getPlant().getCode());
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        "\t" + (pos++) + "\t" + res.getString("msgInvFreq") + " "
                                + customer.getInvoiceFrequency().getFactoryDescription() + " " + res.getString("msgApplicable")
                                + " " + toBU.getPlant().getCode());
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        "\t" + (pos++) + "\t" + res.getString("msgStatementFreq") + "  " + res.getString("msgForPlant") + " "
                                + fromBU.getPlant().getCode() + " " + res.getString("msgIsSetForPlant") + " "
                                + toBU.getPlant().getCode());
            }

            // Process BU branch. Activities, delivery scans, packing notes, weighing tickets, GD
            // transactions, route controls, identical unique items and internal processing BUs can
            // block the move. Labels, work orders, soil tickets, old route stops and ID ranges
            // only warn.
            if (isProcessBU) {
                // activities
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckActivities"));
                // Activities of the customer that the new BU does not process block the move. Each
                // is listed by code and description in the session language.
                ArrayList allNotProcessedActivities = pdCustomerActivities.getActivitiesNotProcessedByNewBU(customer.getID(),
                        fromBU.getID(), toBU.getID());
                if ((allNotProcessedActivities != null) && (!allNotProcessedActivities.isEmpty())) {
                    checkSucceeded = false;
                    // log out
                    showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgTheFollAct") + " " + toBU.getCode() + ". " + res.getString("msgPleaseRec")
                                    + ".");
                    for (Iterator it = allNotProcessedActivities.iterator(); it.hasNext();) {
                        Activity act = (Activity) it.next();
                        showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                act.getCode()
                                        + "\t"
                                        + ((act.getDescription(session.getCurrentLanguage()).getDescription() != null) ? act
                                                .getDescription(session.getCurrentLanguage()).getDescription() : ""));
                    }
                }
                // Each check is followed by one step, on the subunit bar inside a route transfer
                // and on the main bar otherwise. This keeps progress in the same units as the bar
                // sizing above.
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // scans
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckDelScans"));
                // Each check receives the same listener-or-null choice as the messages, so its
                // rows follow the same routing as the rest of the customer log.
                if (!checkDeliveryScans(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // packing notes
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckPN"));
                if (!checkProcessPackingNotes(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // weighing tickets
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckWT"));
                if (!checkWeighingTickets(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // GDTransactions
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckGDTr"));
                if (!checkOutstandingGDTrans(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // labels
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckLBL"));
                checkLabels(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing);

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // route stop and route control - only for transfers between
                // plants
                if (!withinRouteTransfer && !fromBU.getPlant().equals(toBU.getPlant())) {
                    showMessage(proxyPL, logProcessing, "\r\n");
                    showMessage(proxyPL, logProcessing, res.getString("msgCheckRS"));
                    ArrayList routeStops = pdRouteStop.getRouteStopsForCustomerAndPlant(customer.getID(),
                            fromBU.getPlant().getID());
                    if ((routeStops != null) && (routeStops.size() >= 1)) {
                        showWarningMessage(proxyPL, logProcessing, res.getString("msgPleaseCheckRS") + " "
                                + toBU.getPlant().getCode());
                    }

                    // check for outstanding route control records order for
                    // customer & plant
                    showMessage(proxyPL, logProcessing, "\r\n");
                    showMessage(proxyPL, logProcessing, res.getString("msgCheckRC"));
                    // Here the listener is passed directly, since this branch never runs within a
                    // route transfer.
                    if (!checkOutstandingRC(customer, fromBU, proxyPL, logProcessing)) {
                        checkSucceeded = false;
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // work orders
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, res.getString("msgCheckWO"));
                // Outstanding work orders are listed as warnings only, so the return value is not
                // needed.
                checkWorkOrders(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing);

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // soil tickets
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, res.getString("msgCheckST"));
                checkSoilTickets(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // identical unique items primary code
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckIdenticalUI"));
                // Unique items whose primary code already exists under the destination BU block
                // the move; every duplicate code is listed. The secondary-code check below works
                // the same way.
                ArrayList identicalUniqueItems = pdUniqueItem.getIdenticalUniqueItems(customer.getID(), fromBU.getID(),
                        toBU.getID(), true);
                if ((identicalUniqueItems != null) && (identicalUniqueItems.size() >= 1)) {
                    checkSucceeded = false;
                    showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgTheFollUI") + " " + toBU.getCode() + " ."
                                    + res.getString("msgPleaseProcess") + " .");
                    for (Iterator it = identicalUniqueItems.iterator(); it.hasNext();) {
                        String idCode = (String) it.next();
                        showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing, idCode);
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // identical unique items secondary code
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckIdenticalUIS"));
                identicalUniqueItems = pdUniqueItem.getIdenticalUniqueItems(customer.getID(), fromBU.getID(), toBU.getID(),
                        false);
                if ((identicalUniqueItems != null) && (identicalUniqueItems.size() >= 1)) {
                    checkSucceeded = false;
                    showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgTheFollUISec") + " " + toBU.getCode() + " ."
                                    + res.getString("msgPleaseProcess") + " .");
                    for (Iterator it = identicalUniqueItems.iterator(); it.hasNext();) {
                        String idCode = (String) it.next();
                        showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing, idCode);
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // find the min, max for primary and secondary unique item code
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgFindMinMax"));
                // Reads the lowest and highest primary and secondary unique item codes under the
                // from BU. Each of the four lookups advances the bar by one step.
                String minPrimaryId = pdUniqueItem.getMinMaxID(customer.getID(), fromBU.getID(), true, true);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                String maxPrimaryId = pdUniqueItem.getMinMaxID(customer.getID(), fromBU.getID(), true, false);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                String minSecondaryId = pdUniqueItem.getMinMaxID(customer.getID(), fromBU.getID(), false, true);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                String maxSecondaryId = pdUniqueItem.getMinMaxID(customer.getID(), fromBU.getID(), false, false);
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                boolean minPrimaryIdFits = false;
                boolean maxPrimaryIdFits = false;
                boolean minSecondaryIdFits = false;
                boolean maxSecondaryIdFits = false;

                // check if the min, max primary and secondary unique item codes
                // fit into the destination plant code settings
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckIDCodes"));

                // get for the destination business unit the unique code range
                // settings of package type 1
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("businessUnit", SelectionCriteria.EQUAL, Long.valueOf(toBU.getID()), SelectionCriteria.AND);
                sc.addCondition("packageType", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
                ArrayList idCodeRanges = pdUniqueIdConfiguration.getCollection(sc);
                if ((idCodeRanges != null) && (idCodeRanges.size() >= 1)) {
                    for (Iterator it = idCodeRanges.iterator(); it.hasNext();) {
                        UniqueIdConfiguration uiConf = (UniqueIdConfiguration) it.next();
                        if (uiConf.doesMatchConfiguration(uiConf.getFormat(), minPrimaryId)) {
                            minPrimaryIdFits = true;
                        }
                        if (uiConf.doesMatchConfiguration(uiConf.getFormat(), maxPrimaryId)) {
                            maxPrimaryIdFits = true;
                        }
                        if (uiConf.doesMatchConfiguration(uiConf.getFormat(), minSecondaryId)) {
                            minSecondaryIdFits = true;
                        }
                        if (uiConf.doesMatchConfiguration(uiConf.getFormat(), maxSecondaryId)) {
                            maxSecondaryIdFits = true;
                        }
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // && binds tighter than ||, so the warning appears when any of the four codes is
                // non-null and matched no configuration. Null codes never warn. With no
                // configurations at all, every non-null code warns. The result is only a warning,
                // so checkSucceeded is unchanged.
                if ((!minPrimaryIdFits) && (minPrimaryId != null) || (!maxPrimaryIdFits) && (maxPrimaryId != null)
                        || (!minSecondaryIdFits) && (minSecondaryId != null) || (!maxSecondaryIdFits) && (maxSecondaryId != null)) {
                    showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showWarningMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgPleaseUpdateID") + " " + toBU.getCode() + " " + res.getString("msgToAlsoInclude"));
                    if ((!minPrimaryIdFits) && (minPrimaryId != null)) {
                        showWarningMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                res.getString("msgMinPr") + " " + minPrimaryId);
                    }
                    if ((!maxPrimaryIdFits) && (maxPrimaryId != null)) {
                        showWarningMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                res.getString("msgMaxPr") + " " + maxPrimaryId);
                    }
                    if ((!minSecondaryIdFits) && (minSecondaryId != null)) {
                        showWarningMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                res.getString("msgMinSec") + " " + minSecondaryId);
                    }
                    if ((!maxSecondaryIdFits) && (maxSecondaryId != null)) {
                        showWarningMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                res.getString("msgMaxSec") + " " + maxSecondaryId);
                    }
                }

                // Runs only when the destination plant has internal calculation. A failure blocks
                // the move and adds one extra bar step.
                if (toBUhasInternalCalc) {
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgCheckInternalProcessingBUs"));
                    if (!checkInternalProcessingBU(customer, toBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                        checkSucceeded = false;
                    }
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }
                }

            }// isProcessBU
            else {
                // Invoice BU branch. The invoice frequency is loaded first because its number
                // decides which of the two uninvoiced checks runs.
                pdInvoiceFrequency.loadInfo(customer.getInvoiceFrequency());

                // invoice frequency number other than 0: check for not invoiced
                // activities
                if (customer.getInvoiceFrequency().getInvoiceFrequencyNumber() != 0) {
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgCheckNotInvAct"));
                    ArrayList notInvoicedActivities = pdCustomerActivities.getActivitiesNotInvoicedYet(customer.getID(),
                            fromBU.getID());
                    if ((notInvoicedActivities != null) && (notInvoicedActivities.size() >= 1)) {
                        showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                        showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                res.getString("msgThereAreAct") + ".");
                        showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                res.getString("msgActivity") + "\t\t\t" + res.getString("msgInvoicedtill"));
                        for (Iterator it = notInvoicedActivities.iterator(); it.hasNext();) {
                            // The description is printed only when both the language entry and its
                            // text exist; otherwise an empty string stands in, followed by the
                            // cut-off date.
                            CustomerActivities ca = (CustomerActivities) it.next();
                            showErrorMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                    ca.getActivity().getCode()
                                            + "\t"
                                            + ((ca.getActivity().getDescription(session.getCurrentLanguage()) != null) && (ca
                                                    .getActivity().getDescription(session.getCurrentLanguage())
                                                    .getDescription() != null) ? ca.getActivity()
                                                    .getDescription(session.getCurrentLanguage()).getDescription() : "")
                                            + "\t" + ca.getCutOffDate());
                        }
                    }

                } else {

                    // not invoiced rc
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgCheckNotInvRC"));
                    // Route controls of the customer not yet invoiced under the from BU block the
                    // move.
                    if (!checkNotInvoicedRC(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                        checkSucceeded = false;
                    }
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // not final invoices
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckNotFinalInv"));
                if (!checkNotFinalInvoices(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // packing notes
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckPN"));
                if (!checkInvoicePackingNotes(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // weighing tickets
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckInvWT"));
                if (!checkInvoiceWeighingTickets(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // emblems
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckEmblemHist"));
                if (!checkEmblemHistory(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // garments
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckGarmHist"));
                if (!checkGarmentHistory(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // preparations
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckIssHist"));
                if (!checkIssueHistory(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // miscellaneous charge
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckMiscCharge"));
                if (!checkMiscellaneousCharge(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // residual values
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckResVal"));
                if (!checkOutOfCirculationHistory(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing,
                        true)) {
                    checkSucceeded = false;
                }
                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // restoration costs
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckRestFee"));
                if (!checkOutOfCirculationHistory(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing,
                        false)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // labels
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckLabels"));
                if (!checkPrintQueue(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // repair history
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckRepH"));
                if (!checkRepairHistory(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

                // check if there are open credits and debits
                if (settlementActive) {
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgCheckARTrans"));
                    if (!checkARTransaction(customer, fromBU, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                        checkSucceeded = false;
                    }
                }

                // not credited wearer inventory credits
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                        res.getString("msgCheckWIC"));
                // Unlike the other checks, this one is not scoped to a BU; it covers all wearer
                // inventory credits of the customer.
                if (!checkWearerInventoryCredit(customer, (withinRouteTransfer ? null : proxyPL), logProcessing)) {
                    checkSucceeded = false;
                }

                if (withinRouteTransfer) {
                    proxyPL.incrementSubUnitsBar();
                } else {
                    proxyPL.incrementBar();
                }

            }

            // The update phase runs only when every blocking check passed and this is not a test
            // run. In a test run the checks still run and the result can still be true.
            if (checkSucceeded && !testRun) {
                // now the customer data will be updated / deleted
                if (isProcessBU) {
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showMessage(
                            (withinRouteTransfer ? null : proxyPL),
                            logProcessing,
                            res.getString("msgConvertActivity") + " "
                                    + toBU.getCode());
                    // Moves the processing BU of the customer's activities. The activities
                    // returned were already processed by the destination BU. They are listed as
                    // warnings and do not stop the remaining updates.
                    ArrayList actAlreadyProcessedByToBU = pdCustomerActivities.updateProcessBU(customer.getID(),
                            fromBU.getID(), toBU.getID());
                    if ((actAlreadyProcessedByToBU != null) && (actAlreadyProcessedByToBU.size() >= 1)) {
                        showWarningMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                res.getString("msgActivitiesAlready"));
                        for (Iterator it = actAlreadyProcessedByToBU.iterator(); it.hasNext();) {
                            CustomerActivities ca = (CustomerActivities) it.next();
                            showWarningMessage(
                                    (withinRouteTransfer ? null : proxyPL),
                                    logProcessing,
                                    ca.getActivity().getCode()
                                            + "\t"
                                            + ((ca.getActivity().getDescription(session.getCurrentLanguage())
                                                    .getDescription() != null) ? ca.getActivity()
                                                    .getDescription(session.getCurrentLanguage()).getDescription() : ""));
                        }
                    }
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }

                    // update the unique items
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                            res.getString("msgConvertUniqueIDs") + " "
                                    + toBU.getCode());
                    // Unique items of the customer are moved from the from BU to the destination
                    // BU before any stops or default BUs change.
                    pdUniqueItem.transferUniqueItemsToNewBU(customer.getID(), fromBU.getID(), toBU.getID());

                    // update stops, route stops, straight even return
                    if (!withinRouteTransfer && !fromBU.getPlant().equals(toBU.getPlant())) {
                        ArrayList stops = pdStop.getStopsForCustomerAndPlant(customer.getID(), fromBU.getPlant().getID());
                        if ((stops != null) && (stops.size() >= 1)) {
                            showMessage(proxyPL, logProcessing, "\r\n");
                            showMessage(proxyPL, logProcessing, res.getString("msgStops") + " "
                                    + fromBU.getPlant().getCode());
                            for (Iterator it = stops.iterator(); it.hasNext();) {
                                Stop stop = (Stop) it.next();
                                // cancel the stop unless its packing status is 4
                                // or its status is 1
                                if ((stop.getRouteControl().getPackingstatus() != 4)
                                        && (stop.getStatus() != 1)) {
                                    billingService.cancelStop(stop.getID(), false);
                                }
                                // Every listed stop gets its straight even return records moved to
                                // the destination BU, whether or not the stop was cancelled.
                                showMessage(proxyPL, logProcessing,
                                        res.getString("msgStraightEvenReturn") + " " + stop.getStopNumber());
                                // update the straight even return records
                                pdStraightEvenReturn.updateRecordsForChangeBU(stop.getID(), fromBU.getID(), toBU.getID());
                            }
                        }

                        // This bar step happens only on the standalone cross-plant path. Together
                        // with the steps after the activity update and after the route stops, it
                        // gives the three steps that the process-BU no-update branch below also
                        // takes.
                        proxyPL.incrementBar();

                        // inactivate the route stops of the customer in the old
                        // plant
                        ArrayList routeStops = pdRouteStop.getRouteStopsForCustomerAndPlant(customer.getID(), fromBU
                                .getPlant().getID());
                        if (routeStops.size() >= 1) {
                            showMessage(proxyPL, logProcessing, res.getString("msgRouteStop"));
                            for (Iterator it = routeStops.iterator(); it.hasNext();) {
                                RouteStop routeStop = (RouteStop) it.next();
                                String[] colNames = { "ROUTESTOP_ID" };
                                Object[] colValues = { routeStop.getID() };
                                // The inactive date comes from the ROUTESTOP.DATEINACTIVE column
                                // for that route stop id, or is today when that column is empty.
                                // It is then passed on as the route stop's inactive date.
                                Date dateInactive = HelperService.getObjectByCode("ROUTESTOP",
                                        "DATEINACTIVE", 1, colNames, colValues, Date.class);
                                if (dateInactive == null) {
                                    dateInactive = new Date(System.currentTimeMillis());
                                }
                                routeStop.setInactiveDate(dateInactive);
                                pdRouteStop.inactivateRouteStop(routeStop.getID(), routeStop.getInactiveDate());
                            }
                        }
                    }

                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }

                    // update the default BU of the customer if it was the from BU

                    if (customer.getDefaultBU().equals(fromBU)) {
                        showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, res.getString("msgCustBU"));
                        pdCustomer.updateColumn("CUSTOMER", "DEFAULTBUSINESSUNIT_ID", customer.getID(),
                                Long.valueOf(toBU.getID()));
                        if (hasCRMInterface) {
                            pdCustomerInterface.updatePlantForCustomer(toBU.getPlant().getCode(), customer.getNumber());

                        }
                    }
                    // if the plants are different set the new plant department
                    // to the customer
                    if (!fromBU.getPlant().equals(toBU.getPlant())) {
                        // Looked up before the plantDep branch. Its id, or -1 when the destination
                        // plant has no default, is then set on the customer's standard deliveries.
                        PlantDepartment defaultPlantDepartment = pdPlantDepartment.getDefaultPlantDepartment(toBU.getPlant()
                                .getID());

                        // A null plantDep leaves the customer's plant department and department
                        // assignments unchanged. A non-null one is applied only when the current
                        // plant department belongs to the from plant.
                        if (plantDep != null) {
                            if ((customer.getPlantDepartment() != null) && (customer.getPlantDepartment().getPlant() != null)
                                    && (customer.getPlantDepartment().getPlant().getID() == fromBU.getPlant().getID())) {
                                // set the new plant department to the customer
                                // plant dep only if the current dep belongs to
                                // from bu's plant
                                pdCustomer.updateColumn("CUSTOMER", "PLANTDEPARTMENT_ID", customer.getID(),
                                        Long.valueOf(plantDep.getID()));

                                // update all customer departments that belongs
                                // from old customer plant department to the new
                                // dep
                                pdDepartment.updatePlantDepartmensForCustomerDepartments(customer.getID(), plantDep.getID());
                            }
                        }
                        // set the default plant department of the new plant on
                        // the standard deliveries of the customer
                        pdStandardDelivery.updateStandardDeliveryPlantDepartmentForCustomer(customer.getID(),
                                (defaultPlantDepartment == null) ? -1 : defaultPlantDepartment.getID());
                    }
                    // update the from product list per customer business unit
                    pdProductListPerCustomer.updateRentBUFromPLPC(customer.getID(), fromBU.getID(), toBU.getID());

                    // update the from residential rent business unit
                    pdResidentialRent.updateResidentialRentBU(customer.getID(), fromBU.getID(), toBU.getID());

                    // update the internal processing business units
                    if (!pdCustomerActivities.updateInternalProcessBU(customer.getID(), toBU.getID(), toBUhasInternalCalc)) {
                        // A false return from the internal processing BU update makes the returned
                        // success flag false. These two messages use the listener even inside a
                        // route transfer.
                        checkSucceeded = false;
                        showErrorMessage(proxyPL, logProcessing, "\r\n");
                        showErrorMessage(proxyPL, logProcessing, res.getString("msgNoInternalProcessingBU") + ".");
                    } else {
                        showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, "\r\n");
                        showMessage((withinRouteTransfer ? null : proxyPL), logProcessing,
                                res.getString("msgUpdatingInternalBUs") + " "
                                        + toBU.getCode());
                    }
                    // end for isProcessBU
                } else {
                    // The invoice update path takes one bar step; the matching no-update branch
                    // below also takes one.
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }

                    // update invoice BU
                    showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, res.getString("msgUpdateInvAct"));
                    // Moves the invoice BU of the customer's activities. The customer's default
                    // invoice BU is replaced only when it was the from BU.
                    pdCustomerActivities.updateInvoiceBU(customer.getID(), fromBU.getID(), toBU.getID());

                    // update customer BUs
                    if (customer.getDefaultInvoiceBU().equals(fromBU)) {
                        showMessage((withinRouteTransfer ? null : proxyPL), logProcessing, res.getString("msgCustInvoiceBU"));
                        pdCustomer.updateColumn("CUSTOMER", "DEFAULTINVOICEBUSINESSUNIT_ID", customer.getID(),
                                Long.valueOf(toBU.getID()));
                    }
                }
            }// if checkSucceeded && !testRun
            else {
                // Checks failed or this is a test run. The bar still advances as many steps as the
                // update path would: three for a process BU move, one for an invoice BU move.
                if (isProcessBU) {
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                        proxyPL.incrementSubUnitsBar();
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                        proxyPL.incrementBar();
                        proxyPL.incrementBar();
                    }
                } else {
                    if (withinRouteTransfer) {
                        proxyPL.incrementSubUnitsBar();
                    } else {
                        proxyPL.incrementBar();
                    }
                }
            }

            if (withinRouteTransfer) {
                proxyPL.incrementSubUnitsBar();
            } else {
                proxyPL.incrementBar();
            }

            // Means only that no exception or cancellation occurred. The returned flag also
            // requires checkSucceeded.
            transferred = true;

        } catch (ProcessCancelledException pce) {
            // Cancelling the process gives false without an error message or server log entry. The
            // log is still closed below.
            transferred = false;
        } catch (Exception ex) {
            // Any other failure sends the exception text to the listener and the server log, then
            // reports false instead of throwing.
            proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage1") + ex.getMessage());
            // log the exception into the server log
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("proxyPL_ErrorMessage1"));
            transferred = false;
        } finally {
            // The customer log is closed on every path. An error while closing is only logged, so
            // the result is still returned.
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
        }

        // The three positions are read by index in transferRoute and in the boolean overload, so
        // their order must not change.
        result.add(0, Long.valueOf(custNr));
        result.add(1, Boolean.valueOf(transferred && checkSucceeded));
        result.add(2, logFileNameStr);

        return result;

    }

    /**
     * Blocks when delivery scans of the customer are still outstanding under the given BU. Each
     * row is padded: department to 10 characters, then product code and piece count separated by
     * tabs.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkDeliveryScans(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList allNotProcessedDeliveryScans = pdDeliveryScan.getOutstandingRecords(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if ((allNotProcessedDeliveryScans != null) && (!allNotProcessedDeliveryScans.isEmpty())) {
            checkSucceeded = false;
            // log out
            // [0] - department, [1] - product code, [2] - number of pieces
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgThereAre") + ". " + res.getString("msgPleaseAdd")
                    + ".");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgDepartment") + "\t" + res.getString("msgProduct") + "\t"
                    + res.getString("msgNoPieces"));
            for (Iterator it = allNotProcessedDeliveryScans.iterator(); it.hasNext();) {
                ArrayList line = (ArrayList) it.next();
                showErrorMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("" + line.get(0),
                10, ' ')
                        + "\t"
                        + (String) line.get(1)
                        + "\t"
                        + line.get(2));
            }
        }
        return checkSucceeded;
    }// checkDeliveryScans

    /**
     * Blocks when packing notes of the customer are still outstanding under the given BU. Each is
     * listed with its note number and delivery date.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkProcessPackingNotes(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingPN = pdPackingNote.getOutstandingNotes(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if ((outstandingPN != null) && (!outstandingPN.isEmpty())) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgTheFollPack") + ". " + res.getString("msgPleaseProcess")
                    + ".");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgDelNote") + "\t" + res.getString("msgDeliverydate"));
            for (Iterator it = outstandingPN.iterator(); it.hasNext();) {
                PackingNote pn = (PackingNote) it.next();
                showErrorMessage(proxyPL, logProcessing, pn.getNoteNumber() + "\t" + pn.getDeliveryDate());
            }
        }
        return checkSucceeded;
    }// checkProcessPackingNotes

    /**
     * Blocks on outstanding weighing tickets. Each is listed with ticket number, weighing date and
     * a Soil or Clean label taken from isSoilTicket.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkWeighingTickets(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingTickets = pdWeighingTicket.getOutstandingTickets(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if ((outstandingTickets != null) && (!outstandingTickets.isEmpty())) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgTheFollWeig") + ". "
                    + res.getString("msgPleaseProcess") + ".");

            showErrorMessage(proxyPL, logProcessing, res.getString("msgTicketnumber") + "\t" + res.getString("msgWeighingdate")
                    + "\t" + res.getString("msgType"));
            for (Iterator it = outstandingTickets.iterator(); it.hasNext();) {
                WeighingTicket wt = (WeighingTicket) it.next();
                showErrorMessage(proxyPL, logProcessing, wt.getTicketNumber() + "\t" + wt.getWeighingDate() + "\t "
                        + (wt.isSoilTicket() ? res.getString("Soil") : res
                                .getString("Clean")));
            }
        }
        return checkSucceeded;
    }// checkWeighingTickets

    /**
     * Only tests whether outstanding GD transactions exist; unlike most checks, it lists no
     * individual records.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkOutstandingGDTrans(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean existOutstandingGDTrans = pdGDTransaction.existOutstandingTransactions(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;

        if (existOutstandingGDTrans) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgThereAreNotExp") + ". " + res.getString("msgPleaseExp")
                    + ".");
        }

        return checkSucceeded;
    }// checkOutstandingGDTrans

    /**
     * Warning only, so it returns nothing and no caller's result depends on it. It reports labels
     * of the customer under the given BU that are not yet printed.
     */
    @SuppressWarnings({ "unused" })
    protected void checkLabels(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean existNotPrintedLabels = pdPrintQueue.existNotPrintedLabels(customer.getID(), fromBU.getID());
        if (existNotPrintedLabels) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgThereAreStill") + ". " + res.getString("msgPleaseCheck"));
        }

    }// checkLabels

    /**
     * Blocks on outstanding route control records, filtered by the BU's plant as well as the BU.
     * Rows show route number and driving date.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkOutstandingRC(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingRC = pdRouteControl.getOutstandingRecords(customer.getID(), fromBU.getPlant().getID(),
                fromBU.getID());
        boolean checkSucceeded = true;
        if ((outstandingRC != null) && (!outstandingRC.isEmpty())) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgRoute") + "\t" + res.getString("msgDrivingdate"));
            for (Iterator it = outstandingRC.iterator(); it.hasNext();) {
                RouteControl rc = (RouteControl) it.next();
                showErrorMessage(proxyPL, logProcessing, rc.getRoute().getRouteNumber() + "\t" + rc.getDrivingDate());
            }
        }
        return checkSucceeded;
    }// checkOutstandingRC

    /**
     * Warning only. Outstanding work orders are listed with their number padded to 15 and the
     * needed date.
     */
    @SuppressWarnings({ "unused" })
    protected void checkWorkOrders(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingWO = pdWorkOrder.getOutstandingWorkOrders(customer.getID(), fromBU.getID());
        if ((outstandingWO != null) && (outstandingWO.size() >= 1)) {
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgThereAreWO") + ". " + res.getString("msgPleaseCC")
                    + ".");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgWONo") + "\t" + res.getString("msgNeededdate"));
            for (Iterator it = outstandingWO.iterator(); it.hasNext();) {
                WorkOrder wo = (WorkOrder) it.next();
                showWarningMessage(proxyPL, logProcessing,
                        ABSStringUtils.rightPad("" + wo.getWorkOrderNumber(), 15, ' ') + "\t" + wo.getNeededDate());
            }
        }// if (outstandingWO != null && outstandingWO.size() >= 1){
    }// checkWorkOrders

    /**
     * Warning only. Outstanding soil tickets are listed with their number padded to 15 and the
     * count date.
     */
    @SuppressWarnings({ "unused" })
    protected void checkSoilTickets(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingST = pdSoilTicket.getOutstandingTickets(customer.getID(), fromBU.getID());
        if ((outstandingST != null) && (outstandingST.size() >= 1)) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgThereAreNoST") + ". " + res.getString("msgPleaseProcess")
                    + ".");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgSoilTicketNo") + "\t" + res.getString("msgCountdate"));
            for (Iterator it = outstandingST.iterator(); it.hasNext();) {
                SoilTicket st = (SoilTicket) it.next();
                showWarningMessage(proxyPL, logProcessing,
                        ABSStringUtils.rightPad("" + st.getSoilTicketNumber(), 15, ' ') + "\t" + st.getCountDate());
            }
        }// if (outstandingST != null && outstandingST.size() >= 1){
    }// end of checkSoilTickets

    /**
     * Blocks when invoices of the customer under the given BU are not finalized. Each is listed
     * with its number padded to 15 and the invoice date.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkNotFinalInvoices(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList notFinalizedInv = pdInvoiceHeader.getNotFinalizedInvoices(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if ((notFinalizedInv != null) && (!notFinalizedInv.isEmpty())) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgUnsettled") + ". "
                    + res.getString("msgPleaseSettle") + ".");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgInvoicenumber") + "\t" + res.getString("msgInvoicedate"));
            for (Iterator it = notFinalizedInv.iterator(); it.hasNext();) {
                InvoiceHeader ih = (InvoiceHeader) it.next();
                showErrorMessage(proxyPL, logProcessing,
                        ABSStringUtils.rightPad("" + ih.getInvoiceNumber(), 15, ' ') + "\t" + ih.getInvoiceDate());
            }
        }
        return checkSucceeded;
    }// checkNotFinalInvoices

    /**
     * Blocks on packing notes that are outstanding and not yet invoiced under the given BU. Each
     * is listed with its note number padded to 15 and the delivery date.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkInvoicePackingNotes(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingPN = pdPackingNote.getOutstandingNotInvoicedNotes(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if ((outstandingPN != null) && (!outstandingPN.isEmpty())) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgThePackDel") + ". "
                    + res.getString("msgPleaseInvoice") + ".");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgDelNote") + "\t" + res.getString("msgDeliverydate"));
            for (Iterator it = outstandingPN.iterator(); it.hasNext();) {
                PackingNote pn = (PackingNote) it.next();
                showErrorMessage(proxyPL, logProcessing,
                        ABSStringUtils.rightPad("" + pn.getNoteNumber(), 15, ' ') + "\t" + pn.getDeliveryDate());
            }
        }
        return checkSucceeded;
    }// checkInvoicePackingNotes

    /**
     * Blocks on route control records not yet invoiced. Each row prints the driving date, route
     * number and route description.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkNotInvoicedRC(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList notInvoicedRec = pdRouteControl.getOutstandingNotInvoicedRecords(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if ((notInvoicedRec != null) && (!notInvoicedRec.isEmpty())) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgThereAreRoutes") + ". "
                    + res.getString("msgPleaseComplete") + ".");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgDrivingdate") + "\t" + res.getString("msgRoute"));
            for (Iterator it = notInvoicedRec.iterator(); it.hasNext();) {
                RouteControl rc = (RouteControl) it.next();
                showErrorMessage(proxyPL, logProcessing, rc.getDrivingDate() + " \t" + rc.getRoute().getRouteNumber() + "\t"
                        + rc.getRoute().getDescription());
            }
        }
        return checkSucceeded;
    }// checkNotInvoicedRC

    /**
     * Blocks on weighing tickets not yet invoiced. Each row shows ticket number padded to 15,
     * weighing date and a Soil or Clean label.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkInvoiceWeighingTickets(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        ArrayList outstandingTickets = pdWeighingTicket.getOutstandingNotInvoicedTickets(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;
        if ((outstandingTickets != null) && (!outstandingTickets.isEmpty())) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgFollWT") + ". " + res.getString("msgPleaseInvoice") + ".");

            showErrorMessage(proxyPL, logProcessing, res.getString("msgTicketnumber") + "\t" + res.getString("msgWeighingdate")
                    + "\t" + res.getString("msgType"));
            for (Iterator it = outstandingTickets.iterator(); it.hasNext();) {
                WeighingTicket wt = (WeighingTicket) it.next();
                showErrorMessage(proxyPL, logProcessing,
                        ABSStringUtils.rightPad("" + wt.getTicketNumber(), 15, ' ') + "\t" + wt.getWeighingDate() + "\t "
                                + (wt.isSoilTicket() ? res.getString("Soil") : res
                                        .getString("Clean")));
            }
        }
        return checkSucceeded;
    }// checkInvoiceWeighingTickets

    /**
     * Two queries on EMBLEMHISTORY that differ only in the first flag. Records found with the flag
     * true block the move; records found with it false only warn. The garment, issue, print queue,
     * miscellaneous, out-of-circulation and repair checks below follow the same pattern with their
     * own tables and flags.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkEmblemHistory(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("EMBLEMHISTORY", customer.getID(),
                fromBU.getID(), true, true, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgEmblems") + ".");
        }

        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("EMBLEMHISTORY", customer.getID(), fromBU.getID(),
                false, true, false);
        if (existRecordsNotInvoiced) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgEmblems1") + ".");
        }

        return checkSucceeded;
    }

    /**
     * Same two-query pattern on GARMENTSALESHISTORY, with the second flag false. The first query
     * blocks the move; the second only warns.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkGarmentHistory(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("GARMENTSALESHISTORY", customer.getID(),
                fromBU.getID(), true, false, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgGarm") + ".");
        }

        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("GARMENTSALESHISTORY", customer.getID(),
                fromBU.getID(), false, false, false);
        if (existRecordsNotInvoiced) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgGarm1") + ".");
        }

        return checkSucceeded;
    }

    /**
     * Same two-query pattern on ISSUEHISTORY, with both of the first two flags true in the
     * blocking query.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkIssueHistory(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("ISSUEHISTORY", customer.getID(),
                fromBU.getID(), true, true, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgPrep") + ".");
        }

        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("ISSUEHISTORY", customer.getID(), fromBU.getID(), false,
                true, false);
        if (existRecordsNotInvoiced) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgPrep1") + ".");
        }
        return checkSucceeded;
    }

    /**
     * Same two-query pattern on PRINTQUEUE. The blocking and warning messages use the msgCharges
     * keys.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkPrintQueue(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("PRINTQUEUE", customer.getID(), fromBU.getID(),
                true, true, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgCharges") + ".");
        }

        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("PRINTQUEUE", customer.getID(), fromBU.getID(), false,
                true, false);
        if (existRecordsNotInvoiced) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgCharges1") + ".");
        }

        return checkSucceeded;
    }

    /**
     * Same two-query pattern on MISCELLANEOUSCHARGE, with the second flag false.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkMiscellaneousCharge(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("MISCELLANEOUSCHARGE", customer.getID(),
                fromBU.getID(), true, false, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgMisc") + ".");
        }

        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("MISCELLANEOUSCHARGE", customer.getID(),
                fromBU.getID(), false, false, false);
        if (existRecordsNotInvoiced) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgMisc1") + ".");
        }

        return checkSucceeded;
    }

    /**
     * One method serves two checks. isResidualValue is passed as the last query flag and picks the
     * residual-value or the restoration-fee message keys. The caller runs it once with true and
     * once with false.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkOutOfCirculationHistory(Customer customer, BusinessUnit fromBU,
            ProxyCallbackProgressListener proxyPL, FileWriter logProcessing, boolean isResidualValue)
            throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("OUTOFCIRCULATIONHISTORY", customer.getID(),
                fromBU.getID(), true, false, isResidualValue);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, (isResidualValue ? res.getString("msgResVal") : res
                    .getString("msgRestFee")) + ".");
        }

        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("OUTOFCIRCULATIONHISTORY", customer.getID(),
                fromBU.getID(), false, false, isResidualValue);
        if (existRecordsNotInvoiced) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, (isResidualValue ? res.getString("msgResVal1") : res
                    .getString("msgRestFee1")) + ".");
        }

        return checkSucceeded;
    }

    /**
     * Same two-query pattern on REPAIRHISTORY. Uninvoiced repair charges found by the first query
     * block the move.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkRepairHistory(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        boolean existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("REPAIRHISTORY", customer.getID(),
                fromBU.getID(), true, true, false);
        if (existRecordsNotInvoiced) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgRepCharges") + ".");
        }

        existRecordsNotInvoiced = pdInvoiceHeader.existsNotInvoicedInfo("REPAIRHISTORY", customer.getID(), fromBU.getID(), false,
                true, false);
        if (existRecordsNotInvoiced) {
            // log out
            showWarningMessage(proxyPL, logProcessing, "\r\n");
            showWarningMessage(proxyPL, logProcessing, res.getString("msgRepCharges1") + ".");
        }

        return checkSucceeded;
    }

    /**
     * Blocks when the customer still has open credits or debits under the given BU. Callers run it
     * only when settlement is active.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkARTransaction(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean openARTRansactions = pdARTransaction.existsOpenCreditsDebits(customer.getID(), fromBU.getID());
        boolean checkSucceeded = true;

        if (openARTRansactions) {
            checkSucceeded = false;
            // log out
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgPleaseAR") + ".");
        }

        return checkSucceeded;
    }

    /**
     * Blocks when wearer inventory credits of the customer are not yet credited. It lists every
     * one before returning false, and returns true when there are none or the query gives null.
     */
    @SuppressWarnings({ "unused" })
    protected boolean checkWearerInventoryCredit(Customer customer, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        // get not credited WearerInventoryCredits
        // the returned result is an ArrayList of <Long wearerNumber,
        // WearerInventoryCredit>
        ArrayList notCreditedWICs = pdWearerInventoryCredit.getNotCreditedWearerInventoryCredits(customer.getID());
        if (notCreditedWICs != null && notCreditedWICs.size() >= 1) {
            // log out wearer number, return date, quantity and amount
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgThereAreWIC"));

            showErrorMessage(proxyPL, logProcessing, ABSStringUtils.rightPad(res.getString("msqWearerNumber"), 15, ' ')
                    + "\t" + ABSStringUtils.rightPad(res.getString("msgReturnDate"), 12, ' ') + "\t"
                    + ABSStringUtils.LeftPad(res.getString("msgQuantity"), 8, ' ') + "\t"
                    + ABSStringUtils.LeftPad(res.getString("msgAmount"), 10, ' '));

            for (Iterator it = notCreditedWICs.iterator(); it.hasNext();) {

                ArrayList element = (ArrayList) it.next();
                // Each element is a two-item list: the wearer number at index 0 and the credit at
                // index 1. Row columns are 15, 12, 8 and 10 characters wide, matching the header
                // above.
                long wearerNumber = ((Long) element.get(0)).longValue();
                WearerInventoryCredit wic = (WearerInventoryCredit) element.get(1);

                showErrorMessage(
                        proxyPL,
                        logProcessing,
                        ABSStringUtils.rightPad("" + wearerNumber, 15, ' ') + "\t"
                                + ABSStringUtils.rightPad("" + wic.getReturnDate(), 12, ' ') + "\t"
                                + ABSStringUtils.LeftPad("" + wic.getQuantity(), 8, ' ') + "\t"
                                + ABSStringUtils.LeftPad("" + wic.getAmount(), 10, ' '));
            }
            return false;
        }

        return true;
    }

    @SuppressWarnings({ "unused" })
    protected boolean checkInternalProcessingBU(Customer customer, BusinessUnit toBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        // Blocks when the customer has an activity that cannot be moved to the destination BU's
        // internal processing; the single message lists no activities.
        if (pdCustomerActivities.existsInvalidActivityForTransfer(customer.getID(), toBU.getID())) {
            showErrorMessage(proxyPL, logProcessing, "\r\n");
            showErrorMessage(proxyPL, logProcessing, res.getString("msgNoInternalProcessingBU"));
            return false;
        }
        return true;
    }

    /**
     * Blocks when loss quantities are due but not yet invoiced as of today. For product list lines
     * whose product is not merchandise type 2, the quantity is inventory in circulation minus
     * quantity returned. For type 2, when the customer is charged for loss, matching wearer
     * inventory lines are listed. The header is printed once, before the first row, and the first
     * row makes the result false.
     */
    @SuppressWarnings({ "unchecked", "unused" })
    protected boolean checkOutstandingLoss(Customer customer, BusinessUnit fromBU, ProxyCallbackProgressListener proxyPL,
            FileWriter logProcessing) throws ServerArchipelException {
        boolean checkSucceeded = true;
        long currentTimeMillis = System.currentTimeMillis();
        Date currentDate = new Date(currentTimeMillis);
        // The BU is fully loaded because its plant supplies both the WEEKSWARNLOSSCHARGE setting
        // and the language id for the product list query.
        pdBusinessUnit.load(fromBU);
        int weeksWarnLossCharge = AppServer.getInstance().getIntSettingValue(fromBU.getPlant(), "WEEKSWARNLOSSCHARGE");
        List<WearerInventory> oldWInvLines = null;
        // Product list lines of the customer with loss charges to invoice as of today, read in the
        // plant's language.
        ArrayList plpcForLossNotInvoiced = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer, currentDate,
                fromBU.getPlant().getLanguage().getID());
        boolean writeLog = true;

        if (plpcForLossNotInvoiced != null && plpcForLossNotInvoiced.size() >= 1) {
            for (Iterator it = plpcForLossNotInvoiced.iterator(); it.hasNext();) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();

                if (plpc.getProduct().getTypeOfMerchandise() != 2) {
                    // Example: 10 in circulation and 7 returned print a row with amount 3. With 7
                    // and 7 the line is skipped. The wearer column of these rows is left blank.
                    if (plpc.getInventoryInCirc() - plpc.getQuantityReturned() > 0) {
                        // writeLog makes the error heading and column titles appear only once per
                        // call, however many rows follow.
                        if (writeLog) {
                            // log out
                            showErrorMessage(proxyPL, logProcessing, "\r\n");
                            showErrorMessage(proxyPL, logProcessing, res.getString("msgThereAreLoss"));
                            showErrorMessage(proxyPL, logProcessing,
                                    ABSStringUtils.rightPad(res.getString("msqWearerNumber"), 15, ' ')
                                            + "\t"
                                            + ABSStringUtils.rightPad(res.getString("msgProduct"), 12, ' ')
                                            + "\t"
                                            + ABSStringUtils.LeftPad(res.getString("msgSize"), 8, ' ')
                                            + "\t"
                                            + ABSStringUtils.LeftPad(res.getString("msgAmount"), 10, ' '));
                            checkSucceeded = false;
                            writeLog = false;
                        }

                        // only wearer number, product, size and amount
                        showErrorMessage(
                                proxyPL,
                                logProcessing,
                                ABSStringUtils.rightPad(" ", 15, ' ')
                                        + "\t"
                                        + ABSStringUtils.rightPad("" + plpc.getProduct().getCode(), 12, ' ')
                                        + "\t"
                                        + ABSStringUtils.LeftPad("" + plpc.getSizeDefinition().getCode(), 8, ' ')
                                        + "\t"
                                        + ABSStringUtils.LeftPad(
                                                ""
                                                        + (plpc.getInventoryInCirc() - plpc
                                                                .getQuantityReturned()), 10, ' '));

                    }// if invInCirc - retQty > 0

                } else {// merchandise type 2 in PLPC
                    if (customer.isChargeLossCharge()) {
                        // For each type 2 line the wearer inventory lines are fetched again,
                        // restricted by the warn period in weeks. The loss-charged quantity of
                        // each line is reloaded, with the negation of the current settlementActive
                        // as the flag.
                        oldWInvLines = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(),
                                currentDate, weeksWarnLossCharge);
                        if (oldWInvLines != null) {
                            for (Iterator wInvIterator = oldWInvLines.iterator(); wInvIterator.hasNext();) {
                                WearerInventory wInv = (WearerInventory) wInvIterator.next();
                                wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), !settlementActive));
                                // The line must match the product list line, and circulating
                                // inventory minus loss-charged quantity minus circInvCOG must stay
                                // positive. Example: 5 − 1 − 2 = 2 prints a row with amount 2; 5 −
                                // 3 − 2 = 0 prints nothing.
                                if (lineBelongToPlpc(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod())
                                        && wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() > 0) {

                                    if (writeLog) {
                                        // log out
                                        showErrorMessage(proxyPL, logProcessing, "\r\n");
                                        showErrorMessage(proxyPL, logProcessing, res.getString("msgThereAreLoss"));
                                        showErrorMessage(proxyPL, logProcessing,
                                                ABSStringUtils.rightPad(res.getString("msqWearerNumber"), 15, ' ') + "\t"
                                                        + ABSStringUtils.rightPad(res.getString("msgProduct"), 12, ' ') + "\t"
                                                        + ABSStringUtils.LeftPad(res.getString("msgSize"), 8, ' ') + "\t"
                                                        + ABSStringUtils.LeftPad(res.getString("msgAmount"), 10, ' '));
                                        checkSucceeded = false;
                                        writeLog = false;
                                    }

                                    // Product and size are loaded so that their codes can be
                                    // printed in the row.
                                    pdProduct.load(wInv.getProduct());
                                    pdSizeDefinition.load(wInv.getSizeDefinition());

                                    // only wearer number, product, size and amount
                                    showErrorMessage(
                                            proxyPL,
                                            logProcessing,
                                            ABSStringUtils.rightPad(""
                                                    + wInv.getWearerEmployment().getWearer().getWearerNumber(), 15, ' ')
                                                    + "\t"
                                                    + ABSStringUtils.rightPad("" + wInv.getProduct().getCode(), 12, ' ')
                                                    + "\t"
                                                    + ABSStringUtils.LeftPad("" + wInv.getSizeDefinition().getCode(), 8, ' ')
                                                    + "\t"
                                                    + ABSStringUtils.LeftPad(""
                                                            + (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()), 10, ' '));

                                }
                            }
                        }
                    }
                }
            }// for plpcForLossNotInvoiced

        }// if (plpcForLossNotInvoiced != null && plpcForLossNotInvoiced.size()
         // >= 1){

        return checkSucceeded;
    }

    /**
     * Sets inactive every active customer of the session's BU whose number lies in the range and
     * whose checks all pass. Processing checks use the session BU; invoicing checks use the
     * customer's invoice BU. The grace period, wearer credits and outstanding loss are also
     * checked. Outside a test run each passing customer is set inactive in its own committed
     * transaction. Any exception is reported, logged and rethrown.
     */
    public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc,
            boolean testRun) throws Exception {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        FileWriter logProcessing = null;
        settlementActive = false;
        cashApplicationUsed = -1;
        // The session's current BU is the one being checked, and customers are selected by it.
        BusinessUnit fromBU = session.getCurrentBusinessUnit();
        try {
            // The two settings are read in separate try blocks, so a failure reading one does not
            // skip the other. The defaults are false and -1.
            settlementActive = AppServer.getInstance().getBooleanSettingValue(fromBU.getPlant(), "SETTLEMENTACTIVE");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        try {
            cashApplicationUsed = AppServer.getInstance().getIntSettingValue(fromBU.getPlant(), "CASHAPPLICATIONUSED");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        try {
            proxyPL.startProcess();
            proxyPL.setMessage(res.getString("titleInactivateCustomers"));
            proxyPL.setMessage(res.getString("msgFromCustomer") + " " + minCustomer + " " + res.getString("msgto") + " "
                    + maxCustomer);

            // One log file for the whole run, shared by all customers in the range.
            logProcessing = new FileEncodingWriter(createLogFile("InactivateCustomers"));

            logProcessing.write(res.getString("msgFromCustomer") + " " + minCustomer + " " + res.getString("msgto") + " "
                    + maxCustomer + "\r\n");

            // Adds the conditions to the caller's criteria object. Both bounds are inclusive: min
            // 1000 and max 1999 select 1000 through 1999 that are active ("Y") and belong to the
            // session BU.
            sc.addCondition("customernumber", SelectionCriteria.GREATER_OR_EQUAL, Long.valueOf(minCustomer), SelectionCriteria.AND);
            sc.addCondition("customernumber", SelectionCriteria.LESS_OR_EQUAL, Long.valueOf(maxCustomer), SelectionCriteria.AND);
            sc.addCondition("businessunit_id", SelectionCriteria.EQUAL, Long.valueOf(fromBU.getID()), SelectionCriteria.AND);
            sc.addCondition("active_YN", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);

            ArrayList customers = pdCustomer.getCollectionForSearchField(sc);
            // No matching customers ends the run with an error message. The finally block still
            // closes the log and ends the listener.
            if ((customers == null) || (customers.isEmpty())) {
                proxyPL.setErrorMessage(res.getString("msgNoCustomers"));
                return;
            }
            Customer customer;
            boolean checkSucceeded;

            proxyPL.setNoOfUnitsBar(customers.size());
            for (Iterator it = customers.iterator(); it.hasNext();) {
                // get each customer - check if the customer can be inactivated
                customer = (Customer) it.next();
                pdCustomer.loadInfo(customer);
                pdInvoiceFrequency.loadInfo(customer.getInvoiceFrequency());

                // the invoice BU of the customer
                long invoiceBUID = pdCustomerActivities.getInvoiceBUForCustomer(customer.getID());
                BusinessUnit invoiceBU = new BusinessUnit(invoiceBUID);

                showMessage(proxyPL, logProcessing, "");
                showMessage(proxyPL, logProcessing, res.getString("msgCustomer") + " " + customer.getNumber() + " "
                        + customer.getName());

                checkSucceeded = true;
                // delivery scans
                if (!checkDeliveryScans(customer, fromBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // packing notes
                if (!checkProcessPackingNotes(customer, fromBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // weighing tickets
                if (!checkWeighingTickets(customer, fromBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }

                // check for outstanding GD transactions for customer &
                // plant
                if (!checkOutstandingGDTrans(customer, fromBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // labels
                checkLabels(customer, fromBU, proxyPL, logProcessing);
                // check for outstanding route control records order for customer
                // & plant
                if (!checkOutstandingRC(customer, fromBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // check for outstanding work orders order for customer & plant
                checkWorkOrders(customer, fromBU, proxyPL, logProcessing);

                // check for outstanding soil tickets order for customer &
                // plant
                checkSoilTickets(customer, fromBU, proxyPL, logProcessing);
                // invoice frequency number 0: check the not invoiced route
                // controls
                if (customer.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0) {
                    if (!checkNotInvoicedRC(customer, invoiceBU, proxyPL, logProcessing)) {
                        checkSucceeded = false;
                    }
                }

                // not final invoices
                if (!checkNotFinalInvoices(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // packing notes
                if (!checkInvoicePackingNotes(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // weighing tickets
                if (!checkInvoiceWeighingTickets(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // emblems
                if (!checkEmblemHistory(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // garments
                if (!checkGarmentHistory(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // preparations
                if (!checkIssueHistory(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // miscellaneous charge
                if (!checkMiscellaneousCharge(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // residual values
                if (!checkOutOfCirculationHistory(customer, invoiceBU, proxyPL, logProcessing, true)) {
                    checkSucceeded = false;
                }
                // restoration costs
                if (!checkOutOfCirculationHistory(customer, invoiceBU, proxyPL, logProcessing, false)) {
                    checkSucceeded = false;
                }
                proxyPL.incrementBar();
                // labels
                if (!checkPrintQueue(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // repair history
                if (!checkRepairHistory(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // ar transactions: check if there are open credits and debits
                if (settlementActive && cashApplicationUsed != 1) {
                    if (!checkARTransaction(customer, invoiceBU, proxyPL, logProcessing)) {
                        checkSucceeded = false;
                    }
                }
                // WearerInventoryCredits
                if (!checkWearerInventoryCredit(customer, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }
                // check customer grace period
                if (customer.isChargeLossCharge() && invoiceBUID != -1) {
                    BusinessUnit bu = new BusinessUnit(invoiceBUID);
                    pdBusinessUnit.loadInfo(bu);
                    int weeksLossGracePeriod = AppServer.getInstance().getIntSettingValue(bu.getPlant(),
                            "WEEKSLOSSGRACEPERIOD");
                    long currentTimeMillis = System.currentTimeMillis();
                    Date currentDate = new Date(currentTimeMillis);
                    if (ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(customer.getDateInactive(),
                            weeksLossGracePeriod * 7), currentDate) > 0) {
                        checkSucceeded = false;
                        // log out
                        showErrorMessage(proxyPL, logProcessing, "\r\n");
                        showErrorMessage(proxyPL, logProcessing, res.getString("msgCustomerGracePeriod"));
                    }
                }

                // loss
                if (!checkOutstandingLoss(customer, invoiceBU, proxyPL, logProcessing)) {
                    checkSucceeded = false;
                }

                // The success line is shown in test runs too, so a test run reports which
                // customers would pass.
                if (checkSucceeded) {
                    showMessage(proxyPL, logProcessing, res.getString("msgCheckOk"));
                }

                if (checkSucceeded && !testRun) {
                    // Inactivation goes through self(this) instead of a plain call.
                    // inactivateCustomer is annotated to commit in a new transaction, so each
                    // customer is set inactive on its own.
                    self(this).inactivateCustomer(customer);

                    showMessage(proxyPL, logProcessing, res.getString("msgSetCustomerInactive"));
                }
                proxyPL.incrementBar();
            }

        } catch (Exception ex) {
            // The failure goes to the listener with the exception text and to the server log, then
            // is rethrown so the caller sees it. The finally block still closes the log and ends
            // the process.
            proxyPL.setErrorMessage(res.getString("msgFailInactivateCustomer") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgFailInactivateCustomer"));
            throw ex;

        } finally {
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }

            proxyPL.endProcess(session);
        }
    }// inactivateCustomers

    /***** inactivate the given customer *******/
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void inactivateCustomer(Customer customer) throws ServerArchipelException {
        // update the customer - set it to inactive
        pdCustomer.updateColumn("CUSTOMER", "ACTIVE", customer.getID(), "N");
    }

    /**
     * A wearer inventory line belongs to a product list line when the product and finishing method
     * are equal and the size is either equal or the list line's size code is "*". Example: a list
     * line with size "*" matches sizes M and XL of its product.
     */
    protected boolean lineBelongToPlpc(ProductListPerCustomer plpc, Product product, SizeDefinition sizeDef,
            FinishingMethod finMeth) {
        return plpc.getProduct().equals(product)
                && (plpc.getSizeDefinition().equals(sizeDef) || "*".equals(plpc.getSizeDefinition().getCode()))
                && plpc.getFinishingMethod().equals(finMeth);
    }
}
