/*
 * Imports service transactions sent by a Route Assistant mobile device by turning each
 * TransactionDTO into a RouteTransaction and creating it through pdRouteTransaction. For each
 * entity, the type is loaded through pdRouteTransactionType first; then approval, route, device,
 * user and timestamp fields and any present optional values are copied in. The mobileDevice and
 * persistence fields are inherited from RouteAssistantMobileBasicWS, and output goes through its
 * writeMessage and writeError.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.TransactionDTO;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSMobileUtils;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring container a new instance, so inherited
 * instance fields such as mobileDevice are not shared between separately obtained instances.
 */
@Service
@Scope("prototype")
public class RAMobileUniqueItemService extends RouteAssistantMobileBasicWS {

	@Override
	protected void processAllServiceTransactions(List<TransactionDTO> serviceTransactionList) {
		// A null or empty list is not treated as an error: only a message is written and nothing
		// is created.
		if (serviceTransactionList == null || serviceTransactionList.isEmpty()) {
			writeMessage("No Service Transactions found to import!");
			return;
		}
		// Each transaction has its own try, so an exception on one is written as an error and the
		// next transactions are still imported.
		for (TransactionDTO transaction : serviceTransactionList) {
			try {
				RouteTransaction routeTrans = new RouteTransaction();
				
				// A null type makes intValue() throw, which skips this transaction through the
				// catch below.
				routeTrans.setRouteTransactionType(new RouteTransactionType(transaction.getType().intValue()));
				// The load runs before any other field is set, so a type that fails to load throws
				// into the catch and no entity is created for that transaction.
				this.pdRouteTransactionType.load(routeTrans.getRouteTransactionType());
				
				// One clock reading serves both the approval and the import timestamps, so the two
				// match; the Timestamp set below comes from a separate reading and can differ
				// slightly.
				LocalDateTime nowTS = LocalDateTime.now();
				routeTrans.setApprovalStatus(1);
				routeTrans.setApprovalTimestamp(nowTS);
				routeTrans.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
				routeTrans.setRouteControl(new RouteControl(transaction.getRouteID()));
				routeTrans.setMobileDevice(mobileDevice);
				if (transaction.getStopDtoID() != null) {
					routeTrans.setStop(new Stop(transaction.getStopID()));
				}
				routeTrans.setSystemUserID(transaction.getCreationSystemUserID());
				long ts = System.currentTimeMillis();
				Timestamp sqlTimestamp = new Timestamp(ts);
				routeTrans.setTimestamp(sqlTimestamp);
				
				if (transaction.getCustomerID() != null) {
					routeTrans.setCustomerLink(new CustomerLink(transaction.getCustomerID()));
				}
				routeTrans.setCreationSystemUserID(transaction.getCreationSystemUserID());
				// The device's long creation time is converted using the RA app code and the
				// version from getRAVersion, so the same long can map differently depending on the
				// client version.
				routeTrans.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(
						transaction.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));
				routeTrans.setImportedTimestamp(nowTS);
				routeTrans.setDeviceTransaction_ID(transaction.getTransactionDtoID());
				
				// Each optional value is copied only when it is non-null; otherwise the entity
				// keeps whatever it already holds.
				if (transaction.getString1() != null) {
					routeTrans.setStringValue1(transaction.getString1());
				}
				if (transaction.getString2() != null) {
					routeTrans.setStringValue2(transaction.getString2());
				}
				if (transaction.getString3() != null) {
					routeTrans.setStringValue3(transaction.getString3());
				}
				if (transaction.getLong1() != null) {
					routeTrans.setNumberValue1(transaction.getLong1());
				}
				if (transaction.getLong2() != null) {
					routeTrans.setNumberValue2(transaction.getLong2());
				}
				if (transaction.getLong3() != null) {
					routeTrans.setNumberValue3(transaction.getLong3());
				}
				if (transaction.getLong4() != null) {
					routeTrans.setNumberValue4(transaction.getLong4());
				}
				if (transaction.getLong5() != null) {
					routeTrans.setNumberValue5(transaction.getLong5());
				}
				this.pdRouteTransaction.create(routeTrans);
			} catch (Exception ex) {
				this.writeError("Error occurred while processing Service Transactions", ex);
			}
		}
	}

}
