/*
 * Passes each call of the Bulk Packing Assistant app on to BulkPackingAssistantMobileWS and
 * returns its answer unchanged. The mobile-service bean is looked up again through Main.getBean on
 * every call, never kept in a field; the class declares no fields of its own. Requests, responses
 * and exceptions pass through without being touched. Only the methods annotated
 * @AbsTransactional(doCommit = true) run in such a transaction: login, every scan call (including
 * processScanMatForPack2), storeMat, completePacking and addReplacementMat. The class itself
 * carries no AbsTransactional annotation, unlike the other managers of these services.
 */
package obvatia.bl.webservices.bpa;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.dal.AbsTransactional;
import obvatia.dto.bpa.request.BPAAddReplacementMatRequestDTO;
import obvatia.dto.bpa.request.BPABulkPackingRequestDTO;
import obvatia.dto.bpa.request.BPACompletePackingRequestDTO;
import obvatia.dto.bpa.request.BPADeliveryDayRequestDTO;
import obvatia.dto.bpa.request.BPAFullyPackProductRequestDTO;
import obvatia.dto.bpa.request.BPAProcessScanMatForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAReturnItemsRequestDTO;
import obvatia.dto.bpa.request.BPAReturnQtyProductRequestDTO;
import obvatia.dto.bpa.request.BPARouteControlContainerRequestDTO;
import obvatia.dto.bpa.request.BPARouteControlRequestDTO;
import obvatia.dto.bpa.request.BPAScanCustomerLogoMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanHiveLocationRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatsForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAShortPack2RequestDTO;
import obvatia.dto.bpa.request.BPAShortageRequestDTO;
import obvatia.dto.bpa.request.BPAStoreMatRequestDTO;
import obvatia.dto.bpa.request.BPASystemUserRequestDTO;
import obvatia.dto.bpa.request.BPAUndoMatScanRequestDTO;
import obvatia.dto.bpa.response.BPAAddReplacementMatResponseDTO;
import obvatia.dto.bpa.response.BPABulkPackingLineReponseDTO;
import obvatia.dto.bpa.response.BPACompletePackingResponseDTO;
import obvatia.dto.bpa.response.BPADeliveryDaysResponseDTO;
import obvatia.dto.bpa.response.BPAFullyPackProductResponseDTO;
import obvatia.dto.bpa.response.BPAProcessScanMatForPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAReturnItemsResponseDTO;
import obvatia.dto.bpa.response.BPAReturnQtyProductResponseDTO;
import obvatia.dto.bpa.response.BPARouteControlContainerResponseDTO;
import obvatia.dto.bpa.response.BPARouteControlsResponseDTO;
import obvatia.dto.bpa.response.BPAScanCustomerLogoMatResponseDTO;
import obvatia.dto.bpa.response.BPAScanHiveLocationResponsetDTO;
import obvatia.dto.bpa.response.BPAScanMatResponseDTO;
import obvatia.dto.bpa.response.BPAScanMatsForPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAShortPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAShortageResponseDTO;
import obvatia.dto.bpa.response.BPAStoreMatResponseDTO;
import obvatia.dto.bpa.response.BPASystemUserResponseDTO;
import obvatia.dto.bpa.response.BPAUndoMatScanResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The start of the Bulk Packing Assistant app's calls: each runs BulkPackingAssistantMobileWS in a transaction of the call.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class BulkPackingAssistantMgr extends GenericManager implements IBulkPackingAssistantMgr {

	/**
	 * Signs the app user in through the mobile service. It runs under AbsTransactional with
	 * doCommit set, like the scan and store calls.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPASystemUserResponseDTO login(BPASystemUserRequestDTO bpaSystemUserRequestDTO) throws ServerArchipelException, WebServicesException {
		// There is no catch here, so a WebServicesException or ServerArchipelException thrown by
		// the mobile service reaches the app as it was thrown.
		return Main.getBean(BulkPackingAssistantMobileWS.class).login(bpaSystemUserRequestDTO);
	}

	/**
	 * Takes the same request type and returns the same response type as
	 * getDeliveryDaysForStepPacking. The two differ only in which mobile-service method they
	 * reach. This method carries no AbsTransactional annotation.
	 */
	@Override
	public BPADeliveryDaysResponseDTO getDeliveryDaysForBPA(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getDeliveryDaysForBPA(deliveryDayRequestDTO);
	}

	/**
	 * The step-packing variant of the delivery-day lookup. It is forwarded unannotated, like the
	 * other lookups.
	 */
	@Override
	public BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getDeliveryDaysForStepPacking(deliveryDayRequestDTO);
	}

	/**
	 * Route controls for the chosen delivery day. It shares its request and response types with
	 * getRouteControlsForStepPacking below.
	 */
	@Override
	public BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO routeControlRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getRouteControls(routeControlRequestDTO);
	}

	@Override
	public BPARouteControlsResponseDTO getRouteControlsForStepPacking(BPARouteControlRequestDTO routeControlRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getRouteControlsForStepPacking(routeControlRequestDTO);
	}

	/**
	 * The three bulk-packing lookups (lines, logo mats and the BPA2 lines) all take
	 * BPABulkPackingRequestDTO and answer with BPABulkPackingLineReponseDTO. Which list comes back
	 * depends only on the mobile-service method that is called.
	 */
	@Override
	public BPABulkPackingLineReponseDTO getBulkPackingLines(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLines(bulkPackingRequestDTO);
	}

	@Override
	public BPABulkPackingLineReponseDTO getBulkPackingLogoMats(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLogoMats(bulkPackingRequestDTO);
	}

	@Override
	public BPABulkPackingLineReponseDTO getBulkPackingLinesForBPA2(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLinesForBPA2(bulkPackingRequestDTO);
	}

	/**
	 * Handles a single mat scan under a committing AbsTransactional. It declares
	 * WebServicesException in addition to ServerArchipelException.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPAScanMatResponseDTO scanMat(BPAScanMatRequestDTO scanMatRequestDTO) throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).scanMat(scanMatRequestDTO);
	}

	/**
	 * Scans a customer logo mat under a committing AbsTransactional. Unlike scanMat, it declares
	 * only ServerArchipelException.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPAScanCustomerLogoMatResponseDTO scanCustomerLogoMat(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).scanCustomerLogoMat(bpaScanCustomerLogoMatRequestDTO);
	}

	/**
	 * Handles several mats for pack 2 under a committing AbsTransactional. It declares
	 * WebServicesException as well.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPAScanMatsForPack2ResponseDTO scanMatsForPack2(BPAScanMatsForPack2RequestDTO bpaScanMatsForPack2RequestDTO) throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).scanMatsForPack2(bpaScanMatsForPack2RequestDTO);
	}

	/**
	 * The single-mat processing step for pack 2, also under a committing AbsTransactional.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPAProcessScanMatForPack2ResponseDTO processScanMatForPack2(BPAProcessScanMatForPack2RequestDTO bpaProcessScanMatForPack2RequestDTO) throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).processScanMatForPack2(bpaProcessScanMatForPack2RequestDTO);
	}

	/**
	 * Scans a route control container under a committing AbsTransactional.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPARouteControlContainerResponseDTO scanRouteControlContainer(BPARouteControlContainerRequestDTO routeControlContainerRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).scanRouteControlContainer(routeControlContainerRequestDTO);
	}

	/**
	 * Reports a product short. It has no AbsTransactional annotation, and its request type differs
	 * from the one used by shortProductForPack2.
	 */
	@Override
	public BPAShortageResponseDTO shortProduct(BPAShortageRequestDTO shortageRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).shortProduct(shortageRequestDTO);
	}

	/**
	 * Takes the same BPAScanHiveLocationRequestDTO as unlinkMatFromStockLocation, but only this
	 * method runs under a committing AbsTransactional.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPAScanHiveLocationResponsetDTO scanActiveStockLocation(BPAScanHiveLocationRequestDTO scanHiveLocationRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).scanActiveStockLocation(scanHiveLocationRequestDTO);
	}

	/**
	 * Takes the hive-location request that scanActiveStockLocation also uses. It is forwarded
	 * without an AbsTransactional annotation.
	 */
	@Override
	public BPAScanHiveLocationResponsetDTO unlinkMatFromStockLocation(BPAScanHiveLocationRequestDTO scanHiveLocationRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).unlinkMatFromStockLocation(scanHiveLocationRequestDTO);
	}

	/**
	 * The pack 2 shortage call. It takes a BPAShortPack2RequestDTO and answers with its own
	 * response type.
	 */
	@Override
	public BPAShortPack2ResponseDTO shortProductForPack2(BPAShortPack2RequestDTO shortageRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).shortProductForPack2(shortageRequestDTO);
	}

	/**
	 * Stores a mat under a committing AbsTransactional. It declares WebServicesException as well.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPAStoreMatResponseDTO storeMat(BPAStoreMatRequestDTO storeMatRequestDTO) throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).storeMat(storeMatRequestDTO);
	}

	/**
	 * Marks a product fully packed. It is forwarded without an AbsTransactional annotation.
	 */
	@Override
	public BPAFullyPackProductResponseDTO fullyPackProduct(BPAFullyPackProductRequestDTO bpaFullyPackProductRequestDTO) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).fullyPackProduct(bpaFullyPackProductRequestDTO);
	}

	/**
	 * Lists the products of a stock-room location for a return. It may throw WebServicesException.
	 */
	@Override
	public BPAReturnItemsResponseDTO getProductsForStockRoomLocation(BPAReturnItemsRequestDTO returnMatRequestDTO) throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getProductsForStockRoomLocation(returnMatRequestDTO);
	}

	/**
	 * Completes the packing under a committing AbsTransactional.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPACompletePackingResponseDTO completePacking(BPACompletePackingRequestDTO bpaCompletePackingRequest) throws ServerArchipelException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).completePacking(bpaCompletePackingRequest);
	}

	/**
	 * Returns a quantity of a product. It is forwarded unannotated and may throw
	 * WebServicesException.
	 */
	@Override
	public BPAReturnQtyProductResponseDTO returnQtyProduct(BPAReturnQtyProductRequestDTO returnQtyProductRequestDTO) throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).returnQtyProduct(returnQtyProductRequestDTO);
	}

	/**
	 * Adds a replacement mat under a committing AbsTransactional.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public BPAAddReplacementMatResponseDTO addReplacementMat(BPAAddReplacementMatRequestDTO addMatReplacementRequest) throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).addReplacementMat(addMatReplacementRequest);
	}

	/**
	 * Undoes a mat scan. It is forwarded without an AbsTransactional annotation and may throw
	 * WebServicesException.
	 */
	@Override
	public BPAUndoMatScanResponseDTO undoMatScan(BPAUndoMatScanRequestDTO undoMatScanRequest) throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).undoMatScan(undoMatScanRequest);
	}
}
