/*
 * Serves a mobile bulk packing app: each public method takes a request DTO from the device, reads
 * or writes packing, stock, container and scan records through the data-access fields, and returns
 * a response DTO whose errorCode is "OK" or an error key. login checks app version, module
 * licence, the group-sequence setting and the business unit, then returns user data with the
 * plant's packing settings. Scan methods such as scanMat, scanMatsForPack2 and scanCustomerLogoMat
 * mostly only look records up and return a code with ids. Methods such as storeMat,
 * processScanMatForPack2, addReplacementMat and undoMatScan take those ids and write the change
 * without repeating the checks. The fields plant and businessUnit are filled by getPlant or
 * getBusinessUnit within the same call before they are read. Packing note line quantities change
 * through processScanExactMat or the replacement helpers, and
 * adjustPackingNoteLinePerDeliveryScheme then spreads the delivered amount over the line's
 * delivery schemes.
 */
package obvatia.bl.webservices.bpa;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.applicationaccess.HiveLog;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControlBulkPackStop;
import obvatia.bl.billing.RouteControlBulkPacking;
import obvatia.bl.billing.RouteControlContainer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.PLPCExtraInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.MatCarryUnit;
import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanMgr;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.UserSession;
import obvatia.dal.applicationaccess.IPDHiveLog;
import obvatia.dal.applicationaccess.IPDSystemUserAppDefaults;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlBulkPackStop;
import obvatia.dal.billing.IPDRouteControlBulkPacking;
import obvatia.dal.billing.IPDRouteControlContainer;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDPLPCExtraInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDMatCarryUnit;
import obvatia.dal.delivery.IPDMatCarryUnitContents;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDPackingNoteLinePerDelScheme;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPlantProductSizeSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDActiveStockLocation;
import obvatia.dal.scan.IPDActiveStockLocationReserve;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dto.bpa.HiveLogParametersDTO;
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
import obvatia.dto.bpa.request.RestMobileDeviceInfoDTO;
import obvatia.dto.bpa.response.BPAAddReplacementMatResponseDTO;
import obvatia.dto.bpa.response.BPABulkPackingLineReponseDTO;
import obvatia.dto.bpa.response.BPACompletePackingResponseDTO;
import obvatia.dto.bpa.response.BPADeliveryDayDTO;
import obvatia.dto.bpa.response.BPADeliveryDaysResponseDTO;
import obvatia.dto.bpa.response.BPAFullyPackProductResponseDTO;
import obvatia.dto.bpa.response.BPAProcessScanMatForPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAReturnItemsResponseDTO;
import obvatia.dto.bpa.response.BPAReturnProductDTO;
import obvatia.dto.bpa.response.BPAReturnQtyProductResponseDTO;
import obvatia.dto.bpa.response.BPARouteControlContainerResponseDTO;
import obvatia.dto.bpa.response.BPARouteControlDTO;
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
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring context build a new instance on each lookup, so the mutable
 * fields plant, businessUnit and the settings belong to that instance. Its methods fill them
 * before reading them.
 */
@Service
@Scope(value = "prototype")
@SuppressWarnings({ "unused", "deprecation" })
public class BulkPackingAssistantMobileWS implements MethodObject{
	
	// Required length of the BPAGROUPSEQ setting; isBPAGroupSeqSystemSettingValid also requires
	// this many distinct characters.
	public static final int BPA_GROUP_SEQ_LENGTH =  4;

	public final static int PACKING_STEP_1 = 1;
	
	// Supplies the unique-id format configurations that isInValidRange and isInValidRangeContainer
	// match scanned codes against.
	private ConfigurationService configurationService;
	
	/** Persistent Layer - Data Access Objects */
	private IPDSystemUserAppDefaults pdSystemUserAppDefaults;
	private IPDPlant pdPlant;
	private IPDPackingNote pdPackingNote;
	private IPDRouteControl pdRouteControl;
	private IPDRouteControlBulkPacking pdRouteControlBulkPacking;
	private IPDUniqueItem pdUniqueItem;
	private IPDContainer pdContainer;
	private IPDUniqueItemRoute pdUniqueItemRoute;
	private IPDActiveStockLocation pdActiveStockLocation;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDActiveStockLocationReserve pdActiveStockLocationReserve;
	private IPDScan pdScan;
	private StockRoomService stockRoomService;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDReasonCode pdReasonCode;
	private IPDProduct pdProduct;
	private IPDStockTransaction pdStockTransaction;
	private IPDStockQuantity pdStockQuantity;
	private IPDStockRoom pdStockRoom;
	private IPDCustomer pdCustomer;
	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	private IPDHiveLog pdHiveLog;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDQualityGrade pdQualityGrade;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDStandardLocationPerProduct pdStandardLocationPerProduct;
	private IPDMatCarryUnit pdMatCarryUnit;
	private IPDRouteControlContainer pdRouteControlContainer;
	private IPDRouteControlBulkPackStop pdRouteControlBulkPackStop;
	private IPDMatCarryUnitContents pdMatCarryUnitContents;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDPlantProductSizeSettings pdPlantProductSizeSettings;
	private IPDProductSize pdproductSize;
	private IPDPLPCExtraInfo pdPLPCExtraInfo;
	private IPDContainerScan pdContainerScan;
	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private IPDPackingNoteLinePerDelScheme pdPackingNoteLinePerDelScheme;
	
	/** Delivery Service */
	private DeliveryService deliveryService;

	/** BL Objects */
	private Plant plant;
	// Filled by getBusinessUnit from the device's business unit code; it stays null when the code
	// cannot be resolved or loaded.
	private BusinessUnit businessUnit;
	
	/** SYSTEM SETTINGS **/
	private String settingsPasswordBPA;
	// These string settings are loaded by getConfiguration and sent unchanged to the device by
	// addResponseSystemSettings; one that fails to load keeps its previous value.
	private String settingsBPAShowStore;
	private String settingsBPAShowReturn;
	// Checked at login by isBPAGroupSeqSystemSettingValid, which reads it without a null check, so
	// getConfiguration must have run first.
	private String settingsBPAGroupSEQ;  
	private String settingsBPAShow2StepPack;
	
	// An int setting; if it never loads it keeps the field's current value, which is 0 on a fresh
	// instance, and is sent as that number.
	private int settingsBPAStoreFlow;
	
	// Set at the start of login from the plant's module list and reported to the device under the
	// MATTRANSPORT key.
	private boolean hasMatTransportModuleForCurrentPlant;
	
	// Each failing check returns a fresh response holding only an error code, in this order: app
	// version ("998"), module licence, group-sequence setting, then business unit. Only when all
	// pass are the user's stored defaults loaded and the settings attached.
	public BPASystemUserResponseDTO login(BPASystemUserRequestDTO bpaSystemUserRequestDTO) throws ServerArchipelException, WebServicesException {
		BPASystemUserResponseDTO response = new BPASystemUserResponseDTO();
		// True when the server's company short name matches the UNF customer code, ignoring case;
		// such installations skip the business unit requirement below.
		boolean customerUNF = CustomerCode.UNF.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		// Computed before the version check so the flag is set even on early returns, though it
		// reaches the device only through addResponseSystemSettings on success.
		hasMatTransportModuleForCurrentPlant = hasMatTransport(bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode()); 
		// *Step 1: We need to check if the appVersion is still compatible with the server
		if (!Version.isAndroidAppVersionCompatible(MobileAppCode.BPA, bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO().getAppVersion())) {
			// The version check comes before initializeComponents, so an outdated app is refused
			// without loading the plant or its settings.
			response.setErrorCode("998");
			return response;
		}
		
		// *Step 2: Initialize components
		this.initializeComponents(bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO());
		
		// *Step 3: Check if BulkPackingAssistant module is valid
		if(!hasBulkPackingAssistant(bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode())){
			// Plants without the BULKPACKINGASSISTANT module are refused after the plant itself
			// has loaded; an unknown plant code has already thrown ERR_LOGIN_002 inside
			// initializeComponents.
			response.setErrorCode("ERR_LOGIN_008");
			return response;
		}
		//*Step 3: Check BPA GROUPS - SEQ (Invalid Format)
		if (!isBPAGroupSeqSystemSettingValid()) {
			// Depends on initializeComponents having loaded settingsBPAGroupSEQ for this plant.
			response.setErrorCode("ERR_LOGIN_016");
			return response;
		}		
		// Step 3: Get Business Unit, can be null
		this.getBusinessUnit(bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO().getBusinessUnitCode());
		// The business unit is mandatory only for non-UNF installations with app version 1.05 or
		// higher. Example: version "1.06" with an unknown unit code gives ERR_LOGIN_017, while
		// "1.04", or an unparseable version (read as 1.0), lets login continue with a null
		// businessUnit.
		if(!customerUNF && businessUnit == null && getBPAVersion(bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO().getAppVersion()) >= 1.05
			) {
			response.setErrorCode("ERR_LOGIN_017");
			return response;
		}
		
		// Replaces the response built earlier with the user's stored app defaults for this system
		// user.
		response = pdSystemUserAppDefaults.getBPASystemUserInfo(bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO().getSystemUser());
		
		// A user with no stored defaults still logs in: the response echoes the submitted user and
		// password and sets left-handed operation off.
		if (response == null) {
			response = new BPASystemUserResponseDTO();
			response.setSystemUser(bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO().getSystemUser());
			response.setPassword(bpaSystemUserRequestDTO.getRestMobileDeviceInfoDTO().getPassword());
			response.setLeftHandedOperation(false);
		}
		
		//Step 4 : Set customer UNF boolean
		response.setCustomerUNF(customerUNF);
		//Step 5 : Add system settings to response
		addResponseSystemSettings(response);
		
		response.setAbssoluteVersion(AppServer.getInstance().getServerVersion(false, false));
		//None of the above, everything is OK
		response.setErrorCode("OK");
		return response;
	}

	// Valid only when the setting has exactly BPA_GROUP_SEQ_LENGTH characters, all different.
	// Example: "ABCD" passes; "AABC" has length 4 but only 3 distinct characters, so it fails;
	// "ABCDE" fails on length.
	private boolean isBPAGroupSeqSystemSettingValid() {
			return settingsBPAGroupSEQ.length() == BPA_GROUP_SEQ_LENGTH && settingsBPAGroupSEQ.chars().distinct().mapToObj(e -> (char) e).collect(Collectors.toList()).size() == BPA_GROUP_SEQ_LENGTH;
	}

	// Builds the key/value map the device reads; string settings that failed to load go in as
	// null, and the int and boolean values are turned into their string form.
	private void addResponseSystemSettings(BPASystemUserResponseDTO response) {
		Map<String,String> settings = new HashMap<>();
		settings.put("SETTINGSPASSWORDBPA",settingsPasswordBPA);
		settings.put("BPASHOWSTORE",settingsBPAShowStore);		
		settings.put("BPASHOWRETURN",settingsBPAShowReturn);
		settings.put("BPASHOW2STEPPACK",settingsBPAShow2StepPack);
		settings.put("BPASTOREFLOW",Integer.toString(settingsBPAStoreFlow));
		settings.put(ABSModules.MATTRANSPORT.toString(), Boolean.toString(hasMatTransportModuleForCurrentPlant));
		
		response.setSystemSettings(settings);
	}

	/**
	 * Method that loads the plant and the BPA system settings
	 * @param deviceInfoDTO
	 * @throws WebServicesException 
	 */
	private void initializeComponents(RestMobileDeviceInfoDTO deviceInfoDTO) throws WebServicesException{
		// The plant must load first because getConfiguration reads every setting for that plant.
		this.getPlant(deviceInfoDTO.getPlantCode());
		this.getConfiguration();
	}

