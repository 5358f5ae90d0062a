package obvatia.dal.scan;

import obvatia.bl.scan.TreatmentScan;
import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/** Persists the characteristics of a treatment scan (TREATMENTSCANCHARACTERISTIC), one row a characteristic of the scan. */
@Repository
@Scope("prototype")
public class PDTreatmentScanCharacteristic extends PersistenceDelegate<TreatmentScanCharacteristic> implements IPDTreatmentScanCharacteristic {

	public PDTreatmentScanCharacteristic() {
		TABLE_FIELDS = "TREATMENTSCANCHARACTERISTIC_ID, TREATMENTSCAN_ID, SYSTEMUSER_ID, TIMESTAMP";
		CREATE = "insert into TREATMENTSCANCHARACTERISTIC (TREATMENTSCAN_ID, SYSTEMUSER_ID, TIMESTAMP, TREATMENTSCANCHARACTERISTIC_ID) values (?, ?, ?, ?)";
		STORE = "update TREATMENTSCANCHARACTERISTIC set TREATMENTSCAN_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TREATMENTSCANCHARACTERISTIC_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from TREATMENTSCANCHARACTERISTIC where TREATMENTSCANCHARACTERISTIC_ID = ?";
		REMOVE = "delete from TREATMENTSCANCHARACTERISTIC where TREATMENTSCANCHARACTERISTIC_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TREATMENTSCANCHARACTERISTIC where TREATMENTSCANCHARACTERISTIC_ID = ? for update";
	}

	private int bind(PreparedStatement stmt, TreatmentScanCharacteristic po, long sysUserID) throws SQLException {
		int i = 1;
		setRef(stmt, i++, po.getTreatmentScan());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, TreatmentScanCharacteristic po, long sysUserID) throws Exception {
		po.setID(getTableNextID("TREATMENTSCANCHARACTERISTIC"));
		int i = bind(stmt, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, TreatmentScanCharacteristic po, long sysUserID) throws Exception {
		int i = bind(stmt, po, sysUserID);
		stmt.setLong(i, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TreatmentScanCharacteristic po) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, TreatmentScanCharacteristic po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		long id = rs.getLong(i++);
		po.setTreatmentScan(id > 0 ? new TreatmentScan(id) : null);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}
}
