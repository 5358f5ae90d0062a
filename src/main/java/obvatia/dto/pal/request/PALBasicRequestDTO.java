/*
 * Base of the PAL request types: it holds the business unit id and workstation id that each
 * request inherits, and it is what makes those requests Serializable.
 */
package obvatia.dto.pal.request;

import java.io.Serializable;

/**
 * Data of a PALBasicRequestDTO.
 */
public class PALBasicRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive longs, so a subclass request sent without them carries 0 for both.
	 */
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
