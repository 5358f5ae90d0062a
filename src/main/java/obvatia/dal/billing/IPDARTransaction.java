/*
 * Declares the persistence contract for ARTransaction on top of the generic operations inherited
 * from IPersistenceDelegate. It covers queries that return raw ArrayList, typed List or Map
 * results, and void operations that close, unapply, reverse, reset, export or update transactions.
 * Every method declares ServerArchipelException. Many queries come in overload families, where
 * later forms add a preferentialTransaction ID or more include flags.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.ProcessCreditCardTransactionElectronicPayment;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.OpenInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw ArrayList returns carry no element type, so callers cast each element themselves and depend
 * on what the implementation puts in the list.
 */
public interface IPDARTransaction extends IPersistenceDelegate<ARTransaction> {
	
	/**
	 * These overloads are keyed by customer ID and a java.sql.Date. They differ in whether a
	 * preferentialTransaction ID is passed and in how many of the open, closed and voided flags
	 * are given.
	 */
	public ArrayList getFromDateDebitARTransactions (long customerID, Date fromDate, boolean includeOpen, boolean includeClosed) throws ServerArchipelException;
	public ArrayList getFromDateDebitARTransactions (long customerID, Date fromDate, long preferentialTransaction) throws ServerArchipelException;
	public ArrayList getFromDateDebitARTransactions (long customerID, Date fromDate, long preferentialTransaction, boolean includeOpen, boolean includeClosed) throws ServerArchipelException;
	public ArrayList getFromDateDebitARTransactions (long customerID, Date fromDate, long preferentialTransaction, boolean includeOpen, boolean includeClosed, boolean includeVoided) throws ServerArchipelException;
	
	/**
	 * This family follows the debit one, but it has no voided form and its longest form takes only
	 * includeOpen after the ID.
	 */
	public ArrayList getFromDateCreditARTransactions (long customerID, Date fromDate, boolean includeOpen, boolean includeClosed) throws ServerArchipelException;
	public ArrayList getFromDateCreditARTransactions (long customerID, Date fromDate, long preferentialTransaction) throws ServerArchipelException;
	public ArrayList getFromDateCreditARTransactions (long customerID, Date fromDate, long preferentialTransaction, boolean includeOpen) throws ServerArchipelException;
	
	/**
	 * The first form takes no preferentialTransaction and has two flags of its own; the other four
	 * add one include flag at a time after the ID.
	 */
	public ArrayList getOpenDebitARTransactions (long customerID, boolean includePlantOther, boolean includeOthersOwnLine) throws ServerArchipelException;
	public ArrayList getOpenDebitARTransactions (long customerID, long preferentialTransaction) throws ServerArchipelException;
	public ArrayList getOpenDebitARTransactions (long customerID, long preferentialTransaction, boolean includeOpen) throws ServerArchipelException;
	public ArrayList getOpenDebitARTransactions (long customerID, long preferentialTransaction, boolean includeOpen, boolean includeClosed) throws ServerArchipelException;
	public ArrayList getOpenDebitARTransactions (long customerID, long preferentialTransaction, boolean includeOpen, boolean includeClosed, boolean includeVoided) throws ServerArchipelException;
	
	public ArrayList getOpenCreditARTransactions (long customerID, boolean includePlantCash, boolean includeVoids) throws ServerArchipelException;

	/**
	 * Both forms take the credit by ID, reference and date, plus the invoice header ID to be
	 * unapplied; the second also takes a preferentialTransaction ID.
	 */
	public ArrayList getDebitsForCredit (long creditID, long toBeUnappliedInvoiceHeaderID, String creditReference, Date creditDate) throws ServerArchipelException;
	public ArrayList getDebitsForCredit (long creditID, long toBeUnappliedInvoiceHeaderID, String creditReference, Date creditDate, long preferentialTransaction) throws ServerArchipelException;	
	
	/**
	 * The second form adds the same invoice header parameter that getAppliedDebits takes.
	 */
	public ArrayList getCreditsForDebit (long debitID) throws ServerArchipelException;
	public ArrayList getCreditsForDebit (long debitID, long toBeUnappliedInvoiceHeaderID) throws ServerArchipelException;
	public ArrayList getAppliedDebits (long creditID, long toBeUnappliedInvoiceHeaderID) throws ServerArchipelException;

