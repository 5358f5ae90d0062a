package obvatia.bl.scan;

import java.io.Serializable;

/**
 * A repair pointed out on a garment: a flag on it that the repair scan uses (RepairScan), with its code,
 * description, start date and remark.
 */
public class RepairPointerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final, so the reference is fixed at construction, though the flag object itself can still
	 * change.
	 */
	private final UniqueItemFlag uniqueItemFlag;

	/**
	 * Null is accepted and returned as is by the getter.
	 */
	public RepairPointerInfo(UniqueItemFlag uniqueItemFlag) {
		this.uniqueItemFlag = uniqueItemFlag;
	}

	public UniqueItemFlag getUniqueItemFlag() {
		return uniqueItemFlag;
	}
}
