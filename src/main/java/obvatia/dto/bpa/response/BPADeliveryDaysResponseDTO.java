/*
 * Returns a list of BPADeliveryDayDTO entries plus an error code. The list is held by reference,
 * so changes made through the getter's result show in this object; both fields are null until set.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a BPADeliveryDaysResponseDTO.
 */
public class BPADeliveryDaysResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BPADeliveryDayDTO> deliveryDayList;
	private String errorCode;

	public List<BPADeliveryDayDTO> getDeliveryDayList() {
		return deliveryDayList;
	}

	public void setDeliveryDayList(List<BPADeliveryDayDTO> deliveryDayList) {
		this.deliveryDayList = deliveryDayList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