	/**
	 * This family is keyed by customer location ID rather than customer ID, and each form takes a
	 * credit date.
	 */
	public ArrayList getAllOpenTransactions (long customerLocationID, long preferentialTransaction, Date creditDate, boolean includePlantOther) throws ServerArchipelException;
	public ArrayList getAllOpenTransactions (long customerLocationID, Date creditDate, boolean includePlantOther) throws ServerArchipelException;
	public ArrayList getAllOpenTransactions (long customerLocationID, Date creditDate) throws ServerArchipelException;
	public ArrayList getAllOpenTransactions (long customerLocationID, long preferentialTransaction, Date creditDate, boolean includeOpen, boolean includeClosed) throws ServerArchipelException;

	public ArrayList getOutstandCashDelayTransactions (long customerLocationID, long paymentID) throws ServerArchipelException;

	public void closeTransactions (ArrayList al, InvoiceHeader vh) throws ServerArchipelException;

	/**
	 * appliedInfo is a raw HashMap with no declared key or value types.
	 */
	public void unapplyPayment (long payID, HashMap appliedInfo) throws ServerArchipelException;
	/**
	 * The three reversal forms take a payment ID and location with card-transaction options, a
	 * payment ID with a prepared reversal transaction and date, or full transaction objects with
	 * card-transaction options and a newStatement flag.
	 */
	public void reversePayment (long payID, long paymentLocationID, boolean impactCreditCardTransactionReference, String creditCartTransactionId) throws ServerArchipelException;
	public void reversePayment (long payID, ARTransaction reversalACH, Date currentDate) throws ServerArchipelException;
	public void reversePayment (ARTransaction payment, ARTransaction reversalTransaction,	Date newDate, boolean impactCreditCardTransactionReference, String cctID, boolean newStatement) throws ServerArchipelException;
	public boolean isPaymentReversed (long payID) throws ServerArchipelException;

	public ArrayList getSimpleCollection (SelectionCriteria sc, long accountID) throws ServerArchipelException;

	/**
	 * Amounts in this interface are double, except the long amount in the second
	 * verifyIfAnyOtherTransactionExist.
	 */
	public double getTaxAmount (ARTransaction transaction) throws ServerArchipelException;
	public double processTransaction (ARTransaction transaction) throws ServerArchipelException;

	/**
	 * The reset methods take raw lists; resetExportedFlagOther has forms with and without the
	 * reverse flag.
	 */
	public void resetProcessedFlag (ArrayList ALTrans) throws ServerArchipelException;
	public void resetExportedFlagOther (ArrayList ALTrans, int target) throws ServerArchipelException;
	public void resetExportedFlagOther(ArrayList ALTrans, int target, boolean reverse) throws ServerArchipelException;
	public void resetExportedFlag(ArrayList ALTrans, boolean reverse) throws ServerArchipelException;
	
	public double getSumOfCashDelays (long customerID, long transactionID, long newTransactionID) throws ServerArchipelException;
	/**
	 * Besides the IDs, this takes a returning amount and a raw list of open cash delays.
	 */
	public boolean canCloseCashDelaysTransactions (long customerID, long invoiceHeaderID, double returningAmount, 
			long preferentialTransaction, ArrayList ALOpenCashdelays) throws ServerArchipelException;
	
