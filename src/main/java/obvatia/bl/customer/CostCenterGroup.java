package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: cost center group record, with the fields its persistence delegate reads and writes.
 */
public class CostCenterGroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public CostCenterGroup() {
		super();
	}

	public CostCenterGroup(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

}
