package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One invoice of a manageInvoice request: its index, the operation (CREATE, MODIFY, STORNO) and the Base64 invoice data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class InvoiceOperationType {
	/**
	 * An int, so it is always sent, as 0 when never set.
	 */
	@XmlElement(name = "index")
	protected int index;
	@XmlElement(name = "invoiceOperation")
	protected String invoiceOperation;
	/**
	 * Already Base64 text. Encode the InvoiceData XML before setting it, since nothing here
	 * encodes or decodes.
	 */
	@XmlElement(name = "invoiceData")
	protected String invoiceData;

	public int getIndex() {
		return index;
	}

	public void setIndex(int value) {
		this.index = value;
	}

	public String getInvoiceOperation() {
		return invoiceOperation;
	}

	public void setInvoiceOperation(String value) {
		this.invoiceOperation = value;
	}

	public String getInvoiceData() {
		return invoiceData;
	}

	public void setInvoiceData(String value) {
		this.invoiceData = value;
	}
}
