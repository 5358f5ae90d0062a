/*
 * Persistent contract special charge record that adds no fields: it carries only the ID and state
 * inherited from PersistentObject.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractSpecialCharge.
 */
public class ContractSpecialCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractSpecialCharge() {
	}

	public ContractSpecialCharge(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
