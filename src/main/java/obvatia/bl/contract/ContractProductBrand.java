/*
 * Adds no fields or defaults of its own beyond what PersistentObject carries: only an ID, set
 * through the second constructor.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractProductBrand.
 */
public class ContractProductBrand extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractProductBrand() {
	}

	public ContractProductBrand(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
