/*
 * Carries one data-warehouse string setting: the dimension table and column it maps to, a
 * description and a maximum string length. Dwh_StringDesc repeats these four fields without
 * extending this class, so a change to one type's fields does not carry over to the other.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class DwhString extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String dimension_column;
	private String dimension_table;
	private String factorydescription;
	/**
	 * Defaults to 0 when never set; nothing here checks it against the length of any string.
	 */
	private int maxstringlength;

	public DwhString() {
	}

	public DwhString(long id) {
		setID(id);
	}

	public String getDimension_column() {
		return dimension_column;
	}

	public void setDimension_column(String dimension_column) {
		this.dimension_column = dimension_column;
	}

	public String getDimension_table() {
		return dimension_table;
	}

	public void setDimension_table(String dimension_table) {
		this.dimension_table = dimension_table;
	}

	public String getFactorydescription() {
		return factorydescription;
	}

	public void setFactorydescription(String factorydescription) {
		this.factorydescription = factorydescription;
	}

	public int getMaxstringlength() {
		return maxstringlength;
	}

	public void setMaxstringlength(int maxstringlength) {
		this.maxstringlength = maxstringlength;
	}

}
