/*
 * Reads and writes a customer's delivery schemes, together with the related delivery-day and
 * route-stop rows. Scheme rows go through the PDPOChild base: write binds both the insert and the
 * update, getParentID supplies the customer as the parent, and read turns each joined
 * CUSTOMERDELIVERYSCHEME and DELIVERYSCHEME row into an object. Most other methods run one-off
 * statements through select, ids and execute, keyed by customer and often by scheme or day number.
 * The per-day and allowed-scheme lookups share the params helper to keep bind values in step with
 * optional conditions, and the storing and deleting methods combine statements over more than one
 * table.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the delivery schemes of customers.
 *
 * CUSTOMERDELIVERYSCHEME holds one row per customer, delivery scheme and day of the week (DAY_ID
 * 1 = Monday .. 7 = Sunday), with the delivering plant and the date it applies from.
 * CUSTOMERDELIVERYDAY holds the customer's delivery days per type of merchandise (1 linen,
 * 2 garments) and scheme, BILLINGDAY = 1 marking the days the customer is billed on. Route stops
 * (ROUTESTOP of a ROUTE with its DRIVINGDAY_ID) serve a customer for a scheme.
 *
 * The ids that callers name customerDeliveryAddressId, crAddressId or plpcId are the customer's id:
 * schemes and days are kept per customer.
 */
@Repository
@Scope("prototype")
public class PDCustomerDeliveryScheme extends PDPOChild<CustomerDeliveryScheme> implements IPDCustomerDeliveryScheme {

	/**
	 * read takes positions 1 to 10 of this list by number; CODE and FREQUENCY come from the
	 * left-joined scheme, so they are NULL when no scheme row matches.
	 */
	private static final String COLUMNS = "CDS.CUSTOMERDELIVERYSCHEME_ID, CDS.CUSTOMER_ID, CDS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, CDS.DAY_ID, CDS.PLANT_ID,"
			+ " CDS.VALIDFROM, CDS.SYSTEMUSER_ID, CDS.TIMESTAMP";

	/**
	 * The left join keeps rows whose DELIVERYSCHEME_ID has no DELIVERYSCHEME row, for instance
	 * rows written with 0.
	 */
	private static final String FROM = " from CUSTOMERDELIVERYSCHEME CDS left join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID";

	public PDCustomerDeliveryScheme() {
		// The insert takes the id first, then 7 columns; the update takes the same 7 columns, then
		// the id. write binds in exactly these two orders.
		super("insert into CUSTOMERDELIVERYSCHEME (CUSTOMERDELIVERYSCHEME_ID, CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID, VALIDFROM, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (" + getParams(8) + ")",
				"update CUSTOMERDELIVERYSCHEME set CUSTOMER_ID = ?, DELIVERYSCHEME_ID = ?, DAY_ID = ?, PLANT_ID = ?, VALIDFROM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where CUSTOMERDELIVERYSCHEME_ID = ?",
				"delete from CUSTOMERDELIVERYSCHEME where CUSTOMERDELIVERYSCHEME_ID = ?");
		LOAD = "select " + COLUMNS + FROM + " where CDS.CUSTOMERDELIVERYSCHEME_ID = ?";
		// REMOVE_ALL deletes by customer, which is the parent id that getParentID returns.
		REMOVE_ALL = "delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ?";
	}

	// ------------------------------------------------------------------ rows

	private static CustomerDeliveryScheme read(ResultSet rs) throws SQLException {
		// The column numbers are fixed to the order of COLUMNS.
		CustomerDeliveryScheme cds = new CustomerDeliveryScheme(rs.getLong(1));
		cds.setCustomer(new Customer(rs.getLong(2)));
		DeliveryScheme ds = new DeliveryScheme(rs.getLong(3));
		ds.setCode(rs.getString(4));
		ds.setFrequency(rs.getInt(5));
		cds.setDeliveryScheme(ds);
		// Code and frequency are copied onto the scheme row itself, where getErrorMessage and
		// frequencyRank read them; with no matching scheme they are null and 0.
		cds.setCode(ds.getCode());
		cds.setFrequency(ds.getFrequency());
		// A Day is built for every row, including day 0, with no NULL check.
		cds.setDay(new Day(rs.getLong(6)));
		cds.setPlantID(rs.getLong(7));
		cds.setValidFrom(rs.getDate(8));
		cds.setSystemUserID(rs.getLong(9));
		cds.setTimestamp(rs.getTimestamp(10));
		return cds;
	}

