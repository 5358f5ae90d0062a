package obvatia.bl.webservices.ra;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.MobileDevice;
import obvatia.dal.AbsTransactional;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.InactiveWearerDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The start of the Route Assistant app's exports: the RA work bean is made inside the call and set
 * up for the app's device, user and version (RouteAssistantMobileBasicWS.initialize) before its
 * entry runs.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class RouteAssistantMgr extends GenericManager implements IRouteAssistantMgr {

	@Override
	public List<CustomerDTO> exportAllCustomers(MobileDevice mobileDevice, String username, String raVersion, List<RouteDTO> routeControlDTOList,
			Date minRouteDate) throws ServerArchipelException {
		RAMobileOffCycle ws = Main.getBean(RAMobileOffCycle.class);
		ws.initialize(mobileDevice, username, raVersion);
		return ws.exportAllCustomers(routeControlDTOList, mobileDevice, minRouteDate);
	}

	@Override
	public List<WearerDTO> exportWearersAndWearerInvForRA(MobileDevice mobileDevice, String username, String raVersion, List<Long> customerIDList,
			Date minRouteDate, long routeControl_Id, double raVersionNumber) throws Exception {
		RAMobileGarmentOrdering ws = Main.getBean(RAMobileGarmentOrdering.class);
		ws.initialize(mobileDevice, username, raVersion);
		return ws.exportWearersAndWearerInvForRA(customerIDList, minRouteDate, routeControl_Id, raVersionNumber);
	}

	@Override
	public List<InactiveWearerDTO> exportInactiveWearersForRA(MobileDevice mobileDevice, String username, String raVersion, List<Long> customerIDList,
			Date minRouteDate) throws Exception {
		RAMobileGarmentOrdering ws = Main.getBean(RAMobileGarmentOrdering.class);
		ws.initialize(mobileDevice, username, raVersion);
		return ws.exportInactiveWearersForRA(customerIDList, minRouteDate);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processPovTransactions(MobileDevice mobileDevice, String username, String raVersion) throws ServerArchipelException {
		RAMobileProofOfVisit ws = Main.getBean(RAMobileProofOfVisit.class);
		ws.initialize(mobileDevice, username, raVersion);
		ws.processPovTransactions();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processGarmentDeliveryTransaction(MobileDevice mobileDevice, String username, String raVersion, TransactionDTO garmentTrans, Stop stop)
			throws ServerArchipelException {
		RAMobileGarmentDeliveryScan ws = Main.getBean(RAMobileGarmentDeliveryScan.class);
		ws.initialize(mobileDevice, username, raVersion);
		ws.processGarmentDeliveryTransaction(garmentTrans, stop, raVersion);
	}
}
