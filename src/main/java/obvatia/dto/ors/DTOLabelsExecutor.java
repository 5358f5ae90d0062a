/*
 * Holds one label line as flat values: a delivery point ID, an fm ID with its code and
 * description, a product ID with its description, a size definition with its size code and
 * description, and an integer quantity. The long fields read 0 when unset, and the text fields
 * read null.
 */
package obvatia.dto.ors;

import java.io.Serializable;

/**
 * Data of a DTOLabelsExecutor.
 */
public class DTOLabelsExecutor implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deliveryPointID;
	private String fmCode;
	private String fmDesc;
	/**
	 * fmID, fmCode and fmDesc are each set separately; nothing here keeps the code and description
	 * in step with the ID.
	 */
	private long fmID;
	private String productDescription;
	private long productID;
	/**
	 * An int, so it holds whole numbers only, up to 2147483647.
	 */
	private int quantity;
	private String sizeCode;
	/**
	 * sizeDefinition is a long while sizeCode and sizeDesc are text; each of the three is set on
	 * its own.
	 */
	private long sizeDefinition;
	private String sizeDesc;

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public String getFmCode() {
		return fmCode;
	}

	public void setFmCode(String fmCode) {
		this.fmCode = fmCode;
	}

	public String getFmDesc() {
		return fmDesc;
	}

	public void setFmDesc(String fmDesc) {
		this.fmDesc = fmDesc;
	}

	public long getFmID() {
		return fmID;
	}

	public void setFmID(long fmID) {
		this.fmID = fmID;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public long getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(long sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public String getSizeDesc() {
		return sizeDesc;
	}

	public void setSizeDesc(String sizeDesc) {
		this.sizeDesc = sizeDesc;
	}

}
