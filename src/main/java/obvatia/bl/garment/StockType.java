/*
 * Persistent descriptive type built on PersistentObjectDesc, adding an active flag, a code and a
 * factory description; the id constructor sets the id through the inherited setter.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.PersistentObject;

/**
 * Data of a StockType.
 */
public class StockType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false and fillDefaultValues leaves it that way, so a new instance is inactive
	 * until set.
	 */
	private boolean active;
	private String code;
	private String factoryDescription;

	public StockType() {
	}

	public StockType(long id) {
		setID(id);
	}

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

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

}
