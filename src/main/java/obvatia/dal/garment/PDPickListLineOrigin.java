/*
 * Maps PICKLISTLINEORIGIN rows to PickListLineOrigin objects through the usual CRUD statements,
 * binding and reading only the ID, last user and timestamp. Other columns are reached only by
 * direct SQL: updatePLIssuedQuantityFromPLBasedIssue adds to QUANTITYISSUED, and
 * getWorkOrderLineID looks up the work order line behind a pick list line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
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
 * The work order lines a pick list line was made from, with the quantity issued for each.
 */
@Repository
@Scope("prototype")
public class PDPickListLineOrigin extends PersistenceDelegate<PickListLineOrigin> implements IPDPickListLineOrigin {

	/**
	 * Three mapped columns; read, bindFields, CREATE's getParams(3) and this list stay in step.
	 */
	static final String TABLE_FIELDS_PICKLISTLINEORIGIN = "PICKLISTLINEORIGIN_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDPickListLineOrigin() {
		ID_TABLE = "PICKLISTLINEORIGIN";
		TABLE_FIELDS = TABLE_FIELDS_PICKLISTLINEORIGIN;
		CREATE = "insert into PICKLISTLINEORIGIN (" + TABLE_FIELDS_PICKLISTLINEORIGIN + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_PICKLISTLINEORIGIN + " from PICKLISTLINEORIGIN where PICKLISTLINEORIGIN_ID = ?";
		STORE = "update PICKLISTLINEORIGIN set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PICKLISTLINEORIGIN_ID = ?";
		REMOVE = "delete from PICKLISTLINEORIGIN where PICKLISTLINEORIGIN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PICKLISTLINEORIGIN where PICKLISTLINEORIGIN_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PickListLineOrigin po, long sysUserID, int col) throws SQLException {
		
		// Only the user and the current time are written, so an update leaves the row's other
		// columns as they are.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PickListLineOrigin po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Returns col advanced by three so that a caller can continue reading a wider row.
	 */
	static int read(ResultSet rs, PickListLineOrigin po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static PickListLineOrigin row(ResultSet rs) throws SQLException {
		PickListLineOrigin po = new PickListLineOrigin();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<PickListLineOrigin> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_PICKLISTLINEORIGIN + " from PICKLISTLINEORIGIN" + (where != null ? " where " + where : "") + " order by PICKLISTLINEORIGIN_ID", sc, PDPickListLineOrigin::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "ID" maps; any other name throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "PICKLISTLINEORIGIN_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** Adds the quantity issued from the pick list to the origin line of the work order. */
	@Override
	public void updatePLIssuedQuantityFromPLBasedIssue(int quantity, long pickListId, long pickListLineOriginId, long workOrderID) throws ServerArchipelException {
		// NVL counts a NULL issued quantity as 0, so issuing 5 onto NULL gives 5 and onto 3 gives
		// 8. The row must match the origin, pick list and work order IDs together, otherwise
		// nothing changes. A negative quantity lowers the total.
		execute("update PICKLISTLINEORIGIN set QUANTITYISSUED = NVL(QUANTITYISSUED, 0) + ?, TIMESTAMP = ? where PICKLISTLINEORIGIN_ID = ? "
				+ "and PICKLIST_ID = ? and WORKORDER_ID = ?", quantity, new Timestamp(System.currentTimeMillis()), pickListLineOriginId, pickListId, workOrderID);
	}

	@Override
	public long getWorkOrderLineID(long pickListLineID) throws ServerArchipelException {
		// Ordering by origin ID puts the earliest origin row's work order line first when a pick
		// list line has several origins.
		return id("select WORKORDERLINE_ID from PICKLISTLINEORIGIN where PICKLISTLINE_ID = ? order by PICKLISTLINEORIGIN_ID", pickListLineID);
	}
}
