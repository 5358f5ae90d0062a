/*
 * Holds a month number, a year and that month's start and end dates. Constructors can fill the
 * month alone, the month and year, or all four values. The widest constructor delegates to the
 * year-and-month one before setting the dates.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer month record, with the fields its persistence delegate reads and writes.
 */
public class CustomerMonth extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	private int month;
	private Date startDate;

	public CustomerMonth() {
		super();
	}

	public CustomerMonth(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public CustomerMonth(int month) {
		super(month);
		this.month = month;
	}

	public CustomerMonth(int year, int month) {
		super(month);
		this.year = year;
		this.month = month;
	}

	public CustomerMonth(int year, int month, Date startDate, Date endDate) {
		this(year, month);
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Declared after the constructors but with no initializer, so it stays 0 until a constructor
	 * or setYear assigns it. The single-int constructor never assigns it.
	 */
	private int year;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
