/*
 * Describes one stock room by id, name and address for the mat shipment list app, as a
 * serializable bean.
 */
package obvatia.dto.msl;

import java.io.Serializable;

/**
 * Data of a MSLStockRoomDTO.
 */
public class MSLStockRoomDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	public MSLStockRoomDTO() {
	}

	/**
	 * Sets just the id; name and address stay null until their setters run.
	 */
	public MSLStockRoomDTO(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	private String name;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private AddressDTO addressDTO;
	public AddressDTO getAddressDTO() {
		return addressDTO;
	}

	public void setAddressDTO(AddressDTO addressDTO) {
		this.addressDTO = addressDTO;
	}

}
