/*
 * Holds one cost centre of a customer: code, description, PO number, a budget-relevant flag, an
 * EDI export setting, a transfer ID and references to its customer, a benchmark category and an
 * invoice address.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: cost center record, with the fields its persistence delegate reads and writes.
 */
public class CostCenter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BenchmarkCategory benchmarkCategory;
	private boolean budgetRelevant;
	private String code;
	/**
	 * Object reference to the owning customer, not an ID as in ContactPerson; null until set.
	 */
	private Customer customer;
	private String description;
	/**
	 * An int, not a boolean, so it may take values other than 0 and 1; this class does not limit
	 * them.
	 */
	private int exportEdi;
	/**
	 * Set independently of the customer's own invoice address; nothing here falls back to it when
	 * null.
	 */
	private Address invoiceAddress;
	/**
	 * Exposed as getPONumber and setPONumber, so the bean property name is PONumber.
	 */
	private String poNumber;
	private long transferId;

	public CostCenter() {
		super();
	}

	public CostCenter(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public BenchmarkCategory getBenchmarkCategory() {
		return benchmarkCategory;
	}

	public void setBenchmarkCategory(BenchmarkCategory benchmarkCategory) {
		this.benchmarkCategory = benchmarkCategory;
	}

	public boolean getBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getExportEdi() {
		return exportEdi;
	}

	public void setExportEdi(int exportEdi) {
		this.exportEdi = exportEdi;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public String getPONumber() {
		return poNumber;
	}

	public void setPONumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public long getTransferId() {
		return transferId;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}
}
