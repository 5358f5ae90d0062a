/*
 * Holds one POSplitCriterionType record: an active flag, a code, a factory description and an int
 * item type, each behind a getter and setter that store values unchecked. It extends
 * PersistentObjectDesc, and the id constructor just calls the inherited setID.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.PersistentObject;

/**
 * Data of a POSplitCriterionType.
 */
public class POSplitCriterionType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private String factorydescription;
	private int itemtype;

	public POSplitCriterionType() {
	}

	public POSplitCriterionType(long id) {
		setID(id);
	}

	/**
	 * Empty, so a new instance keeps Java defaults: inactive, null code and description, and item
	 * type 0.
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

	public String getFactorydescription() {
		return factorydescription;
	}

	public void setFactorydescription(String factorydescription) {
		this.factorydescription = factorydescription;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

}
