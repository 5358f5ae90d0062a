/*
 * A persistent record that ties a WearerFunction to one product and a piece count, and carries a
 * list of DefaultWearerInvPrice entries. Every field is set only through its setter, so each stays
 * null or zero until then.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Data of a StandardInventory.
 */
public class StandardInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setDefaultPrices is called. The getter returns this same list, so a caller that
	 * edits it changes this record.
	 */
	private ArrayList<DefaultWearerInvPrice> defaultPrices;

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<DefaultWearerInvPrice> getDefaultPrices() {
		return defaultPrices;
	}

	public void setDefaultPrices(ArrayList<DefaultWearerInvPrice> defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	private WearerFunction wearerFunction;
	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}


	/** The product of the line and how many pieces the function's wearers get of it. */
	private obvatia.bl.product.Product product;
	private int quantity;

	public obvatia.bl.product.Product getProduct() {
		return product;
	}

	public void setProduct(obvatia.bl.product.Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
