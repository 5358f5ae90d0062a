/*
 * Persistent embroidery color that carries a single char flag besides the inherited ID.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a EmbroideryColor.
 */
public class EmbroideryColor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the zero char until set. No values are checked.
	 */
	private char dbFlag;

	public EmbroideryColor() {
	}

	public EmbroideryColor(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

}
