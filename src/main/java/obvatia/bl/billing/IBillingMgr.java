/*
 * Operations are grouped by job, and more than half of them take the client's CallbackObject as
 * the first argument. Failures are declared as ServerArchipelException, except for a few methods
 * that declare plain Exception and so force callers to catch the wider type. Selections are passed
 * as min/max pairs of numbers or codes, as ID lists, or as raw ArrayList values whose element type
 * the compiler does not check.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.callback.CallbackObject;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Remote interface of BillingMgr: the billing jobs that the desktop client starts (finance charges
 * and statements, special orders, invoice clean-up, AR balance, bookkeeping and invoice exports,
 * text-file prints, AcceptGiro references, cancellation fees, invoice scripts, Vertex tax, Kardex
 * export and the settlement steps). The progress of a job goes to the client's CallbackObject.
 */
public interface IBillingMgr {

	public void generateFinanceCharges(CallbackObject pl, Date cutOffDate, List<BusinessUnit> businessUnits) throws ServerArchipelException;
	/**
	 * Customers are chosen by the bounds minCustNo to maxCustNo and minChainCode to maxChainCode;
	 * frequencyID, layoutID and defaultBUId are ids, and sortOn and calledFromProcess are int
	 * codes whose values are not defined in this interface.
	 */
	public void generateStatements(CallbackObject pl, int sortOn, Date cutOffDate, Date statementDate, long minCustNo, long maxCustNo, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, long defaultBUId, int calledFromProcess) throws ServerArchipelException;

	/**
	 * Returns a PackingNote, unlike updateSpecialOrder, which returns nothing; the interface does
	 * not say whether the result is the argument itself.
	 */
	public PackingNote createSpecialOrder(PackingNote packingNote, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException;
	public void updateSpecialOrder(PackingNote packingNote) throws ServerArchipelException;
	/**
	 * Takes both the order and the line; the create and update variants also take the
	 * minimum-amount flag, but deleteSpecialOrderLine takes only updateSpecialCharges.
	 */
	public InvoiceLine createSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException;
	public void updateSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException;
	public void deleteSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateSpecialCharges) throws ServerArchipelException;
	/**
	 * The new status is given as a String code, not as a Status object.
	 */
	public void updateSpecialOrderStatus(PackingNote packingNote, String statusCode) throws ServerArchipelException;

	/**
	 * Many positional parameters follow the callback, among them min/max pairs for customer,
	 * invoice and client numbers, a date range and several booleans, so arguments of the same type
	 * can be swapped without a compile error.
	 */
	public void cleanupInvoices(CallbackObject pl, int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr,
			long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, boolean isRestore, boolean excludeCustInACluster, boolean pwbCustomers,
			int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean cleanRevenueInvoices)
			throws ServerArchipelException;
	/**
	 * Declares plain Exception, so callers must catch Exception and not only
	 * ServerArchipelException.
	 */
	public void cleanupInvoicesForInvoiceJobSchedule(long invoiceJobScheduleID, long invoiceBuID) throws Exception;

	public void closeFinancialPeriod(CallbackObject pl) throws ServerArchipelException;
	/**
	 * Takes an arBalanceID, while closeFinancialPeriod takes only the callback.
	 */
	public void reopenFinancialPeriod(CallbackObject pl, long arBalanceID) throws ServerArchipelException;

	/**
	 * The list is a raw ArrayList, so a wrong element type is not caught at compile time and only
	 * fails inside the implementation; period and exportAccount are int codes.
	 */
	public void exportTransactionsFibu(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount) throws ServerArchipelException;
	public void exportTransactionsExact(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount) throws ServerArchipelException;
	/**
	 * Plain and consolidated invoice headers come as two separate raw lists.
	 */
	public void exportRevenueInvoices(CallbackObject pl, ArrayList invoiceHeaders, ArrayList consolidatedInvoiceHeaders) throws ServerArchipelException;

	/**
	 * Declares plain Exception, unlike the two exports below.
	 */
	public void exportInvoicesToRotaform(CallbackObject pl, Date minDate, Date maxDate) throws Exception;
	public void exportInvoicesToAvenance(CallbackObject pl, long masterAccountID, Date fromDate, Date toDate) throws ServerArchipelException;
	/**
	 * Takes a typed List of InvoiceHeader objects rather than a raw list.
	 */
	public void exportToTeapps(CallbackObject pl, List<InvoiceHeader> invoiceHeaders) throws ServerArchipelException;

