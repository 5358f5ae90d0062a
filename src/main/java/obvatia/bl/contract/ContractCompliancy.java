/*
 * Joins one contract to one contract attribute under an int compliancy rule. Both references are
 * null until set, and nothing here checks them.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractCompliancy.
 */
public class ContractCompliancy extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw int with no allowed range checked here; an unset rule reads 0.
	 */
	private int compliancyRule;
	private Contract contract;
	private ContractAttribute contractAttribute;

	public ContractCompliancy() {
	}

	public ContractCompliancy(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}

	public void setContractAttribute(ContractAttribute contractAttribute) {
		this.contractAttribute = contractAttribute;
	}

}
