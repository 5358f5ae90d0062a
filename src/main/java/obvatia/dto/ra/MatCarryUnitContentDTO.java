/*
 * Links a text id code and a numeric stop id to one MatIDDTO, which it holds by reference.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a MatCarryUnitContentDTO.
 */
public class MatCarryUnitContentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private long stopID;
	/**
	 * Null until set; serializing this object also serializes the referenced MatIDDTO, which is
	 * itself serializable.
	 */
	private MatIDDTO matIDDTO;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public MatIDDTO getMatIDDTO() {
		return matIDDTO;
	}

	public void setMatIDDTO(MatIDDTO matIDDTO) {
		this.matIDDTO = matIDDTO;
	}

}
