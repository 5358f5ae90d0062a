package obvatia.dto.id;

import java.io.Serializable;

/**
 * Data of a ItemDispenseConfigurationDTO.
 */
public class ItemDispenseConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String value;
	private String name;

	public ItemDispenseConfigurationDTO() {
	}

	public ItemDispenseConfigurationDTO(String name, String value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


}
