/*
 * Holds a product code, a price-terms level and the SupplierModel it refers to as a mutable
 * persistent bean.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a AggSupplierProduct.
 */
public class AggSupplierProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private int priceTermsLevel;

	public AggSupplierProduct() {
	}

	public AggSupplierProduct(long id) {
		setID(id);
	}

	/**
	 * Empty, so a new instance keeps code and supplier model null and the price-terms level at 0.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getPriceTermsLevel() {
		return priceTermsLevel;
	}

	public void setPriceTermsLevel(int priceTermsLevel) {
		this.priceTermsLevel = priceTermsLevel;
	}

	private SupplierModel supplierModel;
	public SupplierModel getSupplierModel() {
		return supplierModel;
	}

	public void setSupplierModel(SupplierModel supplierModel) {
		this.supplierModel = supplierModel;
	}

}
