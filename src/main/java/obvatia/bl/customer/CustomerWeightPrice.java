/*
 * Holds one customer weight price on top of GenericPrice: a soil flag and the
 * WeighingCategoryPerCustomer it belongs to. Both are stored and returned without checks.
 */
package obvatia.bl.customer;


/**
 * Persistent object: customer weight price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerWeightPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * soil is a primitive boolean that reads false on a new record, while the category reference
	 * starts as null.
	 */
	private boolean soil;
	private WeighingCategoryPerCustomer weighingCategPercustomer;

	public CustomerWeightPrice() {
		super();
	}

	public CustomerWeightPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isSoil() {
		return soil;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public WeighingCategoryPerCustomer getWeighingCategPercustomer() {
		return weighingCategPercustomer;
	}

	public void setWeighingCategPercustomer(WeighingCategoryPerCustomer weighingCategPercustomer) {
		this.weighingCategPercustomer = weighingCategPercustomer;
	}
}
