/*
 * Holds one batch colour record: its number, description, the colour shown on screen, whether it
 * is active and whether it may be used only once per week. Batch refers to one of these through
 * its batchColor field.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a BatchColor.
 */
public class BatchColor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int batchColorNumber;
	private String description;
	private String screenColor;
	private boolean uniquePerWeek;

	public BatchColor() {
	}

	public BatchColor(long id) {
		setID(id);
	}

	/**
	 * Adds no values of its own: active and uniquePerWeek stay false, batchColorNumber stays 0 and
	 * both strings stay null.
	 */
	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getBatchColorNumber() {
		return batchColorNumber;
	}

	public void setBatchColorNumber(int batchColorNumber) {
		this.batchColorNumber = batchColorNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScreenColor() {
		return screenColor;
	}

	public void setScreenColor(String screenColor) {
		this.screenColor = screenColor;
	}

	public boolean isUniquePerWeek() {
		return uniquePerWeek;
	}

	public void setUniquePerWeek(boolean uniquePerWeek) {
		this.uniquePerWeek = uniquePerWeek;
	}

}
