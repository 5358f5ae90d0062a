/*
 * Holds a coded cost specification tied to a customer through customerLink, with active and
 * useAsDefault flags. Accessors store each value as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer cost specification record, with the fields its persistence delegate reads and writes.
 */
public class CustomerCostSpecification extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private Customer customerLink;
	private String description;
	/**
	 * Nothing here clears useAsDefault on other specifications of the same customer. Several may
	 * therefore hold true at once unless callers prevent it.
	 */
	private boolean useAsDefault;

	public CustomerCostSpecification() {
		super();
	}

	public CustomerCostSpecification(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so both flags start false and the link starts null.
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

	public Customer getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(Customer customerLink) {
		this.customerLink = customerLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}
}
