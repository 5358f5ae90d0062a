package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

/**
 * Persistent object: weighing category per customer record, with the fields its persistence delegate reads and writes.
 */
public class WeighingCategoryPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WeighingCategory weighingCategory;

	public WeighingCategoryPerCustomer() {
		super();
	}

	public WeighingCategoryPerCustomer(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