	/**
	 * The three invoice text-file prints share one signature: a raw ID list, the sortingType and
	 * passIDs flags, and a dialogCode string.
	 */
	public void printInvoicesToTextFile(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException;
	public void printInvoicesToTextFileLeef(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException;
	public void printInvoicesToTextFileParis(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException;
	public void printSoilTicketsToTextFile(CallbackObject pl, ArrayList soilTicketIDList, String dialogCode) throws ServerArchipelException;
	public void exportSoilTickets(CallbackObject pl, ArrayList routeControlIDs, String dialogCode) throws ServerArchipelException;
	/**
	 * sortAscOnRouteStop is a boolean, so only two sort orders can be requested.
	 */
	public void printRouteSettlement(CallbackObject pl, ArrayList routeControlIDList, boolean sortAscOnRouteStop, String dialogCode) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList and declares plain Exception; the amount is a double and the invoice
	 * date a java.sql.Date.
	 */
	public ArrayList fillAcceptGiroFields(long debtorID, double invoicePayThisAmount, long debtorNumber, long invoiceNumber, long invoiceCurrencyID,
			Date invoiceDate) throws Exception;
	/**
	 * The cancellation date is passed as a long, not a Date; the other bounds come as min/max
	 * pairs, longs for departments and distribution points and Strings for product, size and FM
	 * codes.
	 */
	public ArrayList calculateCancellationFee(long dateCancellation, long custID, long minDepartmentCode, long maxDepartmentCode, long minDistPoinCode,
			long maxDistPoinCode, String minProdCode, String maxProdCode, String minSizeCode, String maxSizeCode, String minFMCode, String maxFMCode)
			throws Exception;
	/**
	 * Returns a boolean; the path chosen on the client comes with that environment's file
	 * separator as a char, which need not be the server's.
	 */
	public boolean runInvoiceScript(CallbackObject pl, InvoiceHeader invoiceHeader, String languageCode, String reference, String comment,
			String userSelectedFilePath, char fileSeparatorFromClientEnv) throws ServerArchipelException;
	/**
	 * Two Vertex entry points, one for a new invoice and one for an existing invoice; both take
	 * the header object itself.
	 */
	public void calculateVertexTaxForNewInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException;
	public void calculateVertexTaxForExistingInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException;
	/**
	 * Takes a List of Long invoice IDs rather than header objects.
	 */
	public void manuallyExportInvoicesToTaxHU(CallbackObject pl, List<Long> invoiceIDsList) throws ServerArchipelException;
	/**
	 * Declares plain Exception and returns a long.
	 */
	public long exportPurchaseOrderToKardexShuttle(long purchaseOrderNo) throws Exception;

	public void markItemsChargedForLoss(DTOLossChargesMonitor dtoLossChargesMonitor) throws ServerArchipelException;
	public void ragOrMakeCOGItems(long weInvID) throws ServerArchipelException;
	/**
	 * Returns an int count for the given id.
	 */
	public int getQtyOfFlaggedItems(long wearerInvID) throws ServerArchipelException;
	/**
	 * The two CustomerLink arguments are given in bill-to then deliver-to order and share a type,
	 * so swapping them still compiles; arTransIDForInvoiceD1 and arTypeC5ID are ids passed beside
	 * whole objects.
	 */
	public void createPaymentTransForArTransShadow(boolean hasBlueMartiniModule, long arTransIDForInvoiceD1, CustomerLink billToCustomer,
			CustomerLink delToCustomer, ARTransactionType arType, long arTypeC5ID, RouteControl routeControl, ARTransactionShadow arTransShadow,
			InvoiceHeader invoice) throws ServerArchipelException;
	/**
	 * Takes a RouteControl object and a dialogCode string, not IDs.
	 */
	public void processOneOffOrderTransactions(CallbackObject pl, String dialogCode, RouteControl routeControl) throws ServerArchipelException;

	// the card jobs, through the class of the plant's gateway (ProcessCreditCardTransactionsFactory), and the Hungarian tax credentials test
	public void cancelCreditCardTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans, ARTransactionType arTransType, String remarkText,
			int action, boolean cancelStatement, long buID) throws ServerArchipelException;
	/**
	 * transactions is a list of Long IDs, passed beside the ARTransaction objects in
	 * refundARTrans; the refund amount is a double given with the fullRefund flag.
	 */
	public void refundCreditCardTransactions(CallbackObject pl, ArrayList<Long> transactions, long buID, ArrayList<ARTransaction> refundARTrans,
			boolean fullRefund, double refundAmount, String remark, PlantProcess pp, String dialogCode) throws ServerArchipelException;
	/**
	 * Takes the RemitBatch object together with a list of Long transaction IDs.
	 */
	public void resendCreditCardBatch(CallbackObject pl, ArrayList<Long> transactions, long buID, RemitBatch remitBatch, PlantProcess pp, String dialogCode)
			throws ServerArchipelException;
	/**
	 * cctsPerRB is a HashMap keyed by RemitBatch, so its lookups depend on how RemitBatch defines
	 * equals and hashCode; the result is an int.
	 */
	public int settleCreditCardTransactions(CallbackObject pl, HashMap<RemitBatch, List<Long>> cctsPerRB, long buID, PlantProcess pp,
			ScheduledProcessLogFile logProcessing) throws ServerArchipelException;
	/**
	 * Generic in T with the bound PersistentObject, so any persistent subtype compiles here; the
	 * result is a String.
	 */
	public <T extends PersistentObject> String testCreditCardCredentials(T creditCardDto) throws ServerArchipelException;
	/**
	 * Takes the plant's tax export settings and returns a String, like the card credentials test
	 * above.
	 */
	public String testTaxHUCredentials(PlantTaxExportSettings plantTaxExportSettings) throws ServerArchipelException;
}
