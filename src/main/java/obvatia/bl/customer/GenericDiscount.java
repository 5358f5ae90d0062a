package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: generic discount record, with the fields its persistence delegate reads and writes.
 */
public class GenericDiscount extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public GenericDiscount() {
		super();
	}

	public GenericDiscount(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
	/** The discount percentage. */
	private double discount;

	/**
	 * The field is private, so a subclass that declares its own discount and overrides these
	 * accessors, as GeneralWeightDiscount does, leaves it untouched.
	 */
	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}
}
