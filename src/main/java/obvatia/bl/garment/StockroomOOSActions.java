/*
 * Persistent record with no fields of its own; the id constructor sets only the inherited id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a StockroomOOSActions.
 */
public class StockroomOOSActions extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StockroomOOSActions() {
	}

	public StockroomOOSActions(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
