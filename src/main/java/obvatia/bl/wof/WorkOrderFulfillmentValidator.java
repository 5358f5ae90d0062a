/*
 * Decides whether a work order may be fulfilled at the current workstation and business unit, and
 * whether a scanned ID code may be issued against one of its lines. Module and setting values are
 * read once after construction and steer several later checks. Each check runs in a fixed order
 * and returns at the first failure with an error code, mostly item-not-accepted, after logging a
 * [WOF] reason. Issuing from unique stock runs its own item checks, then the stockroom-location
 * and customer checks, then the setting-driven limits, and finally fills the response with codes
 * and secondary-code data.
 */
package obvatia.bl.wof;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.wof.WOFErrorCodes;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.garment.IPDLocationType;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblemReservation;
import obvatia.dal.garment.IPDWorkOrderLinePreparation;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dto.wof.response.UniqueItemIssueResponseDTO;
import obvatia.dto.wof.response.WorkOrderResponseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;

import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup a fresh instance, so the module and setting values below are
 * read again for each instance when it is initialised.
 */
@Service
@Scope("prototype")
public class WorkOrderFulfillmentValidator implements MethodObject {

    /**
     * When true, an item issued from unique stock must lie in the work order's processing
     * stockroom.
     */
    private boolean hasCentralStockRoom;
    /**
     * With 0 an issued item must already have picked status; with 1 it must still be in stock and
     * sit on a picking location; with any other value neither status check applies.
     */
    private int confirmPickNoScan;
    /**
     * When 0, a customer-owned item is rejected on a line that sells the garment.
     */
    private int settingAllowCOGSales;
    /**
     * When true, the maximum inventory and maximum free-of-charge checks are skipped entirely.
     */
    private boolean settingExceedMaxFreeInventory;

    private IPDCustomer pdCustomer;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDStockRoom pdStockRoom;
    private IPDLocationType pdLocationType;
    private IPDStockRoomLocation pdStockRoomLocation;
    private IPDWorkOrder pdWorkOrder;
    private IPDProductConversion pdProductConversion;
    private IPDUniqueItem pdUniqueItem;
    private IPDWearerInventory pdWearerInventory;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    private IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDReasonCode pdReasonCode;
    private IPDWorkOrderLineEmblemReservation pdWorkOrderLineEmblemReservation;
    private IPDUniqueIdConfiguration pdUniqueIdConfiguration;

    @PostConstruct
    private void initialize() {
        // Read outside the try block, so this flag is set even when a setting lookup fails.
        hasCentralStockRoom = AppServer.getInstance().hasModule(ABSModules.CENTRALSTOCK);
        // Settings are read in order and a failure only gets logged, so the remaining fields keep
        // their defaults; if CONFIRMPICKNOSCAN is missing, ALLOWCOGSALES stays 0 and
        // EXCEEDMAXFREEINVENTORY false, which blocks sales of customer-owned items and enforces
        // inventory limits.
        try {
            confirmPickNoScan = AppServer.getIntSettingValue("CONFIRMPICKNOSCAN");
            settingAllowCOGSales = AppServer.getIntSettingValue("ALLOWCOGSALES");
            settingExceedMaxFreeInventory = AppServer.getBooleanSettingValue("EXCEEDMAXFREEINVENTORY");
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLog("missing system setting");
        }

    }

    /**
     * Returns CODE_OK unless the item's owner or related customer falls outside the work order
     * customer's group; ownership is checked only for customer-owned items tied to a wearer
     * employment.
     */
    public String validateUniqueItemCustomerForIssueGarment(UniqueItemNonPool uinp, InfoDataForScanUniqueItemDTO workOrderInfoData) throws ServerArchipelException {
        Customer customer = pdCustomer.getCustomerMinimalInfoForWO(workOrderInfoData.getCustomerId());
        if (uinp.isCustomerOwned() && uinp.getWearerEmployment() != null) {
            pdWearerEmployment.loadRelatedInfo(uinp.getWearerEmployment());
            // Any match among five IDs passes: the customer itself, its debtor, master account,
            // common customer or other customer; for example an item owned by customer 42 is
            // accepted when the work order customer's debtor has ID 42.
            if (uinp.getCustomer().getID() != customer.getID()
                    && uinp.getCustomer().getID() != customer.getDebtor().getID()
                    && uinp.getCustomer().getID() != customer.getMasterAccount().getID()
                    && uinp.getCustomer().getID() != customer.getCommonCustomer().getID()
                    && uinp.getCustomer().getID() != customer.getOtherCustomer().getID()) {
                ExceptionHandlerServer.addToLog("[WOF] Item is owned by another customer.");
                return WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode();
            }
        }
        // Checked independently of ownership, so an item that is not customer-owned can still be
        // rejected through its related customer.
        if (uinp.getRelatedCustomer() != null) {
            // The related customer is loaded before its ID is compared against the group.
            pdCustomer.loadInfo(uinp.getRelatedCustomer());
            if (uinp.getRelatedCustomer().getID() != customer.getID()
                    && uinp.getRelatedCustomer().getID() != customer.getDebtor().getID()
                    && uinp.getRelatedCustomer().getID() != customer.getMasterAccount().getID()
                    && uinp.getRelatedCustomer().getID() != customer.getCommonCustomer().getID()
                    && uinp.getRelatedCustomer().getID() != customer.getOtherCustomer().getID()) {
                ExceptionHandlerServer.addToLog("[WOF] Item is related to another customer");
                return WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode();
            }
        }
        return WOFErrorCodes.CODE_OK.getErrorCode();
    }

