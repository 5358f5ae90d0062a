/*
 * Names a stockroom location by three strings, the area, row and location codes, on top of the id
 * inherited from PersistentObject.
 */
package obvatia.dto.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a DTOStockroomLocation.
 */
public class DTOStockroomLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DTOStockroomLocation() {
	}

	/**
	 * Passes the id to the inherited setID; the three codes stay null until they are set.
	 */
	public DTOStockroomLocation(long id) {
		setID(id);
	}

	private String rowCode;
	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	private String locationCode;
	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	private String areaCode;
	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

}
