/*
 * Holds just an ordering-terms level as an int next to the inherited persistent id;
 * fillDefaultValues sets nothing, so the level stays 0 until setOrderTermsLevel is called.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a AggSupplierOrderingTerms.
 */
public class AggSupplierOrderingTerms extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public AggSupplierOrderingTerms() {
	}

	public AggSupplierOrderingTerms(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private int orderTermsLevel;

	public int getOrderTermsLevel() {
		return orderTermsLevel;
	}

	public void setOrderTermsLevel(int orderTermsLevel) {
		this.orderTermsLevel = orderTermsLevel;
	}
}
