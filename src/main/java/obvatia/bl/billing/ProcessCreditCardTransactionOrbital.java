package obvatia.bl.billing;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.ws.cardconnect.clientrestws.dto.CreditCardTransactionsInfo;
import obvatia.ws.cardconnect.clientrestws.dto.WSResponseInfo;
import orbital.OrbitalGateway;

/**
 * Card processing through the Chase Paymentech Orbital (CREDITCARDGATEWAY 0) gateway, chosen by ProcessCreditCardTransactionsFactory:
 * the batch run of the CardConnect class (remit batch, AR transactions and cash application of the electronic-payment base),
 * each charge authorized and captured at the Orbital gateway on the customer's stored card.
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransactionOrbital extends ProcessCreditCardTransactionCardConnect {

	/**
	 * Authorizes and captures the group's amount in one call, using the stored account and expiry.
	 * The first transaction id is the order reference, so the id list must not be empty.
	 */
	@Override
	protected WSResponseInfo authentication(CreditCardTransactionsInfo info, List<CreditCardTransaction> creditCardTransactions) {
		OrbitalGateway.Response answer = OrbitalGateway.authorizeAndCapture(info.getCustomerCardConnectInfo().getAccount(),
				info.getCustomerCardConnectInfo().getCardExpiry(), info.getAmount(), String.valueOf(info.getCreditCardTransactionIds().get(0)));
		return WSResponseInfo.of(answer.approved(), answer.txRefNum(), answer.authCode(), answer.message(), answer.responseCode(), info.getAmount());
	}
}
