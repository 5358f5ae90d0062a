package obvatia.dto.pal.response;

import obvatia.dto.msl.reponse.MSLConfigurationResponseDTO;

/**
 * Data of a PALConfigurationResponseDTO: the answer of MSL, with whether a unique item ID configuration exists.
 */
public class PALConfigurationResponseDTO extends MSLConfigurationResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * This response extends MSLConfigurationResponseDTO rather than PALBasicResponseDTO. The flag
	 * is a primitive, so it reads false until set.
	 */
	private boolean uniqueItemConfigurationAvailable;
	public boolean isUniqueItemConfigurationAvailable() {
		return uniqueItemConfigurationAvailable;
	}

	public void setUniqueItemConfigurationAvailable(boolean uniqueItemConfigurationAvailable) {
		this.uniqueItemConfigurationAvailable = uniqueItemConfigurationAvailable;
	}

}
