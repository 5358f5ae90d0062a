package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractPurchaseOrder.
 */
public class ContractPurchaseOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ContractPurchaseOrder() {
	}

	public ContractPurchaseOrder(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
