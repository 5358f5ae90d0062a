/*
 * Describes one item by its numeric unique item id, its product, size and related customer ids, a
 * status, a weight and two text id codes, as read-write properties with no checks.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a MatIDDTO.
 */
public class MatIDDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uniqueItemID;
	private String secondaryIdCode;
	private long productID;
	private long sizeID;
	private long relatedCustomerID;
	/**
	 * A plain int with no allowed values set here; 0 until set.
	 */
	private int status;
	/**
	 * A binary double, so a weight such as 0.1 is stored only approximately; nothing here fixes
	 * its unit or rejects negatives.
	 */
	private double weight;
	private String idCode;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getSecondaryIdCode() {
		return secondaryIdCode;
	}

	public void setSecondaryIdCode(String secondaryIdCode) {
		this.secondaryIdCode = secondaryIdCode;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public long getRelatedCustomerID() {
		return relatedCustomerID;
	}

	public void setRelatedCustomerID(long relatedCustomerID) {
		this.relatedCustomerID = relatedCustomerID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

}