    public String validateUniqueItemStockRoomLocationForIssue(UniqueItemNonPool uinp, long processingStockRoomID) throws ServerArchipelException {
        // Rejects before any loading, since every later step reads through the stockroom location.
        if (uinp.getUniqueItemFixedInfo().getStockRoomLocation() == null) {
            ExceptionHandlerServer.addToLog("[WOF] Item has no stockroom location defined.");
            return WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode();
        }
        // Loading the location makes its stockroom and location type available for the comparisons
        // below.
        pdStockRoomLocation.loadInfo(uinp.getUniqueItemFixedInfo().getStockRoomLocation());
        // Only enforced with the central stock module; otherwise an item from any stockroom passes
        // this step.
        if (hasCentralStockRoom && uinp.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID() != processingStockRoomID) {
            ExceptionHandlerServer.addToLog("[WOF] Item is in another stockroom than the stockroom defined at work order level.");
            return WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode();
        }
        pdStockRoom.loadInfo(uinp.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
        pdLocationType.loadInfo(uinp.getUniqueItemFixedInfo().getStockRoomLocation().getLocationType());
        // When items are confirmed without a prior pick scan, they must come directly from a
        // picking location.
        if (confirmPickNoScan == 1 && !uinp.getUniqueItemFixedInfo().getStockRoomLocation().getLocationType().isPickingLocation()) {
            ExceptionHandlerServer.addToLog("[WOF] Item was stored on a non-picking location and may therefore not be issued");
            return WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode();
        }
        return WOFErrorCodes.CODE_OK.getErrorCode();
    }

    /**
     * Returns a response holding an error code at the first failed check; on success only the work
     * order ID is set.
     */
    public WorkOrderResponseDTO validateWorkOrder(long workOrderNumber) throws ServerArchipelException {
        WorkOrderResponseDTO workOrderInfoResponse = new WorkOrderResponseDTO();
        WorkOrderValidationInfoDTO workOrderValidationInfo = pdWorkOrder.getWorkOrderValidationInfo(workOrderNumber);

        // A non-positive ID marks a work order number that does not exist.
        if (workOrderValidationInfo.getWorkOrderID() <= 0) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_WORKORDER_NOT_FOUND.getErrorCode());
            return workOrderInfoResponse;
        }

