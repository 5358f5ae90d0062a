package obvatia.bl.billing;

import java.net.MalformedURLException;
import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.freedompay.types.Item;
import com.freedompay.types.ReplyMessage;
import com.freedompay.types.RequestMessage;

import obvatia.bl.customer.CustomerCreditCard;
import obvatia.bl.session.AppServer;
import obvatia.dto.ws.freedompay.BillToCustomerDTO;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.dto.ws.freedompay.ResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ws.cardconnect.clientrestws.dto.CreditCardTransactionsInfo;
import obvatia.ws.cardconnect.clientrestws.dto.WSResponseInfo;
import obvatia.ws.freedompay.wsclient.FreedomPayWSClient;

/**
 * Card processing through the FreedomPay Freeway (CREDITCARDGATEWAY 2) gateway, chosen by ProcessCreditCardTransactionsFactory:
 * the batch run of the CardConnect class (remit batch, AR transactions and cash application of the electronic-payment base),
 * each charge submitted to the Freeway service (setting CREDITCARDHOST).
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransactionFreedomPay extends ProcessCreditCardTransactionCardConnect {

	/**
	 * The decision is compared ignoring case, so "accept" or "Accept" also counts as approval.
	 */
	static final String DECISION_ACCEPT = "ACCEPT";
	static final String FUNCTION_TEST_CARD = "FreedomPay Test Card";
	static final String FUNCTION_CHARGE = "FreedomPay Charge";

	/**
	 * Tests a stored card token with a zero-amount request to the Freeway service (token
	 * refresh). On ACCEPT the answer carries the card with its token renewed from today for the
	 * validity it had (expiry minus creation date) and an empty status message; otherwise the
	 * card is unchanged and the status message names the decision and reason code. Returns null
	 * when the gateway gave no answer.
	 */
	public ResponseDTO processTestCard(BillToCustomerDTO billToCustomer, CustomerCreditCard card) throws ServerArchipelException {
		// A zero amount makes this a check of the stored token only. No money is charged.
		ReplyMessage reply = submit(card.getID(), FUNCTION_TEST_CARD, 0, billToCustomer.getCustomerNumber());
		if (reply == null) {
			return null;
		}

		ResponseDTO response = new ResponseDTO();
		response.setCustomerCreditCard(card);
		if (DECISION_ACCEPT.equalsIgnoreCase(reply.getDecision())) {
			Date today = Date.valueOf(LocalDate.now());
			// If either token date is missing, the expiry stays as it was, but the create date
			// below still becomes today.
			if (card.getTokenCreateDate() != null && card.getTokenExpiryDate() != null) {
				// Example: a token created on day 100 that expires on day 465 has 365 days of
				// validity, so its new expiry is today plus 365.
				long validityDays = card.getTokenExpiryDate().toLocalDate().toEpochDay()
						- card.getTokenCreateDate().toLocalDate().toEpochDay();
				card.setTokenExpiryDate(Date.valueOf(LocalDate.now().plusDays(validityDays)));
			}
			// This must run after the validity is measured. Setting it before would measure the
			// validity from today and shrink it to zero days.
			card.setTokenCreateDate(today);
			response.setProcStatusMessage("");
		} else {
			response.setProcStatusMessage(reply.getDecision() + " (" + reply.getReasonCode() + ")");
		}
		return response;
	}

	/** The charge of one group of transactions: a sale of its amount, referenced by its first transaction. */
	@Override
	protected WSResponseInfo authentication(CreditCardTransactionsInfo info, List<CreditCardTransaction> creditCardTransactions) throws Exception {
		// The list of transaction ids and the list of transactions must not be empty. Only the
		// first of each supplies the reference and the customer number.
		ReplyMessage reply = submit(info.getCreditCardTransactionIds().get(0), FUNCTION_CHARGE, info.getAmount(),
				creditCardTransactions.get(0).getCustomer().getNumber());
		if (reply == null) {
			// A missing answer becomes a declined result instead of an exception, and it still
			// reports the group's amount.
			return WSResponseInfo.of(false, null, null, "No answer from gateway", null, info.getAmount());
		}
		return WSResponseInfo.of(DECISION_ACCEPT.equalsIgnoreCase(reply.getDecision()), null, null,
				reply.getDecision() + " (" + reply.getReasonCode() + ")", String.valueOf(reply.getReasonCode()), info.getAmount());
	}

	/** One request of the amount to the Freeway service, logged as the function for the transaction; null when the gateway gave no answer. */
	private ReplyMessage submit(long id, String function, double amount, long billToCustomerNumber) throws ServerArchipelException {
		RequestMessage request = new RequestMessage();
		// The transaction id, as text, is the reference the gateway echoes back for this request.
		request.setMerchantReferenceCode(String.valueOf(id));
		Item item = new Item();
		item.setProductDescription(function);
		item.setTotalAmount(amount);
		request.getItems().add(item);

		LoggingDataDTO loggingData = new LoggingDataDTO();
		loggingData.setTransactionID(id);
		loggingData.setFunction(function);
		loggingData.setBillToCustomerNumber(billToCustomerNumber);
		// This needs a current session, because the logged username comes from its user profile.
		loggingData.setUsername(AppServer.getCurrentSession().getSysUserProfile().getName());
		try {
			return new FreedomPayWSClient().callFreewayService(request, loggingData);
		} catch (MalformedURLException e) {
			// Only a bad service URL is wrapped here. Other failures of the call pass through
			// unchanged.
			throw new ServerArchipelException(e);
		}
	}
}
