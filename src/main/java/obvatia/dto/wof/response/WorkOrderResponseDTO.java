/*
 * Serializable reply bean holding an error code and a work order ID, each declared next to its
 * accessors; the ID reads 0 until set.
 */
package obvatia.dto.wof.response;

import java.io.Serializable;

/**
 * Data of a WorkOrderResponseDTO.
 */
public class WorkOrderResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	private long workOrderID;
	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

}
