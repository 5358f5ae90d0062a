/*
 * Returns a list of PADeliveryDayDTO entries together with an error code text and a plant
 * department ID. The list is stored by reference, so a caller that changes it after
 * setDeliveryDayList changes what this object returns.
 */
package obvatia.dto.pa;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a PADeliveryDaysDTO.
 */
public class PADeliveryDaysDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PADeliveryDayDTO> deliveryDayList;
	/**
	 * Null until set; this class does not tie it to the list being empty or null.
	 */
	private String errorCode;
	private long plantDepartmentID;

	public List<PADeliveryDayDTO> getDeliveryDayList() {
		return deliveryDayList;
	}

	public void setDeliveryDayList(List<PADeliveryDayDTO> deliveryDayList) {
		this.deliveryDayList = deliveryDayList;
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

}
