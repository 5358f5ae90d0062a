/*
 * Carries one down-payment arrangement for a customer: an amount, the cost center, payment terms
 * and invoice frequency that apply, a start and end date, and a flag for whether it has been
 * invoiced. Every member is a plain get/set pair over one field, so the class holds state but
 * derives and checks nothing. fillDefaultValues leaves each field at Java's default of false, 0 or
 * null.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;

/**
 * Persistent object: customer down payment record, with the fields its persistence delegate reads and writes.
 */
public class CustomerDownPayment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Read through getAlreadyInvoiced rather than an is-prefixed getter, and it starts false.
	 */
	private boolean alreadyInvoiced;
	private double amount;
	private CostCenter costCenter;
	private Customer customer;
	/**
	 * Stored as java.sql.Date and handed out by reference, so a caller that changes the returned
	 * Date changes this record. Nothing here orders it against startDate.
	 */
	private Date endDate;
	private InvoiceFrequency invoiceFrequency;
	private PaymentTerms paymentTerms;
	private Date startDate;

	public CustomerDownPayment() {
		super();
	}

	public CustomerDownPayment(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean getAlreadyInvoiced() {
		return alreadyInvoiced;
	}

	public void setAlreadyInvoiced(boolean alreadyInvoiced) {
		this.alreadyInvoiced = alreadyInvoiced;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
