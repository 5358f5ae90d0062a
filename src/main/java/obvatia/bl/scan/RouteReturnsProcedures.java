/*
 * Validates and records garments and ragged items returned on a route, keyed by the route control
 * id. Scans enter through getAndValidateUniqueItemForScan or getAndValidateSmartBarcodeForScan,
 * which return a RouteReturnsPO holding the item, any existing route transaction, the stop to add
 * it to, a flag and the scannedInRA state. For a smart barcode with no item yet,
 * validateAndBuildUI then resolves the customer. processUniqueItemForScan stores the result: it
 * creates the new item or updates the stay, writes a scan, adds a route transaction when a stop is
 * set and can mark the route control. processRouteComplete closes a route control and restores the
 * previous status of its items; the localized bundle and inherited session are shared by every
 * method.
 */
package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.Stay;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.PDRouteReturns;
import obvatia.dto.DTONumber;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.scan.DTORouteTransactionInfoRouteReturns;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SmartBarcodeUtils;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RouteReturnsProcedures extends SmartBarcodesProcedures {

    /**
     * Field initializers run after the superclass constructor, so the inherited session is already
     * set when the bundle locale is chosen; every user-facing error text below is read from this
     * bundle.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("WebClient_RouteReturns_Res",
        ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));

    /**
     * Data-access objects for items, routes, stops, scans and inventories; the methods below call
     * them directly and never test them for null.
     */
    private IPDUniqueItem pdUniqueItem;
    private PDRouteReturns pdRouteReturns;
    private IPDRouteTransaction pdRouteTransaction;
    private IPDRouteControl pdRouteControl;
    private IPDStop pdStop;
    private IPDRoute pdRoute;
    private IPDWearerInventory pdWearerInventory;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDScan pdScan;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDRaggedItem pdRaggedItem;
    private IPDBusinessUnit pdBusinessUnit;

    public RouteReturnsProcedures() throws ServerArchipelException {
        super();
    }

    /**
     * Looks for a ragged item first, otherwise for a unique item, and validates it for the route return scan.
     */
    public RouteReturnsPO getAndValidateUniqueItemForScan(String idCode, long routeControlId, Date routeDate)
        throws ServerArchipelException {

        // The inherited configuration check runs before any lookup, so a code it rejects never
        // reaches the database queries below.
        checkUniqueIdConfiguration(idCode);

        // The ragged lookup is scoped to the current session's business unit; any value of 0 or
        // more counts as a match, and a match skips the unique-item path entirely.
        long raggedItemId = pdUniqueItem.getRagItemId(idCode, AppServer.getCurrentSession().getCurrentBusinessUnit()
            .getID());
        if (raggedItemId > -1) {
            // validate ragged item
            return validateRaggedItem(raggedItemId, routeControlId);
        }

        // Reached only when no ragged item matched; a null result is turned into the
        // msgIdCodeNotFound error by validateUniqueItem.
        UniqueItem ui = getUniqueItemForScan(idCode);

        return validateUniqueItem(ui, idCode, routeControlId, routeDate);

    }

    /**
     * With a positive routeControlId the ragged item goes through the same route-transaction
     * checks as a unique item, so it can be rejected as already processed or not on the route;
     * with 0 or a negative id it is only wrapped, with no checks.
     */
    private RouteReturnsPO validateRaggedItem(long raggedItemId, long routeControlId)
        throws ServerArchipelException {
        RouteReturnsPO routeReturnsPO = null;
        RaggedItem raggedItem = new RaggedItem(raggedItemId);
        pdRaggedItem.load(raggedItem);

        if (routeControlId > 0) {

            // the ragged item is checked against the route transactions like a unique item
            routeReturnsPO = checksOnRouteTransactionForUniqueItem(raggedItem, routeControlId);
        } else {
            routeReturnsPO = new RouteReturnsPO(raggedItem);
        }
        return routeReturnsPO;
    }

    /**
     * Smart barcodes processing for route returns.
     */
    public RouteReturnsPO getAndValidateSmartBarcodeForScan(String idCode, long routeControlId, Date routeDate)
        throws ServerArchipelException {
        checkUniqueIdConfiguration(idCode);

        // Among items sharing the code, the one with the lowest sequence number is used; a null
        // result means the code is unknown and leads to the flag-1 path.
        UniqueItem ui = getUniqueItemForSmartBarcodeScan(idCode);

        RouteReturnsPO routeReturnsPO = null;
        if (ui == null) {
            // id code does not exist
            routeReturnsPO = validateNonExistingSmartBarcode(idCode, routeControlId);

        } else {
            // id code exist
            routeReturnsPO = validateExistingSmartBarcode(ui, idCode, routeControlId, routeDate);
        }

        return routeReturnsPO;
    }

    /**
     * The id is resolved in two steps: a direct lookup, limited to the current business unit
     * unless the database setting makes garment ids unique over all units, then, only when that
     * yields -1, a second lookup by code with -1 as its first argument.
     */
    private UniqueItem getUniqueItemForScan(String idCode) throws ServerArchipelException {
        long itemID = -1;
        boolean checkOnBU = !AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
        itemID = pdUniqueItem.getUniqueItemID(idCode, checkOnBU);
        if (itemID == -1) {
            UniqueItem ui = pdUniqueItem
                .getUniqueItemByIDCodeCheckForORBU(-1, idCode, true, false, false, false);
            itemID = ui.getID();
        }

        return loadUniqueItemForScan(itemID);
    }

    /**
     * Loads the unique item with the lowest sequence number for the smart barcode.
     */
    private UniqueItem getUniqueItemForSmartBarcodeScan(String idCode) throws ServerArchipelException {
        long itemID = pdUniqueItem.getUniqueItemIdWithMinimumSequence(idCode);

        return loadUniqueItemForScan(itemID);
    }

    /**
     * Checks run in a fixed order, each throwing ServerArchipelException with a localized text:
     * existence, previous stay, plant, status, open packing notes, customer ownership, then the
     * route checks; the first failing check decides the message the user sees.
     */
    private RouteReturnsPO validateUniqueItem(UniqueItem ui, String idCode, long routeControlId, Date routeDate)
        throws ServerArchipelException {
        if (ui == null) {
            throw new ServerArchipelException(MessageFormat.format(res.getString("msgIdCodeNotFound"), idCode));
        }

        // The stay id comes from the fixed arguments 1 and 45 and the session locale;
        // processUniqueItemForScan and processRaggedItemForScan set this same stay, so a pool item
        // passes here only when its previous stay is the one this process sets.
        long stayIDGarmentRouteReturned = AppServer.getInstance().getStayID(1, 45, session.getLocale());

        // Non-pool items skip the previous-stay test.
        if (!(ui instanceof UniqueItemNonPool) && ui.getPrevStay().getID() != stayIDGarmentRouteReturned) {

            throw new ServerArchipelException(res.getString("msgNotAGarment"));
        }

        // Fills the item's business unit with its code and plant, which the plant comparison and
        // the error message below read.
        pdBusinessUnit.loadBuCodeAndPlant(ui.getBusinessUnit());

        // if item does not belong to the same plant the error is raised
        if (ui.getBusinessUnit().getPlant().getID() != session.getCurrentBusinessUnit().getPlant().getID()) {
            String plantCode = ui.getBusinessUnit().getPlant().getCode();
            String plantName = ui.getBusinessUnit().getPlant().getName();

            throw new ServerArchipelException(MessageFormat.format(res.getString("msgItemBelongsToPlant"), idCode,
                plantCode, plantName));
        }

        checkForStatus(ui);

        // check if it is still linked with open packing notes
        long inProgressPNLinked = pdUniqueItem.getPackingNoteInProgressForUniqueItem(ui.getID());
        if (inProgressPNLinked != 0) {
            throw new ServerArchipelException(MessageFormat.format(res.getString("msgItemStillConnected"),
                inProgressPNLinked));
        }

        if (ui.isCustomerOwned()) {
            throw new ServerArchipelException(res.getString("msgItemCustomerOwned"));
        }

        RouteReturnsPO routeReturnsPO = null;
        if (routeControlId > 0) {
            // check if the item is already scanned on a route transaction
            routeReturnsPO = checksOnRouteTransactionForUniqueItem(ui, routeControlId);

        } else {
            // Without a route control only non-pool items can be returned, since the result is
            // then built around a UniqueItemNonPool.
            if (!(ui instanceof UniqueItemNonPool)) {
                throw new ServerArchipelException(res.getString("msgNotAGarment"));
            }
            routeReturnsPO = new RouteReturnsPO((UniqueItemNonPool) ui);
        }

        // Runs for both branches, after the route-transaction data and stop have been filled into
        // the result.
        checkForMBYO(routeReturnsPO);

        if (routeControlId > 0) {
            // A pool item is accepted on a route only when it already has a transaction on this
            // route with numberValue2 equal to 0, which is what sets scannedInRA.
            if (!(ui instanceof UniqueItemNonPool) && !routeReturnsPO.isScannedInRA()) {
                throw new ServerArchipelException(res.getString("msgNotAGarment"));
            }
            // Skipped in effect when scannedInRA is true, because the inventory check below tests
            // that flag first.
            checkItemsExpectedForReturnOnWearerInventory(ui, routeDate, routeReturnsPO);
        }

        return routeReturnsPO;

    }

    /**
     * Check if item is expected for return on inventory
     */
    private void checkItemsExpectedForReturnOnWearerInventory(UniqueItem ui, Date routeDate,
        RouteReturnsPO routeReturnsPO) throws ServerArchipelException {
        // Because && short-circuits, the cast and the inventory query run only when scannedInRA is
        // false; both callers reach this point in that case only with a non-pool item.
        if ((!routeReturnsPO.isScannedInRA())
            && (!pdWearerInventory.checkItemsExpectedForReturnOnWearerInventory(
                ((UniqueItemNonPool) ui).getWearerInventory().getID(), routeDate))) {
            throw new ServerArchipelException(res.getString("msgItemNotExpectedForReturn"));
        }

    }

    /**
     * Example: an item whose status code is "40" fails the check, and the error shows that
     * status's description.
     */
    public void checkForStatus(UniqueItem ui) throws ServerArchipelException {

        // only the status codes 20, 30 and 70 are accepted

        if (!((ui.getStatus() != null) && (ui.getStatus().getCode() != null) && (ui.getStatus().getCode()
            .equals("20")
            || ui.getStatus().getCode().equals("30") || ui.getStatus().getCode().equals("70")))) {

            // Prefers the description in the session's current language and falls back to the
            // factory description when none exists for it.
            String statusDesc = ui.getStatus().getDescription(session.getCurrentLanguage()) == null ? ui
                .getStatus().getFactoryDescription() : ui.getStatus().getDescription(session.getCurrentLanguage())
                .getDescription();

            throw new ServerArchipelException(MessageFormat.format(res.getString("msgGarmentNotAccepted"),
                statusDesc));

        }
    }

    /**
     * Takes IUniqueItem so ragged and unique items share this check: first the item's transaction
     * on this route control is looked up, then, only if there is none, its transaction on any
     * route.
     */
    private RouteReturnsPO checksOnRouteTransactionForUniqueItem(IUniqueItem ui, long routeControlId)
        throws ServerArchipelException {

        RouteReturnsPO routeReturnsPO = new RouteReturnsPO(ui);

        long itemID = ui.getID();

        DTORouteTransactionInfoRouteReturns routeTransactionForCurrentRouteControl = pdRouteReturns
            .getRouteTransactionInfoForReturnForRouteControl(itemID, routeControlId);

        if (routeTransactionForCurrentRouteControl != null) {
            // A positive numberValue3 on this route's transaction rejects the scan; the value
            // picks the message.
            if (routeTransactionForCurrentRouteControl.getNumberValue3() > 0) {
                throw new ServerArchipelException(
                    prepareErrorMessageWhenProcessedOnCurrentRoute(routeTransactionForCurrentRouteControl
                        .getNumberValue3()));
            } else {
                // Otherwise the existing transaction is reused, and scannedInRA is true exactly
                // when numberValue2 is 0.
                routeReturnsPO.setRouteTransactionId(routeTransactionForCurrentRouteControl
                    .getRouteTransactionId());
                routeReturnsPO.setScannedInRA(0 == routeTransactionForCurrentRouteControl.getNumberValue2());
            }
        } else {

        	DTORouteTransactionInfoRouteReturns routeTransactionInfo = pdRouteReturns
                .getRouteTransactionInfoForReturn(itemID);
            // A positive numberValue3 elsewhere raises an error naming that route; with no
            // transaction, or one not yet returned, the item's customer must have a stop on this
            // route.
            if (routeTransactionInfo != null && routeTransactionInfo.getNumberValue3() > 0) {
            	
                // if there is already RT and it is already returned then error is raised
				throw new ServerArchipelException(prepareErrorMessageWhenScannedOnAnotherRoute(routeTransactionInfo
						.getRouteControlId()));
            } else {

            	// Besides the check, this stores the stop id on the result, which later makes
            	// processUniqueItemForScan create a route transaction.
            	if (!checksAndPreparationsWhenNotScannedOnThisRoute(ui, routeControlId, routeReturnsPO)) {

					throw new ServerArchipelException(res.getString("msgCustomerNotFoundOnRoute"));

				}
			}
        }

        return routeReturnsPO;
    }

    /**
     * Example: numberValue3 of 1 yields msgItemAlreadyProcessedRagged; 2 or any other positive
     * value yields msgItemAlreadyProcessedStock.
     */
    private String prepareErrorMessageWhenProcessedOnCurrentRoute(int numberValue3) {

        return (numberValue3 == 1) ? res.getString("msgItemAlreadyProcessedRagged") : res
            .getString("msgItemAlreadyProcessedStock");

    }

    /**
     * Returns true and records the first stop when the item's customer has any stop on the route
     * control; the list order from pdStop decides which stop is used.
     */
    private boolean checksAndPreparationsWhenNotScannedOnThisRoute(IUniqueItem ui, long routeControlId,
        RouteReturnsPO routeReturnsPO) throws ServerArchipelException {

        List<Stop> stopsForCustomerInRouteControl = pdStop.getStopsForCustomerInRouteControl(ui.getCustomer()
            .getID(), routeControlId, true);

        if (!ABSSystemUtils.isEmpty(stopsForCustomerInRouteControl)) {

        	routeReturnsPO.setStopIdForAddingItemToRoute(stopsForCustomerInRouteControl.get(0).getID());

			return true;
		}

		return false;
    }

    /**
     * Checks the existing smart barcode against the route transactions and prepares adding it to the route when
     * it has no transaction on this route.
     */
    private RouteReturnsPO validateExistingSmartBarcode(UniqueItem ui, String idCode, long routeControlId,
    													Date routeDate) throws ServerArchipelException {
        // Smart barcodes are accepted only for non-pool items.
        if (!(ui instanceof UniqueItemNonPool)) {
            throw new ServerArchipelException(res.getString("msgNotAGarment"));
        }

        RouteReturnsPO routeReturnsPO = new RouteReturnsPO((UniqueItemNonPool) ui);

        // look for a RT on this route for any unique item with the same primaryID
        DTORouteTransactionInfoRouteReturns uiDtoForCurrentRouteControl = pdRouteReturns
            .getFirstUniqueItemIdForRoute(idCode, routeControlId);

        // A transaction on this route for any item sharing the code takes priority over the
        // cross-route lookup in the else branch.
        if (uiDtoForCurrentRouteControl != null) {
            // The result gets id -1 and flag 2 and is returned early, skipping the duplicate
            // check; the negative id later sends processUniqueItemForScan down the new-item path.
            if (uiDtoForCurrentRouteControl.getNumberValue3() > 0) {


        		routeReturnsPO.getUniqueItemNonPool().setID(-1);
                routeReturnsPO.setFlag(2);
                return routeReturnsPO;
            }
            // if RT exists, check if it process itemId = id on the RT
            if (ui.getID() != uiDtoForCurrentRouteControl.getUniqueItemId()) {
                ui = loadUniqueItemForScan(uiDtoForCurrentRouteControl.getUniqueItemId());
                routeReturnsPO.setUniqueItemNonPool((UniqueItemNonPool) ui);
            }

            routeReturnsPO.setRouteTransactionId(uiDtoForCurrentRouteControl.getRouteTransactionId());
            // As for unique items, scannedInRA is true exactly when numberValue2 is 0.
            routeReturnsPO.setScannedInRA(0 == uiDtoForCurrentRouteControl.getNumberValue2());

        } else {
        	// No transaction on this route, so the code's transaction on any route is looked up
        	// instead.
        	DTORouteTransactionInfoRouteReturns routeTransactionInfo = pdRouteReturns
                .getRouteTransactionInfoForReturnForPrimaryID(idCode);

            if (routeTransactionInfo != null && routeTransactionInfo.getNumberValue3() > 0) {
                // no RT on the selected route, but the item has been returned on another route:
                // it is flagged when the customer has a stop on this route, otherwise the process is stopped
                if (checksAndPreparationsWhenNotScannedOnThisRoute(ui, routeControlId, routeReturnsPO)) {
					routeReturnsPO.getUniqueItemNonPool().setID(-1);
					routeReturnsPO.setFlag(2);

				} else {
					throw new ServerArchipelException(
								prepareErrorMessageWhenScannedOnAnotherRoute(routeTransactionInfo.getRouteControlId()));
				}
                return routeReturnsPO;
            }

          // When the transaction found belongs to another item sharing the code, that item is
          // loaded and used for the stop check below.
          if (routeTransactionInfo != null && ui.getID() != routeTransactionInfo.getUniqueItemId()) {

				ui = loadUniqueItemForScan(routeTransactionInfo.getUniqueItemId());
				routeReturnsPO.setUniqueItemNonPool((UniqueItemNonPool) ui);
			}

            // The stop check also stores the first stop id found, so processing adds the item to
            // this route.
            if (ui != null) {
                if (!checksAndPreparationsWhenNotScannedOnThisRoute(ui, routeControlId, routeReturnsPO)) {

					throw new ServerArchipelException(res.getString("msgCustomerNotFoundOnRoute"));
				}
            }

            // without any route transaction the item must be expected for return on the wearer inventory
            if (routeTransactionInfo == null) {
                // ui is a non-pool item here, either the checked original or the reloaded one cast
                // at 363.
                checkItemsExpectedForReturnOnWearerInventory(ui, routeDate, routeReturnsPO);
            }
        }
        // Reached only on paths that did not return early; it can overwrite the id and flag set
        // above.
        checkForDuplicateSmartBarcodesWithDifferentSetup(routeReturnsPO, idCode);
        return routeReturnsPO;
    }

    /**
     * When any item shares the code with a different setup, the result gets id -1, flag 3 and a
     * selection list; processUniqueItemForScan takes its flag-3 branch only after the id is
     * non-negative again, that is once an item is chosen from the list.
     */
    private void checkForDuplicateSmartBarcodesWithDifferentSetup(RouteReturnsPO routeReturnsPO, String idCode)
        throws ServerArchipelException {
        List<Long> duplicateUniqueItemsIDs = pdRouteReturns
            .getDuplicateSmartBarcodesWithDifferentSetup(idCode);

        if (!duplicateUniqueItemsIDs.isEmpty()) {
            routeReturnsPO.getUniqueItemNonPool().setID(-1);
            routeReturnsPO.setFlag(3);
            routeReturnsPO.setSmartBarcodeSelectionList(pdRouteReturns
                .getInfoForDuplicateSmartBarcodesWithDifferentSetup(duplicateUniqueItemsIDs));
        }
    }

    /**
     * Controls the not existing (not in UI) smart barcode.
     */
    private RouteReturnsPO validateNonExistingSmartBarcode(String idCode, long routeControlId)
        throws ServerArchipelException {
        // A transient item carrying only the primary id; flag 1 marks that no unique item exists
        // for the code yet.
        UniqueItemNonPool ui = new UniqueItemNonPool();
        ui.setPrimaryID(idCode);

        RouteReturnsPO routeReturnsPO = new RouteReturnsPO(ui);
        routeReturnsPO.setFlag(1);

        // route number and day of the smart barcode must match the route, otherwise the customer needs a stop on it
        int routeNumberFromSmartBarcode = SmartBarcodeUtils.getRouteNumber(idCode);
        // The DTO's ID is compared with the route number decoded from the code, and its number is
        // passed as the route day.
        DTONumber routeNumberAndDay = pdRoute.getRouteNumberAndDay(routeControlId);

        if (routeNumberAndDay == null) {
            throw new ServerArchipelException(res.getString("msgRouteInfoNotFound"));
        }

        // Example: a code for route 12 scanned on route 12 with a matching day passes with no
        // customer or stop set, leaving validateAndBuildUI to find the customer; a code for route
        // 13 needs a customer with a stop on this route.
        if ((routeNumberAndDay.getID() != routeNumberFromSmartBarcode)
            || (!SmartBarcodeUtils.validateRouteDay(idCode, routeNumberAndDay.getNumber()))) {

            // A value of 0 or less means no customer was found for the code.
            long customerId = getCustomerForSmartBarcode(idCode);

            if (customerId <= 0) {
                throw new ServerArchipelException(res.getString("msgNotScannedForRouteAndDay"));
            }

            List<Stop> stopsForCustomerInRouteControl = pdStop.getStopsForCustomerInRouteControl(customerId,
                routeControlId, true);

            if (ABSSystemUtils.isEmpty(stopsForCustomerInRouteControl)) {
                throw new ServerArchipelException(res.getString("msgNotScannedForRouteAndDay"));
            }

            routeReturnsPO.setStopIdForAddingItemToRoute(stopsForCustomerInRouteControl.get(0).getID());

            routeReturnsPO.setCustomerIdForSmartBarcode(customerId);
        }

        return routeReturnsPO;
    }

    /**
     * Uses the customer found during validation when there is one; otherwise it resolves the
     * customer by sort sequence and stores it, so later calls on the same result reuse it. The
     * inherited selectWearerEmployment builds the final result.
     */
    public RouteReturnsPO validateAndBuildUI(RouteReturnsPO routeReturnsPO, long routeControlId, Date routeDate)
        throws ServerArchipelException {
        long customerId = -1;
        if (routeReturnsPO.getCustomerIdForSmartBarcode() > 0) {
            customerId = routeReturnsPO.getCustomerIdForSmartBarcode();

        } else {
            // no customer known yet, find it by the sort sequence of the smart barcode on the route
            customerId = getCustomerForSmartBarcodeAndRouteControl(routeReturnsPO.getUniqueItemNonPool()
                .getPrimaryID(), routeControlId);
            routeReturnsPO.setCustomerIdForSmartBarcode(customerId);

        }

        return selectWearerEmployment(routeReturnsPO, customerId, routeControlId, routeDate);
    }

    /**
     * Exactly one customer must match the code's sort sequence on the route: none gives
     * msgCustomerNotFound, two or more give msgMultipleCustomersFound.
     */
    private long getCustomerForSmartBarcodeAndRouteControl(String idCode, long routeControlId)
        throws ServerArchipelException {

        List<Long> foundCustomers = pdStop.getCustomerBySortSequence(routeControlId, SmartBarcodeUtils
            .getSortSequence(idCode));
        if (foundCustomers.isEmpty()) {
            throw new ServerArchipelException(res.getString("msgCustomerNotFound"));
        }

        else if (foundCustomers.size() > 1) {
            throw new ServerArchipelException(res.getString("msgMultipleCustomersFound"));
        }

        return foundCustomers.get(0);
    }

    @Override
    public void processNewSmartBarcodeForScan(RouteReturnsPO routeReturnsPO, long routeControlId)
        throws ServerArchipelException {

        UniqueItemNonPool uinp = routeReturnsPO.getUniqueItemNonPool();
        // The item is filled and given its fixed info before creation, because create returns the
        // new id that the later steps use.
        fillUniqueItemNonPool(uinp);
        UniqueItemFixedInfo uifi = createUniqueItemFixedInfo(uinp);

        uinp.setUniqueItemFixedInfo(uifi);
        uinp.setID(pdUniqueItem.create(uinp));

        // The item is reloaded from both item tables before its wearer inventory and customer are
        // read below.
        pdUniqueItem.load(uinp);
        pdUniqueItemNonPool.load(uinp);

        // A non-unique item of the wearer inventory is exchanged for the new unique item; a
        // positive flag id from it is carried over.
        long flagID = deleteOneNonUniqueItemForWearerInventory(
            uinp.getWearerInventory().getID(),
            uinp.getID());

        // The carried flag starts today; a SQLException from creating it is rethrown as
        // ServerArchipelException with the same message.
        if (flagID > 0) {
            UniqueItemFlag uif = new UniqueItemFlag(flagID);
            uif.setStartDate(new Date(System.currentTimeMillis()));

            try {
                pdUniqueItemFlag.createUniqueItemFlag(uinp.getID(), uif);
            } catch (SQLException sqle) {
                throw new ServerArchipelException(sqle.getMessage());
            }
        }
        // find the stop for adding the item to the route

        if (routeReturnsPO.getStopIdForAddingItemToRoute() <= 0) {

            // Runs only when validation did not already set a stop; with no stop found, no route
            // transaction is created later.
            List<Stop> stopsForCustomerInRouteControl = pdStop.getStopsForCustomerInRouteControl(uinp
                .getCustomer()
                .getID(),
                routeControlId, true);

            if (!ABSSystemUtils.isEmpty(stopsForCustomerInRouteControl)) {
                routeReturnsPO.setStopIdForAddingItemToRoute(stopsForCustomerInRouteControl.get(0).getID());
            }
        }

    }

    /**
     * Reads one entry from the returned map. Example: {55=7} reads the replacement work order of
     * item 55 before removing it, copies that work order to the new unique item and returns 7; a
     * key of 0 or less adds 1 to CIRCINVENTORY instead and returns -1.
     */
    public long deleteOneNonUniqueItemForWearerInventory(long wearerInventoryId, long uniqueItemID)
        throws ServerArchipelException {
        long workOrderID = -1;
        long nonUniqueID = -1;
        long flagID = -1;
        Map<Long, Long> nonUniqueAndFlagID = pdNonUniqueItem
            .getOneNonUniqueItemForWearerInventory(wearerInventoryId);
        nonUniqueID = nonUniqueAndFlagID.keySet().iterator().next();
        if (nonUniqueID > 0) {

            flagID = nonUniqueAndFlagID.get(nonUniqueID);

            workOrderID = pdNonUniqueItem.getReplacementWorkOrder(nonUniqueID);
            pdNonUniqueItem.remove(nonUniqueID);
        } else {
            // no non-unique item found, add one to the circulation inventory of the wearer
            pdNonUniqueItem.updateByAddingToColumn("WEARERINVENTORY", "WEARERINVENTORY_ID", wearerInventoryId,
                "CIRCINVENTORY", 1);
        }

        if (workOrderID > 0) {
            pdNonUniqueItem.updateColumn("UNIQUEITEM", "REPLACEMENTWORKORDER_ID", uniqueItemID, workOrderID);
        }

        return flagID;
    }

    /**
     * Builds the text with the other route's number, its description and its delivery date,
     * formatted for the session locale.
     */
    private String prepareErrorMessageWhenScannedOnAnotherRoute(long routeControlId)
        throws ServerArchipelException {
        // get route number, explanation and delivery date
        DTORouteDeliveryDateInfo dtoRouteInfo = pdRouteControl.getRouteInfoForRouteControl(routeControlId);

        String formattedDate = ABSStringUtils
            .getABSDateFormatted(session.getLocale(), dtoRouteInfo.getDeliveryDate());

        return MessageFormat.format(res.getString("msgScannedForRoute"), dtoRouteInfo.getRouteNumber(),
            dtoRouteInfo.getRouteDescription(), formattedDate);

    }

    /**
     * Processes the scanned item for route returns.
     */
    public RouteReturnsPO processUniqueItemForScan(RouteReturnsPO routeReturnsPO, long routeControlId,
    		boolean updateRouteControl) throws ServerArchipelException {
        // A null input gives a null result; a null non-pool item means the result holds a ragged
        // item.
        if (routeReturnsPO == null) {
            return null;
        }

        UniqueItemNonPool ui = routeReturnsPO.getUniqueItemNonPool();

        if (ui == null) {

            // we have ragged item
            return processRaggedItemForScan(routeReturnsPO);
        }
        // A negative id marks a code with no usable item yet (flag 1, or id -1 set for flag 2):
        // the item is created and scannedInRA cleared.
        if (ui.getID() < 0) {
            checkForMBYO(routeReturnsPO);
            processNewSmartBarcodeForScan(routeReturnsPO, routeControlId);
            routeReturnsPO.setScannedInRA(false);
        } else {
            // Flag 3 means a duplicate smart barcode was chosen from the selection list, so the
            // chosen item is loaded fresh, and ui is then set to the reloaded object.
            if (routeReturnsPO.getFlag() == 3) {
                routeReturnsPO.setUniqueItemNonPool((UniqueItemNonPool) loadUniqueItemForScan(routeReturnsPO
                    .getUniqueItemNonPool().getID()));
                ui = routeReturnsPO.getUniqueItemNonPool();
                routeReturnsPO.setScannedInRA(true);
                checkForMBYO(routeReturnsPO);
            }
            // Sets the same stay that validateUniqueItem expects as the previous stay of pool
            // items.
            long stayID = AppServer.getInstance().getStayID(1, 45, session.getLocale());

            ui.setStay(new Stay(stayID));
            pdUniqueItem.updateStayStatus(ui.getID(), ui.getStay().getID(), true);

        }

        // we have to create scan
        Scan scan = ui.makeScan(session.toUserSession(), 18L);
        // The scan is created after the item is stored or updated, so it refers to the final item
        // id.
        pdScan.create(scan);

        // A route transaction is created only when validation or processNewSmartBarcodeForScan
        // found a stop; scannedInRA is then cleared.
        if (routeReturnsPO.getStopIdForAddingItemToRoute() > 0) {
            // if there is a stop just create route transaction

            routeReturnsPO.setRouteTransactionId(createRouteTransaction(routeReturnsPO, routeControlId));
            routeReturnsPO.setScannedInRA(false);

		} 
        // Status 2 is written only on request; processRouteComplete later writes 3.
        if (updateRouteControl) {
        	pdRouteControl.updateRouteControlReturnStatus(routeControlId, 2);
        }

        
        return routeReturnsPO;
    }

    private RouteReturnsPO processRaggedItemForScan(RouteReturnsPO routeReturnsPO)
        throws ServerArchipelException {
        // Status and stay ids are looked up and passed into the ragged item's scan; the stay is
        // the one set for unique items.
        if (routeReturnsPO.getRaggedItem() == null) {
            return null;
        }

        RaggedItem raggedItem = routeReturnsPO.getRaggedItem();

  
        long statusID = AppServer.getInstance().getStatusID("UI", "40", session.getLocale());
        long stayID = AppServer.getInstance().getStayID(1, 45, session.getLocale());

        // we have to create scan and set the status. we are creating stay
        Scan scan = raggedItem.makeScan(session.toUserSession(), 18L,
            statusID, stayID);

        pdScan.create(scan);

        return routeReturnsPO;
    }

    /**
     * Create route transaction for selected stop
     */
    private long createRouteTransaction(RouteReturnsPO routeReturnsPO, long routeControlId)
        throws ServerArchipelException {
        // All timestamps share one now value except dateValue1, which calls now() again and can
        // differ slightly; create returns the new transaction id stored on the result.
        UniqueItemNonPool uinp = routeReturnsPO.getUniqueItemNonPool();

        LocalDateTime nowTS = LocalDateTime.now();
        RouteTransaction rt = new RouteTransaction();

        rt.setDeviceTransaction_ID(0L);
        rt.setRouteControl(new RouteControl(routeControlId));
        rt.setStop(new Stop(routeReturnsPO.getStopIdForAddingItemToRoute()));
        rt.setRouteTransactionType(new RouteTransactionType(804L));
        rt.setWearer(uinp.getWearerEmployment().getWearer());
        rt.setWearerInventory(uinp.getWearerInventory());
        rt.setReasonCode(null);
        rt.setStringValue1(uinp.getPrimaryID());// unique item primaryidcode
        rt.setDateValue1(LocalDateTime.now());// stay change
        rt.setNumberValue1(uinp.getID());// main unique item id
        rt.setNumberValue2(1L);// quantity 1 is default
        rt.setApprovalStatus(1);
        rt.setCreationSystemUserID(AppServer.getCurrentSysUserID());
        rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
        rt.setImportedTimestamp(nowTS);
        rt.setPdaCreationTimestamp(nowTS);
        rt.setApprovalTimestamp(nowTS);
        rt.setMobileDevice(null);
        rt.setProcessStatus(0);
        rt.setProcessErrorMessage(null);

        return pdRouteTransaction.create(rt);
    }

    /**
     * The annotation requests REQUIRES_NEW propagation and a commit around processRouteComplete.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void processRouteCompleteForRCInvoicing(long routeControlId) throws ServerArchipelException {
        processRouteComplete(routeControlId);
    }

    public void processRouteComplete(long routeControlId) throws ServerArchipelException {
        // create scan only for route returned garments
        pdRouteControl.lockRouteControl(routeControlId);
        pdRouteControl.updateRouteControlReturnStatus(routeControlId, 3);

        List<Long> uniqueItemsForStatusUpdate = pdRouteReturns.getUniqueItemsForStatusUpdate(routeControlId);
        createScanForCancellingStatusRouteReturn(uniqueItemsForStatusUpdate);

    }

    /**
     * Restores the previous status of the given unique items and creates a scan for each of them.
     */
	public int createScanForCancellingStatusRouteReturn(List<Long> uniqueItemsForStatusUpdate)
			throws ServerArchipelException {
			// Each item's previous status is restored first, then the item is loaded from both
			// tables and a scan is made from its restored state.
			for (Long uniqueItemId : uniqueItemsForStatusUpdate) {
				pdUniqueItem.updateStatusToPreviousStatus(uniqueItemId);

				UniqueItemNonPool ui = new UniqueItemNonPool(uniqueItemId.longValue());
				pdUniqueItem.load(ui);
				pdUniqueItemNonPool.load(ui);
				Scan scan = ui.makeScan(session.toUserSession(), 0L);

				// smart barcodes get a scan timestamp shifted by their sequence number
				if (AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES)
						&& ui.getPrimaryID().length() == 10) {
					// Example: a 10-character code with stay change at 10:00:00 and sequence 3
					// gets 10:00:03; with no stay change date, the current time plus 3 seconds is
					// used instead.
					scan.setScanTimestamp(ui.getStayChangeDate() != null
							? Timestamp.from(ui.getStayChangeDate().toInstant().plusSeconds(ui.getIdCodeSequenceNumber()))
							: Timestamp.valueOf(LocalDateTime.now().plusSeconds(ui.getIdCodeSequenceNumber())));
				}

				pdScan.create(scan);
			}

		// Returns the number of items processed, or 0 for a null list.
		return (uniqueItemsForStatusUpdate != null ? uniqueItemsForStatusUpdate.size() : 0);
	}

}
