/*
 * Adds no fields or defaults of its own beyond what PersistentObject carries: only an ID, set
 * through the second constructor.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractCustomerQM.
 */
public class ContractCustomerQM extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractCustomerQM() {
	}

	public ContractCustomerQM(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
