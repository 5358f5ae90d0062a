package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * A product among those with the most items in a production-process buffer now: its code, its
 * description and the number of its items in the buffer.
 */
public class ProductPerProcessBufferDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	private String productCode;
	private String productDescription;
	/**
	 * Items of this product in the buffer now, not a total over a time window.
	 */
	private int numberOfItems;

	/**
	 * Leaves the ID and count at 0 and the strings null. With no setters, only the four-argument
	 * constructor fills them.
	 */
	public ProductPerProcessBufferDTO() {
	}

	public ProductPerProcessBufferDTO(long productID, String productCode, String productDescription, int numberOfItems) {
		this.productID = productID;
		this.productCode = productCode;
		this.productDescription = productDescription;
		this.numberOfItems = numberOfItems;
	}

	public long getProductID() {
		return productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}
}
