/*
 * Persists BackOrderWOL objects, each tying a stock reservation per grade and a work order line to
 * a quantity, in BACKORDERWOL. Loading goes through loadInfo and a read that always starts at
 * column 1, and list turns any select whose columns begin with TABLE_FIELDS into objects.
 * getBackOrderWOL finds the back order of one work order line. updateBOWOLQuantity changes the
 * quantity by an amount in SQL instead of writing a value read earlier.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDBackOrderWOL extends PersistenceDelegate<BackOrderWOL> implements IPDBackOrderWOL {

	/**
	 * Column order shared by read, CREATE and every select in this class; inside this class the
	 * name refers to this constant.
	 */
	static final String TABLE_FIELDS = "BACKORDERWOL_ID, STOCKRESERVATIONPERGRADE_ID, WORKORDERLINE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP";

	public PDBackOrderWOL() {
		ID_TABLE = "BACKORDERWOL";
		CREATE = "insert into BACKORDERWOL (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from BACKORDERWOL where BACKORDERWOL_ID = ?";
		STORE = "update BACKORDERWOL set STOCKRESERVATIONPERGRADE_ID = ?, WORKORDERLINE_ID = ?, QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BACKORDERWOL_ID = ?";
		REMOVE = "delete from BACKORDERWOL where BACKORDERWOL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BACKORDERWOL where BACKORDERWOL_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, BackOrderWOL po, long sysUserID, int col) throws SQLException {
		// The references are bound first and in the same order as STORE's set list; the ID
		// placeholder is left for the caller of bindFields.
		setRef(stmt, col++, po.getStockReservationPerGrade());
		setRef(stmt, col++, po.getWorkOrderLine());
		stmt.setInt(col++, po.getQuantity());
		stmt.setLong(col++, sysUserID);
		// The timestamp is the server clock when bound, so any value already on po is not saved.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BackOrderWOL po) throws Exception {
		// stmt is expected to be the LOAD statement, whose only parameter is the ID.
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An ID with no row is reported as an SQLException carrying NO_DATA_FOUND as its
			// vendor code, so ExceptionHandlerServer can recognise it.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			// The result set is closed even when read throws; the statement itself is left to the
			// caller.
			DbUtils.close(rs);
		}
	}

	static void read(ResultSet rs, BackOrderWOL po) throws SQLException {
		// Always column 1, so a query passed to list must select TABLE_FIELDS first and in order.
		int col = 1;
		po.setID(rs.getLong(col++));
		long stockReservationPerGradeID = rs.getLong(col++);
		// JDBC getLong returns 0 for SQL NULL, so a missing reference becomes null; a positive ID
		// becomes an object built from the ID alone.
		po.setStockReservationPerGrade(stockReservationPerGradeID > 0 ? new StockReservationPerGrade(stockReservationPerGradeID) : null);
		long workOrderLineID = rs.getLong(col++);
		po.setWorkOrderLine(workOrderLineID > 0 ? new WorkOrderLine(workOrderLineID) : null);
		po.setQuantity(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<BackOrderWOL> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where clause selects all back orders, by ascending ID.
		return list("select " + TABLE_FIELDS + " from BACKORDERWOL" + (where != null ? " where " + where : "") + " order by BACKORDERWOL_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only the three data properties are mapped; any other name, "ID" included, throws
		// IllegalArgumentException.
		switch (property) {
		case "stockReservationPerGrade":
			return "STOCKRESERVATIONPERGRADE_ID";
		case "workOrderLine":
			return "WORKORDERLINE_ID";
		case "quantity":
			return "QUANTITY";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * params are passed on to rows as the query's parameters in order.
	 */
	ArrayList<BackOrderWOL> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			BackOrderWOL po = new BackOrderWOL();
			read(rs, po);
			return po;
		}, params);
	}

	/** The back order of the work order line, or null. */
	@Override
	public BackOrderWOL getBackOrderWOL(long workOrderLineID) throws ServerArchipelException {
		// No criteria, only the line ID as parameter; if a line has several back orders the one
		// with the lowest ID is returned.
		ArrayList<BackOrderWOL> l = list("select " + TABLE_FIELDS + " from BACKORDERWOL where WORKORDERLINE_ID = ? order by BACKORDERWOL_ID",
				null, workOrderLineID);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds quantity (negative: takes it away) to the back order. */
	@Override
	public void updateBOWOLQuantity(long backOrderID, int quantity) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The addition happens in the database, e.g. QUANTITY 10 with quantity -3 becomes 7;
			// no row with the ID means nothing changes and no error is raised here.
			stmt = con.prepareStatement("update BACKORDERWOL set QUANTITY = QUANTITY + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BACKORDERWOL_ID = ?");
			stmt.setInt(1, quantity);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, backOrderID);
			stmt.executeUpdate();
		} catch (Exception e) {
			// Any failure, including a failed prepare, is passed to ExceptionHandlerServer.handle
			// rather than thrown from here directly.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the statement is closed; the connection comes from Transaction and stays open
			// for it.
			DbUtils.close(stmt);
		}
	}
}
