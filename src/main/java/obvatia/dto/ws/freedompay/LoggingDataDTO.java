package obvatia.dto.ws.freedompay;

/**
 * Data written with each web service log row (SOAPLoggingHandler): the transaction id (invoice number or address id), the function, the bill-to customer number and the user.
 */
public class LoggingDataDTO {
	/**
	 * Unlike the other DTOs, this class is not Serializable. An unset transaction ID or bill-to
	 * customer number reads as 0, and an unset function or user name reads as null.
	 */
	private long transactionID;
	private String function;
	private long billToCustomerNumber;
	private String username;

	public long getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(long transactionID) {
		this.transactionID = transactionID;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public long getBillToCustomerNumber() {
		return billToCustomerNumber;
	}

	public void setBillToCustomerNumber(long billToCustomerNumber) {
		this.billToCustomerNumber = billToCustomerNumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
