/*
 * Describes one item for stockroom shipping: its primary and secondary ids, product code and
 * description, size description, and a flag telling whether stockroom shipping scans are
 * contained. Everything is stored as given; nothing is looked up or checked.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTOStockroomShippingDetails.
 */
public class DTOStockroomShippingDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so an instance filled without calling setContainingStockroomShippingScans
	 * reports that no scans are contained.
	 */
	private boolean containingStockroomShippingScans;
	/**
	 * The primary and secondary ids are kept as strings, not numbers, so leading zeros and letters
	 * stay exactly as given.
	 */
	private String primaryID;
	private String productCode;
	private String productDescription;
	private String secondaryID;
	private String sizeDescription;

	public boolean isContainingStockroomShippingScans() {
		return containingStockroomShippingScans;
	}

	public void setContainingStockroomShippingScans(boolean containingStockroomShippingScans) {
		this.containingStockroomShippingScans = containingStockroomShippingScans;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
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

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

}