	private ArrayList<CustomerDeliveryScheme> select(String where, Object... params) throws ServerArchipelException {
		// Ordering by customer, scheme id and day is what the later stable sort and first-wins
		// dedup fall back on for ties.
		return rows("select " + COLUMNS + FROM + " where " + where + " order by CDS.CUSTOMER_ID, CDS.DELIVERYSCHEME_ID, CDS.DAY_ID", rs -> read(rs), params);
	}

	private boolean exists(String sql, Object... params) throws ServerArchipelException {
		// Any returned row counts, so the query only needs to select something per match.
		return !ids(sql, params).isEmpty();
	}

	private static ArrayList<Day> days(List<Long> ids) {
		ArrayList<Day> out = new ArrayList<Day>();
		for (long id : ids) {
			out.add(new Day(id));
		}
		return out;
	}

	/**
	 * One method serves both insert and update, because the two statements differ only in where
	 * the id goes: first for create, last for store. On create it draws a new id, sets it on cds
	 * and returns it; on store it returns 0.
	 */
	private long write(PreparedStatement stmt, long parentID, CustomerDeliveryScheme cds, long sysUserID, boolean create) throws SQLException {
		int i = 1;
		long id = 0;
		if (create) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CUSTOMERDELIVERYSCHEME");
			} catch (Exception e) {
				// Any failure while drawing the id surfaces as an SQLException with the bundle's
				// message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			cds.setID(id);
			stmt.setLong(i++, id);
		}
		// CUSTOMER_ID is the parentID passed in, not cds.getCustomer().
		stmt.setLong(i++, parentID);
		// A missing scheme or day is written as 0, not as NULL.
		stmt.setLong(i++, cds.getDeliveryScheme() == null ? 0 : cds.getDeliveryScheme().getID());
		stmt.setLong(i++, cds.getDay() == null ? 0 : cds.getDay().getID());
		stmt.setLong(i++, cds.getPlantID());
		stmt.setDate(i++, cds.getValidFrom());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if (!create) {
			stmt.setLong(i++, cds.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that hits no row raises an SQLException whose vendor code is
		// ExceptionHandlerServer.NO_DATA_FOUND; an insert is not checked.
		if (!create && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerDeliveryScheme po, long sysUserID) throws Exception {
		return write(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerDeliveryScheme po, long sysUserID) throws Exception {
		write(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		CustomerDeliveryScheme cds = (CustomerDeliveryScheme) po;
		// 0 when the scheme row has no customer.
		return cds.getCustomer() == null ? 0 : cds.getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		CustomerDeliveryScheme cds = (CustomerDeliveryScheme) po;
		// Example: code A on day 3 gives the bundle text followed by " A/3"; without a day, the
		// part after the slash is empty.
		return getResourceBundle().getString("msgCustomerDeliveryScheme") + " " + cds.getCode() + "/" + (cds.getDay() == null ? "" : cds.getDay().getID());
	}

	@Override
	public ArrayList<CustomerDeliveryScheme> loadAll(long customerId) throws ServerArchipelException {
		return select("CDS.CUSTOMER_ID = ?", customerId);
	}

	// ------------------------------------------------------------------ loading

	public ArrayList loadAll(long customerId, boolean all) throws ServerArchipelException {
		// With all false, only the rows in force now remain: VALIDFROM empty or not after the
		// current time.
		return all ? loadAll(customerId) : select("CDS.CUSTOMER_ID = ? and (CDS.VALIDFROM is null or CDS.VALIDFROM <= ?)", customerId, today());
	}

	/**
	 * A businessUnitId of 0 or less ignores the unit; otherwise rows are limited to the unit's
	 * plant. The two arrays match the placeholders with and without the date condition.
	 */
	public ArrayList loadAll(long customerId, boolean all, int businessUnitId) throws ServerArchipelException {
		if (businessUnitId <= 0) {
			return loadAll(customerId, all);
		}
		return select("CDS.CUSTOMER_ID = ? and CDS.PLANT_ID = (select BU.PLANT_ID from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = ?)"
				+ (all ? "" : " and (CDS.VALIDFROM is null or CDS.VALIDFROM <= ?)"), all ? new Object[] { customerId, businessUnitId }
						: new Object[] { customerId, businessUnitId, today() });
	}

	public ArrayList loadAllInfo(long customerId) throws ServerArchipelException {
		return loadAll(customerId);
	}

	/**
	 * The flag is inverted: active true passes all = false, so only the rows in force today come
	 * back.
	 */
	public ArrayList loadAllInfo(long customerId, boolean active) throws ServerArchipelException {
		return loadAll(customerId, !active);
	}

	/**
	 * active false returns every row and ignores validFrom; active true filters on validFrom, or
	 * on today when validFrom is null.
	 */
	public ArrayList loadAllInfo(long customerId, boolean active, Date validFrom) throws ServerArchipelException {
		if (!active) {
			return loadAll(customerId);
		}
		return select("CDS.CUSTOMER_ID = ? and (CDS.VALIDFROM is null or CDS.VALIDFROM <= ?)", customerId, validFrom == null ? today() : validFrom);
	}

	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	public ArrayList<Day> loadAllDeliveryDays(long customerId, long deliverySchemeId) throws ServerArchipelException {
		// Distinct day numbers in ascending order, each turned into a Day that carries only its
		// id.
		return days(ids("select distinct DAY_ID from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ? order by DAY_ID", customerId,
				deliverySchemeId));
	}

	public ArrayList<Day> loadAllDeliveryDays(long customerId) throws ServerArchipelException {
		return days(ids("select distinct DAY_ID from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? order by DAY_ID", customerId));
	}

	public List<Day> getCustomerGarmentDeliveryDaysForSimulateInscan(long customerId) throws ServerArchipelException {
		// Reads CUSTOMERDELIVERYDAY rather than the scheme rows, limited to merchandise type 2.
		return days(ids("select distinct DAY_ID from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = 2 order by DAY_ID", customerId));
	}

	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerId, long validFromLong) throws ServerArchipelException {
		return getCustomerDeliverySchemePerWeek(customerId, validFromLong, false);
	}

	/** The customer's schemes in force on the date (ms since epoch) for each day of the week. */
	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerId, long validFrom, boolean allowOverwriteContingent)
			throws ServerArchipelException {
		CustomerDeliverySchemePerWeek week = new CustomerDeliverySchemePerWeek();
		week.setCustomerID(customerId);
		// A validFrom of 0 or less means today; otherwise it is taken as milliseconds since the
		// epoch.
		Date date = validFrom > 0 ? new Date(validFrom) : today();
		week.setValidFrom(date);
		// The list holds the in-force rows of all days together, in select order.
		week.setSchemes(select("CDS.CUSTOMER_ID = ? and (CDS.VALIDFROM is null or CDS.VALIDFROM <= ?)", customerId, date));
		return week;
	}

	public CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long customerId, long dayOfWeek, long deliveryScheme) throws ServerArchipelException {
		// With several matching rows, such as rows for other plants or start dates, the first one
		// returned is used.
		ArrayList<CustomerDeliveryScheme> al = select("CDS.CUSTOMER_ID = ? and CDS.DAY_ID = ? and CDS.DELIVERYSCHEME_ID = ?", customerId, dayOfWeek, deliveryScheme);
		return al.isEmpty() ? null : al.get(0);
	}

	public ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerId, int dayId, boolean allCustomerDS) throws ServerArchipelException {
		return getCustomerDeliverySchemeForDay(customerId, dayId, allCustomerDS, -1);
	}

