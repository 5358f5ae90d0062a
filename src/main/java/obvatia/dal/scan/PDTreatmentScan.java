/*
 * Maps TREATMENTSCAN rows to TreatmentScan objects. The constructor builds CREATE and LOAD from
 * TABLE_FIELDS, so column order is set in one place. bindFields fills the six columns after the
 * ID, starting at the index it is given, and returns the next free index. In STORE that leaves the
 * ID as the seventh parameter. readDataIntoObject reads all seven columns back in the same order,
 * turning foreign keys into ID-only stubs.
 */
package obvatia.dal.scan;

import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
import obvatia.dal.PersistenceDelegate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Persists the treatment (sterilisation) of a scanned item (TREATMENTSCAN): the scan, the treatment type, the
 * treatment date and its notes; the characteristics are rows of TREATMENTSCANCHARACTERISTIC.
 */
@Repository
@Scope("prototype")
public class PDTreatmentScan extends PersistenceDelegate<TreatmentScan> implements IPDTreatmentScan {

	public PDTreatmentScan() {
		TABLE_FIELDS = "TREATMENTSCAN_ID, SCAN_ID, TREATMENTTYPE_ID, TREATMENTDATE, NOTES, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "TREATMENTSCAN";
		// CREATE gets one placeholder per TABLE_FIELDS column, seven in all, with the ID first.
		CREATE = "insert into TREATMENTSCAN (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update TREATMENTSCAN set SCAN_ID = ?, TREATMENTTYPE_ID = ?, TREATMENTDATE = ?, NOTES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TREATMENTSCAN_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from TREATMENTSCAN where TREATMENTSCAN_ID = ?";
		REMOVE = "delete from TREATMENTSCAN where TREATMENTSCAN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TREATMENTSCAN where TREATMENTSCAN_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, TreatmentScan po, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, po.getScan());
		setRef(stmt, i++, po.getTreatmentType());
		stmt.setDate(i++, po.getTreatmentDate());
		// The notes are written as their string form, and null notes stay SQL NULL.
		stmt.setString(i++, po.getNotes() == null ? null : po.getNotes().toString());
		stmt.setLong(i++, sysUserID);
		// The writer and time come from the sysUserID argument and the clock, not from po.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, TreatmentScan po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		// getLong returns 0 for a NULL column, so a missing scan or treatment type becomes a null
		// reference rather than a stub with ID 0.
		long id = rs.getLong(i++);
		po.setScan(id > 0 ? new Scan(id) : null);
		id = rs.getLong(i++);
		po.setTreatmentType(id > 0 ? new TreatmentType(id) : null);
		po.setTreatmentDate(rs.getDate(i++));
		po.setNotes(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// startIndex 1 returns 8, the column after TIMESTAMP.
		return i;
	}
}
