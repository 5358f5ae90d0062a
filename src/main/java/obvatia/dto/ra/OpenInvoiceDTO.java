/*
 * Holds an invoice header id, an invoice number, a date as a raw long, and two amounts, the full
 * amount and the open amount, as read-write properties.
 */
package obvatia.dto.ra;


/**
 * An open invoice of a customer, for the Route Assistant.
 */
public class OpenInvoiceDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long invoiceHeaderID;
	private long invoiceNumber;
	private long invoiceDate;
	/**
	 * Both amounts are doubles, so sums of cents can drift; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004. Nothing here keeps openAmount at or below amount.
	 */
	private double amount;
	private double openAmount;

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public long getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(long invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getOpenAmount() {
		return openAmount;
	}

	public void setOpenAmount(double openAmount) {
		this.openAmount = openAmount;
	}

}
