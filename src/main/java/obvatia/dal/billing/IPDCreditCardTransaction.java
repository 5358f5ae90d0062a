package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.ws.cardconnect.clientrestws.dto.CreditCardTransactionsInfo;
import obvatia.ws.freedompay.dto.FreedomPayCCTransactionsInfo;

import java.sql.Timestamp;
import java.util.List;

/**
 * Persistence contract for credit card transaction records. Every query and update here throws
 * ServerArchipelException on failure; status values are the int codes of the transaction status
 * enum.
 */
public interface IPDCreditCardTransaction extends
		IPersistenceDelegate<CreditCardTransaction> {

	/**
	 * Update a Credit Card Transaction status with the given id.
	 * 
	 * @param id
	 *            of the record
	 * @param status
	 *            enum
	 * @throws ServerArchipelException
	 */
	public void updateCreditCardTransactionStatus(long id, int status)
			throws ServerArchipelException;

	
	/**
	 * Closes Credit Card Transaction with status and actual payment amount. 
	 * @param creditCardTransactionId
	 * @param status
	 * @param actualAmount
	 * @throws ServerArchipelException
	 */
	void updateCreditCardTransactionStatus(long creditCardTransactionId, int status, double actualAmount) throws ServerArchipelException;

	
	
	/**
	 * Update a Credit Card Transaction status with the given id.
	 * 
	 * @param id of the record
	 * @param status enum
	 * @param authCode String
	 * @param responseMessage String
	 * @throws ServerArchipelException
	 */
	public void updateCreditCardTransactionStatus(long id, int status, String authCode, String responseMessage)
			throws ServerArchipelException;

	/**
	 * Update a Credit Cart Transaction status AND immediately update the given amount
	 * @param id
	 * @param status
	 * @param authCode
	 * @param responseMessage
	 * @param actualAmount
	 * @throws ServerArchipelException
	 */
	void updateCreditCardTransactionStatus(long id, int status, String authCode,
			String responseMessage, double actualAmount) throws ServerArchipelException;
	
	
	/**
	 * Checks existence of the Credit Card Transaction with the given record id.
	 * 
	 * @param id of the record
	 * @return a CreditCardTransaction that exists and has its properties loaded
	 * or null if no such a record exists
	 * @throws ServerArchipelException
	 */
	public CreditCardTransaction existCreditCardTransaction(long id)
			throws ServerArchipelException;

	/**
	 * Update properties of a Credit Card Transaction with the given id.
	 * 
	 * @param id id of the Credit Card Transaction
	 * @param status enum Credit Card Transaction status
	 * @param authCode auth code
	 * @param reference number
	 * @param cardType 
	 * @param accountNo credit card transaction account number
	 * @param processedDate processed Date
	 * @param rtrnCode return code
	 * @param rtrnMessage Credit Card Transaction return message
	 * @param AVSResponse response of address validation
	 * @param CVVResponse card verification value response
	 * @param Batchnbr batach number
	 * @param CustomerRef customer reference
	 * @param orderNumber order number	
	 * @throws ServerArchipelException
	 */
	public void updateCreditCardTransactionInfo(long id, int status,
			String authCode, String reference, int cardType, String accountNo,
			Timestamp processedDate, int rtrnCode, String rtrnMessage,
			String AVSResponse, String CVVResponse, String Batchnbr,
			String CustomerRef, String orderNumber) throws ServerArchipelException;

	/**
	 * Loads the transactions assigned to the given remit batch; the result is a typed list of
	 * CreditCardTransaction.
	 */
	public List<CreditCardTransaction> getCollectionForRemitBatch(long remitBatchId) throws ServerArchipelException;;
	

	/**
	 * Loads only the transactions still in the new state for one business unit, so callers can
	 * gather them into a remit batch.
	 */
	public List<CreditCardTransaction> getCollectionOfNewCCTForBU(long businessUnitrecId) throws ServerArchipelException;
	/**
	 * Counts new transactions in a batch; a result of zero means the batch has nothing left to
	 * send.
	 */
	public int getNumberOfNewCCTInARemitBatch(long remitBatchId) throws ServerArchipelException;
	/**
	 * Records a partial refund as an AR transaction linking the card transaction to the invoice it
	 * refunds.
	 */
	public void insertPartialRefundARTransaction(long cctId, long invoiceId)  throws ServerArchipelException;
	
	
	/**
	 * Cheaper than loading the collection when only the presence of batch rows matters.
	 */
	public boolean existsCollectionForRemitBatch(long remitBatchId) throws ServerArchipelException;
	/**
	 * Returns every partial refund AR transaction recorded against one card transaction, for
	 * example to total what has already been refunded.
	 */
	public List<ARTransaction> getAllPartialRefundARTransaction(long cctId) throws ServerArchipelException;


	
	/**
	 * True when at least one card transaction references the invoice.
	 */
	public boolean existsCCTForInvoice (long invoiceId) throws ServerArchipelException;
	/**
	 * Selects transactions that ended unsettled or cancelled yet have no AR transaction, filtered
	 * by the given criteria.
	 */
	public List<CreditCardTransaction> getUnsettledOrCancelledTransactionsWithNoARTrans(SelectionCriteria searchCriteria) throws ServerArchipelException;
	
	
	/**
	 * The FreedomPay variant returns only transaction ids, unlike the CardConnect variants, which
	 * return info objects.
	 */
	public List<Long> getCollectionForTakeElectronicPaymentFreedomPay(long customerId) throws ServerArchipelException;
	/**
	 * Grouped and ungrouped CardConnect collections share the same element type, so the caller
	 * must know which of the two it asked for.
	 */
	public List<CreditCardTransactionsInfo> getGroupedCollectionForTakeElectronicPaymentCardConnect(long customerId) throws ServerArchipelException;
	public List<CreditCardTransactionsInfo> getCollectionForTakeElectronicPaymentCardConnect(long customerId) throws ServerArchipelException;
	public CreditCardTransactionsInfo getCreditCardTransactionsInfo(long customerId) throws ServerArchipelException;
	/**
	 * Applies one gateway response code, status, authorization code and reference to a remit
	 * batch; the processed transactions list says which records the response covers.
	 */
	public void updateCreditCardTransactionStatuses(long remitBatchId, int responseCode, int status, String authorizationCode, String referenceNumber, List<CreditCardTransaction> processedTransactions)throws ServerArchipelException;

	/**
	 * Sets the status from a single success flag rather than an explicit status code.
	 */
	public void updateCreditCardTransactionStatusForTransaction(long ceditCardTransactionId, boolean success) throws ServerArchipelException;
	/**
	 * Returns the number of duplicate rows removed.
	 */
	public int deleteDuplicateRecords() throws ServerArchipelException;
	public List<FreedomPayCCTransactionsInfo> getGroupedCollectionForTakeElectronicPaymentFreedomPay(
			long customerId) throws ServerArchipelException;


	/**
	 * Persists the state of a transaction that completed successfully.
	 */
	public  void updateCreditCardTransactionWhenSuccess(CreditCardTransaction creditCardTransacton)throws ServerArchipelException;

	
}
