/*
 * Forwards each Linen Assistant call unchanged to the LinenAssistantMobileWS bean. It looks the
 * bean up through Main.getBean on every call and never keeps it in a field, so the class holds no
 * state between calls. Five of its thirteen methods carry @AbsTransactional(doCommit = true): the
 * login and the four process...Transactions methods. The eight download, refresh and export
 * methods carry none. Because of the class-based scoped proxy, callers reach it through a Spring
 * proxy of this class rather than the bare instance.
 */
package obvatia.bl.webservices.la;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.dal.AbsTransactional;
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

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The start of the Linen Assistant app's calls: each runs LinenAssistantMobileWS in a transaction of the call.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class LinenAssistantMgr extends GenericManager implements ILinenAssistantMgr {

	/**
	 * All four strings are passed on as given, with no null or empty check here, so any validation
	 * of version, username, password or device ID rests with LinenAssistantMobileWS.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).loginWebUserAndRetrieveData(appVersion, webUserUsername, password, deviceId);
	}

	/**
	 * Unannotated, like every other download method here; downloadStockRotation and both IDs reach
	 * the delegate untouched, and any exception it throws leaves through here unchanged.
	 */
	@Override
	public LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).downloadUIDataLA(appVersion, webUserID, customerID, downloadStockRotation);
	}

	@Override
	public LAResponseDTO downloadCustomerProductDataLA(long webUserID, long customerID) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).downloadCustomerProductDataLA(webUserID, customerID);
	}

	@Override
	public LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).downloadCustomerDepartmentDataLA(customerID);
	}

	@Override
	public LAResponseDTO downloadCustomerPLPDDataLA(long customerID) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).downloadCustomerPLPDDataLA(customerID);
	}

	@Override
	public LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).downloadReplSchedDataLA(customerID, webUserID);
	}

	/**
	 * Only the web user ID is passed on, so whatever customer data comes back is chosen by the
	 * delegate from that one value.
	 */
	@Override
	public LAResponseDTO refreshCustomerDataLA(long webUserID) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).refreshCustomerDataLA(webUserID);
	}

	/**
	 * The list reference goes to the delegate as received, so an empty or null list of count
	 * transactions is the delegate's case to handle; webUser is a long ID and confirmOrder is
	 * passed on unchanged.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser, boolean confirmOrder) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).processCountTransactions(mobileDeviceInfo, countTransactions, webUser, confirmOrder);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions, String workstation) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).processScanTransactions(mobileDeviceInfo, scanTransactions, workstation);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).processOccupationLevelsTransactions(mobileDeviceInfo, olTransactions);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processProductSeqChangeTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAProductSeqChangesTransactionDTO> pscTransactions) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).processProductSeqChangeTransactions(mobileDeviceInfo, pscTransactions);
	}

	@Override
	public LAResponseDTO downloadDeliveryDataLA(long customerID) throws Exception {
		return Main.getBean(LinenAssistantMobileWS.class).downloadDeliveryDataLA(customerID);
	}

	/**
	 * Unlike the other methods, this one declares only WebServicesException and returns a bare
	 * list of LAConfigurationDTO instead of an LAResponseDTO.
	 */
	@Override
	public List<LAConfigurationDTO> exportConfigurationInfoForWebUserDTO(LAWebUserDTO webUserDTO) throws WebServicesException {
		return Main.getBean(LinenAssistantMobileWS.class).exportConfigurationInfoForWebUserDTO(webUserDTO);
	}
}
