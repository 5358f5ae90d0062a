package obvatia.ws.cardconnect.clientrestws.dto;

import java.util.List;

/**
 * One CardConnect charge: the credit card transaction ids paid together, the amount to charge
 * and the customer's payment data.
 */
public class CreditCardTransactionsInfo {
	private List<Long> creditCardTransactionIds;
	private double amount;
	private CustomerCardConnectInfo customerCardConnectInfo;

	public List<Long> getCreditCardTransactionIds() {
		return creditCardTransactionIds;
	}
	public void setCreditCardTransactionIds(List<Long> creditCardTransactionIds) {
		this.creditCardTransactionIds = creditCardTransactionIds;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public CustomerCardConnectInfo getCustomerCardConnectInfo() {
		return customerCardConnectInfo;
	}
	public void setCustomerCardConnectInfo(CustomerCardConnectInfo customerCardConnectInfo) {
		this.customerCardConnectInfo = customerCardConnectInfo;
	}
}
