/*
 * Passes each of the sixteen mat shipment list calls to the MatShipmentListService bean. It looks
 * the bean up through Main.getBean on every call and never stores it, so the manager holds no
 * state of its own. Ten methods carry @AbsTransactional(doCommit = true): login,
 * saveConfiguration, addMatShipmentList, scanMatCartyUnit, saveMatShipmentList, the two receive
 * calls, complete, delete and close. The six get and load methods carry none. Requests go through
 * unchanged and responses come back as the service builds them, with no checks, defaults or
 * conversion here.
 */
package obvatia.bl.webservices.msl;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.dal.AbsTransactional;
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

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The start of the MSL Angular app's calls: each runs the mat shipment list service in a transaction
 * of the call.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class MatShipmentListMgr extends GenericManager implements IMatShipmentListMgr {

	/**
	 * Login is marked like the save calls although it returns login data; the only unmarked
	 * methods in this class are the get and load calls.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public MSLLoginResponseDTO login(MSLLoginRequestDTO mslLoginRequestDTO) throws ServerArchipelException {
		// No null check here: a null request reaches the service unchanged, and any
		// ServerArchipelException from the service leaves through this method uncaught.
		return Main.getBean(MatShipmentListService.class).login(mslLoginRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public MSLConfigurationResponseDTO saveConfiguration(MSLConfigurationRequestDTO configurationRequestDTO) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).saveConfiguration(configurationRequestDTO);
	}

	/**
	 * Unannotated read; its MatShipmentListRequestDTO is a different type from the
	 * ShipmentListMatRequestDTO used by getMatShipmentListByID.
	 */
	@Override
	public MatShipmentListResponseDTO getMatShipmentList(MatShipmentListRequestDTO mslRequestDTO) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).getMatShipmentList(mslRequestDTO);
	}

	/**
	 * Annotated like save, complete and delete; nothing here catches an exception from the
	 * service, so it reaches the caller as thrown.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public AddShipmentListMatResponseDTO addMatShipmentList(AddShipmentListMatRequestDTO addShipmentListMatDTO) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).addMatShipmentList(addShipmentListMatDTO);
	}

	@Override
	public MSLBusinessUnitsAndStockroomsReponseDTO loadBusinessUnitsAndStockrooms() throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).loadBusinessUnitsAndStockrooms();
	}

	/**
	 * Unannotated; the MSLMatForCarryUnitContentRequestDTO is handed to the service as received.
	 */
	@Override
	public MslMatCarryUnitContentsResponseDTO loadMatCarryUnitContents(MSLMatForCarryUnitContentRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).loadMatCarryUnitContents(request);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ScanMatCarryUnitResponseDTO scanMatCartyUnit(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).scanMatCartyUnit(request);
	}

	@Override
	public ShipmentListMatResponseDTO getMatShipmentListByID(ShipmentListMatRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).getMatShipmentListByID(request);
	}

	/**
	 * saveMatShipmentList is a separate service call from addMatShipmentList, with its own request
	 * and response DTOs; both are annotated.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public SaveMatShipmentListResponseDTO saveMatShipmentList(SaveMatShipmentListRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).saveMatShipmentList(request);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ReceiveMatCarryUnitsResponseDTO receiveAllMatCarryUnits(ReceiveMatCarryUnitsRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).receiveAllMatCarryUnits(request);
	}

	/**
	 * complete, delete and close each return MSLBasicResponseDTO straight from the service, and no
	 * outcome is inspected here before returning.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public MSLBasicResponseDTO completeMatShipmentList(CompleteShipmentListRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).completeMatShipmentList(request);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public MSLBasicResponseDTO deleteMatShipmentList(DeleteMatShipmentListRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).deleteMatShipmentList(request);
	}

	/**
	 * Annotated like receiveAllMatCarryUnits, though the two go to different service methods with
	 * different request DTOs.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ReceiveOneByOneScanMatCarryUnitResponseDTO receiveScanMatCarryUnit(ReceiveOneByOneScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).receiveScanMatCarryUnit(request);
	}

	/**
	 * Unannotated, as is getPrintingInfo below it; both only hand their request to the service.
	 */
	@Override
	public MatShipmentListReceiveDataResponseDTO getMatShipmentListReceiveData(MatShipmentListReceiveDataRequestDTO request) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).getMatShipmentListReceiveData(request);
	}

	@Override
	public MSLPrintingInfoResponseDTO getPrintingInfo(MSLPrintingInfoRequestDTO mslPrintInfoRequestDTO) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).getPrintingInfo(mslPrintInfoRequestDTO);
	}

	/**
	 * Annotated; the parameter is named closeShipmentListRequestDTO although its type is
	 * CloseShipmentListDTO.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public MSLBasicResponseDTO closeShipmentList(CloseShipmentListDTO closeShipmentListRequestDTO) throws ServerArchipelException {
		return Main.getBean(MatShipmentListService.class).closeShipmentList(closeShipmentListRequestDTO);
	}
}
