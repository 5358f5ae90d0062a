/*
 * Persistent record holding one description string; ProductMgr returns one of these as the default
 * billing group of a product size.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a SizeBillingGroup.
 */
public class SizeBillingGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;

	public SizeBillingGroup() {
	}

	public SizeBillingGroup(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
