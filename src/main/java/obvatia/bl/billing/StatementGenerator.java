package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDStatement;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates finance charges and statements for customers.
 */
@Service
@Scope("prototype")
public class StatementGenerator implements MethodObject {
	/**
	 * Active localized resource bundle.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	/**
	 * The access object to the session manager.
	 **/
	private Session session;

	/**
	 * Access object to O/R mapping for model: @Status.
	 */
	private IPDStatus pdStatus;

	/**
	 * Access object to O/R mapping for model: @RouteStop.
	 */
	private IPDRouteStop pdRouteStop;
	/**
	 * Access the invoice line types.
	 */
	private IPDInvoiceLineType pdInvoiceLineType;
	/**
	 * Access object to O/R mapping for model: @InvoiceFrequency.
	 */
	private IPDInvoiceFrequency pdInvoiceFrequency;
	/**
	 * Access object to O/R mapping for model: @StatementlineServer.
	 */
	private IPDStatementLine pdStatementLine;
	/**
	 * Access object to O/R mapping for model: @StatementHeaderServer.
	 */
	private IPDStatement pdStatementHeader;
	/**
	 * Access object to O/R mapping for model: @CustomerServer.
	 */
	private IPDCustomer pdCustomer;

	/**
	 * Access object to O/R mapping for model: @ARTransactionServer.
	 */
	private IPDARTransaction pdARTransaction;
	/**
	 * Access object to O/R mapping for model: @ARTransactionTypeServer.
	 */
	private IPDARTransactionType pdARTransactionType;
	/**
	 * Access object to O/R mapping for model: @ContractsPerCustomerServer.
	 */
	private IPDContractsPerCustomer pdContractsPerCustomer;
	/**
	 * Access object to O/R mapping for model: @BusinessUnitServer.
	 */
	private IPDBusinessUnit pdBusinessUnit;

	/**
	 * Access object to O/R mapping for model: @FinanceChargeServer.
	 */
	private IPDFinanceCharge pdFinanceCharge;
	/**
	 * Access object to O/R mapping for model: @PlantServer.
	 */
	private IPDPlant pdPlant;
	/**
	 * The server for {@link CreditCardTransaction}.
	 */
	private IPDCreditCardTransaction pdCreditCardTransaction;

	/**
	 * The access object to PaymentTermsServer
	 */
	private IPDPaymentTerms pdPaymentTerms;
	/**
	 * The access object to InvoiceHeaderServer
	 */
	private IPDInvoiceHeader pdInvoiceHeader;
	/**
	 * The access object to CustomerBillingInfoServer
	 */
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	/**
	 * The access object to ContractCustomerServer
	 */
	private IPDContractCustomer pdContractCustomer;

	/**
	 * List of the customers being processed.
	 */
	private ArrayList custList = null;
	/**
	 * Padding character used when formatting customer messages.
	 */
	private static final String SPACE = " ";

	/**
	 * Value of global setting ARAGINGMETHOD<br>
	 * 1. days<br>
	 * 2. month <br>
	 * 3. due date
	 */
	private int settingAragingMethod;

	/**
	 * Value of global setting USETURNOVERGROUP
	 */
	private boolean useTurnoverGroup;

	/**
	 * Value of global setting USELEGALNAMEDELTOSTATEM
	 * 
	 */
	private boolean useLegalNameDelToStateM;

	/**
	 * Value of global setting USELEGALNAMEBILLTOSTATEM
	 * 
	 */
	private boolean useLegalNameBillToStateM;

	/**
	 * Value of global setting FINANCECHARGEAPPLIESTO<br>
	 * 1. customer <br>
	 * 2. parent
	 */
	private int financeChargeAppliesTo;

	/**
	 * if true, the application has available per proposal module: masterAccountManagement
	 * 
	 */
	private boolean hasModuleMasterAccountManagement;

	/**
	 * Creates a new statement generator for the current session.
	 * 
	 */
	public StatementGenerator() {
		super();
		// The session is captured when the bean is constructed. An instance therefore belongs to
		// the session that created it and should not be shared across sessions.
		session = AppServer.getCurrentSession();
	}

