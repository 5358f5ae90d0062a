/*
 * Returns an error code and an active stock location ID; the ID is a primitive long and reads as 0
 * when never set, while the error code reads as null.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;

/**
 * Data of a BPAScanHiveLocationResponsetDTO.
 */
public class BPAScanHiveLocationResponsetDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private long activeStockLocationId;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getActiveStockLocationId() {
		return activeStockLocationId;
	}

	public void setActiveStockLocationId(long activeStockLocationId) {
		this.activeStockLocationId = activeStockLocationId;
	}

}
