package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Preparation of a work order line before issue (WORKORDERLINEPREPARATION).
 */
public class WorkOrderLinePreparation extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkOrderLinePreparation() {
	}

	public WorkOrderLinePreparation(long id) {
		// Passes the id to the PersistentObject constructor instead of calling setID.
		super(id);
	}


}
