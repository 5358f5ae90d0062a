/*
 * Holds a cluster's code, description, active and financial-cluster flags, a financial year start
 * and an invoice frequency reference; the accessors only store and return values.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;

/**
 * Persistent object: cluster record, with the fields its persistence delegate reads and writes.
 */
public class Cluster extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive boolean, so a newly constructed cluster reads as inactive until setActive(true) is
	 * called.
	 */
	private boolean active;
	private String code;
	private String description;
	/**
	 * Defaults to false and is independent of active.
	 */
	private boolean financialCluster;
	/**
	 * An int with default 0; the class does not limit its range.
	 */
	private int financialYearStart;
	/**
	 * Reference to an InvoiceFrequency record; null until set, since fillDefaultValues does
	 * nothing.
	 */
	private InvoiceFrequency invoiceFrequency;

	public Cluster() {
		super();
	}

	public Cluster(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isFinancialCluster() {
		return financialCluster;
	}

	public void setFinancialCluster(boolean financialCluster) {
		this.financialCluster = financialCluster;
	}

	public int getFinancialYearStart() {
		return financialYearStart;
	}

	public void setFinancialYearStart(int financialYearStart) {
		this.financialYearStart = financialYearStart;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}
}
