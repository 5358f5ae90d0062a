/*
 * Holds one price for a standard inventory of a contract, with the date it starts from. It
 * implements IPOChild and IPOPrice, which lets code working through those types handle it. The
 * price reads 0.0 and the date and inventory read null until set.
 */
package obvatia.bl.contract;

import obvatia.bl.garment.IPOPrice;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a ContractDefWearInvPrice.
 */
public class ContractDefWearInvPrice extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private double price;
	/**
	 * No end date is kept, so the period of one price is not bounded here; nothing orders several
	 * prices by this date.
	 */
	private Date startDate;
	/**
	 * Held as an object reference, not an ID; it stays null until setContractStdInventory is
	 * called.
	 */
	private ContractStdInventory contractStdInventory;

	public ContractDefWearInvPrice() {
	}

	public ContractDefWearInvPrice(long id) {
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

	public ContractStdInventory getContractStdInventory() {
		return contractStdInventory;
	}

	public void setContractStdInventory(ContractStdInventory contractStdInventory) {
		this.contractStdInventory = contractStdInventory;
	}

}
