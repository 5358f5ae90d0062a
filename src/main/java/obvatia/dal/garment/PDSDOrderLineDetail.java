/*
 * Maps SDORDERLINEDETAIL rows to SDOrderLineDetail objects for the shared persistence base class,
 * which is given the SQL strings set in the constructor and calls back bindFields and
 * readDataIntoObject. The create, load, store and remove statements cover only the ID and the
 * audit columns. The cancelled quantity is changed by its own increment statement, keyed by work
 * order line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SDOrderLineDetail;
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
 * Details of stock delivery order lines: the quantity cancelled of a line.
 */
@Repository
@Scope("prototype")
public class PDSDOrderLineDetail extends PersistenceDelegate<SDOrderLineDetail> implements IPDSDOrderLineDetail {

	/**
	 * Column order here is the order read expects, starting with the ID.
	 */
	static final String TABLE_FIELDS_SDORDERLINEDETAIL = "SDORDERLINEDETAIL_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDSDOrderLineDetail() {
		ID_TABLE = "SDORDERLINEDETAIL";
		TABLE_FIELDS = TABLE_FIELDS_SDORDERLINEDETAIL;
		CREATE = "insert into SDORDERLINEDETAIL (" + TABLE_FIELDS_SDORDERLINEDETAIL + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_SDORDERLINEDETAIL + " from SDORDERLINEDETAIL where SDORDERLINEDETAIL_ID = ?";
		STORE = "update SDORDERLINEDETAIL set SYSTEMUSER_ID = ?, TIMESTAMP = ? where SDORDERLINEDETAIL_ID = ?";
		REMOVE = "delete from SDORDERLINEDETAIL where SDORDERLINEDETAIL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SDORDERLINEDETAIL where SDORDERLINEDETAIL_ID = ? for update";
	}

	/**
	 * Binds only the user and the current time and leaves po unused. CREATE and STORE each have
	 * one more parameter, for the ID, which is not set here. Called with col 2, it fills 2 and 3
	 * and returns 4.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, SDOrderLineDetail po, long sysUserID, int col) throws SQLException {
		
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SDOrderLineDetail po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads from col onward in TABLE_FIELDS order and returns the next unread index, so with col 1
	 * it consumes columns 1 to 3 and returns 4.
	 */
	static int read(ResultSet rs, SDOrderLineDetail po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static SDOrderLineDetail row(ResultSet rs) throws SQLException {
		SDOrderLineDetail po = new SDOrderLineDetail();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<SDOrderLineDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause means no filter, giving every row ordered by ID.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_SDORDERLINEDETAIL + " from SDORDERLINEDETAIL" + (where != null ? " where " + where : "") + " order by SDORDERLINEDETAIL_ID", sc, PDSDOrderLineDetail::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only ID is mapped; any other property name throws.
		switch (property) {
		case "ID":
			return "SDORDERLINEDETAIL_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** Adds the cancelled quantity to the line's details. */
	@Override
	public void updateCancelledQuantity(long workOrderLineID, int quantity) throws ServerArchipelException {
		// NVL makes a never-cancelled line count as 0, so adding 3 to NULL gives 3 and then adding
		// 2 gives 5. Every row with the work order line ID is changed, and the user column keeps
		// its value.
		execute("update SDORDERLINEDETAIL set QUANTITYCANCELLED = NVL(QUANTITYCANCELLED, 0) + ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?",
				quantity, new Timestamp(System.currentTimeMillis()), workOrderLineID);
	}
}
