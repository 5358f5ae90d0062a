/*
 * Adds a code, a creditFoapalCode, an int price factor and two flags, defActive and active, to
 * PersistentObjectDesc; every field goes through an unchecked accessor.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a FinishingMethod.
 */
public class FinishingMethod extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String creditFoapalCode;
	private boolean defActive;
	/**
	 * An int, so it holds whole numbers only and starts at 0; no range is checked.
	 */
	private int priceFactor;
	/**
	 * Separate from defActive; setting one never changes the other.
	 */
	private boolean active;

	public FinishingMethod() {
	}

	public FinishingMethod(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCreditFoapalCode() {
		return creditFoapalCode;
	}

	public void setCreditFoapalCode(String creditFoapalCode) {
		this.creditFoapalCode = creditFoapalCode;
	}

	public boolean isDefActive() {
		return defActive;
	}

	public void setDefActive(boolean defActive) {
		this.defActive = defActive;
	}

	public int getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
