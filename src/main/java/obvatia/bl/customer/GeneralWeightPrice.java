/*
 * Weight price record: a GenericPrice keyed by a WeighingCategory and a soil flag, with a
 * lastActiveDefinedPrice flag.
 */
package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;

/**
 * Persistent object: general weight price record, with the fields its persistence delegate reads and writes.
 */
public class GeneralWeightPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private boolean lastActiveDefinedPrice;
	/**
	 * The two booleans use different getter styles: isSoil, but getLastActiveDefinedPrice. Both
	 * start false.
	 */
	private boolean soil;
	private WeighingCategory weighingCategory;

	public GeneralWeightPrice() {
		super();
	}

	public GeneralWeightPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean getLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public boolean isSoil() {
		return soil;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
