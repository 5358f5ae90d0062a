/*
 * A request that names one mat carry unit by its numeric matCarryUnitID; the primitive long reads
 * 0 until setMatCarryUnitID is called.
 */
package obvatia.dto.msl.request;


/**
 * Data of a MSLMatForCarryUnitContentRequestDTO.
 */
public class MSLMatForCarryUnitContentRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long matCarryUnitID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

}
