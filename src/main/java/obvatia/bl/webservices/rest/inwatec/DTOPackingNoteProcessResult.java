package obvatia.bl.webservices.rest.inwatec;

import java.io.Serializable;

import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.PackingNote;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;

/**
 * Outcome of an Inwatec "set packing status" request: the validation code (0 = accepted; 1 = gross weight outside
 * the tolerance, 2 = no transport item id, 3 = unknown transport item, 4 = negative gross weight, 5 = status change
 * not allowed), the processed packing note and consignment note (packed status only), and the answer sent back.
 */
public class DTOPackingNoteProcessResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each text's index is its validation code (0 to 5). A new code needs its text added at the
	 * matching position.
	 */
	private static final String[] MESSAGES = { "OK", "Gross weight outside the allowed deviation",
			"Transport item ID is missing", "Transport item not found", "Gross weight is negative",
			"Packing status change not allowed" };

	private final int packingNoteNumber;
	private final int packingStatus;
	/**
	 * This stays 0, meaning accepted, until a check sets it.
	 */
	private short validationCode;
	private PackingNote packingNote;
	private ConsignmentNote consNote;

	public DTOPackingNoteProcessResult(DTOPackingNoteInwatecRequest request) {
		this.packingNoteNumber = request.getPackingNoteNumber();
		this.packingStatus = request.getPackingStatus();
	}

	public short getValidationCode() {
		return validationCode;
	}

	public void setValidationCode(short validationCode) {
		this.validationCode = validationCode;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public ConsignmentNote getConsNote() {
		return consNote;
	}

	public void setConsNote(ConsignmentNote consNote) {
		this.consNote = consNote;
	}

	/**
	 * The JSON answer to the packing system: packing note number, requested status, validation code and its text.
	 */
	public String getResponseMessage() {
		// A code outside 0 to 5 gets the text "Unknown".
		String text = validationCode >= 0 && validationCode < MESSAGES.length ? MESSAGES[validationCode] : "Unknown";
		// The texts go into the JSON as they stand, so none of them may hold a quote or a
		// backslash.
		return "{\"packingNoteNumber\":" + packingNoteNumber + ",\"packingStatus\":" + packingStatus
				+ ",\"validationCode\":" + validationCode + ",\"message\":\"" + text + "\"}";
	}
}
