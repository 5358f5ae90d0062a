package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractPriceList.
 */
public class ContractPriceList extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractPriceList() {
	}

	public ContractPriceList(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
