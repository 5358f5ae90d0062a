package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a LabelLayoutPrice.
 */
public class LabelLayoutPrice extends PersistentObject implements IPOPrice {

	private static final long serialVersionUID = 1L;


	public LabelLayoutPrice() {
	}

	public LabelLayoutPrice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
