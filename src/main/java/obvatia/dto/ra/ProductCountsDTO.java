/*
 * Ties a quantity to a cdnID and a product, and carries the product's code and description next to
 * its id, all as plain read-write properties.
 */
package obvatia.dto.ra;


/**
 * A counted quantity of a product on a client delivery note.
 */
public class ProductCountsDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long cdnID;
	private long productID;
	private String productCode;
	private String productDescription;
	/**
	 * A whole-number count held as an int, unlike the double quantity of SoilTicketLineDTO;
	 * nothing here rejects zero or negative values.
	 */
	private int quantity;

	public long getCdnID() {
		return cdnID;
	}

	public void setCdnID(long cdnID) {
		this.cdnID = cdnID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
