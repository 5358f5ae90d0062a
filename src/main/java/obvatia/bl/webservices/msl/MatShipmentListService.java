/*
 * Serves the shipment-list web requests of the MSL application, covering login, building a
 * shipment list by scanning carry units, and receiving those units at the destination. Login and
 * configuration go through MatTransportLoginService. Everything else goes through the pd
 * data-access fields, with the session supplying locale, user and business unit. On the sending
 * side, scanMatCartyUnit checks a scan, then writes a container scan, a shipment-list line and one
 * detail per content item, and moves the list between the "10" and "20" statuses. On the receiving
 * side, receiveAllMatCarryUnits or receiveScanMatCarryUnit marks lines received, and the list is
 * then closed or completed. Business-rule failures come back as an ERR_ code on the response DTO
 * instead of an exception, and success is always reported as "OK".
 */
package obvatia.bl.webservices.msl;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.MatCarryUnit;
import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.bl.delivery.ShipmentListMat;
import obvatia.bl.delivery.ShipmentListMatLine;
import obvatia.bl.delivery.ShipmentListMatLineDetail;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.MatTransportLoginService;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDMatCarryUnit;
import obvatia.dal.delivery.IPDMatCarryUnitContents;
import obvatia.dal.delivery.IPDShipmentListMat;
import obvatia.dal.delivery.IPDShipmentListMatLine;
import obvatia.dal.delivery.IPDShipmentListMatLineDetail;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.MatTransportLoginDTO;
import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.msl.MatCarryUnitScanDTO;
import obvatia.dto.msl.ShipmentListMatDTO;
import obvatia.dto.msl.StatusDTO;
import obvatia.dto.msl.reponse.AddShipmentListMatResponseDTO;
import obvatia.dto.msl.reponse.MSLBasicResponseDTO;
import obvatia.dto.msl.reponse.MSLBusinessUnitsAndStockroomsReponseDTO;
import obvatia.dto.msl.reponse.MSLConfigurationResponseDTO;
import obvatia.dto.msl.reponse.MSLLoginResponseDTO;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListReceiveDataResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO;
import obvatia.dto.msl.reponse.ReceiveMatCarryUnitsResponseDTO;
import obvatia.dto.msl.reponse.ReceiveOneByOneScanMatCarryUnitResponseDTO;
import obvatia.dto.msl.reponse.SaveMatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.ScanMatCarryUnitResponseDTO;
import obvatia.dto.msl.reponse.ShipmentListMatResponseDTO;
import obvatia.dto.msl.request.AddShipmentListMatRequestDTO;
import obvatia.dto.msl.request.CloseShipmentListDTO;
import obvatia.dto.msl.request.CompleteShipmentListRequestDTO;
import obvatia.dto.msl.request.DeleteMatShipmentListRequestDTO;
import obvatia.dto.msl.request.MSLBasicRequestDTO;
import obvatia.dto.msl.request.MSLConfigurationRequestDTO;
import obvatia.dto.msl.request.MSLLoginRequestDTO;
import obvatia.dto.msl.request.MSLMatForCarryUnitContentRequestDTO;
import obvatia.dto.msl.request.MSLPrintingInfoRequestDTO;
import obvatia.dto.msl.request.MatShipmentListReceiveDataRequestDTO;
import obvatia.dto.msl.request.MatShipmentListRequestDTO;
import obvatia.dto.msl.request.ReceiveMatCarryUnitsRequestDTO;
import obvatia.dto.msl.request.ReceiveOneByOneScanMatCarryUnitRequestDTO;
import obvatia.dto.msl.request.SaveMatShipmentListRequestDTO;
import obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.msl.request.ShipmentListMatRequestDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MatShipmentListService extends GenericService {

    /**
     * Data-access interfaces for each table this service touches. The service keeps no other
     * instance state, so everything carried between calls lives in the request DTOs, the session
     * and the database.
     */
    private IPDBusinessUnit pdBusinessUnit;
    private IPDWorkstation pdWorkstation;
    private IPDStockRoom pdStockRoom;
    private IPDShipmentListMat pdShipmentListMat;
    private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    private IPDMatCarryUnit pdMatCarryUnit;
    private IPDContainer pdContainer;
    private IPDContainerScan pdContainerScan;
    private IPDShipmentListMatLine pdShipmentListMatLine;
    private IPDMatCarryUnitContents pdMatCarryUnitContents;
    private IPDShipmentListMatLineDetail pdShipmentListMatLineDetail;
    /**
     * Shared login and configuration logic, always called here with Application.MSL.
     */
    private MatTransportLoginService matTransportLoginService;

    /**
     * Copies the shared login result into the MSL response, then decides from its error code
     * whether to add the encrypted password and the container-configuration flag.
     */
    public MSLLoginResponseDTO login(MSLLoginRequestDTO mslLoginRequestDTO) throws ServerArchipelException {
        MSLLoginResponseDTO mslLoginResponse = new MSLLoginResponseDTO();
        MatTransportLoginDTO angularAppLoginDTO =
                matTransportLoginService.login(
                        MatTransportLoginService.Application.MSL,
                        mslLoginRequestDTO.isRequestedConfig());
        mslLoginResponse.setBusinessUnitList(
                angularAppLoginDTO.getBusinessUnitList()
        );
        mslLoginResponse.setCurrentBusinessUnit(
                angularAppLoginDTO.getCurrentBusinessUnit()
        );
        mslLoginResponse.setCurrentWorkstation(
                angularAppLoginDTO.getCurrentWorkstation()
        );
        mslLoginResponse.setErrorCode(
                angularAppLoginDTO.getErrorCode()
        );
        mslLoginResponse.setSystemUserFullName(
                angularAppLoginDTO.getSystemUserFullName()
        );
        mslLoginResponse.setSystemUserLanguage(
                angularAppLoginDTO.getSystemUserLanguage()
        );
        mslLoginResponse.setWorkstationList(
                angularAppLoginDTO.getWorkstationList()
        );
        // Both getters return the same string, copied at the setErrorCode call above, so the null
        // check also guards isEmpty. The password is sent on success (null or empty code) and also
        // for "ERR_BU_WS". For example, "ERR_BU_WS" gets the password but keeps its error code and
        // skips the block below.
        if (mslLoginResponse.getErrorCode() == null
                || angularAppLoginDTO.getErrorCode().isEmpty()
                || mslLoginResponse.getErrorCode().equals("ERR_BU_WS")) {
            mslLoginResponse.setEncryptedPassword(
                    matTransportLoginService.getSysUserEncryptedPassword()
            );
        }
        // Only a full success reaches this block: it reports whether a unique-id configuration
        // exists for containers and turns the empty or null code into "OK".
        if (mslLoginResponse.getErrorCode() == null
                || angularAppLoginDTO.getErrorCode().isEmpty()) {
			mslLoginResponse.setContainerConfigurationAvailable(
					pdUniqueIdConfiguration.existsConfigurationForContainers());
			mslLoginResponse.setErrorCode("OK");
		}
		return mslLoginResponse;
    }

    /**
     * Saves the chosen business unit and workstation through the shared service and mirrors its
     * result. It gets the same success handling as login, but returns no password or lists.
     */
    public MSLConfigurationResponseDTO saveConfiguration(MSLConfigurationRequestDTO configurationRequestDTO) throws ServerArchipelException {
        MSLConfigurationResponseDTO mslConfigurationResponse = new MSLConfigurationResponseDTO();
        MatTransportLoginDTO angularAppConfigurationDTO =
                matTransportLoginService.saveConfiguration(
                        MatTransportLoginService.Application.MSL,
                        configurationRequestDTO.getBusinessUnitID(),
                        configurationRequestDTO.getWorkstationID());

        mslConfigurationResponse.setCurrentBusinessUnit(
                angularAppConfigurationDTO.getCurrentBusinessUnit());

        mslConfigurationResponse.setCurrentWorkstation(
                angularAppConfigurationDTO.getCurrentWorkstation());

        mslConfigurationResponse.setErrorCode(
                angularAppConfigurationDTO.getErrorCode());

        mslConfigurationResponse.setSystemUserFullName(
                angularAppConfigurationDTO.getSystemUserFullName());

        mslConfigurationResponse.setSystemUserLanguage(
                angularAppConfigurationDTO.getSystemUserLanguage());

        if (mslConfigurationResponse.getErrorCode() == null
                || mslConfigurationResponse.getErrorCode().isEmpty()) {
            mslConfigurationResponse.setContainerConfigurationAvailable(
                    pdUniqueIdConfiguration.existsConfigurationForContainers());
            mslConfigurationResponse.setErrorCode("OK");
        }
        return mslConfigurationResponse;
    }

    public MatShipmentListResponseDTO getMatShipmentList(MatShipmentListRequestDTO mslRequestDTO) throws ServerArchipelException {
        MatShipmentListResponseDTO response = new MatShipmentListResponseDTO();
        // The whole request DTO is handed to the data layer as the filter, so the filtering rules
        // live there.
        response.setMslList(
                pdShipmentListMat.getShipmentListMats(mslRequestDTO)
        );
        response.setErrorCode("OK");
        return response;
    }

    /**
     * Builds a new ShipmentListMat from the DTO, persists it, and returns the DTO enriched with
     * its new ID, creation info and status. Any failure is reported as ERR_MSL_001.
     */
    public AddShipmentListMatResponseDTO addMatShipmentList(AddShipmentListMatRequestDTO addShipmentListMatDTO) throws ServerArchipelException {
        ShipmentListMat shipmentListMat = new ShipmentListMat();
        ShipmentListMatDTO shipmentListMatDTO = addShipmentListMatDTO.getShipmentListMatDTO();
        AddShipmentListMatResponseDTO addShipmentListMatResponseDTO = new AddShipmentListMatResponseDTO();
        // A business unit sent by the client is used by ID and code. Without one, it is looked up
        // from the ship-from stockroom, so at least one of the two must be present.
        if (shipmentListMatDTO.getShipFromBusinessUnit() != null) {
            shipmentListMat.setShipFromBusinessUnit(new BusinessUnit(shipmentListMatDTO.getShipFromBusinessUnit().getID()));
            shipmentListMat.getShipFromBusinessUnit().setCode(shipmentListMatDTO.getShipFromBusinessUnit().getCode());
        } else {
            shipmentListMat.setShipFromBusinessUnit(pdBusinessUnit.getBusinessUnitForStockroom(shipmentListMatDTO.getShipFromStockRoom().getID()));
        }
        // Same rule for the destination: the ship-to business unit comes from the DTO or from the
        // ship-to stockroom.
        if (shipmentListMatDTO.getShipToBusinessUnit() != null) {
            shipmentListMat.setShipToBusinessUnit(new BusinessUnit(shipmentListMatDTO.getShipToBusinessUnit().getID()));
            shipmentListMat.getShipToBusinessUnit().setCode(shipmentListMatDTO.getShipToBusinessUnit().getCode());
        } else {
            shipmentListMat.setShipToBusinessUnit(pdBusinessUnit.getBusinessUnitForStockroom(shipmentListMatDTO.getShipToStockRoom().getID()));
        }

        // Stockrooms are optional on the list: a missing one stays null, while the business units
        // above are always filled.
        shipmentListMat.setShipFromStockroom(shipmentListMatDTO.getShipFromStockRoom() != null ?
                new StockRoom(shipmentListMatDTO.getShipFromStockRoom().getID()) : null);
        shipmentListMat.setShipToStockroom(shipmentListMatDTO.getShipToStockRoom() != null ?
                new StockRoom(shipmentListMatDTO.getShipToStockRoom().getID()) : null);
        // Every new list starts in status "10" of the "SL" group; the status ID is looked up for
        // the session locale.
        shipmentListMat.setStatus(new Status(AppServer.getInstance().getStatusID("SL", "10", getSession().getLocale())));
        shipmentListMat.setRemark(shipmentListMatDTO.getRemark());
        // Creation date and timestamp come from two separate clock reads, so they can differ by a
        // few milliseconds.
        shipmentListMat.setCreationDate(new Date(System.currentTimeMillis()));
        shipmentListMat.setSystemUserID(getSession().getSysUserProfile().getID());
        shipmentListMat.setTimestamp(new Timestamp(System.currentTimeMillis()));
        try {
            long shipmentListMatID = pdShipmentListMat.create(shipmentListMat);
            // The create call returns the generated key, and only a positive value counts as
            // success. Zero or negative gives ERR_MSL_001 without a message, while an exception
            // gives the same code plus its message.
            if (shipmentListMatID > 0) {
                shipmentListMatDTO.setID(shipmentListMatID);
                // Reloading creation info replaces the DTO with what the data layer returns. The
                // status is set only afterwards, from the entity's status ID.
                shipmentListMatDTO = pdShipmentListMat.loadCreationInfo(shipmentListMatDTO);
                shipmentListMatDTO.setStatus(new StatusDTO(shipmentListMat.getStatus().getID()));
                addShipmentListMatResponseDTO.setShipmentListMatDTO(shipmentListMatDTO);
                addShipmentListMatResponseDTO.setErrorCode("OK");
            } else {
                addShipmentListMatResponseDTO.setErrorCode("ERR_MSL_001");
            }
        } catch (ServerArchipelException e) {
            addShipmentListMatResponseDTO.setErrorMessage(e.getMessage());
            addShipmentListMatResponseDTO.setErrorCode("ERR_MSL_001");
        }

        return addShipmentListMatResponseDTO;
    }

    public MSLBusinessUnitsAndStockroomsReponseDTO loadBusinessUnitsAndStockrooms() throws ServerArchipelException {
        MSLBusinessUnitsAndStockroomsReponseDTO response = new MSLBusinessUnitsAndStockroomsReponseDTO();
        response.setBusinessUnitList(pdBusinessUnit.getAllBusinessUnitsForMSL());
        response.setStockRoomList(pdStockRoom.getAllStockroomsForMSL());
        response.setErrorCode("OK");
        return response;
    }

    public MslMatCarryUnitContentsResponseDTO loadMatCarryUnitContents(MSLMatForCarryUnitContentRequestDTO request) throws ServerArchipelException {
        // The contents DTO is built entirely by the data layer; this method only stamps the
        // success code.
        MslMatCarryUnitContentsResponseDTO response = pdMatCarryUnitContents.getMslMatCarryUnitContents(request.getMatCarryUnitID());
        response.setErrorCode("OK");
        return response;
    }


    /**
     * Validates one scanned ID code and adds it to the shipment list. With undoScan set, it
     * removes the unit instead. Either way it returns the list's current carry units.
     */
    public ScanMatCarryUnitResponseDTO scanMatCartyUnit(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException {

        ScanMatCarryUnitResponseDTO response = new ScanMatCarryUnitResponseDTO();
        // Scanning needs a unique-id configuration for containers; without one, nothing else runs
        // and ERR_MSL_002 is returned.
        if (!pdUniqueIdConfiguration.existsConfigurationForContainers()) {
            response.setErrorCode("ERR_MSL_002");
            return response;
        }

        // Looks for a different shipment list on which this ID code was already scanned.
        ShipmentListMat otherSLM = pdShipmentListMat.getOtherShipmentListMatWhereContainerWasScanned(request.getShipmentListMat().getID(), request.getIdCode());
        // Without the client's consent to move the unit, a scan found on another list is refused.
        // It gets ERR_MSL_014 if that list's status code is "20", otherwise ERR_MSL_015, so the
        // client can ask the user and resend with acceptMoving.
        if (!request.isAcceptMoving()) {
            if (otherSLM != null) {
                if ("20".equals(otherSLM.getStatus().getCode()) ) {
                    response.setErrorCode("ERR_MSL_014");
                } else {
                    response.setErrorCode("ERR_MSL_015");
                }
                return response;
            }
        } else if (otherSLM != null) {
            MatCarryUnitScanDTO mcuForUndoScanningForMove = pdMatCarryUnit.getMatCarryUnitScanInfoForMSL(request);
            processUndoScan(otherSLM.getID(), request.getIdCode(), mcuForUndoScanningForMove);
        }

        // Read after any move-undo, so the usage and scanned flags checked below reflect the
        // unit's state once it has been taken off the other list.
        MatCarryUnitScanDTO mcu = pdMatCarryUnit.getMatCarryUnitScanInfoForMSL(request);
        // Lists built from a stockroom may arrive without a ship-from business unit. It is
        // resolved here because the owner check and the container update below both read its ID.
        if (request.getShipmentListMat().getShipFromBusinessUnit() == null) {
            BusinessUnit bu = pdBusinessUnit.getBusinessUnitForStockroom(request.getShipmentListMat().getShipFromStockRoom().getID());
            MSLBusinessUnitDTO shipFromBu =  new MSLBusinessUnitDTO(bu.getID());
            shipFromBu.setCode(bu.getCode());
            request.getShipmentListMat().setShipFromBusinessUnit(shipFromBu);
        }
        // The undo path skips all validation and returns the refreshed carry-unit list directly.
        if (request.isUndoScan()) {
            processUndoScan(request.getShipmentListMat().getID(), request.getIdCode(), mcu);
            response.setMatCarryUnitList(pdMatCarryUnit.getMatCarryUnitsForMSL(request.getShipmentListMat().getID()));
            response.setErrorCode("OK");
            return response;
        }

        // A scan only counts when the code resolves to a carry unit and matches a unique-id
        // configuration for those arguments; otherwise it is ERR_MSL_003.
        boolean isMcuConfigured = mcu != null && pdUniqueIdConfiguration.getMatchedConfigurationForIDCode(-1, 3, request.getIdCode()) != null;
        if (isMcuConfigured) {
            String errorCode = getErrorCodeForScanMatCarryUnit(mcu, request);
            // The error helper returns an empty string when every check passes, so only a
            // non-empty code stops the scan.
            if (!errorCode.isEmpty()) {
                response.setErrorCode(errorCode);
                return response;
            }

            // Side effects run in this order: the container moves to the ship-from business unit,
            // its usage-by-app becomes 1, a scan with transaction type 577 is recorded, then the
            // line is created and its details. The details need the line's generated ID.
            pdContainer.updateContainerBusinessUnit(mcu.getContainerID(), request.getShipmentListMat().getShipFromBusinessUnit().getID());
            pdMatCarryUnit.updateMatCarryUnitUsageByApp(mcu.getMcuContainerID(), 1);
            createContainerScan(request.getIdCode(), 577, request.getShipmentListMat().getID());
            ShipmentListMatLine slml = createShipmentListMatLine(request, mcu);
            createShipmentListMatLineDetails(mcu.getContainerID(), slml);

            //a new shipment list becomes "in progress" after its first scan
            long statusNew = AppServer.getInstance().getStatusID("SL", "10", getSession().getLocale());
            // The comparison uses the status the client sent, not a fresh read. A list already at
            // "20" is left alone, so only a list the client still sees as new is moved forward.
            if ((request.getShipmentListMat().getStatus().getId()) == statusNew) {
                long statusInProgress = AppServer.getInstance().getStatusID("SL", "20", getSession().getLocale());
                pdShipmentListMat.updateStatus("SHIPMENTLISTMAT", request.getShipmentListMat().getID(), statusInProgress);
            }
            response.setMatCarryUnitList(pdMatCarryUnit.getMatCarryUnitsForMSL(request.getShipmentListMat().getID()));
            response.setErrorCode("OK");
        } else {
            response.setErrorCode("ERR_MSL_003");
        }
        return response;
    }

    /**
     * Runs the scan checks in a fixed order and returns the first matching error code, or "" when
     * the scan may proceed.
     */
    private String getErrorCodeForScanMatCarryUnit(MatCarryUnitScanDTO mcu, ScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
        // A container with no carry-unit container record gives ERR_MSL_004.
        if (mcu.getContainerID() > 0 && mcu.getMcuContainerID() <= 0) {
            return "ERR_MSL_004";
        } else if (mcu.getContainerOwnerBuID() > 0 && mcu.getContainerOwnerBuID() != request.getShipmentListMat().getShipFromBusinessUnit().getID() && !mcu.isContainerUsedByOtherBu()) {
            return "ERR_MSL_005";
        } else if (mcu.getDateActive().isAfter(LocalDate.now()) || mcu.getDateInactive().isBefore(LocalDate.now())) {
            return "ERR_MSL_006";
        } else if (mcu.isAlreadyScanned()) {
            return "ERR_MSL_007";
        } else if (mcu.getUsedByApp() == 3) {
            // A usage-by-app value of 3 blocks scanning outright, whatever the client's acceptScan
            // flag.
            return "ERR_MSL_008";
        } else if (!request.isAcceptScan()) {
            boolean hasCleanMCU = pdShipmentListMatLine.hasShipmentListMatLines(request.getShipmentListMat().getID(), 1);
            boolean hasSoilMCU = pdShipmentListMatLine.hasShipmentListMatLines(request.getShipmentListMat().getID(), 2);
            if (mcu.getMcuUsage() == 1 && hasSoilMCU && !hasCleanMCU) {
                return "ERR_MSL_011";
            } else if (mcu.getMcuUsage() == 2 && hasCleanMCU && !hasSoilMCU) {
                return "ERR_MSL_010";
            }
        }
        return "";
    }

    /**
     * Takes one unit off a list. It frees the unit, logs a scan with transaction type 578, and
     * deletes the line for its container.
     */
    private void processUndoScan(long shipmentListMatID, String idCode, MatCarryUnitScanDTO mcu) throws ServerArchipelException {
        // Usage is reset to 0 only if it is currently 1, so other usage values survive an undo.
        if (mcu.getUsedByApp() == 1) {
            pdMatCarryUnit.updateMatCarryUnitUsageByApp(mcu.getMcuContainerID(), 0);
        }
        createContainerScan(idCode, 578, shipmentListMatID);
        pdShipmentListMatLine.removeShipmentListMatLine(shipmentListMatID, mcu.getContainerID());
        //if the shipment list has no lines left, revert its status to new
        if (!pdShipmentListMatLine.hasShipmentListMatLines(shipmentListMatID, -1)) {
            long statusNew = AppServer.getInstance().getStatusID("SL", "10", getSession().getLocale());
            pdShipmentListMat.updateStatus("SHIPMENTLISTMAT", shipmentListMatID, statusNew);
        }
    }

    /**
     * Copies each content item of the container into a line detail keyed by the line's ID; a
     * container with no contents creates no details.
     */
    private void createShipmentListMatLineDetails(long containerID, ShipmentListMatLine slml) throws ServerArchipelException {
        List<MatCarryUnitContents> mcuContents = pdMatCarryUnitContents.getMatCarryUnitContentsForContainer(containerID);
        for (MatCarryUnitContents mcuc : mcuContents) {
            ShipmentListMatLineDetail slmld = new ShipmentListMatLineDetail();
            slmld.setID(slml.getID());
            slmld.setUniqueItemLink(mcuc.getUniqueItemLink());
            pdShipmentListMatLineDetail.create(slmld);
        }
    }

    /**
     * Creates the sending-side line with completion status 0. It writes the generated ID back onto
     * the object, so the caller can attach details to it.
     */
    private ShipmentListMatLine createShipmentListMatLine(ScanMatCarryUnitRequestDTO request, MatCarryUnitScanDTO mcu) throws ServerArchipelException {
        ShipmentListMatLine slml = new ShipmentListMatLine();
        slml.setShipmentListMat(new ShipmentListMat(request.getShipmentListMat().getID()));
        slml.setContainer(new Container(mcu.getContainerID()));
        slml.setContainerPrimaryID(mcu.getPrimaryID());
        slml.setCompletionStatus(0);
        long id = pdShipmentListMatLine.create(slml);
        slml.setID(id);
        return slml;
    }

    /**
     * Records a container scan of the given transaction type against a shipment list. The
     * container is found by its ID code, and the scan is made for the session user.
     */
    private void createContainerScan(String matCarryUnitIDCode, long transactionType, long shipmentListMatID) throws ServerArchipelException {
        Container container = pdContainer.getContainerForPAL(matCarryUnitIDCode);
        ContainerScan containerScan = container.makeScan(getSession().toUserSession(), transactionType);
        containerScan.setShipmentListMat(new ShipmentListMat(shipmentListMatID));
        pdContainerScan.create(containerScan);
    }

    /**
     * Returns the list header for editing together with its carry units, both read by the same
     * shipment-list ID.
     */
    public ShipmentListMatResponseDTO getMatShipmentListByID(ShipmentListMatRequestDTO request) throws ServerArchipelException {
        ShipmentListMatResponseDTO response = new ShipmentListMatResponseDTO();
        response.setShipmentListMatDTO(pdShipmentListMat.getShipmentListMatForEditMode(request.getShipmentListMatDtoID()));
        response.setMatCarryUnitList(pdMatCarryUnit.getMatCarryUnitsForMSL(request.getShipmentListMatDtoID()));
        response.setErrorCode("OK");
        return response;
    }

    public SaveMatShipmentListResponseDTO saveMatShipmentList(SaveMatShipmentListRequestDTO request) throws ServerArchipelException {
        SaveMatShipmentListResponseDTO response = new SaveMatShipmentListResponseDTO();
        // The whole request is passed to the data layer, which decides which fields are written.
        pdShipmentListMat.updateMatShipmentListForMSL(request);
        response.setErrorCode("OK");
        return response;
    }

    /**
     * Receives every line not yet received in one pass. It either returns the refreshed lines for
     * further one-by-one work or closes the list.
     */
    public ReceiveMatCarryUnitsResponseDTO receiveAllMatCarryUnits(ReceiveMatCarryUnitsRequestDTO request)
            throws ServerArchipelException {
        ReceiveMatCarryUnitsResponseDTO response = new ReceiveMatCarryUnitsResponseDTO();
        ShipmentListMat shipmentListMat = new ShipmentListMat(request.getShipmentListMatID());
        // Loading the list fills its ship-to business unit, which the loop assigns to each
        // container.
        pdShipmentListMat.loadInfo(shipmentListMat);
        List<ShipmentListMatLine> shipmentListMatLine = pdShipmentListMatLine
                .getAllShipmentListMatLineNotReceived(request.getShipmentListMatID());
        for (ShipmentListMatLine slml : shipmentListMatLine) {
            pdContainer.updateContainerBusinessUnit(
                    slml.getContainer().getID(),
                    shipmentListMat.getShipToBusinessUnit().getID());

            // This scan is built directly from the line's container with transaction type 579. It
            // does not go through createContainerScan, so setShipmentListMat is not called on it
            // here.
            pdContainerScan.create(slml.getContainer().makeScan(getSession().toUserSession(),
                    579));
            pdShipmentListMatLine.updateMatShipmentListLineForReceive(slml.getID());
        }
        // With repopulateData the list stays open and its lines are returned; otherwise it is
        // closed at once.
        if (request.isRepopulateData()) {
            response.setReceiveShipmentListMatLine(
                    pdShipmentListMatLine
                            .getShipmentListMatLinesForReceiveOneByOne(
                                    request.getShipmentListMatID()));
        } else {
            closeMatShipmentList(request.getShipmentListMatID());
        }
        response.setErrorCode("OK");
        return response;
    }

    /**
     * Closing updates the carry units first, then flags the list through the shared
     * close-or-complete update with false.
     */
    private void closeMatShipmentList(long shipmentListMatID) throws ServerArchipelException {
        pdMatCarryUnit.updateMatCarryUnitForClose(shipmentListMatID);
        pdShipmentListMat.updateMatShipmentListMatForCloseOrComplete(shipmentListMatID, false);
    }

    /**
     * Completing uses the same list update with true, and here the list is updated before the
     * carry units, the reverse of closing.
     */
    public MSLBasicResponseDTO completeMatShipmentList(CompleteShipmentListRequestDTO request) throws ServerArchipelException {
        MSLBasicResponseDTO response = new MSLBasicResponseDTO();
        pdShipmentListMat.updateMatShipmentListMatForCloseOrComplete(request.getShipmentListMatID(), true);
        pdMatCarryUnit.updateMatCarryUnitForComplete(request.getShipmentListMatID());
        response.setErrorCode("OK");
        return response;
    }

    public MSLBasicResponseDTO deleteMatShipmentList(DeleteMatShipmentListRequestDTO request) throws ServerArchipelException {
        MSLBasicResponseDTO response = new MSLBasicResponseDTO();
        pdShipmentListMat.remove(request.getShipmentListMatID());
        response.setErrorCode("OK");
        return response;
    }


    /**
     * Handles one scan on the receiving side. It receives the unit, adds an unexpected one, or
     * undoes an earlier receive, then returns the list's receive lines.
     */
    public ReceiveOneByOneScanMatCarryUnitResponseDTO receiveScanMatCarryUnit(ReceiveOneByOneScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
        ReceiveOneByOneScanMatCarryUnitResponseDTO response = new ReceiveOneByOneScanMatCarryUnitResponseDTO();
        if (!pdUniqueIdConfiguration.existsConfigurationForContainers()) {
            response.setErrorCode("ERR_MSL_002");
            return response;
        }

        ShipmentListMatLine slml = null;
        MatCarryUnit mcu = null;
        // The container is looked up by ID code. The line and carry unit are read only when it
        // exists, so both stay null for an unknown code.
        Container container = pdContainer.getcontainerForMSL(request.getIdCode());

        if (container != null) {
            slml = pdShipmentListMatLine.getReceiveShipmentListMatLines(request.getShipmentListMat().getID(), container.getID());
            mcu = pdMatCarryUnit.getMatCarryUnitBasedOnContainerID(container.getID());
        }
        // The receiving business unit always comes from the request's businessUnitID, replacing
        // any ship-to unit the client put on the list.
        MSLBusinessUnitDTO shipToBusinessUnit = new MSLBusinessUnitDTO(request.getBusinessUnitID());
        request.getShipmentListMat().setShipToBusinessUnit(shipToBusinessUnit);

        boolean isMcuConfigured = container != null && pdUniqueIdConfiguration.getMatchedConfigurationForIDCode(-1, 3, request.getIdCode()) != null;
        if (isMcuConfigured) {
            // The checks run in order and the first failure wins. Undo is handled before the owner
            // and date checks, so an undo is not blocked by them.
            if (mcu == null) {
                response.setErrorCode("ERR_MSL_004");
            } else if (request.isUndoScan()) {
                processUndoReceiveScan(request, mcu.getID());
                response.setReceiveShipmentListMatLine(
                        pdShipmentListMatLine
                                .getShipmentListMatLinesForReceiveOneByOne(
                                        request.getShipmentListMat().getID()));
                response.setErrorCode("OK");
            } else  if (!container.isUsedByOtherBU()) {
                response.setErrorCode("ERR_MSL_005");
            } else if (ABSDateUtils.compareSQLDates(container.getDateActive(),ABSDateUtils.getTruncSysdate()) > 0
                || ABSDateUtils.compareSQLDates(container.getDateInactive(),ABSDateUtils.getTruncSysdate()) <= 0) {
                response.setErrorCode("ERR_MSL_006");
            } else if (slml != null && slml.getCompletionStatus() != 0) {
                 response.setErrorCode("ERR_MSL_013");
            } else if (!request.isAcceptScan() && mcu.getUsedByApp() != 0 && mcu.getUsedByApp() != 1) {
                response.setErrorCode("ERR_MSL_008");
            } else if (!request.isAcceptScan() && slml == null) {
                response.setErrorCode("ERR_MSL_012");
            } else {
                processReceiveMatCarryUnitScan(request, container);
                response.setReceiveShipmentListMatLine(
                        pdShipmentListMatLine
                                .getShipmentListMatLinesForReceiveOneByOne(
                                        request.getShipmentListMat().getID()));
                response.setErrorCode("OK");
            }
        } else {
            response.setErrorCode("ERR_MSL_003");
        }

        return response;
    }

    /**
     * Moves the container to the receiving business unit and logs scan type 579. It then marks the
     * existing line received, or creates a new line when the unit was not on the list.
     */
    private void processReceiveMatCarryUnitScan(ReceiveOneByOneScanMatCarryUnitRequestDTO request, Container container) throws ServerArchipelException {
        pdContainer.updateContainerBusinessUnit(container.getID(), request.getShipmentListMat().getShipToBusinessUnit().getID());
        createContainerScan(request.getIdCode(), 579, request.getShipmentListMat().getID());
        // The line is read again here rather than taken from the caller, so this method depends
        // only on the list and container IDs.
        ShipmentListMatLine slml = pdShipmentListMatLine.getReceiveShipmentListMatLines(request.getShipmentListMat().getID(), container.getID());
        if (slml != null) {
            pdShipmentListMatLine.updateMatShipmentListLineForReceive(slml.getID());
        } else {
            // An unexpected unit gets usage-by-app 1, a new line with completion status 2, and
            // details copied from its contents.
            pdMatCarryUnit.updateMatCarryUnitUsageByApp(container.getID(), 1);
            ShipmentListMatLine newSlml = createShipmentListMatLineReceive(request, container);
            createShipmentListMatLineDetails(container.getID(), newSlml);
        }
    }

    /**
     * Logs scan type 581, then reverses the receive depending on how the line was produced.
     */
    private void processUndoReceiveScan(ReceiveOneByOneScanMatCarryUnitRequestDTO request, long containerID) throws ServerArchipelException {
        createContainerScan(request.getIdCode(), 581, request.getShipmentListMat().getID());
        ShipmentListMatLine slml = pdShipmentListMatLine.getReceiveShipmentListMatLines(request.getShipmentListMat().getID(), containerID);
        if (slml != null) {
            // A line at completion status 1 is reset by the undo-receive update. Any other status,
            // such as the 2 set for lines added on receive, has its line deleted and its usage
            // reset to 0. If no line is found, only the scan is logged.
            if (slml.getCompletionStatus() == 1) {
                pdShipmentListMatLine.updateMatShipmentListLineForUndoReceive(slml.getID());
            } else {
                pdMatCarryUnit.updateMatCarryUnitUsageByApp(containerID, 0);
				pdShipmentListMatLine.remove(slml.getID());
            }
        }
    }

    /**
     * Builds a receiving-side line stamped with the current time and completion status 2. It holds
     * the full container object rather than a bare ID and returns with its generated ID set.
     */
    private ShipmentListMatLine createShipmentListMatLineReceive(ReceiveOneByOneScanMatCarryUnitRequestDTO request, Container container) throws ServerArchipelException {
        ShipmentListMatLine slml = new ShipmentListMatLine();
        slml.setShipmentListMat(new ShipmentListMat(request.getShipmentListMat().getID()));
        slml.setReceiveTimestamp(new Timestamp(System.currentTimeMillis()));
        slml.setContainer(container);
        slml.setContainerPrimaryID(container.getPrimaryID());
        slml.setCompletionStatus(2);
        long id = pdShipmentListMatLine.create(slml);
        slml.setID(id);
        return slml;
    }

    public MatShipmentListReceiveDataResponseDTO getMatShipmentListReceiveData(MatShipmentListReceiveDataRequestDTO request) throws ServerArchipelException {
        // Runs first so that the requested business unit and workstation are placed on the session
        // before anything is read.
        loadWorkstationAndBusinessUnit(request);

        MatShipmentListReceiveDataResponseDTO response = new MatShipmentListReceiveDataResponseDTO();
        // An integer setting named "MATSHIPMENTLISTRECEIVE", read for the plant of the current
        // session's business unit.
        response.setMatShipmentListReceiveSS(
                AppServer.getInstance().getIntSettingValue(
                        AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                        "MATSHIPMENTLISTRECEIVE"));

        response.setReceiveShipmentListMatLines(pdShipmentListMatLine
                .getShipmentListMatLinesForReceiveOneByOne(request.getShipmentListMatID()));
        // The total to receive is a separate count from the line list above.
        response.setTotalToReceive(pdShipmentListMatLine.getTotalNumberToReceive(request.getShipmentListMatID()));
        return response;
    }

    public MSLPrintingInfoResponseDTO getPrintingInfo(MSLPrintingInfoRequestDTO mslPrintInfoRequestDTO)
            throws ServerArchipelException {
        // The report name is the file name before the first dot: "MatShipmentList.rpt" split on
        // "\\." gives ["MatShipmentList", "rpt"], and index 0 is passed.
        MSLPrintingInfoResponseDTO mslPrintInfoResponseDTO = pdWorkstation.getPrintingInfoForMSL(
                mslPrintInfoRequestDTO.getWorkstationID(),
                "MatShipmentList",
                "MatShipmentList.rpt".split("\\.")[0]);
        // Each failure returns a fresh DTO carrying only its error code. ERR_WS means no printing
        // info for the workstation, ERR_PRT_001 an empty dialog code, and ERR_PRT_002 a preview
        // setup. Only a found, non-preview setup with a dialog code is returned with "OK".
        if (mslPrintInfoResponseDTO == null) {
            mslPrintInfoResponseDTO = new MSLPrintingInfoResponseDTO();
            mslPrintInfoResponseDTO.setErrorCode("ERR_WS");
            return mslPrintInfoResponseDTO;
        }

        if (ABSStringUtils.isEmpty(mslPrintInfoResponseDTO.getDialogCode())) {
            mslPrintInfoResponseDTO = new MSLPrintingInfoResponseDTO();
            mslPrintInfoResponseDTO.setErrorCode("ERR_PRT_001");
            return mslPrintInfoResponseDTO;
        }

        if (mslPrintInfoResponseDTO.isPreview()) {
            mslPrintInfoResponseDTO = new MSLPrintingInfoResponseDTO();
            mslPrintInfoResponseDTO.setErrorCode("ERR_PRT_002");
            return mslPrintInfoResponseDTO;
        }
        mslPrintInfoResponseDTO.setErrorCode("OK");
        return mslPrintInfoResponseDTO;
    }

    /**
     * Loads both entities from their IDs and stores them on the session, along with the
     * workstation's plant department ID. The workstation's plant department must therefore be
     * loaded by loadInfo.
     */
    private void loadWorkstationAndBusinessUnit(MSLBasicRequestDTO request) throws ServerArchipelException {
        BusinessUnit bu = new BusinessUnit(request.getBusinessUnitID());
        Workstation ws = new Workstation(request.getWorkstationID());
        pdBusinessUnit.loadInfo(bu);
        pdWorkstation.loadInfo(ws);
        getSession().setWorkstation(ws);
        getSession().setBusinessUnit(bu);
        getSession().setCurrentPlantDepartmentID(ws.getPlantDepartment().getID());
    }

    public MSLBasicResponseDTO closeShipmentList(CloseShipmentListDTO closeShipmentListRequestDTO) throws ServerArchipelException {
        MSLBasicResponseDTO response = new MSLBasicResponseDTO();
        // Public entry to the same close used by receiveAllMatCarryUnits when repopulateData is
        // false.
        closeMatShipmentList(closeShipmentListRequestDTO.getShipmentListMatID());
        response.setErrorCode("OK");
        return response;
    }
}
