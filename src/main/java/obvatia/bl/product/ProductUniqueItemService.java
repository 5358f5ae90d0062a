/*
 * Child record (IPOChild) with a primary and a secondary product barcode and an int type whose
 * codes are not defined here. The two barcodes are independent fields stored as the setters
 * receive them, and fillDefaultValues sets nothing, so both start null and type starts at 0.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;

import obvatia.bl.PersistentObject;

/**
 * Data of a ProductUniqueItemService.
 */
public class ProductUniqueItemService extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String productBarcode;
	private String secondaryProductBarcode;
	private int type;

	public ProductUniqueItemService() {
	}

	public ProductUniqueItemService(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getProductBarcode() {
		return productBarcode;
	}

	public void setProductBarcode(String productBarcode) {
		this.productBarcode = productBarcode;
	}

	public String getSecondaryProductBarcode() {
		return secondaryProductBarcode;
	}

	public void setSecondaryProductBarcode(String secondaryProductBarcode) {
		this.secondaryProductBarcode = secondaryProductBarcode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
