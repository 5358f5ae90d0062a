/*
 * Maps TEMPORARYDELIVERYSTOP rows to TemporaryDeliveryStop objects and back, and turns the stops
 * of a customer's delivery lines into the days they cover within a date range. The constructor
 * fills the SQL texts that PersistenceDelegate runs. readDataIntoObject reads columns in the order
 * of COLUMNS, and bindFields binds values in the order of the STORE set list, so these must change
 * together. The WS methods find a stop by its delivery line and start date rather than by id, and
 * storeWS uses that lookup to choose between create and store.
 * allDatesForTemporaryDeliveryStopForRent expands week, year-week and date-range stops into days
 * through addClipped.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.StandardDeliveryLine;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for TEMPORARYDELIVERYSTOP rows (temporary delivery stop): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDTemporaryDeliveryStop extends PersistenceDelegate<TemporaryDeliveryStop> implements IPDTemporaryDeliveryStop {

	/**
	 * The select list shared by LOAD, getCollection and select; any condition given to select must
	 * use alias T.
	 */
	private static final String COLUMNS = "T.TEMPORARYDELIVERYSTOP_ID, T.ENDDATE, T.STANDARDDELIVERYLINE_ID, T.STARTDATE, T.TEMPRENTSTOPWEEK, T.TEMPRENTSTOPYEARWEEK, T.TEMPSTOPRENTFORDATE, T.TEMPORARYSTOPENDWEEK, T.TEMPORARYSTOPENDYEAR, T.TEMPORARYSTOPENDYEARWEEK, T.TEMPORARYSTOPSTARTWEEK, T.TEMPORARYSTOPSTARTYEAR, T.TEMPORARYSTOPSTARTYEARWEEK, T.YEARLYSTOPRETURNWEEK, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDTemporaryDeliveryStop() {
		ID_TABLE = "TEMPORARYDELIVERYSTOP";
		// getParams(16) must match the 16 listed columns: the id plus the 15 values bindFields
		// binds.
		CREATE = "insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, ENDDATE, STANDARDDELIVERYLINE_ID, STARTDATE, TEMPRENTSTOPWEEK, TEMPRENTSTOPYEARWEEK, TEMPSTOPRENTFORDATE, TEMPORARYSTOPENDWEEK, TEMPORARYSTOPENDYEAR, TEMPORARYSTOPENDYEARWEEK, TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPSTARTYEAR, TEMPORARYSTOPSTARTYEARWEEK, YEARLYSTOPRETURNWEEK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(16) + ")";
		// The 15 set columns follow bindFields' order, and the id is the last placeholder.
		STORE = "update TEMPORARYDELIVERYSTOP set ENDDATE = ?, STANDARDDELIVERYLINE_ID = ?, STARTDATE = ?, TEMPRENTSTOPWEEK = ?, TEMPRENTSTOPYEARWEEK = ?, TEMPSTOPRENTFORDATE = ?, TEMPORARYSTOPENDWEEK = ?, TEMPORARYSTOPENDYEAR = ?, TEMPORARYSTOPENDYEARWEEK = ?, TEMPORARYSTOPSTARTWEEK = ?, TEMPORARYSTOPSTARTYEAR = ?, TEMPORARYSTOPSTARTYEARWEEK = ?, YEARLYSTOPRETURNWEEK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TEMPORARYDELIVERYSTOP_ID = ?";
		REMOVE = "delete from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ?";
		LOAD = "select " + COLUMNS + " from TEMPORARYDELIVERYSTOP T where T.TEMPORARYDELIVERYSTOP_ID = ?";
		// for update locks the row while SYSTEMUSER_ID and TIMESTAMP are read, so they cannot
		// change until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, TemporaryDeliveryStop po, int i) throws SQLException {
		// Reading starts at index i, so these columns can sit after others in a joined select;
		// from i = 1 the 16 columns are read as 1 to 16 and 17 is returned.
		po.setID(rs.getLong(i++));
		po.setEndDate(rs.getDate(i++));
		long standardDeliveryLineID = rs.getLong(i++);
		// getLong gives 0 for SQL NULL, so wasNull is what tells a missing line apart from id 0; a
		// present id becomes a StandardDeliveryLine holding only that id.
		po.setStandardDeliveryLine(rs.wasNull() ? null : new StandardDeliveryLine(standardDeliveryLineID));
		po.setStartDate(rs.getDate(i++));
		// Flag columns hold 1 for true; any other value, and NULL (read as 0), gives false.
		po.setTempRentStopWeek(rs.getInt(i++) == 1);
		po.setTempRentStopYearWeek(rs.getInt(i++) == 1);
		po.setTempStopRentForDate(rs.getInt(i++) == 1);
		// Week and year numbers are read as plain ints, so NULL becomes 0, which
		// allDatesForTemporaryDeliveryStopForRent treats as unset.
		po.setTemporaryStopEndWeek(rs.getInt(i++));
		po.setTemporaryStopEndYear(rs.getInt(i++));
		po.setTemporaryStopEndYearWeek(rs.getInt(i++));
		po.setTemporaryStopStartWeek(rs.getInt(i++));
		po.setTemporaryStopStartYear(rs.getInt(i++));
		po.setTemporaryStopStartYearWeek(rs.getInt(i++));
		po.setYearlyStopReturnWeek(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, TemporaryDeliveryStop po, long sysUserID, int i) throws SQLException {
		// From i = 1 this fills 1 to 15 and returns 16, the place of the id in STORE.
		stmt.setDate(i++, po.getEndDate());
		// A missing line is written as NULL rather than dereferenced.
		if (po.getStandardDeliveryLine() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getStandardDeliveryLine().getID());
		}
		stmt.setDate(i++, po.getStartDate());
		// true is stored as 1 and false as 0, the form readDataIntoObject reads back.
		stmt.setInt(i++, po.getTempRentStopWeek() ? 1 : 0);
		stmt.setInt(i++, po.getTempRentStopYearWeek() ? 1 : 0);
		stmt.setInt(i++, po.getTempStopRentForDate() ? 1 : 0);
		stmt.setInt(i++, po.getTemporaryStopEndWeek());
		stmt.setInt(i++, po.getTemporaryStopEndYear());
		stmt.setInt(i++, po.getTemporaryStopEndYearWeek());
		stmt.setInt(i++, po.getTemporaryStopStartWeek());
		stmt.setInt(i++, po.getTemporaryStopStartYear());
		stmt.setInt(i++, po.getTemporaryStopStartYearWeek());
		stmt.setInt(i++, po.getYearlyStopReturnWeek());
		// The row records the acting user passed in, not the one held in po, and the current time
		// as its timestamp; the timestamp po holds is not written.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<TemporaryDeliveryStop> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no criteria the condition stays null and nothing is added, so every row is
		// returned.
		String where = sc == null ? null : getSQLWhere(sc);
		// 0=0 lets the optional condition always be joined with " and "; rows come ordered by id.
		return rows("select " + COLUMNS + " from TEMPORARYDELIVERYSTOP T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.TEMPORARYDELIVERYSTOP_ID", sc, rs -> {
			TemporaryDeliveryStop po = new TemporaryDeliveryStop();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<TemporaryDeliveryStop> select(String where, Object... params) throws ServerArchipelException {
		// where goes into the SQL as text, so values must be passed in params against ?
		// placeholders, bound in the order given.
		return rows("select " + COLUMNS + " from TEMPORARYDELIVERYSTOP T where " + where + " order by T.TEMPORARYDELIVERYSTOP_ID", rs -> {
			TemporaryDeliveryStop po = new TemporaryDeliveryStop();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
	public ArrayList<TemporaryDeliveryStop> loadAll(long standardDeliveryLineID) throws ServerArchipelException {
		// All stops of one standard delivery line, in id order; none gives an empty list.
		return select("T.STANDARDDELIVERYLINE_ID = ?", standardDeliveryLineID);
	}

	public TemporaryDeliveryStop getTemporaryDeliveryStopForWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
		// Matches by line id and start date, not by the stop's own id, so tds needs no id but must
		// have a standard delivery line, or getID on null throws a NullPointerException; if
		// several rows match, the lowest id wins.
		ArrayList<TemporaryDeliveryStop> found = select("T.STANDARDDELIVERYLINE_ID = ? and T.STARTDATE = ?", tds.getStandardDeliveryLine().getID(), tds.getStartDate());
		return found.isEmpty() ? null : found.get(0);
	}

	public void removeWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
		// When no stop matches, nothing is removed and no error is raised.
		TemporaryDeliveryStop dbTds = getTemporaryDeliveryStopForWS(tds);
		if (dbTds != null) {
			remove(dbTds.getID());
		}
	}

	public void storeWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
		TemporaryDeliveryStop dbTds = getTemporaryDeliveryStopForWS(tds);
		if (dbTds == null) {
			create(tds);
		} else {
			// The found row's id and timestamp go into tds, so store updates that row rather than
			// inserting a second stop with the same line and start date.
			tds.setID(dbTds.getID());
			tds.setTimestamp(dbTds.getTimestamp());
			store(tds);
		}
	}

	public ArrayList allDatesForTemporaryDeliveryStopForRent(long customerID, long productID, long sizeDefID, long finMethID, long dipID, Date startDate,
			Date endDate) throws ServerArchipelException {
		// The stops of the customer's standard delivery lines for that product, size and finishing
		// method at that distribution point, on lines active in the range.
		ArrayList<TemporaryDeliveryStop> stops = select("T.STANDARDDELIVERYLINE_ID in (select SDL.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE SDL,"
				+ " PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ? and PLPDP.PRODUCT_ID = ?"
				+ " and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ? and PLPDP.DISTRIBUTIONPOINT_ID = ?"
				+ " and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?) and SDL.DATEACTIVE <= ?)",
				customerID, productID, sizeDefID, finMethID, dipID, startDate, endDate);
		// Days from every matching stop go into one list with no removal of duplicates, so a day
		// covered by two stops, or by two forms of one stop, appears twice.
		ArrayList helperDates = new ArrayList();
		for (TemporaryDeliveryStop stop : stops) {
			Date first = null;
			Date last = null;
			// Both weeks must be above 0; 0, which is also what a NULL column reads as, means this
			// form is not used.
			if (stop.getTemporaryStopStartWeek() > 0 && stop.getTemporaryStopEndWeek() > 0) {
				// Week-only stops recur every year; a start week after the end week runs into the next year.
				for (int year = ABSDateUtils.getYearNumber(startDate) - 1; year <= ABSDateUtils.getYearNumber(endDate); year++) {
					// Starting one year before the range's first year catches a stop that began
					// the year before and runs into the range: with a range inside year Y, weeks
					// 50 to 3 are tried from Y-1 (ending in week 3 of Y) and from Y (ending in
					// Y+1), and addClipped keeps only the overlapping days.
					first = ABSDateUtils.getDateFromYearWeekDay(year, stop.getTemporaryStopStartWeek(), ABSCalendar.getInstance().getFirstDayOfWeek());
					// Start week 10 with end week 20 ends in the same year; start week 50 with end
					// week 3 ends in the following year.
					int endYear = stop.getTemporaryStopStartWeek() <= stop.getTemporaryStopEndWeek() ? year : year + 1;
					// The end is the last day of the end week, so the whole week is covered.
					last = ABSDateUtils.getDateFromYearWeekDay(endYear, stop.getTemporaryStopEndWeek(), ABSDateUtils.getLastDayOfWeek());
					addClipped(helperDates, first, last, startDate, endDate);
				}
			}
			// A stop for fixed year-weeks needs all four numbers set; it is taken once, not
			// repeated per year.
			if (stop.getTemporaryStopStartYear() > 0 && stop.getTemporaryStopStartYearWeek() > 0 && stop.getTemporaryStopEndYear() > 0
					&& stop.getTemporaryStopEndYearWeek() > 0) {
				first = ABSDateUtils.getDateFromYearWeekDay(stop.getTemporaryStopStartYear(), stop.getTemporaryStopStartYearWeek(),
						ABSCalendar.getInstance().getFirstDayOfWeek());
				last = ABSDateUtils.getDateFromYearWeekDay(stop.getTemporaryStopEndYear(), stop.getTemporaryStopEndYearWeek(), ABSDateUtils.getLastDayOfWeek());
				addClipped(helperDates, first, last, startDate, endDate);
			}
			// A stop given by plain dates is used only when both dates are present.
			if (stop.getStartDate() != null && stop.getEndDate() != null) {
				addClipped(helperDates, stop.getStartDate(), stop.getEndDate(), startDate, endDate);
			}
		}
		return helperDates;
	}

	/** Adds the days of first..last that lie within startDate..endDate. */
	private static void addClipped(ArrayList helperDates, Date first, Date last, Date startDate, Date endDate) {
		// Skips a period that starts after the range ends or ends before it starts: with a range
		// of days 10 to 20, a period of days 21 to 25 adds nothing.
		if (ABSDateUtils.compareSQLDates(endDate, first) < 0 || ABSDateUtils.compareSQLDates(last, startDate) < 0) {
			return;
		}
		// Trims the period to the range: days 5 to 12 in a range of 10 to 20 become 10 to 12.
		if (ABSDateUtils.compareSQLDates(first, startDate) < 0) {
			first = startDate;
		}
		if (ABSDateUtils.compareSQLDates(endDate, last) < 0) {
			last = endDate;
		}
		helperDates.addAll(calculateAllDatesInPeriodToString(first, last));
	}
}
