package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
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
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into ROUTE (" + TABLE_COLUMNS + ") values (" + getParams(20) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from ROUTE where ROUTE_ID = ?";
		STORE = "update ROUTE set PLANT_ID = ?, ROUTENUMBER = ?, DELIVERYPOINT_ID = ?, DESCRIPTION = ?, ROUTECODE = ?, DISTRICTPLANT_ID = ?, DRIVER_ID = ?, DRIVINGDAY_ID = ?, ROUTEMANAGER_ID = ?, DEPOT_ID = ?, PACKINGDAY_ID = ?, ACTIVE = ?, CODEONLABEL = ?, INSTRUCTIONSENDDATE = ?, INSTRUCTIONSSTARTDATE = ?, RETURNROUTE_ID = ?, ROUTLISTINSTRUCTIONS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTE_ID = ?";
		REMOVE = "delete from ROUTE where ROUTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTE where ROUTE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Route po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), TABLE);
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Route po, long sysUserID) throws Exception {
		int col = bind(stmt, 1, po, sysUserID);
		stmt.setLong(col, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	static int bind(PreparedStatement stmt, int col, Route po, long sysUserID) throws SQLException {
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
	public void loadInfo(PreparedStatement stmt, Route po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Route po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, Route po, int col) throws SQLException {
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
		return list("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by ROUTE_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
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
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Route> result = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sql);
			int n = 0;
			if (sc != null && getSQLWhere(sc) != null) {
				n = doBindVariables(stmt, sc) - 1;
			}
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(n + i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Route po = new Route();
				read(rs, po, 1);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The first row that sql finds with params, or null. */
	Route first(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Route> l = list(sql, null, params);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public String getRouteCode(long routeID) throws ServerArchipelException {
		List<Object> l = column("select ROUTECODE from ROUTE where ROUTE_ID = ?", routeID);
		return l.isEmpty() ? null : (String) l.get(0);
	}

	@Override
	public DTONumber getRouteNumberAndDay(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRouteNumberAndDay is not written yet");
	}

	@Override
	public Stop getNextDateFromMovedInOrManualStops(Date date, Object object, long id, long id3, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNextDateFromMovedInOrManualStops is not written yet");
	}

	@Override
	public Stop getNextDateFromMovedInStops(Date date, Object object, long id, long id3) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNextDateFromMovedInStops is not written yet");
	}

	@Override
	public Route getRouteByNumberDayAndPlant(int routeNumber, long drivingDayID, long plantID) throws ServerArchipelException {
		return first("select " + TABLE_COLUMNS + " from ROUTE where ROUTENUMBER = ? and DRIVINGDAY_ID = ? and PLANT_ID = ? order by ROUTE_ID", routeNumber, drivingDayID, plantID);
	}

	@Override
	public ArrayList getRoutesInfoForBagTag(long customerID, Object object, Object object2, long deliveryPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRoutesInfoForBagTag is not written yet");
	}

	@Override
	public void updatePlantIDAndDepotID(long iD, long id, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("updatePlantIDAndDepotID is not written yet");
	}

	@Override
	public String getAllDrivingsDaysForCustAndPlant(long customerID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllDrivingsDaysForCustAndPlant is not written yet");
	}

}
