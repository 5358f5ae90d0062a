/*
 * Pairs one Customer with one ContainerType as a PersistentObject that is also an IPOChild. The
 * two references are stored and returned as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;
import obvatia.bl.delivery.ContainerType;

/**
 * Persistent object: customer container type record, with the fields its persistence delegate reads and writes.
 */
public class CustomerContainerType extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ContainerType containerType;
	private Customer customer;

	public CustomerContainerType() {
		super();
	}

	public CustomerContainerType(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so both references are null until assigned. Nothing here prevents the same
	 * customer and container type from being paired twice.
	 */
	public void fillDefaultValues() {
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

}