	/** The schemes of the customer on the day (all days when allCustomerDS), optionally of one plant, highest frequency first. */
	public ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerId, int dayId, boolean allCustomerDS, long plantId)
			throws ServerArchipelException {
		ArrayList<DeliveryScheme> out = new ArrayList<DeliveryScheme>();
		List<Long> seen = new ArrayList<Long>();
		// params drops nulls, so the array holds exactly the values for the conditions appended:
		// the customer always, the day only when allCustomerDS is false, the plant only when it is
		// above 0. Example: allCustomerDS true with plant 5 binds the customer, then 5.
		ArrayList<CustomerDeliveryScheme> rows = select("CDS.CUSTOMER_ID = ?" + (allCustomerDS ? "" : " and CDS.DAY_ID = ?") + (plantId > 0 ? " and CDS.PLANT_ID = ?" : ""),
				params(customerId, allCustomerDS ? null : (Object) dayId, plantId > 0 ? (Object) plantId : null));
		// List.sort is stable, so schemes of equal rank keep the select order by scheme id.
		// Example: frequencies 2, 0 and 4 rank as 2, 1 and 4, which sorts them to 0, 2, 4.
		rows.sort((a, b) -> Integer.compare(frequencyRank(a), frequencyRank(b)));
		for (CustomerDeliveryScheme cds : rows) {
			// The first row per scheme id wins, so the output follows the ranked order with each
			// scheme once.
			if (!seen.contains(cds.getDeliveryScheme().getID())) {
				seen.add(cds.getDeliveryScheme().getID());
				out.add(cds.getDeliveryScheme());
			}
		}
		return out;
	}

	/** Every-week schemes (frequency 0 or 1) first, then by growing number of weeks. */
	private static int frequencyRank(CustomerDeliveryScheme cds) {
		// Negative frequencies also rank as 1.
		return cds.getFrequency() <= 1 ? 1 : cds.getFrequency();
	}

	/**
	 * Suited only to calls where no real bind value is null, since a null is dropped instead of
	 * being bound.
	 */
	private static Object[] params(Object... values) {
		List<Object> out = new ArrayList<Object>();
		for (Object v : values) {
			if (v != null) {
				out.add(v);
			}
		}
		return out.toArray();
	}

	public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerId, int dayId) throws ServerArchipelException {
		// The first scheme of the ranked list for the day; null when the customer has no scheme
		// that day.
		ArrayList<DeliveryScheme> al = getCustomerDeliverySchemeForDay(customerId, dayId, false);
		return al.isEmpty() ? null : al.get(0);
	}

	public ArrayList<DeliveryScheme> getAllowedCustomerDeliverySchemes(long customerId, boolean allCustDeliverySchemes, Date cutOffDate, long plantId)
			throws ServerArchipelException {
		ArrayList<DeliveryScheme> out = new ArrayList<DeliveryScheme>();
		List<Long> seen = new ArrayList<Long>();
		// There is no sort here: schemes appear once each, in the select's scheme id order. The
		// date filter applies unless allCustDeliverySchemes is true; a null cutOffDate means
		// today.
		for (CustomerDeliveryScheme cds : select("CDS.CUSTOMER_ID = ?" + (plantId > 0 ? " and CDS.PLANT_ID = ?" : "")
				+ (allCustDeliverySchemes ? "" : " and (CDS.VALIDFROM is null or CDS.VALIDFROM <= ?)"),
				params(customerId, plantId > 0 ? (Object) plantId : null, allCustDeliverySchemes ? null : (cutOffDate == null ? today() : cutOffDate)))) {
			if (!seen.contains(cds.getDeliveryScheme().getID())) {
				seen.add(cds.getDeliveryScheme().getID());
				out.add(cds.getDeliveryScheme());
			}
		}
		return out;
	}

	public ArrayList getAllDistinctCustomerDeliverySchemes(long customerId) throws ServerArchipelException {
		// Every scheme of the customer over all plants, with no date filter.
		return getAllowedCustomerDeliverySchemes(customerId, true, null, -1);
	}

	public List<Long> getDeliverySchemes(long customerId, long deliverySchemeId, int dayId) throws ServerArchipelException {
		// Ids of the customer's other schemes on the day; the given scheme is excluded.
		return ids("select distinct DELIVERYSCHEME_ID from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DAY_ID = ? and DELIVERYSCHEME_ID <> ?", customerId, dayId,
				deliverySchemeId);
	}

	public String getDeliverySchemeCodeWithHighFreq(long customerId) throws ServerArchipelException {
		// With allCustomerDS true the day 0 is not used, so this is the top-ranked scheme over the
		// whole week; its code is null when no scheme row matches.
		ArrayList<DeliveryScheme> al = getCustomerDeliverySchemeForDay(customerId, 0, true);
		return al.isEmpty() ? null : al.get(0).getCode();
	}

	public long getCustomerDeliverySchemeIDForFrequency(long customerId, long deliveryFrequency) throws ServerArchipelException {
		// The DS.FREQUENCY condition drops rows without a scheme row despite the left join; the
		// lowest CUSTOMERDELIVERYSCHEME_ID wins, and 0 means none.
		List<Long> ids = ids("select CDS.CUSTOMERDELIVERYSCHEME_ID" + FROM + " where CDS.CUSTOMER_ID = ? and DS.FREQUENCY = ? order by CDS.CUSTOMERDELIVERYSCHEME_ID",
				customerId, deliveryFrequency);
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	/** The (at most two) schemes of the customer with the most delivery days. */
	public List<Long> findFirstTwoMostFrequentCustomerDeliverySchemesIDs(long customerId) throws ServerArchipelException {
		// count(*) counts scheme rows, one per day, plant and start date; ties go to the lower
		// scheme id. The sublist is copied so the result does not share storage with the full
		// list.
		List<Long> ids = ids("select DELIVERYSCHEME_ID from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? group by DELIVERYSCHEME_ID order by count(*) desc, DELIVERYSCHEME_ID",
				customerId);
		return ids.size() > 2 ? new ArrayList<Long>(ids.subList(0, 2)) : ids;
	}

	public ArrayList getDeliverySchemeForCustomerAndRoute(long customerId, long routeId) throws ServerArchipelException {
		// customerId is bound twice: once for the scheme rows and once for the route stops.
		return select("CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID in (select RS.DELIVERYSCHEME_ID from ROUTESTOP RS where RS.CUSTOMER_ID = ? and RS.ROUTE_ID = ?)",
				customerId, customerId, routeId);
	}

	// ------------------------------------------------------------------ days

	/** The next day number after currentDay (wrapping over the week end) on which the customer is delivered for the scheme; -1 when none. */
	public int getNextDeliveryDay(long customerId, long deliverySchemeId, int currentDay, int deliveryFrequency) throws ServerArchipelException {
		List<Long> ds = ids("select distinct DAY_ID from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ? order by DAY_ID", customerId,
				deliverySchemeId);
		if (ds.isEmpty()) {
			return -1;
		}
		for (int i = 1; i <= 7; i++) {
			// Example: days 1 and 3 with currentDay 6; i = 1 gives (5+1)%7+1 = 7, which is not
			// listed, and i = 2 gives (5+2)%7+1 = 1, which is returned. currentDay 7 wraps
			// straight to 1. The last step, i = 7, is the current day itself, so it is returned
			// only when no other day in the week matches.
			long day = (currentDay - 1 + i) % 7 + 1;
			if (ds.contains(day)) {
				return (int) day;
			}
		}
		// For a currentDay from 1 to 7, this is reached only when no stored day number lies
		// between 1 and 7.
		return -1;
	}

	/** As the four-argument form; dayOfWeek, when above 0, is taken as the current day. */
	public int getNextDeliveryDay(long customerId, long deliverySchemeId, int currentDay, int deliveryFrequency, long dayOfWeek) throws ServerArchipelException {
		return getNextDeliveryDay(customerId, deliverySchemeId, dayOfWeek > 0 ? (int) dayOfWeek : currentDay, deliveryFrequency);
	}

	/** True when the customer is delivered for the scheme on the day; startDay above 0 requires the day not to come before it. */
	public boolean isCustomerDeliveredOnDay(long customerId, long deliverySchemeId, int dayId, int startDay) throws ServerArchipelException {
		// This is a plain numeric comparison with no wrap: with startDay 5, day 2 gives false even
		// if the customer is delivered that day.
		if (startDay > 0 && dayId < startDay) {
			return false;
		}
		return exists("select 1 from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ? and DAY_ID = ?", customerId, deliverySchemeId, dayId);
	}

	public boolean isCustomerDeliverySchemeDefined(long customerId, long deliveryScheme) throws ServerArchipelException {
		return exists("select 1 from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", customerId, deliveryScheme);
	}

	public boolean existsOtherSchemeWithDelivery(long customerId, long deliverySchemeId, int dayOfWeek) throws ServerArchipelException {
		return !getDeliverySchemes(customerId, deliverySchemeId, dayOfWeek).isEmpty();
	}

	/**
	 * Note the argument order: day first, then customer, the reverse of the three-argument form.
	 */
	public boolean existsDeliveryDay(long dayId, long customerId) throws ServerArchipelException {
		return exists("select 1 from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and DAY_ID = ?", customerId, dayId);
	}

	/** With includeWeek the scheme rows count too, not only the delivery days. */
	public boolean existsDeliveryDay(long customerId, long dayId, boolean includeWeek) throws ServerArchipelException {
		// The delivery-day table is checked first; the scheme rows are checked only when
		// includeWeek is true.
		return existsDeliveryDay(dayId, customerId)
				|| (includeWeek && exists("select 1 from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DAY_ID = ?", customerId, dayId));
	}

	public boolean existsDeliveryDayOfTypeOfMerchandise(long customerId, int type) throws ServerArchipelException {
		return exists("select 1 from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ?", customerId, type);
	}

	/** True when the customer has a billing day other than the day. */
	public boolean existsOtherBillingDay(long dayId, long customerId) throws ServerArchipelException {
		return exists("select 1 from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and BILLINGDAY = 1 and DAY_ID <> ?", customerId, dayId);
	}

	public boolean existsDeliveryDayForMovedInRoute(long routeId, Date cutOffDate, boolean isForMovedInRoute) throws ServerArchipelException {
		return exists("select 1 from CUSTOMERDELIVERYSCHEME CDS, ROUTESTOP RS, ROUTE R where RS.ROUTE_ID = ? and R.ROUTE_ID = RS.ROUTE_ID"
				+ " and CDS.CUSTOMER_ID = RS.CUSTOMER_ID and CDS.DAY_ID = R.DRIVINGDAY_ID and (CDS.VALIDFROM is null or CDS.VALIDFROM <= ?)", routeId,
				cutOffDate == null ? today() : cutOffDate);
	}

	/** True when the day is a billing day of the customer; a customer without billing days is billed on its delivery days. */
	public boolean isBillingDayForCustomer(long customerId, int day) throws ServerArchipelException {
		// Example: with billing day 5 only, day 3 is false even when the customer is delivered on
		// 3. With no billing rows at all, day 3 is true whenever CUSTOMERDELIVERYDAY holds it for
		// any type.
		if (exists("select 1 from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and BILLINGDAY = 1", customerId)) {
			return exists("select 1 from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and BILLINGDAY = 1 and DAY_ID = ?", customerId, day);
		}
		return existsDeliveryDay(day, customerId);
	}

	public List<Integer> getAllBillingDaysForCustomer(long customerId) throws ServerArchipelException {
		List<Integer> out = new ArrayList<Integer>();
		for (long d : ids("select distinct DAY_ID from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and BILLINGDAY = 1 order by DAY_ID", customerId)) {
			// Day ids are narrowed to int.
			out.add((int) d);
		}
		return out;
	}

	public int getNumberOfDeliveryDaysOfType(long customerId, int merchandiseType) throws ServerArchipelException {
		// Counts distinct days, so a day that appears in two schemes counts once.
		return ids("select distinct DAY_ID from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ?", customerId, merchandiseType).size();
	}

	/** As the two-argument form, limited to the days of the scheme with the code when one is given. */
	public int getNumberOfDeliveryDaysOfType(long customerId, int merchandiseType, String deliverySchemeChange) throws ServerArchipelException {
		if (deliverySchemeChange == null || deliverySchemeChange.isEmpty()) {
			return getNumberOfDeliveryDaysOfType(customerId, merchandiseType);
		}
		// Joins through DELIVERYSCHEME to match the scheme by code rather than by id.
		return ids("select distinct CDD.DAY_ID from CUSTOMERDELIVERYDAY CDD, DELIVERYSCHEME DS where CDD.CUSTOMER_ID = ? and CDD.TYPEOFMERCHADISE = ?"
				+ " and DS.DELIVERYSCHEME_ID = CDD.DELIVERYSCHEME_ID and DS.CODE = ?", customerId, merchandiseType, deliverySchemeChange).size();
	}

	/** Replaces the customer's delivery days of the scheme (type of merchandise from dayOfWeekForCust) by the given days. */
	public void storeDeliveryDays(long customerId, long deliverySchemeId, int typeOfMerchandise, ArrayList days) throws ServerArchipelException {
		// The delete runs first, so a null or empty list leaves the scheme with no delivery days
		// of any type.
		deleteCustomerDeliveryDays(customerId, deliverySchemeId);
		if (days == null) {
			return;
		}
		for (Object o : days) {
			// Elements may be persistent objects (their id is used) or numbers; anything else
			// throws ClassCastException. Each element inserts one row, so a repeated day is
			// inserted twice. BILLINGDAY is always written as 0, so billing marks on the scheme's
			// days are lost on a replace.
			long dayID = o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue();
			execute("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE, DELIVERYSCHEME_ID, BILLINGDAY) values (?, ?, ?, ?, 0)", customerId, dayID,
					typeOfMerchandise, deliverySchemeId);
		}
	}

	/**
	 * Stores the customer's schemes of the plant: with overwrite the existing ones of that plant are
	 * replaced, else only the new ones are added. Returns true when anything changed.
	 */
	public boolean storeCustomerDeliverySchemes(long customerId, long plantId, ArrayList cds, boolean overwrite, Date validFrom) throws ServerArchipelException {
		boolean changed = false;
		if (overwrite) {
			// With a plantId of 0 or less, the ? <= 0 branch is true for every row, deleting the
			// customer's schemes of all plants. changed becomes true only when a row was actually
			// deleted.
			changed = execute("delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and (PLANT_ID = ? or ? <= 0)", customerId, plantId, plantId) > 0;
		}
		if (cds == null) {
			return changed;
		}
		for (Object o : cds) {
			CustomerDeliveryScheme s = (CustomerDeliveryScheme) o;
			// Without a scheme object, the id is looked up by code; an unknown code gives 0.
			long schemeID = s.getDeliveryScheme() != null ? s.getDeliveryScheme().getID() : schemeIdForCode(s.getCode());
			long dayID = s.getDay() == null ? 0 : s.getDay().getID();
			// Without overwrite, an existing row for the same customer, day and scheme blocks the
			// add, whatever its plant or start date.
			if (!overwrite && getCustomerDeliverySchemeForDayAndScheme(customerId, dayID, schemeID) != null) {
				continue;
			}
			if (s.getDeliveryScheme() == null) {
				s.setDeliveryScheme(new DeliveryScheme(schemeID));
			}
			// The passed objects are changed in place: customer, plant and start date are
			// overwritten with the arguments.
			s.setCustomer(new Customer(customerId));
			s.setPlantID(plantId);
			s.setValidFrom(validFrom);
			create(s);
			changed = true;
		}
		return changed;
	}

	private long schemeIdForCode(String code) throws ServerArchipelException {
		// There is no ordering, so if several schemes share the code, which id comes back is not
		// fixed.
		List<Long> ids = ids("select DELIVERYSCHEME_ID from DELIVERYSCHEME where CODE = ?", code);
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	// ------------------------------------------------------------------ routes

	public ArrayList loadRoutes(long customerId, long deliverySchemeId, long arNumber, int deliveryFrequency, boolean getSpecifiedRoutesOnly)
			throws ServerArchipelException {
		// Only the flag narrows the query: without it, the routes of all the customer's schemes
		// are returned, as Long values in a raw list.
		return new ArrayList<Long>(ids("select distinct RS.ROUTE_ID from ROUTESTOP RS where RS.CUSTOMER_ID = ?"
				+ (getSpecifiedRoutesOnly ? " and RS.DELIVERYSCHEME_ID = ?" : ""), getSpecifiedRoutesOnly ? new Object[] { customerId, deliverySchemeId }
						: new Object[] { customerId }));
	}

	public ArrayList getRouteStopsForDeliverySchemeAndDay(long customerId, long arNumber, long deliverySchemeId) throws ServerArchipelException {
		// Returns route stop ids in id order.
		return new ArrayList<Long>(ids("select RS.ROUTESTOP_ID from ROUTESTOP RS where RS.CUSTOMER_ID = ? and RS.DELIVERYSCHEME_ID = ? order by RS.ROUTESTOP_ID",
				customerId, deliverySchemeId));
	}

	// ------------------------------------------------------------------ removing

	/** Removes the customer's scheme and the route stops of the route (-1 = all routes) that served it. */
	public void removeCustomerDeliveryScheme(long customerId, long deliverySchemeId, long routeId) throws ServerArchipelException {
		// The scheme rows are deleted whatever routeId is; only the route stops depend on it. A
		// routeId of 0 matches route 0, not all routes.
		execute("delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", customerId, deliverySchemeId);
		execute("delete from ROUTESTOP where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ? and (? < 0 or ROUTE_ID = ?)", customerId, deliverySchemeId, routeId, routeId);
	}

	public void deleteCustomerDeliverySchemes(long customerId, long plantId) throws ServerArchipelException {
		execute("delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and PLANT_ID = ?", customerId, plantId);
	}

	public void deleteCustomerDeliverySchemesForOneCustomer(long customerId) throws ServerArchipelException {
		execute("delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ?", customerId);
	}

	public void deleteCustomerDeliveryDays(long customerId, long deliverySchemeId) throws ServerArchipelException {
		execute("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", customerId, deliverySchemeId);
	}

	public void deleteCustomerDeliveryDay(long customerId, long dayId) throws ServerArchipelException {
		execute("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and DAY_ID = ?", customerId, dayId);
	}

	/** Removes the delivery day and the schemes of the customer on that day. */
	public void deleteDeliveryDayAndProductDeliveryDay(long customerId, long dayId) throws ServerArchipelException {
		deleteCustomerDeliveryDay(customerId, dayId);
		execute("delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DAY_ID = ?", customerId, dayId);
	}

	public void deleteRouteStops(long customerId, long deliverySchemeId) throws ServerArchipelException {
		execute("delete from ROUTESTOP where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", customerId, deliverySchemeId);
	}

	public void deleteRouteStops(long customerId, long deliverySchemeId, long dayOfWeekId) throws ServerArchipelException {
		// The day is matched through the route's DRIVINGDAY_ID.
		execute("delete from ROUTESTOP where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ? and ROUTE_ID in (select R.ROUTE_ID from ROUTE R where R.DRIVINGDAY_ID = ?)",
				customerId, deliverySchemeId, dayOfWeekId);
	}

	/** Removes the schemes with the code whose customer has no route stop for them. */
	public void deleteCustomerDeliverySchemesWithoutRouteStop(long customerId, long deliverySchemeId, String code) throws ServerArchipelException {
		// A scheme id of 0 together with a code uses the code's scheme id; the correlated subquery
		// refers to the outer table by its name.
		execute("delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ? and not exists (select 1 from ROUTESTOP RS"
				+ " where RS.CUSTOMER_ID = CUSTOMERDELIVERYSCHEME.CUSTOMER_ID and RS.DELIVERYSCHEME_ID = CUSTOMERDELIVERYSCHEME.DELIVERYSCHEME_ID)",
				customerId, deliverySchemeId == 0 && code != null ? schemeIdForCode(code) : deliverySchemeId);
	}

	/** Removes the delivery days of the customer that no scheme delivers on any more. */
	public void cleanCustomerAndDepartmentDeliveryDays(long customerId) throws ServerArchipelException {
		// A customer with no scheme rows loses all delivery days. A NULL DAY_ID among the scheme
		// rows would make not in match nothing; write stores a missing day as 0.
		execute("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and DAY_ID not in (select CDS.DAY_ID from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ?)",
				customerId, customerId);
	}

	public void updateCustomerDeliverySchemsForProcessInactivateCustDS(long oldDSId, long newDSId, long customerId) throws ServerArchipelException {
		// Both tables are switched, so scheme rows and delivery days keep naming the same scheme.
		execute("update CUSTOMERDELIVERYSCHEME set DELIVERYSCHEME_ID = ? where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", newDSId, customerId, oldDSId);
		execute("update CUSTOMERDELIVERYDAY set DELIVERYSCHEME_ID = ? where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", newDSId, customerId, oldDSId);
	}

	/**
	 * Deletes the delivery schemes of the plant's inactive customers (not active, or inactive from
	 * today or earlier) and returns what was deleted for the log, grouped by customer: one Customer a
	 * row, with extraname1 = scheme code, contractWeeksLeft = scheme id and custInterfaceID = day
	 * number. With the US delivery-days setting the customers' delivery days go too.
	 */
	public ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS(long plantId, boolean deliveryDaysUS) throws ServerArchipelException {
		ArrayList<Customer> log = new ArrayList<Customer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> customers = new ArrayList<Long>();
		try {
			// Everything is read first; the deletes below run only after finally has closed this
			// statement.
			stmt = Transaction.getConnection().prepareStatement("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, DS.DELIVERYSCHEME_ID, DS.CODE, CDS.DAY_ID"
					+ " from CUSTOMERDELIVERYSCHEME CDS join CUSTOMER C on C.CUSTOMER_ID = CDS.CUSTOMER_ID"
					+ " left join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID"
					+ " where CDS.PLANT_ID = ? and (C.ACTIVE = 'N' or C.DATEINACTIVE <= ?) order by C.CUSTOMER_ID, DS.DELIVERYSCHEME_ID, CDS.DAY_ID");
			stmt.setLong(1, plantId);
			// A customer counts when ACTIVE is 'N' or DATEINACTIVE is today or earlier; a NULL
			// DATEINACTIVE together with any other ACTIVE value does not count.
			stmt.setDate(2, today());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Customer c = new Customer(rs.getLong(1));
				c.setNumber(rs.getLong(2));
				c.setName(rs.getString(3));
				// A scheme row with no DELIVERYSCHEME match is logged with scheme id 0 and a null
				// code, through the left join.
				c.setContractWeeksLeft(rs.getLong(4));
				c.setExtraname1(rs.getString(5));
				c.setCustInterfaceID(rs.getLong(6));
				log.add(c);
				// Collects distinct customer ids in first-seen order, giving one delete round per
				// customer.
				if (!customers.contains(c.getID())) {
					customers.add(c.getID());
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (long customerID : customers) {
			// Only this plant's scheme rows are deleted, while with deliveryDaysUS the customer's
			// delivery days are deleted for every scheme.
			execute("delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and PLANT_ID = ?", customerID, plantId);
			if (deliveryDaysUS) {
				execute("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ?", customerID);
			}
		}
		return log;
	}
}
