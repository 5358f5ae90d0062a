/*
 * A request that carries one text field, pNNumberOrContainerID, a boolean allowScanContainers and
 * a plant department ID; the flag starts false and the ID 0.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAPackingNScanRequestDTO.
 */
public class PAPackingNScanRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bean tools map getPNNumberOrContainerID and setPNNumberOrContainerID to a property named
	 * PNNumberOrContainerID, not to the lower-case field name.
	 */
	private String pNNumberOrContainerID;
	/**
	 * Starts false, so the flag has to be set on purpose.
	 */
	private boolean allowScanContainers;
	private long plantDepartmentID;

	public String getPNNumberOrContainerID() {
		return pNNumberOrContainerID;
	}

	public void setPNNumberOrContainerID(String pNNumberOrContainerID) {
		this.pNNumberOrContainerID = pNNumberOrContainerID;
	}

	public boolean isAllowScanContainers() {
		return allowScanContainers;
	}

	public void setAllowScanContainers(boolean allowScanContainers) {
		this.allowScanContainers = allowScanContainers;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

}
