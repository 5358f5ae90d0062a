/*
 * Holds a single name/value pair of text settings.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * Data of a LAConfigurationDTO.
 */
public class LAConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String name;

	public LAConfigurationDTO() {
	}

	/**
	 * The name comes first and the value second, the reverse of the field order. The explicit
	 * empty constructor above keeps a no-argument form available, which declaring this constructor
	 * would otherwise remove.
	 */
	public LAConfigurationDTO(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}


}
