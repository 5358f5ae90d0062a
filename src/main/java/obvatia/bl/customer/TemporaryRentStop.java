/*
 * Holds a temporary rent stop on one standard delivery line, with the period kept both as start
 * and end dates and as year, week and combined year-week numbers. It has the same period fields as
 * TemporaryDeliveryStop but none of its mode flags or return week, and each field is set
 * independently with no derivation or ordering check.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: temporary rent stop record, with the fields its persistence delegate reads and writes.
 */
public class TemporaryRentStop extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	/**
	 * Link to the line the stop applies to; setting it does not register the stop on the line.
	 */
	private StandardDeliveryLine standardDeliveryLine;
	private Date startDate;
	private int temporaryStopEndWeek;
	private int temporaryStopEndYear;
	private int temporaryStopEndYearWeek;
	private int temporaryStopStartWeek;
	private int temporaryStopStartYear;
	/**
	 * Set separately from the year and week fields; a caller changing the start must update the
	 * year, the week and this value together to keep them in step.
	 */
	private int temporaryStopStartYearWeek;

	public TemporaryRentStop() {
		super();
	}

	public TemporaryRentStop(long id) {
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

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getTemporaryStopEndWeek() {
		return temporaryStopEndWeek;
	}

	public void setTemporaryStopEndWeek(int temporaryStopEndWeek) {
		this.temporaryStopEndWeek = temporaryStopEndWeek;
	}

	public int getTemporaryStopEndYear() {
		return temporaryStopEndYear;
	}

	public void setTemporaryStopEndYear(int temporaryStopEndYear) {
		this.temporaryStopEndYear = temporaryStopEndYear;
	}

	public int getTemporaryStopEndYearWeek() {
		return temporaryStopEndYearWeek;
	}

	public void setTemporaryStopEndYearWeek(int temporaryStopEndYearWeek) {
		this.temporaryStopEndYearWeek = temporaryStopEndYearWeek;
	}

	public int getTemporaryStopStartWeek() {
		return temporaryStopStartWeek;
	}

	public void setTemporaryStopStartWeek(int temporaryStopStartWeek) {
		this.temporaryStopStartWeek = temporaryStopStartWeek;
	}

	public int getTemporaryStopStartYear() {
		return temporaryStopStartYear;
	}

	public void setTemporaryStopStartYear(int temporaryStopStartYear) {
		this.temporaryStopStartYear = temporaryStopStartYear;
	}

	public int getTemporaryStopStartYearWeek() {
		return temporaryStopStartYearWeek;
	}

	public void setTemporaryStopStartYearWeek(int temporaryStopStartYearWeek) {
		this.temporaryStopStartYearWeek = temporaryStopStartYearWeek;
	}

}
