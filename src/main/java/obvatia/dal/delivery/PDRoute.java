package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists Route rows in ROUTE.
 */
@Repository
@Scope("prototype")
public class PDRoute extends PersistenceDelegate<Route> implements IPDRoute {

	static final String TABLE = "ROUTE";
	static final String TABLE_COLUMNS = "ROUTE_ID, PLANT_ID, ROUTENUMBER, DELIVERYPOINT_ID, DESCRIPTION, ROUTECODE, DISTRICTPLANT_ID, DRIVER_ID, DRIVINGDAY_ID, ROUTEMANAGER_ID, DEPOT_ID, PACKINGDAY_ID, ACTIVE, CODEONLABEL, INSTRUCTIONSENDDATE, INSTRUCTIONSSTARTDATE, RETURNROUTE_ID, ROUTLISTINSTRUCTIONS, SYSTEMUSER_ID, TIMESTAMP";

	public PDRoute() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		// One placeholder for each of the 20 entries in TABLE_COLUMNS. bindFields fills the 19
		// after ROUTE_ID in that same order, and STORE lists them in that order with ROUTE_ID
		// last. Keep TABLE_COLUMNS, STORE, bindFields and read in step.
		CREATE = "insert into ROUTE (" + TABLE_COLUMNS + ") values (" + getParams(20) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from ROUTE where ROUTE_ID = ?";
		STORE = "update ROUTE set PLANT_ID = ?, ROUTENUMBER = ?, DELIVERYPOINT_ID = ?, DESCRIPTION = ?, ROUTECODE = ?, DISTRICTPLANT_ID = ?, DRIVER_ID = ?, DRIVINGDAY_ID = ?, ROUTEMANAGER_ID = ?, DEPOT_ID = ?, PACKINGDAY_ID = ?, ACTIVE = ?, CODEONLABEL = ?, INSTRUCTIONSENDDATE = ?, INSTRUCTIONSSTARTDATE = ?, RETURNROUTE_ID = ?, ROUTLISTINSTRUCTIONS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTE_ID = ?";
		REMOVE = "delete from ROUTE where ROUTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTE where ROUTE_ID = ? for update";
	}

	/**
	 * Ids of 0 or less are written as NULL. read turns NULL, which getLong returns as 0, back into
	 * no object, so -1 and null round-trip as "none".
	 */
	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Route po, long sysUserID, int col) throws SQLException {
		setId(stmt, col++, po.getPlant() != null ? po.getPlant().getID() : -1);
		stmt.setInt(col++, po.getRouteNumber());
		setId(stmt, col++, po.getDeliveryPoint() != null ? po.getDeliveryPoint().getID() : -1);
		stmt.setObject(col++, po.getDescription());
		stmt.setObject(col++, po.getRouteCode());
		setId(stmt, col++, po.getDistrictPlant() != null ? po.getDistrictPlant().getID() : -1);
		setId(stmt, col++, po.getDriver() != null ? po.getDriver().getID() : -1);
		setId(stmt, col++, po.getDrivingDay() != null ? po.getDrivingDay().getID() : -1);
		setId(stmt, col++, po.getRouteManager() != null ? po.getRouteManager().getID() : -1);
		setId(stmt, col++, po.getDepot() != null ? po.getDepot().getID() : -1);
		setId(stmt, col++, po.getPackingDay() != null ? po.getPackingDay().getID() : -1);
		// ACTIVE holds Y or N. read treats anything but "Y", NULL included, as inactive.
		stmt.setString(col++, po.isActive() ? "Y" : "N");
		stmt.setObject(col++, po.getCodeOnLabel());
		stmt.setDate(col++, po.getInstructionsEndDate());
		stmt.setDate(col++, po.getInstructionsStartDate());
		setId(stmt, col++, po.getReturnRoute() != null ? po.getReturnRoute().getID() : -1);
		stmt.setObject(col++, po.getRoutListInstructions());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Route po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, Route po, int col) throws SQLException {
		// Reads TABLE_COLUMNS in order from col and returns the next free index, so a caller can
		// read further columns after the route.
		po.setID(rs.getLong(col++));
		{ long id = rs.getLong(col++); po.setPlant(id > 0 ? new Plant(id) : null); }
		po.setRouteNumber(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setDeliveryPoint(id > 0 ? new DeliveryPoint(id) : null); }
		po.setDescription(rs.getString(col++));
		po.setRouteCode(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setDistrictPlant(id > 0 ? new DistrictPlant(id) : null); }
		{ long id = rs.getLong(col++); po.setDriver(id > 0 ? new Employee(id) : null); }
		{ long id = rs.getLong(col++); po.setDrivingDay(id > 0 ? new Day(id) : null); }
		{ long id = rs.getLong(col++); po.setRouteManager(id > 0 ? new Employee(id) : null); }
		{ long id = rs.getLong(col++); po.setDepot(id > 0 ? new Depot(id) : null); }
		{ long id = rs.getLong(col++); po.setPackingDay(id > 0 ? new Day(id) : null); }
		po.setActive("Y".equals(rs.getString(col++)));
		po.setCodeOnLabel(rs.getString(col++));
		po.setInstructionsEndDate(rs.getDate(col++));
		po.setInstructionsStartDate(rs.getDate(col++));
		{ long id = rs.getLong(col++); po.setReturnRoute(id > 0 ? new Route(id) : null); }
		po.setRoutListInstructions(rs.getString(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<Route> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where clause means no filter: all routes, ordered by ID.
		return list("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by ROUTE_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Unlisted properties fall back to upper case, e.g. "timestamp" gives TIMESTAMP.
		switch (property) {
		case "plant":
			return "PLANT_ID";
		case "routeNumber":
			return "ROUTENUMBER";
		case "deliveryPoint":
			return "DELIVERYPOINT_ID";
		case "description":
			return "DESCRIPTION";
		case "routeCode":
			return "ROUTECODE";
		case "districtPlant":
			return "DISTRICTPLANT_ID";
		case "driver":
			return "DRIVER_ID";
		case "drivingDay":
			return "DRIVINGDAY_ID";
		case "routeManager":
			return "ROUTEMANAGER_ID";
		case "depot":
			return "DEPOT_ID";
		case "packingDay":
			return "PACKINGDAY_ID";
		case "active":
			return "ACTIVE";
		case "codeOnLabel":
			return "CODEONLABEL";
		case "instructionsEndDate":
			return "INSTRUCTIONSENDDATE";
		case "instructionsStartDate":
			return "INSTRUCTIONSSTARTDATE";
		case "returnRoute":
			return "RETURNROUTE_ID";
		case "routListInstructions":
			return "ROUTLISTINSTRUCTIONS";
		default:
			return property.toUpperCase();
		}
	}

	/** The rows that sql (selecting TABLE_COLUMNS) finds, with the criteria of sc bound first, then params. */
	ArrayList<Route> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			Route po = new Route();
			read(rs, po, 1);
			return po;
		}, params);
	}

	/** The first row that sql finds with params, or null. */
	Route first(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Route> l = list(sql, null, params);
		// Loads every matching row, then keeps the first; the sql's order by decides which.
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public String getRouteCode(long routeID) throws ServerArchipelException {
		List<Object> l = column("select ROUTECODE from ROUTE where ROUTE_ID = ?", routeID);
		return l.isEmpty() ? null : (String) l.get(0);
	}

	/**
	 * The left join keeps routes without driving day; their DAYNUMBER NULL comes back as 0.
	 */
	@Override
	public DTONumber getRouteNumberAndDay(long routeControlId) throws ServerArchipelException {
		// The route number (as id) and the day number of the driving day (as number) of the route of the route control.
		return firstRow("select R.ROUTENUMBER, D.DAYNUMBER from ROUTECONTROL RC join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID"
				+ " left outer join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where RC.ROUTECONTROL_ID = ?", rs -> new DTONumber(rs.getLong(1), rs.getLong(2), null), routeControlId);
	}

	@Override
	public Stop getNextDateFromMovedInOrManualStops(Date date, Object object, long customerID, long deliveryPointID, int value) throws ServerArchipelException {
		// As getNextDateFromMovedInStops, also taking the stops added by hand (no route stop behind them).
		return nextStop("(S.MOVEOUTSTOP_ID is not null or S.ROUTESTOP_ID is null)", date, customerID, deliveryPointID);
	}

	@Override
	public Stop getNextDateFromMovedInStops(Date date, Object object, long customerID, long deliveryPointID) throws ServerArchipelException {
		// The first stop, from date on, moved in for the customer (at the delivery point or at none), with its route control.
		return nextStop("S.MOVEOUTSTOP_ID is not null", date, customerID, deliveryPointID);
	}

	/** The first stop of the customer on or after date that meets condition and is neither cancelled (4) nor moved out (5). */
	private Stop nextStop(String condition, Date date, long customerID, long deliveryPointID) throws ServerArchipelException {
		// condition is spliced into the SQL text, and both callers pass fixed strings. A NULL
		// status counts as 0 and is kept. A stop without delivery point matches any delivery
		// point. The order makes the first row the earliest date, then the lowest stop number.
		return firstRow("select S.STOP_ID, S.ROUTECONTROL_ID, RC.ROUTE_ID, RC.DRIVINGDATE, S.DELIVERYPOINT_ID, S.STOPNUMBER from STOP S"
				+ " join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID where S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE >= ?"
				+ " and (S.DELIVERYPOINT_ID = ? or S.DELIVERYPOINT_ID is null) and coalesce(S.STATUS, 0) not in (4, 5) and " + condition
				+ " order by RC.DRIVINGDATE, S.STOPNUMBER", rs -> {
					Stop stop = new Stop(rs.getLong(1));
					RouteControl rc = new RouteControl(rs.getLong(2));
					long routeID = rs.getLong(3);
					// A route control without route gives no Route object.
					rc.setRoute(routeID > 0 ? new Route(routeID) : null);
					rc.setDrivingDate(rs.getDate(4));
					stop.setRouteControl(rc);
					long deliveryPoint = rs.getLong(5);
					stop.setDeliveryPoint(deliveryPoint > 0 ? new DeliveryPoint(deliveryPoint) : null);
					stop.setStopNumber(rs.getInt(6));
					return stop;
				}, customerID, date, deliveryPointID);
	}

	/**
	 * drivingDayID is bound twice, once for the -1 test and once for the match. The lowest
	 * ROUTE_ID wins when several routes match.
	 */
	@Override
	public Route getRouteByNumberDayAndPlant(int routeNumber, long drivingDayID, long plantID) throws ServerArchipelException {
		// A driving day of -1 finds the route by number and plant on any day.
		return first("select " + TABLE_COLUMNS + " from ROUTE where ROUTENUMBER = ? and (? = -1 or DRIVINGDAY_ID = ?) and PLANT_ID = ? order by ROUTE_ID", routeNumber,
				drivingDayID, drivingDayID, plantID);
	}

	/**
	 * The route stop of the customer active on the date (of the delivery point when one is given, else its first one) gives
	 * the route and the return route; each of them gives the stop: the customer's stop on the route's first route control
	 * from the date, else a new stop (no ID) on it; without a route control, a route control without ID of the route on
	 * the route's next driving day. Empty when the customer has no route stop.
	 */
	@Override
	public ArrayList getRoutesInfoForBagTag(long customerID, Date fromDate, Plant plant, long deliveryPointID) throws ServerArchipelException {
		// A null fromDate means today.
		Date from = fromDate != null ? fromDate : new Date(System.currentTimeMillis());
		long plantID = plant == null ? -1 : plant.getID();
		// A deliveryPointID of 0 or less matches any delivery point, and a null plant (-1) matches
		// any plant. ACTIVEDATE counts from that day on, and INACTIVEDATE ends before that day.
		// The lowest ROUTESTOP_ID wins. A NULL RETURNROUTE_ID reads as 0, so no return stop is
		// added.
		long[] routes = firstRow("select RS.ROUTE_ID, RS.RETURNROUTE_ID from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID"
				+ " where RS.CUSTOMER_ID = ? and (? <= 0 or RS.DELIVERYPOINT_ID = ?) and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?)"
				+ " and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?) and (? = -1 or R.PLANT_ID = ?) order by RS.ROUTESTOP_ID",
				rs -> new long[] { rs.getLong(1), rs.getLong(2) }, customerID, deliveryPointID, deliveryPointID, from, from, plantID, plantID);
		ArrayList<Stop> stops = new ArrayList<>();
		if (routes == null)
			return stops;
		// The route's stop comes first and the return route's stop second, when there is one.
		stops.add(nextStopForBagTag(customerID, routes[0], from));
		if (routes[1] > 0)
			stops.add(nextStopForBagTag(customerID, routes[1], from));
		return stops;
	}

	private Stop nextStopForBagTag(long customerID, long routeID, Date from) throws ServerArchipelException {
		Route route = new Route(routeID);
		// nextDrivingDay reads the driving day from this object; without it the date stays at
		// from.
		loadInfo(route);
		// The earliest route control of the route on or after from.
		RouteControl rc = firstRow("select ROUTECONTROL_ID, DRIVINGDATE from ROUTECONTROL where ROUTE_ID = ? and DRIVINGDATE >= ?"
				+ " order by DRIVINGDATE", rs -> {
					RouteControl found = new RouteControl(rs.getLong(1));
					found.setDrivingDate(rs.getDate(2));
					return found;
				}, routeID, from);
		// Without a route control, a new one without ID is dated to the route's next driving day.
		if (rc == null) {
			rc = new RouteControl();
			rc.setDrivingDate(nextDrivingDay(route, from));
		}
		rc.setRoute(route);
		// Only a stored route control (ID above 0) is searched for the customer's stop; a new
		// control always gets a new stop.
		Stop stop = rc.getID() > 0 ? obvatia.bl.Main.getBean(obvatia.dal.billing.IPDStop.class).getStopForCustomerForRoute(customerID, routeID, rc.getDrivingDate()) : null;
		if (stop == null) {
			stop = new Stop();
			stop.setCustomer(new obvatia.bl.customer.Customer(customerID));
		}
		stop.setRouteControl(rc);
		return stop;
	}

	/** The first date from on the route's driving day (DAYNUMBER 1 = Monday); from itself when the route has none. */
	private static Date nextDrivingDay(Route route, Date from) throws ServerArchipelException {
		// Day numbers outside 1 to 7, or no driving day, leave the date unchanged; DayOfWeek.of
		// would throw on them.
		long dayNumber = route.getDrivingDay() == null ? -1 : id("select DAYNUMBER from DAY where DAY_ID = ?", route.getDrivingDay().getID());
		java.time.LocalDate date = from.toLocalDate();
		if (dayNumber >= 1 && dayNumber <= 7)
			date = date.with(java.time.temporal.TemporalAdjusters.nextOrSame(java.time.DayOfWeek.of((int) dayNumber)));
		return Date.valueOf(date);
	}

	@Override
	public void updatePlantIDAndDepotID(long iD, long id, int value) throws ServerArchipelException {
		// Moves the route to the plant (customer transfer); a depot id of 0 or less leaves it without depot.
		execute("update ROUTE set PLANT_ID = ?, DEPOT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTE_ID = ?", id, value > 0 ? Long.valueOf(value) : null,
				getSysUserID(), new Timestamp(System.currentTimeMillis()), iD);
	}

	@Override
	public String getAllDrivingsDaysForCustAndPlant(long customerID, long plantID) throws ServerArchipelException {
		// The day numbers on which routes of the plant stop at the customer, comma separated and in order.
		StringBuilder days = new StringBuilder();
		// The inner join drops routes without driving day. Route stops inactive today or earlier
		// are left out. Days 1 and 4 give "1,4"; no match gives an empty string.
		for (Object day : column("select distinct D.DAYNUMBER from ROUTESTOP RS, ROUTE R, DAY D where RS.ROUTE_ID = R.ROUTE_ID and R.DRIVINGDAY_ID = D.DAY_ID"
				+ " and RS.CUSTOMER_ID = ? and R.PLANT_ID = ? and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > current_date) order by D.DAYNUMBER", customerID, plantID)) {
			// A comma goes before every day but the first.
			days.append(days.length() == 0 ? "" : ",").append(day);
		}
		return days.toString();
	}

}