        // The processing stockroom must be registered both for picking from stock and for picking
        // for work orders; each has its own error code.
        if (!workOrderValidationInfo.isProcessingStockroomRegisterPickingFromStock()) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_STOCKROOM_NOT_REGISTERED_FOR_PICKING_FROM_STOCK.getErrorCode());
            return workOrderInfoResponse;
        }
        if (!workOrderValidationInfo.isProcessingStockroomRegisterPickingForWO()) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_STOCKROOM_NOT_REGISTERED_FOR_PICKING_WO.getErrorCode());
            return workOrderInfoResponse;
        }

        // Only origins 1, 3, 4 and 5 are accepted; a work order with origin 2, for example, is
        // rejected here.
        if (workOrderValidationInfo.getOrigin() != 1
                && workOrderValidationInfo.getOrigin() != 3
                && workOrderValidationInfo.getOrigin() != 4
                && workOrderValidationInfo.getOrigin() != 5) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_WORKORDER_ORIGIN_NOT_ACCEPTED.getErrorCode());
            return workOrderInfoResponse;
        }
        // Only deliver-from values 1 and 2 continue, and the line checks further down branch on
        // exactly these two.
        if (workOrderValidationInfo.getDeliverFrom() != 2 && workOrderValidationInfo.getDeliverFrom() != 1) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_WORKORDER_NOT_DELIVERED_FROM_STOCK_OR_DIRECT_PO.getErrorCode());
            return workOrderInfoResponse;
        }
        // The processing stockroom must be managed by the business unit of the current session.
        if (workOrderValidationInfo.getProcessingStockroomManagedByBUID() != AppServer.getCurrentSession().getCurrentBusinessUnit().getID()) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_WORKORDER_PROCESSING_STOCKROOM_NOT_MANAGED_BY_CURRENT_BU.getErrorCode());
            return workOrderInfoResponse;
        }

        // Status codes 10, 20, 25 and 15 are resolved to IDs in the session locale, and the work
        // order must hold one of these four.
        long workorderNewStatusID = AppServer.getInstance().getStatusID("WO", "10", AppServer.getCurrentSession().getLocale());
        long workorderInProgressStatusID = AppServer.getInstance().getStatusID("WO", "20", AppServer.getCurrentSession().getLocale());
        long workorderInProgressPriorityStatusID = AppServer.getInstance().getStatusID("WO", "25", AppServer.getCurrentSession().getLocale());
        long workorderPickedStatusID = AppServer.getInstance().getStatusID("WO", "15", AppServer.getCurrentSession().getLocale());
        if (workOrderValidationInfo.getStatusID() != workorderNewStatusID
                && workOrderValidationInfo.getStatusID() != workorderInProgressStatusID
                && workOrderValidationInfo.getStatusID() != workorderInProgressPriorityStatusID
                && workOrderValidationInfo.getStatusID() != workorderPickedStatusID) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_WORKORDER_INCORRECT_STATUS.getErrorCode());
            return workOrderInfoResponse;
        }

        // A workstation ID of zero or below means no workstation has claimed the order; a positive
        // one must be the session's own workstation.
        if (workOrderValidationInfo.getProcessingWorkstationID() > 0
                && workOrderValidationInfo.getProcessingWorkstationID() != AppServer.getCurrentSession().getWorkstationID()) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_WORKORDER_IN_PROGRESS_ANOTHER_WORKSTATION.getErrorCode());
            return workOrderInfoResponse;
        }
        // Queried once and reused by both deliver-from branches below.
        boolean existsWorkOrderLinePreparation = pdWorkOrderLinePreparation.existsWorkOrderLinePreparationToIssueForWorkOrder(workOrderValidationInfo.getWorkOrderID());

        // Deliver-from 1 requires at least one preparation line waiting to be issued.
        if (workOrderValidationInfo.getDeliverFrom() == 1 && !existsWorkOrderLinePreparation) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_NO_LINE_TO_ISSUE.getErrorCode());
            return workOrderInfoResponse;
        }

        // Deliver-from 2 accepts either a preparation line or a reservation line; the reservation
        // query runs only when no preparation line exists.
        if (workOrderValidationInfo.getDeliverFrom() == 2
                && !existsWorkOrderLinePreparation
                && !pdWorkOrderLine.existsWorkOrderLineReservationToIssueForWorkOrder(workOrderValidationInfo.getWorkOrderID())) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_NO_LINE_TO_ISSUE.getErrorCode());
            return workOrderInfoResponse;
        }

        // Emblem reservations need a standard emblem location in the processing stockroom to be
        // issued.
        if (pdWorkOrderLineEmblemReservation.existsWorkOrderLineEmblemReservationForWorkorder(workOrderValidationInfo.getWorkOrderID())
                && !pdStockRoomLocation.existsStandardEmblemLocation(workOrderValidationInfo.getProcessingStockroomID())) {
            workOrderInfoResponse.setErrorCode(WOFErrorCodes.CODE_WORKORDER_NO_EMLBLEM_LOCATION_DEFINED.getErrorCode());
            return workOrderInfoResponse;
        }

        workOrderInfoResponse.setWorkOrderID(workOrderValidationInfo.getWorkOrderID());
        return workOrderInfoResponse;
    }

    /**
     * Accepts an existing stock item for a work order line only if it passes every check below; on
     * success the response carries the item's codes, secondary-code setting and modifications.
     */
    public UniqueItemIssueResponseDTO validateIdCodeForIssueGarmentFromUniqueStock(String idCode, long workOrderLineID, long srgID, long workOrderID) throws ServerArchipelException {
        UniqueItemValidationDTO uniqueItemValidationDTO = pdUniqueItem.getUniqueItemByIDCodeForIssue(idCode);
        UniqueItemIssueResponseDTO responseDTO = new UniqueItemIssueResponseDTO();
        // A negative ID means the ID code is unknown.
        if (uniqueItemValidationDTO.getUniqueItemID() < 0) {
            ExceptionHandlerServer.addToLog("[WOF] ID Code not found.");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }
        if (uniqueItemValidationDTO.getPoolItem() != 0 && uniqueItemValidationDTO.getPoolItem() != 2) { //0 stock 2 is non-pool
            ExceptionHandlerServer.addToLog("[WOF] UniqueItem.PoolItem different from 0 (Stock) and 2 (Non-pool)");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }
        // The item is loaded before its fixed info is created, because the fixed info is keyed by
        // the loaded item's ID.
        UniqueItemNonPool uinp = new UniqueItemNonPool(uniqueItemValidationDTO.getUniqueItemID());
        pdUniqueItem.loadInfo(uinp);
        uinp.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uinp.getID()));
        pdUniqueItemFixedInfo.loadInfo(uinp.getUniqueItemFixedInfo());

        // The quality grade reserved for the reservation ID srgID must equal the item's own grade.
        long srgReservedQualityGradeID = HelperService.getIDByCode("STOCKRESERVATIONPERGRADE", "STOCKRESERVATIONPERGRADE_ID", "QUALITYGRADE_ID", srgID);
        if (srgReservedQualityGradeID != uinp.getUniqueItemFixedInfo().getQualityGrade().getID()) {
            ExceptionHandlerServer.addToLog("[WOF] Item has an incorrect quality grade.");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }
        // Line data loaded here feeds the product, stockroom, customer, conversion and inventory
        // checks that follow.
        InfoDataForScanUniqueItemDTO workOrderInfoData = pdWearerInventory.getInfoForIssueGarmentWOValidation(workOrderLineID);

        if (uinp.getProduct().getID() != workOrderInfoData.getProductId()) {
            ExceptionHandlerServer.addToLog("[WOF] ID code belongs to a different product.");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }

        // These two status IDs are resolved with the JVM default locale, not the session locale
        // used by validateWorkOrder.
        long statusUniqueItemInStockID = AppServer.getInstance().getStatusID("UI", "10", Locale.getDefault());
        long statusUniqueItemPickedID = AppServer.getInstance().getStatusID("UI", "25", Locale.getDefault());

        // With CONFIRMPICKNOSCAN 0 the item must be picked; with 1 it must be in stock.
        if ((confirmPickNoScan == 0 && uinp.getStatus().getID() != statusUniqueItemPickedID)
                || (confirmPickNoScan == 1 && uinp.getStatus().getID() != statusUniqueItemInStockID)) {
            ExceptionHandlerServer.addToLog("[WOF] Item has an incorrect status. Status is different from in stock or picked.");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }
        // Error codes are compared with equals against CODE_OK; any other code ends validation and
        // is returned unchanged.
        responseDTO.setErrorCode(validateUniqueItemStockRoomLocationForIssue(uinp, workOrderInfoData.getWoProcessingStockroomId()));
        if (!responseDTO.getErrorCode().equals(WOFErrorCodes.CODE_OK.getErrorCode())) {
            return responseDTO;
        }
        responseDTO.setErrorCode(validateUniqueItemCustomerForIssueGarment(uinp, workOrderInfoData));
        if (!responseDTO.getErrorCode().equals(WOFErrorCodes.CODE_OK.getErrorCode())) {
            return responseDTO;
        }
        // Any conversion found for this customer, product and work order rejects the item.
        if (pdProductConversion.getProductConversionWO(workOrderInfoData.getCustomerId(), workOrderInfoData.getProductId(), workOrderInfoData.getWorkOrderId()) != null) {            //Produktumwandlungsliste prüfen
            ExceptionHandlerServer.addToLog("[WOF] Product / size is converted. It is not allowed to issue this item!");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }
        // A customer-owned item is rejected when the line sells it, either through automatic sales
        // or a reason code whose inventory trigger is 9.
        if (settingAllowCOGSales == 0 && uinp.isCustomerOwned() && (workOrderInfoData.isPlpcAutomaticSales() || workOrderInfoData.getWolReasoncodeInventoryTrigger() == 9)) {
            ExceptionHandlerServer.addToLog("[WOF] Item is already owned by customer. It can not be sold twice.");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }
        if (!settingExceedMaxFreeInventory) {
            // Inventory trigger 5 counts against the free-of-charge allowance; with 3 free items
            // issued and a maximum of 3, the item is rejected.
            if (pdReasonCode.getInventoryTrigger(workOrderInfoData.getWorkOrderLineReasonCodeId()) == 5) {
                if (workOrderInfoData.getWearerInventoryFreeOfCharge() >= workOrderInfoData.getWearerInventoryMaxFreeOfCharge()) {
                    //If maxFreeOfCharge is reached
                    ExceptionHandlerServer.addToLog("[WOF] Maximum free inventory will be exceeded!");
                    responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
                    return responseDTO;
                }
            } else {
                // Circulating inventory minus substitutes is compared to the maximum; with 10
                // circulating, 2 substitutes and maximum 8, 8 >= 8 rejects the item unless the
                // work order is a replacement.
                if ((workOrderInfoData.getWearerInventoryCircInventory() - workOrderInfoData.getWearerInventoryNumberOfSubstitutes()) >= workOrderInfoData.getWearerInventoryMaxInventory()
                        && !workOrderInfoData.isReplacementWo()) {
                    //if maxInventory is reached
                    ExceptionHandlerServer.addToLog("[WOF] Maximum inventory will be exceeded!");
                    responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
                    return responseDTO;
                }
            }
        }

        // The error code keeps the CODE_OK set by the customer check.
        responseDTO.setUniqueItemID(uniqueItemValidationDTO.getUniqueItemID());
        responseDTO.setPrimaryCode(uniqueItemValidationDTO.getPrimaryCode());
        responseDTO.setSecondaryCode(uniqueItemValidationDTO.getSecondaryCode());
        // The wearer employment of the work order decides whether a garment dispenser requires a
        // secondary code.
        responseDTO.setScanSecondaryIDConfiguration(getSecondaryIDCodeRangeConfiguration(uniqueItemValidationDTO, pdWearerEmployment.getWearerEmploymentForWorkOrder(workOrderID)));
        responseDTO.setUniqueItemModificationList(pdUniqueItem.getAllModificationsForUniqueItem(uniqueItemValidationDTO.getUniqueItemID()));
        return responseDTO;
    }

    /**
     * Accepts an ID code only when no item carries it yet, so a new item can be registered under
     * it.
     */
    public UniqueItemIssueResponseDTO validateIdCodeForIssueGarmentFromNotUniqueStock(String idCode, long workOrderID) throws ServerArchipelException {
        UniqueItemValidationDTO uniqueItemValidationDTO = pdUniqueItem.getUniqueItemByIDCodeForIssue(idCode);
        UniqueItemIssueResponseDTO responseDTO = new UniqueItemIssueResponseDTO();
        // A positive ID means the code is already in use.
        if (uniqueItemValidationDTO.getUniqueItemID() > 0) {
            ExceptionHandlerServer.addToLog("[WOF] ID code already exists.");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }

        // Without the chip-assignment module, the code must match an ID code range configuration
        // that is not generated.
        if (!AppServer.getInstance().hasModule(ABSModules.ASSIGNCHIP) && !pdUniqueIdConfiguration.hasMatchingNonGenerateIDCodeRangeConfiguration(idCode, true)) {
            ExceptionHandlerServer.addToLog("[WOF] ID code does not match any ID code configuration");
            responseDTO.setErrorCode(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode());
            return responseDTO;
        }

        responseDTO.setPrimaryCode(idCode);
        WearerEmployment wemp = pdWearerEmployment.getWearerEmploymentForWorkOrder(workOrderID);
        // The looked-up item ID is not positive here, so the need for a secondary code depends
        // only on the setting and the garment dispenser.
        responseDTO.setScanSecondaryIDConfiguration(getSecondaryIDCodeRangeConfiguration(uniqueItemValidationDTO, wemp));
        return responseDTO;
    }

    /**
     * Returns 0 when no secondary code is needed, otherwise the current business unit's
     * secondary-code generate property.
     */
    private int getSecondaryIDCodeRangeConfiguration(UniqueItemValidationDTO uniqueItemValidation, WearerEmployment wemp) throws ServerArchipelException {
        int settingSecondaryIDCode = AppServer.getIntSettingValue("SECONDARYIDCODE");
        // A code is needed when the item is new or is primary with an empty secondary code, and
        // SECONDARYIDCODE is 2, or is 1 with a wearer that has a garment dispenser; a new item
        // under setting 1 for a wearer without dispenser gives 0.
        boolean needsSecondaryCode = ((uniqueItemValidation.isPrimary() && ABSStringUtils.isEmpty(uniqueItemValidation.getSecondaryCode()))
                || uniqueItemValidation.getUniqueItemID() <= 0) && ((settingSecondaryIDCode == 1 //secondary on garmentdispenser
                && wemp != null && wemp.getGarmentDispenser() != null)
                || settingSecondaryIDCode == 2);

        return needsSecondaryCode ? pdUniqueIdConfiguration.getSecondaryIdCodeGeneratePropertyForCurrentBU(1) : 0;
    }

}
