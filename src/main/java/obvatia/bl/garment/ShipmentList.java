/*
 * Plain persistent record carrying only a shipment list number beside the id that PersistentObject
 * manages.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a ShipmentList.
 */
public class ShipmentList extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ShipmentList() {
	}

	public ShipmentList(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * Declared after the constructors, but it still starts at 0 as a Java default.
	 */
	private long shipmentListNumber;
	public long getShipmentListNumber() {
		return shipmentListNumber;
	}

	public void setShipmentListNumber(long shipmentListNumber) {
		this.shipmentListNumber = shipmentListNumber;
	}

}
