/*
 * Holds a catalogue's code, its CatalogueType and a start and end date as java.sql.Date values, on
 * top of PersistentObjectDesc.
 */
package obvatia.bl.product;

import java.sql.Date;
import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a Catalogue.
 */
public class Catalogue extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Nothing in this class checks that the end date falls on or after startDate, and either may
	 * be null.
	 */
	private Date endDate;
	private Date startDate;
	private CatalogueType catalogueType;

	public Catalogue() {
	}

	public Catalogue(long id) {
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

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public CatalogueType getCatalogueType() {
		return catalogueType;
	}

	public void setCatalogueType(CatalogueType catalogueType) {
		this.catalogueType = catalogueType;
	}

}
