/*
 * Maps StopGPSData objects to rows of the STOPGPSDATA table, where a row is identified by the pair
 * of STOP_ID and EVENTTYPE rather than by an ID column of its own. The insert, update and delete
 * SQL are handed to PDPOChild in the constructor, and create, store and remove bind values by
 * position with the key pair placed where each string expects it. loadAll reads every column of
 * one stop's rows, while loadStopGPSData and loadStopGPSDataForStops read only the event type,
 * coordinates and distances, the latter for many stops in one query.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.StopGPSData;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDStopGPSData;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStopGPSData extends PDPOChild<StopGPSData> implements IPDStopGPSData {
	

	/**
	 * Deletes by the full key pair, so remove binds the stop ID at 1 and the event type at 2.
	 */
	private static final String SQL_DELETE = "delete from STOPGPSDATA where STOP_ID = ? and EVENTTYPE = ? "; 

	public PDStopGPSData() {
		// The base class receives the insert, update and delete SQL in that order.
		super(getSQLInsert(), getSQLUpdate(), SQL_DELETE);
	}
	
	/**
	 * Reads all eleven columns of each row for one stop, closing the statement through
	 * try-with-resources and the result set in finally; if the exception handler returns, the rows
	 * read so far are returned.
	 */
	public ArrayList<StopGPSData> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		ArrayList<StopGPSData> al = new ArrayList<>();
		try (PreparedStatement stmtLoadAll = con.prepareStatement(getSQLSelectAll())) {
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			while (rs.next()) {
				int index = 1;
				StopGPSData stopGPSData = new StopGPSData();
				// Stop, Employee and MobileDevice are built from their IDs alone, reading columns
				// in the order getSQLSelectAll lists them.
				stopGPSData.setStop(new Stop(rs.getLong(index++)));
				stopGPSData.setEventType(rs.getInt(index++));
				stopGPSData.setEmployee(new Employee(rs.getLong(index++)));
				stopGPSData.setMobileDevice(new MobileDevice(rs.getLong(index++)));
				stopGPSData.setGpsLatitude(rs.getString(index++));
				stopGPSData.setGpsLongitude(rs.getString(index++));
				stopGPSData.setGpsTimestamp(rs.getTimestamp(index++));
				stopGPSData.setAllowedDistance(rs.getDouble(index++));
				stopGPSData.setCalculatedDistance(rs.getDouble(index++));
				stopGPSData.setSystemUserID(rs.getLong(index++));
				stopGPSData.setTimestamp(rs.getTimestamp(index++));
				al.add(stopGPSData);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs);
		}

		return al;
	}

	/**
	 * Binds eleven values in the column order of getSQLInsert, key pair first, with TIMESTAMP at
	 * position 11. parentID is not read, and the returned value is the object's existing ID, as no
	 * ID is generated here.
	 */
	protected long create(PreparedStatement stmt, long parentID, StopGPSData stopGPSData, long sysUserID) throws SQLException {
		int index =1;
		stmt.setLong(index++, stopGPSData.getStop().getID());
		stmt.setLong(index++, stopGPSData.getEventType());
		stmt.setLong(index++, stopGPSData.getEmployee().getID());
		stmt.setLong(index++, stopGPSData.getMobileDevice().getID());
		stmt.setString(index++, stopGPSData.getGpsLatitude());
		stmt.setString(index++, stopGPSData.getGpsLongitude());
		stmt.setTimestamp(index++, stopGPSData.getGpsTimestamp());
		stmt.setDouble(index++, stopGPSData.getAllowedDistance());
		stmt.setDouble(index++, stopGPSData.getCalculatedDistance());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return stopGPSData.getID();
	}

	/**
	 * The nine SET columns take positions 1 to 9 and the WHERE key takes 10 and 11, so the stop
	 * and event type pick the row but are never changed by an update.
	 */
	protected void store(PreparedStatement stmt, long parentID, StopGPSData stopGPSData, long sysUserID) throws SQLException {
		int index = 1;
		stmt.setLong(index++, stopGPSData.getEmployee().getID());
		stmt.setLong(index++, stopGPSData.getMobileDevice().getID());
		stmt.setString(index++, stopGPSData.getGpsLatitude());
		stmt.setString(index++, stopGPSData.getGpsLongitude());
		stmt.setTimestamp(index++, stopGPSData.getGpsTimestamp());
		stmt.setDouble(index++, stopGPSData.getAllowedDistance());
		stmt.setDouble(index++, stopGPSData.getCalculatedDistance());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(index++, stopGPSData.getStop().getID());
		stmt.setLong(index, stopGPSData.getEventType());

		// A zero row count means no row had this stop and event type pair, reported as
		// NO_DATA_FOUND.
		int rows = stmt.executeUpdate();
		// لما نعمل فحص أو ختم على سجلات ممكن أقدر أطرح استثناء
		if (rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * Deletes by the key pair; fewer than one affected row raises NO_DATA_FOUND.
	 */
	protected void remove(PreparedStatement stmt, long parentID, StopGPSData stopGPSData) throws SQLException {
		stmt.setLong(1, stopGPSData.getStop().getID());
		stmt.setLong(2, stopGPSData.getEventType());
		int result = stmt.executeUpdate();
		if (result < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

	}

	/**
	 * Returns -1 for any object; the stop link is carried by the object itself.
	 */
	public long getParentID(PersistentObject po) {
		return -1;
	}

	/**
	 * The column order here is the order loadAll reads by position.
	 */
	private static String getSQLSelectAll() {
		return "select STOP_ID, EVENTTYPE, EMPLOYEE_ID, MOBILEDEVICE_ID, GPSLATITUDE, GPSLONGITUDE, GPSTIMESTAMP, "
				+ "ALLOWEDDISTANCE, CALCULATEDDISTANCE, SYSTEMUSER_ID, TIMESTAMP " 
				+ "\tfrom STOPGPSDATA where STOP_ID = ? ";
	}

	private static String getSQLInsert() {
		return "insert into STOPGPSDATA (STOP_ID, EVENTTYPE, EMPLOYEE_ID, MOBILEDEVICE_ID, GPSLATITUDE, GPSLONGITUDE, "
				+ "GPSTIMESTAMP, ALLOWEDDISTANCE, CALCULATEDDISTANCE, SYSTEMUSER_ID, TIMESTAMP) " 
				+ "\tvalues ( " + getParams(11) + " )";
	}

	/**
	 * Nine SET placeholders then the two WHERE placeholders give the eleven parameters that store
	 * binds.
	 */
	private static String getSQLUpdate() {
		return "update STOPGPSDATA " 
				+ "\t\tset EMPLOYEE_ID = ?, MOBILEDEVICE_ID = ?, GPSLATITUDE = ?, "
				+ "\t\t\t\tGPSLONGITUDE = ?, GPSTIMESTAMP = ?, ALLOWEDDISTANCE = ?, "
				+ "\t\t\t\tCALCULATEDDISTANCE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " 
				+ " where STOP_ID = ? and EVENTTYPE = ? ";
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Returns an empty message for any object.
		return "";
	}

	/**
	 * Loads all StopGPSData of one Stop
	 */
	@Override
	public List<StopGPSData> loadStopGPSData(long stopID) throws ServerArchipelException {
		// Reads only five columns, so the returned objects carry the event type, coordinates and
		// distances but no employee, device, timestamps or user; each is constructed with the
		// given stop ID.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<StopGPSData> result = new ArrayList<>();
		int index = 1;
		try {
            String sqlStatement = "select SGD.EVENTTYPE,\r\n" 
                    + "       SGD.GPSLATITUDE,\r\n" 
                    + "       SGD.GPSLONGITUDE,\r\n" 
                    + "       SGD.ALLOWEDDISTANCE,\r\n" 
                    + "       SGD.CALCULATEDDISTANCE\r\n" 
                    + "  from STOPGPSDATA SGD\r\n" 
                    + " where SGD.STOP_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stopID);

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				StopGPSData stopGPSData = new StopGPSData(stopID);
				stopGPSData.setEventType(rs.getInt(index++));
				stopGPSData.setGpsLatitude(rs.getString(index++));
				stopGPSData.setGpsLongitude(rs.getString(index++));
				stopGPSData.setAllowedDistance(rs.getDouble(index++));
				// The last column is read without incrementing index since nothing follows it.
				stopGPSData.setCalculatedDistance(rs.getDouble(index));
				result.add(stopGPSData);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Loads the StopGPSData of all given Stops and adds them to each Stop's list
	 */
	@Override
	public void loadStopGPSDataForStops(List<Stop> stops) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try {
			// The IN condition is built from the stops' IDs by prepareConditionsForSqlInSplitted
			// and placed in the SQL text itself, so no parameters are bound before execution.
			String sqlStatement = "select SGD.STOP_ID,\r\n"
					+ "       SGD.EVENTTYPE,\r\n"
					+ "       SGD.GPSLATITUDE,\r\n"
					+ "       SGD.GPSLONGITUDE,\r\n"
					+ "       SGD.ALLOWEDDISTANCE,\r\n"
					+ "       SGD.CALCULATEDDISTANCE\r\n"
					+ "  from STOPGPSDATA SGD where "
					+ prepareConditionsForSqlInSplitted("SGD.STOP_ID", 
							stops.stream().map(s -> s.getID()).collect(Collectors.toList()), 
							stops.size());
			
			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				// Column 1 is the stop ID here, so the remaining columns are read one position
				// later than in loadStopGPSData.
				long stopID = rs.getLong(index++);
				StopGPSData stopGPSData = new StopGPSData(stopID);
				stopGPSData.setEventType(rs.getInt(index++));
				stopGPSData.setGpsLatitude(rs.getString(index++));
				stopGPSData.setGpsLongitude(rs.getString(index++));
				stopGPSData.setAllowedDistance(rs.getDouble(index++));
				stopGPSData.setCalculatedDistance(rs.getDouble(index));
				// Each row is compared with every stop in the list, so the work grows with rows
				// times stops; a stop listed twice gets the row in both entries, and each stop's
				// list must already exist.
				for (Stop s : stops) {
					if (s.getID() == stopID)
						s.getStopGPSDataList().add(stopGPSData);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
