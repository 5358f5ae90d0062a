/*
 * Declares the RouteTransaction interface, extending IPersistenceDelegate<RouteTransaction>.
 * Transactions are reached through SelectionCriteria for the check-in screen tabs, through route
 * control, customer, contract, stop or invoice ids, or through InvoiceHeader and InvoiceLine
 * objects. Results are typed or raw lists, single transactions, ids, counts and flags, and status
 * updates take ids with an optional error message. Every method declares ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTORouteCheckInCounts;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDRouteTransaction extends IPersistenceDelegate<RouteTransaction> {
    /**
     * This method and getOrderTransactionsForCheckInScreen, just below, take only
     * SelectionCriteria and return typed ArrayList<RouteTransaction>.
     */
    ArrayList<RouteTransaction> getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria sc)
        throws ServerArchipelException;

    ArrayList<RouteTransaction> getOrderTransactionsForCheckInScreen(SelectionCriteria sc)
        throws ServerArchipelException;

    /**
     * The tab index is a long, and showRejectedTransactions is the only switch on the count.
     */
    int countRouteTransPerCategory(long routeControlID, long tabIndex, boolean showRejectedTransactions)
        throws ServerArchipelException;

    void updateRouteTransaction(RouteTransaction routeTransaction)
        throws ServerArchipelException;

    void processRejectedTransForRouteControl(long routeControlID)
        throws ServerArchipelException;

    /**
     * The method name starts with a capital U, unlike its neighbours, so callers must use that
     * exact spelling.
     */
    void UpdateTransactionsForNewlyAddedPerson(long newPersonID)
        throws ServerArchipelException;

    /**
     * The result is an int, not a boolean.
     */
    int hasRouteTransactionInPending(long customerId, long routeControlID)
        throws ServerArchipelException;

    /**
     * The result is a raw ArrayList, and empType is a plain boolean.
     */
    ArrayList getRouteTransactionsWithSameMaster(RouteTransaction routeTransaction, boolean empType)
        throws ServerArchipelException;

    RouteTransaction getRouteTransactionForInvoiceLineAndTransType(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, int transactionType)
        throws ServerArchipelException;

    /**
     * The transaction type comes first and the route control id second; the name is spelled
     * getRouteTansactionForRouteControl, and callers must use that spelling.
     */
    RouteTransaction getRouteTansactionForRouteControl(int transactionType, long routeControlId)
        throws ServerArchipelException;

    void approveAllTransForRouteControl(long routeControlId)
        throws ServerArchipelException;

    List<RouteTransaction> getApplyPaymentTransactionsForRoute(InvoiceHeader invoiceHeader)
        throws ServerArchipelException;

    /**
     * The error text is passed as a String together with the invoice header id and an int type
     * code.
     */
    void updateTransWithIHToProcessed(long idInvoiceHeader, int transactionTypeCode, String errMessage)
        throws ServerArchipelException;

    long getOldMasterRouteTransactionID(TransactionDTO currentTransaction, long routeControlID)
        throws ServerArchipelException;

    List<RouteTransaction> getContractApprovedTransForAddOrModifyProductBilling(long routeId, int transType)
        throws ServerArchipelException;

    int getAllApprovedContractTrans(long contractId)
        throws ServerArchipelException;

    void updateRouteContractTransactionStatusAsProcessed(long contractBillingScheduleId, long idRouteTransaction)
        throws ServerArchipelException;

    /**
     * Despite its name, the first parameter is a long id, not a RouteTransaction object.
     */
    void updateRouteTransactionStatusAsError(long routeTransaction, String errorMessage)
        throws ServerArchipelException;

    ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria sc)
        throws ServerArchipelException;

    List<RouteTransaction> getContractApprovedTransForAddOrModifyDeliveryBilling(long contractId, int applicableTransForProcessing)
        throws ServerArchipelException;

    List<RouteTransaction> getContractApprovedTransForQuitProductOrDeliveryBilling(long contractId, int applicableTransForProcessing)
        throws ServerArchipelException;

    void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routeTransactionToUpdate)
        throws ServerArchipelException;

    void updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(RouteTransaction routeTransactionBeingChanged)
        throws ServerArchipelException;

    /**
     * The contract ids arrive together as a List<Long>, and one boolean comes back for the whole
     * list.
     */
    boolean existOpenTransactionsForContract(List<Long> contractIds)
        throws ServerArchipelException;

    /**
     * One int status is applied across every transaction in the passed list.
     */
    void approveRejectContractAdjustments(List<RouteTransaction> transSelected, int status)
        throws ServerArchipelException;

    /**
     * The sequence number is a double, passed beside the TransactionDTO.
     */
    boolean isTransactionAlreadyUploaded(TransactionDTO transactionDTO, double sdSequenceNumber)
        throws ServerArchipelException;

    /**
     * The second argument is an int named i; the signature gives it no other meaning.
     */
    boolean isRouteTransactionAlreadyProcessed(RouteTransaction routeTransaction, int i)
        throws ServerArchipelException;

    ArrayList<RouteTransaction> getRouteOrderTransactionsForProcessing(SelectionCriteria sc)
        throws ServerArchipelException;

    int getNumberOfItemsScannedForReturn(long routeControlId)
        throws ServerArchipelException;

    long getRouteControlFromRouteTransaction(long idRouteTransaction, long plantID)
        throws ServerArchipelException;

    /**
     * The method takes a stop id and returns a long transaction id.
     */
    long getRouteTransactionWithNewRouteControlForUndeliverableStop(long idStop)
        throws ServerArchipelException;

    /**
     * The build status is a String, and the counts come back together in one
     * DTORouteCheckInCounts.
     */
    DTORouteCheckInCounts getTabsCountsForRouteCheckInScreen(long selectedBusinessUnitID, String checkInUnitBuildStatus)
        throws ServerArchipelException;

    List<RouteTransaction> getApprovedUIServiceTransactions(long plantCompanyId)
        throws ServerArchipelException;

    void updateRouteTransactionStatusAsProcessed(long idRouteTransaction)
        throws ServerArchipelException;

    boolean existsApplyPaymentTransaction(long routeControlId, long customerId, long invoiceHeaderId)
        throws ServerArchipelException;

    List<RouteTransaction> getApprovedOneOffTransactions(long routeControlId)
        throws ServerArchipelException;


}
