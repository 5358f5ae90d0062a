/*
 * Handles the pallet (PAL) client's requests: login and configuration, scanning carry units,
 * scanning mats into them, removing, moving and merging mats, linking carry units to sort
 * positions, and marking them ready for shipment. Every public operation except login and
 * saveConfiguration first calls loadWorkstationAndBusinessUnit to put the request's workstation
 * and business unit into the session. Scanned codes are then checked by
 * getErrorCodeForContainerIDCode and getErrorCodeForUniqueItemIDCode. Changes go through the pd*
 * data-access fields and are followed by history rows: Scan records for items and container scans
 * for carry units. Each response reports "OK" or the first error code the checks hit.
 */
package obvatia.bl.webservices.pal;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.MatCarryUnit;
import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.bl.delivery.MatSortPosition;
import obvatia.bl.delivery.MatSortPositionContents;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.MatTransportLoginService;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDMatCarryUnit;
import obvatia.dal.delivery.IPDMatCarryUnitContents;
import obvatia.dal.delivery.IPDMatSortPosition;
import obvatia.dal.delivery.IPDMatSortPositionContents;
import obvatia.dal.delivery.IPDShipmentListMat;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.MatTransportLoginDTO;
import obvatia.dto.pal.request.AssignFromDifferentCarryUnitRequestDTO;
import obvatia.dto.pal.request.AssignMatAndChangeUsageRequestDTO;
import obvatia.dto.pal.request.LinkCarryUnitAndPositionRequestDTO;
import obvatia.dto.pal.request.MarkReadyForShipmentRequestDTO;
import obvatia.dto.pal.request.MergeCheckScannedCodeRequestDTO;
import obvatia.dto.pal.request.MergeMatCarryUnitRequestDTO;
import obvatia.dto.pal.request.PALBasicRequestDTO;
import obvatia.dto.pal.request.PALConfigurationRequestDTO;
import obvatia.dto.pal.request.PALLoginRequestDTO;
import obvatia.dto.pal.request.RemoveAllMatsFromCarryUnitRequestDTO;
import obvatia.dto.pal.request.RemoveMatFromCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanInfoRequestDTO;
import obvatia.dto.pal.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanMatForCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanPositionRequestDTO;
import obvatia.dto.pal.response.AssignFromDifferentCarryUnitResponseDTO;
import obvatia.dto.pal.response.AssignMatAndChangeUsageResponseDTO;
import obvatia.dto.pal.response.CleanMatSortPositionsResponseDTO;
import obvatia.dto.pal.response.MergeCheckScannedCodeResponseDTO;
import obvatia.dto.pal.response.MergeMatCarryUnitResponseDTO;
import obvatia.dto.pal.response.PALBasicResponseDTO;
import obvatia.dto.pal.response.PALConfigurationResponseDTO;
import obvatia.dto.pal.response.PALLoginResponseDTO;
import obvatia.dto.pal.response.RemoveMatFromCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanInfoResponseDTO;
import obvatia.dto.pal.response.ScanMatCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanMatForCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanPositionResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PalletManagementService extends GenericService {
	
	/**
	 * Data-access collaborators the operations read and write through; the service keeps no
	 * per-request state of its own besides what it puts into the inherited session.
	 */
	private IPDContainer pdContainer;
	private IPDMatCarryUnit pdMatCarryUnit;
	private IPDMatCarryUnitContents pdMatCarryUnitContents;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private IPDScan pdScan;
	private IPDContainerScan pdContainerScan;
	private IPDMatSortPosition pdMatSortPosition;
	private IPDMatSortPositionContents pdMatSortPositionContents;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDWorkstation pdWorkstation;
	private IPDShipmentListMat pdShipmentListMat;
	
	/**
	 * Login and configuration are delegated to this service; the PAL methods copy its result and
	 * add the configuration-availability flags.
	 */
	private MatTransportLoginService matTransportLoginService;
	
	/**
	 * Copies the shared login result into the PAL response, then adds data only when the login was
	 * accepted.
	 */
	public PALLoginResponseDTO login(PALLoginRequestDTO palLoginRequestDTO) throws ServerArchipelException {
		
		PALLoginResponseDTO palLoginResponse = new PALLoginResponseDTO();
		MatTransportLoginDTO angularAppLoginDTO = matTransportLoginService.login(MatTransportLoginService.Application.PAL, palLoginRequestDTO.isRequestedConfig());
		
		palLoginResponse.setBusinessUnitList(angularAppLoginDTO.getBusinessUnitList());
		palLoginResponse.setCurrentBusinessUnit(angularAppLoginDTO.getCurrentBusinessUnit());
		palLoginResponse.setCurrentWorkstation(angularAppLoginDTO.getCurrentWorkstation());
		palLoginResponse.setErrorCode(angularAppLoginDTO.getErrorCode());
		palLoginResponse.setSystemUserFullName(angularAppLoginDTO.getSystemUserFullName());
		palLoginResponse.setSystemUserLanguage(angularAppLoginDTO.getSystemUserLanguage());
		palLoginResponse.setWorkstationList(angularAppLoginDTO.getWorkstationList());
		
		// The password is returned both on success and on ERR_BU_WS. For ERR_BU_WS the next block
		// is skipped, so the two configuration flags stay unset and the code stays ERR_BU_WS.
		if (palLoginResponse.getErrorCode() == null || angularAppLoginDTO.getErrorCode().isEmpty() || palLoginResponse.getErrorCode().equals("ERR_BU_WS")) {
			palLoginResponse.setEncryptedPassword(matTransportLoginService.getSysUserEncryptedPassword());
		}
		// A null or empty error code means success; it is replaced with "OK" so the client gets an
		// explicit success value.
		if (palLoginResponse.getErrorCode() == null || angularAppLoginDTO.getErrorCode().isEmpty()) {
			palLoginResponse.setContainerConfigurationAvailable(pdUniqueIdConfiguration.existsConfigurationForContainers());
			// Reads the current business unit from the login result, so that result must carry a
			// non-null current business unit whenever no error code is set.
			palLoginResponse.setUniqueItemConfigurationAvailable(pdUniqueIdConfiguration.existConfigurationForBusinessUnitAndPackageType(palLoginResponse.getCurrentBusinessUnit().getID(), 1));
			palLoginResponse.setErrorCode("OK");
		}
		return palLoginResponse;
	}
	
	/**
	 * Unlike login, it returns no password and has no ERR_BU_WS case. The availability check uses
	 * the business unit ID from the request rather than the one in the returned result.
	 */
	public PALConfigurationResponseDTO saveConfiguration(PALConfigurationRequestDTO configurationRequestDTO) throws ServerArchipelException{
		
		PALConfigurationResponseDTO palConfigurationResponse = new PALConfigurationResponseDTO();
		MatTransportLoginDTO angularAppConfigurationDTO = matTransportLoginService.saveConfiguration(MatTransportLoginService.Application.PAL, configurationRequestDTO.getBusinessUnitID(),
				configurationRequestDTO.getWorkstationID());
		
		palConfigurationResponse.setCurrentBusinessUnit(angularAppConfigurationDTO.getCurrentBusinessUnit());
		palConfigurationResponse.setCurrentWorkstation(angularAppConfigurationDTO.getCurrentWorkstation());
		palConfigurationResponse.setErrorCode(angularAppConfigurationDTO.getErrorCode());
		palConfigurationResponse.setSystemUserFullName(angularAppConfigurationDTO.getSystemUserFullName());
		palConfigurationResponse.setSystemUserLanguage(angularAppConfigurationDTO.getSystemUserLanguage());
		
		if (palConfigurationResponse.getErrorCode() == null || palConfigurationResponse.getErrorCode().isEmpty()) {
			palConfigurationResponse.setContainerConfigurationAvailable(pdUniqueIdConfiguration.existsConfigurationForContainers());
			palConfigurationResponse.setUniqueItemConfigurationAvailable(pdUniqueIdConfiguration.existConfigurationForBusinessUnitAndPackageType(
					configurationRequestDTO.getBusinessUnitID(), 1));
			palConfigurationResponse.setErrorCode("OK");
		}		
		return palConfigurationResponse;
	}
	
	/**
	 * Validates a scanned carry-unit code and, if it passes, returns the unit's type, usage, user
	 * application, shipment list number and contents.
	 */
	public ScanMatCarryUnitResponseDTO loadCarryUnitDetails(ScanMatCarryUnitRequestDTO scanMatCarryUnitRequest) throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(scanMatCarryUnitRequest);
		ScanMatCarryUnitResponseDTO response = new ScanMatCarryUnitResponseDTO();
		Container container = pdContainer.getContainerForPAL(scanMatCarryUnitRequest.getMatCarryUnitIDCode());
		// A non-empty code means the scan was rejected; container may be null here, and
		// getErrorCodeForContainerIDCode handles that case.
		String errorCode = getErrorCodeForContainerIDCode(container, scanMatCarryUnitRequest.getMatCarryUnitIDCode());
		
		if (!errorCode.isEmpty()) {
			response.setErrorCode(errorCode);
			return response;
		}
		
		MatCarryUnit matCarryUnit = new MatCarryUnit(container.getID());
		// loadInfo fills usage, used-by application and load status on the object created from the
		// container ID; the fields read below depend on it.
		pdMatCarryUnit.loadInfo(matCarryUnit);
		
		// Shown as "code - description", for example "P1 - Pallet" for code P1 and description
		// Pallet.
		response.setMatCarryUnitType(container.getContainerType().getCode() + " - " + container.getContainerType().getDescription());
		response.setUsage(matCarryUnit.getUsage());
		response.setUsedBy(matCarryUnit.getUsedByApp());
		response.setContainerID(matCarryUnit.getID());
		// Load status 1 is the value markReadyForShipment writes and linkMatCarryUnitAndPosition
		// resets to 0.
		response.setReadyForShipment(matCarryUnit.getLoadStatus() == 1);
		response.setShipmentListNumber(pdShipmentListMat.getShipmentListNumberForContainer(container.getID()));
		response.setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(matCarryUnit.getID()));
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * Checks run in a fixed order and the first failure wins, so a code that matches no ID
	 * configuration gives ERR_MCU_001 even when no container exists. An empty string means the
	 * container is usable, and every caller tests for it with isEmpty.
	 */
	private String getErrorCodeForContainerIDCode(Container container, String scannedID) throws ServerArchipelException {
		
		if (pdUniqueIdConfiguration.getMatchedConfigurationForIDCode(-1L, 3, scannedID) == null) {
			return "ERR_MCU_001";
		} else if (container == null){
			return "ERR_MCU_002";
		} else if (!container.isUsedByOtherBU() && (container.getBusinessUnit() != null && container.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID())) {
			return "ERR_MCU_003";
		} else if (ABSDateUtils.compareSQLDates(container.getDateActive(), ABSDateUtils.getTruncSysdate()) > 0 ||
				ABSDateUtils.compareSQLDates(container.getDateInactive(), ABSDateUtils.getTruncSysdate()) <= 0) {
			return "ERR_MCU_004";
		} else if (pdContainer.getMatCarryAllowedForContainer(container.getID()) == 0) {
			return "ERR_MCU_005";
		}
		
		return "";
	}
	
	/**
	 * Accepts either a mat code or a carry-unit code and only validates; it writes no content
	 * rows, stays or scan records.
	 */
	public ScanMatForCarryUnitResponseDTO scanMatForCarryUnit(ScanMatForCarryUnitRequestDTO scanMatForCarryUnitRequest) throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(scanMatForCarryUnitRequest);
		ScanMatForCarryUnitResponseDTO response = new ScanMatForCarryUnitResponseDTO();
		
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemForPAL(scanMatForCarryUnitRequest.getMatIDCode());
		String errorCode = "";
		// Computed before the null check so that, if the code also turns out not to be a
		// container, ERR_MCU_006 is the code reported.
		errorCode = getErrorCodeForUniqueItemIDCode(uniqueItem);
		if (uniqueItem != null) {
			// With a non-null item the only possible error here is ERR_MCU_007, returned when the
			// item's pool flag is not 1.
			if (!errorCode.isEmpty()) {
				response.setErrorCode(errorCode);
				return response;
			}
			
			MatCarryUnit matCarryUnit = new MatCarryUnit(scanMatForCarryUnitRequest.getMatCarryUnitID());
			pdMatCarryUnit.loadInfo(matCarryUnit);
			
			// Any non-zero used-by value means another application holds the target carry unit, so
			// no mat may be added.
			if (matCarryUnit.getUsedByApp() != 0) {
				response.setErrorCode("ERR_MCU_008");
				return response;
			}
			
			response.setUniqueItemID(uniqueItem.getID());
			
			MatCarryUnitContents matCarryUnitContents = pdMatCarryUnitContents.getMatCarryUnitContentsForUniqueItemID(uniqueItem.getID());
			// An existing content row means the mat is already on a carry unit. ERR_MCU_009 is
			// returned when it sits on a different unit than the requested one, and ERR_MCU_010
			// when it is already on this unit.
			if (matCarryUnitContents != null) {
				if (matCarryUnitContents.getMatCarryUnit().getID() != scanMatForCarryUnitRequest.getMatCarryUnitID()) {
					response.setErrorCode("ERR_MCU_009");
				} else {
					response.setErrorCode("ERR_MCU_010");
				}
				return response;
			} 	else {
				response.setErrorCode("OK");
			}
		} else {
			// Fallback when no unique item matches: the same code is tried as a carry unit, so the
			// client can switch units by scanning one.
			Container container = pdContainer.getContainerForPAL(scanMatForCarryUnitRequest.getMatIDCode());
			if (container == null) {
				response.setErrorCode(errorCode);
				return response;
			}
			errorCode = getErrorCodeForContainerIDCode(container, scanMatForCarryUnitRequest.getMatIDCode());
			if (!errorCode.isEmpty()) {
				response.setErrorCode(errorCode);
				return response;
			}
			
			MatCarryUnit matCarryUnit = new MatCarryUnit(container.getID());
			pdMatCarryUnit.loadInfo(matCarryUnit);
			
			// The nested details are built the same way as in loadCarryUnitDetails.
			response.setScanMatCarryUnitResponseDTO(new ScanMatCarryUnitResponseDTO());
			response.getScanMatCarryUnitResponseDTO().setMatCarryUnitType(container.getContainerType().getCode() + " - " + container.getContainerType().getDescription());
			response.getScanMatCarryUnitResponseDTO().setUsage(matCarryUnit.getUsage());
			response.getScanMatCarryUnitResponseDTO().setUsedBy(matCarryUnit.getUsedByApp());
			response.getScanMatCarryUnitResponseDTO().setContainerID(matCarryUnit.getID());
			response.getScanMatCarryUnitResponseDTO().setReadyForShipment(matCarryUnit.getLoadStatus() == 1);
			response.getScanMatCarryUnitResponseDTO().setShipmentListNumber(pdShipmentListMat.getShipmentListNumberForContainer(container.getID()));
			response.getScanMatCarryUnitResponseDTO().setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(matCarryUnit.getID()));
			response.setErrorCode("OK");
		}
		
		return response;
	}
	
	/**
	 * Writes a container scan with the given transaction type for the session user. The code must
	 * resolve to a container, because a null lookup would throw at makeScan.
	 */
	private void createContainerScan(String matCarryUnitIDCode, long transactionType) throws ServerArchipelException {
		
		Container container = pdContainer.getContainerForPAL(matCarryUnitIDCode);
		pdContainerScan.create(container.makeScan(getSession().toUserSession(), transactionType));
	}
	
	/**
	 * Records a scan history row that snapshots the item's current stay, previous stay, status and
	 * links. Callers run updateUniqueItemScanMat first so that the snapshot carries the new stay.
	 */
	private void createScanRecordForScanMat(UniqueItem uniqueItem, String matCarryUnitPrimaryIDCode, long transactionType) throws ServerArchipelException {
		
		Scan scan = new Scan();
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		scan.setBusinessUnit(new BusinessUnit(getSession().getCurrentBusinessUnit().getID()));
		scan.setPrimaryID(uniqueItem.getPrimaryID());
		scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		
		// The customer link is set only for a related customer ID above 0; otherwise the scan has
		// no customer.
		if (uniqueItem.getRelatedCustomer().getID() > 0) {
			scan.setCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
		}
		
		scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
		scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
		scan.setStay(uniqueItem.getStay());
		scan.setPrevStay(uniqueItem.getPrevStay());
		scan.setScanStation(getSession().getWorkstationCode());
		scan.setStatus(uniqueItem.getStatus());
		scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate());
		scan.setTransactionType(new TransactionType(transactionType));
		scan.setCustomerOwned(uniqueItem.isCustomerOwned());
		scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
		// Year, week and day are all derived from the scan timestamp set above, so they always
		// describe the same moment.
		scan.setYear(ABSDateUtils.getYearNumber(scan.getScanTimestamp()));
		scan.setWeek(ABSDateUtils.getWeekNumber(scan.getScanTimestamp()));
		scan.setDayNo(ABSDateUtils.getABSDayOfWeek(scan.getScanTimestamp()));
		// The carry unit's primary ID code is stored as the batch number, which ties each item
		// scan to its carry unit.
		scan.setBatchnumber(matCarryUnitPrimaryIDCode);
		
		pdScan.create(scan);
	}
	
	/**
	 * Resolves the stay ID for the given stay number, writes it to the database, and then mirrors
	 * the change on the in-memory item. For example, an item whose stay ID is 10 ends with stay
	 * set to the looked-up ID and previous stay set to 10, which the following scan record copies.
	 */
	private void updateUniqueItemScanMat(UniqueItem uniqueItem, int stayNumber) throws ServerArchipelException {
		
		long currentStayID = uniqueItem.getStay().getID();
		long newStayID = AppServer.getInstance().getStayID(1, stayNumber, getSession().getLocale());
		
		pdUniqueItem.updateStayStatus(uniqueItem.getID(), newStayID, true);
		
		uniqueItem.setStay(new Stay(newStayID));
		uniqueItem.setPrevStay(new Stay(currentStayID));
	}
	
	/**
	 * An empty result means the item exists and has pool flag 1.
	 */
	private String getErrorCodeForUniqueItemIDCode(UniqueItem uniqueItem) {
		if (uniqueItem == null) {
			return "ERR_MCU_006";
		} else if (uniqueItem.getPoolItem() != 1) {
			return "ERR_MCU_007";
		}
		
		return "";
	}
	
	/**
	 * Clears a carry unit. Each item gets stay number 40 and a scan of type 106, then the unit
	 * gets one container scan of type 574, and finally all content rows are deleted.
	 */
	public PALBasicResponseDTO removeAllMatsFromCarryUnit(RemoveAllMatsFromCarryUnitRequestDTO removeAllMatsFromCarryUnitRequest) throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(removeAllMatsFromCarryUnitRequest);
		PALBasicResponseDTO response = new PALBasicResponseDTO();
		
		MatCarryUnit matCarryUnit = new MatCarryUnit(removeAllMatsFromCarryUnitRequest.getMatCarryUnitID());
		pdMatCarryUnit.loadInfo(matCarryUnit);
		String matCarryUnitPrimaryIDCode = pdContainer.getPrimaryID(removeAllMatsFromCarryUnitRequest.getMatCarryUnitID());
		
		// The used-by check runs before any write, so a unit held by another application is left
		// untouched.
		if (matCarryUnit.getUsedByApp() != 0) {
			response.setErrorCode("ERR_MCU_008");
			return response;
		}
		
		// The item list is read before the contents are deleted. The container scan after the loop
		// is written even when the list is empty.
		List<UniqueItem> uniqueItems = pdUniqueItem.getAllUniqueItemsForMatCarryUnit(removeAllMatsFromCarryUnitRequest.getMatCarryUnitID());
		for (UniqueItem uniqueItem: uniqueItems) {
			updateUniqueItemScanMat(uniqueItem, 40);
			createScanRecordForScanMat(uniqueItem, matCarryUnitPrimaryIDCode, 106L);
		}
		
		createContainerScan(matCarryUnitPrimaryIDCode, 574L);
		pdMatCarryUnitContents.removeAllMatsFromCarryUnit(removeAllMatsFromCarryUnitRequest.getMatCarryUnitID());
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * Moves all mats from one carry unit onto the other. The flag isLoadOnMatCarryUnitA picks the
	 * destination: true moves B's items onto A, and false moves A's items onto B.
	 */
	public MergeMatCarryUnitResponseDTO mergeMatCarryUnit (MergeMatCarryUnitRequestDTO mergeMatCarryUnitRequestDTO) throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(mergeMatCarryUnitRequestDTO);
		MergeMatCarryUnitResponseDTO response = new MergeMatCarryUnitResponseDTO(); 
		
		String containerAIDCode = pdContainer.getPrimaryID(mergeMatCarryUnitRequestDTO.getMatCarryUnitAID());
		String containerBIDCode = pdContainer.getPrimaryID(mergeMatCarryUnitRequestDTO.getMatCarryUnitBID());
		
		List<UniqueItem> uniqueItems = pdUniqueItem.getAllUniqueItemsForMatCarryUnit(
				mergeMatCarryUnitRequestDTO.isLoadOnMatCarryUnitA() ? mergeMatCarryUnitRequestDTO.getMatCarryUnitBID() : mergeMatCarryUnitRequestDTO.getMatCarryUnitAID());
		for (UniqueItem uniqueItem: uniqueItems) {
			// Each moved item gets a scan of type 105 carrying the destination's code; stays are
			// not changed here.
			createScanRecordForScanMat(uniqueItem, mergeMatCarryUnitRequestDTO.isLoadOnMatCarryUnitA() ? containerAIDCode : containerBIDCode, 105L);
		}
		
		// Container scans are written only when the source had items. The destination gets 575 and
		// the source 574; for example, loading on A writes 575 for A and 574 for B.
		if (!uniqueItems.isEmpty()) {
			createContainerScan(containerAIDCode, mergeMatCarryUnitRequestDTO.isLoadOnMatCarryUnitA() ? 575L : 574L);
			createContainerScan(containerBIDCode, mergeMatCarryUnitRequestDTO.isLoadOnMatCarryUnitA() ? 574L : 575L);
		}
		if (mergeMatCarryUnitRequestDTO.isLoadOnMatCarryUnitA())  {
			// Arguments are source then destination, so here B's contents move to A.
			pdMatCarryUnitContents.mergeMatCarryUnitContents(mergeMatCarryUnitRequestDTO.getMatCarryUnitBID(), mergeMatCarryUnitRequestDTO.getMatCarryUnitAID());
			// A usage of 0 or less leaves the destination's usage unchanged. Only this branch
			// reports the new usage back in the response.
			if (mergeMatCarryUnitRequestDTO.getDestinationCarryUnitUsage() > 0) {
				pdMatCarryUnit.changeMatCarryUnitUsage(mergeMatCarryUnitRequestDTO.getMatCarryUnitAID(), mergeMatCarryUnitRequestDTO.getDestinationCarryUnitUsage());
				response.setCurrentMatCarryUnitUsage(mergeMatCarryUnitRequestDTO.getDestinationCarryUnitUsage());
			}
		} else {
			pdMatCarryUnitContents.mergeMatCarryUnitContents(mergeMatCarryUnitRequestDTO.getMatCarryUnitAID(), mergeMatCarryUnitRequestDTO.getMatCarryUnitBID());
			if (mergeMatCarryUnitRequestDTO.getDestinationCarryUnitUsage() > 0) {
				pdMatCarryUnit.changeMatCarryUnitUsage(mergeMatCarryUnitRequestDTO.getMatCarryUnitBID(), mergeMatCarryUnitRequestDTO.getDestinationCarryUnitUsage());
			}
		}
		// The response always lists carry unit A's contents, whichever direction the merge took.
		response.setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(mergeMatCarryUnitRequestDTO.getMatCarryUnitAID()));
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * Takes one mat off a carry unit. The content row is deleted first, then the item is reloaded
	 * from its ID and given stay number 40, a scan of type 106 and a container scan of type 573.
	 */
	public RemoveMatFromCarryUnitResponseDTO removeMatFromCurrentMatCarryUnit(RemoveMatFromCarryUnitRequestDTO removeMatFromCurrentMatCarryUnitRequest) throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(removeMatFromCurrentMatCarryUnitRequest);
		RemoveMatFromCarryUnitResponseDTO response = new RemoveMatFromCarryUnitResponseDTO();
		
		pdMatCarryUnitContents.removeMatFromMatCarryUnit(removeMatFromCurrentMatCarryUnitRequest.getMatCarryUnitID(),
				removeMatFromCurrentMatCarryUnitRequest.getMatID());
		// The mat ID is turned into an ID code so that it can go through the same
		// getUniqueItemForPAL lookup used for scanned codes.
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemForPAL(pdUniqueItem.getPrimaryOrSecondaryID(removeMatFromCurrentMatCarryUnitRequest.getMatID(), true)); 
		String matCarryUnitPrimaryIDCode = pdContainer.getPrimaryID(removeMatFromCurrentMatCarryUnitRequest.getMatCarryUnitID());
		updateUniqueItemScanMat(uniqueItem, 40);
		createScanRecordForScanMat(uniqueItem, matCarryUnitPrimaryIDCode, 106L);
		createContainerScan(matCarryUnitPrimaryIDCode, 573L);
		
		response.setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(removeMatFromCurrentMatCarryUnitRequest.getMatCarryUnitID()));
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * Moves a mat from whatever carry unit holds it onto the requested one. The old unit gets a
	 * container scan of type 573; the item gets stay number 47 and a scan of type 105.
	 */
	public AssignFromDifferentCarryUnitResponseDTO assignFromDifferentMatCarryUnit(AssignFromDifferentCarryUnitRequestDTO assignFromDifferentMatCarryUnitRequest)
			throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(assignFromDifferentMatCarryUnitRequest);
		AssignFromDifferentCarryUnitResponseDTO response = new AssignFromDifferentCarryUnitResponseDTO();
		
		MatCarryUnit matCarryUnit = new MatCarryUnit(assignFromDifferentMatCarryUnitRequest.getMatCarryUnitID());
		pdMatCarryUnit.loadInfo(matCarryUnit);
		if (matCarryUnit.getUsedByApp() != 0) {
			response.setErrorCode("ERR_MCU_008");
			return response;
		}
		
		// The previous carry unit is looked up before reassignment, while the content row still
		// points to it.
		Container previousContainer = pdMatCarryUnitContents.getMatCarryUnitForUniqueItemID(assignFromDifferentMatCarryUnitRequest.getMatID());
		
		createContainerScan(previousContainer.getPrimaryID(), 573L);
		// Emptiness is captured before the mat is moved in, so only a unit that was empty gets the
		// type 572 container scan below.
		boolean matCarryUnitWasEmpty = !pdMatCarryUnitContents.existsContentsForMatCarryUnit(matCarryUnit.getID());
		pdMatCarryUnitContents.assignUniqueItemToAnotherMatCarryUnit(assignFromDifferentMatCarryUnitRequest.getMatCarryUnitID(),
				assignFromDifferentMatCarryUnitRequest.getMatID());
		
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemForPAL(pdUniqueItem.getPrimaryOrSecondaryID(assignFromDifferentMatCarryUnitRequest.getMatID(), true));
		String matCarryUnitIDCode = pdContainer.getPrimaryID(matCarryUnit.getID());
		updateUniqueItemScanMat(uniqueItem, 47);
		createScanRecordForScanMat(uniqueItem, matCarryUnitIDCode, 105L);
		if (matCarryUnitWasEmpty) {
			createContainerScan(matCarryUnitIDCode, 572L);
		} 
		
		// Usage is changed only when it differs from the unit's current usage and the request does
		// not come from clean mat sort.
		if (assignFromDifferentMatCarryUnitRequest.getUsageValue() != matCarryUnit.getUsage() && !assignFromDifferentMatCarryUnitRequest.isFromCleanMatSort()) {
			pdMatCarryUnit.changeMatCarryUnitUsage(assignFromDifferentMatCarryUnitRequest.getMatCarryUnitID(), assignFromDifferentMatCarryUnitRequest.getUsageValue());
		}
		response.setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(assignFromDifferentMatCarryUnitRequest.getMatCarryUnitID()));
		response.setErrorCode("OK");
		return response;
	}
	
	/**
	 * Adds a mat that is on no carry unit to the given unit, then sets the unit's usage to the
	 * requested value unconditionally.
	 */
	public AssignMatAndChangeUsageResponseDTO assignMatAndChangeUsage(AssignMatAndChangeUsageRequestDTO assignMatAndChangeUsageRequestDTO) throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(assignMatAndChangeUsageRequestDTO);
		AssignMatAndChangeUsageResponseDTO response = new AssignMatAndChangeUsageResponseDTO();
		
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemForPAL(pdUniqueItem.getPrimaryOrSecondaryID(assignMatAndChangeUsageRequestDTO.getUniqueItemID(), true));
		String matCarryUnitIDCode = pdContainer.getPrimaryID(assignMatAndChangeUsageRequestDTO.getMatCarryUnitID());
		
		// Checked before the content row is created, so the type 572 container scan is written
		// only for the first mat placed on an empty unit.
		if (!pdMatCarryUnitContents.existsContentsForMatCarryUnit(assignMatAndChangeUsageRequestDTO.getMatCarryUnitID())) {
			createContainerScan(matCarryUnitIDCode, 572L);
		} 
		
		MatCarryUnitContents mcuc = new MatCarryUnitContents();
		mcuc.setMatCarryUnit(new MatCarryUnit(assignMatAndChangeUsageRequestDTO.getMatCarryUnitID()));
		mcuc.setMatIdCode(uniqueItem.getPrimaryID());
		mcuc.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		
		pdMatCarryUnitContents.create(mcuc);
		
		// The stay update comes before the scan record so that the record carries stay number 47's
		// ID and the old stay as previous.
		updateUniqueItemScanMat(uniqueItem, 47);
		createScanRecordForScanMat(uniqueItem, matCarryUnitIDCode, 105L);
		
		pdMatCarryUnit.changeMatCarryUnitUsage(assignMatAndChangeUsageRequestDTO.getMatCarryUnitID(), assignMatAndChangeUsageRequestDTO.getUsageValue());
		response.setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(assignMatAndChangeUsageRequestDTO.getMatCarryUnitID()));
		
		return response;
	}
	
	/**
	 * Validates carry unit B before a merge with A and returns what the client needs to call
	 * mergeMatCarryUnit: B's ID, whether B is empty, and B's usage. Only B is checked for use by
	 * another application.
	 */
	public MergeCheckScannedCodeResponseDTO mergeMatCarryUnitCheckScannedCode(MergeCheckScannedCodeRequestDTO request) throws ServerArchipelException {
		loadWorkstationAndBusinessUnit(request);
		MergeCheckScannedCodeResponseDTO response = new  MergeCheckScannedCodeResponseDTO();
		
		Container containerB = pdContainer.getContainerForPAL(request.getMatCarryUnitBIDCode());
		String errorCode = getErrorCodeForContainerIDCode(containerB, request.getMatCarryUnitBIDCode());
		
		if (!errorCode.isEmpty()) {
			response.setErrorCode(errorCode);
			return response;
		}
		
		MatCarryUnit matCarryUnit = new MatCarryUnit(containerB.getID());
		pdMatCarryUnit.loadInfo(matCarryUnit);
		if (matCarryUnit.getUsedByApp() != 0) {
			response.setErrorCode("ERR_MCU_008");
			return response;
		}
		
		// Merging two empty units is refused with ERR_MCU_011.
		if (pdMatCarryUnitContents.areBothContainersEmpty(request.getMatCarryUnitAID(), containerB.getID())) {
			response.setErrorCode("ERR_MCU_011");
			return response;
		}
		
		// ERR_MCU_012 is returned when both units are in use with different usages, so mats of one
		// usage are not mixed into the other.
		if (pdMatCarryUnit.areContainersUsedAndHaveDifferentUsage(request.getMatCarryUnitAID(), containerB.getID())) {
			response.setErrorCode("ERR_MCU_012");
			return response;
		}
		
		response.setMatCarryUnitBID(containerB.getID());
		response.setMatCarryUnitBEmpty(!pdMatCarryUnitContents.existsContentsForMatCarryUnit(containerB.getID()));
		response.setMatCarryUnitBUsageValue(matCarryUnit.getUsage());
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * When neither a current carry unit nor a current position is set (both IDs negative), the
	 * scan can only select a carry unit or a position. Otherwise it may also be a mat to add to
	 * the current unit.
	 */
	public ScanInfoResponseDTO scanInfo(ScanInfoRequestDTO scanInfoRequest) throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(scanInfoRequest);
		
		if (scanInfoRequest.getCurrentMatCarryUnitID() < 0 && scanInfoRequest.getCurrentPositionID() < 0) {
			return getResponseCarryUnitOrPositionScan(scanInfoRequest);
		}
		return getResponseOtherScan(scanInfoRequest);
	}
	
	/**
	 * Tries the scanned code as a container and as a sort position. Either way it resolves both
	 * the carry unit and the position holding it, and returns them with the unit's contents.
	 */
	private ScanInfoResponseDTO getResponseCarryUnitOrPositionScan(ScanInfoRequestDTO scanInfoRequest) throws ServerArchipelException { 
		ScanInfoResponseDTO response = new ScanInfoResponseDTO();
		response.setCurrentMatCarryUnitID(scanInfoRequest.getCurrentMatCarryUnitID());
		response.setCurrentPositionID(scanInfoRequest.getCurrentPositionID());
		
		Container container = pdContainer.getContainerForPAL(scanInfoRequest.getScannedIDCode());
		MatSortPosition currentMatSortPosition = pdMatSortPosition.getMatSortPositionByIDCode(scanInfoRequest.getScannedIDCode());
		
		// Computed even when no container exists; in that case it is ERR_MCU_001 or ERR_MCU_002
		// and is reported only if the code is neither a position nor an item.
		String containerErrorCode = getErrorCodeForContainerIDCode(container, scanInfoRequest.getScannedIDCode());
		if (container != null) {
			if (!containerErrorCode.isEmpty()) {
				response.setErrorCode(containerErrorCode);
				return response;
			}
			
			MatCarryUnit matCarryUnit = new MatCarryUnit(container.getID());
			pdMatCarryUnit.loadInfo(matCarryUnit);
			// Used-by is returned together with ERR_MCU_008 so the client can show which
			// application holds the unit.
			if (matCarryUnit.getUsedByApp() != 0) {
				response.setErrorCode("ERR_MCU_008");
				response.setUsedBy(matCarryUnit.getUsedByApp());
				return response;
			}
			
			response.setCurrentMatCarryUnitID(container.getID());
			
			// The position found from the code is replaced with the position that holds this
			// container. A container on no position is handled as rejected.
			currentMatSortPosition = pdMatSortPosition.getMatSortPositionForContainerID(container.getID());
			if (currentMatSortPosition == null) {
				populateResponseForRejectedContainer(container, matCarryUnit, response);
				return response;
			} else if (getSession().getWorkstation().getPlantDepartment().getID() != currentMatSortPosition.getPlantDepartment().getID()) {
				response.setErrorCode("ERR_CMS_010");
				return response;
			} else {
 				response.setCurrentPositionID(currentMatSortPosition.getID());
			}
			
		} else if (currentMatSortPosition != null) {
			if (!currentMatSortPosition.isActive()){
				response.setErrorCode("ERR_CMS_004");
				return response;
			}
			
			response.setCurrentPositionID(currentMatSortPosition.getID());
			
			// A scanned position must currently hold a container; an empty one gives ERR_CMS_002.
			container = pdMatSortPositionContents.getContainerForMatSortPositionID(currentMatSortPosition.getID());
			if (container == null) {
				response.setErrorCode("ERR_CMS_002");
				return response;
			}
		}
		
		if (container == null) {
			// ERR_CMS_003 tells the caller the code is a mat rather than a unit or position;
			// getResponseOtherScan uses it to switch to mat handling.
			UniqueItem uniqueItem = pdUniqueItem.getUniqueItemForPAL(scanInfoRequest.getScannedIDCode());
			if (uniqueItem != null) {
				response.setErrorCode("ERR_CMS_003");
			} else {
				response.setErrorCode(containerErrorCode);
			}
			return response;
		}
		
		response.setCurrentMatCarryUnitID(container.getID());
		// currentMatSortPosition is non-null here: every path that reaches this line has either
		// found a position or returned.
		response.setPosition(currentMatSortPosition.getCode());
		response.setMatCarryUnitCode(container.getPrimaryID());
		response.setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(container.getID()));
		
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * Chooses why a container with no position cannot be selected. Order matters: a unit that has
	 * contents and usage 2 gets ERR_CMS_007 even if its load status is also 1.
	 */
	private void populateResponseForRejectedContainer(Container container, MatCarryUnit matCarryUnit, ScanInfoResponseDTO response) throws ServerArchipelException {
		
		if (pdMatCarryUnitContents.existsContentsForMatCarryUnit(container.getID()) && matCarryUnit.getUsage() == 2) {
			// The current unit is cleared to -1 only for ERR_CMS_007, so the client drops it.
			response.setCurrentMatCarryUnitID(-1L);
			response.setErrorCode("ERR_CMS_007");
		} else if (matCarryUnit.getLoadStatus() == 1) {
			response.setErrorCode("ERR_CMS_009");
		} else {
			response.setErrorCode("ERR_CMS_001");
		}
	}
	
	/**
	 * First tries the code as a carry unit or position. Only if that reports ERR_MCU_001,
	 * ERR_MCU_002 or ERR_CMS_003 is the code treated as a mat to add to the current carry unit.
	 */
	private ScanInfoResponseDTO getResponseOtherScan(ScanInfoRequestDTO scanInfoRequest) throws ServerArchipelException { 
		ScanInfoResponseDTO response = new ScanInfoResponseDTO();
		response.setCurrentMatCarryUnitID(scanInfoRequest.getCurrentMatCarryUnitID());
		response.setCurrentPositionID(scanInfoRequest.getCurrentPositionID());
		
		response = getResponseCarryUnitOrPositionScan(scanInfoRequest);
		
		// In these three cases the response still holds the request's current IDs, because the
		// lookup changes them only after finding a usable container or position.
		if (!response.getErrorCode().equals("ERR_MCU_001") && !response.getErrorCode().equals("ERR_MCU_002")
				&& !response.getErrorCode().equals("ERR_CMS_003")) {
			// An empty position clears the current unit, and a container with no position clears
			// the current position; every other result, including "OK", is returned as found.
			if (response.getErrorCode().equals("ERR_CMS_002")) {
				response.setCurrentMatCarryUnitID(-1L);
			} else if (response.getErrorCode().equals("ERR_CMS_001")) {
				response.setCurrentPositionID(-1L);
			}
		} else {
			// A different item lookup is used here than in the other methods, and its result is
			// checked with the same pool-item rules.
			UniqueItem uniqueItem = pdUniqueItem.getUniqueItemForPALScanInfo(scanInfoRequest.getScannedIDCode());
			String errorCode = getErrorCodeForUniqueItemIDCode(uniqueItem);
			if (!errorCode.isEmpty()) {
				response.setErrorCode(errorCode);
				return response;
			}
			
			MatCarryUnit matCarryUnit = new MatCarryUnit(scanInfoRequest.getCurrentMatCarryUnitID());
			pdMatCarryUnit.loadInfo(matCarryUnit);
			
			MatCarryUnitContents matCarryUnitContents = pdMatCarryUnitContents.getMatCarryUnitContentsForUniqueItemID(uniqueItem.getID());
			// If the mat is already on a unit, nothing is written. ERR_CMS_008 is returned when
			// the other unit has usage 2, ERR_MCU_009 for any other unit, and ERR_MCU_010 when the
			// mat is already on the current unit.
			if (matCarryUnitContents != null) {
				response.setUniqueItemID(uniqueItem.getID());
				if (matCarryUnitContents.getMatCarryUnit().getID() != scanInfoRequest.getCurrentMatCarryUnitID()) {
					if (matCarryUnitContents.getMatCarryUnit().getUsage() == 2) {
						response.setErrorCode("ERR_CMS_008");
					} else {
						response.setErrorCode("ERR_MCU_009");
					}
				} else {
					response.setErrorCode("ERR_MCU_010");
				}
				return response;
			} else {
				String matCarryUnitIDCode = pdContainer.getPrimaryID(scanInfoRequest.getCurrentMatCarryUnitID());
				updateUniqueItemScanMat(uniqueItem, 47);
				createScanRecordForScanMat(uniqueItem, matCarryUnitIDCode, 105L);
				// The emptiness check runs before the content row is created, so the type 572 scan
				// marks the first mat placed on an empty unit.
				if (!pdMatCarryUnitContents.existsContentsForMatCarryUnit(scanInfoRequest.getCurrentMatCarryUnitID())) {
					createContainerScan(matCarryUnitIDCode, 572L);
				} 
				
				MatCarryUnitContents mcuc = new MatCarryUnitContents();
				mcuc.setMatCarryUnit(new MatCarryUnit(scanInfoRequest.getCurrentMatCarryUnitID()));
				mcuc.setMatIdCode(uniqueItem.getPrimaryID());
				mcuc.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
				
				pdMatCarryUnitContents.create(mcuc);
			}
			
			// Contents are reloaded after the insert, so the list includes the mat just added,
			// along with its product, quality and size for display.
			response.setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(scanInfoRequest.getCurrentMatCarryUnitID()));
			response.setLastScannedMatProductCode(uniqueItem.getProduct().getCode());
			response.setDescription(uniqueItem.getProduct().getDescription());
			response.setQuality(uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getDescription());
			response.setSize(uniqueItem.getSizeDefinition().getCode());
			response.setUniqueItemID(uniqueItem.getID());
			response.setErrorCode("OK");
		}
		return response;
	}
	
	/**
	 * Returns every sort position for the clean-mat-sort view; the session is loaded even though
	 * only the position list is read.
	 */
	public CleanMatSortPositionsResponseDTO loadCleanMatSortPositions(PALBasicRequestDTO request) throws ServerArchipelException {
		
		CleanMatSortPositionsResponseDTO response = new CleanMatSortPositionsResponseDTO();
		loadWorkstationAndBusinessUnit(request);
		
		response.setMatSortPositions(pdMatSortPosition.getAllMatSortPositions());
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * Unlike markReadyForShipment, it does not call updateLoadedStatus on any carry unit itself.
	 */
	public PALBasicResponseDTO markAllReadyForShipment(PALBasicRequestDTO request) throws ServerArchipelException {
		
		PALBasicResponseDTO response = new PALBasicResponseDTO();
		loadWorkstationAndBusinessUnit(request);
		
		pdMatSortPositionContents.markAllReadyForShipment();
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * Sets the carry unit's load status to 1 and marks the position's contents ready. Load status
	 * 1 then shows as readyForShipment and makes later scans of the unit return ERR_CMS_009.
	 */
	public PALBasicResponseDTO markReadyForShipment(MarkReadyForShipmentRequestDTO markReadyForShipmentRequest) throws ServerArchipelException {
		
		PALBasicResponseDTO response = new PALBasicResponseDTO();
		loadWorkstationAndBusinessUnit(markReadyForShipmentRequest);
		
		pdMatCarryUnit.updateLoadedStatus(markReadyForShipmentRequest.getCurrentMatCarryUnitID(), 1);
		pdMatSortPositionContents.markReadyForShipment(markReadyForShipmentRequest.getCurrentPositionID());
		response.setErrorCode("OK");
		
		return response;
	}
	
	/**
	 * The meaning of the scan depends on whether a carry unit is already chosen. With one (ID >
	 * 0), the code must be a free, active position. Without one (ID 0 or less), the code must be a
	 * usable carry unit that is not on any position.
	 */
	public ScanPositionResponseDTO scanPositionOrCarryUnit(ScanPositionRequestDTO scanPositionRequestDTO) throws ServerArchipelException {
		loadWorkstationAndBusinessUnit(scanPositionRequestDTO);
		ScanPositionResponseDTO response = new ScanPositionResponseDTO();
		
		if (scanPositionRequestDTO.getMatCarryUnitID() > 0) {
			response.setMatCarryUnitID(scanPositionRequestDTO.getMatCarryUnitID());
			MatSortPosition matSortPosition = pdMatSortPosition.getMatSortPositionByIDCode(scanPositionRequestDTO.getScannedCode());
			
			if(matSortPosition == null) {
				// ERR_MCU_001 is reused here for a code that matches no position.
				response.setErrorCode("ERR_MCU_001");
			} else if (!matSortPosition.isActive()) {
				response.setErrorCode("ERR_CMS_004");
			} else if (pdMatSortPositionContents.existsContentForMatSortPosition(matSortPosition.getID())) {
				// A position that already holds contents gets ERR_CMS_005, so one position never
				// receives a second carry unit here.
				response.setErrorCode("ERR_CMS_005");
			} else {
				response.setErrorCode("OK");
				response.setPositionID(matSortPosition.getID());
			}
			return response;
		}
		response.setPositionID(scanPositionRequestDTO.getPositionID());
		
		Container container = pdContainer.getContainerForPAL(scanPositionRequestDTO.getScannedCode());
		
		String errorCode = getErrorCodeForContainerIDCode(container, scanPositionRequestDTO.getScannedCode());
		if (!errorCode.isEmpty()) {
			response.setErrorCode(errorCode);
			return response;
		}
		
		MatCarryUnit matCarryUnit = new MatCarryUnit(container.getID());
		pdMatCarryUnit.loadInfo(matCarryUnit);
		if (matCarryUnit.getUsedByApp() != 0) {
			response.setErrorCode("ERR_MCU_008");
			response.setUsedBy(matCarryUnit.getUsedByApp());
			return response;
		}
		
		MatSortPosition msp = pdMatSortPosition.getMatSortPositionForContainerID(container.getID());
		if (msp == null) {
			// These are the same rules as populateResponseForRejectedContainer, except that
			// ERR_CMS_007 leaves the response's carry unit ID unset; the ERR_CMS_009 and "OK"
			// cases return the unit's ID.
			if (pdMatCarryUnitContents.existsContentsForMatCarryUnit(container.getID()) && matCarryUnit.getUsage() == 2) {
				response.setErrorCode("ERR_CMS_007");
				return response;
			} else if (matCarryUnit.getLoadStatus() == 1) {
				response.setErrorCode("ERR_CMS_009");
				response.setMatCarryUnitID(container.getID());
				return response;
			} else {
				response.setMatCarryUnitID(container.getID());
				response.setErrorCode("OK");
				return response;
			}
		}
		
		// The unit already sits on a position, and that position's code is returned so the client
		// can name it.
		response.setErrorCode("ERR_CMS_006");
		response.setPositionCode(msp.getCode());
		
		return response;
	}
	
	/**
	 * Places a carry unit on a position. It creates the position-content row, sets the container's
	 * stay number to 43, writes a container scan of type 576, resets usage to 1 and load status to
	 * 0, and performs no validation of its own.
	 */
	public ScanInfoResponseDTO linkMatCarryUnitAndPosition (LinkCarryUnitAndPositionRequestDTO linkCarryUnitAndPositionrequestDTO) throws ServerArchipelException {
		
		loadWorkstationAndBusinessUnit(linkCarryUnitAndPositionrequestDTO);
		ScanInfoResponseDTO response = new ScanInfoResponseDTO();
		response.setCurrentMatCarryUnitID(linkCarryUnitAndPositionrequestDTO.getMatCarryUnitID()); 
		response.setCurrentPositionID(linkCarryUnitAndPositionrequestDTO.getPositionID());
		
		String matCarryUnitPrimaryIDCode =  pdContainer.getPrimaryID(linkCarryUnitAndPositionrequestDTO.getMatCarryUnitID());
		// The position ID must exist, because msp is dereferenced without a null check.
		MatSortPosition msp = pdMatSortPosition.getMatSortPositionByID(linkCarryUnitAndPositionrequestDTO.getPositionID());
		MatSortPositionContents mspc = new MatSortPositionContents(msp.getID());
		mspc.setContainer(new Container(linkCarryUnitAndPositionrequestDTO.getMatCarryUnitID()));
		
		pdMatSortPositionContents.create(mspc);
		pdContainer.updateContainerStay(linkCarryUnitAndPositionrequestDTO.getMatCarryUnitID(), 43, null);
		createContainerScan(matCarryUnitPrimaryIDCode, 576L);
		pdMatCarryUnit.changeMatCarryUnitUsage(linkCarryUnitAndPositionrequestDTO.getMatCarryUnitID(), 1);
		// Resetting load status to 0 clears any earlier ready-for-shipment mark, so the unit is
		// shown as not ready afterwards.
		pdMatCarryUnit.updateLoadedStatus(linkCarryUnitAndPositionrequestDTO.getMatCarryUnitID(), 0);
		
		response.setPosition(msp.getCode());
		response.setMatCarryUnitCode(matCarryUnitPrimaryIDCode);
		response.setMatCarryUnitContents(pdMatCarryUnitContents.getAllConentsForMatCarryUnitID(linkCarryUnitAndPositionrequestDTO.getMatCarryUnitID()));
		response.setErrorCode("OK");
		
		return response;
	}

	/**
	 * Loads the business unit and workstation named in the request and stores them in the session,
	 * together with the workstation's plant department ID. Later session reads in the same request
	 * see these values: the department check in getResponseCarryUnitOrPositionScan and the
	 * workstation code and business unit on scan records.
	 */
	private void loadWorkstationAndBusinessUnit(PALBasicRequestDTO palBasicRequestDTO) throws ServerArchipelException {
		BusinessUnit bu  = new BusinessUnit(palBasicRequestDTO.getBusinessUnitID());
		Workstation ws = new Workstation(palBasicRequestDTO.getWorkstationID());
		
		pdBusinessUnit.loadInfo(bu);
		pdWorkstation.loadInfo(ws);
		
		getSession().setWorkstation(ws);
		getSession().setBusinessUnit(bu);
		getSession().setCurrentPlantDepartmentID(ws.getPlantDepartment().getID());
	}
	
}
