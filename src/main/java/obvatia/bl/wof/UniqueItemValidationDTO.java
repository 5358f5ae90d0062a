/*
 * Serializable holder of a unique item ID, a primary and a secondary code, a pool-item int and a
 * primary flag. Each field has a plain getter and setter.
 */
package obvatia.bl.wof;

import java.io.Serializable;

/**
 * Data of a UniqueItemValidationDTO.
 */
public class UniqueItemValidationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a boolean; no values are checked here, and unset reads as 0.
	 */
	private int poolItem;
	private String primaryCode;
	private String secondaryCode;
	private long uniqueItemID;
	/**
	 * Defaults to false and is set independently of which code fields hold values.
	 */
	private boolean primary;

	public int getPoolItem() {
		return poolItem;
	}

	public void setPoolItem(int poolItem) {
		this.poolItem = poolItem;
	}

	public String getPrimaryCode() {
		return primaryCode;
	}

	public void setPrimaryCode(String primaryCode) {
		this.primaryCode = primaryCode;
	}

	public String getSecondaryCode() {
		return secondaryCode;
	}

	public void setSecondaryCode(String secondaryCode) {
		this.secondaryCode = secondaryCode;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

}
