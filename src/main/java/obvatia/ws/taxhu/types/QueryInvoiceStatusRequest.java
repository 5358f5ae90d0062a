package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request of the processing status of a transaction (operation queryInvoiceStatus).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryInvoiceStatusRequest")
public class QueryInvoiceStatusRequest extends BasicRequestType {
	/**
	 * The transactionId returned by manageInvoice for the invoices whose statuses are wanted.
	 */
	@XmlElement(name = "transactionId")
	protected String transactionId;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String value) {
		this.transactionId = value;
	}
}
