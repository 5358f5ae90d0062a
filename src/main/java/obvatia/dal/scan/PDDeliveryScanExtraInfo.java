/*
 * Maps a DeliveryScanExtraInfo to one DELIVERYSCANEXTRAINFO row through SQL strings set in the
 * constructor, which the base PersistenceDelegate runs. bindFields writes the object's fields as
 * statement parameters in a fixed column order, and readDataIntoObject reads them back in that
 * same order. Both therefore have to change together with TABLE_FIELDS and STORE.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.DeliveryScanExtraInfo;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.PersistenceDelegate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Persists what the Route Assistant adds to a delivery scan (DELIVERYSCANEXTRAINFO): the garment, business unit and
 * time of the delivery scan, the mobile device and the time it was scanned on site.
 */
@Repository
@Scope("prototype")
public class PDDeliveryScanExtraInfo extends PersistenceDelegate<DeliveryScanExtraInfo> implements IPDDeliveryScanExtraInfo {

	public PDDeliveryScanExtraInfo() {
		TABLE_FIELDS = "DELIVERYSCANEXTRAINFO_ID, UNIQUEITEM_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, MOBILEDEVICE_ID, ONSITESCANTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "DELIVERYSCANEXTRAINFO";
		CREATE = "insert into DELIVERYSCANEXTRAINFO (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		// The seven set columns follow the order bindFields binds them in, so the row id in the
		// where clause is parameter 8.
		STORE = "update DELIVERYSCANEXTRAINFO set UNIQUEITEM_ID = ?, BUSINESSUNIT_ID = ?, SCANTIMESTAMP = ?, MOBILEDEVICE_ID = ?, ONSITESCANTIMESTAMP = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYSCANEXTRAINFO_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from DELIVERYSCANEXTRAINFO where DELIVERYSCANEXTRAINFO_ID = ?";
		REMOVE = "delete from DELIVERYSCANEXTRAINFO where DELIVERYSCANEXTRAINFO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCANEXTRAINFO where DELIVERYSCANEXTRAINFO_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, DeliveryScanExtraInfo po, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, po.getUniqueItemLink());
		setRef(stmt, i++, po.getBusinessUnit());
		stmt.setTimestamp(i++, po.getScanTimeStamp());
		setRef(stmt, i++, po.getMobileDevice());
		stmt.setTimestamp(i++, po.getOnSiteScanTimestamp());
		stmt.setLong(i++, sysUserID);
		// The row's change time is the server clock at binding, not the object's own timestamp;
		// the caller passes in the user id.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryScanExtraInfo po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		// JDBC getLong gives 0 for SQL NULL, so an absent reference (an id of 0 or below) becomes
		// null rather than an object with id 0.
		long id = rs.getLong(i++);
		po.setUniqueItemLink(id > 0 ? new UniqueItemLink(id) : null);
		id = rs.getLong(i++);
		po.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		po.setScanTimeStamp(rs.getTimestamp(i++));
		id = rs.getLong(i++);
		po.setMobileDevice(id > 0 ? new MobileDevice(id) : null);
		po.setOnSiteScanTimestamp(rs.getTimestamp(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// This is the next unread column: from startIndex 1 it returns 9, so a caller can read
		// joined columns after these eight.
		return i;
	}
}
