package obvatia.bl.billing;

import java.net.MalformedURLException;
import java.sql.Date;
import java.time.LocalDate;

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
import obvatia.ws.freedompay.wsclient.FreedomPayWSClient;

/**
 * Card processing through the FreedomPay Freeway (CREDITCARDGATEWAY 2) gateway, chosen by ProcessCreditCardTransactionsFactory. The
 * remit-batch, AR-transaction and cash-application steps are those of the electronic-payment base;
 * this gateway adds no settlement of its own here, so settle, refund and resend keep the base
 * behaviour (nothing is sent to the gateway).
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransactionFreedomPay extends ProcessCreditCardTransactionElectronicPayment {

	static final String DECISION_ACCEPT = "ACCEPT";
	static final String FUNCTION_TEST_CARD = "FreedomPay Test Card";

	/**
	 * Tests a stored card token with a zero-amount request to the Freeway service (job AA8, token
	 * refresh). On ACCEPT the answer carries the card with its token renewed from today for the
	 * validity it had (expiry minus creation date) and an empty status message; otherwise the
	 * card is unchanged and the status message names the decision and reason code. Returns null
	 * when the gateway gave no answer.
	 */
	public ResponseDTO processTestCard(BillToCustomerDTO billToCustomer, CustomerCreditCard card) throws ServerArchipelException {
		RequestMessage request = new RequestMessage();
		request.setMerchantReferenceCode(String.valueOf(card.getID()));
		Item item = new Item();
		item.setProductDescription(FUNCTION_TEST_CARD);
		item.setTotalAmount(0);
		request.getItems().add(item);

		LoggingDataDTO loggingData = new LoggingDataDTO();
		loggingData.setTransactionID(card.getID());
		loggingData.setFunction(FUNCTION_TEST_CARD);
		loggingData.setBillToCustomerNumber(billToCustomer.getCustomerNumber());
		loggingData.setUsername(AppServer.getCurrentSession().getSysUserProfile().getName());

		ReplyMessage reply;
		try {
			reply = new FreedomPayWSClient().callFreewayService(request, loggingData);
		} catch (MalformedURLException e) {
			throw new ServerArchipelException(e);
		}
		if (reply == null) {
			return null;
		}

		ResponseDTO response = new ResponseDTO();
		response.setCustomerCreditCard(card);
		if (DECISION_ACCEPT.equalsIgnoreCase(reply.getDecision())) {
			Date today = Date.valueOf(LocalDate.now());
			if (card.getTokenCreateDate() != null && card.getTokenExpiryDate() != null) {
				long validityDays = card.getTokenExpiryDate().toLocalDate().toEpochDay()
						- card.getTokenCreateDate().toLocalDate().toEpochDay();
				card.setTokenExpiryDate(Date.valueOf(LocalDate.now().plusDays(validityDays)));
			}
			card.setTokenCreateDate(today);
			response.setProcStatusMessage("");
		} else {
			response.setProcStatusMessage(reply.getDecision() + " (" + reply.getReasonCode() + ")");
		}
		return response;
	}
}
