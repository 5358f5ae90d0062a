package obvatia.dto.id;

import obvatia.dto.ra.ConfigurationDTO;

/**
 * Data of a ItemDispenseConfigurationDTO: a configuration entry (name, value, type) as the mobile apps get it.
 */
public class ItemDispenseConfigurationDTO extends ConfigurationDTO {

	private static final long serialVersionUID = 1L;

	public ItemDispenseConfigurationDTO() {
	}

	/**
	 * Hands name, value and type straight to ConfigurationDTO. This class adds no fields.
	 */
	public ItemDispenseConfigurationDTO(String name, String value, int type) {
		super(name, value, type);
	}

}
