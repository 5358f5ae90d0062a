/*
 * Passes each of the sixteen pallet management calls to the PalletManagementService bean. It
 * fetches the bean through Main.getBean on every call and never keeps it, so the manager has no
 * state between calls. Fourteen methods carry @AbsTransactional(doCommit = true), and only
 * loadCarryUnitDetails and loadCleanMatSortPositions carry none. Each method declares
 * ServerArchipelException alone and returns the service's response object untouched, so no request
 * checks or defaults are applied here.
 */
package obvatia.bl.webservices.pal;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.dal.AbsTransactional;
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

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The start of the PAL Angular app's calls: each runs PalletManagementService in a transaction of the call.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class PalletManagementMgr extends GenericManager implements IPalletManagementMgr {

	/**
	 * Login is among the annotated calls, as in MatShipmentListMgr; its request and response DTOs
	 * come from the obvatia.dto.pal packages.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PALLoginResponseDTO login(PALLoginRequestDTO palLoginRequestDTO) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).login(palLoginRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PALConfigurationResponseDTO saveConfiguration(PALConfigurationRequestDTO configurationRequestDTO) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).saveConfiguration(configurationRequestDTO);
	}

	/**
	 * One of the two unannotated methods; its ScanMatCarryUnit DTOs are the pal package's own
	 * classes, not the msl classes of the same name used by MatShipmentListMgr.
	 */
	@Override
	public ScanMatCarryUnitResponseDTO loadCarryUnitDetails(ScanMatCarryUnitRequestDTO scanMatCarryUnitRequest) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).loadCarryUnitDetails(scanMatCarryUnitRequest);
	}

	/**
	 * Annotated; scanMatForCarryUnit takes a different request type from loadCarryUnitDetails, so
	 * a caller cannot pass one request to the other method.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ScanMatForCarryUnitResponseDTO scanMatForCarryUnit(ScanMatForCarryUnitRequestDTO scanMatForCarryUnitRequest) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).scanMatForCarryUnit(scanMatForCarryUnitRequest);
	}

	/**
	 * Removing all mats answers with the plain PALBasicResponseDTO, whereas
	 * removeMatFromCurrentMatCarryUnit returns its own RemoveMatFromCarryUnitResponseDTO.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PALBasicResponseDTO removeAllMatsFromCarryUnit(RemoveAllMatsFromCarryUnitRequestDTO removeAllMatsFromCarryUnitRequest) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).removeAllMatsFromCarryUnit(removeAllMatsFromCarryUnitRequest);
	}

	/**
	 * mergeMatCarryUnit and mergeMatCarryUnitCheckScannedCode are separate service calls with
	 * separate DTOs, and both are annotated.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public MergeMatCarryUnitResponseDTO mergeMatCarryUnit(MergeMatCarryUnitRequestDTO mergeMatCarryUnitRequestDTO) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).mergeMatCarryUnit(mergeMatCarryUnitRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public RemoveMatFromCarryUnitResponseDTO removeMatFromCurrentMatCarryUnit(RemoveMatFromCarryUnitRequestDTO removeMatFromCurrentMatCarryUnitRequest) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).removeMatFromCurrentMatCarryUnit(removeMatFromCurrentMatCarryUnitRequest);
	}

	/**
	 * Has its own request and response pair and is annotated like the other assignment call,
	 * assignMatAndChangeUsage.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public AssignFromDifferentCarryUnitResponseDTO assignFromDifferentMatCarryUnit(AssignFromDifferentCarryUnitRequestDTO assignFromDifferentMatCarryUnitRequest) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).assignFromDifferentMatCarryUnit(assignFromDifferentMatCarryUnitRequest);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public AssignMatAndChangeUsageResponseDTO assignMatAndChangeUsage(AssignMatAndChangeUsageRequestDTO assignMatAndChangeUsageRequestDTO) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).assignMatAndChangeUsage(assignMatAndChangeUsageRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public MergeCheckScannedCodeResponseDTO mergeMatCarryUnitCheckScannedCode(MergeCheckScannedCodeRequestDTO request) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).mergeMatCarryUnitCheckScannedCode(request);
	}

	/**
	 * scanInfo is annotated, and linkMatCarryUnitAndPosition returns the same ScanInfoResponseDTO
	 * type; each response comes from its own service method.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ScanInfoResponseDTO scanInfo(ScanInfoRequestDTO scanInfoRequest) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).scanInfo(scanInfoRequest);
	}

	/**
	 * The second unannotated method; it takes the same PALBasicRequestDTO as
	 * markAllReadyForShipment, which is annotated.
	 */
	@Override
	public CleanMatSortPositionsResponseDTO loadCleanMatSortPositions(PALBasicRequestDTO request) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).loadCleanMatSortPositions(request);
	}

	/**
	 * markAllReadyForShipment takes only the basic request while markReadyForShipment takes a
	 * MarkReadyForShipmentRequestDTO; both return PALBasicResponseDTO.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PALBasicResponseDTO markAllReadyForShipment(PALBasicRequestDTO request) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).markAllReadyForShipment(request);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PALBasicResponseDTO markReadyForShipment(MarkReadyForShipmentRequestDTO markReadyForShipmentRequest) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).markReadyForShipment(markReadyForShipmentRequest);
	}

	/**
	 * Annotated; the ScanPositionRequestDTO goes to the service as received, with no parsing of
	 * the scanned value here.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ScanPositionResponseDTO scanPositionOrCarryUnit(ScanPositionRequestDTO scanPositionRequestDTO) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).scanPositionOrCarryUnit(scanPositionRequestDTO);
	}

	/**
	 * Annotated, and a ServerArchipelException from the service passes through uncaught, so the
	 * caller sees the service's own exception.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ScanInfoResponseDTO linkMatCarryUnitAndPosition(LinkCarryUnitAndPositionRequestDTO linkCarryUnitAndPositionrequestDTO) throws ServerArchipelException {
		return Main.getBean(PalletManagementService.class).linkMatCarryUnitAndPosition(linkCarryUnitAndPositionrequestDTO);
	}
}
