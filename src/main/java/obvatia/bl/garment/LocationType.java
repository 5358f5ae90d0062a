/*
 * Persistent stock location type whose only own attribute says whether its locations are picking
 * locations.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a LocationType.
 */
public class LocationType extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public LocationType() {
	}

	public LocationType(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * False on a new object, since fillDefaultValues sets nothing.
	 */
	private boolean pickingLocation;
	public boolean isPickingLocation() {
		return pickingLocation;
	}

	public void setPickingLocation(boolean pickingLocation) {
		this.pickingLocation = pickingLocation;
	}

}
