package obvatia.ws.taxhu.types;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request sending invoices (operation manageInvoice): exchange token and the invoice operations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ManageInvoiceRequest")
public class ManageInvoiceRequest extends BasicRequestType {
	@XmlElement(name = "exchangeToken")
	protected String exchangeToken;
	/**
	 * One element per invoice. An empty list marshals to no invoiceOperation element at all.
	 */
	@XmlElement(name = "invoiceOperation")
	protected List<InvoiceOperationType> invoiceOperation;

	public String getExchangeToken() {
		return exchangeToken;
	}

	public void setExchangeToken(String value) {
		this.exchangeToken = value;
	}

	/**
	 * Never null: the list is created on first call. There is no setter, so add the operations to
	 * this list.
	 */
	public List<InvoiceOperationType> getInvoiceOperation() {
		if (invoiceOperation == null) {
			invoiceOperation = new ArrayList<>();
		}
		return invoiceOperation;
	}
}
