/*
 * Persistent row that holds a counter, a day total and the date they belong to. The fields are
 * plain values with no arithmetic in this class.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CountInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long dayTotal;
	private long counter;
	/**
	 * Uses java.sql.Date, so the value carries a calendar day and no time of day.
	 */
	private Date countDate;

	public CountInfo() {
	}

	public CountInfo(long id) {
		setID(id);
	}

	public long getDayTotal() {
		return dayTotal;
	}

	public void setDayTotal(long dayTotal) {
		this.dayTotal = dayTotal;
	}

	public long getCounter() {
		return counter;
	}

	public void setCounter(long counter) {
		this.counter = counter;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

}
