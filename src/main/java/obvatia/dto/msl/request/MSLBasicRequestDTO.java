package obvatia.dto.msl.request;

import java.io.Serializable;

/**
 * Data of a MSLBasicRequestDTO.
 */
public class MSLBasicRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long businessUnitID;
	private long workstationID;

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

}
