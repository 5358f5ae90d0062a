package obvatia.bl.webservices.ra;

import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.InactiveWearerDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

/**
 * The Route Assistant app's exports as it asks for them through RemoteBridge, for its device, user
 * and app version.
 */
public interface IRouteAssistantMgr {

	/** The customers stopping on the routes (off-cycle customers). */
	List<CustomerDTO> exportAllCustomers(MobileDevice mobileDevice, String username, String raVersion, List<RouteDTO> routeControlDTOList,
			Date minRouteDate) throws ServerArchipelException;

	/** The wearers with their inventories of the customers on the route control. */
	List<WearerDTO> exportWearersAndWearerInvForRA(MobileDevice mobileDevice, String username, String raVersion, List<Long> customerIDList,
			Date minRouteDate, long routeControl_Id, double raVersionNumber) throws Exception;

	/** The wearers of the customers made inactive since the route date. */
	List<InactiveWearerDTO> exportInactiveWearersForRA(MobileDevice mobileDevice, String username, String raVersion, List<Long> customerIDList,
			Date minRouteDate) throws Exception;

	/** The proof-of-visit scans the app uploaded: delivery signatures of the stops, visits of the consumption points. */
	void processPovTransactions(MobileDevice mobileDevice, String username, String raVersion) throws ServerArchipelException;

	/** A garment delivered on site at the stop: route transaction, the garment's stay, scan and delivery scan info. */
	void processGarmentDeliveryTransaction(MobileDevice mobileDevice, String username, String raVersion, TransactionDTO garmentTrans, Stop stop)
			throws ServerArchipelException;

	/** The one-off orders the app uploaded, as route transactions (approved unless their type is approved manually). */
	void processOneOffOrderTransactions(MobileDevice mobileDevice, String username, String raVersion, List<TransactionDTO> oneOffTransactions)
			throws ServerArchipelException;

	/** The service transactions the app uploaded, as approved route transactions. */
	void processServiceTransactions(MobileDevice mobileDevice, String username, String raVersion, List<TransactionDTO> serviceTransactions)
			throws ServerArchipelException;

	/** A smart barcode scanned on the route that is no garment yet: the garment of the route transaction's wearer inventory, its fixed info and scan. */
	UniqueItemNonPool processSmartBarcode(MobileDevice mobileDevice, String username, String raVersion, RouteTransaction rt, TransactionDTO scanItemTrans,
			boolean createdFromScanReturn) throws ServerArchipelException;
}
