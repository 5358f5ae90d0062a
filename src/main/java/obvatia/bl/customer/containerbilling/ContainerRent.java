/*
 * Records one container's rent under a customer's container bill: its delivery and return dates
 * and the distribution point. The point is stored as a bare long id rather than as an object.
 */
package obvatia.bl.customer.containerbilling;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;

/**
 * Persistent object: container rent record, with the fields its persistence delegate reads and writes.
 */
public class ContainerRent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Container container;
	private ContainerBillPerCustomer containerBillPerCustomer;
	private Date deliveryDate;
	/**
	 * A primitive long, so it reads 0 until set; nothing here tells an unset point apart from id
	 * 0.
	 */
	private long distributionPointID;
	/**
	 * Stays null until set; nothing here checks that it falls on or after the delivery date.
	 */
	private Date returnDate;

	public ContainerRent() {
		super();
	}

	public ContainerRent(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public ContainerBillPerCustomer getContainerBillPerCustomer() {
		return containerBillPerCustomer;
	}

	public void setContainerBillPerCustomer(ContainerBillPerCustomer containerBillPerCustomer) {
		this.containerBillPerCustomer = containerBillPerCustomer;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}
}
