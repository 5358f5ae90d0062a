/*
 * Persistent record holding a single code string; fillDefaultValues sets nothing, so code stays
 * null until setCode is called.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a ProductModificationGroup.
 */
public class ProductModificationGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public ProductModificationGroup() {
	}

	public ProductModificationGroup(long id) {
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

}
