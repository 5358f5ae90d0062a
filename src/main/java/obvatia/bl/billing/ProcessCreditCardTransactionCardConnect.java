/*
 * Charges pending card or ACH transactions for the current plant through a CardConnect REST client
 * and records each outcome on the transaction rows. Both entry points, the scheduled
 * processCreditCardTransactions run and the callback-driven settleTransactions, send groups with a
 * positive amount to callAuthentication and all other groups to the nothing-to-pay path.
 * callAuthentication splits a group by open balance, sends one charge, then hands the rows to
 * processPayment or updateCreditCardTransactionWhenPaymentFailed, each annotated to run in its own
 * committed REQUIRES_NEW transaction. The bean is prototype-scoped and init must run first,
 * because it fixes the plant, the client and the grouping setting that every later call reads.
 */
package obvatia.bl.billing;

import obvatia.bl.ProcessCreditCardTransactionsInterface;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantPaymentCredentials;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.ws.cardconnect.clientrestws.RestClientCardConnect;
import obvatia.ws.cardconnect.clientrestws.dto.CreditCardTransactionsInfo;
import obvatia.ws.cardconnect.clientrestws.dto.WSResponseInfo;

import java.sql.Date;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class ProcessCreditCardTransactionCardConnect extends ProcessCreditCardTransactionElectronicPayment implements ProcessCreditCardTransactionsInterface  {
	/**
	 * Stays null when loading the plant's credentials or building the client failed;
	 * processCreditCardTransactions checks for that before doing any work.
	 */
	private RestClientCardConnect wsClient;
	/**
	 * Only a value of 1 selects the grouped query; any other value, including the default 0 left
	 * when reading the setting fails, selects the per-transaction query.
	 */
	private int ssGROUPELECTRONICPAYMENTS;
	private Plant plant;
	/**
	 * Holds the accepted, rejected, amount-mismatch and nothing-to-pay texts, kept apart from the
	 * inherited res bundle that holds the process messages.
	 */
	private ABSResourceBundle resCreditCardPayment = ABSResourceBundle.getBundle("CreditCardPayment_Res");
	
	/**
	 * The plant is set first because both helpers read it; the client is built before the setting
	 * is read, so a failure in either step leaves the other unaffected.
	 */
	@PostConstruct
	private void init() throws ServerArchipelException {
		plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		initWebServiceClient(plant);
		initSystemSettingsAndModules(plant);
	}
	
	private void initSystemSettingsAndModules(Plant plant) throws ServerArchipelException {
		try {
			this.ssGROUPELECTRONICPAYMENTS = AppServer.getInstance().getIntSettingValue(plant, "GROUPELECTRONICPAYMENTS");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Any exception here is swallowed and leaves wsClient null, so a plant without usable
	 * credentials is reported as not configured at run time instead of failing bean creation.
	 */
	public void initWebServiceClient(Plant plant) {
		try {
			PlantPaymentCredentials plantPaymentCredentials = billingService.genericLoad(plant.getID(), PlantPaymentCredentials.class);
			this.wsClient = new RestClientCardConnect(plantPaymentCredentials);
		} catch (Exception e) {
			this.wsClient = null;
		}
	}
	
	@Override
	public void processCreditCardTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		// The log file is created before the client check so that the configuration error can be
		// written to it.
		createScheduledProcessLogFile(plantProcess);
		
		if(wsClient == null) {
			logProcessing.addMessageLinePlusNewLine(res.getString("msgErrorPlantNotConfiguredForUsingCreditCard"), 3);
			logProcessing.end();
			plantProcess.setStatus(PlantProcess.STATUS_FAILED);
			return;
		}
		
		try {
			List<CreditCardTransactionsInfo> cctList = null;
			if(this.ssGROUPELECTRONICPAYMENTS == 1) {
				cctList = pdCreditCardTransaction.getGroupedCollectionForTakeElectronicPaymentCardConnect(plant.getID());
			} else {
				cctList = pdCreditCardTransaction.getCollectionForTakeElectronicPaymentCardConnect(plant.getID());
			}
			
			// An empty list is logged and returns before any header is written.
			if(cctList.isEmpty()) {
				getCommon().addToLog(logProcessing, null, res.getString("msgNoTransactionFound"), 2);
				return;
			}
			getCommon().createHeaderLog(res.getString("settleCreditCard1"), null, logProcessing, Date.valueOf(LocalDate.now()), null);
			
			// Counts groups whose gateway status is 2, the status that leads to processPayment;
			// for example 5 groups with 3 approved and 1 at zero amount give addBatchInfoToLog(5,
			// 3).
			int authorizedTransactionTotal = 0;
			for(CreditCardTransactionsInfo cctInfo: cctList) {
				// Groups with zero or negative amounts are never sent to the gateway; only their
				// rows with no open balance are marked.
				if(cctInfo.getAmount() > 0) {
					int result = callAuthentication(cctInfo);                               
					if(result == 2) {
						authorizedTransactionTotal++;
					}       
				} else {
					loadAndUpdateCCTNothingToPay(this.loadCreditCardTransactionList(cctInfo.getCreditCardTransactionIds()));
				}
			}			
			addBatchInfoToLog(cctList.size(), authorizedTransactionTotal);
		} catch (Exception e) {
			getCommon().logException(logProcessing, null, e);
			ExceptionHandlerServer.handle(e, res.getString("msgError"));
		} 		
	}
	
	public int callAuthentication(CreditCardTransactionsInfo creditCardTransactionsInfo) throws Exception {
		// Each id is reloaded, and the open balance of every row is queried again, so a row paid
		// since the list was built drops out of the charge.
		List<CreditCardTransaction> allCCTList = this.loadCreditCardTransactionList(creditCardTransactionsInfo.getCreditCardTransactionIds());
		List<CreditCardTransaction> cctListToPay = this.filterCreditCardTransactionList(allCCTList, true);
		// In a mixed group, rows with no open balance are marked as nothing to pay before the
		// charge; for example, of 3 rows with one invoice already settled, 1 is marked and 2 are
		// booked.
		if(allCCTList.size() != cctListToPay.size()) { 
			this.loadAndUpdateCCTNothingToPay(allCCTList);
		}
		
		WSResponseInfo result = authentication(creditCardTransactionsInfo, allCCTList);
		
		// If booking fails, the response message is replaced with msgProcessingError and the rows
		// are marked as failed; if that also fails, the error is only logged. The returned status
		// is still the gateway's.
		try {
			if(result.getResponseStatus() == 2) {			
				self(this).processPayment(result, cctListToPay, creditCardTransactionsInfo);
			} else {
				self(this).updateCreditCardTransactionWhenPaymentFailed(cctListToPay, result);
			}
		} catch(Exception ex) {
			result.setResponseMessage(res.getString("msgProcessingError"));
			try {
				self(this).updateCreditCardTransactionWhenPaymentFailed(cctListToPay, result);
			} catch(Exception e) {
				getCommon().addToLog(logProcessing, proxyPL, res.getString("msgProcessingError"), 3);
			}
		}
		return result.getResponseStatus();
	}
	
	/**
	 * Sends the charge of one group of transactions to the plant's gateway: here CardConnect; the
	 * classes of the other CREDITCARDGATEWAY values send it through their own.
	 */
	protected WSResponseInfo authentication(CreditCardTransactionsInfo creditCardTransactionsInfo, List<CreditCardTransaction> creditCardTransactions) throws Exception {
		return this.wsClient.authentication(creditCardTransactionsInfo);
	}

	/**
	 * Builds each transaction from its id, loads it and its business unit info, and attaches the
	 * bill-to customer; order follows the id list, and an empty list gives an empty result.
	 */
	private List<CreditCardTransaction> loadCreditCardTransactionList(List<Long> creditCardTransactionIds) throws ServerArchipelException {
		List<CreditCardTransaction> cctList = new ArrayList<CreditCardTransaction>();
		for(long id: creditCardTransactionIds) {
			CreditCardTransaction cct = new CreditCardTransaction(id);
			pdCreditCardTransaction.load(cct);
			pdBusinessUnit.loadInfo(cct.getBusinessUnit());
			cct.setCustomer(pdCustomer.loadCustInfoForCCT(cct.getBillToCustomerLink().getCustomer().getID()));
			cctList.add(cct);
		}
		return cctList;
	}
		
	/**
	 * Writes columns directly rather than storing the entity: approval status, status 3 and the
	 * response message on every row, and procstatus only when a response code came back. A single
	 * rejection line follows the loop.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void updateCreditCardTransactionWhenPaymentFailed(List<CreditCardTransaction> creditCardTransactionList, WSResponseInfo result) throws ServerArchipelException {
		for(CreditCardTransaction creditCardTransaction: creditCardTransactionList) {
			pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "approvalstatus", creditCardTransaction.getID(), result.getApprovalStatus());
			pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "status", creditCardTransaction.getID(), 3);
			pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "procstatusmessage", creditCardTransaction.getID(), result.getResponseMessage());
			if(result.getRespCode() != null) {
				pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "procstatus", creditCardTransaction.getID(), result.getRespCode());
			}
			
			String message = createLineInLogFile(creditCardTransaction.getCustomer(), creditCardTransaction, creditCardTransaction.getAmount());				
			getCommon().addToLog(logProcessing, proxyPL, message, 1);		
		}
		
		String message = resCreditCardPayment.getString("msgPaymentRejected") + ": " + result.getResponseMessage();
		logError(logProcessing, proxyPL, message);
	}
	
	/**
	 * For each row: mark success and store it, book the payment with a new RemitBatch, log a line,
	 * and add the row's computed amount to the expected total.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void processPayment(WSResponseInfo result, List<CreditCardTransaction> cctList, CreditCardTransactionsInfo creditCardTransactionsInfo) throws ServerArchipelException {
		double expectedAmountPerRequest = 0d;
		for(CreditCardTransaction creditCardTransaction: cctList) {
			updateCreditCardTransactionWhenSuccess(creditCardTransaction, result);

			PaymentProcessingDTO createPaymentProcessingDto = createPaymentProcessingDto(cctList.size(), creditCardTransactionsInfo, creditCardTransaction);
			processPaymentAfterSettle(new RemitBatch(), creditCardTransaction, createPaymentProcessingDto);
						
			String message = createLineInLogFile(creditCardTransaction.getCustomer(), creditCardTransaction, creditCardTransactionsInfo.getAmount());				
			getCommon().addToLog(logProcessing, proxyPL, message, 1);
			
			//Sum up expected amount per request
			expectedAmountPerRequest += createPaymentProcessingDto.getAmount();
		}

		// A mismatch is only logged, not rolled back; for example, a gateway amount of 100.00
		// against open invoices of 60.00 and 50.00 sums to 110.00 and logs the message.
		if(ABSNumberUtils.compareDoubles(result.getAmount(), expectedAmountPerRequest) != 0) {
			getCommon().addToLog(logProcessing, proxyPL, resCreditCardPayment.getString("msgReponseAmountDifferentToPaymentAmount"), 1);
		}
												
		getCommon().addToLog(logProcessing, proxyPL, resCreditCardPayment.getString("msgPaymentAccepted"), 1);
	}
	
	private PaymentProcessingDTO createPaymentProcessingDto(int noOfcreditCardTransactions, CreditCardTransactionsInfo creditCardTransactionsInfo, CreditCardTransaction creditCardTransaction) throws ServerArchipelException {
		// The payment reference is left empty; the four codes depend only on the manual-payment
		// flag and on whether the customer pays by ACH.
		double amountPerCreditCardTransaction = getAmountPerCreditCardTransaction(noOfcreditCardTransactions, creditCardTransactionsInfo, creditCardTransaction);		
		PaymentProcessingDTO dto = new PaymentProcessingDTO();
		dto.setPaymentReference("");
		dto.setAmount(amountPerCreditCardTransaction);
		dto.setCashApplicationOrigin(getCashApplicationOrigin(creditCardTransactionsInfo));
		dto.setArTransactionPaymentType(getArTransactionPaymentType(creditCardTransactionsInfo));
		dto.setArTransactionOrigin(getArTransactionOrigin(creditCardTransactionsInfo)); 
		dto.setRemitIdentification(creditCardTransactionsInfo.getCustomerCardConnectInfo().getRemitIdentification());
		dto.setRemitBatchPaymentType(getRemitBatchPaymentType(creditCardTransactionsInfo));
		return dto;
	}

	/**
	 * A single invoice row takes the whole group amount; with several rows each invoice takes its
	 * own open charge. A statement row takes its open finance charge, and any other document type
	 * gives 0. For example, a lone invoice in a group of 80.00 books 80.00.
	 */
	private double getAmountPerCreditCardTransaction(int noOfcreditCardTransactions, CreditCardTransactionsInfo creditCardTransactionsInfo, CreditCardTransaction creditCardTransaction) throws ServerArchipelException {
		double amountPerCreditCardTransaction = 0d;
		
		// document type 1: invoice, 2: finance charge statement
		if(creditCardTransaction.getInvoiceHeader().getDocumentType() == 1) {
			amountPerCreditCardTransaction = (noOfcreditCardTransactions == 1 ? creditCardTransactionsInfo.getAmount() : getAmountPerInvoice(creditCardTransaction.getInvoiceHeader().getID()));
		} else if(creditCardTransaction.getInvoiceHeader().getDocumentType() == 2) {
			amountPerCreditCardTransaction = getFinanceChargeAmountPerStatement(creditCardTransaction.getInvoiceHeader().getID());
		} 
		return amountPerCreditCardTransaction;
	}

	/**
	 * Manual gives 13 for ACH or 2 otherwise, automatic gives 12 or 11; getRemitBatchPaymentType
	 * applies the same mapping.
	 */
	private int getArTransactionPaymentType(CreditCardTransactionsInfo creditCardTransactionsInfo) {
		if(isManualPayment()) {
			return isPaymentTypeACH(creditCardTransactionsInfo) ? 13 : 2;
		} else {
			return isPaymentTypeACH(creditCardTransactionsInfo) ? 12 : 11;
		}
	}
		
	/**
	 * Manual payments get 9 whether ACH or not; only automatic ones split into 8 for ACH and 7
	 * otherwise.
	 */
	private byte getCashApplicationOrigin(CreditCardTransactionsInfo creditCardTransactionsInfo) {
		if(isManualPayment()) {
			return 9;
		} else {
			return isPaymentTypeACH(creditCardTransactionsInfo) ? (byte) 8 : (byte) 7; 
		}
	}
	
	private int getArTransactionOrigin(CreditCardTransactionsInfo creditCardTransactionsInfo) {
		if(isManualPayment()) {
			return 18;
		} else if (isPaymentTypeACH(creditCardTransactionsInfo)) {
			return 16;
		} else {
			return 14;
		}
	}
	
	private int getRemitBatchPaymentType(CreditCardTransactionsInfo creditCardTransactionsInfo) {
		if(isManualPayment()) {
			return isPaymentTypeACH(creditCardTransactionsInfo) ? 13 : 2;
		} else {
			return isPaymentTypeACH(creditCardTransactionsInfo) ? 12 : 11;
		}
	}
	
	/**
	 * A customer payment type of 12 is what counts as ACH in all four code helpers.
	 */
	private boolean isPaymentTypeACH(CreditCardTransactionsInfo creditCardTransactionsInfo) {
		return creditCardTransactionsInfo.getCustomerCardConnectInfo().getCustomerPaymentType() == 12 ? true : false;
	}

	/**
	 * Unlike the failure path, this changes the loaded object and stores the whole entity,
	 * clearing procstatusmessage and setting status 2 with the authorization code and retref.
	 */
	private void updateCreditCardTransactionWhenSuccess(CreditCardTransaction creditCardTransaction, WSResponseInfo result) throws ServerArchipelException {
		creditCardTransaction.setApprovalStatus(result.getApprovalStatus());
		creditCardTransaction.setStatus(2);
		creditCardTransaction.setAuthorizationCode(result.getAuthorisationCode()); 
		creditCardTransaction.setTxRefNum(result.getRetref());
		creditCardTransaction.setProcStatusMessage("");
		creditCardTransaction.setProcStatus(result.getRespCode());
		pdCreditCardTransaction.store(creditCardTransaction);
	}
	
	/**
	 * Reads the CHARGE entry of the invoice's open debit amounts; the finance charge helper below
	 * does the same for a statement.
	 */
	private double getAmountPerInvoice(long invoiceHeaderId) throws ServerArchipelException {
		return (double) pdARTransaction.getOpenDebitAmountPerInvoice(invoiceHeaderId).get(Amount.CHARGE);		
	}
	
	private double getFinanceChargeAmountPerStatement(long invoiceHeaderId) throws ServerArchipelException {
		return (double) pdARTransaction.getFinanceChargeOpenDebitAmountPerStatement(invoiceHeaderId).get(Amount.CHARGE);	
	}
	
	@Override
	public int settleTransactions(CallbackObject pl, HashMap<RemitBatch, List<Long>> cctsPerRB, long buID, PlantProcess pp, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
		// Replaces the shared proxyPL, so every log line written by nested calls in this run goes
		// to this callback.
		proxyPL = new ProxyCallbackProgressListener(pl);
			
		try {				
			proxyPL.startProcess();
			// One bar unit per remit batch, with sub-units set per batch; the main bar is advanced
			// once, after all batches.
			proxyPL.setNoOfUnitsBar(cctsPerRB.size());
			
			if(!cctsPerRB.isEmpty()) {
				getCommon().createHeaderLog(res.getString("settleCreditCard1"), proxyPL, null, Date.valueOf(LocalDate.now()), null);
				
				//loop per RB
				for (Map.Entry<RemitBatch, List<Long>> pair : cctsPerRB.entrySet()) {
					proxyPL.setNoOfSubunitsBar(pair.getValue().size());
					
					//loop per CCT
					for(Long creditCardTransactionId: pair.getValue()) {
						settleCreditCardTransaction(creditCardTransactionId);
					}
				}
				
			} else {
				getCommon().addToLog(logProcessing, proxyPL, res.getString("msgNoTransactionFound"), 1);
			}
			proxyPL.incrementBar();
		} catch (Exception ex) {
			// The exception is logged and passed to the handler; the finally block still ends the
			// progress process.
			getCommon().logException(logProcessing, proxyPL, ex);
			ExceptionHandlerServer.handle(ex, res.getString("msgError"));
			return 2;
		} finally {
			proxyPL.endProcess(session);
		}
		return 2;
	}
	
	public void settleCreditCardTransaction(Long creditCardTransactionId) throws Exception {
		// A null result is reported as a changed customer payment type, and nothing is charged.
		CreditCardTransactionsInfo creditCardTransactionsInfo = pdCreditCardTransaction.getCreditCardTransactionsInfo(creditCardTransactionId);
		if(creditCardTransactionsInfo != null) {
			if(creditCardTransactionsInfo.getAmount() > 0) {
				callAuthentication(creditCardTransactionsInfo);
			} else {
				this.loadAndUpdateCCTNothingToPay(this.loadCreditCardTransactionList(creditCardTransactionsInfo.getCreditCardTransactionIds()));
			}
		} else {
			logError(null, proxyPL, res.getString("msgCustomerPaymentTypeWasChanged"));
		}
		
		// The sub-unit bar advances for every id, whether charged, skipped or not found.
		proxyPL.incrementSubUnitsBar();
	}
	
	/**
	 * Only rows without an open balance are updated; when there are none, no new transaction is
	 * started.
	 */
	private void loadAndUpdateCCTNothingToPay(List<CreditCardTransaction> allCCTList) throws ServerArchipelException {
		List<CreditCardTransaction> cctListNothingToPay = this.filterCreditCardTransactionList(allCCTList, false);
		if(!cctListNothingToPay.isEmpty()) {
			self(this).updateCreditCardTransactionsWhenNothingToPay(cctListNothingToPay);
		}
	}

	private List<CreditCardTransaction> filterCreditCardTransactionList(List<CreditCardTransaction> allCCTList, boolean hasSomethingToPay) throws ServerArchipelException {
		List<CreditCardTransaction> list = new ArrayList<CreditCardTransaction>();
		for(CreditCardTransaction cct: allCCTList) {
			// A row has something to pay when its invoice has an open charge above 0 or its
			// statement has an open finance charge above 0; any other document type counts as
			// nothing to pay. Each check is a database query.
			boolean somethingToPay = (cct.getInvoiceHeader().getDocumentType() == 1 && getAmountPerInvoice(cct.getInvoiceHeader().getID()) > 0) || 
					(cct.getInvoiceHeader().getDocumentType() == 2 && getFinanceChargeAmountPerStatement(cct.getInvoiceHeader().getID()) > 0);
			if(somethingToPay == hasSomethingToPay) {
				list.add(cct);
			}
		}

		return list;
	}
	
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void updateCreditCardTransactionsWhenNothingToPay(List<CreditCardTransaction> creditCardTransactions) throws ServerArchipelException {
		for(CreditCardTransaction creditCardTransaction: creditCardTransactions) {
			String message = MessageFormat.format(resCreditCardPayment.getString("msgNothingToPay"), 
					creditCardTransaction.getInvoiceHeader().getInvoiceNumber(),								
					creditCardTransaction.getCustomer().getNumber(),
					creditCardTransaction.getCustomer().getName());
			
			// Status 4 is set together with a message naming the invoice number, customer number
			// and customer name, and the same text goes to the log.
			pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "status", creditCardTransaction.getID(), 4);
			pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "procstatusmessage", creditCardTransaction.getID(), message);
			getCommon().addToLog(logProcessing, proxyPL, message, 1);
		}
	}
	
	/**
	 * Either target may be null: settleCreditCardTransaction passes no log file, so its message
	 * reaches only the progress listener.
	 */
	public void logError(ScheduledProcessLogFile logProcessing, ProxyCallbackProgressListener proxyPL, String message) throws ServerArchipelException {
		if(proxyPL != null) {
			proxyPL.setErrorMessage(message);
		}
		if(logProcessing != null) {
			logProcessing.addMessageLinePlusNewLine(message, 3);
		}
	}
}
