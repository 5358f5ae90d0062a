/*
 * Reads and writes delivery load lines by their sort position alone. Create, store and load cover
 * only the ID, SORTPOSITION, user and timestamp, while the load and wearer inventory columns serve
 * only to find a line.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/** Persists the lines of the delivery loads (DELIVERYLOADDETAIL): the sort position of a wearer inventory's garments in the load. */
@Repository
@Scope("prototype")
public class PDDeliveryLoadDetail extends PersistenceDelegate<DeliveryLoadDetail> implements IPDDeliveryLoadDetail {

	public PDDeliveryLoadDetail() {
		ID_TABLE = "DELIVERYLOADDETAIL";
		TABLE_FIELDS = "DELIVERYLOADDETAIL_ID, SORTPOSITION, SYSTEMUSER_ID, TIMESTAMP";
		CREATE = "insert into DELIVERYLOADDETAIL (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update DELIVERYLOADDETAIL set SORTPOSITION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYLOADDETAIL_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from DELIVERYLOADDETAIL where DELIVERYLOADDETAIL_ID = ?";
		REMOVE = "delete from DELIVERYLOADDETAIL where DELIVERYLOADDETAIL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYLOADDETAIL where DELIVERYLOADDETAIL_ID = ? for update";
	}

	/**
	 * Binds the sort position, user and current time, and returns the next index. Starting from 1,
	 * that is 4, the place of the ID in STORE.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, DeliveryLoadDetail po, long sysUserID, int i) throws SQLException {
		stmt.setInt(i++, po.getSortPosition());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Reads the four TABLE_FIELDS columns in order from startIndex and returns the index after
	 * them.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryLoadDetail po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		po.setSortPosition(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * When several lines of the load carry the same wearer inventory, ordering by ID returns the
	 * one with the lowest ID.
	 */
	@Override
	public DeliveryLoadDetail getDeliveryLoadDetailForWearerInventory(long deliveryLoadDetailID, long wearerInventoryID) throws ServerArchipelException {
		// the caller (TemporaryAssignPoolProcess) passes the ID of the load
		return firstRow("select " + TABLE_FIELDS + " from DELIVERYLOADDETAIL where DELIVERYLOAD_ID = ? and WEARERINVENTORY_ID = ? order by DELIVERYLOADDETAIL_ID", rs -> {
			DeliveryLoadDetail line = new DeliveryLoadDetail();
			readDataIntoObject(rs, line, 1);
			return line;
		}, deliveryLoadDetailID, wearerInventoryID);
	}
}
