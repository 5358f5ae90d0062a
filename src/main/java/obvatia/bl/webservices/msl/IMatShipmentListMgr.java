/*
 * Declares sixteen mat shipment list calls. Each takes one request DTO, except
 * loadBusinessUnitsAndStockrooms, which takes none, and each returns a response DTO.
 * ServerArchipelException is the only checked exception declared. MatShipmentListMgr implements it
 * by passing each request on to MatShipmentListService. Ten of those implementations carry
 * @AbsTransactional(doCommit = true), while the six get and load calls carry none.
 */
package obvatia.bl.webservices.msl;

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

/**
 * The mat shipment lists as the MSL Angular app calls them through RemoteBridge (MatShipmentListService).
 */
public interface IMatShipmentListMgr {

	MSLLoginResponseDTO login(MSLLoginRequestDTO mslLoginRequestDTO) throws ServerArchipelException;

	MSLConfigurationResponseDTO saveConfiguration(MSLConfigurationRequestDTO configurationRequestDTO) throws ServerArchipelException;

	MatShipmentListResponseDTO getMatShipmentList(MatShipmentListRequestDTO mslRequestDTO) throws ServerArchipelException;

	AddShipmentListMatResponseDTO addMatShipmentList(AddShipmentListMatRequestDTO addShipmentListMatDTO) throws ServerArchipelException;

	/**
	 * The only call without a request argument, so its answer cannot depend on any data passed in
	 * by the caller.
	 */
	MSLBusinessUnitsAndStockroomsReponseDTO loadBusinessUnitsAndStockrooms() throws ServerArchipelException;

	MslMatCarryUnitContentsResponseDTO loadMatCarryUnitContents(MSLMatForCarryUnitContentRequestDTO request) throws ServerArchipelException;

	/**
	 * The name scanMatCartyUnit is spelled this way here, in MatShipmentListMgr and in its call to
	 * MatShipmentListService; renaming it means changing all three together.
	 */
	ScanMatCarryUnitResponseDTO scanMatCartyUnit(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException;

	ShipmentListMatResponseDTO getMatShipmentListByID(ShipmentListMatRequestDTO request) throws ServerArchipelException;

	SaveMatShipmentListResponseDTO saveMatShipmentList(SaveMatShipmentListRequestDTO request) throws ServerArchipelException;

	ReceiveMatCarryUnitsResponseDTO receiveAllMatCarryUnits(ReceiveMatCarryUnitsRequestDTO request) throws ServerArchipelException;

	/**
	 * completeMatShipmentList, deleteMatShipmentList and closeShipmentList all answer with the
	 * shared MSLBasicResponseDTO rather than a response type of their own.
	 */
	MSLBasicResponseDTO completeMatShipmentList(CompleteShipmentListRequestDTO request) throws ServerArchipelException;

	MSLBasicResponseDTO deleteMatShipmentList(DeleteMatShipmentListRequestDTO request) throws ServerArchipelException;

	/**
	 * Has its own OneByOne request and response pair, separate from the types of
	 * receiveAllMatCarryUnits; both are annotated in the implementation.
	 */
	ReceiveOneByOneScanMatCarryUnitResponseDTO receiveScanMatCarryUnit(ReceiveOneByOneScanMatCarryUnitRequestDTO request) throws ServerArchipelException;

	MatShipmentListReceiveDataResponseDTO getMatShipmentListReceiveData(MatShipmentListReceiveDataRequestDTO request) throws ServerArchipelException;

	MSLPrintingInfoResponseDTO getPrintingInfo(MSLPrintingInfoRequestDTO mslPrintInfoRequestDTO) throws ServerArchipelException;

	/**
	 * CloseShipmentListDTO is the one request type here without the RequestDTO suffix, though it
	 * sits in the same request package as the others.
	 */
	MSLBasicResponseDTO closeShipmentList(CloseShipmentListDTO closeShipmentListRequestDTO) throws ServerArchipelException;
}
