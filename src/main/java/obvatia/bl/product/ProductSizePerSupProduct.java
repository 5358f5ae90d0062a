/*
 * Child record (IPOChild) that ties a supplier product, kept only by its numeric id, to a Product
 * and a SizeDefinition held as full objects. fillDefaultValues sets nothing, so the supplier
 * product id starts at 0 and both references at null until set.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a ProductSizePerSupProduct.
 */
public class ProductSizePerSupProduct extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long supplierProductID;
	private Product product;
	private SizeDefinition sizeDefinition;

	public ProductSizePerSupProduct() {
	}

	public ProductSizePerSupProduct(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public long getSupplierProductID() {
		return supplierProductID;
	}

	public void setSupplierProductID(long supplierProductID) {
		this.supplierProductID = supplierProductID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
