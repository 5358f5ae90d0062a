package obvatia.bl.garment;

/**
 * A price record in force on a date (label layout, stock charge, default wearer prices): what
 * the invoice lines read from it is its price.
 */
public interface IPOPrice {

	public double getPrice();

	public void setPrice(double price);

	/**
	 * The date from which the price is in force.
	 */
	public void setStartDate(java.sql.Date startDate);
}
