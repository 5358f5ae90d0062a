package obvatia.dal.scan;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.DeliveryScanExtraInfo;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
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
		CREATE = "insert into DELIVERYSCANEXTRAINFO (UNIQUEITEM_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, MOBILEDEVICE_ID, ONSITESCANTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP,"
				+ " DELIVERYSCANEXTRAINFO_ID) values (?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update DELIVERYSCANEXTRAINFO set UNIQUEITEM_ID = ?, BUSINESSUNIT_ID = ?, SCANTIMESTAMP = ?, MOBILEDEVICE_ID = ?, ONSITESCANTIMESTAMP = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYSCANEXTRAINFO_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from DELIVERYSCANEXTRAINFO where DELIVERYSCANEXTRAINFO_ID = ?";
		REMOVE = "delete from DELIVERYSCANEXTRAINFO where DELIVERYSCANEXTRAINFO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCANEXTRAINFO where DELIVERYSCANEXTRAINFO_ID = ? for update";
	}

	private int bind(PreparedStatement stmt, DeliveryScanExtraInfo po, long sysUserID) throws SQLException {
		int i = 1;
		setRef(stmt, i++, po.getUniqueItemLink());
		setRef(stmt, i++, po.getBusinessUnit());
		stmt.setTimestamp(i++, po.getScanTimeStamp());
		setRef(stmt, i++, po.getMobileDevice());
		stmt.setTimestamp(i++, po.getOnSiteScanTimestamp());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryScanExtraInfo po, long sysUserID) throws Exception {
		po.setID(getTableNextID("DELIVERYSCANEXTRAINFO"));
		int i = bind(stmt, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryScanExtraInfo po, long sysUserID) throws Exception {
		int i = bind(stmt, po, sysUserID);
		stmt.setLong(i, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryScanExtraInfo po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, po, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryScanExtraInfo po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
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
		return i;
	}
}
