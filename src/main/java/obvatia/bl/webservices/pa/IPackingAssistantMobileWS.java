/*
 * Declares fourteen Packing Assistant calls, each taking a DTOMobileDeviceInfo first.
 * PackingAssistantMgr implements it by handing each call to PackingAssistantMobileWS. Ten of the
 * calls return the same DTO type they take as their second argument. Checked exceptions differ:
 * nine declare plain Exception, validatePackingDeptWSCodes declares only WebServicesException, and
 * four declare WebServicesException and ServerArchipelException.
 */
package obvatia.bl.webservices.pa;

import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PADeliveryDaysDTO;
import obvatia.dto.pa.PAFullyShortUniqueItemDTO;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.pa.PAPackingDepartmentListDTO;
import obvatia.dto.pa.PAPackingNScanRequestDTO;
import obvatia.dto.pa.PAPackingNScanResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PAProcessPNDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.dto.pa.PAUpdatePNLDeliveredQtyDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

/**
 * Remote interface of the Packing Assistant Android app.
 */
public interface IPackingAssistantMobileWS {

	/**
	 * The only call whose sole argument is the device info, so anything identifying the user on
	 * login has to travel inside DTOMobileDeviceInfo.
	 */
	PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception;

	PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNScanRequestDTO packingNScanRequestDTO) throws Exception;

	PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingDepartmentListDTO packingDepartmentListDTO) throws WebServicesException;

	PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest) throws Exception;

	PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO) throws Exception;

	PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo, PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO) throws Exception;

	PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo, PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) throws Exception;

	PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn) throws Exception;

	/**
	 * Takes a PAContainerTrackingDTO, the same request type as scanContainerTracking, but answers
	 * with a PANumberOfContainersDTO.
	 */
	PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest) throws Exception;

	PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO) throws WebServicesException, ServerArchipelException;

	PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO paDeliveryDaysRequest) throws WebServicesException, ServerArchipelException;

	PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO paRouteControlListRequest) throws WebServicesException, ServerArchipelException;

	/**
	 * The only call with three parameters; the selected route control and the system user arrive
	 * as separate DTOs rather than inside one request.
	 */
	PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUser) throws Exception;

	/**
	 * The parameters are final here while PackingAssistantMgr's override drops final, which is
	 * allowed because final on a parameter is not part of the method signature.
	 */
	PAFullyShortUniqueItemDTO fullyShortUniqueItem(final DTOMobileDeviceInfo mobileDeviceInfo, final PAFullyShortUniqueItemDTO paFullyShortUniqueItemDTO) throws WebServicesException, ServerArchipelException;
}
