/*
 * Keys a price by three IDs, for a consumption point, a product and a size definition, and records
 * a currency ID beside it. All members are plain accessors.
 */
package obvatia.dto.ra;


/**
 * A product of a consumption point with its price, for the Route Assistant.
 */
public class ConsumpPointProdDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long consumptionPointID;
	private long productID;
	private long sizeDefinitionID;
	/**
	 * A double, so amounts are binary floating point. For example, 0.1 plus 0.2 gives
	 * 0.30000000000000004, not 0.3.
	 */
	private double price;
	/**
	 * Only the currency's ID is kept; price itself carries no currency.
	 */
	private long currencyID;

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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getCurrencyID() {
		return currencyID;
	}

	public void setCurrencyID(long currencyID) {
		this.currencyID = currencyID;
	}

}
