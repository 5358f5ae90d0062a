/*
 * Maps rows of the DELIVERYLOADDETAILSCAN table to DeliveryLoadDetailScan objects and back, as a
 * persistence delegate. The constructor puts the insert, update, delete, single-row select and
 * locking select SQL into fields inherited from PersistenceDelegate. create and store both go
 * through createOrStore, whose bind order must follow the column order of the insert and update
 * strings, while loadInfo and getCollection read columns in the select order. In both read paths,
 * the scan type decides whether the unique item is built as a pool or a non-pool item.
 * isItemAlreadyScannedOnDeliveryLot checks whether an item already has a scan on any detail of a
 * given delivery load.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.bl.scan.DeliveryLoadDetailScan;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryLoadDetailScan extends PersistenceDelegate<DeliveryLoadDetailScan> 
	implements IPDDeliveryLoadDetailScan {

	/**
	 * The SQL is built once per instance. LOCK_AND_GET_UPD_INFO reads only the user and audit
	 * timestamp, with FOR UPDATE so that the row stays locked for the rest of the transaction.
	 */
	public PDDeliveryLoadDetailScan() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@SuppressWarnings("resource")
	@Override
	public ArrayList<DeliveryLoadDetailScan> getCollection(SelectionCriteria sc)  throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryLoadDetailScan> al = null;
		int index;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = this.getSQLWhere(sc);

			if (sqlWhere != null) 
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) 
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();
			al = new ArrayList<DeliveryLoadDetailScan>(rs.getFetchSize());
			while (rs.next()) {
				index = 1;
				// Column 1 goes to the constructor (the ID) and column 2 to the delivery load detail.
				DeliveryLoadDetailScan deliveryloaddetailscan = new DeliveryLoadDetailScan(rs.getLong(index++));
				deliveryloaddetailscan.setDeliveryLoadDetail(new DeliveryLoadDetail(rs.getLong(index++)));
				// The item ID is held in a local because the item's class can only be chosen after
				// SCANTYPE, the next column, has been read.
				long uniqueItemId = rs.getLong(index++);
				deliveryloaddetailscan.setScanType(rs.getInt(index++));
                // scan type 0 is a non-pool item, anything else a pool item
                if(deliveryloaddetailscan.getScanType() == 0)
                	deliveryloaddetailscan.setUniqueItem(new UniqueItemNonPool(uniqueItemId));
                else
                	deliveryloaddetailscan.setUniqueItem(new UniqueItemPool(uniqueItemId));
                deliveryloaddetailscan.setSystemUserID(rs.getLong(index++));
                deliveryloaddetailscan.setTimestamp(rs.getTimestamp(index++));

                // SCANTIMESTAMP is converted to a long. TIMESTAMP, the column before it, stays a
                // Timestamp because it is the write-time audit value.
                deliveryloaddetailscan.setScanTimestamp(ABSDateUtils.fromTimestampToLong(rs.getTimestamp(index++)));

				al.add(deliveryloaddetailscan);
			} 
		} catch (Exception e) {
			// Any failure while reading is passed to ExceptionHandlerServer, and rows already
			// added stay in the list that is returned.
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryLoadDetailScan deliveryLoadDetailScan) throws SQLException {

		int index = 1;
		ResultSet rs = null;

		try {
			stmt.setLong(index++, deliveryLoadDetailScan.getID());
			rs = stmt.executeQuery();
			if (rs.next() == false)  
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			// Starts at 1 again after the single bind above: column 1 is the ID and column 2 the
			// delivery load detail.
			index = 1;
			deliveryLoadDetailScan.setID(rs.getLong(index++));
			deliveryLoadDetailScan.setDeliveryLoadDetail(new DeliveryLoadDetail(rs.getLong(index++)));
			long uniqueItemId = rs.getLong(index++);
			deliveryLoadDetailScan.setScanType(rs.getInt(index++));
            if(deliveryLoadDetailScan.getScanType() == 0)
            	deliveryLoadDetailScan.setUniqueItem(new UniqueItemNonPool(uniqueItemId));
            else
            	deliveryLoadDetailScan.setUniqueItem(new UniqueItemPool(uniqueItemId));
            deliveryLoadDetailScan.setSystemUserID(rs.getLong(index++));
            deliveryLoadDetailScan.setTimestamp(rs.getTimestamp(index++));
            deliveryLoadDetailScan.setScanTimestamp(ABSDateUtils.fromTimestampToLong(rs.getTimestamp(index++)));
			
		} 
		finally {	
			DbUtils.close(rs);
		}
	}

	/**
	 * Bind order differs by operation. On create, ID goes to 1, the detail to 2, the item to 3,
	 * the scan type to 4, the user to 5, the audit time to 6 and the scan time to 7. On store, the
	 * same values shift down to 1–6 and ID goes to 7, matching the WHERE clause of the update. It
	 * returns the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, DeliveryLoadDetailScan deliveryLoadDetailScan, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1, rows;
 		long id = 0;

		if (createOperation) {
			try {
				// The new key comes from getTableNextID. Any failure here becomes an SQLException
				// with a localized message.
				id = getTableNextID("DELIVERYLOADDETAILSCAN"); 
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is set on the object before binding, so the caller's object holds the
			// generated key after the insert.
			deliveryLoadDetailScan.setID(id);
			stmt.setLong(index++, deliveryLoadDetailScan.getID());
		}
		
        stmt.setLong(index++, deliveryLoadDetailScan.getDeliveryLoadDetail().getID());

        stmt.setLong(index++, deliveryLoadDetailScan.getUniqueItem().getID());

		stmt.setInt(index++, deliveryLoadDetailScan.getScanType());

		stmt.setLong(index++, sysUserID);
		// The audit TIMESTAMP is always the current server clock time, not a value taken from the
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        stmt.setTimestamp(index++, ABSDateUtils.fromLongToTimestamp(deliveryLoadDetailScan.getScanTimestamp()));


		if (createOperation ==  false) 
			stmt.setLong(index++, deliveryLoadDetailScan.getID());

		rows = stmt.executeUpdate();
		// Only updates are checked. Zero affected rows means no row has that ID.
		if ((createOperation == false) && (rows == 0)) 
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryLoadDetailScan deliveryLoadDetailScan, long sysUserID) throws SQLException {
		return createOrStore(stmt, deliveryLoadDetailScan, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryLoadDetailScan deliveryLoadDetailScan, long sysUserID) throws SQLException {
		createOrStore(stmt, deliveryLoadDetailScan, sysUserID, false);
	}

	/**
	 * "where 0 = 0" is always true, so getCollection can append " AND " criteria without checking
	 * whether a WHERE clause exists.
	 */
	private static String getSQLSelectAll() {
		return " select " + 
			   " DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID, UNIQUEITEM_ID, SCANTYPE, SYSTEMUSER_ID, TIMESTAMP, SCANTIMESTAMP " + 
			   " from DELIVERYLOADDETAILSCAN " + 
			   " where 0 = 0 ";
	}

	private static String getSQLSelectOneRecord() {
		return " select " + 
			   " DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID, UNIQUEITEM_ID, SCANTYPE, SYSTEMUSER_ID, TIMESTAMP, SCANTIMESTAMP " + 
			   " from DELIVERYLOADDETAILSCAN " + 
			   " where DELIVERYLOADDETAILSCAN_ID = ? ";
	}

	/**
	 * The count of seven matches the seven listed columns and the seven values bound by
	 * createOrStore on create.
	 */
	private static String getSQLInsert() {
		return " insert into DELIVERYLOADDETAILSCAN " + 
			   " (DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID, UNIQUEITEM_ID, SCANTYPE, SYSTEMUSER_ID, TIMESTAMP, SCANTIMESTAMP ) " + 
			   " values ( " + getParams(7) + " )";
	}
	
	/**
	 * The ID is the last placeholder here, which is why createOrStore binds it after the other six
	 * values on store.
	 */
	private static String getSQLUpdate() {
		return " update DELIVERYLOADDETAILSCAN " + 
			   " set " + 
			   " DELIVERYLOADDETAIL_ID = ?, UNIQUEITEM_ID = ?, SCANTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SCANTIMESTAMP = ? "+ 
			   " where DELIVERYLOADDETAILSCAN_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from DELIVERYLOADDETAILSCAN where DELIVERYLOADDETAILSCAN_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from DELIVERYLOADDETAILSCAN where DELIVERYLOADDETAILSCAN_ID = ? for update ";
	}
	
	@SuppressWarnings("resource")
	@Override
	public boolean isItemAlreadyScannedOnDeliveryLot(long uniqueItemID, long deliveryLoadID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The join goes through DELIVERYLOADDETAIL to reach DELIVERYLOAD_ID. It selects only
			// the constant 1 because only the existence of a row matters.
			String sqlStatement = "select 1\r\n" + 
					"  from DELIVERYLOADDETAILSCAN DLDS, DELIVERYLOADDETAIL DLD\r\n" + 
					" where DLD.DELIVERYLOADDETAIL_ID = DLDS.DELIVERYLOADDETAIL_ID\r\n" + 
					"   and DLDS.UNIQUEITEM_ID = ?\r\n" + 
					"   and DLD.DELIVERYLOAD_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, uniqueItemID);
			stmt.setLong(index++, deliveryLoadID);
			rs = stmt.executeQuery();
			if(rs.next())
				return true;
			else
				return false;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

}
