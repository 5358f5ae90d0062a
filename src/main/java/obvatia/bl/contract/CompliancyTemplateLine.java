/*
 * One line of a compliancy template, marked as IPOChild, tying the template to a contract
 * attribute under an integer compliancy rule. Both references start null until the setters are
 * called. The long constructor sets the id through setID.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a CompliancyTemplateLine.
 */
public class CompliancyTemplateLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain int code that is 0 until setCompliancyRule is called; nothing here checks its range.
	 */
	private int compliancyRule;
	private CompliancyTemplate compliancyTemplate;
	private ContractAttribute contractAttribute;

	public CompliancyTemplateLine() {
	}

	public CompliancyTemplateLine(long id) {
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

	public CompliancyTemplate getCompliancyTemplate() {
		return compliancyTemplate;
	}

	public void setCompliancyTemplate(CompliancyTemplate compliancyTemplate) {
		this.compliancyTemplate = compliancyTemplate;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}

	public void setContractAttribute(ContractAttribute contractAttribute) {
		this.contractAttribute = contractAttribute;
	}

}
