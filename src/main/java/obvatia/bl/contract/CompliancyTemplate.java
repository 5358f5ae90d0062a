/*
 * Persistent compliancy template with no fields of its own; its lines point back to it through
 * CompliancyTemplateLine.compliancyTemplate.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a CompliancyTemplate.
 */
public class CompliancyTemplate extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CompliancyTemplate() {
	}

	public CompliancyTemplate(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
