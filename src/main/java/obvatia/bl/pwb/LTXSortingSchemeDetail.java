/*
 * One entry of an LTXSortingScheme: a field number and a priority, with a reference back to the
 * scheme that owns it.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a LTXSortingSchemeDetail.
 */
public class LTXSortingSchemeDetail extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int fieldNumber;
	private int priority;
	/**
	 * Setting this back reference does not add the detail to the scheme's list; that list is set
	 * separately.
	 */
	private LTXSortingScheme sortingScheme;

	public LTXSortingSchemeDetail() {
	}

	public LTXSortingSchemeDetail(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getFieldNumber() {
		return fieldNumber;
	}

	public void setFieldNumber(int fieldNumber) {
		this.fieldNumber = fieldNumber;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public LTXSortingScheme getSortingScheme() {
		return sortingScheme;
	}

	public void setSortingScheme(LTXSortingScheme sortingScheme) {
		this.sortingScheme = sortingScheme;
	}

}
