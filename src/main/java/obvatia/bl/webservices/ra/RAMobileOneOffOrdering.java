/*
 * Turns one-off order transactions received from the route assistant device into route transaction
 * records and stores each one. For every DTO, the transaction type is loaded first, and its
 * manual-approval flag decides whether the record waits for approval or is approved by the system
 * at import time. Route, optional stop and customer, device, users, creation time and selected
 * numeric values are copied onto the record, which starts with process status 0. One catch wraps
 * the whole loop, so the first failure is logged and the remaining DTOs are not attempted.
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

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Route assistant mobile service for one off ordering
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class RAMobileOneOffOrdering extends RouteAssistantMobileBasicWS {

    /**
     * Persist into database all one Off Order transactions
     * @param oneOffTransactionList
     */
    protected void processAllOneOffOrderTransactions(List<TransactionDTO> oneOffTransactionList){
        // Null and empty input are treated the same: the method logs a message and stores nothing.
        if(oneOffTransactionList == null || oneOffTransactionList.isEmpty()) {
            writeMessage("No One Off Order Transactions found to import!");
            return;
        }
        try {
            for(TransactionDTO transaction: oneOffTransactionList) {
                //create and populate route transaction
                RouteTransaction routeTransaction = new RouteTransaction();
                routeTransaction.setRouteTransactionType(new RouteTransactionType(transaction.getType()));
                // The type must be loaded before the approval check, because the manual-approval
                // flag is read from the loaded type, not from the DTO.
                pdRouteTransactionType.load(routeTransaction.getRouteTransactionType());
                // A single reading is used for both the approval and the imported timestamps, so
                // they are equal for system-approved records.
                LocalDateTime nowTS = LocalDateTime.now();
                if (routeTransaction.getRouteTransactionType().isApproveManually_YN()) {
                    // requires manual approval
                    routeTransaction.setApprovalStatus(0);
                } else {
                    // approved by the system
                    routeTransaction.setApprovalStatus(1);
                    // Only the system-approved path (status 1) gets an approval time and approver,
                    // and the approver is the current system user. Status 0 leaves both unset.
                    routeTransaction.setApprovalTimestamp(nowTS);
                    routeTransaction.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }
                routeTransaction.setRouteControl(new RouteControl(transaction.getRouteID()));
                // Stop and customer links are set only when the DTO carries their IDs; otherwise
                // the record has none.
                if(transaction.getStopID() != null) {
                    routeTransaction.setStop(new Stop(transaction.getStopID()));
                }
                if (transaction.getCustomerID() != null) {
                    routeTransaction.setCustomerLink(new CustomerLink(transaction.getCustomerID()));
                }
                routeTransaction.setProcessStatus(0);
                routeTransaction.setDeviceTransaction_ID(transaction.getTransactionDtoID());
                // The device's long timestamp is converted for the current RA version.
                routeTransaction.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transaction.getCreationTimestamp(), MobileAppCode.RA, this.getRAVersion()));
                routeTransaction.setMobileDevice(mobileDevice);
                routeTransaction.setCreationSystemUserID(transaction.getCreationSystemUserID());
                // Only long values 1, 3, 4, 5 and 12 are copied, each into the number value with
                // the same index.
                routeTransaction.setNumberValue1(transaction.getLong1());
                routeTransaction.setNumberValue3(transaction.getLong3());
                routeTransaction.setNumberValue4(transaction.getLong4());
                routeTransaction.setNumberValue5(transaction.getLong5());
                routeTransaction.setNumberValue12(transaction.getLong12());
                routeTransaction.setImportedTimestamp(nowTS);
                // The system user is the DTO's creation user, the same value set as the creation
                // user above.
                routeTransaction.setSystemUserID(transaction.getCreationSystemUserID());
                // This is a separate clock reading from the one above, so it can differ slightly
                // from the imported timestamp.
                routeTransaction.setTimestamp(new Timestamp(System.currentTimeMillis()));
                //store into DB
                pdRouteTransaction.create(routeTransaction);
            }
        } catch (Exception ex) {
            writeError("Error occurred while processing One Off Ordering Transactions" , ex);
        }
    }
}
