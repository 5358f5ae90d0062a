package com.usaepay.api.jaxws;

/**
 * STAND-IN (stubs/): binding type of the outside USAePay SOAP API, written from ABS's calls (only the members it calls); no gateway is reached. A transaction run against a stored customer.
 */
public class CustomerTransactionRequest {
	private String command;
	private String clientIP;
	private String software;
	private boolean ignoreDuplicate;
	private TransactionDetail details;
	private LineItemArray lineItems;

	public void setCommand(String command) {
		this.command = command;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setSoftware(String software) {
		this.software = software;
	}

	public void setIgnoreDuplicate(boolean ignoreDuplicate) {
		this.ignoreDuplicate = ignoreDuplicate;
	}

	public TransactionDetail getDetails() {
		return details;
	}

	public void setDetails(TransactionDetail details) {
		this.details = details;
	}

	public void setLineItems(LineItemArray lineItems) {
		this.lineItems = lineItems;
	}
}
