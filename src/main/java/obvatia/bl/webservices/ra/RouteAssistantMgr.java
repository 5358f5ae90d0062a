/*
 * Serves the Route Assistant app's calls by handing each one to a RAMobile* work bean. Every
 * method takes its bean from Main.getBean, binds it with initialize to the calling device, user
 * and RA version, and only then runs the bean's entry. The three exports only read and have no
 * transaction annotation. The five process methods carry @AbsTransactional(doCommit = true), so
 * what their bean writes is committed with the call. processSmartBarcode alone does more than
 * delegate: it builds and stores a garment in several ordered steps.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.AbsTransactional;
import obvatia.dal.scan.IPDUniqueItem;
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

	/**
	 * Returns the off-cycle customers of the given route controls; the mobile device is handed to
	 * the bean a second time, next to minRouteDate.
	 */
	@Override
	public List<CustomerDTO> exportAllCustomers(MobileDevice mobileDevice, String username, String raVersion, List<RouteDTO> routeControlDTOList,
			Date minRouteDate) throws ServerArchipelException {
		RAMobileOffCycle ws = Main.getBean(RAMobileOffCycle.class);
		// initialize must come before the entry, since it binds the bean to the device, user and
		// version the entry then works for.
		ws.initialize(mobileDevice, username, raVersion);
		return ws.exportAllCustomers(routeControlDTOList, mobileDevice, minRouteDate);
	}

	/**
	 * Declared to throw any Exception, not only ServerArchipelException, so callers must handle
	 * wider failures; raVersionNumber travels next to the raVersion text.
	 */
	@Override
	public List<WearerDTO> exportWearersAndWearerInvForRA(MobileDevice mobileDevice, String username, String raVersion, List<Long> customerIDList,
			Date minRouteDate, long routeControl_Id, double raVersionNumber) throws Exception {
		RAMobileGarmentOrdering ws = Main.getBean(RAMobileGarmentOrdering.class);
		ws.initialize(mobileDevice, username, raVersion);
		return ws.exportWearersAndWearerInvForRA(customerIDList, minRouteDate, routeControl_Id, raVersionNumber);
	}

	/**
	 * Uses the same bean type as the wearer export, taken and initialised anew for this call.
	 */
	@Override
	public List<InactiveWearerDTO> exportInactiveWearersForRA(MobileDevice mobileDevice, String username, String raVersion, List<Long> customerIDList,
			Date minRouteDate) throws Exception {
		RAMobileGarmentOrdering ws = Main.getBean(RAMobileGarmentOrdering.class);
		ws.initialize(mobileDevice, username, raVersion);
		return ws.exportInactiveWearersForRA(customerIDList, minRouteDate);
	}

	/**
	 * Unlike the other process calls, no transaction list is handed over; the bean's entry is
	 * called with no arguments once it is initialised.
	 */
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
		// raVersion reaches the bean twice: through initialize and again as an argument of the
		// delivery entry.
		ws.processGarmentDeliveryTransaction(garmentTrans, stop, raVersion);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processOneOffOrderTransactions(MobileDevice mobileDevice, String username, String raVersion, List<TransactionDTO> oneOffTransactions)
			throws ServerArchipelException {
		RAMobileOneOffOrdering ws = Main.getBean(RAMobileOneOffOrdering.class);
		ws.initialize(mobileDevice, username, raVersion);
		// The whole uploaded list goes to the bean in one call.
		ws.processAllOneOffOrderTransactions(oneOffTransactions);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processServiceTransactions(MobileDevice mobileDevice, String username, String raVersion, List<TransactionDTO> serviceTransactions)
			throws ServerArchipelException {
		RAMobileUniqueItemService ws = Main.getBean(RAMobileUniqueItemService.class);
		ws.initialize(mobileDevice, username, raVersion);
		ws.processAllServiceTransactions(serviceTransactions);
	}

	/**
	 * Runs its steps in a fixed order inside one committed call: build the item, attach its fixed
	 * info, store it, then create its scan.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public UniqueItemNonPool processSmartBarcode(MobileDevice mobileDevice, String username, String raVersion, RouteTransaction rt,
			TransactionDTO scanItemTrans, boolean createdFromScanReturn) throws ServerArchipelException {
		RAMobileSmartBarcodeHelper ws = Main.getBean(RAMobileSmartBarcodeHelper.class);
		ws.initialize(mobileDevice, username, raVersion);
		// createdFromScanReturn is passed to the bean unchanged.
		UniqueItemNonPool uinp = ws.createUniqueItemNonPool(rt, scanItemTrans, createdFromScanReturn);
		// The fixed info is built from the new item and attached to it before the create call
		// below.
		uinp.setUniqueItemFixedInfo(ws.createUniqueItemFixedInfo(rt, scanItemTrans, uinp));
		// The item is stored through IPDUniqueItem directly, not through the work bean.
		Main.getBean(IPDUniqueItem.class).create(uinp);
		// The scan comes last, after the item with its fixed info has been created, and receives
		// that item.
		ws.createScanForSmartBarcodeItem(rt, scanItemTrans, uinp);
		return uinp;
	}
}
