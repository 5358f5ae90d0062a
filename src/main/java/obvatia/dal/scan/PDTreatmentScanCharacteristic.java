/*
 * Maps TreatmentScanCharacteristic objects to rows of TREATMENTSCANCHARACTERISTIC. The constructor
 * fills the inherited SQL fields, bindFields supplies the parameters that follow the id for insert
 * and update, and readDataIntoObject turns a selected row back into an object. Every row written
 * is stamped with the given system user id and the current time. The scan and the characteristic
 * are kept as ids only.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.Characteristic;
import obvatia.bl.scan.TreatmentScan;
import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.dal.PersistenceDelegate;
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

	/**
	 * TABLE_FIELDS gives the column order that readDataIntoObject reads in. The set list of STORE,
	 * with the id last, matches the order bindFields binds in.
	 */
	public PDTreatmentScanCharacteristic() {
		TABLE_FIELDS = "TREATMENTSCANCHARACTERISTIC_ID, TREATMENTSCAN_ID, CHARACTERISTIC_ID, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "TREATMENTSCANCHARACTERISTIC";
		CREATE = "insert into TREATMENTSCANCHARACTERISTIC (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update TREATMENTSCANCHARACTERISTIC set TREATMENTSCAN_ID = ?, CHARACTERISTIC_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TREATMENTSCANCHARACTERISTIC_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from TREATMENTSCANCHARACTERISTIC where TREATMENTSCANCHARACTERISTIC_ID = ?";
		REMOVE = "delete from TREATMENTSCANCHARACTERISTIC where TREATMENTSCANCHARACTERISTIC_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TREATMENTSCANCHARACTERISTIC where TREATMENTSCANCHARACTERISTIC_ID = ? for update";
	}

	/**
	 * Binds scan, characteristic, user and time from index i onwards and returns the next free
	 * index, so starting at 1 it binds 1 to 4 and returns 5.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, TreatmentScanCharacteristic po, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, po.getTreatmentScan());
		setRef(stmt, i++, po.getCharacteristic());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** Always a new row: ConfirmSterilizationProcessing creates the same characteristics for the treatment scan of every pack. */
	@Override
	public long create(PreparedStatement stmt, TreatmentScanCharacteristic po, long sysUserID) throws Exception {
		po.setID(0);
		return super.create(stmt, po, sysUserID);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, TreatmentScanCharacteristic po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		// getLong gives 0 for a SQL NULL, so a zero id becomes a null reference rather than an
		// object with id 0.
		long id = rs.getLong(i++);
		po.setTreatmentScan(id > 0 ? new TreatmentScan(id) : null);
		id = rs.getLong(i++);
		po.setCharacteristic(id > 0 ? new Characteristic(id) : null);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}
}
