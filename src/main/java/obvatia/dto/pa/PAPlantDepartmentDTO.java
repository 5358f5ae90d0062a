package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAPlantDepartmentDTO.
 */
public class PAPlantDepartmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String workstationCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	private boolean containerTracking;
	public boolean isContainerTracking() {
		return containerTracking;
	}

	public void setContainerTracking(boolean containerTracking) {
		this.containerTracking = containerTracking;
	}

}
