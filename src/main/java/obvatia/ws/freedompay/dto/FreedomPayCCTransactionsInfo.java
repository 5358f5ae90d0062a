/*
 * Plain data holder that groups a list of credit-card transaction ids with an amount, a tax amount
 * and a customer id. Each field is read and written through a matching getter and setter with no
 * checks, so the list reference is stored exactly as passed in.
 */
package obvatia.ws.freedompay.dto;

import java.util.List;

public class FreedomPayCCTransactionsInfo {
	private List<Long> creditCardTransactionIds;
	private double amount;
	private double taxAmount;
	private long customerID;
	
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public List<Long> getCreditCardTransactionIds() {
		return creditCardTransactionIds;
	}
	public void setCreditCardTransactionIds(List<Long> creditCardTransactionIds) {
		this.creditCardTransactionIds = creditCardTransactionIds;
	}
	public double getTaxAmount() {
		return taxAmount;
	}
	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}
	public long getCustomerID() {
		return customerID;
	}
	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
