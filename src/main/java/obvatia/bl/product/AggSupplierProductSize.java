/*
 * Ties an AggSupplierProduct to one SizeDefinition and stores a price-terms level for that pair.
 * The level here is a separate field from the one on AggSupplierProduct, and nothing in this class
 * copies or compares the two.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a AggSupplierProductSize.
 */
public class AggSupplierProductSize extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AggSupplierProduct aggSupplierProduct;
	private int priceTermsLevel;
	private SizeDefinition size;

	public AggSupplierProductSize() {
	}

	public AggSupplierProductSize(long id) {
		setID(id);
	}

	/**
	 * Sets nothing; both references stay null.
	 */
	public void fillDefaultValues() {
	}

	public AggSupplierProduct getAggSupplierProduct() {
		return aggSupplierProduct;
	}

	public void setAggSupplierProduct(AggSupplierProduct aggSupplierProduct) {
		this.aggSupplierProduct = aggSupplierProduct;
	}

	public int getPriceTermsLevel() {
		return priceTermsLevel;
	}

	public void setPriceTermsLevel(int priceTermsLevel) {
		this.priceTermsLevel = priceTermsLevel;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

}