	public boolean isVATLineFIBU(long book) throws ServerArchipelException;
	public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts tal) throws ServerArchipelException;
	public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts tal) throws ServerArchipelException;
	public double getNotInBalanceAmount(long customerID) throws ServerArchipelException;
	
	public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(long invoiceHeaderID) throws ServerArchipelException;
	public ArrayList getAllForCreditCardTransaction(long creditCardTransactionID, String reference) throws ServerArchipelException;
	public ArrayList getAllOpenForInvoiceHeader(long customerID, String reference) throws ServerArchipelException;
	public boolean existsOpenCreditsDebits(long customerID, long invoiceHeaderID) throws ServerArchipelException;
	public ArrayList getOpenDebitARTransactionsForASCIIReport(long customerID) throws ServerArchipelException;
	public ARTransaction getLastCollectedARTransaction(long customerID) throws ServerArchipelException;
	public ARTransaction getLastCollectedARTransaction(long customerID, boolean includeVoidedAndReversed) throws ServerArchipelException;
	
	public void exportInvoicesToAxapta(PlantProcess process) throws ServerArchipelException;
	public ArrayList getAllChildTransactions(long invoiceHeaderID, int recurrence) throws ServerArchipelException;
	public ArrayList getCreditTransactionsForPosImport(Date date, long customerLocID, String ref, long storeID, long invoiceHeaderID) throws ServerArchipelException;
	public ArrayList getDebitTransactionsForPosImport(long customerLocID, long storeID, long preferentialID, long invoiceHeaderID) throws  ServerArchipelException;
	/**
	 * Takes two raw lists and a customer location ID and returns a Customer.
	 */
	public Customer updateForTransferBillTo (ArrayList removedCustomer, long customerLocationID, ArrayList removedCustomerCC) throws ServerArchipelException;	
	public ArrayList getARTransactionViaReferenceNumber (long cctID) throws ServerArchipelException;	
	public boolean existsARTransactionsForCustomer (long customerLocationID) throws ServerArchipelException;
	public ArrayList getArTransCollection (SelectionCriteria sc, boolean forCustomerLocation) throws ServerArchipelException;
	
	public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long customerID, int documentType, long statementKindID, boolean havePlantStatementSettings, int plantProcessType) throws ServerArchipelException;
	
	public ArrayList getPaymentForUnapply(long customerID) throws ServerArchipelException;
	public void unapplySelectedPayment(long payID, long loadID, HashMap appliedLoads, long invoiceHeaderID) throws ServerArchipelException;	
	public ArrayList getArTransBuCollection (SelectionCriteria sc, boolean forCustomerLocation, ITableRowHelper th, boolean ignorAllWhere) throws ServerArchipelException;

	/**
	 * This overload and the one taking a date, amount, store, POS, comment and reference share
	 * only the customer ID and the long return.
	 */
	public long verifyIfAnyOtherTransactionExist(long customerID, long invoiceHeaderID, String number, long withDifferentID) throws ServerArchipelException;
	public void updateAmountForOpenDiference(double difference,	ArrayList allNotAppliedARTransaction)	throws ServerArchipelException;
	public ArrayList getARTransSimpleCollection(SelectionCriteria sc) throws ServerArchipelException;
	public ArrayList getARTransForAragingControl(SelectionCriteria criteria) throws ServerArchipelException;
	public boolean existsARTransactions( SelectionCriteria sc) throws ServerArchipelException;
	
	public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria criteria, ITableRowHelper transactions, boolean forDebits) throws ServerArchipelException;
	public ArrayList findPaymentsForStatement(long statementID) throws ServerArchipelException;
	/**
	 * The second existsARTransactions form adds an ARTransaction to the criteria.
	 */
	public boolean existsARTransactions(SelectionCriteria sc, ARTransaction arTransaction) throws ServerArchipelException;
	public ArrayList getWriteOffTransaction(long customerID, boolean isForOpen) throws ServerArchipelException;
	public ARTransaction getMinInfo(long customerID) throws ServerArchipelException;
	public void checkStatementForApply(InvoiceHeader invoiceHeader) throws ServerArchipelException;
	public ArrayList getARTransactionsForOpenChargesInApplyCash(SelectionCriteria sc) throws ServerArchipelException;
	public long verifyIfAnyOtherTransactionExist(long customerID, Date date, long amount, long storeID, long posID, String comment, String ref) throws ServerArchipelException;
	public void setLockAndGetUpdateInfo(boolean isForLock) throws ServerArchipelException;
	public ArrayList getRevenueInvoices(long invoiceHeaderID) throws ServerArchipelException;
	
	public void updateARTransWithClosingInfo(long arTransactionID, String closingInfo) throws ServerArchipelException;
	
	public void updateRemitBatchForARTrans(long arTransactionID, long remitBatchID) throws ServerArchipelException;
	
	/**
	 * The two forms differ by the openCredits flag and, unlike the raw list methods, return typed
	 * List<ARTransaction>.
	 */
	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeaderID) throws ServerArchipelException;

	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeaderID, boolean openCredits) throws ServerArchipelException;

	public ArrayList getTaxInfo(long customerID, long artransactionID, boolean addFilter) throws ServerArchipelException;
	
	public ArrayList getARTransactionForComboBox(long customerLocationID) throws ServerArchipelException;
	
	public long getMaxInvNumberForDebitsInApplyCash(ArrayList alDebits) throws ServerArchipelException;
	
	public long getDriverForInvoiceHeaderRoute(long invoiceHeaderID) throws ServerArchipelException;
	
	public long getDriverForRoute(long routeID, Date date) throws ServerArchipelException;
	
	public ARAgingControlDTO getAgingAmountsForAUS(long customerID) throws ServerArchipelException;
	
	/**
	 * Create and delete take one CashApplication, while store takes both the old and the new one.
	 */
	public void updateAfterCreateCashApplication(ARTransaction transaction, CashApplication cashApplication) throws ServerArchipelException;
	public void updateAfterDeleteCashApplication(ARTransaction transaction, CashApplication cashApplication) throws ServerArchipelException;
	public void updateAfterStoreCashApplication(ARTransaction transaction, CashApplication cashApplicationOld, CashApplication cashApplicationNew) throws ServerArchipelException;
	
	public ARTransaction getArTransactionForCreditCardPortal(long invoiceHeaderID, long customerID, Date date, String comment, long storeID, String reference, boolean open) throws ServerArchipelException;
	long getARTransBillToCustID(long invoiceHeaderID) throws ServerArchipelException;
	
	public List<ARTransaction> getAllArTransactionForCustomerForRa(long customerLocationID) throws ServerArchipelException;
	/**
	 * Takes a list of invoice header IDs and a closing amount and returns typed OpenInvoiceDTO
	 * entries.
	 */
	public List<OpenInvoiceDTO> getOpenedInvoices(List<Long> invoiceHeaderIDs, double closingAmount) throws ServerArchipelException;
	public ARTransaction getARTransactionByID (long arTransID) throws ServerArchipelException;
	public void updateARTransactionTotalAmount(long arTransactionID, double totalAppliedAmount) throws ServerArchipelException;
	public long getARTransactionIDByInvoiceHeaderId (long invoiceHeaderID) throws ServerArchipelException;
	public double getOpenCreditAmount(long customerID) throws ServerArchipelException;
	public double getDiscountAmount(List<Long> closingTrasactionIDs) throws ServerArchipelException;
	
	public List<ARTransaction> getOpenCreditARTransactionList(long customerID) throws ServerArchipelException;
	
	public double getDiscountAmountART(long closingTrasaction) throws ServerArchipelException;
	
	/**
	 * The map keys are the nested Amount type of ProcessCreditCardTransactionElectronicPayment;
	 * this form is keyed by invoice header, and the finance charge form below is keyed by
	 * statement.
	 */
	public Map<ProcessCreditCardTransactionElectronicPayment.Amount, Double> getOpenDebitAmountPerInvoice(long invoiceHeaderID) throws ServerArchipelException;
	public double getRemainingBalance(long customerLocationID) throws ServerArchipelException;
	public void updateARTransactionTotalAmountForInvoiceHeader(long closingInvoiceHeaderID, double totalAppliedAmount) throws ServerArchipelException;
	/**
	 * The two type arguments have different primitive types, int and long, alongside the ID.
	 */
	public ARTransaction getPaymentARTransactionfromRouteTransaction(int type, long ID, long type2) throws ServerArchipelException;
	public boolean hasIssuedTransactions(long customerID, String reference) throws ServerArchipelException;
	public void storeDetailsInProcessBCI(ARTransaction arTransaction) throws ServerArchipelException;
	public Map<ProcessCreditCardTransactionElectronicPayment.Amount, Double> getFinanceChargeOpenDebitAmountPerStatement(long statementID)
			throws ServerArchipelException;
	/**
	 * This method and getARTransBillToCustID omit public but are public anyway, as all interface
	 * methods are.
	 */
	boolean hasCustomerOpenPayments(long customerID) throws ServerArchipelException;
	public List<ARTransaction> getOpenPaymentsARTransactionListForCustomerID(long customerID) throws ServerArchipelException;
}
