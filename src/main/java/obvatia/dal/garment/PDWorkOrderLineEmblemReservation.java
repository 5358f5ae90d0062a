/*
 * Stores reservations that link a work-order-line emblem to a per-grade stock reservation, with
 * each row keyed by the pair of emblem ID and stock-reservation ID. The constructor fills the
 * inherited statement fields from the private SQL builders. loadInfo, create and store then bind
 * parameters to statements made from those strings, in the order each string declares its
 * placeholders. The other methods prepare their own statements on the connection from
 * Transaction.getConnection and close only the result set and statement. Failures are passed to
 * ExceptionHandlerServer.handle, and if handle returns, the method returns its default of null, 0
 * or false.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLineEmblemReservation extends PersistenceDelegate<WorkOrderLineEmblemReservation>
		implements IPDWorkOrderLineEmblemReservation {

	/**
	 * Each SQL string is built once per instance, and its placeholder order is what loadInfo and
	 * createOrStore bind against.
	 */
	public PDWorkOrderLineEmblemReservation() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	} // PDWorkOrderLineEmblemReservation

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection belongs to the current transaction, so the finally block closes only the
		// result set and statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += (" AND " + sqlWhere);
			// The sort uses QTYNONUNIQUE from the joined STOCKRESERVATIONPERGRADE row (alias B),
			// which is a column this query never returns.
			stmt = con.prepareStatement(sqlStatement + " order by B.QTYNONUNIQUE ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the initial capacity; it may be 0, and the list still grows
			// as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// Column 1 is the emblem ID, and index is moved to 2 so that the reads below take
				// stock reservation (2), quantity (3), user (4) and timestamp (5).
				long id = rs.getLong(1);
				int index = 1;
				index++;
				WorkOrderLineEmblemReservation workorderlineemblemreservation = new WorkOrderLineEmblemReservation(id);
				long id1 = rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull, checked right after that read, is
				// what tells a missing stock reservation apart from ID 0.
				if (rs.wasNull()) {
					workorderlineemblemreservation.setStockReservationPerGrade(null);
				} else {
					workorderlineemblemreservation.setStockReservationPerGrade(new StockReservationPerGrade(id1));
				}
				workorderlineemblemreservation.setQuantity(rs.getInt(index++));
				workorderlineemblemreservation.setSystemUserID(rs.getLong(index++));
				workorderlineemblemreservation.setTimestamp(rs.getTimestamp(index++));
				al.add(workorderlineemblemreservation);
			} // while
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		} // finally
		// Null is returned when handle returns after a failure that happened before the list was
		// created.
		return al;
	} // getCollection

	// Set the prepared statement data for loading the object from DB
	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderLineEmblemReservation workorderlineemblemreservation) throws Exception {
		int index = 1;
		// Both key parts are bound, so the stock reservation must be set before loading.
		stmt.setLong(1, workorderlineemblemreservation.getID());
		stmt.setLong(2, workorderlineemblemreservation.getStockReservationPerGrade().getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Columns 1 and 2 are the key values already held by the object, so reading starts at
			// QUANTITY.
			index = 3;
			workorderlineemblemreservation.setQuantity(rs.getInt(index++));
			workorderlineemblemreservation.setSystemUserID(rs.getLong(index++));
			workorderlineemblemreservation.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	} // loadInfo

	// Set the prepared statement data for create or store object to DB
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		// No ID is generated here: the insert uses the object's existing ID, and create therefore
		// always returns 0.
		long id = 0;
		int index = 1;
		WorkOrderLineEmblemReservation workorderlineemblemreservation = (WorkOrderLineEmblemReservation) po;
		// A create binds ID, stock reservation, quantity, user and timestamp as parameters 1–5; an
		// update binds quantity, user and timestamp, then ID and stock reservation as 4–5,
		// matching getSQLUpdate.
		if (createOperation) {
			stmt.setLong(index++, workorderlineemblemreservation.getID());
			if (workorderlineemblemreservation.getStockReservationPerGrade() == null)
				stmt.setNull(index, Types.NUMERIC);
			else
				stmt.setLong(index, workorderlineemblemreservation.getStockReservationPerGrade().getID());
			// setNull and setLong above do not advance index, so it is moved past parameter 2
			// here.
			index++;
		} // if
		stmt.setInt(index++, workorderlineemblemreservation.getQuantity());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current server time, not the object's timestamp, and the
		// object is not updated with it.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
			// An update needs a non-null stock reservation, because it is part of the WHERE key.
			stmt.setLong(index++, workorderlineemblemreservation.getStockReservationPerGrade().getID());
		} // if
		int rows = stmt.executeUpdate();
		// Only updates are checked; an update that matches no row raises the NO_DATA_FOUND error
		// code.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	} // createOrStore

	@Override
	public long create(PreparedStatement stmt, WorkOrderLineEmblemReservation po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrderLineEmblemReservation po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	// Return String - select for all rows in the table

	private static String getSQLSelectAll() {
		// The string ends inside its WHERE clause so that getCollection can append criteria with
		// AND, and its column order is what getCollection reads.
		return "select A.WORKORDERLINEEMBLEM_ID, A.STOCKRESERVATIONPERGRADE_ID, A.QUANTITY, A.SYSTEMUSER_ID, A.TIMESTAMP"
				+ " from WORKORDERLINEEMBLEMRESERVATION A, STOCKRESERVATIONPERGRADE B"
				+ " where A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID ";
	} // getSQLSelectAll

	// return String - select with criteria for 1 row in the table

	private static String getSQLSelectOneRecord() {
		return "select WORKORDERLINEEMBLEM_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP"
				+ " from WORKORDERLINEEMBLEMRESERVATION" + " where WORKORDERLINEEMBLEM_ID = ?"
				+ " and STOCKRESERVATIONPERGRADE_ID = ? ";
	} // getSQLSelectOneRecord

	// Return a string - insert a new row in the table

	private static String getSQLInsert() {
		return "insert into WORKORDERLINEEMBLEMRESERVATION ("
				+ "WORKORDERLINEEMBLEM_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP )"
				+ " values ( " + getParams(5) + " )";
	} // getSQLInsert

	// Return a string - update the row in the table

	private static String getSQLUpdate() {
		// Only quantity, user and timestamp can change; both key columns are fixed once a row
		// exists.
		return "update WORKORDERLINEEMBLEMRESERVATION set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where WORKORDERLINEEMBLEM_ID = ?" + " and STOCKRESERVATIONPERGRADE_ID = ? ";
	} // getSQLUpdate

	// Return a string - delete the row from the table

	private static String getSQLDelete() {
		return "delete from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ?"
				+ " and STOCKRESERVATIONPERGRADE_ID = ? ";
	} // getSQLDelete

	// get Lock and get update info

	private static String getLockAndGetUpdateInfo() {
		// This filters by emblem ID alone, so it locks every reservation row of that emblem, not
		// just one pair.
		return "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINEEMBLEMRESERVATION"
				+ " where WORKORDERLINEEMBLEM_ID = ? for update ";
	} // getLockAndGetUpdateInfo

	// The metod getDBColumnByProperty convert property to database coulumn for the
	// selection criteria in the method getCollection(SelectionCriteria sc)
	// if sc has property id, the method getCollection(SelectionSriteria sc) add to
	// SQL Select Statement -> AND (column WORKORDERLINEEMBLEM_ID)
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "id" is mapped; any other property throws IllegalArgumentException.
		if ("id".equals(property))
			return "A.WORKORDERLINEEMBLEM_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public int getQuantityReserved(long workorderlineemblemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		try {
			// An aggregate with no GROUP BY returns one row, so when there are no reservations SUM
			// is SQL NULL and getInt reads it as 0.
			stmt = con.prepareStatement(
					"select sum(a.quantity) from workorderlineemblemreservation a where a.workorderlineemblem_id = ?");
			stmt.setLong(1, workorderlineemblemID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			else
				return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public void removeWorkOrderLineEmblemReservation(WorkOrderLineEmblemReservation woler)
			throws ServerArchipelException {
		// The prepared REMOVE string deletes by the composite key, so the stock reservation must
		// be set.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, woler.getID());
			stmt.setLong(2, woler.getStockReservationPerGrade().getID());
			// execute
			int result = stmt.executeUpdate();
			// When no row is deleted, the method reports NO_DATA_FOUND instead of returning
			// quietly.
			if (result < 1)
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		} // finally
	} // removeWorkOrderLineEmblemReservation

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// One row is returned per reservation of the emblem: stockroom code, size code, grade
			// code, summed stock at picking locations of that stockroom, reserved quantity,
			// customer-owned flag, customer ID and product code.
			String sqlStatement = "SELECT SR.CODE, "
					+ " (SELECT SZ.CODE "
					+ "    FROM SIZEDEFINITION SZ "
					+ "    WHERE SDI.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID), "
					+ " (SELECT Q.CODE "
					+ "    FROM QUALITYGRADE Q "
					+ "    WHERE Q.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID), "
					+ "  (SELECT SUM(SQ.QTYNONUNIQUE) "
					+ "     FROM STOCKQUANTITY SQ, STOCKROOMLOCATION SL, LOCATIONTYPE LT "
					+ "    WHERE SQ.STOCKRESERVATIONPERGRADE_ID = "
					+ "          SRG.STOCKRESERVATIONPERGRADE_ID "
					+ "      AND SQ.STOCKROOMLOCATION_ID = SL.STOCKROOMLOCATION_ID "
					+ "     AND SL.STOCKROOM_ID = SR.STOCKROOM_ID "
					+ "    AND SL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID "
					+ "   AND LT.PICKINGLOCATION = 'Y'), "
					+ "WOLER.QUANTITY, "
					+ "SDI.CUSTOMEROWNED, "
					+ " SDI.CUSTOMER_ID, "
					+ "(SELECT P.CODE FROM PRODUCT P WHERE P.PRODUCT_ID = SDI.PRODUCT_ID) "
					+ "FROM WORKORDERLINEEMBLEMRESERVATION WOLER, "
					+ " STOCKRESERVATIONPERGRADE       SRG, "
					+ " STOCKROOM                      SR, "
					+ " STOCKDEFINITIONPERITEM         SDI "
					+ "WHERE WOLER.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
					+ "  AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
					+ "  AND SDI.STOCKROOM_ID = SR.STOCKROOM_ID "
					+ "  AND WOLER.WORKORDERLINEEMBLEM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineEmblem_ID);
			rs = stmt.executeQuery();
			al = new ArrayList();
			while (rs.next()) {
				// Each record has 12 positions: 0 stockroom, 2 size, 3 grade, 4 picking stock
				// (NULL sum reads as 0), 5 reserved, 7 customer-owned, 8 has customer, 11 product;
				// positions 1, 6, 9 and 10 always hold false.
				ArrayList record = new ArrayList(11);
				int idx = 1;
				record.add(rs.getString(idx++));
				record.add(false);
				record.add(rs.getString(idx++));
				record.add(rs.getString(idx++));
				record.add(rs.getLong(idx++));
				record.add(rs.getLong(idx++));
				record.add(false);
				// Only the exact string "Y" gives true; NULL or any other value gives false.
				record.add("Y".equals(rs.getString(idx++)));
				// A NULL customer ID reads as 0, which gives false.
				record.add(rs.getLong(idx++) > 0);
				record.add(false);
				record.add(false);
				record.add(rs.getString(idx++));
				al.add(record);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		} // finally
		return al;
	} // getCollectionForEmblemReservation

	@Override
	public boolean existsWorkOrderLineEmblemReservationForWorkorder(long workOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The joins follow reservation to emblem, emblem to line and line to work order, so
			// one reservation anywhere in the work order is enough for rs.next() to be true.
			String sqlStatement = "select 1\n" + "  from WORKORDERLINEEMBLEMRESERVATION WOLER\n"
					+ "  join WORKORDERLINEEMBLEM WOLE\n"
					+ "    on WOLER.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID\n"
					+ "  join WORKORDERLINE WOL\n" + "    on WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n"
					+ " where WOL.WORKORDER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
} // PDWorkOrderLineEmblemReservation
