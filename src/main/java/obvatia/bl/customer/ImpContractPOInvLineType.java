/*
 * Record pairing a poNumber with an invoice line type. The line type is held both as an
 * InvoiceLineType reference and as an int number, alongside a status, a message and a processing
 * timestamp.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;

/**
 * Persistent object: imp contract poinv line type record, with the fields its persistence delegate reads and writes.
 */
public class ImpContractPOInvLineType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * invLineType and invoiceLineTypeNumber have separate setters, and nothing here keeps them in
	 * agreement. Either one can be set without the other.
	 */
	private InvoiceLineType invLineType;
	private int invoiceLineTypeNumber;
	private String message;
	/**
	 * poNumber is text, as in ImpContractPO. The two classes share no reference, only this field
	 * name.
	 */
	private String poNumber;
	private Timestamp processingTimestmap;
	private int status;

	public ImpContractPOInvLineType() {
		super();
	}

	public ImpContractPOInvLineType(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public InvoiceLineType getInvLineType() {
		return invLineType;
	}

	public void setInvLineType(InvoiceLineType invLineType) {
		this.invLineType = invLineType;
	}

	public int getInvoiceLineTypeNumber() {
		return invoiceLineTypeNumber;
	}

	public void setInvoiceLineTypeNumber(int invoiceLineTypeNumber) {
		this.invoiceLineTypeNumber = invoiceLineTypeNumber;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public Timestamp getProcessingTimestmap() {
		return processingTimestmap;
	}

	public void setProcessingTimestmap(Timestamp processingTimestmap) {
		this.processingTimestmap = processingTimestmap;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
