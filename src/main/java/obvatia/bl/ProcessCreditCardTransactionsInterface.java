package obvatia.bl;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.RemitBatch;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The work with one credit-card gateway (chosen by the CREDITCARDGATEWAY setting in
 * ProcessCreditCardTransactionsFactory): processing, settling, cancelling and refunding card
 * transactions and managing the gateway credentials.
 */
public interface ProcessCreditCardTransactionsInterface {

	/**
	 * Creates and sends the pending card transactions of the plant process; a gateway without
	 * this batch run does not support it.
	 */
	default void processCreditCardTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		// The default throws UnsupportedOperationException, so the batch is run only with gateways
		// that override it.
		throw new UnsupportedOperationException(getClass().getSimpleName() + ": no batch processing of card transactions");
	}

	public void cancelTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans, ARTransactionType arTransType,
			String remarkText, int action, boolean cancelStatement, long buID) throws ServerArchipelException;

	public void refundTransactions(CallbackObject pl, ArrayList<Long> transactions, long buID, ArrayList<ARTransaction> refundARTrans,
			boolean fullRefund, double refundAmount, String remark, PlantProcess pp, String dialogCode) throws ServerArchipelException;

	public void resendBatch(CallbackObject pl, ArrayList<Long> transactions, long buID, RemitBatch remitBatch, PlantProcess pp,
			String dialogCode) throws ServerArchipelException;

	/**
	 * @return the number of settled transactions
	 */
	public int settleTransactions(CallbackObject pl, HashMap<RemitBatch, List<Long>> cctsPerRB, long buID, PlantProcess pp,
			ScheduledProcessLogFile logProcessing) throws ServerArchipelException;

	/**
	 * The signature takes any PersistentObject; which class a gateway expects is up to that
	 * gateway.
	 */
	public <T extends PersistentObject> void resetPassword(T creditCardDto) throws ServerArchipelException;

	/**
	 * As resetPassword, any PersistentObject is accepted by the signature; the gateway decides
	 * what it reads from it.
	 */
	public <T extends PersistentObject> String testCredentials(T creditCardDto) throws ServerArchipelException;
}
