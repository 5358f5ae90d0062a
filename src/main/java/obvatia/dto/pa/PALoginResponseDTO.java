/*
 * Gathers the values of a login answer: a list of ConfigurationDTO entries taken from the
 * obvatia.dto.ra package, a PASystemUserDTO, a list of PAPlantDepartmentDTO entries, a settings
 * password text, a version number text and an error code. Each setter stores its argument by
 * reference, with no checks, and each getter returns it unchanged.
 */
package obvatia.dto.pa;

import java.io.Serializable;
import java.util.List;
import obvatia.dto.ra.ConfigurationDTO;

/**
 * Data of a PALoginResponseDTO.
 */
public class PALoginResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ConfigurationDTO> configurationList;
	private PASystemUserDTO paSystemUserDTO;
	/**
	 * The field and its accessors are spelled plantDeparmentList, so bean property names and the
	 * serialized field name use that spelling.
	 */
	private List<PAPlantDepartmentDTO> plantDeparmentList;
	private String settingsPasswordPA;
	/**
	 * Kept as text, so it is returned exactly as given and is never parsed as a number here.
	 */
	private String absVersionNumber;
	private String errorCode;

	public List<ConfigurationDTO> getConfigurationList() {
		return configurationList;
	}

	public void setConfigurationList(List<ConfigurationDTO> configurationList) {
		this.configurationList = configurationList;
	}

	public PASystemUserDTO getPaSystemUserDTO() {
		return paSystemUserDTO;
	}

	public void setPaSystemUserDTO(PASystemUserDTO paSystemUserDTO) {
		this.paSystemUserDTO = paSystemUserDTO;
	}

	public List<PAPlantDepartmentDTO> getPlantDeparmentList() {
		return plantDeparmentList;
	}

	public void setPlantDeparmentList(List<PAPlantDepartmentDTO> plantDeparmentList) {
		this.plantDeparmentList = plantDeparmentList;
	}

	public String getSettingsPasswordPA() {
		return settingsPasswordPA;
	}

	public void setSettingsPasswordPA(String settingsPasswordPA) {
		this.settingsPasswordPA = settingsPasswordPA;
	}

	public String getAbsVersionNumber() {
		return absVersionNumber;
	}

	public void setAbsVersionNumber(String absVersionNumber) {
		this.absVersionNumber = absVersionNumber;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
