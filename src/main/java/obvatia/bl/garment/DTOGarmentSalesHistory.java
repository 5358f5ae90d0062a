/*
 * Holds no fields of its own; the no-argument constructor leaves the inherited ID untouched, and
 * the other sets it through setID.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a DTOGarmentSalesHistory.
 */
public class DTOGarmentSalesHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DTOGarmentSalesHistory() {
	}

	public DTOGarmentSalesHistory(long id) {
		setID(id);
	}


}
