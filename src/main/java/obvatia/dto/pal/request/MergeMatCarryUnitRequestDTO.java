/*
 * Request naming two carry units, A and B, by id, with a loadOnMatCarryUnitA flag and a
 * destination usage int. It also carries the inherited business unit and workstation ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a MergeMatCarryUnitRequestDTO.
 */
public class MergeMatCarryUnitRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long matCarryUnitAID;
	private long matCarryUnitBID;
	/**
	 * False when unset. The two ids above are passed as given, and nothing here checks that they
	 * differ.
	 */
	private boolean loadOnMatCarryUnitA;
	/**
	 * Int usage code, the same type as usageValue in the assign requests and as
	 * currentMatCarryUnitUsage in MergeMatCarryUnitResponseDTO.
	 */
	private int destinationCarryUnitUsage;

	public long getMatCarryUnitAID() {
		return matCarryUnitAID;
	}

	public void setMatCarryUnitAID(long matCarryUnitAID) {
		this.matCarryUnitAID = matCarryUnitAID;
	}

	public long getMatCarryUnitBID() {
		return matCarryUnitBID;
	}

	public void setMatCarryUnitBID(long matCarryUnitBID) {
		this.matCarryUnitBID = matCarryUnitBID;
	}

	public boolean isLoadOnMatCarryUnitA() {
		return loadOnMatCarryUnitA;
	}

	public void setLoadOnMatCarryUnitA(boolean loadOnMatCarryUnitA) {
		this.loadOnMatCarryUnitA = loadOnMatCarryUnitA;
	}

	public int getDestinationCarryUnitUsage() {
		return destinationCarryUnitUsage;
	}

	public void setDestinationCarryUnitUsage(int destinationCarryUnitUsage) {
		this.destinationCarryUnitUsage = destinationCarryUnitUsage;
	}

}
