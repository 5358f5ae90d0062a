package obvatia.bl.customer.containerbilling;

import obvatia.bl.customer.GenericPrice;

/**
 * Persistent object: customer container price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerContainerPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private ContainerBillPerCustomer containerBillperCustomer;

	public CustomerContainerPrice() {
		super();
	}

	public CustomerContainerPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ContainerBillPerCustomer getContainerBillperCustomer() {
		return containerBillperCustomer;
	}

	/**
	 * Links the price to its bill. The price type is not stored here; callers pass it separately.
	 */
	public void setContainerBillperCustomer(ContainerBillPerCustomer containerBillperCustomer) {
		this.containerBillperCustomer = containerBillperCustomer;
	}
}
