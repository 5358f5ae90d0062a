package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: cost center group record, with the fields its persistence delegate reads and writes.
 */
public class CostCenterGroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public CostCenterGroup() {
		super();
	}

	public CostCenterGroup(long id) {
		super(id);
	}

	/**
	 * Nothing to default: customer and invoiceAddress stay null. Nothing in this class substitutes
	 * the customer's address for a null one.
	 */
	public void fillDefaultValues() {
	}

	/** The customer that the group of cost centres belongs to. */
	private Customer customer;

	private String code;

	private String description;

	/** The address that the group's invoices go to; null = the customer's invoice address. */
	private Address invoiceAddress;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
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

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}
}
