/*
 * Keeps delivery loads and their status. A new load starts in progress, and storing a load keeps
 * whatever status the row already has. updateDeliveryLoadStatus later sets completed or in
 * progress, depending on whether OPEN_LINES finds any line of the load with fewer scans than its
 * quantity.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/** Persists the delivery loads (DELIVERYLOAD) and tells from their lines when they are complete. */
@Repository
@Scope("prototype")
public class PDDeliveryLoad extends PersistenceDelegate<DeliveryLoad> implements IPDDeliveryLoad {

	/** Status of a load with lines to scan, and of a load whose lines are all scanned. */
	static final int STATUS_IN_PROGRESS = 1;
	static final int STATUS_COMPLETED = 2;

	/** The lines of the load (bound once) that have fewer garments scanned than their quantity. */
	private static final String OPEN_LINES = "select count(*) from DELIVERYLOADDETAIL D where D.DELIVERYLOAD_ID = ?"
			+ " and coalesce(D.QUANTITY, 0) > (select count(*) from DELIVERYLOADDETAILSCAN S where S.DELIVERYLOADDETAIL_ID = D.DELIVERYLOADDETAIL_ID)";

	public PDDeliveryLoad() {
		ID_TABLE = "DELIVERYLOAD";
		TABLE_FIELDS = "DELIVERYLOAD_ID, CODE, DELIVERYDATE, DELIVERYPOINT_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP";
		CREATE = "insert into DELIVERYLOAD (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		// coalesce(STATUS, ?) keeps the status already in the row on every store, so the
		// in-progress value bound by bindFields only fills a NULL status. A completed load
		// therefore stays completed when it is stored.
		STORE = "update DELIVERYLOAD set CODE = ?, DELIVERYDATE = ?, DELIVERYPOINT_ID = ?, STATUS = coalesce(STATUS, ?), SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYLOAD_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from DELIVERYLOAD where DELIVERYLOAD_ID = ?";
		REMOVE = "delete from DELIVERYLOAD where DELIVERYLOAD_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYLOAD where DELIVERYLOAD_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, DeliveryLoad po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		// The delivery date is held on the object as a long and converted to an SQL date here.
		// readDataIntoObject maps a NULL date back to ABSDateUtils.NULL_LONG.
		stmt.setDate(i++, ABSDateUtils.fromLongToDate(po.getDeliveryDate()));
		setRef(stmt, i++, po.getDeliveryPoint());
		stmt.setInt(i++, STATUS_IN_PROGRESS);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryLoad po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		java.sql.Date date = rs.getDate(i++);
		po.setDeliveryDate(date == null ? ABSDateUtils.NULL_LONG : date.getTime());
		long point = optLong(rs, i++);
		po.setDeliveryPoint(point > 0 ? new DeliveryPoint(point) : null);
		// STATUS is skipped, so the object never carries it. The index still advances, so the user
		// and timestamp are read from their own columns.
		i++; // STATUS
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public boolean isDeliveryLoadCompleted(long deliveryLoadID) throws ServerArchipelException {
		// A load without any lines has no open lines either, so it counts as completed.
		return id(OPEN_LINES, deliveryLoadID) == 0;
	}

	/**
	 * Counts the open lines first and writes the status in a second statement. A load can
	 * therefore go from completed back to in progress when its lines gain quantity or lose scans.
	 */
	@Override
	public void updateDeliveryLoadStatus(long deliveryLoadID) throws ServerArchipelException {
		execute("update DELIVERYLOAD set STATUS = ? where DELIVERYLOAD_ID = ?",
				isDeliveryLoadCompleted(deliveryLoadID) ? STATUS_COMPLETED : STATUS_IN_PROGRESS, deliveryLoadID);
	}
}
