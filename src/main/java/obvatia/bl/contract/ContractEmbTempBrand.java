/*
 * Adds no fields or defaults of its own beyond what PersistentObject carries: only an ID, set
 * through the second constructor.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractEmbTempBrand.
 */
public class ContractEmbTempBrand extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractEmbTempBrand() {
	}

	public ContractEmbTempBrand(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
