/*
 * Returns the current setup of the mat shipment list app on top of the inherited response fields.
 * This is the current business unit and workstation, the system user's full name and language, and
 * whether a container configuration is available.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.BusinessUnitDTO;
import obvatia.dto.WorkstationDTO;

/**
 * Data of a MSLConfigurationResponseDTO.
 */
public class MSLConfigurationResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the general BusinessUnitDTO and WorkstationDTO, not MSLBusinessUnitDTO from the msl
	 * package, so the two unit types cannot be swapped for each other.
	 */
	private BusinessUnitDTO currentBusinessUnit;
	private WorkstationDTO currentWorkstation;
	private String systemUserFullName;
	private String systemUserLanguage;
	/**
	 * Defaults to false, so an answer that never sets it reports no container configuration.
	 */
	private boolean containerConfigurationAvailable;

	public BusinessUnitDTO getCurrentBusinessUnit() {
		return currentBusinessUnit;
	}

	public void setCurrentBusinessUnit(BusinessUnitDTO currentBusinessUnit) {
		this.currentBusinessUnit = currentBusinessUnit;
	}

	public WorkstationDTO getCurrentWorkstation() {
		return currentWorkstation;
	}

	public void setCurrentWorkstation(WorkstationDTO currentWorkstation) {
		this.currentWorkstation = currentWorkstation;
	}



	public String getSystemUserFullName() {
		return systemUserFullName;
	}

	public void setSystemUserFullName(String systemUserFullName) {
		this.systemUserFullName = systemUserFullName;
	}

	public String getSystemUserLanguage() {
		return systemUserLanguage;
	}

	public void setSystemUserLanguage(String systemUserLanguage) {
		this.systemUserLanguage = systemUserLanguage;
	}

	public boolean isContainerConfigurationAvailable() {
		return containerConfigurationAvailable;
	}

	public void setContainerConfigurationAvailable(boolean containerConfigurationAvailable) {
		this.containerConfigurationAvailable = containerConfigurationAvailable;
	}

}
