/*
 * Adds no fields or defaults of its own beyond what PersistentObject carries: only an ID, set
 * through the second constructor.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractCustomerBrand.
 */
public class ContractCustomerBrand extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractCustomerBrand() {
	}

	public ContractCustomerBrand(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
