/*
 * Keys a delivered quantity by consumption point, product and size definition IDs plus a delivery
 * date. All members are plain accessors.
 */
package obvatia.dto.ra;


/**
 * A delivered quantity of a consumption point product, for the Route Assistant.
 */
public class ConsumpPointProdDelDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long consumptionPointID;
	private long productID;
	private long sizeDefinitionID;
	/**
	 * A date held as a plain long. The class fixes no unit or epoch, so whoever writes and reads
	 * it must use the same convention.
	 */
	private long deliveryDate;
	/**
	 * A double, so fractional quantities such as 2.5 are stored as given, with no range check.
	 */
	private double quantity;

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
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

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

}
