package obvatia.bl.customer.containerbilling;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.delivery.ContainerType;

/**
 * Persistent object: general container rent price record, with the fields its persistence delegate reads and writes.
 */
public class GeneralContainerRentPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;


	public GeneralContainerRentPrice() {
		super();
	}

	public GeneralContainerRentPrice(long id) {
		super(id);
	}

	/**
	 * No defaults are filled. This price links to a container type, not to a container bill per
	 * customer.
	 */
	public void fillDefaultValues() {
	}

	/** The container type that the price is for. */
	private ContainerType containerType;

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}
}
