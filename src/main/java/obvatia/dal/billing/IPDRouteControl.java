/*
 * Declares the RouteControl interface. It extends IPersistenceDelegate<RouteControl> and adds
 * queries and updates keyed by route control, route, plant, business unit, software company and
 * customer ids, by java.sql.Date values and by SelectionCriteria. Results come back as
 * RouteControl or Customer objects, DTOs, VStockRoomPerRoute rows, primitive flags, counts and
 * ids, or lists, several of them raw ArrayList whose elements callers must cast. Every method
 * declares ServerArchipelException except processFillRouteStatusControl, which declares the
 * checked SQLException instead. Several names are overloaded, and the longer forms add boolean or
 * id arguments to the shorter ones.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.dto.bpa.response.BPARouteControlDTO;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTORouteInfoForAssignToRoute;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.tla.TLARouteInfoDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation must supply the members inherited from IPersistenceDelegate for RouteControl
 * as well as every abstract method declared here, so adding a method to this interface stops each
 * implementing class from compiling until it provides that method.
 */
public interface IPDRouteControl extends IPersistenceDelegate<RouteControl> {
    /**
     * Both ids are primitive long, so neither can be null, and the answer is a plain boolean for
     * that one pair.
     */
    boolean canInvoiceForBU(long routeControlID, long selectedBusinessUnitID)
        throws ServerArchipelException;

    /**
     * This is the shortest of three overloads on a route id and a date. Overload resolution goes
     * by argument count, so a call with one extra boolean reaches the hasSettled form and a call
     * with two reaches the hasSettled plus hasCancel form.
     */
    RouteControl getRouteControlForRouteAndDate(long routeID, Date date)
        throws ServerArchipelException;

    RouteControl getRouteControlForRouteAndDate(long routeID, Date date, boolean hasSettled)
        throws ServerArchipelException;

    /**
     * The two flags are adjacent booleans, so passing them in the wrong order compiles without any
     * warning.
     */
    RouteControl getRouteControlForRouteAndDate(long routeID, Date date, boolean hasSettled,
        boolean hasCancel) throws ServerArchipelException;

    /**
     * The method returns nothing, so a caller learns of a failure from the thrown
     * ServerArchipelException rather than from a result.
     */
    void lockRouteControl(long routeControlID) throws ServerArchipelException;

    /**
     * The three long ids are businessUnitID, plantID and sourcePlantID, with the two booleans
     * between plantID and sourcePlantID. Swapping plantID and sourcePlantID still compiles, so
     * callers must keep this order.
     */
    boolean hasRouteControlPackingNotes(long businessUnitID, long plantID,
        boolean checkForInMovementOnly, boolean checkSetMovementStatus, long sourcePlantID)
        throws ServerArchipelException;

    void updateRouteControlAfterCancelInvoice(long routeControlID)
        throws ServerArchipelException;

    /**
     * This overload takes only the PackingNote; the overload further down adds a toInvoice
     * boolean.
     */
    void updateStatusOfRouteControlAfterProcessingNote(PackingNote packingNote)
        throws ServerArchipelException;

    /**
     * The void overload takes an id and an explicit int status. The overload that takes a whole
     * RouteControl returns a DTORouteControlPackingStatus instead.
     */
    void updateRouteControlPackingStatus(long routeControlId, int newStatus)
        throws ServerArchipelException;

    /**
     * The return is a raw ArrayList, so each element comes back as Object and must be cast. The
     * three ids are all long, so their order cannot be checked by the compiler.
     */
    ArrayList getOutstandingRecords(long fromRouteID, long toRouteID, long plantID)
        throws ServerArchipelException;

    ArrayList getOutstandingNotInvoicedRecords(long fromRouteID, long toRouteID)
        throws ServerArchipelException;

    /**
     * Unlike the raw-list queries nearby, this one is typed, so elements need no cast.
     */
    List<RouteControl> getAvailableRouteControl(SelectionCriteria sc)
        throws ServerArchipelException;

