/*
 * Holds one entry of a consumption point's product list: its own id, the distribution point,
 * product, size definition and finishing method ids, and a standard quantity.
 */
package obvatia.dto.la;


/**
 * A product of a consumption point's product list (PLPD), for the Linen Assistant.
 */
public class LAProductsPerDistributionPointDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long distributionPointID;
	private long productID;
	/**
	 * The reference ids are primitives, so a missing size definition or finishing method can show
	 * only as 0, never as null.
	 */
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * A double, unlike the int delivery quantities in the count transaction, so a fractional value
	 * such as 2.5 is kept exactly as set.
	 */
	private double standardQuantity;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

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

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public double getStandardQuantity() {
		return standardQuantity;
	}

	public void setStandardQuantity(double standardQuantity) {
		this.standardQuantity = standardQuantity;
	}

}