	@PostConstruct
	private void initialize() throws ServerArchipelException {
		// Settings are read once per instance, after injection, from the plant of the session's
		// current business unit. The prototype scope gives each run fresh values.
		settingAragingMethod = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ARAGINGMETHOD");
		useTurnoverGroup = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USETURNOVERGROUP");
		useLegalNameDelToStateM = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USELEGALNAMEDELTOSTATEM");
		useLegalNameBillToStateM = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USELEGALNAMEBILLTOSTATEM");
		financeChargeAppliesTo = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FINANCECHARGEAPPLIESTO");
		hasModuleMasterAccountManagement = AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT);
	}

	/**
	 * Generates finance charges (interest) on the ARTransactionServer table for customers where interest is to be calculated and the last time is processed longer than 25 days ago.<br>
	 * The created FinanceCharge gets the ABS max date as dateProcessed.
	 * 
	 * @param proxyPL
	 *            progress listener object
	 * @param cutOffDateFinance
	 *            Date.
	 * @throws ServerArchipelException
	 *             when an exception occurs.
	 */
	public void generateFinanceChargesOnTrans(ProxyCallbackProgressListener proxyPL, Date cutOffDateFinance) throws ServerArchipelException {
		// Only business units returned for the current system user and plant are processed.
		// Callers that need a different set use the overload that takes the list.
		List<BusinessUnit> bus = pdBusinessUnit.getCollectionPerSystemUserAndPlant(session.getCurrentBusinessUnit().getPlant().getID());
		generateFinanceChargesOnTrans(proxyPL, cutOffDateFinance, bus);
	}

	/**
	 * Generates finance charges (interest) on the ARTransactionServer table for customers where interest is to be calculated and the last time is processed longer than 25 days ago.<br>
	 * The created FinanceCharge gets the ABS max date as dateProcessed.
	 * 
	 * @param proxyPL
	 *            progress listener object
	 * @param cutOffDateFinance
	 *            Date.
	 * @param bus
	 *            list with default businessUnits
	 * @throws ServerArchipelException
	 *             when an exception occurs.
	 */
	public void generateFinanceChargesOnTrans(ProxyCallbackProgressListener proxyPL, Date cutOffDateFinance, List<BusinessUnit> bus) throws ServerArchipelException {
		pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
		proxyPL.setMessage(res.getString(" proxyPL_WarningMessage"));

		// A null or empty list produces no finance charges and no progress units, only the opening
		// warning message.
		if ((bus != null) && (!bus.isEmpty())) {
			proxyPL.setNoOfUnitsBar(bus.size());
			for (Iterator itb = bus.iterator(); itb.hasNext();) {
				BusinessUnit bu = (BusinessUnit) itb.next();
				proxyPL.setMessage("Process customers of Business Unit " + bu.getCode() + " " + bu.getDescription());
				proxyPL.setMessage(".");
				// With FINANCECHARGEAPPLIESTO = 2 (parent), each debtor is added once. Its
				// children are added only when charges are put on per customer (1), or on the
				// statement (2) with one statement per customer. Otherwise the children's
				// transactions are charged through the debtor alone.
				if (financeChargeAppliesTo == 2) {
					custList = new ArrayList();
					HashMap<Customer, ArrayList<Customer>> customersMap = pdCustomer.getDebtorsForFinanceChargeGenerationMap(bu.getID(), true);
					for (Customer debtor : customersMap.keySet()) {
						if (!custList.contains(debtor)) {
							custList.add(debtor);
						}
						if ((debtor.getCustomerBillingInfo().getFinanceChargePutOn() == 1) || ((debtor.getCustomerBillingInfo().getFinanceChargePutOn() == 2) && debtor.getCustomerBillingInfo().isStatementPerCustomer())) {
							ArrayList children = customersMap.get(debtor);
							if ((children != null) && (!children.isEmpty())) {
								custList.addAll(children);
							}
						}
					}
				} else {
					// custList is an instance field and is replaced for every business unit, so it
					// only ever holds the customers of the unit being processed.
					custList = pdCustomer.getDebtorsForFinanceChargeGeneration(bu.getID(), true);
				}
				if ((custList != null) && (!custList.isEmpty())) {
					proxyPL.setNoOfSubunitsBar(custList.size());
					int financeChargeDays = 0;
					ARTransaction arTrans = null;
					double amount;
					for (Iterator itc = custList.iterator(); itc.hasNext();) {
						Customer customer = (Customer) itc.next();
						proxyPL.incrementSubUnitsBar();
						proxyPL.setMessage(res.getString(" proxyPL_Message59") + " " + customer.getNumber() + " " + customer.getName());
						boolean generate = false;
						// A null max cut-off date means the customer was never charged, so a
						// charge is always considered.
						Date lastDate = pdFinanceCharge.getMaxCutOffDateForCustomer(customer.getID());
						if (lastDate == null) {
							generate = true;
						}
						// A new charge is made only when more than 25 days have passed since the
						// last cut-off. Example: last cut-off 1 March gives 26 March; a cut-off of
						// 27 March generates, 26 March does not.
						if (!generate && (ABSDateUtils.getDatePlusDays(lastDate, 25).compareTo(cutOffDateFinance) < 0)) {
							generate = true;
						}
						if (generate) {
							// The customer is reloaded with its debtor and billing info. A null
							// result is reported and skipped, not treated as an error.
							customer = pdCustomer.getCustomerForStatement(customer.getID());
							if (customer != null) {
								financeChargeDays = customer.getDebtor().getCustomerBillingInfo().getFinanceChargeDays();
								// Zero or negative finance charge days on the debtor means this
								// customer is never charged.
								if (financeChargeDays > 0) {
									long custID = customer.getID();
									// A custID of -1 asks for all open transactions of the debtor.
									// This happens when charges apply per customer (setting 1), or
									// when the customer is its own debtor and charges are not put
									// on per customer. Otherwise only the customer's own
									// transactions are summed.
									if (financeChargeAppliesTo == 1 || (customer.getDebtor().getID() == custID && customer.getDebtor().getCustomerBillingInfo().getFinanceChargePutOn() != 1
											&& ((customer.getDebtor().getCustomerBillingInfo().getFinanceChargePutOn() != 2) || !customer.getDebtor().getCustomerBillingInfo().isStatementPerCustomer()))) {
										custID = -1L;
									}
									ArrayList transactions = pdARTransaction.getAllOpenTransactions(customer.getDebtor().getID(), custID, null, false);
									if ((transactions != null) && (!transactions.isEmpty())) {
										amount = 0;
										for (Iterator itt = transactions.iterator(); itt.hasNext();) {
											arTrans = (ARTransaction) itt.next();
											// Fully applied transactions add nothing and are
											// skipped before any date test. This also avoids
											// reading dates of settled items.
											if ((arTrans.getAmount() - arTrans.getTotalAppliedAmount()) == 0)
												continue;
											// test the artransaction date
											Date transaDate = null;
											// With aging method 3 (due date), the invoice's
											// payment terms due date is used, or the transaction
											// date when there is no invoice. Finance charge days
											// are ignored here. The continue skips the shared
											// comparison below, so each transaction is counted
											// only once.
											if (settingAragingMethod == 3) {
												if (arTrans.getInvoiceHeader() != null)
													transaDate = arTrans.getInvoiceHeader().getPaymentTermsDueDate();
												else
													transaDate = arTrans.getArtransactionDate();
												// Only transactions whose date is strictly before
												// the cut-off count. Credits ("C") reduce the total
												// and debits raise it, each by its open amount
												// (amount minus applied amount).
												if (ABSDateUtils.compareSQLDates(cutOffDateFinance, transaDate) > 0) {
													if ("C".equals(arTrans.getDebitCredit())) {
														amount -= arTrans.getAmount() - arTrans.getTotalAppliedAmount();
													} else {
														amount += arTrans.getAmount() - arTrans.getTotalAppliedAmount();
													}
												}
												continue;
											} else if (settingAragingMethod == 1) {
												// Aging method 1 adds the finance charge days to the
												// transaction date. Example: 10 June plus 30 days is
												// 10 July, which is overdue for any cut-off after 10
												// July.
												transaDate = ABSDateUtils.getDatePlusDays(arTrans.getArtransactionDate(), financeChargeDays);
											} else if (settingAragingMethod == 2) {
												// Aging method 2 treats finance charge days as a
												// number of months. Example: 10 June plus 2 gives 10
												// August.
												transaDate = ABSDateUtils.getDatePlusMonths(arTrans.getArtransactionDate(), financeChargeDays);

											}
											if (ABSDateUtils.compareSQLDates(cutOffDateFinance, transaDate) > 0) {
												if ("C".equals(arTrans.getDebitCredit())) {
													amount -= arTrans.getAmount() - arTrans.getTotalAppliedAmount();
												} else {
													amount += arTrans.getAmount() - arTrans.getTotalAppliedAmount();
												}
											}
										} // end for
										// A charge is recorded only for a positive net overdue
										// balance. Zero or a net credit creates nothing.
										if (amount > 0) {
											FinanceCharge fc = new FinanceCharge();
											fc.setCustomerLink(new CustomerLink(customer.getID()));
											fc.setCutOffDate(cutOffDateFinance);
											fc.setAmountDue(amount);
											fc.setPercentage(session.getCurrentBusinessUnit().getPlant().getFinanceChargePercentage());
											// The maximum date as dateProcessed marks the charge
											// as outstanding. Statement generation later
											// overwrites it with the run date when the charge is
											// billed.
											fc.setDateProcessed(ABSDateUtils.getABSMaxDate());
											// The call goes through self(this) rather than
											// directly, so that the REQUIRES_NEW transaction on
											// createFinanceCharge applies. Each charge is
											// committed on its own, and a later failure does not
											// undo earlier charges.
											self(this).createFinanceCharge(fc);
										}
									} else {
										proxyPL.setMessage("\t" + res.getString(" proxyPL_Message61"));
									}
								} else {
									proxyPL.setMessage("\t" + res.getString("proxyPL_Message13722"));
								}
							} else {
								proxyPL.setMessage("\t" + res.getString(" proxyPL_Message62"));
							}
						} else {
							proxyPL.setMessage("\t" + res.getString(" proxyPL_Message63"));
						}

					} // end for customer iterator
				} // businessUnit list

				// The bar advances once per business unit, including units with no customers.
				proxyPL.incrementBar();
			}
		}
	}

	/**
	 * Creates a new financeCharge.
	 * 
	 * @param fc
	 *            the financeCharge to be added.
	 * @throws ServerArchipelException
	 *             when an exception occurs.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void createFinanceCharge(FinanceCharge fc) throws ServerArchipelException {
		pdFinanceCharge.create(fc);
	}

	/**
	 * Generates statements with pending amounts for selected customers in a new transaction.
	 * 
	 * @param proxyPL
	 *            progress listener object
	 * @param sortOn
	 *            greater than zero the customers are sorted on (1) Debtor number, (2) Debtor Name (3) customer number (4) customer name (5) customer street
	 * @param cutOffDate
	 *            Date the cut-off date.
	 * @param statementDate
	 *            Date.
	 * @param minCustNo
	 *            the minimum customer number. 0 (zero) means all customers.
	 * @param maxCustNo
	 *            the maximum customer number. 0 (zero) means all customers.
	 * @param frequencyID
	 *            long the statement frequency to select on.
	 * @param includeZeroAmount
	 *            boolean true to include transactions with a zero open amount
	 * @param minChainCode
	 *            String
	 * @param maxChainCode
	 *            String
	 * @param layoutID
	 *            long
	 * @param defaultBUId
	 *            long if 0 (zero) means all business units
	 * @param calledFromProcess
	 *            the calling process; with 147 statements sent by e-mail are marked as needing a PDF.
	 * @throws ServerArchipelException
	 *             when an exception occurs.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void generateStatementsOnDifferentTransaction(ProxyCallbackProgressListener proxyPL, int sortOn, Date cutOffDate, Date statementDate, long minCustNo, long maxCustNo, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, long defaultBUId, int calledFromProcess) throws ServerArchipelException {
		// The whole statement run is committed as one new transaction, independent of the caller's
		// transaction.
		generateStatementsOnTrans(proxyPL, sortOn, cutOffDate, statementDate, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode, maxChainCode, layoutID, defaultBUId, calledFromProcess);
	}

	/**
	 * Generates statements with pending amounts for selected customers.
	 * 
	 * @param proxyPL
	 *            progress listener object
	 * @param sortOn
	 *            greater than zero the customers are sorted on (1) Debtor number, (2) Debtor Name (3) customer number (4) customer name (5) customer street
	 * @param cutOffDate
	 *            Date the cut-off date.
	 * @param statementDate
	 *            Date.
	 * @param minCustNo
	 *            long the minimum customer number. 0 (zero) means all customers.
	 * @param maxCustNo
	 *            long the maximum customer number. 0 (zero) means all customers.
	 * @param frequencyID
	 *            long the statement frequency to select on.
	 * @param includeZeroAmount
	 *            boolean true to include transactions with a zero open amount
	 * @param minChainCode
	 *            String
	 * @param maxChainCode
	 *            String
	 * @param layoutID
	 *            long
	 * @param defaultBUId
	 *            long if 0 (zero) means all business units
	 * @param calledFromProcess
	 *            the calling process; with 147 statements sent by e-mail are marked as needing a PDF.
	 * @throws ServerArchipelException
	 *             when an exception occurs.
	 */
	public void generateStatementsOnTrans(ProxyCallbackProgressListener proxyPL, int sortOn, Date cutOffDate, Date statementDate, long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId, int calledFromProcess) throws ServerArchipelException {
		String companyName = AppServer.getInstance().getCompanyShortName();

		proxyPL.setMessage(res.getString(" proxyPL_WarningMessage1"));
		proxyPL.setMessage(".");
		double statementDiscountAmount;
		double invoiceDiscountAmount;
		double amount;
		double amountFinance;
		long arTransactionTypeD3;
		long arTransactionTypeC5;
		boolean hasCreditCardInterface = AppServer.getInstance().hasModule(ABSModules.CREDITCARDINTERFACE);
		boolean hasPeriodStatment = AppServer.getInstance().hasModule(ABSModules.PERIODSTATEMENT);
		// The float setting is the cap applied to each single invoice discount when building a
		// credit card payment below.
		double settingMaxDiscountCashAppl = AppServer.getInstance().getFloatSettingValue(session.getCurrentBusinessUnit().getPlant(), "MAXDISCOUNTCASHAPPL").floatValue();
		int creditCardGateway = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CREDITCARDGATEWAY");

		custList = pdCustomer.getSelectedCustomersForStatement(sortOn, minCustNo, maxCustNo, frequencyID, minChainCode, maxChainCode, layoutID, defaultBUId);
		arTransactionTypeD3 = pdARTransactionType.getARTransactionType("D", 3).getID(); // finance charge
		arTransactionTypeC5 = pdARTransactionType.getARTransactionType("C", 5).getID();
		// get the turnovergroup
		TurnoverGroup chargeTurnoverGroup = pdInvoiceLineType.getTurnoverGroupOfInvoiceLineType(13);
		// Finance charge lines need the turnover group of invoice line type 13 when turnover
		// groups are in use. Without it the run stops before any customer is touched.
		if ((chargeTurnoverGroup == null) && useTurnoverGroup) {
			proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage"));
			proxyPL.setMessage("\t" + res.getString(" proxyPL_Message64"));

		} else if ((custList != null) && (!custList.isEmpty())) {
			if (hasPeriodStatment) {
				// With period statements, one customer with an unsettled invoice before the
				// cut-off aborts the whole run before anything is written.
				long custNumber = pdInvoiceHeader.getCustomerWithNotSettledInvoice(custList, cutOffDate);
				if (custNumber > 0) {
					proxyPL.setErrorMessage(res.getString("msgErrorUnsettled") + " " + custNumber + " " + res.getString("msgErrorUnsettled2"));
					return;
				}
			}
			proxyPL.setNoOfUnitsBar(custList.size());
			long custID = -1;
			boolean financeChargeOnStatement = false;
			int financeChargeDays = 0;
			ARTransaction arTrans = null;
			ArrayList arTransFinance;
			ArrayList arTransactionDetails = null;
			Iterator it = custList.iterator();
			ArrayList chargeLines = null;
			Iterator itc;
			Customer cust = null;
			Status status = new Status();
			status.setStatusType("ST");
			status.setCode("2");
			// The status with type "ST" and code "2" is loaded once and shared by every statement
			// header in this run.
			pdStatus.loadByUniqueIndex(status);
			// One current date is taken for the run, so every finance charge billed here gets the
			// same dateProcessed.
			Date currentDate = new Date(ABSCalendar.getInstance().getTime().getTime());
			RouteStop routeStop = null;
			while (it.hasNext()) {
				// custList holds customer IDs (Long) here, unlike the Customer objects used in
				// finance charge generation.
				custID = (Long) it.next();
				Long debtorID = null;
				// get the customer
				cust = pdCustomer.getCustomerForStatement(custID);
				// Process 147 marks statements of customers that receive them by e-mail with
				// e-mail status 3; all others get 0.
				boolean setStatementEmailStatusOnNeedsToCreatePDF = (calledFromProcess == 147 && cust.getDebtor().getCustomerBillingInfo().isSendStatementByEMail());
				// With the credit card interface on gateway 1, a customer that already has a
				// statement for this cut-off is skipped with a message rather than billed twice.
				if (hasCreditCardInterface && (creditCardGateway == 1)) {
					long existingStatement = getAlreadyStatement(cust, cutOffDate);
					if (existingStatement > 0) {
						String messageStatementExists = prepareMessageStatementExists(existingStatement);
						proxyPL.setMessage(messageStatementExists);
						continue;
					}
				}
				// Prepare the statement only if the statement date fits the customer's statement frequency.
				InvoiceHeader ihForStatementFreq = pdInvoiceFrequency.getInvoiceHeaderStatementFreq(cust.getID(), statementDate, debtorID);
				// A null header means the statement date does not fall in the customer's statement
				// frequency. The customer is only reported.
				if (ihForStatementFreq == null) {
					String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
					proxyPL.setMessage(res.getString(" proxyPL_Message65") + " " + msg + " " + res.getString(" proxyPL_Message69"));
				} else {
					chargeLines = null;
					arTransFinance = null;
					arTransactionDetails = null;
					// Finance charges are added to the statement only when the debtor's put-on
					// setting is 2. Otherwise the days are reset to 0 so a value from the previous
					// customer is not reused.
					financeChargeOnStatement = ((cust.getDebtor().getCustomerBillingInfo().getFinanceChargePutOn() == 2));
					if (financeChargeOnStatement) {
						financeChargeDays = cust.getDebtor().getCustomerBillingInfo().getFinanceChargeDays();
					} else {
						financeChargeDays = 0;
					}
					ArrayList transactions = null;
					// Without one statement per customer, all open transactions of the debtor up
					// to the cut-off are gathered. With it, only the customer's own transactions
					// are gathered. The last flag applies only with period statements and a known
					// previous cut-off.
					if (!cust.getDebtor().getCustomerBillingInfo().isStatementPerCustomer()) {
						transactions = pdARTransaction.getAllOpenTransactions(cust.getDebtor().getID(), -1, cutOffDate, false, hasPeriodStatment && cust.getDebtor().getCustomerBillingInfo().getStatementCutOffDate() != null);
					} else {
						transactions = pdARTransaction.getAllOpenTransactions(cust.getID(), -1, cutOffDate, true, hasPeriodStatment && cust.getDebtor().getCustomerBillingInfo().getStatementCutOffDate() != null);
					}

					boolean statementAdded = false;
					if ((transactions != null) && (!transactions.isEmpty())) {

						// fill header and contract data
						cust.setCustomerUsedForStatementGeneration(true); // set the flag, that customer is used for statement, that this can not be changed
						InvoiceHeader statement = new InvoiceHeader();
						statement.setInvoiceDate(statementDate);
						statement.setDocumentType(2); // statement
						statement.setInvoiceBusinessUnit(session.getCurrentBusinessUnit());
						pdCustomer.loadCustomerInfoForInvoice(cust); // load the customer's invoice data
						// The debtor's legal name is overwritten in memory by its name when the
						// setting is off, so the statement shows the plain name.
						if (!useLegalNameBillToStateM) {
							cust.getDebtor().setLegalName(cust.getDebtor().getName()); // set the legalName to name if not used per setting
						}
						statement.setDebtor(cust.getDebtor());
						// The customer is set only when it differs from its debtor. A debtor
						// billing itself leaves the customer empty, which later also empties the
						// finance charge's delivery customer.
						if (cust.getDebtor().getID() != cust.getID())
							statement.setCustomer(cust);
						else
							statement.setCustomer(null);

						statement.setAddress(cust.getMailAddress());
						statement.setRouteControl(null);
						statement.setRouteStop(pdRouteStop.getFirstRouteStopForCustomer(statement.getDebtor().getID(), statementDate));
						if (CustomerCode.AMM.getCode().equalsIgnoreCase(companyName)) {
							statement.setRouteNumber(pdStatementHeader.getRouteNumberForCustomer(cust.getDebtor().getID()));
						}
						statement.setEmailStatus(setStatementEmailStatusOnNeedsToCreatePDF ? 3 : 0);
						statement.setContactPerson(cust.getDebtor().getCustomerBillingInfo().getContactPerson());
						statement.setRealCollectionType(cust.getPaymentMethod());
						statement.setOriginalCollectionType(cust.getPaymentMethod());
						statement.setInvoiceType(1); // default
						statement.setAdjustmentReason(null); // not an adjustment invoice
						statement.setExported(false);

						// fill contract data
						ContractsPerCustomer cpc = pdContractsPerCustomer.getActiveContract(statement.getDebtor().getID(), statementDate);

						ContractCustomer custContractMasterAcc = pdContractCustomer.getActiveContractCustomer(statement.getDebtor().getID(), statementDate);

						// With master account management and contract usage 1, contract data comes
						// from the contract customer. The end date is the earlier of that
						// contract's end and the contract's inactive date.
						if (hasModuleMasterAccountManagement && statement.getDebtor().getContractUsage() == 1) {
							if (custContractMasterAcc != null) {
								statement.setPurchaseOrder(custContractMasterAcc.getPurchaseOrder());
								statement.setContractCode(custContractMasterAcc.getCode());
								statement.setContractStartDate(custContractMasterAcc.getStartDate());
								if (cpc != null)
									// end the contract at the earlier of both end dates
									statement.setContractEndDate(ABSDateUtils.compareSQLDates(custContractMasterAcc.getEndDate(), cpc.getDateInactive()) <= 0 ? custContractMasterAcc.getEndDate() : cpc.getDateInactive());
								else
									statement.setContractEndDate(custContractMasterAcc.getEndDate());
							} else {
								statement.setPurchaseOrder(null);
								statement.setContractCode(null);
								statement.setContractStartDate(null);
								statement.setContractEndDate(null);
							}
						} else if (cpc == null) {
							statement.setPurchaseOrder(null);
							statement.setContractCode(null);

						} else {
							// else take the data from cpc
							statement.setPurchaseOrder(cpc.getPurchaseOrder());
							statement.setContractCode(cpc.getCode());
						}
						if (cust.getDebtor().getStatementComment() == null) {
							statement.setInvoiceComments(null);
						} else {
							statement.setInvoiceComments(cust.getDebtor().getStatementComment().getDescription());
						}
						statement.setTotalMinusAdjustment(0);
						statement.setTotalPlusAdjustment(0);
						statement.setCashCollected(0);
						statement.setPayThisAmount(0);
						// The pre-billed amount starts at zero and is built up from the lines
						// below. Its final value decides whether a statement is saved at all.
						statement.setPreBilledAmount(0); // will be progressively generated
						statement.setInvoiceFrequency(cust.getDebtor().getCustomerBillingInfo().getStatementFrequency());
						statement.setCurrency(cust.getDebtor().getCurrency());
						statement.setStatus(status);

						// start the day after the customer's previous statement cut-off date
						statement.setStartDate(cust.getDebtor().getCustomerBillingInfo().getStatementCutOffDate() != null ? ABSDateUtils.getDatePlusDays(cust.getDebtor().getCustomerBillingInfo().getStatementCutOffDate(), 1) : null);
						statement.setEndDate(cutOffDate);
						statement.setStartYear(ihForStatementFreq.getStartYear());
						statement.setEndYear(ihForStatementFreq.getEndYear());
						statement.setStartWeek(ihForStatementFreq.getStartWeek());
						statement.setEndWeek(ihForStatementFreq.getEndWeek());
						statement.setStartMonth(ihForStatementFreq.getStartMonth());
						statement.setEndMonth(ihForStatementFreq.getEndMonth());

						statement.setDeliveryAddress(cust.getVisitAddress());
						if (!useLegalNameDelToStateM) {
							cust.setLegalName(cust.getName());
						}
						// Payment terms are loaded before reading net payment days, because the
						// terms object on the billing info may not be filled yet.
						if (cust.getDebtor().getCustomerBillingInfo() != null) {
							pdPaymentTerms.loadInfo(cust.getDebtor().getCustomerBillingInfo().getPaymentTerms());
							statement.setNetPaymentDays(cust.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());
						}
						ArrayList<StatementLine> statementLines = new ArrayList<>();
						Iterator it1 = transactions.iterator();
						while (it1.hasNext()) {
							arTrans = (ARTransaction) it1.next();
							// A transaction becomes a line unless its open amount is zero and zero
							// amounts are excluded. With includeZeroAmount, fully applied
							// transactions are listed with amount 0.
							if (!(((arTrans.getAmount() - arTrans.getTotalAppliedAmount()) == 0) && (((arTrans.getAmount() - arTrans.getTotalAppliedAmount()) != 0) || (!includeZeroAmount)))) {
								// create the line
								StatementLine sl = new StatementLine();
								sl.setInvoiceLineType(new InvoiceLineType(14L));
								// The line amount is the open amount rounded to the currency's
								// invoice decimals. The pre-billed total adds these rounded
								// values, so header and lines agree.
								sl.setAmount(ABSNumberUtils.round(arTrans.getAmount() - arTrans.getTotalAppliedAmount(), statement.getDebtor().getCurrency().getInvoiceAmountDecimals()));
								sl.setPercentage(0);
								sl.setDebitCredit(arTrans.getDebitCredit());
								sl.setTransaction(arTrans.getARTransactionType());
								sl.setTransactionDate(arTrans.getArtransactionDate());
								// Credits carry the remit identification and lower the total.
								// Debits carry the invoice number and raise it.
								if ("C".equals(arTrans.getDebitCredit())) {
									sl.setTransactionReference(arTrans.getRemitIdentification());
									statement.setPreBilledAmount(statement.getPreBilledAmount() - sl.getAmount());
								} else {

									sl.setTransactionReference(Long.toString(arTrans.getInvoiceNumber()));
									statement.setPreBilledAmount(statement.getPreBilledAmount() + sl.getAmount());
								}
								sl.setDelToCustomer(arTrans.getDelToCustomerLink());
								sl.setStatementHeader(statement);
								sl.setARTransaction(arTrans);
								statementLines.add(sl);
							}
						}
						amountFinance = 0;

						if (financeChargeOnStatement) {
							try {
								// Any failure while reading outstanding charges is swallowed, and
								// the statement is then built without finance charges.
								chargeLines = pdFinanceCharge.getOutstandingFinanceChargesForCustomer(cust.getID(), cust.getDebtor().getCustomerBillingInfo().isStatementPerCustomer());
							} catch (Exception ex) {
								chargeLines = null;
							}
							if ((chargeLines != null) && (!chargeLines.isEmpty())) {
								itc = chargeLines.iterator();
								arTransFinance = new ArrayList();
								while (itc.hasNext()) {
									FinanceCharge fc = (FinanceCharge) itc.next();
									// The charge is stored as processed before the statement
									// exists. A later rollback in the catch blocks below is what
									// undoes it.
									fc.setDateProcessed(currentDate);
									// this line must be saved
									pdFinanceCharge.store(fc);
									// The charge is the percentage of the amount due. Example:
									// 1000 due at 1.5 gives 15.00, rounded to the currency
									// decimals.
									amount = fc.getAmountDue() * fc.getPercentage() / 100;
									// Round the amount for the type of financeCharge in the currency to use for the customer
									amount = ABSNumberUtils.round(amount, statement.getDebtor().getCurrency().getInvoiceAmountDecimals());

									amountFinance += amount;
									// Create the section line
									StatementLine sl = new StatementLine();
									sl.setInvoiceLineType(new InvoiceLineType(13L));
									sl.setAmount(amount);
									sl.setPercentage(fc.getPercentage());
									sl.setDebitCredit("D");
									sl.setTransaction(new ARTransactionType(arTransactionTypeD3));
									sl.setTransactionDate(fc.getCutOffDate());
									sl.setTransactionReference(res.getString(" sl_TransactionReference"));
									sl.setDelToCustomer(fc.getCustomerLink());
									sl.setStatementHeader(statement);
									// ARTransaction for the finance charge, created once the statement exists
									ARTransaction ar = new ARTransaction();
									ar.setBusinessUnit(session.getCurrentBusinessUnit());
									ar.setBillToCustomerLinK(new CustomerLink(statement.getDebtor().getID()));
									if (statement.getCustomer() == null)
										ar.setDelToCustomerLink(null);
									else
										ar.setDelToCustomerLink(new CustomerLink(statement.getCustomer().getID()));
									ar.setArtransactionDate(statementDate);
									ar.setDebitCredit("D");
									ar.setARTransactionType(new ARTransactionType(arTransactionTypeD3));
									ar.setCurrency(statement.getCurrency());
									ar.setAmount(amount);
									ar.setRoute(null);
									// Real collection type 1 (cash) gives payment type 0; any
									// other type gives 1.
									if (statement.getRealCollectionType() == 1) // cash
										ar.setPaymenttype(0);
									else
										ar.setPaymenttype(1);
									ar.setRemitIdentification(null);
									ar.setInvoiceNumber(0);
									ar.setRemark(null);
									ar.setRemitBatch(null);
									ar.setInvoiceHeader(statement);
									ar.setTotalAppliedAmount(0);
									ar.setIsOpen_YN(true);
									ar.setOrigin(4); // Statement Generator
									sl.setARTransaction(ar);
									statementLines.add(sl);
									// update finance data on accounting level
									if (useTurnoverGroup) {
										ARTransactionDetail ad = new ARTransactionDetail();
										ad.setArtransaction(ar);
										ad.setTurnoverGroup(chargeTurnoverGroup);
										ad.setBusinessUnit(session.getCurrentBusinessUnit());
										ad.setAmount(ABSNumberUtils.round(ar.getAmount(), statement.getDebtor().getCurrency().getInvoiceAmountDecimals()));
										ad.setDbFlag('I');
										ar.addARTransactionDetail(ad);
									}
									arTransFinance.add(ar);
								}
							}
							// The finance total is added once after all charge lines, not per
							// line.
							statement.setPreBilledAmount(statement.getPreBilledAmount() + amountFinance);
						}
						// test the amount
						if (statement.getPreBilledAmount() != 0) {

							try {
								long idStatement = -1;
								if (statementAdded == false) {
									// The header must be created first, since its ID and invoice
									// number are assigned here and used by every record after it.
									idStatement = pdStatementHeader.create(statement);
									statement.setID(idStatement);
									statementAdded = true;
								}
								// update the arTransactions for the finance charges made
								if ((arTransFinance != null) && (!arTransFinance.isEmpty())) {
									for (Iterator itar = arTransFinance.iterator(); itar.hasNext();) {
										ARTransaction ar = (ARTransaction) itar.next();
										ar.setInvoiceHeader(statement);
										// The invoice number is only known after the header is
										// created, so it is copied onto each finance debit now.
										ar.setInvoiceNumber(statement.getInvoiceNumber());

										List ar1 = ar.getAllARTransactionDetails();
										if ((ar1 != null) && (!ar1.isEmpty())) {
											for (Iterator itar1 = ar1.iterator(); itar1.hasNext();) {
												ARTransactionDetail artd = (ARTransactionDetail) itar1.next();
												// Detail amounts are reset to the debit's amount
												// just before saving, keeping the two equal.
												artd.setAmount(ar.getAmount());
											}
										}
										try {
											ar.setID(pdARTransaction.create(ar));
										} catch (UniqueConstrainedException uce) {
											SelectionCriteria sc = new SelectionCriteria();
											sc.addCondition("open", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND, 0);
											sc.addCondition("remit_null", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND);
											sc.addCondition("BusinessUnit", SelectionCriteria.EQUAL, ar.getBusinessUnit().getID(), SelectionCriteria.AND);
											sc.addCondition("BillToCustomerLinK", SelectionCriteria.EQUAL, ar.getBillToCustomerLinK().getID(), SelectionCriteria.AND);
											sc.addCondition("ArtransactionDate", SelectionCriteria.EQUAL, ar.getArtransactionDate(), SelectionCriteria.AND);
											sc.addCondition("DebitCredit", SelectionCriteria.EQUAL, ar.getDebitCredit(), SelectionCriteria.AND);
											sc.addCondition("ARTransactionType", SelectionCriteria.EQUAL, ar.getARTransactionType().getID(), SelectionCriteria.AND);
											sc.addCondition("InvoiceNumber", SelectionCriteria.EQUAL, ar.getInvoiceNumber(), SelectionCriteria.AND);
											ArrayList a = pdARTransaction.getCollection(sc);
											if ((a != null) && !a.isEmpty()) {
												ARTransaction artrans = (ARTransaction) a.get(0);
												ar.setID(artrans.getID());
												ar.setAmount(ABSNumberUtils.round((ar.getAmount() + (artrans.getAmount() - artrans.getTotalAppliedAmount())), statement.getDebtor().getCurrency().getInvoiceAmountDecimals()));
												if ((ar1 != null) && (!ar1.isEmpty())) {
													for (Iterator itar1 = ar1.iterator(); itar1.hasNext();) {
														ARTransactionDetail artd = (ARTransactionDetail) itar1.next();
														artd.setAmount(ar.getAmount());
														artd.setDbFlag('U');
													}
												}
												pdARTransaction.store(ar);
											}
										}
									}
								}
								// persist the statement lines

								for (Iterator its = statementLines.iterator(); its.hasNext();) {
									StatementLine sl = (StatementLine) its.next();
									// Lines are saved after the header and the finance debits,
									// because lines point to both.
									pdStatementLine.create(sl);

								}

								// A credit card payment is created only for debtors with payment
								// type 2 and payment generation 1, and only when the statement
								// total is positive.
								if (hasCreditCardInterface && cust.getDebtor() != null && cust.getDebtor().getPaymentType() == 2 && cust.getDebtor().getCustomerBillingInfo().getGeneratePayment() == 1
										&& statement.getPreBilledAmount() > 0.0) {
									/*
									 * create the payment artransaction for the statement amount
									 */
									ARTransaction ar = new ARTransaction();
									ar.setBusinessUnit(session.getCurrentBusinessUnit());
									ar.setBillToCustomerLinK(new CustomerLink(statement.getDebtor().getID()));
									ar.setDelToCustomerLink(null);
									ar.setArtransactionDate(statementDate); // use the statementDate
									ar.setDebitCredit("C");
									ar.setARTransactionType(new ARTransactionType(arTransactionTypeC5));
									ar.setCurrency(statement.getCurrency());
									ar.setRoute(null);
									ar.setPaymenttype(cust.getDebtor().getPaymentMethod());

									// The payment refers to the statement by its number in the
									// remit identification, not through the invoice header link,
									// which stays empty.
									ar.setRemitIdentification(String.valueOf(statement.getInvoiceNumber())); // fill the statement number
									ar.setInvoiceNumber(0);
									ar.setRemark(null);
									ar.setRemitBatch(null);
									ar.setInvoiceHeader(null);
									ar.setTotalAppliedAmount(0);
									ar.setIsOpen_YN(true);
									ar.setOrigin(4); // Statement Generator
									// verify if there are payment discounts
									statementDiscountAmount = 0;
									invoiceDiscountAmount = 0;
									if ((statementLines != null) && (!statementLines.isEmpty())) {
										Date dueDate = null;
										double percentage = 0;
										for (Iterator itr = statementLines.iterator(); itr.hasNext();) {
											StatementLine sl = (StatementLine) itr.next();
											if (sl.getStatementHeader().getID() == statement.getID()) {
												if (sl.getARTransaction().getInvoiceHeader() != null) {
													// A failure to read discount info is only logged.
													// The due date and percentage then come from
													// whatever the header already holds.
													try {
														pdInvoiceHeader.getDiscountInfoFromIHEI(sl.getARTransaction().getInvoiceHeader());
													} catch (Exception e) {
														ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
													}
													dueDate = sl.getARTransaction().getInvoiceHeader().getPaymentTermsDueDate();
													percentage = sl.getARTransaction().getInvoiceHeader().getPaymentDiscount();

												} else {
													try {
														pdInvoiceHeader.getDiscountInfoFromIHEI(statement);
													} catch (Exception e) {
														ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
													}
													dueDate = ABSDateUtils.getDatePlusDays(sl.getARTransaction().getArtransactionDate(), statement.getDiscountdays2());
													percentage = statement.getPaymentDiscount();
												}
												// A discount applies only when the due date is after
												// the statement date. Each invoice's discount is
												// capped by MAXDISCOUNTCASHAPPL. Example: 200 at 2%
												// gives 4.00, and a cap of 3 reduces it to 3.00.
												if (ABSDateUtils.compareSQLDates(dueDate, statementDate) > 0) {
													invoiceDiscountAmount = ABSNumberUtils.round(((sl.getARTransaction().getAmount()) * percentage / 100), statement.getCurrency().getInvoiceAmountDecimals());
													if (invoiceDiscountAmount > settingMaxDiscountCashAppl)
														invoiceDiscountAmount = settingMaxDiscountCashAppl;
													statementDiscountAmount += invoiceDiscountAmount;
												}
											}
										}
									}

									// The payment is the statement total minus all discounts.
									// Example: 500 total with 7 in discounts gives a credit of
									// 493.
									ar.setAmount(statement.getPreBilledAmount() - statementDiscountAmount);
									long ar_ID = pdARTransaction.create(ar);
									ar.setID(ar_ID);

									// create the creditcardtransaction record for the payment
									CreditCardTransaction cct = new CreditCardTransaction();
									cct.setCreationDate(new Date(System.currentTimeMillis()));
									cct.setBusinessUnit(session.getCurrentBusinessUnit());
									cct.setOrigin(4); // statement generator
									cct.setInvoiceHeader(statement);
									cct.setArtransaction(ar);

									// Copy the card profile from the customerbillingInfo
									cct.setProfileNumber(cust.getDebtor().getCustomerBillingInfo().getProfileNumber());

									cct.setMerchantID(session.getCurrentBusinessUnit().getMerchantId());
									cct.setStatus(0);
									cct.setLastExportTimestamp(null);
									pdCreditCardTransaction.create(cct);
								}

								if (hasPeriodStatment) {
									// With period statements the customer's statement cut-off
									// moves to this cut-off, so the next statement starts the day
									// after it.
									pdCustomerBillingInfo.updateStatementCutOffDate(custID, cutOffDate);
								}
								if (hasPeriodStatment && idStatement > 0) {
									pdInvoiceHeader.updateDueDateForInvoicesAfterGenerateStatement(cutOffDate, cust, idStatement);

								}

								if (idStatement > 0) {
									String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
									proxyPL.setMessage(res.getString(" proxyPL_Message65") + " " + msg + " " + res.getString(" proxyPL_Message66") + " " + statement.getInvoiceNumber());
									proxyPL.addProcessedObject(statement.getInvoiceNumber());
								}
							} catch (SeqNextValFailure snvfe) {
								// Any failure rolls back the work done for this customer,
								// including finance charges already marked as processed. The error
								// is reported and the loop continues with the next customer.
								Transaction.rollback();
								String msg = res.getString("msgSequence_for_statements");
								proxyPL.setErrorMessage(msg + " : " + snvfe.getMessage());
								ExceptionHandlerServer.handleWithLogOnly(snvfe, res.getString("msgGenerate_Statements"));
							} catch (SequenceNotFound snf) {
								Transaction.rollback();
								String msg = res.getString("msgSequence_for_statement");
								proxyPL.setErrorMessage(msg + " " + snf.getMessage());
								ExceptionHandlerServer.handleWithLogOnly(snf, res.getString("msgGenerate_Statements"));
							} catch (Exception e) {
								Transaction.rollback();
								String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
								proxyPL.setErrorMessage(res.getString(" proxyPL_Message65") + " " + msg + ": " + e.getMessage());
							}
						} else {
							String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
							if (cust.isActive()) {
								proxyPL.setMessage(res.getString(" proxyPL_Message65") + " " + msg + " " + res.getString(" proxyPL_Message67"));
							} else {
								proxyPL.setMessage(res.getString(" proxyPL_Message65") + " " + msg + " " + res.getString(" proxyPL_Message800"));
							}
						}
					} else {
						String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
						proxyPL.setMessage(res.getString(" proxyPL_Message65") + " " + msg + " " + res.getString(" proxyPL_Message68"));
					}
				}
				// The bar advances for every customer, whether a statement was made, skipped or
				// failed. A customer skipped for an existing statement does not advance it.
				proxyPL.incrementBar();
			}
		} else {
			proxyPL.setMessage(res.getString(" proxyPL_Message70"));
		}
	}

	protected String prepareMessageStatementExists(long existingStatement) {
		String pattern = res.getString("msgStatementExists");
		MessageFormat messageFormat = new MessageFormat("");
		messageFormat.applyPattern(pattern);
		// The statement number fills placeholder {0} of the localized pattern.
		String messageStatementExists = messageFormat.format(new String[] { String.valueOf(existingStatement) });
		return messageStatementExists;
	}

	/**
	 * Pads the text with spaces to a length of at least 53 characters.
	 * 
	 * @param msg
	 *            String the text to pad.
	 * @return String the padded string.
	 */
	private String formatCustomer(String msg) {
		StringBuilder sb = new StringBuilder(msg);
		// The text is padded to 53 characters so that the messages after it line up. Longer text
		// is left unchanged. Example: a 20-character name gets 33 spaces.
		while (sb.length() < 53) {
			sb.append(SPACE);
		}
		return sb.toString();
	}

	/**
	 * Checks whether a statement already exists for the customer and cut-off date.
	 * 
	 * @param cust
	 *            Customer the customer to be checked.
	 * @param cutOffDate
	 *            Date the statement's cutoff date.
	 * @return long 0 (zero) when the statement is not found, otherwise the number of the statement that is already created.
	 * @throws ServerArchipelException
	 *             when an exception occurs.
	 */
	protected long getAlreadyStatement(Customer cust, Date cutOffDate) throws ServerArchipelException {

		long statementNumber = 0;
		// With one statement per customer, the check is for this customer under its debtor.
		// Otherwise it is for the customer alone, with 0 passed as the second ID.
		if (cust.getDebtor().getCustomerBillingInfo().isStatementPerCustomer()) {
			statementNumber = pdStatementHeader.getDelToCustomerExistingStatement(cust.getDebtor().getID(), cust.getID(), cutOffDate);
		} else {
			statementNumber = pdStatementHeader.getDelToCustomerExistingStatement(cust.getID(), 0, cutOffDate);
		}
		return statementNumber;
	}

}
