package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a LocationType.
 */
public class LocationType extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public LocationType() {
	}

	public LocationType(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private String streetAddress1;
	public String getStreetAddress1() {
		return streetAddress1;
	}

	public void setStreetAddress1(String streetAddress1) {
		this.streetAddress1 = streetAddress1;
	}

	private String city;
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	private String mainDivision;
	public String getMainDivision() {
		return mainDivision;
	}

	public void setMainDivision(String mainDivision) {
		this.mainDivision = mainDivision;
	}

	private String subDivision;
	public String getSubDivision() {
		return subDivision;
	}

	public void setSubDivision(String subDivision) {
		this.subDivision = subDivision;
	}

	private String postalCode;
	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	private String country;
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	private int taxAreaId;
	public int getTaxAreaId() {
		return taxAreaId;
	}

	public void setTaxAreaId(int taxAreaId) {
		this.taxAreaId = taxAreaId;
	}

	private boolean pickingLocation;
	public boolean isPickingLocation() {
		return pickingLocation;
	}

	public void setPickingLocation(boolean pickingLocation) {
		this.pickingLocation = pickingLocation;
	}

}
