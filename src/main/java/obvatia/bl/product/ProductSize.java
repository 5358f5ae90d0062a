/*
 * Extends SizeDefinition with per-product figures: a packing amount, an area as a float, a
 * theoretical weight as a double, the owning Product, a WebServiceTransaction and two special-size
 * flags. The size's own fields are inherited, so one object carries both the size and its use for
 * the product.
 */
package obvatia.bl.product;

import obvatia.bl.webservice.WebServiceTransaction;

/**
 * A size definition as offered for one product (table PRODUCTSIZE): the id is the size definition's,
 * code and legacy size code are the size's, with the product's own packing amount, weight and area.
 */
public class ProductSize extends SizeDefinition {

	private static final long serialVersionUID = 1L;

	private int packingAmount;
	private boolean specialSizeDefined;
	private float squareMeters;
	private double theoreticalWeight;
	private WebServiceTransaction webServiceTransaction;
	private Product product;

	public ProductSize() {
	}

	public ProductSize(long id) {
		// Goes to SizeDefinition(long), which calls setID, so the id stored is exactly the one
		// passed here.
		super(id);
	}

	/**
	 * Overrides SizeDefinition's empty version without calling it; nothing is set either way.
	 */
	public void fillDefaultValues() {
	}

	public int getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(int packingAmount) {
		this.packingAmount = packingAmount;
	}

	public boolean isSpecialSizeDefined() {
		return specialSizeDefined;
	}

	public void setSpecialSizeDefined(boolean specialSizeDefined) {
		this.specialSizeDefined = specialSizeDefined;
	}

	public float getSquareMeters() {
		return squareMeters;
	}

	public void setSquareMeters(float squareMeters) {
		this.squareMeters = squareMeters;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setWebServiceTransaction(WebServiceTransaction webServiceTransaction) {
		this.webServiceTransaction = webServiceTransaction;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * Kept apart from specialSizeDefined: each flag has its own accessors, and neither setter
	 * changes the other.
	 */
	private boolean specialSize;

	public boolean isSpecialSize() {
		return specialSize;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}
}