	// Never throws: a code that cannot be resolved or loaded leaves businessUnit null, and callers
	// test for null instead of catching.
	private void getBusinessUnit(String businessUnitCode) {
		try {
			businessUnit = new BusinessUnit(HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", businessUnitCode));
			pdBusinessUnit.loadInfo(businessUnit);
		} catch (Exception e) {
			businessUnit = null;
		}
	}

	private boolean hasBulkPackingAssistant(String plantCode) {
		return AppServer.getInstance().hasModuleForPlant(plantCode, ABSModules.BULKPACKINGASSISTANT);
	}
	
	private boolean hasMatTransport(String plantCode) {
		return AppServer.getInstance().hasModuleForPlant(plantCode, ABSModules.MATTRANSPORT);
	}

	/**
	 * Method that loads part of needed system settings for BPA
	 */
	@SuppressWarnings("javadoc")
	private void getConfiguration() {
		// Each setting is read in its own try block, so one missing or failing setting is logged
		// and does not stop the rest from loading.
		try {
			settingsPasswordBPA = AppServer.getInstance().getStringSettingValue(plant, "SETTINGSPASSWORDBPA");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		try {
			settingsBPAShowStore = AppServer.getInstance().getStringSettingValue(plant, "BPASHOWSTORE");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		try {
			settingsBPAShowReturn = AppServer.getInstance().getStringSettingValue(plant, "BPASHOWRETURN");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		try {
			settingsBPAStoreFlow = AppServer.getInstance().getIntSettingValue(plant, "BPASTOREFLOW");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		try {
			settingsBPAShow2StepPack = AppServer.getInstance().getStringSettingValue(plant, "BPASHOW2STEPPACK");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		try {
			settingsBPAGroupSEQ = AppServer.getInstance().getStringSettingValue(plant, "BPAGROUPSEQ");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

	}

	/** Method that loads the Plant (current plant where BPA app is running) */
	private void getPlant(String plantCode) throws WebServicesException{
		// Any failure, whether an unknown plant code or a failed load, becomes
		// WebServicesException "ERR_LOGIN_002". That also holds when scan or store methods call
		// this, not just during login.
		try {
			long plantId = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plantCode);
			plant = new Plant(plantId);
			pdPlant.loadInfo(plant);
		} catch (Exception e) {
			throw new WebServicesException("ERR_LOGIN_002");
		}
	}
	
	/**
	 * Method that loads a collection of delivery days for bulk packing assistant
	 * @param deliveryDayRequestDTO
	 * @return
	 * @throws ServerArchipelException
	 */
	public BPADeliveryDaysResponseDTO getDeliveryDaysForBPA(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws ServerArchipelException{
		// Passes the plant code straight to the data layer; unlike the step-packing variant it
		// does not resolve a plant id first.
		BPADeliveryDaysResponseDTO paResponse = new BPADeliveryDaysResponseDTO();
		List<BPADeliveryDayDTO> deliveryDaysList = pdPackingNote.getDeliveryDaysForBPA(deliveryDayRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		paResponse.setDeliveryDayList(deliveryDaysList);
		paResponse.setErrorCode("OK");
		return paResponse;
	}

	/**
	 * Method that loads Delivery Days for step 1 (pack 1)  or step 2 (pack 2)
	 * @param deliveryDayRequestDTO
	 * @return
	 * @throws ServerArchipelException
	 */
	public BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws ServerArchipelException{
		BPADeliveryDaysResponseDTO paResponse = new BPADeliveryDaysResponseDTO();
		// Resolves the device's plant code to its id, then asks for delivery days of the requested
		// packing step.
		long plantId = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", deliveryDayRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		List<BPADeliveryDayDTO> deliveryDaysList = pdPackingNote.getDeliveryDaysForStepPacking(plantId, deliveryDayRequestDTO.getPackingStep());
		paResponse.setDeliveryDayList(deliveryDaysList);
		paResponse.setErrorCode("OK");
		return paResponse;
	}
	
	/**
	 * Method that loads all a collection of Route Control DTO's, which are valid for BPA
	 * @param routeControlRequestDTO
	 * @return
	 * @throws ServerArchipelException
	 */
	public BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO routeControlRequestDTO) throws ServerArchipelException {
		BPARouteControlsResponseDTO response = new BPARouteControlsResponseDTO();
		long plantId = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", routeControlRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		List<BPARouteControlDTO> routeControlsList = pdRouteControl.getRouteControlsForBPA(plantId, routeControlRequestDTO.getRouteControlDate());
		response.setRouteControlsList(routeControlsList);
		response.setErrorCode("OK");
		return response;
	}
	
	/**
	 * Method that loads all a collection of Route Control DTO's, which are valid for BPA STEP Packing
	 * @param routeControlRequestDTO
	 * @return
	 * @throws ServerArchipelException
	 */
	public BPARouteControlsResponseDTO getRouteControlsForStepPacking(BPARouteControlRequestDTO routeControlRequestDTO) throws ServerArchipelException {
		BPARouteControlsResponseDTO response = new BPARouteControlsResponseDTO();
		long plantId = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", routeControlRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		List<BPARouteControlDTO> routeControlsList = pdRouteControl.getRouteControlsForStepPacking(plantId, routeControlRequestDTO.getRouteControlDate(),routeControlRequestDTO.getPackingStep());
		response.setRouteControlsList(routeControlsList);
		response.setErrorCode("OK");
		return response;
	}
	
	/**
	 * Method that prepares the route for bulk packing and returns its bulk packing lines
	 * @param bulkPackingRequestDTO
	 * @return
	 * @throws ServerArchipelException
	 */
	public BPABulkPackingLineReponseDTO getBulkPackingLines(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		// Runs the route preparation on every call, before the lines are read, so the returned
		// list reflects the prepared state.
		pdRouteControlBulkPacking.prepareRouteForBulkPacking(bulkPackingRequestDTO.getRouteControlId());
		BPABulkPackingLineReponseDTO response = new BPABulkPackingLineReponseDTO();
		response.setRcBulkPackingList(pdRouteControlBulkPacking.getBulkPackingProducts(bulkPackingRequestDTO.getRouteControlId()));
		// The route counts as finished when its bulk packing status equals 3.
		response.setRouteFinished(pdRouteControlExtraInfo.getRouteBulkPackingStatus(bulkPackingRequestDTO.getRouteControlId()) == 3 ? true : false);
		response.setErrorCode("OK");
		return response;
	}
	
	public BPABulkPackingLineReponseDTO getBulkPackingLogoMats(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		// Here preparation is skipped when the status is already 3, and finished-ness comes from
		// isPack1Finished rather than from that status.
		int routeStatus = pdRouteControlExtraInfo.getRouteBulkPackingStatus(bulkPackingRequestDTO.getRouteControlId());
		if(routeStatus != 3) {
			pdRouteControlBulkPacking.prepareRouteForBulkPacking(bulkPackingRequestDTO.getRouteControlId());
		}
		BPABulkPackingLineReponseDTO response = new BPABulkPackingLineReponseDTO();
		response.setRcBulkPackingList(pdRouteControlBulkPacking.getBulkPackingLogoMats(bulkPackingRequestDTO.getRouteControlId()));
		// Reports whether pack step 1 is done for this route, not the overall bulk packing status.
		response.setRouteFinished(pdRouteControlBulkPacking.isPack1Finished(bulkPackingRequestDTO.getRouteControlId()));
		response.setErrorCode("OK");
		return response;
	}
	
	public BPABulkPackingLineReponseDTO getBulkPackingLinesForBPA2(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		// Stop records for the second packing step are created only once per route control; later
		// calls reuse them.
		if(!pdRouteControlBulkPackStop.existsRecordsForSelectedRoute(bulkPackingRequestDTO.getRouteControlId())) {
			pdRouteControlBulkPackStop.insertDataForRouteControlBulkPackStop(bulkPackingRequestDTO.getRouteControlId());
		}
		BPABulkPackingLineReponseDTO response = new BPABulkPackingLineReponseDTO();
		response.setRcBulkPackingList(pdRouteControlBulkPackStop.getBulkPackingProductsForBPA2(bulkPackingRequestDTO.getRouteControlId()));
		response.setRouteFinished(pdRouteControlExtraInfo.getRouteBulkPackingStatus(bulkPackingRequestDTO.getRouteControlId()) == 3);
		response.setErrorCode("OK");
		return response;
	}
	
	/**
	 * Method that handles USER SCAN flow
	 * 2 type of scans can be done on this method
	 * 1. Item prepared for PACKING STEP
	 * 2. Item coming from STEP 2 pack
	 * @param scanMatRequestDTO
	 * @return
	 * @throws ServerArchipelException
	 * @throws WebServicesException 
	 */
	public BPAScanMatResponseDTO scanMat(BPAScanMatRequestDTO scanMatRequestDTO) throws ServerArchipelException, WebServicesException {
		UniqueItemPool uip = this.pdUniqueItem.getUniqueItemForScanMatStorage(scanMatRequestDTO.getIdCode(),false);
		
		// A scan goes to the step-packing path only when the global BPASHOW2STEPPACK setting is
		// on, the request is not a location check, and the mat counts as type 2 or 3 under
		// isMatType2Or3. Every other case, including an unknown code (uip null), goes through
		// scanMatType1.
		if(AppServer.getBooleanSettingValue("BPASHOW2STEPPACK") && !scanMatRequestDTO.isLocationCheck() && isMatType2Or3(uip)) {
			return scanMatForStepPacking(uip);
		} else {
			return scanMatType1(scanMatRequestDTO,uip);
		}
	}
	
	// Validates the mat, works out its outbound route, and finds or reserves a hive location for
	// that route. For a location check it instead reports where the mat already sits.
	private BPAScanMatResponseDTO scanMatType1(BPAScanMatRequestDTO scanMatRequestDTO, UniqueItemPool uip) throws ServerArchipelException, WebServicesException {
		BPAScanMatResponseDTO response = new BPAScanMatResponseDTO();

		// Records the first failing rule as an error code on the response instead of throwing.
		this.validateIdCode(uip, response,scanMatRequestDTO.isLocationCheck());
		
		// On any validation code, including the LOC_CHECK codes, returns at once; when the item
		// exists, its id, customer name and product description go along so the device can show
		// which mat was rejected.
		if(response.getErrorCode() != null) {
			if(uip != null) {
				response.setUniqueItemId(uip.getID());
				response.setCustomer(uip.getPlpc().getCustomer().getName());
				response.setProduct(uip.getProduct().getDescription());
			}
			return response; 
		}

		// Loads the plant because getUniqueItemRoute reads plant.getID().
		this.getPlant(scanMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());

		Date currentDate = new Date(System.currentTimeMillis());
		// Works out the route from plant, customer, delivery point, department, merchandise type
		// and today's date.
		UniqueItemRoute uir = this.getUniqueItemRoute(uip,currentDate);

		ActiveStockLocation reservedLocation = null;
		// A location check skips the reservation lookup, so reservedLocation stays null.
		if(!scanMatRequestDTO.isLocationCheck()) {
			reservedLocation = pdActiveStockLocation.getReservedLocationForRetourRoute(uir.getPlannedOutRoute().getID());
		}

		// Reserves locations when none is reserved yet for the route. In a location check this
		// happens only for products with active stock type 2.
		if((!scanMatRequestDTO.isLocationCheck() || (scanMatRequestDTO.isLocationCheck() && uip.getProduct().getBulkPackingActiveStockType() == 2)) && reservedLocation == null) {
			// With no planned route control, 0 is passed as its id.
			int qtyNeededTotal = this.pdActiveStockLocation.determineTheExpectedMatsToBePutAway(uir.getPlannedRouteControl() != null ? uir.getPlannedRouteControl().getID() : 0);
			int qtyAlreadyInHive = this.pdActiveStockLocation.determineTheMatsAlreadyInHive(uir.getPlannedOutRoute().getID());
			// Reserves only the shortfall between expected mats and mats already stored for the
			// route. Example: 10 expected and 7 in the hive gives 3.
			int qtyToReserve = qtyNeededTotal - qtyAlreadyInHive;
			// Reserves at least one location. Example: 5 expected and 6 already stored gives -1,
			// raised to 1, so the current mat still gets a place.
			qtyToReserve = qtyToReserve <= 0 ? 1 : qtyToReserve;

			pdActiveStockLocation.reserveStockLocations(uir.getPlannedOutRoute().getID(), qtyToReserve);

			reservedLocation = pdActiveStockLocation.getReservedLocationForRetourRoute(uir.getPlannedOutRoute().getID());
		}

		
		// A normal scan needs a reserved location even after the reservation attempt; a location
		// check goes on without one.
		if(reservedLocation == null && !scanMatRequestDTO.isLocationCheck()) {
			response.setErrorCode("ERR_SCAN_012");
			return response;		
		}

		response.setUniqueItemId(uip.getID());
		// -1 tells the device there is no planned outbound route control.
		response.setCurrentRouteControlID(uir.getPlannedOutRouteControl() != null ? uir.getPlannedOutRouteControl().getID() : -1);
		
		// A normal scan returns the reserved location the mat should go to.
		if (reservedLocation != null && !scanMatRequestDTO.isLocationCheck()) {
			response.setActiveStockLocationId(reservedLocation.getID());
			response.setSection(reservedLocation.getSection());
			response.setLocation(reservedLocation.getLocation());
		} else if(scanMatRequestDTO.isLocationCheck()){
			// A location check returns location id 0 plus the section and location the mat already
			// occupies, if any.
			response.setActiveStockLocationId(0);
			if(uip.getActiveStockLocation() != null) {
				response.setSection(uip.getActiveStockLocation().getSection());
				response.setLocation(uip.getActiveStockLocation().getLocation());
			}
		}

		response.setCustomer(uip.getPlpc().getCustomer().getName());
		response.setProduct(uip.getProduct().getDescription());
		

		// Any path that reaches this point ends with "OK".
		if(!scanMatRequestDTO.isLocationCheck() || response.getErrorCode() == null) {
			response.setErrorCode("OK");
		}
		
		return response;
	}
	
	// Decides whether a pool mat belongs to the step-packing flow. It needs the customer product
	// list's extra info, and is then true when the specific type is 2, when the specific type is 0
	// and the product's active stock type is 2, or when the product's active stock type is 3.
	// Example: specific 0 with product type 1 gives false; specific 1 with product type 3 gives
	// true.
	private boolean isMatType2Or3(UniqueItemPool uip) {
		if(uip != null) {
			PLPCExtraInfo plpcExtraInfo = uip.getPlpc().getPlpcExtraInfo();
			// With no extra info record the result is false, even for a product of active stock
			// type 3.
			return plpcExtraInfo != null &&
					((((plpcExtraInfo.getSpecificBulkPackingType() == 0) && 
						  (uip.getProduct().getBulkPackingActiveStockType() == 2)) || 
						plpcExtraInfo.getSpecificBulkPackingType() == 2) || 
						(uip.getProduct().getBulkPackingActiveStockType() == 3));
		} else {
			return false;
		}
	}

	// Step-packing scan: the mat must match a package-type-1 code format, have a location assigned
	// as a pool mat, and not already be stored in a hive location.
	private BPAScanMatResponseDTO scanMatForStepPacking(UniqueItemPool uip) throws ServerArchipelException {
		BPAScanMatResponseDTO response = new BPAScanMatResponseDTO();

		String idCode = uip.getPrimaryID();
		
		// Mark the response as a pool item scan (step packing)
		response.setScanPoolItem(true);
		
		// Checks the primary id of the item found, not the raw scanned text.
		if(!isInValidRange(idCode)) {
			response.setErrorCode("ERR_SCAN_001");		
			return response;
		}

		// Location assigned to the pool mat
		ActiveStockLocation activeStockLocation = this.pdActiveStockLocation.getActiveStockLocationsForPoolMat(uip.getID());
		
		if(activeStockLocation == null) {
			response.setErrorCode("ERR_SCAN_012");	
			return response;
		}
		
		// Checking where the item is stored
		if(this.pdUniqueItem.isUniqueItemStoredInActiveStockLocation(uip.getID())) {
			// An already stored mat returns ERR_SCAN_004 together with its current section and
			// location.
			this.fillActiveStockLocationInfo(uip, response);
			response.setErrorCode("ERR_SCAN_004");		
			return response;
		}		
		
		// After everything is OK, we have items, that are passed for 1st Step packing
		response.setUniqueItemId(uip.getID());

		response.setActiveStockLocationId(activeStockLocation.getID());

		response.setLocation(activeStockLocation.getLocation());
		
		response.setSection(activeStockLocation.getSection());
				
		// An empty customer name is sent when the product list entry has no customer.
		response.setCustomer(uip.getPlpc().getCustomer() != null ? uip.getPlpc().getCustomer().getName() : "");
		
		response.setProduct(uip.getProduct().getDescription());
		

		response.setErrorCode("OK");
		
		return response;
	}
	
	// Uses the loaded plant, so getPlant must have run earlier in the same call. The final "N"
	// argument is passed on unchanged.
	private UniqueItemRoute getUniqueItemRoute(UniqueItemPool uip,Date currentDate) throws ServerArchipelException {
		return this.pdUniqueItemRoute.determineDeliveryDateRouteSoil(plant.getID(), uip.getPlpc().getCustomer().getID(),
				uip.getDistributionPoint().getDeliveryPoint().getID(), uip.getDepartment().getID(),
				uip.getProduct().getTypeOfMerchandise(), currentDate,
				uip.getPlpc().getID(), uip.getDistributionPointID(), "N");
	}
	
	// Sets at most one error code, the first rule that fails, in this order: item exists, code
	// format, related customer, location-check handling, active stock type 1, not already stored,
	// not quit, then status. It leaves the code null when the mat may be stored.
	public void validateIdCode(UniqueItemPool uip, BPAScanMatResponseDTO response, boolean locationOccupiedWs) throws ServerArchipelException {
		if (uip == null) {
			response.setErrorCode("ERR_SCAN_002");
		} else {
			String idCode = uip.getPrimaryID();	
			PLPCExtraInfo plpcExtraInfo = uip.getPlpc().getPlpcExtraInfo();
			// The code must match a package-type-1 unique-id configuration; see isInValidRange.
			if(!isInValidRange(idCode)) {
				response.setErrorCode("ERR_SCAN_001");
			} else if(uip.getRelatedCustomer() == null) {
				response.setErrorCode("ERR_SCAN_013");		
			} else if(locationOccupiedWs && (((uip.getProduct().getBulkPackingActiveStockType() == 2) && 
					(plpcExtraInfo == null || plpcExtraInfo.getSpecificBulkPackingType() == 0)) || 
					(plpcExtraInfo != null && plpcExtraInfo.getSpecificBulkPackingType() == 2))) {
				// In a location check, mats of active stock type 2 (specific type absent or 0) or
				// of specific type 2 get LOC_CHECK_001 with their current location when stored, or
				// LOC_CHECK_002 when not stored.
				if(uip.getActiveStockLocation() != null) {
					this.fillActiveStockLocationInfo(uip, response);
					response.setErrorCode("LOC_CHECK_001");
				}else {
					response.setErrorCode("LOC_CHECK_002");
				}
			} else if(uip.getProduct().getBulkPackingActiveStockType() != 1) {
				response.setErrorCode("ERR_SCAN_003");		
			} else if(uip.getActiveStockLocation() != null) {
				this.fillActiveStockLocationInfo(uip, response);
				response.setErrorCode("ERR_SCAN_004");		
			} else if(this.pdUniqueItem.isLogoMatQuit(idCode)) {
				response.setErrorCode("ERR_SCAN_005");		
			} else if (!"20".equals(uip.getStatus().getCode()) && !"30".equals(uip.getStatus().getCode())) {
				// Accepts only status codes "20" and "30"; for any other status the description
				// goes back so the device can show it.
				response.setLogoMatStatusDesc(uip.getStatus().getDescription());
				response.setErrorCode("ERR_SCAN_006");	
			}
		}
	}
	

	// Reloads the section and location of the mat's current location by id; the caller must have
	// checked that the location is not null.
	private void fillActiveStockLocationInfo(UniqueItemPool uip, BPAScanMatResponseDTO response) throws ServerArchipelException {
		ActiveStockLocation ac = this.pdActiveStockLocation.getSectionAndLocation(uip.getActiveStockLocation().getID());
		
		response.setActiveStockLocationId(ac.getID());

		response.setSection(ac.getSection());

		response.setLocation(ac.getLocation());
	}

	// True when any unique-id configuration of package type 1 accepts the code under its own
	// format. No configurations at all rejects every code.
	private boolean isInValidRange(String idCode) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Package type 1 is the configuration set used for mat codes here; container codes use
		// type 3 in isInValidRangeContainer.
		sc.addCondition("packageType",SelectionCriteria.EQUAL,1,SelectionCriteria.AND);
		
		List<UniqueIdConfiguration> idCodeRanges = configurationService.getAllUniqueIdConfigurations(sc);
		
		// A null or empty configuration list gives false, so every scan then fails with
		// ERR_SCAN_001.
		if(idCodeRanges == null || idCodeRanges.isEmpty()) {
			return false;
		}else {
			return idCodeRanges.stream()
					.anyMatch(uiConf -> uiConf.doesMatchConfiguration(uiConf.getFormat(),idCode));
		}
	}

	// Same matching as isInValidRange, but against package-type-3 configurations, used for
	// container codes in scanRouteControlContainer.
	private boolean isInValidRangeContainer(String idCode) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("packageType",SelectionCriteria.EQUAL,3,SelectionCriteria.AND);

		List<UniqueIdConfiguration> idCodeRanges = configurationService.getAllUniqueIdConfigurations(sc);

		if(idCodeRanges == null || idCodeRanges.isEmpty()) {
			return false;
		}else {
			return idCodeRanges.stream()
					.anyMatch(uiConf -> uiConf.doesMatchConfiguration(uiConf.getFormat(),idCode));
		}
	}

	// Only checks a scan against a bulk packing line and returns a code; it changes no records.
	public BPAScanCustomerLogoMatResponseDTO scanCustomerLogoMat(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws ServerArchipelException {
		BPAScanCustomerLogoMatResponseDTO response = new BPAScanCustomerLogoMatResponseDTO();
		UniqueItemPool ui = null;
		
		// The scanned code may belong to a hive location; if a mat is stored there, that mat's
		// code is checked instead.
		ActiveStockLocation activeStockLocation = pdActiveStockLocation.getActiveStockLocationByUniqueID(bpaScanCustomerLogoMatRequestDTO.getIdCode());
		if(activeStockLocation != null) {
			ui = pdUniqueItem.getUniqueItemStoredInActiveStockLocation(activeStockLocation.getID());
		}
		
		// The mat's own primary id is used when it was found through its location; otherwise the
		// scanned code is checked as is.
		String idCode = (ui != null) ? ui.getPrimaryID() : bpaScanCustomerLogoMatRequestDTO.getIdCode();
		// Scan type 104 is returned when the mat was found through a hive location, 8 when the
		// code was taken as scanned; the device sends this back later as the scan type.
		response.setScanType(ui != null ? 104L : 8L);
		response.setMatIdCode(idCode);
		// The checks are ordered: match for this line gives OK, a code belonging to a different
		// line gives ERR_SCAN_007, an already scanned code gives ERR_SCAN_011, anything else gives
		// ERR_SCAN_008.
		if(this.pdRouteControlBulkPacking.isCorrectScannedIDCodeForRouteControlBulkPacking(idCode,bpaScanCustomerLogoMatRequestDTO.getBulkPackingLineID())) {
			response.setErrorCode("OK");
		}else if(this.pdRouteControlBulkPacking.isDifferentScannedIDCodeForRouteControlBulkPacking(idCode,bpaScanCustomerLogoMatRequestDTO.getBulkPackingLineID())) {
			response.setErrorCode("ERR_SCAN_007");			
		} else if(this.pdUniqueItem.isIDCodeAlreadyScannedForBPA(idCode)){
			response.setErrorCode("ERR_SCAN_011");
		} else {
			response.setErrorCode("ERR_SCAN_008");
		}
		return response;
	}
	
	// Checks a mat scanned for a pack-2 stop. A mat that belongs to the stop and is not yet in a
	// carry unit gets OK with its id. The rest are sorted into undo offers (ERR_SCAN_015), a check
	// against the previously packed line, replacement handling, or errors.
	public BPAScanMatsForPack2ResponseDTO scanMatsForPack2(BPAScanMatsForPack2RequestDTO bpaScanMatsForPack2RequestDTO) throws ServerArchipelException, WebServicesException {
		BPAScanMatsForPack2ResponseDTO response = new BPAScanMatsForPack2ResponseDTO();
		getPlant(bpaScanMatsForPack2RequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		RouteControlBulkPackStop routeControlBulkPackStop = pdRouteControlBulkPackStop.getRouteControlBulkPackingStopByID(bpaScanMatsForPack2RequestDTO.getBulkPackingLineID());
		
		// The format check comes before any item lookup, so a bad code never reaches the database
		// queries.
		if(!isInValidRange(bpaScanMatsForPack2RequestDTO.getIdCode())) {
			response.setErrorCode("ERR_SCAN_001");
			return response;
		}
		
		// -1 as the id asks the lookup to search by code within this stop.
		UniqueItem uip = this.pdUniqueItem.getUniqueItemForCurrentBulkPackStop(bpaScanMatsForPack2RequestDTO.getIdCode(),-1, routeControlBulkPackStop);
		
		if(uip != null) {
			// A mat already in a carry unit cannot be packed again; the branches below decide
			// whether to offer an undo instead.
			if(pdMatCarryUnitContents.existsMatCarryUnitContentsForUniqueItemID(uip.getID())) {
				// ERR_SCAN_015 returns the item id so the device can offer undoMatScan for this
				// line.
				if(pdRouteControlBulkPackStop.canUndoMatScan(uip.getID(),bpaScanMatsForPack2RequestDTO.getBulkPackingLineID())){
					response.setErrorCode("ERR_SCAN_015");
					response.setUniqueItemID(uip.getID());
				}else if(bpaScanMatsForPack2RequestDTO.getPreviousBulkPackingLineID() > 0) {
					// When the device sends a previous line id, the mat may belong to that line,
					// so the check is passed on and its response replaces this one.
					response = scanMatsForPack2CheckUndoLastLine(bpaScanMatsForPack2RequestDTO);
				}else {
					response.setErrorCode("ERR_SCAN_011");
				}
			}else {
				response.setErrorCode("OK");
				response.setUniqueItemID(uip.getID());
			}
		}else if(bpaScanMatsForPack2RequestDTO.getPreviousBulkPackingLineID() > 0){
				// A mat that is not part of this stop is first checked against the previous line
				// when one is given.
				response = scanMatsForPack2CheckUndoLastLine(bpaScanMatsForPack2RequestDTO);
		}else {
			// With no previous line, the mat is treated as a possible replacement for this stop.
			response = scanMatsForPack2Replacement(bpaScanMatsForPack2RequestDTO,routeControlBulkPackStop); 
		}
		return response;
	}
	
	// Packs a mat that scanMatsForPack2 accepted: it writes the carry-unit contents, adds one to
	// the stop's packed count, moves the mat to stay 47, records a scan, adds one to the matching
	// packing note line and clears the mat's hive location. It does no null checks, so an unknown
	// container code or item id throws.
	public BPAProcessScanMatForPack2ResponseDTO processScanMatForPack2(BPAProcessScanMatForPack2RequestDTO bpaProcessScanMatForPack2RequestDTO) throws ServerArchipelException, WebServicesException {
		BPAProcessScanMatForPack2ResponseDTO response = new BPAProcessScanMatForPack2ResponseDTO();
		getPlant(bpaProcessScanMatForPack2RequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		Container container = this.pdContainer.getContainerByIDCodeForBPA(bpaProcessScanMatForPack2RequestDTO.getContainerIDCode());
		RouteControlBulkPackStop routeControlBulkPackStop = pdRouteControlBulkPackStop.getRouteControlBulkPackingStopByID(bpaProcessScanMatForPack2RequestDTO.getRouteControlBulkPackLineID());
		UniqueItem uip = this.pdUniqueItem.getUniqueItemForCurrentBulkPackStop("",bpaProcessScanMatForPack2RequestDTO.getUniqueItemID(), routeControlBulkPackStop);
	
		// Links the mat to the container; the container id doubles as the mat carry unit id.
		MatCarryUnitContents matCarryUnitContents = new MatCarryUnitContents();
		matCarryUnitContents.setUniqueItemLink(new UniqueItemLink(uip.getID()));
		matCarryUnitContents.setMatCarryUnit(new MatCarryUnit(container.getID()));
		matCarryUnitContents.setMatIdCode(uip.getPrimaryID());
		matCarryUnitContents.setStop(routeControlBulkPackStop.getStop());
		matCarryUnitContents.setRouteControlBulkPackStop(routeControlBulkPackStop);
		pdMatCarryUnitContents.create(matCarryUnitContents);
		
		// Writes the loaded packed count plus one rather than adding in the database, so the stop
		// record read just above is the base. Example: 3 loaded, 4 written.
		pdRouteControlBulkPackStop.updateColumn("ROUTECONTROLBULKPACKSTOP", "ROUTECONTROLBULKPACKSTOP_ID", routeControlBulkPackStop.getID(), 
				"QUANTITYPACKED",routeControlBulkPackStop.getQuantityPacked() + 1,2);

		// Must run before the scan record, which copies the item's in-memory stay and previous
		// stay.
		setUniqueItemStay(uip,47);
		
		// Transaction type 105; the container's primary id goes into the scan's batch number.
		createScanRecordForScanMat(uip, container.getPrimaryID() , 105L, bpaProcessScanMatForPack2RequestDTO.getRestMobileDeviceInfoDTO());
		
		// Adds one to whichever packing note line setQuantityToPackingNoteLine picks for the stop.
		setQuantityToPackingNoteLine(routeControlBulkPackStop,1);
		
		// Clears the link to the hive location, since the mat has left the hive for the container.
		pdUniqueItem.updateColumn("UNIQUEITEM","ACTIVESTOCKLOCATION_ID", uip.getID(), null,2);
		
		response.setErrorCode("OK");
		
		return response;
	}

	// Checks a mat against the previous line. If it is in that line's carry unit it gets
	// ERR_SCAN_018 with its id. Otherwise it is looked up in the plant and, unless it already sits
	// in a carry unit, judged as a replacement for the current line.
	private BPAScanMatsForPack2ResponseDTO scanMatsForPack2CheckUndoLastLine(BPAScanMatsForPack2RequestDTO bpaScanMatsForPack2RequestDTO) throws ServerArchipelException, WebServicesException {
		BPAScanMatsForPack2ResponseDTO response =  new BPAScanMatsForPack2ResponseDTO();
		getPlant(bpaScanMatsForPack2RequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		RouteControlBulkPackStop routeControlBulkPackStop = pdRouteControlBulkPackStop.getRouteControlBulkPackingStopByID(bpaScanMatsForPack2RequestDTO.getPreviousBulkPackingLineID());
		// Looks for the scanned code among the carry-unit contents of the previous line.
		UniqueItem uip = this.pdMatCarryUnitContents.getUniqueItemForBPALine(bpaScanMatsForPack2RequestDTO.getIdCode(), routeControlBulkPackStop.getID()); 
		
		// ERR_SCAN_018 returns the id so the device can act on the mat packed on the previous
		// line.
		if(uip != null) {
			response.setErrorCode("ERR_SCAN_018");
			response.setUniqueItemID(uip.getID());
		}else {
			// This lookup is tied to the previous line id; it relies on plant, which getPlant
			// loaded above.
			uip = getUniqueItemFromBusinessUnit(bpaScanMatsForPack2RequestDTO.getIdCode(),bpaScanMatsForPack2RequestDTO.getPreviousBulkPackingLineID());
			// A mat found in any carry unit is refused as already scanned; a mat not found at all
			// still goes on to replacement handling, which reports ERR_SCAN_002 if the code is
			// unknown.
			if (uip != null && this.pdMatCarryUnitContents.existsMatCarryUnitContentsForUniqueItemID(uip.getID())) {
				response.setErrorCode("ERR_SCAN_011");
			}else {
				// Replacement is judged against the current line, not the previous one.
				RouteControlBulkPackStop originalRouteControlBulkPackStop = pdRouteControlBulkPackStop.getRouteControlBulkPackingStopByID(bpaScanMatsForPack2RequestDTO.getBulkPackingLineID());
				if(originalRouteControlBulkPackStop != null) {
					response = scanMatsForPack2Replacement(bpaScanMatsForPack2RequestDTO, originalRouteControlBulkPackStop);
				}else {
					response.setErrorCode("ERR_SCAN_002");
				}
			}
		}
		return response;
	}
	
	// Decides whether a mat from outside the stop may replace one of its mats. Already packed mats
	// get the undo or already-scanned codes; otherwise the stop customer's current product list
	// entry for the mat's product, size and finishing must exist before
	// getErrorCodeForReplacementMat rules on it.
	private BPAScanMatsForPack2ResponseDTO scanMatsForPack2Replacement(BPAScanMatsForPack2RequestDTO bpaScanMatsForPack2RequestDTO,RouteControlBulkPackStop routeControlBulkPackStop) throws ServerArchipelException {
		BPAScanMatsForPack2ResponseDTO response =  new BPAScanMatsForPack2ResponseDTO();
		// Reads the plant loaded by the calling method.
		UniqueItem uip = this.pdUniqueItem.getUniqueItemByCodeForBPA(bpaScanMatsForPack2RequestDTO.getIdCode(),plant.getID());
		if(uip != null) {
			// Same undo-or-refuse split as in scanMatsForPack2.
			if(pdMatCarryUnitContents.existsMatCarryUnitContentsForUniqueItemID(uip.getID())) {
				if(pdRouteControlBulkPackStop.canUndoMatScan(uip.getID(),bpaScanMatsForPack2RequestDTO.getBulkPackingLineID())){
					response.setErrorCode("ERR_SCAN_015");
					response.setUniqueItemID(uip.getID());
				}else {
					response.setErrorCode("ERR_SCAN_011");
				}
			}else {
				// Looks for the entry valid today for the stop's customer with the mat's own
				// product, size and finishing method.
				ProductListPerCustomer plpc = this.pdProductListPerCustomer.getProductListPerCustomerForIssue(new Date(System.currentTimeMillis()), routeControlBulkPackStop.getStop().getCustomer().getID(), 
						uip.getProduct().getID(),uip.getSizeDefinition().getID(),uip.getFinishingMethod().getID());
				if(plpc != null){
					response.setUniqueItemID(uip.getID());
					response.setErrorCode(getErrorCodeForReplacementMat(plpc,routeControlBulkPackStop,uip));
				}else {
					// ERR_SCAN_016 means the stop's customer has no product list entry for this
					// mat's article.
					response.setErrorCode("ERR_SCAN_016");
				}
			}
		}else {
			response.setErrorCode("ERR_SCAN_002");
		}
		return response;
	}
	
	// Returns ERR_SCAN_014 when the mat's type fits the stop type and ERR_SCAN_017 otherwise;
	// ERR_SCAN_019 overrides both when the stop is already fully packed. It first loads the
	// product's active stock type and the entry's specific type into the passed plpc, changing
	// that object.
	private String getErrorCodeForReplacementMat(ProductListPerCustomer plpc,RouteControlBulkPackStop routeControlBulkPackStop, UniqueItem uip) throws ServerArchipelException {
		String errorCode = "ERR_SCAN_017";
		Customer relatedCustomer = null;
		// Attaches a fresh extra-info object so the specific type can be set on it just below.
		plpc.setPlpcExtraInfo(new PLPCExtraInfo(plpc.getID()));
		plpc.getProduct().setBulkPackingActiveStockType(pdProduct.getBulkPackingActiveStockType(plpc.getProduct().getID()));
		plpc.getPlpcExtraInfo().setSpecificBulkPackingType(pdPLPCExtraInfo.getSpecificBulkPackingType(plpc.getID()));
		// Route Control Bulk Packing Stop - Type 3
		if(routeControlBulkPackStop.getType() == 3) {
			// Type-3 stops accept only type-3 mats, with no customer check.
			if(isMatType3(plpc)){
				errorCode = "ERR_SCAN_014";
			}
		// Route Control Bulk Packing Stop - Type 2	
		}else if (routeControlBulkPackStop.getType() == 2) {
			// Type-2 stops accept type-2 mats only when the stop customer's related customer is
			// the mat's related customer; type-3 mats are accepted regardless.
			relatedCustomer = pdCustomer.getCustomerRelatedInfo(routeControlBulkPackStop.getStop().getCustomer().getID());
			// The related customer is compared by id, so a stop customer without related info
			// (null) refuses type-2 mats.
			if((isMatType2(plpc) && relatedCustomer != null && relatedCustomer.getID() == uip.getRelatedCustomer().getID()) || isMatType3(plpc)){
				errorCode = "ERR_SCAN_014";
			}
		// Route Control Bulk Packing Stop - Other types (1)	
		}else {
			// Every other stop type accepts type-1 or type-2 mats of the same related customer,
			// and type-3 mats regardless.
			relatedCustomer = pdCustomer.getCustomerRelatedInfo(routeControlBulkPackStop.getStop().getCustomer().getID());
			if(((isMatType1(plpc) || isMatType2(plpc)) && relatedCustomer != null && relatedCustomer.getID() == uip.getRelatedCustomer().getID()) || isMatType3(plpc)){
				errorCode = "ERR_SCAN_014";
			}
		}
		
		// Checked last so it wins over a type match. Example: 4 to be packed and 4 packed gives
		// ERR_SCAN_019.
		if(routeControlBulkPackStop.getQuantityToBePacked() <= routeControlBulkPackStop.getQuantityPacked()) {
			errorCode = "ERR_SCAN_019";
		}
		
		return errorCode;
	}

	// Specific types 0 and -1 defer to the product's active stock type; this is type 3 only for
	// such a deferring entry with a type-3 product.
	private boolean isMatType3(ProductListPerCustomer plpc) {
		return ((plpc.getPlpcExtraInfo().getSpecificBulkPackingType() == 0 
				|| plpc.getPlpcExtraInfo().getSpecificBulkPackingType() == -1) && (plpc.getProduct().getBulkPackingActiveStockType() == 3));
	}

	// Specific type 2 forces type 2; specific 0 or -1 with a type-2 product also counts. Example:
	// specific 2 with a type-3 product is type 2 here and not type 3 in isMatType3.
	private boolean isMatType2(ProductListPerCustomer plpc) {
		return 	plpc.getPlpcExtraInfo().getSpecificBulkPackingType() == 2 
				|| ((plpc.getPlpcExtraInfo().getSpecificBulkPackingType() == 0 
				|| plpc.getPlpcExtraInfo().getSpecificBulkPackingType() == -1) && (plpc.getProduct().getBulkPackingActiveStockType() == 2));
	}

	// Specific type 1 forces type 1; specific 0 or -1 with a type-1 product also counts.
	private boolean isMatType1(ProductListPerCustomer plpc) {
		return 	plpc.getPlpcExtraInfo().getSpecificBulkPackingType() == 1
				|| ((plpc.getPlpcExtraInfo().getSpecificBulkPackingType() == 0 
				|| plpc.getPlpcExtraInfo().getSpecificBulkPackingType() == -1) && (plpc.getProduct().getBulkPackingActiveStockType() == 1));
	}

	// Persists the new stay and mirrors it on the passed object, moving the old stay to previous
	// stay, so a scan record built afterwards from this object carries both.
	private void setUniqueItemStay(UniqueItem ui,int stayNumber) throws ServerArchipelException {
		// Turns the stay number into its stay id for category 1 and the default locale.
		long stayID = AppServer.getInstance().getStayID(1,stayNumber,Locale.getDefault());
		this.pdUniqueItem.updateStayStatus(ui.getID(),stayID,true);
		// The in-memory previous stay is taken before the stay is replaced; doing these two lines
		// the other way round would copy the new stay into both.
		ui.setPrevStay(ui.getStay());
		ui.setStay(new Stay(stayID));
	}
	
	// Picks one packing note line for the stop's product, size and finishing method across the
	// stop's packing notes, then adds quantity to it (+1 on pack, -1 on undo). It takes the first
	// matching line and moves on to a later match only while the chosen line is already fully
	// delivered. Example: note A at 5/5 and note B at 2/4 gives B; A at 2/4 and B at 0/3 keeps A.
	private void setQuantityToPackingNoteLine(RouteControlBulkPackStop routeControlBulkPackStop,int quantity) throws ServerArchipelException {
		PackingNoteLine foundPackingNoteLine = null;
		PackingNoteLine possiblePackingNoteLine = null; 
		// Tracks the chosen line's packing note on the line object so later steps know its note.
		for(PackingNote p : this.pdPackingNote.getPackingNotesForStop(routeControlBulkPackStop.getStop())) {
			possiblePackingNoteLine = this.pdPackingNoteLine.getPackingNoteLineForBPA(p.getID(),routeControlBulkPackStop.getProductLink().getID()
					,routeControlBulkPackStop.getSizeDefinitionLink().getID(),routeControlBulkPackStop.getFinishingMethod().getID());
			if(foundPackingNoteLine == null && possiblePackingNoteLine != null) {
				possiblePackingNoteLine.setPackingNote(p);
				foundPackingNoteLine = possiblePackingNoteLine;
			}else if (possiblePackingNoteLine != null && foundPackingNoteLine.getDeliveredAmount() >= foundPackingNoteLine.getToBeDeliveredAmount()){
				// Replaces the choice only when the current one has delivered at least its
				// to-be-delivered amount; a later match replaces it whether or not that match is
				// itself full.
				possiblePackingNoteLine.setPackingNote(p);
				foundPackingNoteLine = possiblePackingNoteLine;
			}
		}
		// When no packing note has a matching line, nothing is changed.
		if(foundPackingNoteLine != null) {
			this.processScanExactMat(foundPackingNoteLine,quantity);
		}
	}
	
	// Adds quantity to the delivered amount and, when the line is already full or
	// FILLDELIVEREDAMOUNT is 3, to the to-be-delivered amount too. It then writes both and spreads
	// the delivered amount over delivery schemes. Example with setting not 3 and quantity 1: 3/5
	// becomes 4/5, 5/5 becomes 6/6. With quantity -1: 3/5 becomes 2/5, 5/5 becomes 4/4.
	private void processScanExactMat(PackingNoteLine packingNoteLine, int quantity) throws ServerArchipelException {
		int deliveredAmount = packingNoteLine.getDeliveredAmount();
		int toBeDeliveredAmount = packingNoteLine.getToBeDeliveredAmount();
		// Setting value 3 always moves both amounts together.
		if(AppServer.getIntSettingValue("FILLDELIVEREDAMOUNT") != 3){
			if (deliveredAmount < toBeDeliveredAmount) {
				// .we scan for more than a bundle
				deliveredAmount += quantity;
			} else {
				// .we scan for one bundle
				deliveredAmount += quantity;
				// A full line grows its target along with the delivered amount, so it stays
				// exactly full.
				toBeDeliveredAmount += quantity;
			}
		}else{
			deliveredAmount += quantity;
			toBeDeliveredAmount += quantity;
		}
		// Both amounts are written in one call, to-be-delivered first, as the DAO's parameter
		// order requires.
		pdPackingNoteLine.updatePackingNoteLineQuantitiesForBPA(packingNoteLine.getID(), toBeDeliveredAmount, deliveredAmount);
		// Passes the new delivered total, not the delta, because the schemes are rewritten from
		// scratch.
		adjustPackingNoteLinePerDeliveryScheme(packingNoteLine,deliveredAmount);
	}
	
	// Spreads a delivered total over the line's delivery schemes. With no schemes nothing happens;
	// a single scheme gets the whole total. Several schemes are filled in list order up to each
	// one's to-be-delivered quantity, and any overflow goes on top of the last scheme.
	private void adjustPackingNoteLinePerDeliveryScheme(PackingNoteLine packingNoteLine, int deliveredAmount) throws ServerArchipelException {
		// Each scheme is written with an absolute delivered value, so the line's schemes must be
		// loaded on the passed object.
		if (packingNoteLine.getAllDeliverySchemes() != null && !packingNoteLine.getAllDeliverySchemes().isEmpty()) {
			// A single scheme takes the total even when it exceeds that scheme's to-be-delivered
			// quantity.
			if (packingNoteLine.getAllDeliverySchemes().size() == 1) {
				this.pdPackingNoteLinePerDelScheme.updatePackingNoteLinePerDeliverySchemeForBPADelivery(packingNoteLine.getID(), 
						((PackingNoteLinePerDelScheme) packingNoteLine.getAllDeliverySchemes().get(0)).getDeliveryScheme().getID(), deliveredAmount);

			} else {
				// Example with schemes of 3 and 4: total 9 writes 3, then 4, then rewrites the
				// last as 4+2=6; total 5 writes 3 then 2; total 3 writes 3 then 0.
				Iterator<?> iterator = packingNoteLine.getAllDeliverySchemes().iterator();
				PackingNoteLinePerDelScheme pnlpds = null;
				while (iterator.hasNext()) {
					pnlpds = (PackingNoteLinePerDelScheme) iterator.next();
					// Strict less-than: a total equal to a scheme's quantity lands wholly in that
					// scheme and leaves 0 for the later ones.
					if (pnlpds.getToBeDeliveredQty() < deliveredAmount) {
						pdPackingNoteLinePerDelScheme.updatePackingNoteLinePerDeliverySchemeForBPADelivery(packingNoteLine.getID(),
								pnlpds.getDeliveryScheme().getID(), pnlpds.getToBeDeliveredQty());
						deliveredAmount -= pnlpds.getToBeDeliveredQty();
					} else {
						pdPackingNoteLinePerDelScheme.updatePackingNoteLinePerDeliverySchemeForBPADelivery(packingNoteLine.getID(),
								pnlpds.getDeliveryScheme().getID(), deliveredAmount);
						deliveredAmount = 0;
					}
				}
				// Overflow beyond all schemes is added to the last scheme's own to-be-delivered
				// quantity, not to what it was given in the loop.
				if (deliveredAmount > 0 && pnlpds != null) {
					pdPackingNoteLinePerDelScheme.updatePackingNoteLinePerDeliverySchemeForBPADelivery(packingNoteLine.getID(),
							pnlpds.getDeliveryScheme().getID(), pnlpds.getToBeDeliveredQty() + deliveredAmount);
				}
			}
		}
	}

	// Builds and saves one scan row from the item's current state. The item must have its business
	// unit, product, size, status, stay and fixed info loaded, since each is read without a null
	// check.
	public void createScanRecordForScanMat(UniqueItem uniqueItem, String matCarryUnitPrimaryIDCode, long transactionType, RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) throws ServerArchipelException{
		Scan scan = new Scan();
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		scan.setBusinessUnit(new BusinessUnit(uniqueItem.getBusinessUnit().getID()));
		scan.setPrimaryID(uniqueItem.getPrimaryID());
		scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		// The customer link is set only for a related customer with a positive id; otherwise it
		// stays unset.
		if(uniqueItem.getRelatedCustomer() != null && uniqueItem.getRelatedCustomer().getID() > 0) {
			scan.setCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
		}
		String uuid = restMobileDeviceInfoDTO.getUuid();
		// Uses the last 12 characters of the device uuid as the scan station. Example: a
		// 36-character uuid gives characters 24 to 35; a uuid shorter than 12 makes substring
		// throw StringIndexOutOfBoundsException.
		scan.setScanStation(uuid.substring(uuid.length() - 12, uuid.length()));
		scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
		scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
		scan.setStay(uniqueItem.getStay());
		scan.setPrevStay(uniqueItem.getPrevStay());
		scan.setStatus(uniqueItem.getStatus());
		scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate());
		scan.setTransactionType(new TransactionType(transactionType));
		scan.setCustomerOwned(uniqueItem.isCustomerOwned());
		scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
		// Year, week and day number all come from this scan's own timestamp.
		scan.setYear(ABSDateUtils.getYearNumber(scan.getScanTimestamp()));
		scan.setWeek(ABSDateUtils.getWeekNumber(scan.getScanTimestamp()));
		scan.setDayNo(ABSDateUtils.getABSDayOfWeek(scan.getScanTimestamp()));
		// The batch number field carries the primary id of the carry unit the mat went into or
		// came out of.
		scan.setBatchnumber(matCarryUnitPrimaryIDCode);
		pdScan.create(scan);
	}

	// Leaves the error code null for a usable container. Otherwise it sets 002 for an unknown
	// container, 003 for one owned by another business unit than the session's and not shared, or
	// 004 for date problems, checked in that order.
	public void validateContainerIdCode(Container container, BPARouteControlContainerResponseDTO response) {
		// A null container stops the checks here, which keeps the later lines from dereferencing
		// it.
		if (container == null) {
			response.setErrorCode("ERR_CONTAINER_002");
		} else if (container.getOwnerBusinessUnit() != null &&
				container.getOwnerBusinessUnit().getID() != AppServer.getCurrentSession().getCurrentBusinessUnit().getID() &&
					!container.isUsedByOtherBU()) {
			// Ownership is compared with the current session's business unit, not the unit sent by
			// the device.
			response.setErrorCode("ERR_CONTAINER_003");
		} else if (ABSDateUtils.compareSQLDates(container.getDateActive(), Date.valueOf(LocalDate.now())) > 0
				|| ABSDateUtils.compareSQLDates(container.getDateInactive(), Date.valueOf(LocalDate.now())) <= 0) {
			// Compared with today via compareSQLDates: a positive result for the active date, or
			// zero or less for the inactive date, gives ERR_CONTAINER_004.
			response.setErrorCode("ERR_CONTAINER_004");
		}
	}

	// Registers a scanned container for a route control. It checks the code format and container,
	// then its mat carry unit. It claims that unit for this app if needed, links the container to
	// the route control when not yet linked, moves the container to stay 65 and records a
	// container scan.
	public BPARouteControlContainerResponseDTO scanRouteControlContainer(BPARouteControlContainerRequestDTO routeControlContainerRequestDTO) throws ServerArchipelException {
		BPARouteControlContainerResponseDTO response = new BPARouteControlContainerResponseDTO();
		RouteControlContainer routeControlContainer;

		// Package-type-3 formats only; see isInValidRangeContainer.
		if (!isInValidRangeContainer(routeControlContainerRequestDTO.getIdCode())) {
			response.setErrorCode("ERR_CONTAINER_001");
			return response;
		}

		Container container = this.pdContainer.getContainerByIDCodeForBPA(routeControlContainerRequestDTO.getIdCode());

		// Reports through the response's error code, so the code is checked right after.
		validateContainerIdCode(container, response);

		if (response.getErrorCode() != null) {
			return response;
		}

		long routeControlID = routeControlContainerRequestDTO.getRouteControlID();
		// Looked up before the carry-unit checks but only created after they pass, so a refused
		// container gets no link.
		routeControlContainer = this.pdRouteControlContainer.getRouteControlContainer(routeControlID, container.getID());

		MatCarryUnit matCarryUnit = this.pdMatCarryUnit.getMatCarryUnitBasedOnContainerID(container.getID());

		// The checks stop at the first failure: no carry unit (005), linked to another route
		// control (006), claimed with a used-by-app value other than 0 or 2 (007), or usage 2 with
		// contents (008).
		if (matCarryUnit == null) {
			response.setErrorCode("ERR_CONTAINER_005");
		}else if (this.pdRouteControlContainer.existsRouteControlContainerForOtherRouteControl(container.getID(), routeControlID)) {
			// A container may be linked to one route control at a time.
			response.setErrorCode("ERR_CONTAINER_006");
		} else if (matCarryUnit.getUsedByApp() != 0 && matCarryUnit.getUsedByApp() != 2) {
			// Used-by-app values 0 and 2 are accepted; any other value is refused.
			response.setErrorCode("ERR_CONTAINER_007");
		} else if (this.pdMatCarryUnitContents.existsContentsForMatCarryUnit(container.getID()) && matCarryUnit.getUsage() == 2) {
			// A carry unit with usage 2 must be empty before it can be taken; with other usages
			// existing contents are allowed.
			response.setErrorCode("ERR_CONTAINER_008");
		} else if(matCarryUnit.getUsedByApp() != 2 || matCarryUnit.getUsage() != 1) {
			// Sets used-by-app to 2 and usage to 1 unless both already have those values; both
			// columns are written in that case even if only one differed.
			this.pdMatCarryUnit.updateColumn("MATCARRYUNIT", "CONTAINER_ID", matCarryUnit.getID(), "USEDBYAPP",
					2, 2);
			this.pdMatCarryUnit.updateColumn("MATCARRYUNIT", "CONTAINER_ID", matCarryUnit.getID(), "USAGE", 1,
					2);
		}

		// Any carry-unit error skips creating the link, the stay change and the scan.
		if(response.getErrorCode() != null){
			return response;
		}

		// An existing link is reused; a new one starts with status 0.
		if (routeControlContainer == null) {
			routeControlContainer = new RouteControlContainer(routeControlID);
			routeControlContainer.setContainer(new Container(container.getID()));
			routeControlContainer.setStatus(0);
			this.pdRouteControlContainer.create(routeControlContainer);
		}

		// Changes the stay before the scan is made, so the scan is built from the container after
		// the change.
		this.updateContainerStay(container);

		createContainerScan(routeControlContainerRequestDTO.getRestMobileDeviceInfoDTO(), container);

		response.setErrorCode("OK");
		return response;
	}

	// Writes stay number 65 with the current time for the container, then updates the in-memory
	// object with the resolved stay id as stay and the old stay as previous stay.
	private void updateContainerStay(Container container) throws ServerArchipelException {
		//set the previous stay
		long currentStayID = container.getStay().getID();
		// Category 2 is used for container stays, unlike category 1 for mats in setUniqueItemStay.
		long newStayID = AppServer.getInstance().getStayID(2, 65, Locale.getDefault());
		this.pdContainer.updateContainerStay(container.getID(), 65, Timestamp.valueOf(LocalDateTime.now()));
		container.setStay(new Stay(newStayID));
		container.setPrevStay(new Stay(currentStayID));
	}

	private void createContainerScan(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO, Container container) throws ServerArchipelException {
		// Reloads businessUnit from the device's code; a null result is put on the session copy as
		// is.
		this.getBusinessUnit(restMobileDeviceInfoDTO.getBusinessUnitCode());

		// Works on a user session derived from the current session, whose business unit is
		// replaced just below for this scan.
		UserSession session = AppServer.getCurrentSession().toUserSession();
		session.setBusinessUnit(this.businessUnit);

		// Scan type 582 is passed to the container's own scan builder.
		ContainerScan containerScan = container.makeScan(session, 582L);

		String uuid = restMobileDeviceInfoDTO.getUuid();
		// Same 12-character uuid suffix as the mat scans; a shorter uuid throws.
		containerScan.setScanStation(uuid.substring(uuid.length() - 12, uuid.length()));

		this.pdContainerScan.create(containerScan);
	}

	// Records a shortage on a bulk packing line and marks packing as in progress. Type-4 lines
	// first take the packed quantity from passive stock, and type-1 shortages also get a hive log
	// entry.
	public BPAShortageResponseDTO shortProduct(BPAShortageRequestDTO shortageRequestDTO) throws ServerArchipelException {
		// Runs before the line is updated, so updateStockQuantityForType4 computes the quantity to
		// pick from the packed quantity stored before this request.
		if (shortageRequestDTO.getType() == 4) {
			updateStockQuantityForType4(shortageRequestDTO.getRouteControlBulkPackingID(), shortageRequestDTO.getQuantityPacked());
		}
		BPAShortageResponseDTO response = new BPAShortageResponseDTO();
		// Sets the in-progress status before recording the shortage.
		this.pdRouteControlExtraInfo.updatePackingStatusInProgress(shortageRequestDTO.getRouteControlBulkPackingID());
		this.pdRouteControlBulkPacking.shortProduct(shortageRequestDTO);
		// Type-1 shortages are logged with route control id -1, which makes createHiveLogEntry
		// find the route and user through the bulk packing line.
		if(shortageRequestDTO.getType() == 1){
			HiveLogParametersDTO hiveLogParametersDTO = new HiveLogParametersDTO();
			hiveLogParametersDTO.setRouteControlID(-1);
			hiveLogParametersDTO.setRouteControlBulkPackingID(shortageRequestDTO.getRouteControlBulkPackingID());  
			hiveLogParametersDTO.setPlantCode(shortageRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());  
			hiveLogParametersDTO.setType(4);  
			createHiveLogEntry(hiveLogParametersDTO);
		}
		response.setErrorCode("OK");
		return response;
	}

	// Checks that a scanned hive location can take a mat, returning the first failure. The checks
	// are: business unit known and code format type 2, location exists, active, not reserved for
	// another mat, single storage, and empty.
	public BPAScanHiveLocationResponsetDTO scanActiveStockLocation(BPAScanHiveLocationRequestDTO scanHiveLocationRequestDTO) throws ServerArchipelException {
		this.getBusinessUnit(scanHiveLocationRequestDTO.getRestMobileDeviceInfoDTO().getBusinessUnitCode());
		BPAScanHiveLocationResponsetDTO response = new BPAScanHiveLocationResponsetDTO();
		// A missing business unit and a code matching no type-2 configuration for that unit both
		// give ERR_LOCATION_001.
		if(businessUnit == null || this.pdUniqueIdConfiguration.getMatchedConfigurationForIDCode(businessUnit.getID(),2,scanHiveLocationRequestDTO.getScannedActiveStockLocationIdCode()) == null) {
			response.setErrorCode("ERR_LOCATION_001");		
			return response;
		}

		ActiveStockLocation activeStockLocation = this.pdActiveStockLocation.getActiveStockLocationByUniqueIDForCurrentBU(scanHiveLocationRequestDTO.getScannedActiveStockLocationIdCode(),businessUnit.getID());

		if(activeStockLocation == null) {
			response.setErrorCode("ERR_LOCATION_002");		
			return response;	
		}

		// From here on the location id is returned even with an error, so the device knows which
		// location failed.
		response.setActiveStockLocationId(activeStockLocation.getID());

		// Inactive locations are refused before the reservation and occupancy checks.
		if(!activeStockLocation.isActive()) {
			response.setErrorCode("ERR_LOCATION_003");		
			return response;
		}

		// A reserved location passes only when it is the one suggested to the device. Example:
		// suggested 12 and scanned 12 passes; scanned 15 while reserved gives ERR_LOCATION_004.
		if(this.pdActiveStockLocationReserve.existsReservationForSelectedStockLocation(activeStockLocation.getID()) && activeStockLocation.getID() != scanHiveLocationRequestDTO.getSuggestedStockLocationId()) {
			response.setErrorCode("ERR_LOCATION_004");		
			return response;
		}

		// Locations flagged for multiple storage are refused here.
		if(activeStockLocation.isMultipleStorageAllowed()) {
			response.setErrorCode("ERR_LOCATION_005");		
			return response;
		}

		// A location already linked to a mat gives ERR_LOCATION_006.
		if(this.pdUniqueItem.getUniqueItemLinkedToSelectedActiveStockLocation(activeStockLocation.getID()) != null) {
			response.setErrorCode("ERR_LOCATION_006");		
			return response;
		}

		response.setErrorCode("OK");
		return response;
	}

	// Clears whatever mat is linked to the given location id and echoes that id back; it does no
	// checks.
	public BPAScanHiveLocationResponsetDTO unlinkMatFromStockLocation(BPAScanHiveLocationRequestDTO scanHiveLocationRequestDTO) throws ServerArchipelException {
		BPAScanHiveLocationResponsetDTO response = new BPAScanHiveLocationResponsetDTO();
		this.pdUniqueItem.unlinkUniqueItemFromActiveStockLocation(scanHiveLocationRequestDTO.getScannedActiveStockLocationId());
		response.setErrorCode("OK");
		response.setActiveStockLocationId(scanHiveLocationRequestDTO.getScannedActiveStockLocationId());
		return response;
	}

	// Records a short quantity for a pack-2 stop by cutting the to-be-delivered amounts on its
	// packing note lines, newest note number first, then sets the stop's packed count to its
	// target minus the shortage.
	public BPAShortPack2ResponseDTO shortProductForPack2(BPAShortPack2RequestDTO shortageRequestDTO) throws ServerArchipelException {
		BPAShortPack2ResponseDTO response = new BPAShortPack2ResponseDTO();
		RouteControlBulkPackStop rcbps = this.pdRouteControlBulkPackStop.getRouteControlBulkPackingStopByID(shortageRequestDTO.getRouteControlBulkPackingStopID());

		// Sorted by descending note number, so the shortage is taken from the highest-numbered
		// note first.
		List<PackingNote> pnList = this.pdPackingNote.getPackingNotesForStop(rcbps.getStop()).stream()
				.sorted((p1,p2) -> Long.compare(p2.getNoteNumber(), p1.getNoteNumber())).collect(Collectors.toList());
		// Holds what is still to be shorted and shrinks as whole lines are zeroed.
		int quantityToBeShortFromPn = shortageRequestDTO.getQuantityShort();
		int deliveredAmount;

		for(PackingNote pn : pnList) {
			PackingNoteLine pnl = this.pdPackingNoteLine.getPackingNoteLineForBPA(pn.getID(), rcbps.getProductLink().getID(), 
					rcbps.getSizeDefinitionLink().getID(), rcbps.getFinishingMethod().getID());
			// Lines missing on a note or already fully delivered are skipped and keep their
			// amounts.
			if(pnl == null || pnl.getDeliveredAmount() >= pnl.getToBeDeliveredAmount()) { continue; }
			
			// A line whose target exceeds the remaining shortage absorbs it and ends the loop.
			// Example: target 6 with 2 left gives target 4.
			if((pnl.getToBeDeliveredAmount()-quantityToBeShortFromPn) > 0) {
				// Delivered stays as it was unless FILLDELIVEREDAMOUNT is 3, in which case it is
				// set equal to the new target.
				deliveredAmount = (AppServer.getIntSettingValue("FILLDELIVEREDAMOUNT") == 3) ? pnl.getToBeDeliveredAmount()-quantityToBeShortFromPn : pnl.getDeliveredAmount();
				this.pdPackingNoteLine.updatePackingNoteLineQuantitiesForBPA(pnl.getID(), pnl.getToBeDeliveredAmount()-quantityToBeShortFromPn, deliveredAmount);
				adjustPackingNoteLinePerDeliveryScheme(pnl,deliveredAmount);
				break;
			}else{
				quantityToBeShortFromPn -= pnl.getToBeDeliveredAmount();
				this.pdPackingNoteLine.updatePackingNoteLineQuantitiesForBPA(pnl.getID(),0,0);
				adjustPackingNoteLinePerDeliveryScheme(pnl,0);
			}
		}
		
		// Written as target minus shortage regardless of how much the lines absorbed. Example: 10
		// to be packed and 5 short gives 5 packed.
		this.pdRouteControlBulkPackStop.updateColumn("ROUTECONTROLBULKPACKSTOP", "ROUTECONTROLBULKPACKSTOP_ID", 
				rcbps.getID(),"QUANTITYPACKED",rcbps.getQuantityToBePacked()-shortageRequestDTO.getQuantityShort(),2);
		
		response.setErrorCode("OK");
		return response;
	}

	// Builds a hive log row. A positive route control id marks a store entry, and the route then
	// comes from the route control; otherwise route, user and shorted customer come from the bulk
	// packing line.
	private void createHiveLogEntry(HiveLogParametersDTO hiveLogParametersDTO) throws ServerArchipelException {
		HiveLog hiveLog = new HiveLog();
		// Callers pass -1 for the id they do not use: storeMat sets route control and item id,
		// shortProduct sets the bulk packing line.
		if(hiveLogParametersDTO.getRouteControlID() > 0) { //Mat store
			hiveLog.setRoute(new Route(this.pdRouteControl.getRouteIDForRouteControl(hiveLogParametersDTO.getRouteControlID())));
		}else{ //Short
			hiveLog.setRoute(new Route(this.pdRouteControl.getRouteIDForRouteControlBulkPackingID(hiveLogParametersDTO.getRouteControlBulkPackingID())));
		}
		hiveLog.setType(hiveLogParametersDTO.getType());
		// The storing user is the last system user whose scan marked the item as sorted; without a
		// positive item id it is looked up by the bulk packing line instead.
		if(hiveLogParametersDTO.getUniqueItemID() > 0) {
			hiveLog.setStoredByUser(new SysUserProfile(this.pdScan.getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByUniqueID(hiveLogParametersDTO.getUniqueItemID())));
		}else{ //Short
			hiveLog.setStoredByUser(new SysUserProfile(this.pdScan.getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByRouteControlBulkPackingID(hiveLogParametersDTO.getRouteControlBulkPackingID())));
		}
		// A shorted customer is set only when a bulk packing line id is given, which is the
		// shortage case.
		if(hiveLogParametersDTO.getRouteControlBulkPackingID() != -1) { //Short
			hiveLog.setShortedCustomer(new Customer(this.pdCustomer.getCustomerIDForRouteControlBulkPackingID(hiveLogParametersDTO.getRouteControlBulkPackingID())));
		}
		// The plant is looked up by the code in the parameters, not taken from the plant field.
		hiveLog.setPlant(this.pdPlant.getPlantByCode(hiveLogParametersDTO.getPlantCode()));
		hiveLog.setLoggedDate(new Date(System.currentTimeMillis()));
		this.pdHiveLog.create(hiveLog);
	}
	
	// Packs a customer logo mat onto a bulk packing line. It finds the item, requires it to sit in
	// a hive location, then runs processUniqueItemScan and marks packing in progress. Any
	// exception in that processing becomes ERR_SCAN_009 rather than propagating.
	public BPAScanCustomerLogoMatResponseDTO updateCustomerLogoMatRecords(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws ServerArchipelException, WebServicesException {
		UniqueItem uniqueItemPool;
		BPAScanCustomerLogoMatResponseDTO response = new BPAScanCustomerLogoMatResponseDTO();
		// An empty id code means the device did not scan; the mat assigned to the bulk packing
		// line is used.
		if(bpaScanCustomerLogoMatRequestDTO.getIdCode().isEmpty()) {
			uniqueItemPool = pdUniqueItem.getUniqueItemForRouteControlBulkPacking(bpaScanCustomerLogoMatRequestDTO.getBulkPackingLineID());
		} else if(AppServer.getBooleanSettingValue("BPASHOW2STEPPACK")) {
			// With two-step packing on, the code is looked up in the plant for this line; plant
			// must be loaded first.
			getPlant(bpaScanCustomerLogoMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
			uniqueItemPool = getUniqueItemFromBusinessUnit(bpaScanCustomerLogoMatRequestDTO.getIdCode(),bpaScanCustomerLogoMatRequestDTO.getBulkPackingLineID());
		} else {
			// Otherwise each of the user's business units in the plant is tried in turn.
			uniqueItemPool = getUniqueItemFromBusinessUnitsOfPlant(bpaScanCustomerLogoMatRequestDTO);
		}

		// An unknown code is reported as ERR_SCAN_011.
		if(uniqueItemPool == null) {
			response.setErrorCode("ERR_SCAN_011");
			return response;
		}
		this.pdUniqueItem.loadInfo(uniqueItemPool);
		try {
			// A mat that is not in a hive location cannot be packed from it and gets ERR_SCAN_010.
			if(uniqueItemPool.getActiveStockLocation() == null){
				response.setErrorCode("ERR_SCAN_010");
			}else {
				processUniqueItemScan(bpaScanCustomerLogoMatRequestDTO,uniqueItemPool);
				this.pdRouteControlExtraInfo.updatePackingStatusInProgress(bpaScanCustomerLogoMatRequestDTO.getBulkPackingLineID());
				response.setErrorCode("OK");
			}	
		}catch(Exception e) {
			// Catches any exception, so a failure part-way may leave earlier writes in place while
			// the device sees only ERR_SCAN_009.
			response.setErrorCode("ERR_SCAN_009");
		}
		return response;
	}
	
	// Returns the first hit in list order; a unit whose lookup throws is skipped, and null comes
	// back when no unit yields a positive id.
	private UniqueItem getUniqueItemFromBusinessUnitsOfPlant(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO)throws WebServicesException, ServerArchipelException {
		UniqueItem uniqueItemPool = null;
		this.getPlant(bpaScanCustomerLogoMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		List<BusinessUnit> businessUnitList = this.pdBusinessUnit.getCollectionPerSystemUserAndPlant(plant.getID());
		// Relies on plant, loaded just above.
		for(BusinessUnit bu : businessUnitList) {
			try {
				uniqueItemPool = new UniqueItemPool(this.pdUniqueItem.getUniqueItemByIDCode(bu.getID(), bpaScanCustomerLogoMatRequestDTO.getIdCode()));
				// An id of 0 or less means no match in this unit, so the search moves on.
				if(uniqueItemPool.getID() > 0) {
					return uniqueItemPool;
				}
			} catch (ServerArchipelException e) {
				// try the next business unit
			}
		}
		return null;
	}
	
	// Looks the code up in the loaded plant for the given line and returns the result or null.
	private UniqueItem getUniqueItemFromBusinessUnit(String idCode, long bulkPackingLineID) throws ServerArchipelException {
		UniqueItem uniqueItemPool = null;
		uniqueItemPool = this.pdUniqueItem.getUniqueItemByCodeForPlant( idCode,plant.getID(), bulkPackingLineID);
		if(uniqueItemPool != null) {
			return uniqueItemPool;
		} else {
			return null;
		}
	}
	
	// Runs the out-scan for a logo mat. It loads fixed info, moves the planned out route and date,
	// frees the hive location's route, updates the bulk packing line and puts a device workstation
	// on the session, then delegates the delivery-note scan to ScanProcedures.
	private void processUniqueItemScan(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO, UniqueItem uniqueItemPool) throws ServerArchipelException, ScanException {
		// Fixed info is loaded before the route update and the out-scan, which read it from the
		// item.
		uniqueItemPool.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItemPool.getID()));
		this.pdUniqueItemFixedInfo.load(uniqueItemPool.getUniqueItemFixedInfo());
		
		// Updates the planned out route and date from the item's state.
		this.updateUniqueItemRouteCustomerLogoMat(uniqueItemPool);
		
		// Clears OCCUPIEDBYROUTE_ID on the mat's hive location, which the caller has checked is
		// not null.
		this.updateActiveStockLocationCustomerLogoMat(uniqueItemPool);
		//*Update the packed quantity of the route control bulk packing line
		this.updateRouteControlBulkPacking(bpaScanCustomerLogoMatRequestDTO.getBulkPackingLineID());
		
		// The session's workstation is set before ScanProcedures runs, so work done under this
		// session sees the device's code.
		this.setDummyWorkstationOnSession(bpaScanCustomerLogoMatRequestDTO.getRestMobileDeviceInfoDTO());		
		
		PackingNoteLine packingNoteLine = this.pdPackingNoteLine.getPackingNoteLineForCustomerLogoMatScan(bpaScanCustomerLogoMatRequestDTO.getBulkPackingLineID());
		
		// A fresh ScanProcedures bean is initialised with the plant process stored in the ScanMgr
		// session cache.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize((PlantProcess)SessionCache.getSessionVariable( ScanMgr.class,"plantProcess"));
		scanProcedures.addUI(uniqueItemPool);
		
		// With two-step packing on, the out-scan is told not to update the packing note line.
		boolean updatePackingNoteLine = !(AppServer.getBooleanSettingValue("BPASHOW2STEPPACK"));
		
		// Passes the packing note line and its note id found for this bulk packing line, so that
		// line must exist.
		scanProcedures.processOutScanOnDeliveryNote(uniqueItemPool.getID(), new ArrayList(), true, uniqueItemPool.getCustomer().getID(),
				packingNoteLine, false, bpaScanCustomerLogoMatRequestDTO.getScanType(),updatePackingNoteLine, null, null, null, null, packingNoteLine.getPackingNote().getID(), true,false);
	}
	
	// Puts a workstation whose code is the last 12 characters of the device uuid on the current
	// session; a shorter uuid throws.
	private void setDummyWorkstationOnSession(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		Workstation dummy = new Workstation();
		String uuid = restMobileDeviceInfoDTO.getUuid();
		dummy.setCode(uuid.substring(uuid.length() - 12, uuid.length()));
		AppServer.getCurrentSession().setWorkstation(dummy);
	}
	
	/**
	 * 
	 * @param routeControlBulkPackingID
	 * @throws ServerArchipelException 
	 */
	private void updateRouteControlBulkPacking(long routeControlBulkPackingID) throws ServerArchipelException {
		//*UPDATE ROUTECONTROLBULKPACKING -> QUANTITYPACKED
		pdRouteControlBulkPacking.updateColumn("ROUTECONTROLBULKPACKING","QUANTITYPACKED",routeControlBulkPackingID,1);
	}
	
	// Writes null into OCCUPIEDBYROUTE_ID of the mat's current hive location.
	private void updateActiveStockLocationCustomerLogoMat(UniqueItem uniqueItemPool) throws ServerArchipelException {
		this.pdActiveStockLocation.updateColumn("ACTIVESTOCKLOCATION","OCCUPIEDBYROUTE_ID",uniqueItemPool.getActiveStockLocation().getID(), null,2);
	}
	
	// Delegates to the route DAO using the item's loaded state.
	private void updateUniqueItemRouteCustomerLogoMat(UniqueItem uniqueItemPool) throws ServerArchipelException {
		this.pdUniqueItemRoute.updatePlannedOutRouteAndDate(uniqueItemPool);
	}

	/**
	 * This method will process the store mat flow
	 * First, we will update the active stock location route based on the current route of the uniqueItemPool
	 * Then the uniqueItemPool stay and active stock location will be updated
	 * Then the uniqueItemRoute will be checked if it exists and will be stored.
	 * If it doesn't exist, then it will be created
	 * Finally, a scan record will be created
	 * @param storeMatRequestDTO
	 * @return
	 * @throws ServerArchipelException
	 * @throws WebServicesException 
	 */
	public BPAStoreMatResponseDTO storeMat(BPAStoreMatRequestDTO storeMatRequestDTO) throws ServerArchipelException, WebServicesException {
		// Stores a mat in a hive location. Two-step mats of type 2 or 3 only get the new location
		// and stay, a scan and removal from their container. Other mats also get location routing,
		// reservation removal, an upserted item route and a hive log entry.
		BPAStoreMatResponseDTO response = new BPAStoreMatResponseDTO();
		this.getPlant(storeMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());

		Timestamp currentTs = new Timestamp(System.currentTimeMillis());
		Date currentDate = new Date(System.currentTimeMillis());

		// Every stored mat is moved to stay number 34 of category 1.
		Stay stay = new Stay(AppServer.getInstance().getStayID(1,34,Locale.getDefault()));

		UniqueItemPool uip = new UniqueItemPool(storeMatRequestDTO.getUniqueItemId());
		this.pdUniqueItem.loadInfo(uip);
		// A second load by primary code builds the fuller object that isMatType2Or3, the route
		// calculation and the scan record read; the id-loaded uip is what gets updated and stored.
		UniqueItemPool dummyUip = this.pdUniqueItem.getUniqueItemForScanMatStorage(uip.getPrimaryID(),true);

		// The two-step branch skips the route calculation, reservation removal and hive log.
		if(AppServer.getBooleanSettingValue("BPASHOW2STEPPACK") && isMatType2Or3(dummyUip)){
			updateUniqueItem(storeMatRequestDTO, uip, currentTs, stay);
			createScanRecord(storeMatRequestDTO, dummyUip, currentTs, currentDate, null, stay);
			this.unlinkMatFromContainer(uip.getID());
		} else {
			// The mat's old location is loaded so its occupying route can be read below.
			if(uip.getActiveStockLocation() != null) {
				this.pdActiveStockLocation.loadInfo(uip.getActiveStockLocation());
			}

			// The route comes from the richer object, which holds customer, distribution point and
			// department.
			UniqueItemRoute uir = this.getUniqueItemRoute(dummyUip, currentDate);

			// A mat with no location, or one stored again in the same location, marks the target
			// with the route's planned out route. A mat moving from another occupied location
			// carries that location's route over instead.
			if(uip.getActiveStockLocation() == null || uip.getActiveStockLocation().getID() == storeMatRequestDTO.getActiveStockLocationId()) {
				updateStockLocationRoute(storeMatRequestDTO,uir.getPlannedOutRoute().getID());
			}else if(uip.getActiveStockLocation().getOccupiedByRoute() != null) {
				updateStockLocationRoute(storeMatRequestDTO, uip.getActiveStockLocation().getOccupiedByRoute().getID());
			}

			// Runs after the old location was read above, because this overwrites the item's
			// location with the requested one.
			updateUniqueItem(storeMatRequestDTO, uip, currentTs, stay);

			// The reservation is removed from the suggested location when one was given (id > 0),
			// otherwise from the location actually used.
			if(storeMatRequestDTO.getSuggestedStockLocationId() > 0){
				removeReservedStockLocation(storeMatRequestDTO.getSuggestedStockLocationId());
			}else{
				removeReservedStockLocation(storeMatRequestDTO.getActiveStockLocationId());
			}

			// The item route is keyed by the unique item id, which createUniqueItemRoute relies on
			// to choose between store and create.
			uir.setID(uip.getID());
			createUniqueItemRoute(uir);

			createScanRecord(storeMatRequestDTO, dummyUip, currentTs, currentDate, uir, stay);
			// With two-step packing on, a stored mat is also removed from any container it was in.
			if(AppServer.getBooleanSettingValue("BPASHOW2STEPPACK")) {
				this.unlinkMatFromContainer(uip.getID());
			}

			// Store entries log route control id, item id and type 3, with -1 as the bulk packing
			// line id.
			HiveLogParametersDTO hiveLogParametersDTO = new HiveLogParametersDTO();
			hiveLogParametersDTO.setRouteControlID(storeMatRequestDTO.getCurrentRouteControlID());
			hiveLogParametersDTO.setRouteControlBulkPackingID(-1);
			hiveLogParametersDTO.setPlantCode(storeMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
			hiveLogParametersDTO.setType(3);
			hiveLogParametersDTO.setUniqueItemID(storeMatRequestDTO.getUniqueItemId());
			createHiveLogEntry(hiveLogParametersDTO);
		}
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Method designed to remove the mat from a container once stored
	 * @param uniqueItemId
	 */
	private void unlinkMatFromContainer(long uniqueItemId) throws ServerArchipelException {
		// Does nothing when the mat is in no carry unit.
		Container container = this.pdMatCarryUnitContents.getMatCarryUnitForUniqueItemID(uniqueItemId);
		if(container != null){
			this.pdMatCarryUnitContents.removeMatFromMatCarryUnit(container.getID(),uniqueItemId);
			// Passes 0 for both usage and used-by-app to the DAO's when-empty update of the
			// container.
			this.pdMatCarryUnit.changeUsageAndUsedByAppWhenEmpty(container.getID(),0,0);
		}
	}
	
	/**
	 * This method marks the product line as fully packed  
	 * @param bpaFullyPackProductRequestDTO
	 * @return
	 * @throws ServerArchipelException
	 */
	public BPAFullyPackProductResponseDTO fullyPackProduct(BPAFullyPackProductRequestDTO bpaFullyPackProductRequestDTO) throws ServerArchipelException {
		// Marks a bulk packing line as fully packed; type-4 lines first take the packed quantity
		// from passive stock, as in shortProduct.
		BPAFullyPackProductResponseDTO response = new BPAFullyPackProductResponseDTO();
		// Runs before the line update, so the quantity to pick is measured against the packed
		// quantity stored before this request.
		if (bpaFullyPackProductRequestDTO.getType() == 4) {
			updateStockQuantityForType4(bpaFullyPackProductRequestDTO.getRouteControlBulkPackingID(), bpaFullyPackProductRequestDTO.getQuantityPacked());
		}
		this.pdRouteControlExtraInfo.updatePackingStatusInProgress(bpaFullyPackProductRequestDTO.getRouteControlBulkPackingID());
		this.pdRouteControlBulkPacking.fullyPackProduct(bpaFullyPackProductRequestDTO);
		response.setErrorCode("OK");
		return response;
	}
	
	/**
	 * This method processes the stock flow for type 4 lines (customer one-time products)
	 * Short/Complete Packing will be processed differently compared to the other cases
	 * @param routeControlBulkPackingID
	 * @throws ServerArchipelException
	 */
	public void updateStockQuantityForType4(long routeControlBulkPackingID, int packedQuantity) throws ServerArchipelException {
		// Takes from passive stock the extra quantity packed since the line was last updated,
		// capped at what is on stock. It records a negative stock transaction linked to the line's
		// packing note. Nothing happens without a passive location, without a stock reservation
		// per grade, or when nothing extra was packed.
		PackingNoteLine pnl = pdPackingNoteLine.getPackingNoteLineForCustomerOneTimeProduct(routeControlBulkPackingID);
		RouteControlBulkPacking rcbp = new RouteControlBulkPacking(routeControlBulkPackingID);
		pdRouteControlBulkPacking.loadInfo(rcbp);
		
        // Lines without a passive stock location have no stock to reduce.
        if(rcbp.getPassiveStockLocation() != null){
            StockRoomLocation stockRoomLocation = new StockRoomLocation(rcbp.getPassiveStockLocation().getID());
            pdStockRoomLocation.loadInfo(stockRoomLocation);

            // The location's stocked count is replaced by the actual stock read now rather than
            // the loaded value.
            long actualItemsOnStock = pdStockRoom.getActualStockPerStandardLocation(stockRoomLocation.getID(),-1,false,-1);

            stockRoomLocation.setNoOfItemsStocked(actualItemsOnStock);
			
            // Looks up the grade reservation for the stock room, product and size; -1 and false
            // are passed on as given.
            StockReservationPerGrade srpg = stockRoomService.findStockReservationPerGrade(stockRoomLocation.getStockRoom().getID(), rcbp.getProduct().getID(),
					rcbp.getSizeDefinition().getID(), -1, false);
			if(srpg != null){
				// Example: 7 packed now against 4 recorded gives 3 to pick; 4 against 4 gives 0
				// and nothing is booked.
				int qtyToPick = packedQuantity - rcbp.getQuantityPacked() ;
				StockRoomLocation srl = stockRoomLocation;
				int qtyOnStock = (int)srl.getNoOfItemsStocked();
				int qtyToReduce = 0;

				if(qtyToPick > 0){
					// Takes the pick quantity when stock exceeds it, otherwise everything on
					// stock. Example: pick 3 with 10 on stock takes 3; with 2 on stock takes 2.
					if (qtyOnStock > qtyToPick) {
						pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), srl.getID(), qtyToPick, false);
						qtyToReduce = qtyToPick;
					} else {
						pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), srl.getID(), qtyOnStock, false);
						qtyToReduce = qtyOnStock;
					}
					long time = System.currentTimeMillis();

					ReasonCode reasonCodeForDN = pdReasonCode.getReasonCodeForDeliveryNote();
					long soldFromStockID = 50;
					// The quantity is booked negative, from the passive location (-1 as the other
					// location).
					StockTransaction stockTransaction = new StockTransaction(srpg.getID(), new Date(time), reasonCodeForDN.getID(), soldFromStockID,
							false, new Timestamp(time), srl.getID(), -1, -qtyToReduce);
					long stockTransID = pdStockTransaction.create(stockTransaction);
					// The follow-up update ties the transaction to the grade reservation and this
					// bulk packing line; -999 and 13 are passed on as given.
					pdStockTransaction.updateStockTransaction(stockTransID, -999, srpg.getID(), routeControlBulkPackingID, 
							13);

					// Links the transaction to the packing note line with the same negative
					// quantity.
					this.stockRoomService.createPackingNoteStockTrans(stockTransID, pnl, -qtyToReduce);
				}
			}
        }
	}
	
	/**
	 * Method that creates a scan record for a stored mat
	 * @param storeMatRequestDTO
	 * @param uip
	 * @param currentTs
	 * @param currentDate
	 * @param uir
	 * @param stay
	 * @throws ServerArchipelException
	 */
	public void createScanRecord(BPAStoreMatRequestDTO storeMatRequestDTO,UniqueItemPool uip, Timestamp currentTs,Date currentDate, UniqueItemRoute uir, Stay stay) throws ServerArchipelException {
		// Builds the transaction-type-7 scan for a stored mat from the passed item and the given
		// stay, with the route's last in route when a route is given.
		Scan scan = new Scan();
		scan.setBusinessUnit(uip.getBusinessUnit());
		scan.setPrimaryID(uip.getPrimaryID());
		scan.setUniqueItemLink(new UniqueItemLink(uip.getID()));
		scan.setSecondaryID(uip.getSecondaryID());
		
		// The customer link is null when the item has no related customer.
		scan.setCustomerLink(uip.getRelatedCustomer() != null ? new CustomerLink(uip.getRelatedCustomer().getID()) : null);
		scan.setProductLink(new ProductLink(uip.getProduct().getID()));
		scan.setSizeDefinitionLink(new SizeDefinitionLink(uip.getSizeDefinition().getID()));
		scan.setStay(stay);
		// The previous stay comes from the passed item, which storeMat loads separately from the
		// item it updates.
		scan.setPrevStay(uip.getPrevStay());
		String uuid = storeMatRequestDTO.getRestMobileDeviceInfoDTO().getUuid();
		// Last 12 characters of the device uuid; a shorter uuid throws.
		scan.setScanStation(uuid.substring(uuid.length() - 12, uuid.length()));
		scan.setStatus(uip.getStatus());
		scan.setIssueDate(uip.getUniqueItemFixedInfo().getLastIssueDate());
		scan.setTransactionType(new TransactionType(7L));
		// The two-step branch of storeMat passes no route, so the scan's route stays null.
		scan.setRoute(uir != null ? uir.getLastInRoute() : null);
		scan.setCustomerOwned(uip.isCustomerOwned());
		scan.setQualityGrade(uip.getUniqueItemFixedInfo().getQualityGrade());
		scan.setYear(ABSDateUtils.getYearNumberOfWeek(currentDate));
		scan.setWeek(ABSDateUtils.getWeekNumber(currentDate));
		scan.setDayNo(ABSDateUtils.getABSDayOfWeek(currentDate));
		scan.setScanTimestamp(currentTs);
		pdScan.create(scan);
	}
	
	/**
	 * Method that creates or stores the uniqueItemRoute
	 * @param uir
	 * @throws ServerArchipelException
	 */
	public void createUniqueItemRoute(UniqueItemRoute uir) throws ServerArchipelException {
		// Stores when a route record exists for this item id and creates it otherwise, so the id
		// must already be set to the unique item id.
		if(this.pdUniqueItemRoute.existsUniqueItemRouteForUI(uir.getID())) {
			this.pdUniqueItemRoute.store(uir);
		}else {
			this.pdUniqueItemRoute.create(uir);
		}
	}
	
	/**
	 * Method that marks the selected stock location as occupied by the given route
	 * @param storeMatRequestDTO
	 * @param lastInRouteID
	 * @throws ServerArchipelException
	 */
	public void updateStockLocationRoute(BPAStoreMatRequestDTO storeMatRequestDTO,long lastInRouteID) throws ServerArchipelException {
		// Writes the route id into OCCUPIEDBYROUTE_ID of the location chosen in the request.
		this.pdActiveStockLocation.updateColumn("ACTIVESTOCKLOCATION"
				,"OCCUPIEDBYROUTE_ID",storeMatRequestDTO.getActiveStockLocationId(),lastInRouteID);
	}

	/**
	 * This method will remove the reservation from the selected stock location
	 * @param activeStockLocationId
	 * @throws ServerArchipelException 
	 */
	public void removeReservedStockLocation(long activeStockLocationId) throws ServerArchipelException {
		// Removes the reservation keyed by the location id.
		this.pdActiveStockLocationReserve.remove(activeStockLocationId);
	}

	/**
	 * This method updates the uniqueItem values. Also, the stay will be set to the given stay
	 * @param storeMatRequestDTO
	 * @param uip
	 * @param currentTs
	 * @param stay
	 * @throws ServerArchipelException 
	 */
	public void updateUniqueItem(BPAStoreMatRequestDTO storeMatRequestDTO, UniqueItemPool uip, Timestamp currentTs, Stay stay) throws ServerArchipelException {
		// Updates only the in-memory item before the single storeInfo call at the end; the old
		// stay moves to previous stay before the new one is set.
		uip.setActiveStockLocation(new ActiveStockLocation(storeMatRequestDTO.getActiveStockLocationId()));
		uip.setLastScanDate(currentTs);
		uip.setPrevStay(uip.getStay());
		uip.setStay(stay);
		uip.setStayChangeDate(currentTs);
		// A current distribution point is moved to the last distribution point link and then
		// cleared.
		if(uip.getDistributionPoint() != null) {
			uip.setLastDistributionPointLink(new DistributionPointLink(uip.getDistributionPoint().getID()));
			uip.setDistributionPoint(null);
		}
		this.pdUniqueItem.storeInfo(uip); 
	}

	/**
	 * Loads the products that can be returned to the scanned stock room location.
	 * 1. Check the scanned stock location uniqueID
	 * 2. The stock room location must be linked to exactly one stock room, otherwise an error is returned
	 * 3. Check the location type, the make empty flag and whether the location is customer related or customer owned
	 * 4. Return the products, the location, the StockRoomLocationId and the StockRoomId
	 *
	 * @param returnMatRequestDTO
	 * @return
	 */
	public BPAReturnItemsResponseDTO getProductsForStockRoomLocation(BPAReturnItemsRequestDTO returnMatRequestDTO) throws ServerArchipelException, WebServicesException {
		// Checks a scanned stock room location for returns and lists its returnable products,
		// stopping at the first failure. It needs the plant's return reason code, exactly one
		// matching location of type id 4, no make-empty flag, no customer relation or ownership,
		// and at least one product.
		BPAReturnItemsResponseDTO response = new BPAReturnItemsResponseDTO();

		// Loads the plant and the reason code named by the plant setting; a missing reason code
		// stops the request first.
		ReasonCode reasonCode = getReasonCode(returnMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());

		if(reasonCode == null){
			response.setErrorCode("ERR_RETURN_001");
			return response;
		}

		List<StockRoomLocation> stockRoomLocationList = this.pdStockRoomLocation
				.checkStockRoomLocationUniqueID(returnMatRequestDTO.getIdCode(), returnMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		boolean isCustomerRelatedOrCustomerOwned = false;
		List<BPAReturnProductDTO> returnProductList = null;
		StockRoomLocation stockRoomLocation = null;

		// Only a single match is used; zero or several leave stockRoomLocation null.
		if (stockRoomLocationList.size() == 1) {
			stockRoomLocation = stockRoomLocationList.get(0);
		}

		// Customer relation and products are looked up only for a single match, which the checks
		// below depend on.
		if (stockRoomLocation != null) {
			isCustomerRelatedOrCustomerOwned = this.pdStandardLocationPerProduct.isCustomerRelatedOrCustomerOwned(returnMatRequestDTO.getIdCode(), returnMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
			returnProductList = this.pdProduct.getProductsForReturn(returnMatRequestDTO.getIdCode(), returnMatRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());
		}

		// No match gives ERR_RETURN_002, several give ERR_RETURN_007.
		if (stockRoomLocation == null) {
			response.setErrorCode("ERR_RETURN_002");
			if (stockRoomLocationList.size() > 1) {
				response.setErrorCode("ERR_RETURN_007");
			}
		} else if (stockRoomLocation.getLocationType().getID() != 4) {
			// Location types other than id 4 are refused.
			response.setErrorCode("ERR_RETURN_003");
		} else if (stockRoomLocation.isMakeEmpty()) {
			response.setErrorCode("ERR_RETURN_004");
		} else if(isCustomerRelatedOrCustomerOwned){
			response.setErrorCode("ERR_RETURN_006");
		} else if (returnProductList.isEmpty()) {
			response.setErrorCode("ERR_RETURN_005");
		} else{
			// Example: row "A" and location "12" are shown as "A-12".
			response.setLocation(stockRoomLocation.getRowCode() + "-" + stockRoomLocation.getLocationCode());

			response.setReturnProducts(returnProductList);

			response.setStockRoomLocationId(stockRoomLocation.getID());

			response.setStockRoomId(stockRoomLocation.getStockRoom().getID());

			response.setErrorCode("OK");
		}

		return response;
	}

	// Completes packing for a route control; only a complete, non-short finish also sets
	// BULKPUTUPROUTECOMPLETED to "Y".
	public BPACompletePackingResponseDTO completePacking(BPACompletePackingRequestDTO bpaCompletePackingRequest) throws ServerArchipelException {
		BPACompletePackingResponseDTO reponse = new BPACompletePackingResponseDTO();
		this.pdRouteControlExtraInfo.completePacking(bpaCompletePackingRequest.getRouteControlID(),bpaCompletePackingRequest.isCompletedShort());
		// A short completion leaves the route's put-up flag unchanged.
		if(!bpaCompletePackingRequest.isCompletedShort()) {
			this.pdRouteControl.updateColumn("ROUTECONTROL", "BULKPUTUPROUTECOMPLETED",bpaCompletePackingRequest.getRouteControlID(),"Y");
		}
		reponse.setErrorCode("OK");
		return reponse;
	}

	// Books returned quantity into non-unique stock at the given location under the high-priority
	// quality grade and records a positive stock transaction. Each lookup is used without a null
	// check, so a missing stock definition, reservation or reason code throws.
	public BPAReturnQtyProductResponseDTO returnQtyProduct(BPAReturnQtyProductRequestDTO returnQtyProductRequestDTO) throws ServerArchipelException, WebServicesException {
		BPAReturnQtyProductResponseDTO response = new BPAReturnQtyProductResponseDTO();

		long stockRoomLocationId = returnQtyProductRequestDTO.getStockLocationId();

		// Uses the grade returned for high priority with the flags true and false.
		long qualityGradeID = pdQualityGrade.getQualityGradeForHighPriority(true,false).getID();

		StockDefinitionPerItem stockDefinitionPerItem = this.pdStockDefinitionPerItem.getStockDefinitionPerItem(returnQtyProductRequestDTO.getStockRoomId(),
				returnQtyProductRequestDTO.getProductId(), returnQtyProductRequestDTO.getSizeDefinitionId(), false, -1);

		// The reservation is found for the stock definition of stock room, product and size,
		// combined with the grade above.
		StockReservationPerGrade stockReservationPerGrade = (StockReservationPerGrade) this.pdStockReservationPerGrade.getStockReservationPerGrade(stockDefinitionPerItem.getID(),qualityGradeID);

		long stockReservationPerGradeID = stockReservationPerGrade.getID();

		// true is passed with the quantity, which the transaction below books as positive into
		// this location.
		this.pdStockQuantity.updateQtyNONUniqueSQ(stockReservationPerGradeID, returnQtyProductRequestDTO.getQuantityReturned(),stockRoomLocationId,true);

		ReasonCode reasonCode = getReasonCode(returnQtyProductRequestDTO.getRestMobileDeviceInfoDTO().getPlantCode());

		long time = System.currentTimeMillis();

		// The transaction goes into the location (-1 as the source) with the returned quantity; 15
		// is passed as given.
		StockTransaction stockTransaction = new StockTransaction(stockReservationPerGradeID,new Date(time),reasonCode.getID(),15L,
				false,new Timestamp(time),-1,stockRoomLocationId,returnQtyProductRequestDTO.getQuantityReturned());

		long stockTransID = this.pdStockTransaction.create(stockTransaction);

		// Follow-up update of the new transaction with the reservation; 0 is passed where the
		// type-4 flow passes a bulk packing line id.
		this.pdStockTransaction.updateStockTransaction(stockTransID,15L,stockReservationPerGradeID,0,
				13);

		response.setErrorCode("OK");

		return response;
	}

	/**
	 * Method that returns the ReasonCode, using plantCode, that throw WebServicesException in case of an invalid plantCode
	 * @param plantCode
	 * @return
	 * @throws ServerArchipelException
	 * @throws WebServicesException
	 */
	private ReasonCode getReasonCode(String plantCode) throws WebServicesException, ServerArchipelException {
		// Loads the plant first because the setting that names the reason code is read per plant.
		this.getPlant(plantCode);

		return this.pdReasonCode.getReasonCodeForCode(this.getReasonCodeForBPStockReturn());
	}

	/**
	 * Method that gets the ReasonCode that needs to be used for the BPAStockReturn
	 * @return
	 */
	private String getReasonCodeForBPStockReturn() {
		// Reads the plant setting REASONCODEFORBPSTOCKRETRN.
		try{
			return AppServer.getInstance().getStringSettingValue(plant,"REASONCODEFORBPSTOCKRETRN");
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e,"");
			// On any failure it logs and falls back to an empty string, which is then passed to
			// the reason code lookup.
			return "";
		}
	}

	// Packs a replacement mat for a stop. On the first packing note that has a line for the stop's
	// article, it lowers that line by one. It then books the replacement into the container and
	// onto a line for its own article, and adds one to the stop's packed count.
	public BPAAddReplacementMatResponseDTO addReplacementMat(BPAAddReplacementMatRequestDTO addMatReplacementRequest) throws ServerArchipelException, WebServicesException {
		this.getPlant(addMatReplacementRequest.getRestMobileDeviceInfoDTO().getPlantCode());
		BPAAddReplacementMatResponseDTO response = new BPAAddReplacementMatResponseDTO();
		RouteControlBulkPackStop rcbps = this.pdRouteControlBulkPackStop.getRouteControlBulkPackingStopByID(addMatReplacementRequest.getRouteControlBulkPackStopID());
		Container container = this.pdContainer.getContainerByIDCodeForBPA(addMatReplacementRequest.getContainerIDCode());
		// Packing notes are tried in the order returned; the loop stops after the first note with
		// a matching line.
		for(PackingNote p : this.pdPackingNote.getPackingNotesForStop(rcbps.getStop())) {
			PackingNoteLine pnl = this.pdPackingNoteLine.getPackingNoteLineForBPA(p.getID(), rcbps.getProductLink().getID(), rcbps.getSizeDefinitionLink().getID(),rcbps.getFinishingMethod().getID());
			if(pnl != null){
				pnl.setPackingNote(p);
				// -1 frees one unit of the original article when that line is not yet fully
				// delivered.
				this.updatePNLQuantityForReplacement(pnl, -1);
				// The replacement is booked on the same packing note as the original line.
				this.createOrUpdatePackingNoteLineForScannedProduct(rcbps, addMatReplacementRequest.getUniqueItemID(), pnl, container, addMatReplacementRequest.getRestMobileDeviceInfoDTO());
				// Added in the database rather than written from the loaded value, unlike
				// processScanMatForPack2.
				this.pdRouteControlBulkPackStop.updateByAddingToColumn("ROUTECONTROLBULKPACKSTOP", "ROUTECONTROLBULKPACKSTOP_ID", rcbps.getID(),
						"QUANTITYPACKED",1);
				// When no note has a matching line, nothing is written and the response is still
				// "OK".
				break;
			}
		}
		response.setErrorCode("OK");
		return response;
	}
	
	// Books the replacement mat. It loads the item and fixed info, links it to the container, and
	// adds one to its article's line on the same packing note, or creates that line. It then moves
	// the mat to stay 47, records a transaction-105 scan and, for stops not of type 1, clears its
	// hive location.
	private void createOrUpdatePackingNoteLineForScannedProduct(RouteControlBulkPackStop rcbps,long uniqueItemID,PackingNoteLine existingPackingNoteLine,Container container, RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) throws ServerArchipelException {
		UniqueItemPool uniqueItemPool = new UniqueItemPool(uniqueItemID);
		pdUniqueItem.loadInfo(uniqueItemPool);
		// Fixed info is loaded because createScanRecordForScanMat reads the issue date and quality
		// grade from it.
		uniqueItemPool.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItemID));
		pdUniqueItemFixedInfo.loadInfo(uniqueItemPool.getUniqueItemFixedInfo());
		
		// The container id doubles as the mat carry unit id, as in processScanMatForPack2.
		MatCarryUnitContents matCarryUnitContents = new MatCarryUnitContents();
		matCarryUnitContents.setUniqueItemLink(new UniqueItemLink(uniqueItemPool.getID()));
		matCarryUnitContents.setMatCarryUnit(new MatCarryUnit(container.getID()));
		matCarryUnitContents.setMatIdCode(uniqueItemPool.getPrimaryID());
		matCarryUnitContents.setStop(rcbps.getStop());
		matCarryUnitContents.setRouteControlBulkPackStop(rcbps);
		pdMatCarryUnitContents.create(matCarryUnitContents);
		
		// Looks on the same packing note for a line with the replacement's own product, size and
		// finishing method.
		PackingNoteLine pnl = pdPackingNoteLine.getPackingNoteLineForBPA(existingPackingNoteLine.getPackingNote().getID(), uniqueItemPool.getProduct().getID(), 
				uniqueItemPool.getSizeDefinition().getID(),uniqueItemPool.getFinishingMethod().getID());

		// An existing line gets one more unit to deliver and one more delivered.
		if(pnl != null) {
			this.updatePNLQuantityForReplacement(pnl, 1);
		}else {
			// Without such a line a new 1/1 line is created on that packing note.
			pnl = this.createPackingNoteLine(rcbps, existingPackingNoteLine.getPackingNote(), uniqueItemPool,existingPackingNoteLine);
		}
		
		// Must precede the scan record, which copies the stay and previous stay.
		setUniqueItemStay(uniqueItemPool,47);
		
		createScanRecordForScanMat(uniqueItemPool, container.getPrimaryID() , 105L, restMobileDeviceInfoDTO);
		
		// For stops of type 1 the mat's hive location link is left in place.
		if(rcbps.getType() != 1) {
			pdUniqueItem.updateColumn("UNIQUEITEM","ACTIVESTOCKLOCATION_ID", uniqueItemPool.getID(), null,2);
		}
	}
	
	// Only the sign of quantity matters. A positive value adds one to both amounts. Otherwise the
	// target drops by one, but only while the line is not yet fully delivered. FILLDELIVEREDAMOUNT
	// 3 then sets delivered equal to the target. Example: 3/3 with +1 gives 4/4; 2/5 with -1 gives
	// 2/4; 5/5 with -1 stays 5/5.
	private void updatePNLQuantityForReplacement(PackingNoteLine pnl, int quantity) throws ServerArchipelException {
		int toBeDeliveredAmount = pnl.getToBeDeliveredAmount();
		int deliveredAmount = pnl.getDeliveredAmount();
		if(quantity > 0) {
			toBeDeliveredAmount += 1;
			deliveredAmount += 1;
		}else if(pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()){
			// The check uses the loaded amounts, before any change.
			toBeDeliveredAmount -= 1;
		}

		// Setting value 3 always ends with delivered equal to the target.
		if(AppServer.getIntSettingValue("FILLDELIVEREDAMOUNT") == 3){
			deliveredAmount = toBeDeliveredAmount;
		}

		// Both amounts are clamped at 0 before writing, and the same clamped delivered value goes
		// to the delivery schemes.
		this.pdPackingNoteLine.updatePackingNoteLineQuantitiesForBPA(pnl.getID(),Math.max(0, toBeDeliveredAmount), Math.max(0, deliveredAmount));
		
		this.adjustPackingNoteLinePerDeliveryScheme(pnl, Math.max(0, deliveredAmount));
	}
	
	// Builds and inserts a new packing note line with 1 to deliver and 1 delivered for the
	// replacement's article, copying the put-up type from the line being replaced. Its delivery
	// schemes are created before the insert, after which the line gets its new id.
	private PackingNoteLine createPackingNoteLine(RouteControlBulkPackStop rcbps, PackingNote pn,UniqueItemPool uniqueItemPool, PackingNoteLine existingPackingNoteLine) throws ServerArchipelException {
		PackingNoteLine pnl = new PackingNoteLine();
		// The customer's product list entry valid today is used without a null check, so it must
		// exist.
		ProductListPerCustomer plpc = this.pdProductListPerCustomer.getProductListPerCustomerForIssue(new Date(System.currentTimeMillis()), rcbps.getStop().getCustomer().getID(), 
				uniqueItemPool.getProduct().getID(),uniqueItemPool.getSizeDefinition().getID(),uniqueItemPool.getFinishingMethod().getID());
		PlantProductSizeSettings ppss = pdPlantProductSizeSettings.getUnique(this.plant.getID(),uniqueItemPool.getProduct().getID(),uniqueItemPool.getSizeDefinition().getID());
		ProductSize ps = this.pdproductSize.getProductSize(uniqueItemPool.getProduct().getID(),uniqueItemPool.getSizeDefinition().getID());
		
		pnl.setProduct(new Product(uniqueItemPool.getProduct().getID()));
		pnl.setSizeDefinition(new SizeDefinition(uniqueItemPool.getSizeDefinition().getID()));
		pnl.setFinishingMethod(new FinishingMethod(uniqueItemPool.getFinishingMethod().getID()));
		// Both amounts start at 1, for the single replacement mat.
		pnl.setDeliveredAmount(1);
		pnl.setPackingSequence(this.pdProduct.getPackingSequence(uniqueItemPool.getProduct().getID()));
		pnl.setPackingNote(pn);
		pnl.setToBeDeliveredAmount(1);
		pnl.setOrigin(2);
		
		// Bundle quantity precedence: the customer's custom bundle size when positive, then the
		// plant product-size packing amount, then the product-size packing amount when positive,
		// then the product's own packing amount.
		if(plpc.getCustomBundleSize() > 0) {
			pnl.setBundleQty(plpc.getCustomBundleSize());
		}else if(ppss != null){
			pnl.setBundleQty(ppss.getPackingAmount().intValue());
		}else if(ps != null && ps.getPackingAmount() > 0){
			pnl.setBundleQty(ps.getPackingAmount());
		}else {
			pnl.setBundleQty(this.pdProduct.getPackingAmount(uniqueItemPool.getProduct().getID()));
		}
		
		// The put-up type follows the line being replaced.
		pnl.setPutUpType(existingPackingNoteLine.getPutUpType());
		
		// Both delivery scheme calls run before create below, so they work on the line before it
		// has an id.
		this.deliveryService.createPackingNoteLinePerDeliveryScheme(plpc, pnl, pn);
		
		this.deliveryService.createPackingNoteLinePerDeliverySchemeNoSER(true, plpc, pnl, pnl.getPackingNote());
		
		// The id returned by create is stored on the object returned to the caller.
		pnl.setID(pdPackingNoteLine.create(pnl));
		
		return pnl;
	}

	// Undoes a pack-2 mat scan. A mat of the stop lowers the stop's packed count, moves to stay
	// 40, leaves its container, gets a scan, and takes one off its packing note line. A
	// replacement mat does the same but moves one unit back to the original article's line and may
	// delete a line left with nothing.
	public BPAUndoMatScanResponseDTO undoMatScan(BPAUndoMatScanRequestDTO undoMatScanRequest) throws ServerArchipelException, WebServicesException {
		BPAUndoMatScanResponseDTO response = new BPAUndoMatScanResponseDTO();
		getPlant(undoMatScanRequest.getRestMobileDeviceInfoDTO().getPlantCode());
		RouteControlBulkPackStop routeControlBulkPackStop = pdRouteControlBulkPackStop.getRouteControlBulkPackingStopByID(undoMatScanRequest.getRouteControlBulkPackStopID());
		UniqueItem uip = this.pdUniqueItem.getUniqueItemForCurrentBulkPackStop("",undoMatScanRequest.getUniqueItemID(), routeControlBulkPackStop);
		// The mat must be in a carry unit; the container is used without a null check.
		Container container = this.pdMatCarryUnitContents.getMatCarryUnitForUniqueItemID(undoMatScanRequest.getUniqueItemID());
		// No hit for this stop means the mat was packed as a replacement, so it is loaded directly
		// by id.
		if(uip == null) {
			uip = new UniqueItemPool(undoMatScanRequest.getUniqueItemID());
			this.pdUniqueItem.loadInfo(uip);
			uip.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uip.getID()));
			pdUniqueItemFixedInfo.loadInfo(uip.getUniqueItemFixedInfo());
			// Uses the first packing note that has a line for the stop's own article.
			for(PackingNote p : this.pdPackingNote.getPackingNotesForStop(routeControlBulkPackStop.getStop())) {
				PackingNoteLine pnl = this.pdPackingNoteLine.getPackingNoteLineForBPA(p.getID(), routeControlBulkPackStop.getProductLink().getID(),
						routeControlBulkPackStop.getSizeDefinitionLink().getID(),routeControlBulkPackStop.getFinishingMethod().getID());
				if(pnl != null) {
					pnl.setPackingNote(p);
					// Lowers the stop's packed count by one; it reaches null at zero.
					updateRouteControlBulkPackStopQuantityPacked(routeControlBulkPackStop);
					// Puts one unit back on the original article's line when that line is not yet
					// fully delivered.
					this.updatePNLQuantityForUndoReplacement(pnl, 1);
					
					// Finds the line of the replacement's own article on the same packing note.
					PackingNoteLine replacementLine = this.pdPackingNoteLine.getPackingNoteLineForBPA(pnl.getPackingNote().getID(), uip.getProduct().getID(), 
							uip.getSizeDefinition().getID(),uip.getFinishingMethod().getID());
					
					// Takes one off both amounts of the replacement line.
					this.updatePNLQuantityForUndoReplacement(replacementLine, -1);
					
					// Must precede the scan record, which copies the stay and previous stay.
					setUniqueItemStay(uip,40);
					
					this.pdMatCarryUnitContents.removeMatFromMatCarryUnit(container.getID(),uip.getID());
					
					createScanRecordForScanMat(uip, container.getPrimaryID(), 0L, undoMatScanRequest.getRestMobileDeviceInfoDTO());
					
					// The loaded target before the decrement is checked, so a line that held 1 is
					// deleted unless the stop is linked to it.
					if(replacementLine.getToBeDeliveredAmount() <= 1 && !pdRouteControlBulkPackStop.isPackingNoteLineLinkedToRouteControlBulkPackStop(replacementLine.getID(),routeControlBulkPackStop.getStop().getID())) {
						this.pdPackingNoteLine.remove(replacementLine.getID());
					}
					break;
				}
			}
		}else {
			// A mat belonging to the stop follows the normal undo: lower the count, stay 40, leave
			// the container, transaction 0 scan, then -1 on the line.
			updateRouteControlBulkPackStopQuantityPacked(routeControlBulkPackStop);
			
			setUniqueItemStay(uip,40);
			
			this.pdMatCarryUnitContents.removeMatFromMatCarryUnit(container.getID(),uip.getID());
			
			createScanRecordForScanMat(uip, container.getPrimaryID(), 0L, undoMatScanRequest.getRestMobileDeviceInfoDTO());
			
			// -1 goes through the same line choice and amount rules as a pack. Example with the
			// setting not 3: 4/5 becomes 3/5.
			this.setQuantityToPackingNoteLine(routeControlBulkPackStop, -1);
		}
		
		response.setErrorCode("OK");
		
		return response;
	}
	
	// Reverses updatePNLQuantityForReplacement. A negative quantity removes one from both amounts.
	// Otherwise the target grows by one while delivered is below it. FILLDELIVEREDAMOUNT 3 then
	// makes delivered equal the target, and results are clamped at 0. Example: 2/4 with +1 gives
	// 2/5; 4/4 with -1 gives 3/3.
	private void updatePNLQuantityForUndoReplacement(PackingNoteLine pnl,int quantity) throws ServerArchipelException {
		int toBeDeliveredAmount = pnl.getToBeDeliveredAmount();
		int deliveredAmount = pnl.getDeliveredAmount();
		// Only the sign of quantity is used.
		if(quantity < 0) {
			toBeDeliveredAmount -= 1;
			deliveredAmount -= 1;
		}else if(deliveredAmount < toBeDeliveredAmount){
			// A fully delivered line keeps its target on +1.
			toBeDeliveredAmount += 1;
		}

		// Setting value 3 always ends with delivered equal to the target.
		if(AppServer.getIntSettingValue("FILLDELIVEREDAMOUNT") == 3){
			deliveredAmount = toBeDeliveredAmount;
		}

		this.pdPackingNoteLine.updatePackingNoteLineQuantitiesForBPA(pnl.getID(),Math.max(0, toBeDeliveredAmount),Math.max(0, deliveredAmount));
		
		this.adjustPackingNoteLinePerDeliveryScheme(pnl, Math.max(0, deliveredAmount));
	}
	
	// Writes the loaded packed count minus one, or null once that reaches zero or below. Example:
	// 3 becomes 2; 1 becomes null rather than 0.
	private void updateRouteControlBulkPackStopQuantityPacked(RouteControlBulkPackStop routeControlBulkPackStop) throws ServerArchipelException {
		int quantity = routeControlBulkPackStop.getQuantityPacked() - 1;
		// The value is computed from the record loaded by the caller, not changed in the database.
		this.pdRouteControlBulkPackStop.updateColumn("ROUTECONTROLBULKPACKSTOP", "ROUTECONTROLBULKPACKSTOP_ID", 
				routeControlBulkPackStop.getID(),"QUANTITYPACKED",quantity > 0 ? quantity : null,2);
	}

	/**
	 * This method will process and return the BPA version
	 * @param version
	 * @return
     */
	private double getBPAVersion(String version) {
		// Reads the app version as a decimal number for the login threshold check. Example: "1.05"
		// gives 1.05, which meets the >= 1.05 test.
		try{
			return Double.parseDouble(version);
		}catch(NumberFormatException e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Wrong format of BPA version:" + version);
			// An unparseable version is logged and read as 1.0, which falls below 1.05, so login
			// then does not require a business unit.
			return 1.0;
		}
	}
}
