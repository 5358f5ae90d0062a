/*
 * Describes one business unit for the mat shipment list app: id, code, description, plant id and
 * address. The fields sit beside their accessors rather than at the top, but all of them are
 * ordinary serialized state.
 */
package obvatia.dto.msl;

import java.io.Serializable;

/**
 * Data of a MSLBusinessUnitDTO.
 */
public class MSLBusinessUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;

	public MSLBusinessUnitDTO() {
	}

	/**
	 * Sets only the id, leaving code, description and address null and plantID 0.
	 */
	public MSLBusinessUnitDTO(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private String description;
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private long plantID;
	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	private AddressDTO addressDTO;
	public AddressDTO getAddressDTO() {
		return addressDTO;
	}

	public void setAddressDTO(AddressDTO addressDTO) {
		this.addressDTO = addressDTO;
	}

}
