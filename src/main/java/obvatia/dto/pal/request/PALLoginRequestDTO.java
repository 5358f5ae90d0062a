/*
 * Login request adding one requestedConfig flag, false unless set, to the inherited business unit
 * and workstation ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a PALLoginRequestDTO.
 */
public class PALLoginRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private boolean requestedConfig;

	public boolean isRequestedConfig() {
		return requestedConfig;
	}

	public void setRequestedConfig(boolean requestedConfig) {
		this.requestedConfig = requestedConfig;
	}

}
