/*
 * Persistent label layout named by a code and typed by an int labelType; LabelLayoutEngine and
 * LabelLayoutPrice refer to it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a LabelLayout.
 */
public class LabelLayout extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public LabelLayout() {
	}

	public LabelLayout(long id) {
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

	/**
	 * Plain int; the meaning of each type number is not defined in this class.
	 */
	private int labelType;
	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

}
