/*
 * Adds a code and a usedForEmblem flag to PersistentObjectDesc; the flag starts false and
 * fillDefaultValues leaves it so.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a Fabric.
 */
public class Fabric extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Only a boolean is kept; which emblems use the fabric is not recorded here.
	 */
	private boolean usedForEmblem;

	public Fabric() {
	}

	public Fabric(long id) {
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

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

}
