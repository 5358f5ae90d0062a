package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a GarmentSalesHistory.
 */
public class GarmentSalesHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GarmentSalesHistory() {
	}

	public GarmentSalesHistory(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
