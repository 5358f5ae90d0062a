/*
 * Persists work order line preparations through the generic persistence delegate by setting its
 * SQL strings in the constructor. The mapped columns are the ID, system user and timestamp, bound
 * by bindFields and read by read in that order. getCollection builds a select from selection
 * criteria, and one count query checks prepared against issued quantities for a work order.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Preparation of work order lines (garments prepared before issue), with what is still to issue.
 */
@Repository
@Scope("prototype")
public class PDWorkOrderLinePreparation extends PersistenceDelegate<WorkOrderLinePreparation> implements IPDWorkOrderLinePreparation {

	static final String TABLE_FIELDS_WORKORDERLINEPREPARATION = "WORKORDERLINEPREPARATION_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkOrderLinePreparation() {
		ID_TABLE = "WORKORDERLINEPREPARATION";
		TABLE_FIELDS = TABLE_FIELDS_WORKORDERLINEPREPARATION;
		// The column list holds three columns, matching the count passed to getParams.
		CREATE = "insert into WORKORDERLINEPREPARATION (" + TABLE_FIELDS_WORKORDERLINEPREPARATION + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_WORKORDERLINEPREPARATION + " from WORKORDERLINEPREPARATION where WORKORDERLINEPREPARATION_ID = ?";
		STORE = "update WORKORDERLINEPREPARATION set SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINEPREPARATION_ID = ?";
		REMOVE = "delete from WORKORDERLINEPREPARATION where WORKORDERLINEPREPARATION_ID = ?";
		// Locks the row and reads its last user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINEPREPARATION where WORKORDERLINEPREPARATION_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WorkOrderLinePreparation po, long sysUserID, int col) throws SQLException {
		
		// Only the user and the current time are bound from col on; the returned position is where
		// the caller continues.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WorkOrderLinePreparation po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads from col and returns the next index, so readDataIntoObject can read a row starting at
	 * any column.
	 */
	static int read(ResultSet rs, WorkOrderLinePreparation po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static WorkOrderLinePreparation row(ResultSet rs) throws SQLException {
		WorkOrderLinePreparation po = new WorkOrderLinePreparation();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<WorkOrderLinePreparation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where leaves the clause out, so every row is returned.
		return rows("select " + TABLE_FIELDS_WORKORDERLINEPREPARATION + " from WORKORDERLINEPREPARATION" + (where != null ? " where " + where : "") + " order by WORKORDERLINEPREPARATION_ID", sc, PDWorkOrderLinePreparation::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "ID" is mapped; any other property throws IllegalArgumentException, so criteria on
		// other properties fail.
		switch (property) {
		case "ID":
			return "WORKORDERLINEPREPARATION_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** Whether prepared garments of the order are still to be issued. */
	@Override
	public boolean existsWorkOrderLinePreparationToIssueForWorkOrder(long workOrderID) throws ServerArchipelException {
		// Counts the order's rows where prepared exceeds issued, with NULLs as 0: prepared 4 and
		// issued 2 counts, prepared 3 and issued 3 does not.
		return id("select count(*) from WORKORDERLINEPREPARATION where WORKORDER_ID = ? and NVL(QUANTITYPREPARED, 0) > NVL(QUANTITYISSUED, 0)", workOrderID) > 0;
	}
}
