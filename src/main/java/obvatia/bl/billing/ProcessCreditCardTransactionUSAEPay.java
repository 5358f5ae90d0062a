package obvatia.bl.billing;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.usaepay.api.jaxws.CustomerTransactionRequest;
import com.usaepay.api.jaxws.TransactionResponse;
import com.usaepay.api.jaxws.UsaEPayService;

import obvatia.bl.session.AppServer;
import obvatia.ws.cardconnect.clientrestws.dto.CreditCardTransactionsInfo;
import obvatia.ws.cardconnect.clientrestws.dto.WSResponseInfo;
import obvatia.ws.usaepay.UsaEPayRequestAdapter;

/**
 * Card processing through the USAePay (CREDITCARDGATEWAY 1) gateway, chosen by ProcessCreditCardTransactionsFactory: the
 * batch run of the CardConnect class (remit batch, AR transactions and cash application of the electronic-payment base),
 * each charge sent as a sale on the customer's stored card.
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransactionUSAEPay extends ProcessCreditCardTransactionCardConnect {
	/**
	 * The result code of an approved sale. The comparison is case-sensitive, and any other code
	 * counts as declined.
	 */
	static final String RESULT_APPROVED = "A";

	/** The sale of the group's amount, with the invoice or statement lines of its first transaction. */
	@Override
	protected WSResponseInfo authentication(CreditCardTransactionsInfo info, List<CreditCardTransaction> creditCardTransactions) throws Exception {
		CreditCardTransaction cct = creditCardTransactions.get(0);
		// The invoice lines must be loaded before the adapter converts the transaction, so that
		// the request carries them.
		pdInvoiceHeader.loadInvoiceLines(cct.getInvoiceHeader());
		CustomerTransactionRequest request = new UsaEPayRequestAdapter<>(cct, UsaEPayRequestAdapter.COMMAND_SALE, session.getIPAddress(),
				AppServer.getInstance().getServerVersion()).convert();
		// The group total replaces the amount set during conversion. The sale is for the whole
		// group, not for the first transaction alone.
		request.getDetails().setAmount(info.getAmount());
		// The account from the stored card info identifies the customer whose card is charged.
		TransactionResponse answer = new UsaEPayService().runCustomerTransaction(info.getCustomerCardConnectInfo().getAccount(), request);
		return WSResponseInfo.of(RESULT_APPROVED.equals(answer.resultCode()), answer.refNum(), answer.authCode(), answer.error(), answer.resultCode(),
				info.getAmount());
	}
}
