package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Processing status of one invoice of a transaction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProcessingResultType {
	@XmlElement(name = "index")
	protected int index;
	/**
	 * Null when the answer gives no status. The index is 0 in that case too.
	 */
	@XmlElement(name = "invoiceStatus")
	protected InvoiceStatusType invoiceStatus;

	public int getIndex() {
		return index;
	}

	public void setIndex(int value) {
		this.index = value;
	}

	public InvoiceStatusType getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(InvoiceStatusType value) {
		this.invoiceStatus = value;
	}
}
