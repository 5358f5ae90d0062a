/*
 * Persistent link between one shipment list line for OR goods and one UniqueORPack. As in
 * UniqueORPackSterile, the pack field is named uniqueItem but typed UniqueORPack, so getUniqueItem
 * returns a pack.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.bl.scan.UniqueORPack;

/**
 * Data of a ShipmentListLineORPack.
 */
public class ShipmentListLineORPack extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ShipmentListLineOR shipmentListLineOR;
	private UniqueORPack uniqueItem;

	public ShipmentListLineORPack() {
	}

	public ShipmentListLineORPack(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public ShipmentListLineOR getShipmentListLineOR() {
		return shipmentListLineOR;
	}

	public void setShipmentListLineOR(ShipmentListLineOR shipmentListLineOR) {
		this.shipmentListLineOR = shipmentListLineOR;
	}

	public UniqueORPack getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueORPack uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

}
