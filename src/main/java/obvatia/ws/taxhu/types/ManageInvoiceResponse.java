package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Answer of manageInvoice: the transaction id under which the invoices are processed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ManageInvoiceResponse")
public class ManageInvoiceResponse extends BasicResponseType {
	/**
	 * queryInvoiceStatus takes this id as its transactionId to read the processing results of
	 * these invoices.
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
