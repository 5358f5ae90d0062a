/*
 * Carries no fields of its own: beyond the inherited id, only the constructors and an empty
 * fillDefaultValues exist.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a WorkOrderLineEmblemName.
 */
public class WorkOrderLineEmblemName extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public WorkOrderLineEmblemName() {
	}

	public WorkOrderLineEmblemName(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
