/*
 * Pairs an error code text with a container's primary ID and a packingNote value held as text; the
 * ID reads 0 and the texts null until they are set.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAContainerTrackingDTO.
 */
public class PAContainerTrackingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private long containerPrimaryID;
	/**
	 * A String here, while PAPackingNScanResponseDTO declares its packingNote as a boolean.
	 */
	private String packingNote;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getContainerPrimaryID() {
		return containerPrimaryID;
	}

	public void setContainerPrimaryID(long containerPrimaryID) {
		this.containerPrimaryID = containerPrimaryID;
	}

	public String getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(String packingNote) {
		this.packingNote = packingNote;
	}

}
