/*
 * Persistent rent stop for a customer, marked as an IPOChild, given as a start week and year, an
 * end week and year, a number of weeks and a one-character dbFlag.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a TemporaryGarmentRentStop.
 */
public class TemporaryGarmentRentStop extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * A char that holds the zero character until set, since fillDefaultValues assigns nothing.
	 */
	private char dbFlag;
	private int endWeek;
	private int endYear;
	/**
	 * Stored independently of the start and end fields; nothing here derives it from them or
	 * checks it, so a caller that changes the range must keep it in step.
	 */
	private int numberWeeks;
	private int startWeek;
	private int startYear;

	public TemporaryGarmentRentStop() {
	}

	public TemporaryGarmentRentStop(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public int getNumberWeeks() {
		return numberWeeks;
	}

	public void setNumberWeeks(int numberWeeks) {
		this.numberWeeks = numberWeeks;
	}

	public int getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

}
