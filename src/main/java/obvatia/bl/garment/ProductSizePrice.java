package obvatia.bl.garment;

import java.util.Objects;

import obvatia.bl.PersistentObject;

/**
 * A product in a size at a price: the key under which invoice lines of the same product, size
 * and price are gathered. Two keys are equal when product, size and price are.
 */
public class ProductSizePrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long productID;
	private long sizeID;
	/**
	 * With no setters, only the three-argument constructor sets the key fields. The other
	 * constructors leave them at 0, 0 and 0.0, so all such objects are equal whatever their ID.
	 */
	private double price;

	public ProductSizePrice() {
	}

	public ProductSizePrice(long id) {
		setID(id);
	}

	public ProductSizePrice(long productID, long sizeID, double price) {
		this.productID = productID;
		this.sizeID = sizeID;
		this.price = price;
	}

	public void fillDefaultValues() {
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeID() {
		return sizeID;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ProductSizePrice)) {
			return false;
		}
		ProductSizePrice other = (ProductSizePrice) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. So prices reached
		// by different arithmetic, such as 0.1 + 0.2 against 0.3, form separate keys.
		return productID == other.productID && sizeID == other.sizeID && Double.compare(price, other.price) == 0;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: the boxed Double hashes the same way Double.compare tests equality.
		// The ID is in neither, so keys with different IDs but the same three values merge.
		return Objects.hash(productID, sizeID, price);
	}
}
