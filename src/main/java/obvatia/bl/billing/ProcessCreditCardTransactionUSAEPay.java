package obvatia.bl.billing;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Card processing through the USAePay (CREDITCARDGATEWAY 1) gateway, chosen by ProcessCreditCardTransactionsFactory. The
 * remit-batch, AR-transaction and cash-application steps are those of the electronic-payment base;
 * this gateway adds no settlement of its own here, so settle, refund and resend keep the base
 * behaviour (nothing is sent to the gateway).
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransactionUSAEPay extends ProcessCreditCardTransactionElectronicPayment {
}
