/*
 * Holds one default price for a contract's wearer function, with the date it starts from. It
 * implements IPOChild and IPOPrice, which lets code working through those types handle it. The
 * price reads 0.0 and the date and function read null until set.
 */
package obvatia.bl.contract;

import obvatia.bl.garment.IPOPrice;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a ContractDefWearerPrice.
 */
public class ContractDefWearerPrice extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private double price;
	/**
	 * No end date is kept, so how long one price lasts is not fixed here; nothing orders several
	 * prices by this date.
	 */
	private Date startDate;
	/**
	 * Held as an object reference, not an ID; it stays null until setContractWearerFunction is
	 * called.
	 */
	private ContractWearerFunction contractWearerFunction;

	public ContractDefWearerPrice() {
	}

	public ContractDefWearerPrice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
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

	public ContractWearerFunction getContractWearerFunction() {
		return contractWearerFunction;
	}

	public void setContractWearerFunction(ContractWearerFunction contractWearerFunction) {
		this.contractWearerFunction = contractWearerFunction;
	}

}
