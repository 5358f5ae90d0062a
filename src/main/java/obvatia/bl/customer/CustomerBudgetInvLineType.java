/*
 * Links one CustomerBudgetDefinition to one InvoiceLineType as its own PersistentObject. Both
 * references are stored and returned unchanged.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;

/**
 * Persistent object: customer budget inv line type record, with the fields its persistence delegate reads and writes.
 */
public class CustomerBudgetInvLineType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CustomerBudgetDefinition customerBudgetDefinition;
	private InvoiceLineType invoiceLineType;

	public CustomerBudgetInvLineType() {
		super();
	}

	public CustomerBudgetInvLineType(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so both links start as null until assigned.
	 */
	public void fillDefaultValues() {
	}

	public CustomerBudgetDefinition getCustomerBudgetDefinition() {
		return customerBudgetDefinition;
	}

	/**
	 * Only assigns the field. It does not add this record to the definition's
	 * allCustomerBudgetLineTypes list, so keeping that list in step is up to the caller.
	 */
	public void setCustomerBudgetDefinition(CustomerBudgetDefinition customerBudgetDefinition) {
		this.customerBudgetDefinition = customerBudgetDefinition;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}
}
