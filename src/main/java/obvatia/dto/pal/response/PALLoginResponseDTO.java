package obvatia.dto.pal.response;

import obvatia.dto.msl.reponse.MSLLoginResponseDTO;

/**
 * Data of a PALLoginResponseDTO: the answer of MSL, with whether a unique item ID configuration exists.
 */
public class PALLoginResponseDTO extends MSLLoginResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * The same flag as in PALConfigurationResponseDTO, added on top of the MSL login response. It
	 * reads false until set.
	 */
	private boolean uniqueItemConfigurationAvailable;
	public boolean isUniqueItemConfigurationAvailable() {
		return uniqueItemConfigurationAvailable;
	}

	public void setUniqueItemConfigurationAvailable(boolean uniqueItemConfigurationAvailable) {
		this.uniqueItemConfigurationAvailable = uniqueItemConfigurationAvailable;
	}

}
