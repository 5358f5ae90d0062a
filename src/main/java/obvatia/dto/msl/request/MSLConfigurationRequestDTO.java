package obvatia.dto.msl.request;


/**
 * Data of a MSLConfigurationRequestDTO.
 */
public class MSLConfigurationRequestDTO extends MSLBasicRequestDTO {

	/**
	 * Adds no fields; the request is carried wholly by the inherited base fields.
	 */
	private static final long serialVersionUID = 1L;






}