    boolean isRouteControlNotImportedFromPocketPC(long routeControlID)
        throws ServerArchipelException;

    ArrayList getRouteControlforPDA(long fromRouteID, long toRouteID)
        throws ServerArchipelException;

    /**
     * One int status is combined with two independent boolean modes, giving four flag combinations
     * for any status value.
     */
    void updateMarkTransfer(long businessUnitID, int bagTransferStatus,
        boolean forceToReadyForTransfer, boolean inBulkMode) throws ServerArchipelException;

    ArrayList getNotCompletePackingRouteControls(long softwareCompanyID)
        throws ServerArchipelException;

    RouteControl getRCForOptimizingStatus(long routeID, Date date)
        throws ServerArchipelException;

    void updateExportDate(long routeControlID) throws ServerArchipelException;

    /**
     * Both the argument and the result are raw ArrayList, so the element types are checked neither
     * on the way in nor on the way out.
     */
    ArrayList getCollectionFromVStockRoomPerRoute(ArrayList routeControlCollection)
        throws ServerArchipelException;

    /**
     * The list argument is raw and the status is an int named InThere; the list's element type is
     * not stated by the signature.
     */
    void updateRouteControlSortingStatus(ArrayList exportedBasketCollection, int InThere)
        throws ServerArchipelException;

    /**
     * The fully qualified java.sql.Date here is the same type as the imported Date used elsewhere.
     * The parameters RCIdOut and Route are both long, so their order matters.
     */
    RouteControl getRouteForMoveInvoice(long RCIdOut, java.sql.Date newMouvDate, long Route)
        throws ServerArchipelException;

    /**
     * The result is a single primitive long, so one business unit id comes back for the whole
     * route range and date.
     */
    long getBusinessUnitIDForRouteControl(long fromRouteID, long toRouteID, Date date)
        throws ServerArchipelException;

    ArrayList getCollectionForSettleWebCatalogRoutes(SelectionCriteria selCriterias)
        throws ServerArchipelException;

