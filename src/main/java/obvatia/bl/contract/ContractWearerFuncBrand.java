/*
 * Persistent record with no fields of its own; it holds only the ID and state inherited from
 * PersistentObject, set through setID by the ID constructor.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractWearerFuncBrand.
 */
public class ContractWearerFuncBrand extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractWearerFuncBrand() {
	}

	public ContractWearerFuncBrand(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
