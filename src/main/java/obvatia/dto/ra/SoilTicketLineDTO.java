/*
 * Holds a line id, a product id, a size definition id and a quantity as read-write properties.
 */
package obvatia.dto.ra;


/**
 * A soil ticket line of a stop, for the Route Assistant.
 */
public class SoilTicketLineDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long productID;
	private long sizeDefinitionID;
	/**
	 * A double, so fractional quantities such as 2.5 are allowed, unlike the int quantity of
	 * ProductCountsDTO; nothing here rejects negatives.
	 */
	private double quantity;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

}
