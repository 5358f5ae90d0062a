/*
 * A persistent record with no fields of its own beyond the id and other state from
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a StockLabels.
 */
public class StockLabels extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StockLabels() {
	}

	public StockLabels(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
