/*
 * Links a color to a customer product list with a numeric type and a sequence number, and marks
 * itself as a child object through IPOChild; all four fields are plain stored values behind
 * getters and setters.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;
import obvatia.bl.product.Color;

/**
 * Persistent object: mat color record, with the fields its persistence delegate reads and writes.
 */
public class MatColor extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Color color;
	/**
	 * An int code whose values are not named in this class; 0 until set.
	 */
	private int matColorType;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Only stored; nothing here keeps sequence numbers unique or in order within the product list.
	 */
	private int sequenceNumber;

	public MatColor() {
		super();
	}

	public MatColor(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getMatColorType() {
		return matColorType;
	}

	public void setMatColorType(int matColorType) {
		this.matColorType = matColorType;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
