/*
 * Reads and writes ORDERPRIORITY rows for OrderPriority objects, using the CRUD statements its
 * constructor builds for the PersistenceDelegate base and the column list TABLE_FIELDS. bindFields
 * and read mirror each other over those columns and store booleans as 'Y'/'N'. loadInfo and list
 * both hand result rows to read. getCollection filters with SelectionCriteria through
 * getDBColumnByProperty, and getDefaultPriorityForPurchaseOrderCategory picks one active default
 * per purchase category.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDOrderPriority extends PersistenceDelegate<OrderPriority> implements IPDOrderPriority {

	/**
	 * This column order is shared by CREATE, LOAD, read and every select here; read walks these
	 * ten positions from 1, so a change must be made in all of them together.
	 */
	static final String TABLE_FIELDS = "ORDERPRIORITY_ID, ACTIVE, PURCHASECATEGORY, PRIORITYCODE, DESCRIPTION, DEFAULTPRIORITY, PRIORITY, ORDERTYPE, SYSTEMUSER_ID, TIMESTAMP";

	public PDOrderPriority() {
		ID_TABLE = "ORDERPRIORITY";
		// Ten placeholders, one for each column in TABLE_FIELDS, the ID included.
		CREATE = "insert into ORDERPRIORITY (" + TABLE_FIELDS + ") values (" + getParams(10) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ORDERPRIORITY where ORDERPRIORITY_ID = ?";
		STORE = "update ORDERPRIORITY set ACTIVE = ?, PURCHASECATEGORY = ?, PRIORITYCODE = ?, DESCRIPTION = ?, DEFAULTPRIORITY = ?, PRIORITY = ?, ORDERTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ORDERPRIORITY_ID = ?";
		REMOVE = "delete from ORDERPRIORITY where ORDERPRIORITY_ID = ?";
		// Reads the last writer and write time of the row while locking it for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ORDERPRIORITY where ORDERPRIORITY_ID = ? for update";
	}

	/**
	 * Binds a positive ID as a number and zero or a negative value as SQL NULL, so "no reference"
	 * is stored as NULL rather than 0.
	 */
	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	/**
	 * Binds the nine non-ID columns in STORE's set order, starting at col, and returns the next
	 * free parameter index.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, OrderPriority po, long sysUserID, int col) throws SQLException {
		// Flags are stored as 'Y'/'N'; read maps only "Y" back to true.
		stmt.setString(col++, po.isActive() ? "Y" : "N");
		stmt.setInt(col++, po.getPurchaseCategory());
		stmt.setString(col++, po.getCode());
		stmt.setString(col++, po.getDescription());
		stmt.setString(col++, po.isDefaultPriority() ? "Y" : "N");
		stmt.setInt(col++, po.getPriority());
		stmt.setInt(col++, po.getOrderType());
		// Each write records the acting user and the current time, the pair that
		// LOCK_AND_GET_UPD_INFO reads back.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Binds the ID to LOAD's single parameter and fills po from the row. When the ID has no row it
	 * fails with an SQLException whose vendor code is ExceptionHandlerServer.NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, OrderPriority po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			// Only the result set is closed here; the statement is left open for the caller.
			DbUtils.close(rs);
		}
	}

	/**
	 * Always starts at column 1, so it fits only result sets whose first ten columns follow
	 * TABLE_FIELDS; a NULL flag column reads as false.
	 */
	static void read(ResultSet rs, OrderPriority po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		po.setActive("Y".equals(rs.getString(col++)));
		po.setPurchaseCategory(rs.getInt(col++));
		po.setCode(rs.getString(col++));
		po.setDescription(rs.getString(col++));
		po.setDefaultPriority("Y".equals(rs.getString(col++)));
		po.setPriority(rs.getInt(col++));
		po.setOrderType(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<OrderPriority> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without criteria getSQLWhere gives null, so all rows are returned, ordered by ID.
		return list("select " + TABLE_FIELDS + " from ORDERPRIORITY" + (where != null ? " where " + where : "") + " order by ORDERPRIORITY_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// "code" maps to PRIORITYCODE, and there is no "ID" case; any name not listed throws
		// IllegalArgumentException.
		switch (property) {
		case "active":
			return "ACTIVE";
		case "purchaseCategory":
			return "PURCHASECATEGORY";
		case "code":
			return "PRIORITYCODE";
		case "orderType":
			return "ORDERTYPE";
		case "description":
			return "DESCRIPTION";
		case "defaultPriority":
			return "DEFAULTPRIORITY";
		case "priority":
			return "PRIORITY";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Runs sql with the criteria and parameters, and builds a new OrderPriority for each row
	 * through read.
	 */
	ArrayList<OrderPriority> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			OrderPriority po = new OrderPriority();
			read(rs, po);
			return po;
		}, params);
	}

	/** The active default priority of purchase orders of the category, or null. */
	@Override
	public OrderPriority getDefaultPriorityForPurchaseOrderCategory(int purchaseCategory) throws ServerArchipelException {
		// When the category has several active defaults, ordering by PRIORITY then ID picks the
		// lowest PRIORITY value, with ties going to the lowest ID; for example, priorities 3 and 1
		// give the row with 1.
		ArrayList<OrderPriority> l = list("select " + TABLE_FIELDS + " from ORDERPRIORITY where PURCHASECATEGORY = ? and ACTIVE = 'Y' "
				+ "and DEFAULTPRIORITY = 'Y' order by PRIORITY, ORDERPRIORITY_ID", null, purchaseCategory);
		return l.isEmpty() ? null : l.get(0);
	}
}
