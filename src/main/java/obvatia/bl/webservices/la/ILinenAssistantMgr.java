/*
 * Declares the Linen Assistant app's calls: a login that returns data, downloads of customer,
 * product, department, PLPD, replenishment-schedule and delivery data, a refresh, and uploads of
 * count, scan, occupancy-level and product-sequence transaction lists. Each of these answers with
 * an LAResponseDTO; the configuration export alone returns a list of DTOs.
 */
package obvatia.bl.webservices.la;

import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LAConfigurationDTO;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.exceptions.WebServicesException;

import java.util.List;

/**
 * The Linen Assistant app's calls as it makes them through RemoteBridge (LinenAssistantMobileWS).
 */
public interface ILinenAssistantMgr {

	/**
	 * Takes the password as a plain String, alongside the app version and device id.
	 */
	LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId) throws Exception;

	LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation) throws Exception;

	LAResponseDTO downloadCustomerProductDataLA(long webUserID, long customerID) throws Exception;

	LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) throws Exception;

	LAResponseDTO downloadCustomerPLPDDataLA(long customerID) throws Exception;

	LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID) throws Exception;

	LAResponseDTO refreshCustomerDataLA(long webUserID) throws Exception;

	/**
	 * This is the only upload that also takes a web-user id and a confirmOrder flag. The other
	 * uploads take device info and their list, with a workstation string added for scans.
	 */
	LAResponseDTO processCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser, boolean confirmOrder) throws Exception;

	LAResponseDTO processScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions, String workstation) throws Exception;

	LAResponseDTO processOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions) throws Exception;

	LAResponseDTO processProductSeqChangeTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAProductSeqChangesTransactionDTO> pscTransactions) throws Exception;

	LAResponseDTO downloadDeliveryDataLA(long customerID) throws Exception;

	/**
	 * This is the only call declared with WebServicesException rather than any Exception.
	 */
	List<LAConfigurationDTO> exportConfigurationInfoForWebUserDTO(LAWebUserDTO webUserDTO) throws WebServicesException;
}