    /**
     * This is the shorter of two overloads; the longer one adds onlyForSoftwareCompany and
     * onlyForCurrentPlant after the same three leading arguments.
     */
    ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc,
        long routeID, long softwareCompanyID) throws ServerArchipelException;

    /**
     * This method looks up a VStockRoomPerRoute by route id and delivery date; the next method
     * reaches the same type from a single route control id.
     */
    VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long routeID, Date deliveryDate)
        throws ServerArchipelException;

    VStockRoomPerRoute getRouteFromVStockRoomPerRouteControl(long routeControlID)
        throws ServerArchipelException;

    List<RouteControl> getImportedRouteControls(SelectionCriteria sc)
        throws ServerArchipelException;

    RouteControl loadRouteControlMinInfo(long rcId)
        throws ServerArchipelException;

    RouteControl getImportedRouteControlInfo(long rcId)
        throws ServerArchipelException;

    RouteControl getRouteControlForOutscanSortBatch(Date date, long routeId, long plantId)
        throws ServerArchipelException;

    /**
     * The route is identified by its String code rather than by a numeric id, and the result is a
     * primitive double.
     */
    double getMileagePrevDay(String routeCode, Date drivingDate)
        throws ServerArchipelException;

    /**
     * The method takes the whole RouteControl object rather than its id, plus an isComplete flag.
     */
    void updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(RouteControl rcFixed, boolean isComplete)
        throws ServerArchipelException;

    Date getLastVisitedOnDate(long customerID)
        throws ServerArchipelException;

    ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc,
        long routeID, long softwareCompanyID, boolean onlyForSoftwareCompany,
        boolean onlyForCurrentPlant) throws ServerArchipelException;

    /**
     * The ids arrive as ArrayList<Long>; the overload that follows adds a plantId.
     */
    void updatePackingStatusAfterPNProcessing(ArrayList<Long> routeControlIdSet)
        throws ServerArchipelException;

    void updatePackingStatusAfterPNProcessing(ArrayList<Long> routeControlIdSet, long plantId)
        throws ServerArchipelException;

    ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria sc,
        int earliestStatus, int status) throws ServerArchipelException;

    ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(long fromRouteID,
        long toRouteID, Date date) throws ServerArchipelException;

    /**
     * The single long argument is named RsituationID, not a route control id.
     */
    void completeRouteForOutscanBulk(long RsituationID)
        throws ServerArchipelException;

    /**
     * A raw ArrayList is paired with a flag that narrows the call to modified packing notes.
     */
    void updateAllRouteControlsForOutscanBulk(ArrayList routeControlCollection, boolean forModifiedPackingNotesOnly)
        throws ServerArchipelException;

    void updateNotConnectedNotes(long plantID)
        throws ServerArchipelException;

    ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria sc)
        throws ServerArchipelException;

    ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc)
        throws ServerArchipelException;

    /**
     * This is the shorter of two overloads; the longer one adds showOnlyWorkersLocks.
     */
    ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlsCollection)
        throws ServerArchipelException;

    ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlsCollection, boolean showOnlyWorkersLocks)
        throws ServerArchipelException;

    /**
     * One method serves both directions, with the lock boolean choosing between them.
     */
    void updateRouteControlWorkstationLock(long routeControlID, boolean lock)
        throws ServerArchipelException;

    void assignManualInvoicesToRouteControl(RouteControl routeControlToBeAssigned, RouteStop stop)
        throws ServerArchipelException;

    /**
     * Rows are selected by a String pocket PC id rather than by a route control id.
     */
    void updateRouteControlPocketPcStatus(String pocketPcId, int newStatus)
        throws ServerArchipelException;

    /**
     * This method takes an int status for the route control; updateEmailCNTUsageRpt, just below,
     * takes a boolean isReportSent for the same kind of id.
     */
    void updateRouteControlEmailCNTUsageRpt(long routeControlId, int emailCNTUsageRptStatus)
        throws ServerArchipelException;

    void updateEmailCNTUsageRpt(long routeControlID, boolean isReportSent)
        throws ServerArchipelException;

    /**
     * The method takes a list of route controls and returns a single boolean for the whole list,
     * not one value per element.
     */
    boolean calculateDnNotLinked(ArrayList<RouteControl> wsRCs)
        throws ServerArchipelException;

    void updatePackingStatusAfterPNReduce(ArrayList<Long> routeControlIdSet)
        throws ServerArchipelException;

    boolean existsPickUpContainersForThisDateAndCustomer(Date dateDlv, long idCustomer)
        throws ServerArchipelException;

    List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(RouteControl currentRC)
        throws ServerArchipelException;

    /**
     * Four long ids come before the date (business unit, from route, to route, plant), so their
     * order is not checked by the compiler.
     */
    ArrayList<RouteControl> getCollectionForSampleInvoices(long selectedBusinessUnitID, long fromRouteID, long toRouteID, long plantID, Date currentDate)
        throws ServerArchipelException;

    int getRouteControlExportedToPDAStatus(long routeControlID)
        throws ServerArchipelException;

    Date getRouteControlDateFromMovedStop(long stopID)
        throws ServerArchipelException;

    boolean isRouteControlSettled(long routeControlID)
        throws ServerArchipelException;

    /**
     * This method returns PARouteControlDTO, while getRouteControlsForBPA below returns
     * BPARouteControlDTO for a route and company id.
     */
    List<PARouteControlDTO> getRouteControlListForPA(long routeID, long plantID)
        throws ServerArchipelException;

    long getRouteIDForRouteControl(long routeControlID)
        throws ServerArchipelException;

    DTORouteDeliveryDateInfo getRouteInfoForRouteControl(long routeControlID)
        throws ServerArchipelException;

    void updateRouteControlReturnStatus(long routeControlID, int returnStatus)
        throws ServerArchipelException;

    List<RouteControl> getRouteControlWithPAStatusImported(Date drivingDate, long routeID, long businessUnitID)
        throws ServerArchipelException;

    List<BPARouteControlDTO> getRouteControlsForBPA(long routeID, long companyId)
        throws ServerArchipelException;

    /**
     * This is the only method here that declares SQLException instead of ServerArchipelException,
     * so a caller that handles only ServerArchipelException will not compile against it. It
     * returns an int.
     */
    int processFillRouteStatusControl(PlantProcess plantProcess)
        throws SQLException;

    boolean isRouteControlSettledOrInProgress(long routeControlID)
        throws ServerArchipelException;

    /**
     * The argument is a route control bulk packing id, not a route control id, although both are
     * long.
     */
    long getRouteIDForRouteControlBulkPackingID(long routeControlBulkPackingID)
        throws ServerArchipelException;

    TLARouteInfoDTO getRouteBasicInfoForTLA(long routeControlID)
        throws ServerArchipelException;

    List<DTORouteInfoForAssignToRoute> getRoutesForAssignToRoute(long routeId, long softwareCompanyId, Date deliveryDate)
        throws ServerArchipelException;

    /**
     * The result is a long id rather than a RouteControl object.
     */
    long getRouteControlForPreviousWeek(long routeControlID)
        throws ServerArchipelException;

    Date getDrivingDate(long routeControlID)
        throws ServerArchipelException;

    void createRouteControlInternalBU(long routeControlID)
        throws ServerArchipelException;

    RouteControl getNextRouteControlByCode(String routeCode, Date drivingDate)
        throws ServerArchipelException;

    /**
     * This overload takes the object and returns a DTORouteControlPackingStatus, unlike the void
     * overload that takes an id and an int.
     */
    DTORouteControlPackingStatus updateRouteControlPackingStatus(RouteControl routeControl)
        throws ServerArchipelException;

    List<RouteControl> getAllRouteControlsForCreditInvoiceAutomatic(long plantId, long networkId, Date date, boolean houseRouteChecked)
        throws ServerArchipelException;

    /**
     * The boxed Long return type allows null, and unboxing a null Long throws
     * NullPointerException. The checked variant below also needs a customerId.
     */
    Long getNextAvailableDateToBeCreditedWithHouseRouteUnchecked(long routeId)
        throws ServerArchipelException;

    Long getNextAvailableDateToBeCreditedWithHouseRouteChecked(long routeId, long customerId)
        throws ServerArchipelException;

    void updateSettlementStatusInProgress(long routeControlId)
        throws ServerArchipelException;

    ArrayList<RouteControl> getAllRouteControlsForCreditInvoiceAutomaticHouseRouteNotChecked(long customerId, Date autoSettlementDate)
        throws ServerArchipelException;

    /**
     * The method takes no arguments at all.
     */
    ArrayList<RouteControl> getAllRCsForAutomaticSettlementForCurrentPlant()
        throws ServerArchipelException;

    boolean hasCustomerAnUnsettledGeneratedInvoiceOnARouteOnRA(long customerId)
        throws ServerArchipelException;

    /**
     * This overload adds toInvoice to the single-argument form declared earlier.
     */
    void updateStatusOfRouteControlAfterProcessingNote(PackingNote packingNote, boolean toInvoice)
        throws ServerArchipelException;

    void loadSalesNoteCustomerList(RouteControl routeControl, long customerId)
        throws ServerArchipelException;

    /**
     * It returns the same BPARouteControlDTO type as getRouteControlsForBPA, with an extra int
     * jobType argument.
     */
    List<BPARouteControlDTO> getRouteControlsForStepPacking(long routeID, long softwareCompanyId, int jobType)
        throws ServerArchipelException;

    RouteControl getRouteControlInfoForMarkReadyForTransfer(long rcId)
        throws ServerArchipelException;
}
