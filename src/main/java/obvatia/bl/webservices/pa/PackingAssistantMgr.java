/*
 * Hands each of the fourteen Packing Assistant calls, unchanged, to the PackingAssistantMobileWS
 * bean. It fetches the bean through Main.getBean on every call and keeps no fields, so it holds no
 * state between calls. Eight methods carry @AbsTransactional(doCommit = true). The other six carry
 * none: validatePackingDeptWSCodes, getPackingNoteInfo, getNumberOfContainersForPackingNote,
 * getDeliveryDays, getRouteControlList and getNextPackingNoteAutomatically. @Primary makes Spring
 * prefer this bean whenever more than one bean matches a lookup or injection by
 * IPackingAssistantMobileWS.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.dal.AbsTransactional;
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

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The start of the Packing Assistant app's calls: each runs PackingAssistantMobileWS in a transaction of the call.
 * It is the bean that RemoteBridge finds for IPackingAssistantMobileWS.
 */
@Service
@Primary
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class PackingAssistantMgr extends GenericManager implements IPackingAssistantMobileWS {

	/**
	 * Login is annotated like the scan and update calls even though it also returns data; without
	 * the mark it would fall among the unannotated reads.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).loginPAUserAndRetrieveData(mobileDeviceInfo);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNScanRequestDTO packingNScanRequestDTO) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).scanPackingNote(mobileDeviceInfo, packingNScanRequestDTO);
	}

	/**
	 * Declares only WebServicesException, which compiles only because the delegate's method
	 * declares no broader checked exception.
	 */
	@Override
	public PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingDepartmentListDTO packingDepartmentListDTO) throws WebServicesException {
		return Main.getBean(PackingAssistantMobileWS.class).validatePackingDeptWSCodes(mobileDeviceInfo, packingDepartmentListDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).scanContainerTracking(mobileDeviceInfo, paContainerTrackingRequest);
	}

	/**
	 * Unannotated, unlike updatePackingNoteParkedBy, which takes and returns the same
	 * PAPackingNoteDTO type.
	 */
	@Override
	public PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).getPackingNoteInfo(mobileDeviceInfo, packingNoteDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo, PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).updatePNLDeliveredQty(mobileDeviceInfo, updatePnlDeliveredQtyDTO);
	}

	/**
	 * Annotated; a WebServicesException raised by the delegate during validation is not caught
	 * here and reaches the caller as thrown.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo, PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).validateAndProcessUniqueItemPool(mobileDeviceInfo, uniqueItemPool);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).updatePackingNoteParkedBy(mobileDeviceInfo, pn);
	}

	/**
	 * Uses the same request type as the annotated scanContainerTracking but itself carries no
	 * annotation.
	 */
	@Override
	public PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).getNumberOfContainersForPackingNote(mobileDeviceInfo, paContainerTrackingRequest);
	}

	/**
	 * Declares WebServicesException and ServerArchipelException rather than Exception, so the
	 * delegate's completePackingNote can throw no other checked exception.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO) throws WebServicesException, ServerArchipelException {
		return Main.getBean(PackingAssistantMobileWS.class).completePackingNote(mobileDeviceInfo, paProcessPNDTO);
	}

	@Override
	public PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO paDeliveryDaysRequest) throws WebServicesException, ServerArchipelException {
		return Main.getBean(PackingAssistantMobileWS.class).getDeliveryDays(mobileDeviceInfo, paDeliveryDaysRequest);
	}

	@Override
	public PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO paRouteControlListRequest) throws WebServicesException, ServerArchipelException {
		return Main.getBean(PackingAssistantMobileWS.class).getRouteControlList(mobileDeviceInfo, paRouteControlListRequest);
	}

	/**
	 * The selected route control and system user go to the delegate exactly as they arrive; no
	 * annotation, as with the delivery-day and route control reads.
	 */
	@Override
	public PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUser) throws Exception {
		return Main.getBean(PackingAssistantMobileWS.class).getNextPackingNoteAutomatically(mobileDeviceInfo, selectedRouteControl, systemUser);
	}

	/**
	 * Annotated; both declared exception types pass through unwrapped, since nothing here catches
	 * them.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo, PAFullyShortUniqueItemDTO paFullyShortUniqueItemDTO) throws WebServicesException, ServerArchipelException {
		return Main.getBean(PackingAssistantMobileWS.class).fullyShortUniqueItem(mobileDeviceInfo, paFullyShortUniqueItemDTO);
	}
}
