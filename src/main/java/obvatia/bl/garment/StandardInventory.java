package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Data of a StandardInventory.
 */
public class StandardInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList defaultPrices;

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList getDefaultPrices() {
		return defaultPrices;
	}

	public void setDefaultPrices(ArrayList defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	private WearerFunction wearerFunction;
	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

}
