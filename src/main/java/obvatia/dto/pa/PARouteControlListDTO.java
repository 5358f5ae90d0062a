/*
 * Serializable holder that pairs a list of PARouteControlDTO with two int deadlines, an error
 * code, a plant department id and a delivery date kept as a long. Accessors only store and return.
 */
package obvatia.dto.pa;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a PARouteControlListDTO.
 */
public class PARouteControlListDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned as the same List reference, with no copy. It is null until set, so
	 * callers must handle a missing list as well as an empty one.
	 */
	private List<PARouteControlDTO> routeControlList;
	/**
	 * Both deadline ints are stored as given and both read 0 when unset. The class never compares
	 * them, so any order between amber and red is left to whoever fills them.
	 */
	private int paAmberWarningDeadlineSS;
	private int paRedWarningDeadlineSS;
	private String errorCode;
	private long plantDepartmentID;
	/**
	 * A long rather than a date type, so its unit and epoch come from whoever sets it; an unset
	 * value reads as 0.
	 */
	private long deliveryDate;

	public List<PARouteControlDTO> getRouteControlList() {
		return routeControlList;
	}

	public void setRouteControlList(List<PARouteControlDTO> routeControlList) {
		this.routeControlList = routeControlList;
	}

	public int getPaAmberWarningDeadlineSS() {
		return paAmberWarningDeadlineSS;
	}

	public void setPaAmberWarningDeadlineSS(int paAmberWarningDeadlineSS) {
		this.paAmberWarningDeadlineSS = paAmberWarningDeadlineSS;
	}

	public int getPaRedWarningDeadlineSS() {
		return paRedWarningDeadlineSS;
	}

	public void setPaRedWarningDeadlineSS(int paRedWarningDeadlineSS) {
		this.paRedWarningDeadlineSS = paRedWarningDeadlineSS;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

}
