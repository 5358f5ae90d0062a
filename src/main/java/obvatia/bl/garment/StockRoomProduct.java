/*
 * A persistent record with no fields of its own beyond the id and other state from
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a StockRoomProduct.
 */
public class StockRoomProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StockRoomProduct() {
	}

	public StockRoomProduct(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
