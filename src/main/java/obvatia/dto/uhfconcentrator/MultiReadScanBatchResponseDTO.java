package obvatia.dto.uhfconcentrator;

import java.io.Serializable;

/**
 * Answer to a UHF concentrator that asked for a new multi-read scan batch: the ID of the batch created.
 */
public class MultiReadScanBatchResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long multiReadScanBatchID;

	/**
	 * Leaves the batch ID at 0 until the setter runs, so a concentrator would receive 0.
	 */
	public MultiReadScanBatchResponseDTO() {
	}

	public MultiReadScanBatchResponseDTO(long multiReadScanBatchID) {
		this.multiReadScanBatchID = multiReadScanBatchID;
	}

	public long getMultiReadScanBatchID() {
		return multiReadScanBatchID;
	}

	public void setMultiReadScanBatchID(long multiReadScanBatchID) {
		this.multiReadScanBatchID = multiReadScanBatchID;
	}
}
