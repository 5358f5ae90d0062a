/*
 * Carries a container type id and a total quantity allowed free on site, both primitives that
 * default to 0, with plain accessors.
 */
package obvatia.bl.customer.containerbilling;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: invoice line container record, with the fields its persistence delegate reads and writes.
 */
public class InvoiceLineContainer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A bare id, not a ContainerType object, so nothing here loads or checks the type.
	 */
	private long containerTypeID;
	private int totalQtyQllowedFreeOnSite;

	public InvoiceLineContainer() {
		super();
	}

	public InvoiceLineContainer(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public long getContainerTypeID() {
		return containerTypeID;
	}

	public void setContainerTypeID(long containerTypeID) {
		this.containerTypeID = containerTypeID;
	}

	public int getTotalQtyQllowedFreeOnSite() {
		return totalQtyQllowedFreeOnSite;
	}

	public void setTotalQtyQllowedFreeOnSite(int totalQtyQllowedFreeOnSite) {
		this.totalQtyQllowedFreeOnSite = totalQtyQllowedFreeOnSite;
	}
}
