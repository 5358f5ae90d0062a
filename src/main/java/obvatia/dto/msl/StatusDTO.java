/*
 * Holds a status as id, code and description. The id-only constructor leaves code and description
 * null, and the accessors here are getId and setId, not the getID form the other msl DTOs use.
 */
package obvatia.dto.msl;

import java.io.Serializable;

/**
 * Data of a StatusDTO.
 */
public class StatusDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;

	public StatusDTO() {
	}

	public StatusDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
