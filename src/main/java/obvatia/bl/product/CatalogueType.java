/*
 * Adds a code and an active flag to PersistentObjectDesc; the flag stays false until
 * setActive(true), since fillDefaultValues sets nothing.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a CatalogueType.
 */
public class CatalogueType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public CatalogueType() {
	}

	/**
	 * Sets only the id.
	 */
	public CatalogueType(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
