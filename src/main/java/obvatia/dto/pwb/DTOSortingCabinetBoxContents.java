/*
 * Summarises one product-and-size line inside a sorting cabinet box: the product code and
 * description, the size code and the number of items, all through plain accessors.
 */
package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * Data of a DTOSortingCabinetBoxContents.
 */
public class DTOSortingCabinetBoxContents implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Any int is accepted, and the value is 0 until set.
	 */
	private int noOfItems;
	private String productCode;
	private String productDescription;
	/**
	 * Only the size code string is carried; the DTO has no size ID.
	 */
	private String sizeCode;

	public int getNoOfItems() {
		return noOfItems;
	}

	public void setNoOfItems(int noOfItems) {
		this.noOfItems = noOfItems;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

}
