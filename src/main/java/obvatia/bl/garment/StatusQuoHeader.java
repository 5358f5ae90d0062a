/*
 * Holds one status quo header record: its year, week, date and type, plus a processing business
 * unit kept both as an id and as an object. It only stores values, and every setter accepts any
 * value without checks.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a StatusQuoHeader.
 */
public class StatusQuoHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StatusQuoHeader() {
	}

	/**
	 * Gives a record for an existing id; every other field stays at 0 or null until it is set.
	 */
	public StatusQuoHeader(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private int year;
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	private int week;
	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	private Date statusQuoDate;
	public Date getStatusQuoDate() {
		return statusQuoDate;
	}

	public void setStatusQuoDate(Date statusQuoDate) {
		this.statusQuoDate = statusQuoDate;
	}

	private int statusQuoType;
	public int getStatusQuoType() {
		return statusQuoType;
	}

	public void setStatusQuoType(int statusQuoType) {
		this.statusQuoType = statusQuoType;
	}

	/**
	 * Kept apart from processBusinessUnit: setting either one leaves the other unchanged, so
	 * callers must keep the two in step themselves.
	 */
	private long processBusinessUnitID;
	public long getProcessBusinessUnitID() {
		return processBusinessUnitID;
	}

	public void setProcessBusinessUnitID(long processBusinessUnitID) {
		this.processBusinessUnitID = processBusinessUnitID;
	}

	private obvatia.bl.plant.BusinessUnit processBusinessUnit;
	public obvatia.bl.plant.BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(obvatia.bl.plant.BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

}
