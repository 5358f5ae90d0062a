package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

import java.sql.Date;

/**
 * A price of a contract (table CONTRACTPRICE) of a price type and category, in force from its start
 * date (PricesHelper lists them per contract, price type and category).
 */
public class ContractPrice extends PersistentObject implements IPOPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * The contract is held as an object, null until set.
	 */
	private Contract contract;
	/**
	 * priceType and category are plain ints with no check here. Both are 0 on a new object.
	 */
	private int priceType;
	private int category;
	private double price;
	/**
	 * Null until set. Nothing here stops two prices of the same contract, type and category from
	 * having the same start date.
	 */
	private Date startDate;

	public ContractPrice() {
	}

	public ContractPrice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
