/*
 * A delivery point of a customer: its code, description, active flag, delivery address, a flag for
 * emailing consignment notes and a transfer id, with plain accessors. It is a PersistentObject
 * that also implements IPOChild, and its owner is the customer it holds. The setters store
 * references as given and validate nothing.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: delivery point record, with the fields its persistence delegate reads and writes.
 */
public class DeliveryPoint extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private boolean consignmentnoteToEmail;
	/**
	 * The owning customer, held as an object reference. It is null until set.
	 */
	private Customer customer;
	private Address deliveryAddress;
	private String description;
	/**
	 * Defaults to 0 until set. Nothing in this class assigns it otherwise.
	 */
	private long transferId;

	public DeliveryPoint() {
		super();
	}

	public DeliveryPoint(long id) {
		super(id);
	}

	/**
	 * Empty, so a new instance keeps false flags, null strings and references, and a zero transfer
	 * id.
	 */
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

	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTransferId() {
		return transferId;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

}
