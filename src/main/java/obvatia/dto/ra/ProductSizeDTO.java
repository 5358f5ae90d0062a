/*
 * A two-id value object whose equality and hash cover both ids.
 */
package obvatia.dto.ra;


/**
 * A product and size pair (a product conversion key).
 */
public class ProductSizeDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	private long sizeDefinitionID;

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only when both ids match. Null or another class gives false, and because the check
		// uses instanceof, a subclass instance can compare equal.
		return o instanceof ProductSizeDTO && ((ProductSizeDTO) o).productID == productID && ((ProductSizeDTO) o).sizeDefinitionID == sizeDefinitionID;
	}

	@Override
	public int hashCode() {
		// Agrees with equals; for productID 5 and sizeDefinitionID 7 the hash is 5 * 31 + 7 = 162.
		// The fields are mutable, so changing one while the object is a map key loses the entry.
		return Long.hashCode(productID) * 31 + Long.hashCode(sizeDefinitionID);
	}
}
