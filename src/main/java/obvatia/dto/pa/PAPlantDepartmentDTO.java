package obvatia.dto.pa;

import java.io.Serializable;

/**
 * A packing (plant) department of the Packing Assistant: its ID, code and description at login, and the
 * packing workstation code that the app validates (error code, container tracking).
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

	/**
	 * False unless set; declared here beside its accessors, which has no effect on serialization.
	 */
	private boolean containerTracking;
	public boolean isContainerTracking() {
		return containerTracking;
	}

	public void setContainerTracking(boolean containerTracking) {
		this.containerTracking = containerTracking;
	}

	/**
	 * The ID is a primitive long reading 0 when unset, while code and description stay null.
	 */
	private long plantDepartmentID;
	private String code;
	private String description;

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
