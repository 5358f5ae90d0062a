/*
 * Carries the parameters for one hive log entry: a route control id, a type code, a route control
 * bulk packing id, a unique item id and a plant code. Each is a plain field with a getter and
 * setter, and no constructor or check ties the ids together.
 */
package obvatia.dto.bpa;

import java.io.Serializable;

/**
 * Data of a HiveLogParametersDTO.
 */
public class HiveLogParametersDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	/**
	 * Int code whose values are not defined in this class; 0 until set.
	 */
	private int type;
	private long routeControlBulkPackingID;
	private long uniqueItemID;
	/**
	 * The only reference field, so it is null until set while the ids read 0.
	 */
	private String plantCode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getRouteControlBulkPackingID() {
		return routeControlBulkPackingID;
	}

	public void setRouteControlBulkPackingID(long routeControlBulkPackingID) {
		this.routeControlBulkPackingID = routeControlBulkPackingID;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

}
