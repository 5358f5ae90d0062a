/*
 * Persistent record that holds one Supplier reference; the id constructor sets the id through the
 * inherited setter, and the default-value hook does nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Supplier;
import obvatia.bl.PersistentObject;

/**
 * Data of a StockRoomSupplier.
 */
public class StockRoomSupplier extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StockRoomSupplier() {
	}

	public StockRoomSupplier(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private Supplier supplier;
	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

}
