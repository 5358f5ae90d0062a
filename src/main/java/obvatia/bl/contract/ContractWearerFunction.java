/*
 * Persistent contract wearer function record with no fields of its own, identified only by the ID
 * it inherits from PersistentObject.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractWearerFunction.
 */
public class ContractWearerFunction extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractWearerFunction() {
	}

	public ContractWearerFunction(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
