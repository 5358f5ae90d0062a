/*
 * Summarises one mat shipment list: id, note number, ship-from and ship-to as text plus their
 * business unit ids, status, a description and a date held as text. It sits in the response
 * package, yet it implements Serializable directly rather than extending MSLBasicResponseDTO.
 */
package obvatia.dto.msl.reponse;

import java.io.Serializable;
import obvatia.dto.msl.StatusDTO;

/**
 * Data of a MatShipmentListDTO.
 */
public class MatShipmentListDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long noteNumber;
	/**
	 * The names are text kept next to the numeric business unit ids, and nothing here keeps the
	 * two in step.
	 */
	private String shipFrom;
	private String shipTo;
	private StatusDTO status;
	private String description;
	private String date;
	private long shipFromBusinessUnitID;
	private long shipToBusinessUnitID;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public String getShipFrom() {
		return shipFrom;
	}

	public void setShipFrom(String shipFrom) {
		this.shipFrom = shipFrom;
	}

	public String getShipTo() {
		return shipTo;
	}

	public void setShipTo(String shipTo) {
		this.shipTo = shipTo;
	}

	public StatusDTO getStatus() {
		return status;
	}

	public void setStatus(StatusDTO status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getShipFromBusinessUnitID() {
		return shipFromBusinessUnitID;
	}

	public void setShipFromBusinessUnitID(long shipFromBusinessUnitID) {
		this.shipFromBusinessUnitID = shipFromBusinessUnitID;
	}

	public long getShipToBusinessUnitID() {
		return shipToBusinessUnitID;
	}

	public void setShipToBusinessUnitID(long shipToBusinessUnitID) {
		this.shipToBusinessUnitID = shipToBusinessUnitID;
	}

	/**
	 * getId and setId read and write the same id field as getID and setID, so bean tools see two
	 * properties, id and ID, sharing one value.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
