/*
 * Runs billing jobs (statements, finance charges, special orders, invoice cleanup, period close,
 * exports, text-file printing, tax, loss charges, credit cards) by forwarding each method's
 * arguments in declared order to one worker and returning its result, if any. Workers are fetched
 * per call through Main.getBean, except the credit-card ones, which come from
 * ProcessCreditCardTransactionsFactory. None is kept in a field, so calls share no state here.
 * MaintainARBalance, PrintInvoiceToTextFileLeef and AcceptGiroReferenceProcedures each get a
 * preparing call on the same instance before their work call. The CallbackObject reaches the
 * worker raw in some methods and wrapped in a listener proxy in others.
 */
package obvatia.bl.billing;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.teapps.TeappsExport;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Thin transactional facade of the billing jobs that the client starts: every method makes the
 * job's bean inside the call and hands the client's arguments to its entry; the client's
 * CallbackObject becomes the job's progress listener.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

	/**
	 * The callback reaches the worker wrapped in a ProxyCallbackProgressListener, and a new
	 * wrapper is made on each call.
	 */
	@AbsTransactional(doCommit = true)
	public void generateFinanceCharges(CallbackObject pl, Date cutOffDate, List<BusinessUnit> businessUnits) throws ServerArchipelException {
		Main.getBean(StatementGenerator.class).generateFinanceChargesOnTrans(new ProxyCallbackProgressListener(pl), cutOffDate, businessUnits);
	}

	/**
	 * Thirteen arguments pass by position. Several neighbours share a type (minCustNo/maxCustNo,
	 * minChainCode/maxChainCode, layoutID/defaultBUId), so a swapped pair still compiles; any
	 * signature edit must be matched in the worker call.
	 */
	@AbsTransactional(doCommit = true)
	public void generateStatements(CallbackObject pl, int sortOn, Date cutOffDate, Date statementDate, long minCustNo, long maxCustNo, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, long defaultBUId, int calledFromProcess) throws ServerArchipelException {
		Main.getBean(StatementGenerator.class).generateStatementsOnTrans(new ProxyCallbackProgressListener(pl), sortOn, cutOffDate, statementDate, minCustNo,
				maxCustNo, frequencyID, includeZeroAmount, minChainCode, maxChainCode, layoutID, defaultBUId, calledFromProcess);
	}

	/**
	 * Returns the PackingNote handed back by createSpecialOrderAndCommitChanges rather than
	 * echoing the argument.
	 */
	@AbsTransactional(doCommit = true)
	public PackingNote createSpecialOrder(PackingNote packingNote, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		return Main.getBean(SpecialOrderMaintenance.class).createSpecialOrderAndCommitChanges(packingNote, updateForMinimumInvoiceAmount, updateSpecialCharges);
	}

	/**
	 * Unlike the line-level methods, it passes no minimum-invoice or special-charge flags.
	 */
	@AbsTransactional(doCommit = true)
	public void updateSpecialOrder(PackingNote packingNote) throws ServerArchipelException {
		Main.getBean(SpecialOrderMaintenance.class).updateSpecialOrder(packingNote);
	}

	/**
	 * Returns the InvoiceLine produced by the worker, not the one passed in.
	 */
	@AbsTransactional(doCommit = true)
	public InvoiceLine createSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		return Main.getBean(SpecialOrderMaintenance.class).createSpecialOrderLine(packingNote, invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges);
	}

	/**
	 * Both flags pass through in declared order, the same order as createSpecialOrderLine uses.
	 */
	@AbsTransactional(doCommit = true)
	public void updateSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		Main.getBean(SpecialOrderMaintenance.class).updateSpecialOrderLine(packingNote, invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges);
	}

	/**
	 * Takes only the updateSpecialCharges flag; delete has no minimum-invoice flag.
	 */
	@AbsTransactional(doCommit = true)
	public void deleteSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateSpecialCharges) throws ServerArchipelException {
		Main.getBean(SpecialOrderMaintenance.class).deleteSpecialOrderLine(packingNote, invoiceLine, updateSpecialCharges);
	}

	/**
	 * No check is made on statusCode before it is forwarded.
	 */
	@AbsTransactional(doCommit = true)
	public void updateSpecialOrderStatus(PackingNote packingNote, String statusCode) throws ServerArchipelException {
		Main.getBean(SpecialOrderMaintenance.class).updateSpecialOrderStatus(packingNote, statusCode);
	}

	/**
	 * Nineteen arguments follow pl, seven of them booleans, plus several min/max pairs of one
	 * type. They pass by position, so any reordering must be mirrored in the worker call.
	 */
	@AbsTransactional(doCommit = true)
	public void cleanupInvoices(CallbackObject pl, int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr,
			long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, boolean isRestore, boolean excludeCustInACluster, boolean pwbCustomers,
			int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean cleanRevenueInvoices)
			throws ServerArchipelException {
		Main.getBean(CleanupInvoices.class).cleanupInvoices(new ProxyCallbackProgressListener(pl), actionType, clusterID, invoiceFrequencyID, minCustomerNr,
				maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate, toDate, isRestore, excludeCustInACluster, pwbCustomers, pwbSelection, allCustomers,
				pwbClients, allClients, minClientNo, maxClientNo, cleanRevenueInvoices);
	}

	/**
	 * No callback and a broad throws Exception, unlike the interactive cleanupInvoices; only the
	 * schedule id and the business-unit id are forwarded.
	 */
	@AbsTransactional(doCommit = true)
	public void cleanupInvoicesForInvoiceJobSchedule(long invoiceJobScheduleID, long invoiceBuID) throws Exception {
		Main.getBean(CleanupInvoices.class).cleanupInvoicesForInvoiceJobSchedule(invoiceJobScheduleID, invoiceBuID);
	}

	/**
	 * initialize runs before closeFinancialPeriod on the same fetched instance, and the callback
	 * is passed raw.
	 */
	@AbsTransactional(doCommit = true)
	public void closeFinancialPeriod(CallbackObject pl) throws ServerArchipelException {
		MaintainARBalance maintainARBalance = Main.getBean(MaintainARBalance.class);
		maintainARBalance.initialize();
		maintainARBalance.closeFinancialPeriod(pl);
	}

	/**
	 * Same initialize-then-act order as closeFinancialPeriod; arBalanceID is forwarded without any
	 * lookup here.
	 */
	@AbsTransactional(doCommit = true)
	public void reopenFinancialPeriod(CallbackObject pl, long arBalanceID) throws ServerArchipelException {
		MaintainARBalance maintainARBalance = Main.getBean(MaintainARBalance.class);
		maintainARBalance.initialize();
		maintainARBalance.reopenFinancialPeriod(pl, arBalanceID);
	}

	/**
	 * Fibu and Exact take identical arguments but call different BookkeepingSystem methods; the
	 * raw ArrayList is passed as given.
	 */
	@AbsTransactional(doCommit = true)
	public void exportTransactionsFibu(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount) throws ServerArchipelException {
		Main.getBean(BookkeepingSystem.class).exportTransactionsFibu(pl, arTransactions, period, exportAccount);
	}

	@AbsTransactional(doCommit = true)
	public void exportTransactionsExact(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount) throws ServerArchipelException {
		Main.getBean(BookkeepingSystem.class).exportTransactionsExact(pl, arTransactions, period, exportAccount);
	}

	/**
	 * Both header lists go to the worker unchanged, while the callback is wrapped.
	 */
	@AbsTransactional(doCommit = true)
	public void exportRevenueInvoices(CallbackObject pl, ArrayList invoiceHeaders, ArrayList consolidatedInvoiceHeaders) throws ServerArchipelException {
		Main.getBean(ExportRevenueInvoices.class).exportInvoices(new ProxyCallbackProgressListener(pl), invoiceHeaders, consolidatedInvoiceHeaders);
	}

	/**
	 * Declares throws Exception and passes the callback raw, unlike the Avenance export below.
	 */
	@AbsTransactional(doCommit = true)
	public void exportInvoicesToRotaform(CallbackObject pl, Date minDate, Date maxDate) throws Exception {
		Main.getBean(ExportInvoicesToRotaform.class).exportInvoices(pl, minDate, maxDate);
	}

	/**
	 * masterAccountID and the date range are forwarded together with a wrapped callback.
	 */
	@AbsTransactional(doCommit = true)
	public void exportInvoicesToAvenance(CallbackObject pl, long masterAccountID, Date fromDate, Date toDate) throws ServerArchipelException {
		Main.getBean(ExportInvoicesToAvenance.class).exportInvoicesToAvenance(new ProxyCallbackProgressListener(pl), masterAccountID, fromDate, toDate);
	}

	/**
	 * Takes its headers as a typed List<InvoiceHeader>, where exportRevenueInvoices takes raw
	 * ArrayLists.
	 */
	@AbsTransactional(doCommit = true)
	public void exportToTeapps(CallbackObject pl, List<InvoiceHeader> invoiceHeaders) throws ServerArchipelException {
		Main.getBean(TeappsExport.class).exportToTeapps(new ProxyCallbackProgressListener(pl), invoiceHeaders);
	}

	/**
	 * The three text-file print methods share one signature, and sortingType, passIDs and
	 * dialogCode are forwarded untouched.
	 */
	@AbsTransactional(doCommit = true)
	public void printInvoicesToTextFile(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException {
		Main.getBean(PrintInvoiceToTextFile.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public void printInvoicesToTextFileLeef(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException {
		PrintInvoiceToTextFileLeef printInvoiceToTextFileLeef = Main.getBean(PrintInvoiceToTextFileLeef.class);
		// Only the Leef printer is initialized, with false and null, before printing; the plain
		// and Paris variants are called directly.
		printInvoiceToTextFileLeef.initialize(false, null);
		printInvoiceToTextFileLeef.printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public void printInvoicesToTextFileParis(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException {
		Main.getBean(PrintInvoiceToTextFileParis.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
	}

	/**
	 * Prints from a list of soil ticket ids, while exportSoilTickets below starts from route
	 * control ids instead.
	 */
	@AbsTransactional(doCommit = true)
	public void printSoilTicketsToTextFile(CallbackObject pl, ArrayList soilTicketIDList, String dialogCode) throws ServerArchipelException {
		Main.getBean(PrintSoilTicketToTextFileHUE.class).printSoilTicket(pl, soilTicketIDList, dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public void exportSoilTickets(CallbackObject pl, ArrayList routeControlIDs, String dialogCode) throws ServerArchipelException {
		Main.getBean(ExportSoilTicket.class).exportSoilTicketsFromRouteControlList(pl, routeControlIDs, dialogCode);
	}

	/**
	 * sortAscOnRouteStop is a plain flag passed through, and the callback stays raw.
	 */
	@AbsTransactional(doCommit = true)
	public void printRouteSettlement(CallbackObject pl, ArrayList routeControlIDList, boolean sortAscOnRouteStop, String dialogCode) throws ServerArchipelException {
		Main.getBean(RouteSettlementReportGenerator.class).printRouteSettlement(pl, routeControlIDList, sortAscOnRouteStop, dialogCode);
	}

	/**
	 * Returns the worker's raw ArrayList and declares throws Exception, so callers must handle any
	 * checked exception.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList fillAcceptGiroFields(long debtorID, double invoicePayThisAmount, long debtorNumber, long invoiceNumber, long invoiceCurrencyID,
			Date invoiceDate) throws Exception {
		AcceptGiroReferenceProcedures acceptGiroReferenceProcedures = Main.getBean(AcceptGiroReferenceProcedures.class);
		// Runs before fillAcceptGiroFields on the same instance; keep this order when changing the
		// method.
		acceptGiroReferenceProcedures.loadDefaultsOnce();
		return acceptGiroReferenceProcedures.fillAcceptGiroFields(debtorID, invoicePayThisAmount, debtorNumber, invoiceNumber, invoiceCurrencyID,
				invoiceDate);
	}

	public ArrayList calculateCancellationFee(long dateCancellation, long custID, long minDepartmentCode, long maxDepartmentCode, long minDistPoinCode,
			long maxDistPoinCode, String minProdCode, String maxProdCode, String minSizeCode, String maxSizeCode, String minFMCode, String maxFMCode)
			throws Exception {
		return Main.getBean(CalculateCancellationFee.class).calculateCancellationFee(dateCancellation, custID, minDepartmentCode, maxDepartmentCode,
				minDistPoinCode, maxDistPoinCode, minProdCode, maxProdCode, minSizeCode, maxSizeCode, minFMCode, maxFMCode);
	}

	/**
	 * Returns the worker's boolean; the client-chosen path and the client's file separator char
	 * are forwarded as they are.
	 */
	@AbsTransactional(doCommit = true)
	public boolean runInvoiceScript(CallbackObject pl, InvoiceHeader invoiceHeader, String languageCode, String reference, String comment,
			String userSelectedFilePath, char fileSeparatorFromClientEnv) throws ServerArchipelException {
		return Main.getBean(RunInvoiceDatabaseScripts.class).runInvoiceScript(new ProxyCallbackProgressListener(pl), invoiceHeader, languageCode, reference,
				comment, userSelectedFilePath, fileSeparatorFromClientEnv);
	}

	/**
	 * New and existing invoices go to separate VertexCalculateTaxService entry points; which one
	 * runs is fixed by the method called, not detected here.
	 */
	@AbsTransactional(doCommit = true)
	public void calculateVertexTaxForNewInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Main.getBean(VertexCalculateTaxService.class).processingForNewInvoice(invoiceHeader);
	}

	@AbsTransactional(doCommit = true)
	public void calculateVertexTaxForExistingInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Main.getBean(VertexCalculateTaxService.class).processingForExistingInvoice(invoiceHeader);
	}

	/**
	 * Takes invoice ids rather than headers, and passes the callback raw.
	 */
	@AbsTransactional(doCommit = true)
	public void manuallyExportInvoicesToTaxHU(CallbackObject pl, List<Long> invoiceIDsList) throws ServerArchipelException {
		Main.getBean(HungarianTaxExportXML.class).manuallyExportInvoices(pl, invoiceIDsList);
	}

	/**
	 * Returns the long produced by exportPurchaseOrders for the given purchase order number.
	 */
	@AbsTransactional(doCommit = true)
	public long exportPurchaseOrderToKardexShuttle(long purchaseOrderNo) throws Exception {
		return Main.getBean(ExportPOKardexShuttle.class).exportPurchaseOrders(purchaseOrderNo);
	}

	/**
	 * Each of the three loss-charge methods fetches LossChargesService anew, so nothing carries
	 * over between them here.
	 */
	@AbsTransactional(doCommit = true)
	public void markItemsChargedForLoss(DTOLossChargesMonitor dtoLossChargesMonitor) throws ServerArchipelException {
		Main.getBean(LossChargesService.class).markItemsChargedForLoss(dtoLossChargesMonitor);
	}

	@AbsTransactional(doCommit = true)
	public void ragOrMakeCOGItems(long weInvID) throws ServerArchipelException {
		Main.getBean(LossChargesService.class).ragOrMakeCOGItems(weInvID);
	}

	public int getQtyOfFlaggedItems(long wearerInvID) throws ServerArchipelException {
		return Main.getBean(LossChargesService.class).getQtyOfFlaggedItems(wearerInvID);
	}

	/**
	 * Nine arguments and no callback; arTransIDForInvoiceD1 and arTypeC5ID are bare ids sitting
	 * next to full objects, and all of them pass by position.
	 */
	@AbsTransactional(doCommit = true)
	public void createPaymentTransForArTransShadow(boolean hasBlueMartiniModule, long arTransIDForInvoiceD1, CustomerLink billToCustomer,
			CustomerLink delToCustomer, ARTransactionType arType, long arTypeC5ID, RouteControl routeControl, ARTransactionShadow arTransShadow,
			InvoiceHeader invoice) throws ServerArchipelException {
		Main.getBean(ProcessPaymentTransForArTransShadow.class).createPaymentTransForArTransShadow(hasBlueMartiniModule, arTransIDForInvoiceD1,
				billToCustomer, delToCustomer, arType, arTypeC5ID, routeControl, arTransShadow, invoice);
	}

	@AbsTransactional(doCommit = true)
	public void processOneOffOrderTransactions(CallbackObject pl, String dialogCode, RouteControl routeControl) throws ServerArchipelException {
		// The only method that wraps pl in a logging listener, built from dialogCode, the fixed
		// label CompleteSettlement and the session from getSession(), which is inherited from
		// GenericManager.
		Main.getBean(RouteOneOffOrderTransactionProcessing.class).processOneOffOrderTransactions(
				new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CompleteSettlement", getSession()), routeControl);
	}

	/**
	 * ProcessCreditCardTransactionsFactory chooses the credit-card implementation on every call;
	 * this method and the three below pass pl raw.
	 */
	@AbsTransactional(doCommit = true)
	public void cancelCreditCardTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans, ARTransactionType arTransType, String remarkText,
			int action, boolean cancelStatement, long buID) throws ServerArchipelException {
		ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().cancelTransaction(pl, parentCreditCardTrans, arTransType, remarkText, action,
				cancelStatement, buID);
	}

	/**
	 * fullRefund and refundAmount are both forwarded, and the implementation decides how they
	 * combine.
	 */
	@AbsTransactional(doCommit = true)
	public void refundCreditCardTransactions(CallbackObject pl, ArrayList<Long> transactions, long buID, ArrayList<ARTransaction> refundARTrans,
			boolean fullRefund, double refundAmount, String remark, PlantProcess pp, String dialogCode) throws ServerArchipelException {
		ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().refundTransactions(pl, transactions, buID, refundARTrans, fullRefund,
				refundAmount, remark, pp, dialogCode);
	}

	@AbsTransactional(doCommit = true)
	public void resendCreditCardBatch(CallbackObject pl, ArrayList<Long> transactions, long buID, RemitBatch remitBatch, PlantProcess pp, String dialogCode)
			throws ServerArchipelException {
		ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().resendBatch(pl, transactions, buID, remitBatch, pp, dialogCode);
	}

	/**
	 * cctsPerRB is a HashMap keyed by RemitBatch, so lookups in it depend on RemitBatch's equals
	 * and hashCode; the worker's int is returned.
	 */
	@AbsTransactional(doCommit = true)
	public int settleCreditCardTransactions(CallbackObject pl, HashMap<RemitBatch, List<Long>> cctsPerRB, long buID, PlantProcess pp,
			ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
		return ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().settleTransactions(pl, cctsPerRB, buID, pp, logProcessing);
	}

	/**
	 * The type bound only requires a PersistentObject; nothing here checks which kind of
	 * credentials object is passed.
	 */
	@AbsTransactional(doCommit = true)
	public <T extends PersistentObject> String testCreditCardCredentials(T creditCardDto) throws ServerArchipelException {
		return ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().testCredentials(creditCardDto);
	}

	/**
	 * Uses HungarianTaxExportTest.testToken rather than the credit-card factory, and returns its
	 * String.
	 */
	@AbsTransactional(doCommit = true)
	public String testTaxHUCredentials(PlantTaxExportSettings plantTaxExportSettings) throws ServerArchipelException {
		return Main.getBean(HungarianTaxExportTest.class).testToken(plantTaxExportSettings);
	}
}
