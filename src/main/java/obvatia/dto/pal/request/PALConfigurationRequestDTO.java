package obvatia.dto.pal.request;


/**
 * Data of a PALConfigurationRequestDTO.
 */
public class PALConfigurationRequestDTO extends PALBasicRequestDTO {

	/**
	 * Adds no fields and carries only the inherited business unit and workstation IDs.
	 */
	private static final long serialVersionUID = 1L;






}
