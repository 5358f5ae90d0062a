/*
 * Describes one product line with its ID, code, description, size definition ID, size code and an
 * int quantity, and is the element type of the return-products list in BPAReturnItemsResponseDTO.
 */
package obvatia.dto.bpa.response;


/**
 * A product that the Bulk Packing Assistant can return (take back) from a customer.
 */
public class BPAReturnProductDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	private String productCode;
	private String productDescription;
	/**
	 * sizeDefinitionID and sizeCode are set apart; nothing here ties one to the other.
	 */
	private long sizeDefinitionID;
	private String sizeCode;
	/**
	 * Plain int with no range check, so any value, including zero or a negative number, is kept as
	 * set.
	 */
	private int quantity;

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

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
