package obvatia.dto.pal.response;

import java.util.List;
import obvatia.dto.BusinessUnitDTO;
import obvatia.dto.WorkstationDTO;

/**
 * Data of a PALLoginResponseDTO.
 */
public class PALLoginResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	private List<BusinessUnitDTO> businessUnitList;
	private BusinessUnitDTO currentBusinessUnit;
	private WorkstationDTO currentWorkstation;
	private String systemUserFullName;
	private String systemUserLanguage;
	private List<WorkstationDTO> workstationList;
	private boolean containerConfigurationAvailable;

	public List<BusinessUnitDTO> getBusinessUnitList() {
		return businessUnitList;
	}

	public void setBusinessUnitList(List<BusinessUnitDTO> businessUnitList) {
		this.businessUnitList = businessUnitList;
	}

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

	public List<WorkstationDTO> getWorkstationList() {
		return workstationList;
	}

	public void setWorkstationList(List<WorkstationDTO> workstationList) {
		this.workstationList = workstationList;
	}

	public boolean isContainerConfigurationAvailable() {
		return containerConfigurationAvailable;
	}

	public void setContainerConfigurationAvailable(boolean containerConfigurationAvailable) {
		this.containerConfigurationAvailable = containerConfigurationAvailable;
	}

	private boolean uniqueItemConfigurationAvailable;
	public boolean isUniqueItemConfigurationAvailable() {
		return uniqueItemConfigurationAvailable;
	}

	public void setUniqueItemConfigurationAvailable(boolean uniqueItemConfigurationAvailable) {
		this.uniqueItemConfigurationAvailable = uniqueItemConfigurationAvailable;
	}

	private String encryptedPassword;
	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

}
