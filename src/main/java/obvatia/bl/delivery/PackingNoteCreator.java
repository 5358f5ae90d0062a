package obvatia.bl.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance, because initialize() stores per-run state
 * (batch flag, add-to-existing flag, settings read for the current session's plant).
 */
@Service
@Scope("prototype")
/**
 * Creates packing notes from delivery notes prepared for packing note generation.
 */
public class PackingNoteCreator implements MethodObject {

    /**
     * the session
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * the delivery service
     */
    private DeliveryService deliveryService;
    // Values of the system settings
    private int linkToInvoicedRC;
    private int deliveryDetermination;
    private boolean fromBatchDeliveryNote;
    private IPDPackingNote pdPackingNote;
    private IPDRoute pdRoute;
    private IPDRouteControl pdRouteControl;
    private IPDCustomer pdCustomer;
    private IPDStop pdStop;
    private IPDCustomerActivities pdCustomerActivities;
    private boolean addToExistingNote;
    private boolean hasInternalCalc;
    int origin = 2;

    /**
     * Runs with defaults (not from batch, no dialog code); callers needing other values call
     * initialize again.
     */
    @PostConstruct
    public void init() throws ServerArchipelException {
        initialize(false, null);
    }

    /**
     * Initialize values of the method object
     *
     * @param fromBatchDeliveryNote
     * @param dialogCode
     * @throws ServerArchipelException
     */
    public void initialize(boolean fromBatchDeliveryNote, String dialogCode)
            throws ServerArchipelException {
        this.fromBatchDeliveryNote = fromBatchDeliveryNote;
        // A null dialog code behaves like any other code: the scans-and-counts start is detected
        // only by this exact string.
        boolean startedFromScansAndCounts = dialogCode != null
                && "ComplenenessCheckScansAndCounts".equals(dialogCode);

        // Reusing an existing note is forced for the scans-and-counts start; otherwise it follows
        // the plant's BATCHADDTOEXISTINGNOTE setting.
        this.addToExistingNote = startedFromScansAndCounts
                || AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(),
                "BATCHADDTOEXISTINGNOTE");
        this.hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);

        deliveryDetermination = 0;
        try {
            // If the setting cannot be read, 0 is used, which selects the non-1 delivery
            // determination path in fillInfo.
            deliveryDetermination = AppServer.getInstance()
                    .getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                            "DELIVERYDETERMINATION");
        } catch (Exception ex) {
            deliveryDetermination = 0;
            ExceptionHandlerServer.handleWithLogOnly(ex,
                    "DELIVERYDETERMINATIONerror Reading systemsetting");
        }
        linkToInvoicedRC = 0;
        try {
            // If the setting cannot be read, 0 is used, so invoiced route controls are cleared by
            // resetRouteControlInfo.
            linkToInvoicedRC = AppServer.getInstance()
                    .getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                            "LINKTOINVOICEDRC");
        } catch (Exception ex) {
            linkToInvoicedRC = 0;
            ExceptionHandlerServer
                    .handleWithLogOnly(ex, "LINKTOINVOICEDRCerror Reading systemsetting");
        }
    }

    /**
     * Loads PN by DIP & DP and DeliveryDate, if such PN exists
     * and if system setting "BATCHADDTOEXISTINGNOTE" is set to true
     * then nothing else is created.
     * <p>
     * If PN with such parameters is not found, then one is created,
     * based on the received delivery note for PN generation
     *
     * @param proxyPL
     * @param po
     * @return
     * @throws ServerArchipelException
     */
    public PackingNote create(ProxyCallbackProgressListener proxyPL,
                              DeliveryNoteForDeliveryNoteGeneration po) throws ServerArchipelException {
        PackingNote pn = new PackingNote();
        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        // try to reuse existing packing note in progress with given parameters
        // (DIP, DP, processing BU, delivery date, plant department, internal BU)
        if (!po.isCreateForWO() && this.addToExistingNote) {
            // The processing BU falls back to the session's current business unit when the DTO
            // carries no positive processing BU ID; fillBasicInfo uses the same fallback, so the
            // lookup and a newly created note agree on the BU.
            long id = this.pdPackingNote.getPackingNoteInProgress(po.getDipID(), po.getDelPointID(),
                    po.getBuDto().getProcessingBusinessUnitID() > 0 ? po.getBuDto().getProcessingBusinessUnitID() : session.getCurrentBusinessUnit().getID(),
                    po.getDeliveryDate(), po.getPlantDepartment().getID(), po.getBuDto().getInternalBusinessUnitId());
            // Only a positive ID counts as a found note in progress; the loaded note is returned
            // as is, without basic, route or additional info being filled again.
            if (id > 0) {
                pn.setID(id);
                this.pdPackingNote.load(pn);

                return pn;
            }
        }

        fillBasicInfo(po, pn);

        RouteStop routeStop = null;
        // The route part is calculated for every origin except 12
        if (po.getPackingNoteOrigin() != 12) {
            try {
                // first look for the route stop on the given route
                routeStop = deliverySchemeProcedures.getRouteStopForCustomer(pn.getDeliveryDate(),
                        pn.getCustomer().getID(), pn.getDeliveryPoint().getID(), pn.getProcessBU().getPlant(), po.getRouteId());
                // if it couldn't be found, then try to find a routestop for it regardless of the route
                if (po.getRouteId() > 0 && routeStop == null) {
                    routeStop = deliverySchemeProcedures.getRouteStopForCustomer(pn.getDeliveryDate(), pn.getCustomer().getID(),
                            pn.getDeliveryPoint().getID(), pn.getProcessBU().getPlant(), -1);
                }

                // either determine invoice data from route or from delivery date
                if (routeStop != null) {
                    // in case the customer has a stop moved out for the delivery date,
                    // look for a moved IN stop on the same date and use its route
                    if (pdStop.isStopMovedOutForDrivingDate(routeStop.getID(),
                            routeStop.getStopNumber(), pn.getDeliveryDate())
                            && this.deliveryDetermination == 1) {
                        Stop nextStopMovedIn = pdRoute.getNextDateFromMovedInStops(
                                pn.getDeliveryDate(), null, po.getCustomerID(),
                                po.getDelPointID());
                        if (nextStopMovedIn == null
                                || ABSDateUtils.fromDateToLong(nextStopMovedIn
                                .getRouteControl().getDrivingDate()) != ABSDateUtils.fromDateToLong(pn
                                .getDeliveryDate())) {
                            // With delivery determination 1, a stop moved out for the delivery
                            // date is only replaced by a moved-in stop on that same driving date;
                            // dates are compared as longs from ABSDateUtils, and when none matches
                            // no packing note is produced and the caller receives null.
                            return null; // no moved in stop is found for that day
                        }
                        // move out stops can not have route set, but move in does
                        routeStop.setRoute(nextStopMovedIn.getRouteControl().getRoute());
                    }
                    fillRouteControlInfo(proxyPL, po, pn, routeStop);
                } else {
                    fillInfo(po, pn);
                }
                // Runs after both branches, so a route control whose invoice generation status is
                // 3 is dropped, along with the stop, whenever linkToInvoicedRC is 0, wherever the
                // route control came from.
                resetRouteControlInfo(pn);
            } catch (ServerArchipelException ex) {
                // have no visit days
                ExceptionHandlerServer.handle(ex, "", "", false, true);
            }
        }
        // Also reached when the route part failed with a ServerArchipelException, so the note is
        // still returned, without route data.
        fillAdditionalInfo(po, pn);

        return pn;
    }

    private void resetRouteControlInfo(PackingNote pn) {
        if (pn.getRouteControl() != null && pn.getRouteControl().getInvoicesGenStatus() == 3 && linkToInvoicedRC == 0) {
            pn.setRouteControl(null);
            pn.setStop(null);
        }
    }

    private void fillAdditionalInfo(DeliveryNoteForDeliveryNoteGeneration po,
                                    PackingNote pn) {
        pn.setCleanReturn(false); // default is false
        pn.setSequenceNumber((byte) 1); // default is 1
        // A non-positive origin from the input falls back to this.origin, 2.
        pn.setOrigin(po.getPackingNoteOrigin() > 0 ? po.getPackingNoteOrigin(): this.origin); // default is 2
        pn.setOriginalDate(po.getDeliveryDate()); // default is delivery date
        pn.setEndDateForUse(po.getDeliveryDate()); // default is delivery date
        pn.setNumberOfColli(po.getNoOfColli());
    }

    /**
     * Gather basic info about packing note
     *
     * @param po
     * @param pn
     * @throws ServerArchipelException
     */
    private void fillBasicInfo(DeliveryNoteForDeliveryNoteGeneration po,
                               PackingNote pn) throws ServerArchipelException {
        if (po.getEmployeeID() > 0) {
            pn.setEmployee(new Employee(po.getEmployeeID()));
        }
        pn.setProductionDate(po.getProductionDate());
        pn.setDeliveryDate(po.getDeliveryDate());
        pn.setStatus(po.getStatus());
        pn.setRemark(po.getDipDescr());
        pn.setPnRemark(po.getPnRemark());
        DistributionPoint dp = this.deliveryService
                .genericLoadInfo(po.getDipID(), DistributionPoint.class);

        // Occupancy is read from the department embedded in the distribution point, before that
        // department is replaced by the fully loaded one.
        pn.setOccupancy(dp.getDepartment().getOccupancy());
        // load the full department
        Department dept = this.deliveryService.genericLoadInfo(dp
                .getDepartment().getID(), Department.class);
        dp.setDepartment(dept);

        pn.setEmailMayBeSent(dept.isDelNoteToEmail());

        // For the customer let's set if the delivery notes should be suppressed
        // or not
        Customer cust = new Customer(po.getCustomerID());
        // The suppress flag only hides the note from the invoice appendix on the BDE database; on
        // any other database it is always shown.
        boolean isBDE = "BDE".equalsIgnoreCase(AppServer.getInstance()
                .getDatabaseCode());
        if (this.fromBatchDeliveryNote) {
            cust.setSuppressPrintDelNoteBatch(this.pdCustomer
                    .isCustomerSuppressPrintDelNoteBatch(po.getCustomerID()));
            pn.setShowOnInvoiceAppendix(!cust.isSuppressPrintDelNoteBatch()
                    || !isBDE);
        } else {
            cust.setSuppressPrintDelNote(this.pdCustomer
                    .isCustomerSuppressPrintDelNote(po.getCustomerID()));
            pn.setShowOnInvoiceAppendix(!cust.isSuppressPrintDelNote() || !isBDE);
        }
        cust.setNumber(po.getCustNo());
        cust.setExportDelNoteInfo(this.pdCustomer.isExportDeliveryNotesToCSV(po
                .getCustomerID()));
        cust.setSearchName((String) HelperService.getObjectByCode("CUSTOMER",
                "SEARCHNAME", 1,
                new String[]{"CUSTOMER_ID"},
                new Object[]{po.getCustomerID()}));

        dept.setCustomer(cust);

        pn.setDistributionPoint(dp);
        pn.setDeliveryPoint(this.deliveryService.genericLoadInfo(
                po.getDelPointID(), DeliveryPoint.class));
        pn.setPlantDepartment(po.getPlantDepartment());
        pn.setTransportArticle(po.getTa());

        pn.setProcessBU(po.getBuDto().getProcessingBusinessUnitID() > 0 ? new BusinessUnit(po.getBuDto().getProcessingBusinessUnitID()) : session.getCurrentBusinessUnit());

        // just incase it has only ID set
        if (pn.getProcessBU().getPlant() == null) {
            pn.setProcessBU(this.deliveryService.genericLoadInfo(pn.getProcessBU().getID(), BusinessUnit.class));
        }

        // load invoice bu
        List<BusinessUnit> buList = pdCustomerActivities
                .getInternalAndInvBUForProduct(po.getCustomerID(),
                        po.getFirstProductID(), pn.getProcessBU().getID());
        if (buList != null) {
            // The list is read by position: index 1 is taken as the invoice BU, so a non-null
            // result needs at least two entries.
            pn.setInvoiceBU(buList.get(1));
        } else {
            pn.setInvoiceBU(session.getCurrentBusinessUnit());
        }

        if (this.hasInternalCalc) {
            // The internal BU ID is taken as given, without checking that it is positive.
            pn.setInternalProcessingBU(new BusinessUnit(po.getBuDto().getInternalBusinessUnitId()));
        }
    }

    /**
     * Gather info about route, route control and stops
     *
     * @param proxyPL
     * @param po
     * @param pn
     * @param routeStop
     * @throws ServerArchipelException
     */
    private void fillRouteControlInfo(ProxyCallbackProgressListener proxyPL,
                                      DeliveryNoteForDeliveryNoteGeneration po,
                                      PackingNote pn,
                                      RouteStop routeStop) throws ServerArchipelException {
        Route route = routeStop.getRoute();
        RouteControl rc = this.pdRouteControl.getRouteControlForRouteAndDate(
                route.getID(),
                pn.getDeliveryDate(), false,
                linkToInvoicedRC == 0 ? po.isExcludeInvoicedRouteControls() : !po.isExcludeInvoicedRouteControls()
        );

        if (rc != null) {
            pn.setRoute(route);
            this.deliveryService.determineAndFillStop(proxyPL, pn, rc, true);
            if (linkToInvoicedRC == 0 && po.isExcludeInvoicedRouteControls()) {
                // The delivery date is moved to the route control's driving date only in this
                // combination of settings.
                pn.setDeliveryDate(rc.getDrivingDate());
            }
        } else {
            pn.setRoute(route);
            pn.setRouteControl(null);
            pn.setRoute(route); // only route is set
            pn.setStopNumber(routeStop.getStopNumber());

            // check system setting if route control needs to be created
            int val = AppServer.getInstance().getIntSettingValue(
                    session.getCurrentBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
            // "options" 2 and 4 have same functionality
            if (val == 2 || val == 4) {
                PackingNoteGenerator packingNoteGenerator = Main.getBean(PackingNoteGenerator.class);
                // if route control is missing , create one
                rc = packingNoteGenerator.createNewRouteControl(route,
                        po.getDeliveryDate(), null, 2, false);
                if (rc != null) {
                    pn.setRoute(route);
                    deliveryService.determineAndFillStop(proxyPL, pn, rc, true);
                }
            }
        }
    }

    /**
     * Gather info about customer activity
     *
     * @param po
     * @param pn
     * @throws ServerArchipelException
     */
    private void fillInfo(DeliveryNoteForDeliveryNoteGeneration po,
                          PackingNote pn) throws ServerArchipelException {
        // fill info about route depending on the "delivery determination" system setting
        if (this.deliveryDetermination == 1) {
            fillInfoForDelDetermination1(po, pn);
        } else {
            fillInfoForDelDeterminationNot1(po, pn);
        }
    }

    /**
     * Based on delivery point, finds a stop, and if it is not found it finds first stop for customer.
     *
     * @param po
     * @param pn
     * @throws ServerArchipelException
     */
    private void fillInfoForDelDeterminationNot1(DeliveryNoteForDeliveryNoteGeneration po,
                                                 PackingNote pn) throws ServerArchipelException {
        // First search for stop for delivery point, if one is not found
        // then search for any
        Stop stop = this.pdStop
                    .getStopForCustomerForDate(pn.getCustomer()
                            .getID(), pn.getDeliveryDate(),
                                    false, po.getDelPointID(), -1);
        // If no stop is found for the delivery point, any stop of the customer on that date is
        // accepted, with -1 meaning no delivery point filter.
        if (stop == null) {
            stop = this.pdStop.getStopForCustomerForDate(pn.getCustomer().getID(),
                            pn.getDeliveryDate(), false, -1, -1);
        }

        if (stop != null) {
            pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
            pn.setRouteControl(stop.getRouteControl());
            pn.setStopNumber(stop.getStopNumber());
            pn.setStop(stop);
        } else {
            // throw an exception
            throw new ServerArchipelException(
                    "Customer " + " has no visit days!",
                    "Customer " + " has no visit days!");
        }
    }

    /**
     * Gathers information for "delivery determination" == 1
     * This means that if moved stop is found use it, and continue
     *
     * @param po
     * @param pn
     * @throws ServerArchipelException
     */
    private void fillInfoForDelDetermination1(DeliveryNoteForDeliveryNoteGeneration po,
                                              PackingNote pn) throws ServerArchipelException {

        Stop stop;
        // Try to find moved stop from given delivery date
        // for the delivery point, if not found
        // look for moved in or manual stops
        stop = this.pdRoute.getNextDateFromMovedInStops(
                pn.getDeliveryDate(), null, po.getCustomerID(), po.getDelPointID());
        // A moved-in stop is accepted when it has no delivery point or belongs to the requested
        // one; otherwise moved-in or manual stops are searched.
        if (stop != null
                && (stop.getDeliveryPoint() == null
                || (stop.getDeliveryPoint() != null && stop
                .getDeliveryPoint().getID() == po.getDelPointID()))) {
            pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
            pn.setRouteControl(stop.getRouteControl());
            pn.setStopNumber(stop.getStopNumber());
            pn.setStop(stop);
        } else {
            // The same delivery point rule applies to the stop found here.
            stop = this.pdRoute.getNextDateFromMovedInOrManualStops(
                    pn.getDeliveryDate(),
                    null, po.getCustomerID(), po.getDelPointID(), 0);
            // use the stop if it has no delivery point or belongs to this delivery point
            if (stop != null
                    && (stop.getDeliveryPoint() == null
                    || (stop.getDeliveryPoint() != null && (stop
                    .getDeliveryPoint() == null || stop
                    .getDeliveryPoint().getID() == po
                    .getDelPointID())))
            ) {
                // use newly determined stop
                pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
                pn.setRouteControl(stop.getRouteControl());
                pn.setStopNumber(stop.getStopNumber());
                pn.setStop(stop);
            } else {
                // No usable stop was found by either search; create catches this and keeps the
                // note without route data.
                throw new ServerArchipelException(
                        "Customer " + " has no visit days!",
                        "Customer " + " has no visit days!");
            }
        }
    }
}
