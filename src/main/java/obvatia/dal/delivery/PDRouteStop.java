/*
 * Maps RouteStop objects to ROUTESTOP rows and answers route-stop queries by customer, route,
 * delivery point and route control. Writing goes through bindFields and reading through the static
 * read, which both follow the column order of TABLE_COLUMNS. Every query that returns whole route
 * stops passes through list or first, which read each row from column 1, so each such select must
 * start with TABLE_COLUMNS. storeAll applies each child's db flag and then points the row at its
 * parent route. Some lookups add per-row work: loading routes or customer invoice data, or
 * checking delivery schemes.
 */
package obvatia.dal.delivery;

import obvatia.dal.customer.IPDCustomer;
import obvatia.bl.Main;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists RouteStop rows in ROUTESTOP.
 */
@Repository
@Scope("prototype")
public class PDRouteStop extends PersistenceDelegate<RouteStop> implements IPDRouteStop {

	/**
	 * Serves as ID_TABLE and as the from clause of getCollection.
	 */
	static final String TABLE = "ROUTESTOP";
	/**
	 * The order here is the order read consumes, 19 columns from ROUTESTOP_ID to TIMESTAMP. The
	 * direct US invoicing query prefixes every name by replacing ", " with ", RS.", so entries
	 * must stay separated by exactly a comma and one space: "ROUTESTOP_ID, INACTIVEDATE" becomes
	 * "RS.ROUTESTOP_ID, RS.INACTIVEDATE" once the literal "RS." is put in front.
	 */
	static final String TABLE_COLUMNS = "ROUTESTOP_ID, INACTIVEDATE, STOPNUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, ROUTE_ID, ACTIVEDATE, CONTACTPERSON_ID, RETURNROUTE_ID, ROUTLISTINSTRUCTIONS, SOILTICKETS, SORTSEQUENCE, INVOICEBUTHISBU, INSTRUCTIONSENDDATE, INSTRUCTIONSSTARTDATE, TRAVELMINUTES, SERVICEMINUTES, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Fills the inherited SQL strings that the base class's create, load, store, remove and lock
	 * use for this table.
	 */
	public PDRouteStop() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		// There are 19 placeholders, one for each entry of TABLE_COLUMNS. bindFields supplies 18
		// of them, every column except ROUTESTOP_ID.
		CREATE = "insert into ROUTESTOP (" + TABLE_COLUMNS + ") values (" + getParams(19) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from ROUTESTOP where ROUTESTOP_ID = ?";
		// The 18 set columns are in bindFields order, and ROUTESTOP_ID is the 19th placeholder, in
		// the where clause.
		STORE = "update ROUTESTOP set INACTIVEDATE = ?, STOPNUMBER = ?, CUSTOMER_ID = ?, DELIVERYPOINT_ID = ?, ROUTE_ID = ?, ACTIVEDATE = ?, CONTACTPERSON_ID = ?, RETURNROUTE_ID = ?, ROUTLISTINSTRUCTIONS = ?, SOILTICKETS = ?, SORTSEQUENCE = ?, INVOICEBUTHISBU = ?, INSTRUCTIONSENDDATE = ?, INSTRUCTIONSSTARTDATE = ?, TRAVELMINUTES = ?, SERVICEMINUTES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ?";
		REMOVE = "delete from ROUTESTOP where ROUTESTOP_ID = ?";
		// Locks the row and reads back the two audit columns that bindFields writes last on every
		// create and store.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTESTOP where ROUTESTOP_ID = ? for update";
	}

	/**
	 * An id of 0 or less is written as SQL NULL. Callers pass -1 for a missing reference, and an
	 * object whose ID is still 0 is also stored as NULL.
	 */
	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	@Override
	protected int bindFields(PreparedStatement stmt, RouteStop po, long sysUserID, int col) throws SQLException {
		stmt.setDate(col++, po.getInactiveDate());
		stmt.setLong(col++, po.getStopNumber());
		// Each reference is reduced to its ID. A null object becomes -1, which setId turns into
		// NULL.
		setId(stmt, col++, po.getCustomer() != null ? po.getCustomer().getID() : -1);
		setId(stmt, col++, po.getDeliveryPoint() != null ? po.getDeliveryPoint().getID() : -1);
		setId(stmt, col++, po.getRoute() != null ? po.getRoute().getID() : -1);
		stmt.setDate(col++, po.getActiveDate());
		setId(stmt, col++, po.getContactPerson() != null ? po.getContactPerson().getID() : -1);
		setId(stmt, col++, po.getReturnRoute() != null ? po.getReturnRoute().getID() : -1);
		stmt.setObject(col++, po.getRoutListInstructions());
		stmt.setInt(col++, po.getSoilTickets());
		stmt.setLong(col++, po.getSortSequence());
		// The flag is stored as 'Y' or 'N'. read treats any other value, null included, as false.
		stmt.setString(col++, po.isInvoiceBuThisBu() ? "Y" : "N");
		stmt.setDate(col++, po.getInstructionsEndDate());
		stmt.setDate(col++, po.getInstructionsStartDate());
		stmt.setInt(col++, po.getTravelMinutes());
		stmt.setInt(col++, po.getServiceMinutes());
		// The audit user and the current time come from the caller and the clock, not from po, so
		// every write refreshes them.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, RouteStop po, int startIndex) throws SQLException {
		// Delegates to the static read so that list and the invoicing query can share the same row
		// mapping.
		return read(rs, po, startIndex);
	}

	/**
	 * Reads 19 columns from col and returns the index after the last one: with col 1 it returns
	 * 20. getLong gives 0 for NULL, so an id of 0 or less becomes a null reference. A positive id
	 * becomes a new object that carries only that id.
	 */
	static int read(ResultSet rs, RouteStop po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setInactiveDate(rs.getDate(col++));
		po.setStopNumber(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setCustomer(id > 0 ? new Customer(id) : null); }
		{ long id = rs.getLong(col++); po.setDeliveryPoint(id > 0 ? new DeliveryPoint(id) : null); }
		{ long id = rs.getLong(col++); po.setRoute(id > 0 ? new Route(id) : null); }
		po.setActiveDate(rs.getDate(col++));
		{ long id = rs.getLong(col++); po.setContactPerson(id > 0 ? new ContactPerson(id) : null); }
		{ long id = rs.getLong(col++); po.setReturnRoute(id > 0 ? new Route(id) : null); }
		po.setRoutListInstructions(rs.getString(col++));
		po.setSoilTickets(rs.getInt(col++));
		po.setSortSequence(rs.getLong(col++));
		po.setInvoiceBuThisBu("Y".equals(rs.getString(col++)));
		po.setInstructionsEndDate(rs.getDate(col++));
		po.setInstructionsStartDate(rs.getDate(col++));
		po.setTravelMinutes(rs.getInt(col++));
		po.setServiceMinutes(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<RouteStop> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause from getSQLWhere leaves the select unfiltered. sc is passed on so
		// that its criteria values are bound.
		String where = getSQLWhere(sc);
		// Ordering by ROUTESTOP_ID keeps results in a stable order from one call to the next.
		return list("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by ROUTESTOP_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// A null property would throw NullPointerException from the switch.
		switch (property) {
		case "inactiveDate":
			return "INACTIVEDATE";
		case "stopNumber":
			return "STOPNUMBER";
		case "customer":
			return "CUSTOMER_ID";
		case "deliveryPoint":
			return "DELIVERYPOINT_ID";
		case "route":
			return "ROUTE_ID";
		case "activeDate":
			return "ACTIVEDATE";
		case "contactPerson":
			return "CONTACTPERSON_ID";
		case "returnRoute":
			return "RETURNROUTE_ID";
		case "routListInstructions":
			return "ROUTLISTINSTRUCTIONS";
		case "soilTickets":
			return "SOILTICKETS";
		case "sortSequence":
			return "SORTSEQUENCE";
		case "invoiceBuThisBu":
			return "INVOICEBUTHISBU";
		case "instructionsEndDate":
			return "INSTRUCTIONSENDDATE";
		case "instructionsStartDate":
			return "INSTRUCTIONSSTARTDATE";
		default:
			// Unlisted properties fall back to upper case: "travelMinutes" gives "TRAVELMINUTES",
			// which matches the column.
			return property.toUpperCase();
		}
	}

	/** The rows that sql (selecting TABLE_COLUMNS) finds, with the criteria of sc bound first, then params. */
	ArrayList<RouteStop> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Each row gets a fresh RouteStop filled by read from column 1. Extra selected columns
		// past the 19th are ignored.
		return rows(sql, sc, rs -> {
			RouteStop po = new RouteStop();
			read(rs, po, 1);
			return po;
		}, params);
	}

	/** The first row that sql finds with params, or null. */
	RouteStop first(String sql, Object... params) throws ServerArchipelException {
		// All matching rows are built before the first is kept, so the sql's order by decides
		// which one is returned.
		ArrayList<RouteStop> l = list(sql, null, params);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Stores the children of the parent by their db flag: 'D' removed, 'I' created under the parent, 'U' stored. */
	@Override
	public void storeAll(long parentID, List<RouteStop> objectList) throws ServerArchipelException {
		// Passes onlyInfo false, so new and changed children go through the full create and store.
		storeAll(parentID, objectList, false);
	}

	@Override
	public void storeAll(long parentID, List<RouteStop> objectList, boolean onlyInfo) throws ServerArchipelException {
		// A null list does nothing, and an empty list also writes nothing.
		if (objectList == null) {
			return;
		}
		for (RouteStop po : objectList) {
			// Children whose flag is anything other than 'D', 'I' or 'U' are left untouched.
			switch (po.getDbFlag()) {
			case 'D':
				remove(po.getID(), false, false);
				break;
			// onlyInfo chooses createInfo over create. Either way the ROUTE_ID update follows.
			case 'I':
				if (onlyInfo) {
					createInfo(po);
				} else {
					create(po);
				}
				// Runs after the write because it addresses the row by po's ID. The row's ROUTE_ID
				// becomes parentID whatever po.getRoute() holds, and po's own route reference is
				// not changed.
				execute("update ROUTESTOP set ROUTE_ID = ? where ROUTESTOP_ID = ?", parentID, po.getID());
				break;
			case 'U':
				// onlyInfo chooses storeInfo over store. The row is then moved under the parent
				// the same way as a created child.
				if (onlyInfo) {
					storeInfo(po);
				} else {
					store(po);
				}
				execute("update ROUTESTOP set ROUTE_ID = ? where ROUTESTOP_ID = ?", parentID, po.getID());
				break;
			default:
				break;
			}
		}
	}

	/** The children of the parent. */
	@Override
	public ArrayList<RouteStop> loadAll(long parentID) throws ServerArchipelException {
		// The parent is a route: the children are the rows whose ROUTE_ID equals parentID, in id
		// order.
		return list("select " + TABLE_COLUMNS + " from ROUTESTOP where ROUTE_ID = ? order by ROUTESTOP_ID", null, parentID);
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		// Defaults to reporting an empty delete as NO_DATA_FOUND.
		removeAll(parentID, true);
	}

	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		// execute's result is compared with 0, so a route with no stops is reported only when
		// throwNoDataFound is true. The report is a NO_DATA_FOUND SQLException handed to
		// ExceptionHandlerServer.handle.
		if (execute("delete from ROUTESTOP where ROUTE_ID = ?", parentID) == 0 && throwNoDataFound) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
	}

	@Override
	public int getMaxSequenceNumber(PersistentObject parent) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMaxSequenceNumber is not written yet");
	}

	@Override
	public RouteStop getRouteStopForCustomerForDate(long customerId, Date date, long routeId, long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopForCustomerForDate is not written yet");
	}

	@Override
	public ArrayList<RouteStop> getRouteStopsAtCustomersToInvoiceForDirectUS(RouteControl parent, Date startDateFixedInvoiceFrequency, BusinessUnit parentBusinessUnit, InvoiceFrequency invoiceFrequency, boolean withDiscountsForCustomerGroup) throws ServerArchipelException {
		// the route stops of the route control's stops at customers invoiced with the (direct) invoice
		// frequency; invoiceBuThisBu when the customer's invoice BU is the given one; the stop's id is
		// handed on as SystemUserID, which InvoiceGeneratorDirectUS reads back as the stop
		long frequencyID = invoiceFrequency == null ? -1 : invoiceFrequency.getID();
		// The RS prefix is needed because STOP also has STOPNUMBER and CUSTOMER has CUSTOMER_ID,
		// so unprefixed names would be ambiguous. The inner join on ROUTESTOP leaves out stops
		// without a route stop. The bindings, in order, are the BU id for the case, the route
		// control id, and the frequency id twice. A null frequency gives -1, so "? < 0" holds and
		// every customer of the route control is returned.
		ArrayList<RouteStop> routeStops = rows("select RS." + TABLE_COLUMNS.replace(", ", ", RS.") + ", S.STOP_ID, case when C.DEFAULTINVOICEBUSINESSUNIT_ID = ? then 'Y' else 'N' end "
				+ "from STOP S join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID "
				+ "where S.ROUTECONTROL_ID = ? and (? < 0 or C.INVOICEFREQUENCY_ID = ?) order by S.STOPNUMBER", rs -> {
					RouteStop po = new RouteStop();
					// read returns 20. Column 20 is S.STOP_ID and column 21 is the computed flag,
					// which replaces the INVOICEBUTHISBU value read from the row.
					int col = read(rs, po, 1);
					po.setSystemUserID(rs.getLong(col++));
					po.setInvoiceBuThisBu("Y".equals(rs.getString(col)));
					return po;
				}, parentBusinessUnit.getID(), parent.getID(), frequencyID, frequencyID);
		// the generator reads each stop customer's currency, debtor, language, invoice frequency and delivery days
		IPDCustomer pdCustomer = Main.getBean(IPDCustomer.class);
		// There is one customer load per returned stop, after the query, filling the id-only
		// Customer objects that read created in place.
		for (RouteStop routeStop : routeStops) {
			pdCustomer.loadCustomerInfoForInvoice(routeStop.getCustomer());
		}
		return routeStops;
	}

	@Override
	public ArrayList<RouteStop> getRouteStopsAtCustomersToInvoice(RouteControl parent, BusinessUnit parentBusinessUnit, boolean considerTransferObjects) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopsAtCustomersToInvoice is not written yet");
	}

	@Override
	public ArrayList<RouteStop> getRouteStopsAtCustomersToConsignment(long currentRouteControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopsAtCustomersToConsignment is not written yet");
	}

	@Override
	public ArrayList<RouteStop> getRouteStopsAtCustomersToConsignment(long currentRouteControlId, Date stockCount) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopsAtCustomersToConsignment is not written yet");
	}

	/**
	 * A stop is active on date when ACTIVEDATE is null or at most date, and INACTIVEDATE is null
	 * or after date, so a stop is no longer active on its inactive date itself. Ties on STOPNUMBER
	 * go to the lowest ROUTESTOP_ID.
	 */
	@Override
	public RouteStop getFirstRouteStopForCustomer(long customerId, Date date) throws ServerArchipelException {
		// The customer's route stop active on date with the lowest stop number.
		return first("select " + TABLE_COLUMNS + " from ROUTESTOP where CUSTOMER_ID = ? and (ACTIVEDATE is null or ACTIVEDATE <= ?)"
				+ " and (INACTIVEDATE is null or INACTIVEDATE > ?) order by STOPNUMBER, ROUTESTOP_ID", customerId, date, date);
	}

	@Override
	public ArrayList<RouteStop> getRouteStopForCustomerForGarments(long customerId, long routeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopForCustomerForGarments is not written yet");
	}

	@Override
	public ArrayList<RouteStop> getRouteStopForCustomerForGarments(long customerId, long routeId, boolean includeInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopForCustomerForGarments is not written yet");
	}

	/**
	 * The customer's route stops (of the delivery point when one is given, -1: any), each with its route (plant, driving
	 * day), that drive in week weekNo: without delivery schemes per stop, or with a scheme that delivers in that week of
	 * the current year (frequency and offset week as DeliverySchemeProcedures.isWeekDeliveryWeek counts them).
	 */
	@Override
	public ArrayList<RouteStop> getRouteStopForCustomer(long customerId, long deliveryPointId, int weekNo) throws ServerArchipelException {
		// The year comes from the system clock, so weekNo is always counted in the current
		// calendar year.
		int year = java.time.LocalDate.now().getYear();
		ArrayList<RouteStop> stops = new ArrayList<>();
		// The route lookup is fetched once and reused for each kept stop.
		IPDRoute pdRoute = Main.getBean(IPDRoute.class);
		// Only a negative deliveryPointId drops the delivery point filter through "? < 0". A value
		// of 0 still filters on DELIVERYPOINT_ID = 0. Activity dates are not checked here.
		for (RouteStop rs : list("select " + TABLE_COLUMNS + " from ROUTESTOP where CUSTOMER_ID = ? and (? < 0 or DELIVERYPOINT_ID = ?)"
				+ " order by STOPNUMBER, ROUTESTOP_ID", null, customerId, deliveryPointId, deliveryPointId)) {
			// This is one extra query per route stop, reading the frequency and offset week of
			// each scheme linked to that stop.
			List<Object[]> schemes = rows("select DS.FREQUENCY, DS.OFFSETWEEK from DELIVERYSCHEMESPERSTOP DSS join DELIVERYSCHEME DS"
					+ " on DS.DELIVERYSCHEME_ID = DSS.DELIVERYSCHEME_ID where DSS.ROUTESTOP_ID = ?", r -> new Object[] { r.getInt(1), r.getInt(2) }, rs.getID());
			// A stop with no schemes always drives. Otherwise one matching scheme is enough: with
			// two schemes where only the second delivers in weekNo, drives ends up true.
			boolean drives = schemes.isEmpty();
			for (Object[] scheme : schemes)
				drives |= obvatia.bl.customer.DeliverySchemeProcedures.isWeekDeliveryWeek(year, weekNo, (Integer) scheme[0], (Integer) scheme[1]);
			if (!drives)
				continue;
			// The route is loaded only for stops that are kept. A stop without a route is kept
			// with a null route.
			if (rs.getRoute() != null)
				pdRoute.loadInfo(rs.getRoute());
			stops.add(rs);
		}
		return stops;
	}

	@Override
	public ArrayList<RouteStop> getRouteStopForCustomer(long customerId, long deliveryPointId, int weekNo, boolean noCorresponding) throws ServerArchipelException {
		// noCorrespondingLimit false: return routes are taken from all of the customer's stops.
		return getRouteStopForCustomer(customerId, deliveryPointId, weekNo, noCorresponding, false);
	}

	/**
	 * The stops of getRouteStopForCustomer(customerId, deliveryPointId, weekNo); with noCorresponding without the
	 * corresponding stops: the customer's stops on the return route of another of its stops (any of its stops, or with
	 * noCorrespondingLimit only of the stops in the result).
	 */
	@Override
	public ArrayList<RouteStop> getRouteStopForCustomer(long customerId, long deliveryPointId, int weekNo, boolean noCorresponding, boolean noCorrespondingLimit) throws ServerArchipelException {
		ArrayList<RouteStop> stops = getRouteStopForCustomer(customerId, deliveryPointId, weekNo);
		if (!noCorresponding) {
			return stops;
		}
		List<Long> returnRoutes = new ArrayList<>();
		// Without the limit, the return routes come from getRouteStopForCustomer(customerId),
		// which returns every stop of the customer regardless of delivery point, week or activity
		// dates.
		for (RouteStop rs : noCorrespondingLimit ? stops : getRouteStopForCustomer(customerId)) {
			if (rs.getReturnRoute() != null) {
				returnRoutes.add(rs.getReturnRoute().getID());
			}
		}
		// Example: stop A on route 10 has return route 11 and stop B is on route 11, so B is
		// removed and A is kept. A stop whose return route is its own route removes itself.
		stops.removeIf(rs -> rs.getRoute() != null && returnRoutes.contains(rs.getRoute().getID()));
		return stops;
	}

	@Override
	public RouteStop getRouteStopForCustomerForRoute(long customerId, long routeId) throws ServerArchipelException {
		// Only INACTIVEDATE is checked against today, so a stop activated in the future still
		// counts. Among several matches the latest ACTIVEDATE comes first.
		return first("select " + TABLE_COLUMNS + " from ROUTESTOP where CUSTOMER_ID = ? and ROUTE_ID = ? and (INACTIVEDATE is null or INACTIVEDATE > CURRENT_DATE) order by ACTIVEDATE desc", customerId, routeId);
	}

	/**
	 * When several stops are active on activationDate, the one activated latest is returned.
	 */
	@Override
	public RouteStop getRouteStopForCustomerForRoute(long customerId, long routeId, Date activationDate) throws ServerArchipelException {
		// The stop of the customer on the route that is active on activationDate.
		return first("select " + TABLE_COLUMNS + " from ROUTESTOP where CUSTOMER_ID = ? and ROUTE_ID = ? and (ACTIVEDATE is null or ACTIVEDATE <= ?)"
				+ " and (INACTIVEDATE is null or INACTIVEDATE > ?) order by ACTIVEDATE desc", customerId, routeId, activationDate, activationDate);
	}

	@Override
	public RouteStop getRouteStopForCustomerForRoute(long customerId, long routeId, Date activationDate, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopForCustomerForRoute is not written yet");
	}

	@Override
	public int getNumberOfPrintedSoilTickets(long customerId, long routeId, int weekNumber) throws ServerArchipelException {
		// called with the stop number of the invoice's route stop: the soil tickets printed for the customer's active stop
		// with that number on the route; 0 when it has none
		Long tickets = firstRow("select SOILTICKETS from ROUTESTOP where CUSTOMER_ID = ? and ROUTE_ID = ? and STOPNUMBER = ?"
				+ " and (INACTIVEDATE is null or INACTIVEDATE > CURRENT_DATE) order by ROUTESTOP_ID", rs -> rs.getLong(1), customerId, routeId, weekNumber);
		// tickets is null when no row matches, and that gives 0.
		return tickets == null ? 0 : tickets.intValue();
	}

	@Override
	public boolean isRouteStopDefinedForAnotherCustomer(long customerId, long deliveryPointId, int weekNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("isRouteStopDefinedForAnotherCustomer is not written yet");
	}

	@Override
	public long isRouteStopDefinedForCustomer(long customerId, long deliveryPointId, int weekNo, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("isRouteStopDefinedForCustomer is not written yet");
	}

	@Override
	public long isRouteStopDefinedForCustomer(long customerId, long deliveryPointId, int weekNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("isRouteStopDefinedForCustomer is not written yet");
	}

	@Override
	public boolean isRouteStopDefinedForRoute(long routeId) throws ServerArchipelException {
		// True when id returns a positive ROUTESTOP_ID. Inactive stops count too.
		return id("select ROUTESTOP_ID from ROUTESTOP where ROUTE_ID = ?", routeId) > 0;
	}

	@Override
	public boolean existsOtherStopsWithGarmentDeliveryDays(long customerId, long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsOtherStopsWithGarmentDeliveryDays is not written yet");
	}

	@Override
	public ArrayList getRouteStopsForCustomerAndRoute(long customerId, long routeId) throws ServerArchipelException {
		// All of the customer's stops on the route, inactive ones included, in id order.
		return list("select " + TABLE_COLUMNS + " from ROUTESTOP where CUSTOMER_ID = ? and ROUTE_ID = ? order by ROUTESTOP_ID", null, customerId, routeId);
	}

	@Override
	public int getNoOfRouteStopsForCustomerAndDay(long customerId, long dayId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfRouteStopsForCustomerAndDay is not written yet");
	}

	@Override
	public int getNoOfRouteStopsForCustomer(long customerId, long dayId, long routeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfRouteStopsForCustomer is not written yet");
	}

	@Override
	public int getNoOfRouteStopsForCustomer(long customerId, long dayId, long routeId, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfRouteStopsForCustomer is not written yet");
	}

	@Override
	public String getRouteListInstructions(long routeStopId) throws ServerArchipelException {
		// The route list instructions of the route stop.
		List<Object> l = column("select ROUTLISTINSTRUCTIONS from ROUTESTOP where ROUTESTOP_ID = ?", routeStopId);
		// Returns null both when the stop does not exist and when its instructions are NULL.
		return l.isEmpty() ? null : (String) l.get(0);
	}

	@Override
	public ArrayList getRouteStopsForCustomerAndPlant(long customerId, long plantId) throws ServerArchipelException {
		// The active route stops of the customer on the routes of the plant.
		return list("select " + TABLE_COLUMNS + " from ROUTESTOP where CUSTOMER_ID = ? and ROUTE_ID in (select ROUTE_ID from ROUTE where PLANT_ID = ?)"
				+ " and (INACTIVEDATE is null or INACTIVEDATE > CURRENT_DATE) order by ROUTESTOP_ID", null, customerId, plantId);
	}

	@Override
	public boolean hasRouteStopsForCustomerAndRoute(long customerId,long deliveryPointId) throws ServerArchipelException {
		// The second argument is matched against DELIVERYPOINT_ID. Any stop found, active or not,
		// makes the result true.
		return id("select ROUTESTOP_ID from ROUTESTOP where CUSTOMER_ID = ? and DELIVERYPOINT_ID = ?", customerId, deliveryPointId) > 0;
	}

	@Override
	public ArrayList getAllSortBatchDefinitionsContents(long sortBatchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllSortBatchDefinitionsContents is not written yet");
	}

	@Override
	public ArrayList getContentsPerSortBatch(long sortBatchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContentsPerSortBatch is not written yet");
	}

	@Override
	public ArrayList getAllRouteStopsForCustomerForDay(long customerId, long dayId, long plantId,long sortBatchId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllRouteStopsForCustomerForDay is not written yet");
	}

	@Override
	public DeliveryPoint getBussHrsPerStop(Stop parent) throws ServerArchipelException {
		throw new UnsupportedOperationException("getBussHrsPerStop is not written yet");
	}

	@Override
	public DeliveryPoint getBussHrsPerStop(Stop parent, long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getBussHrsPerStop is not written yet");
	}

	@Override
	public RouteStop getRouteStopForRouteInfoExport(long routeId, int day) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopForRouteInfoExport is not written yet");
	}

	@Override
	public PreparedStatement prepareStatementRouteStopsForRouteInfoExport() throws Exception {
		throw new UnsupportedOperationException("prepareStatementRouteStopsForRouteInfoExport is not written yet");
	}

	@Override
	public ArrayList getCustomersForRoute(long routeId) throws ServerArchipelException {
		// The customers (loaded) with an active stop on the route.
		ArrayList<Customer> customers = new ArrayList<>();
		// distinct gives each customer once, in CUSTOMER_ID order. genericLoadInfo then runs once
		// per customer.
		for (Long id : ids("select distinct CUSTOMER_ID from ROUTESTOP where ROUTE_ID = ? and (INACTIVEDATE is null or INACTIVEDATE > CURRENT_DATE)"
				+ " order by CUSTOMER_ID", routeId)) {
			Customer customer = new Customer(id);
			genericLoadInfo(customer);
			customers.add(customer);
		}
		return customers;
	}

	@Override
	public ArrayList<DeliveryScheme> getDeliverySchemePerStop(long routeStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliverySchemePerStop is not written yet");
	}

	@Override
	public RouteStop getRouteStopForCustRouteDelPoint(long customerId, long routeId,long deliveryPointId) throws ServerArchipelException {
		// There is no order by, so when several stops match, the one returned depends on the
		// database.
		return first("select " + TABLE_COLUMNS + " from ROUTESTOP where CUSTOMER_ID = ? and ROUTE_ID = ? and DELIVERYPOINT_ID = ? and (INACTIVEDATE is null or INACTIVEDATE > CURRENT_DATE)", customerId, routeId, deliveryPointId);
	}

	@Override
	public boolean isAllowedStopNumber(RouteStop routeStop, Date customerServiceDateFrom, Date customerServiceDateTo, boolean noCorresponding) throws ServerArchipelException {
		throw new UnsupportedOperationException("isAllowedStopNumber is not written yet");
	}

	@Override
	public void addRouteStops(RouteStop routeStop, Date weekFrom, Date weekTo) throws ServerArchipelException {
		throw new UnsupportedOperationException("addRouteStops is not written yet");
	}

	@Override
	public ArrayList getStopsToBeCancelled(RouteStop routeStop) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStopsToBeCancelled is not written yet");
	}

	/**
	 * The exists clause matches the route's driving day against the customer's delivery days.
	 * Results are ordered by route and then by stop number.
	 */
	@Override
	public ArrayList loadAll(long customerId, boolean hanger ) throws ServerArchipelException {
		// the customer's route stops; hanger: only those on routes that drive on a garment (hanger) delivery day of the
		// customer (CUSTOMERDELIVERYDAY of type of merchandise 2)
		return list("select " + TABLE_COLUMNS + " from ROUTESTOP RS where CUSTOMER_ID = ? and (? = 'N' or exists (select 1 from ROUTE R, CUSTOMERDELIVERYDAY CD"
				+ " where R.ROUTE_ID = RS.ROUTE_ID and CD.CUSTOMER_ID = RS.CUSTOMER_ID and CD.DAY_ID = R.DRIVINGDAY_ID and CD.TYPEOFMERCHADISE = 2))"
				+ " order by ROUTE_ID, STOPNUMBER", null, customerId, hanger);
	}

	@Override
	public ArrayList getFutureStops(RouteStop parent) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFutureStops is not written yet");
	}

	@Override
	public void endStandardDeliveries(RouteStop parent) throws ServerArchipelException {
		throw new UnsupportedOperationException("endStandardDeliveries is not written yet");
	}

	@Override
	public void createNewPermanentRouteStop(RouteAssistantTransaction parent) throws ServerArchipelException {
		throw new UnsupportedOperationException("createNewPermanentRouteStop is not written yet");
	}

	@Override
	public RouteStop getMovedRouteStopForInscan(long customerId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMovedRouteStopForInscan is not written yet");
	}

	@Override
	public ArrayList getStopsSatusBring(ArrayList list, boolean isForRouteFinder) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStopsSatusBring is not written yet");
	}

	@Override
	public RouteStop getRouteStopForReturnRoute(RouteStop routeStop) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopForReturnRoute is not written yet");
	}

	@Override
	public boolean checkIfExistsRouteStop(int weekDay, Date startDate, long customerId, long routeId, int stopNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkIfExistsRouteStop is not written yet");
	}

	@Override
	public boolean checkIfExistsRouteStop(int weekDay, Date date, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkIfExistsRouteStop is not written yet");
	}

	@Override
	public void inactivateRouteStop(long routeStopId) throws ServerArchipelException {
		// CURRENT_DATE is the database's date, so the stop drops out immediately from the queries
		// here that require INACTIVEDATE > CURRENT_DATE.
		execute("update ROUTESTOP set INACTIVEDATE = CURRENT_DATE, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), routeStopId);
	}

	/**
	 * A later date keeps the stop active in those CURRENT_DATE filters until that day.
	 */
	@Override
	public void inactivateRouteStop(long routeStopId, Date date) throws ServerArchipelException {
		// The route stop is inactive from date on.
		execute("update ROUTESTOP set INACTIVEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ?",
				date, getSysUserID(), new Timestamp(System.currentTimeMillis()), routeStopId);
	}

	@Override
	public Route getMinRouteForCustomer(long customerId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMinRouteForCustomer is not written yet");
	}

	@Override
	public RouteStop getRouteStopForCustRouteDelPoint(long customerId, long routeId,long deliveryPointId,boolean noCorresponding) throws ServerArchipelException {
		// the stop of getRouteStopForCustRouteDelPoint(customerId, routeId, deliveryPointId); with noCorresponding none when
		// the route is the return route of another of the customer's stops (the stop is a corresponding one)
		RouteStop stop = getRouteStopForCustRouteDelPoint(customerId, routeId, deliveryPointId);
		// The second query excludes the found stop itself through ROUTESTOP_ID <> ?, so a stop
		// whose return route is its own route does not count. The query has no date filter, so an
		// inactive stop with this return route also makes the result null.
		if (stop != null && noCorresponding
				&& id("select ROUTESTOP_ID from ROUTESTOP where CUSTOMER_ID = ? and RETURNROUTE_ID = ? and ROUTESTOP_ID <> ?", customerId, routeId, stop.getID()) > 0) {
			return null;
		}
		return stop;
	}

	@Override
	public ArrayList getCustomerAndDeliverySchemesForDateField(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCustomerAndDeliverySchemesForDateField is not written yet");
	}

	@Override
	public void updateRouteStopForReplacedPerson(long deliveryPointId, long ratedServiceId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRouteStopForReplacedPerson is not written yet");
	}

	@Override
	public Map<Integer,Object> callOnlineRouteChange(Date deliveryDate, Date packDate, long customerId,String customerCode, int routeListPosition, long routeId, String routeNumber, int stopNumber, String additionalInstructions, int dropStatus, long deliveryPointId, int travelTime, String serviceInfo, int serviceTime) throws SQLException {
		throw new UnsupportedOperationException("callOnlineRouteChange is not written yet");
	}

	/**
	 * A null dp or one with an ID of 0 or less becomes -1 and drops the delivery point filter. A
	 * customerId of 0 or less drops the customer filter. Each value is bound twice, once for the
	 * test and once for the comparison.
	 */
	@Override
	public ArrayList getRouteStopForCustRouteDelPoint(int stopNumber, long routeId, long customerId, DeliveryPoint dp) throws ServerArchipelException {
		// The active route stops with the stop number on the route, of the customer and the delivery point when given.
		return list("select " + TABLE_COLUMNS + " from ROUTESTOP where STOPNUMBER = ? and ROUTE_ID = ? and (? <= 0 or CUSTOMER_ID = ?)"
				+ " and (? <= 0 or DELIVERYPOINT_ID = ?) and (INACTIVEDATE is null or INACTIVEDATE > CURRENT_DATE) order by ROUTESTOP_ID", null,
				stopNumber, routeId, customerId, customerId, dp == null ? -1 : dp.getID(), dp == null ? -1 : dp.getID());
	}

	@Override
	public void updateTravelAndServiceMinutes(long routeStopId, int travelTime, int serviceTime) throws ServerArchipelException {
		// Only the two minute columns and the audit columns change. The rest of the row is left as
		// it is.
		execute("update ROUTESTOP set TRAVELMINUTES = ?, SERVICEMINUTES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ?", travelTime, serviceTime,
				getSysUserID(), new Timestamp(System.currentTimeMillis()), routeStopId);
	}

	@Override
	public ArrayList<RouteStop> getRouteStopsForRouteControlCreation(long routeId) throws ServerArchipelException {
		// Returns the stops active today on the route, ordered by STOPNUMBER with no tie-breaker.
		return list("select " + TABLE_COLUMNS + " from ROUTESTOP where ROUTE_ID = ? and (ACTIVEDATE is null or ACTIVEDATE <= CURRENT_DATE)"
				+ " and (INACTIVEDATE is null or INACTIVEDATE > CURRENT_DATE) order by STOPNUMBER", null, routeId);
	}

	@Override
	public short getFirstUniqueSequence(long routeId, int dayOfWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstUniqueSequence is not written yet");
	}

	@Override
	public ArrayList<RouteStop> getRouteStopForCustomer(long customerId) throws ServerArchipelException {
		// Returns all of the customer's stops, inactive ones included, ordered by route and then
		// stop number. The unlimited noCorresponding filter above reads its return routes from
		// this list.
		return list("select " + TABLE_COLUMNS + " from ROUTESTOP where CUSTOMER_ID = ? order by ROUTE_ID, STOPNUMBER", null, customerId);
	}

	@Override
	public ArrayList<Stop> getCollectionForMaps(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForMaps is not written yet");
	}

	@Override
	public ArrayList<RouteStop> getRouteStopsAtCustomersToDeliver(RouteControl parent, long customerId, boolean triggerMixHanger, boolean isCreateDelDocMultipleSched) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteStopsAtCustomersToDeliver is not written yet");
	}

	@Override
	public boolean checkIfExistsActiveRouteStop(int weekDay, Date date, long customerId, long routeId, int stopNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkIfExistsActiveRouteStop is not written yet");
	}

}
