/*
 * Links one CustomerDownPayment to two invoice lines: a regular InvoiceLine and a separate
 * InvoiceLineVarious held as the credit line. The three references are set and read independently
 * through plain accessors, and fillDefaultValues leaves all of them null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;

/**
 * Persistent object: customer down payment inv line record, with the fields its persistence delegate reads and writes.
 */
public class CustomerDownPaymentInvLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as InvoiceLineVarious while invoiceLine takes an InvoiceLine, so the two slots accept
	 * different line types.
	 */
	private InvoiceLineVarious creditInvoiceLine;
	private CustomerDownPayment customerDownPayment;
	private InvoiceLine invoiceLine;

	public CustomerDownPaymentInvLine() {
		super();
	}

	public CustomerDownPaymentInvLine(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public InvoiceLineVarious getCreditInvoiceLine() {
		return creditInvoiceLine;
	}

	public void setCreditInvoiceLine(InvoiceLineVarious creditInvoiceLine) {
		this.creditInvoiceLine = creditInvoiceLine;
	}

	public CustomerDownPayment getCustomerDownPayment() {
		return customerDownPayment;
	}

	public void setCustomerDownPayment(CustomerDownPayment customerDownPayment) {
		this.customerDownPayment = customerDownPayment;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

}
