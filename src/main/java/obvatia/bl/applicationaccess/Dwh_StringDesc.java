/*
 * Holds a language-coded description of a data-warehouse string, a change flag and its own copies
 * of the four DwhString fields. It builds on the description base rather than on DwhString, so it
 * shares no field or method with that class.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class Dwh_StringDesc extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private char dbFlag;
	private String languageCode;
	private String stringDesc;
	private String dimension_column;
	private String dimension_table;
	private String factorydescription;
	private int maxstringlength;

	public Dwh_StringDesc() {
	}

	public Dwh_StringDesc(long id) {
		setID(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getStringDesc() {
		return stringDesc;
	}

	public void setStringDesc(String stringDesc) {
		this.stringDesc = stringDesc;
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
