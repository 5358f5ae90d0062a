package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractPrice.
 */
public class ContractPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractPrice() {
	}

	public ContractPrice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
