/*
 * One line of the receive responses: a primary ID as text and an integer completion status, which
 * reads 0 until it is set.
 */
package obvatia.dto.msl.reponse;

import java.io.Serializable;

/**
 * Data of a ReceiveShipmentListMatLineDTO.
 */
public class ReceiveShipmentListMatLineDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String primaryID;
	/**
	 * This class defines no status values; the int is passed through as given.
	 */
	private int completionStatus;

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public int getCompletionStatus() {
		return completionStatus;
	}

	public void setCompletionStatus(int completionStatus) {
		this.completionStatus = completionStatus;
	}

}
