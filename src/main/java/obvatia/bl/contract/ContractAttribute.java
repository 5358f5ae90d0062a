/*
 * Holds one contract attribute's names and numbers as plain fields with getters and setters.
 * Nothing here links it to a contract or checks any value.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractAttribute.
 */
public class ContractAttribute extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String factoryName;
	private int groupNumber;
	private String internalName;
	/**
	 * A raw int with no allowed range enforced here; an unset rule reads 0.
	 */
	private int noValueRule;
	/**
	 * Defaults to 0 like groupNumber. Nothing here keeps sequence numbers unique or ordered within
	 * a group.
	 */
	private int sequenceNumber;

	public ContractAttribute() {
	}

	public ContractAttribute(long id) {
		setID(id);
	}

	/**
	 * Changes nothing, so both strings stay null and all three ints stay 0.
	 */
	public void fillDefaultValues() {
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public String getInternalName() {
		return internalName;
	}

	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}

	public int getNoValueRule() {
		return noValueRule;
	}

	public void setNoValueRule(int noValueRule) {
		this.noValueRule = noValueRule;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
