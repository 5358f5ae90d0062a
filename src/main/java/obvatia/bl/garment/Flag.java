/*
 * Persistent flag built on PersistentObjectDesc. It holds a code, a flag type, a priority, a
 * prohibit-delivery switch and a default ReasonCode, all stored as given.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a Flag.
 */
public class Flag extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Type and priority are shorts, so callers must narrow any wider value into the short range.
	 */
	private short flagType;
	private boolean prohibitDelivery;
	/**
	 * Null until set and stored by reference.
	 */
	private ReasonCode defaultReasonCode;
	private short priority;

	public Flag() {
	}

	public Flag(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public short getFlagType() {
		return flagType;
	}

	public void setFlagType(short flagType) {
		this.flagType = flagType;
	}

	public boolean isProhibitDelivery() {
		return prohibitDelivery;
	}

	public void setProhibitDelivery(boolean prohibitDelivery) {
		this.prohibitDelivery = prohibitDelivery;
	}

	public ReasonCode getDefaultReasonCode() {
		return defaultReasonCode;
	}

	public void setDefaultReasonCode(ReasonCode defaultReasonCode) {
		this.defaultReasonCode = defaultReasonCode;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

}
