package obvatia.dto.ws.freedompay;

/**
 * Answer of a FreedomPay request: the card with its refreshed token, and the gateway's status message (empty when the request succeeded).
 */
public class ResponseDTO {
	private obvatia.bl.customer.CustomerCreditCard customerCreditCard;
	/**
	 * Null when never set, as well as empty on success. Test for both before treating the request
	 * as failed.
	 */
	private String procStatusMessage;

	public obvatia.bl.customer.CustomerCreditCard getCustomerCreditCard() {
		return customerCreditCard;
	}

	public void setCustomerCreditCard(obvatia.bl.customer.CustomerCreditCard customerCreditCard) {
		this.customerCreditCard = customerCreditCard;
	}

	public String getProcStatusMessage() {
		return procStatusMessage;
	}

	public void setProcStatusMessage(String procStatusMessage) {
		this.procStatusMessage = procStatusMessage;
	}
}
