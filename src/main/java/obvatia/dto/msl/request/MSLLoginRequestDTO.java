/*
 * A login request that adds one boolean, requestedConfig, to the inherited request fields; it
 * stays false unless setRequestedConfig(true) is called.
 */
package obvatia.dto.msl.request;


/**
 * Data of a MSLLoginRequestDTO.
 */
public class MSLLoginRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private boolean requestedConfig;

	public boolean isRequestedConfig() {
		return requestedConfig;
	}

	public void setRequestedConfig(boolean requestedConfig) {
		this.requestedConfig = requestedConfig;
	}

}
