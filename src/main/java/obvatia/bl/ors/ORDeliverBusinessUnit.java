/*
 * Persistent record with no fields beyond those of PersistentObject; the constructors only set the
 * id.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Data of a ORDeliverBusinessUnit.
 */
public class ORDeliverBusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ORDeliverBusinessUnit() {
	}

	public ORDeliverBusinessUnit(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
