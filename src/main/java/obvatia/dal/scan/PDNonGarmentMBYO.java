/*
 * Stores NonGarmentMBYO objects in the NONGARMENTMBYO table with plain JDBC, using the connection
 * that Transaction supplies. The constructor gives the base PersistenceDelegate its insert,
 * update, delete and single-row select strings. create and store both go through createOrStore,
 * whose bind order must follow those strings. Readers map result columns by position, so each
 * select's column order must match its reading loop. Other queries find uninvoiced rows for a
 * customer up to a date, set invoice lines on processed rows, look rows up by adjustment id, and
 * change or delete the zero-quantity, unadjusted, uninvoiced rows of one product list entry.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDNonGarmentMBYO extends PersistenceDelegate<NonGarmentMBYO> implements IPDNonGarmentMBYO {

	/**
	 * Fills the inherited statement fields; the column order in these strings fixes the
	 * placeholder order used by createOrStore and the column order read by loadInfo.
	 */
	public PDNonGarmentMBYO() {

		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}

	/**
	 * Get a collection of NonGarmentMBYO
	 *
	 * @param SelectionCriteria sc
	 * @return ArrayList of NonGarmentMBYO
	 */
	@Override
	public ArrayList< NonGarmentMBYO > getCollection( SelectionCriteria sc ) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList< NonGarmentMBYO > al = null; // define return object
		try {

			// prepare sql string
			String sqlStatement = getSQLSelectAll();
			// getSQLSelectAll ends in the always-true "where 0 = 0", so any criteria can be
			// appended with " AND " without checking whether a where clause already exists.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND "+ sqlWhere);

			stmt = con.prepareStatement(sqlStatement);
			// Values are bound only when criteria were added; without them the statement has no
			// placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size is only a driver hint and serves here as the starting capacity; the
			// list grows as rows arrive. If the handler returns instead of throwing, the method
			// returns whatever al holds at that point.
			al = new ArrayList< NonGarmentMBYO >(rs.getFetchSize());
			NonGarmentMBYO nonGarmentMBYO;
			Timestamp aTimestamp;
			while (rs.next()) {

				// Columns are read in getSQLSelectAll order: id, PLPC_ID, RENTALQTYADJUSTMENT_ID,
				// QUANTITY, CHARGEAFTERDATE, INVOICELINE_ID, MBYOPROTECTION, SYSTEMUSER_ID,
				// TIMESTAMP.
				int index = 1;

				nonGarmentMBYO = new NonGarmentMBYO(rs.getLong(index++));
				nonGarmentMBYO.setPlpcID(rs.getLong(index++));
				nonGarmentMBYO.setRentalQtyAdjustmentID(rs.getLong(index++));
				nonGarmentMBYO.setQuantity(rs.getInt(index++));
				nonGarmentMBYO.setChargeAfterDate(rs.getDate(index++));
				// getLong gives 0 for SQL NULL, so wasNull is what tells a missing invoice line
				// apart; with no value, no invoice line is set on the object.
				long invoiceId = rs.getLong(index++);
				if (!rs.wasNull()) {
					nonGarmentMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));
				}
				// The flag is stored as "Y" or "N"; any other value, null included, reads as
				// false.
				nonGarmentMBYO.setMBYOProtection("Y".equals(rs.getString(index++)));
				nonGarmentMBYO.setSystemUserID(rs.getLong(index++));
				aTimestamp = rs.getTimestamp(index++);
				nonGarmentMBYO.setTimestamp(aTimestamp);

				al.add(nonGarmentMBYO);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Loads an existing record
	 *
	 * @param PreparedStatement stmt
	 * @param NonGarmentMBYO nonGarmentMBYO
	 * @throws SQLException
	 */
	@Override
	public void loadInfo( PreparedStatement stmt, NonGarmentMBYO nonGarmentMBYO )
			throws SQLException {

		int index = 1;
		ResultSet rs = null;

		try {
			// The LOAD statement's only placeholder is the id, which the caller must already have
			// set on the object.
			stmt.setLong(1, nonGarmentMBYO.getID());
			rs = stmt.executeQuery();

			// A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND.
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			// Reading starts at column 2 because column 1 is the id that is already known.
			index = 2;

			nonGarmentMBYO.setPlpcID(rs.getLong(index++));
			nonGarmentMBYO.setRentalQtyAdjustmentID(rs.getLong(index++));
			nonGarmentMBYO.setQuantity(rs.getInt(index++));
			nonGarmentMBYO.setChargeAfterDate(rs.getDate(index++));
			long invoiceId = rs.getLong(index++);
			if (!rs.wasNull()) {
				nonGarmentMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));
			}
			nonGarmentMBYO.setMBYOProtection("Y".equals(rs.getString(index++)));
			nonGarmentMBYO.setSystemUserID(rs.getLong(index++));
			nonGarmentMBYO.setTimestamp(rs.getTimestamp(index++));

		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(NonGarmentMBYO nonGarmentMBYO) throws ServerArchipelException {
	}

	/**
	 * create/store a record
	 *
	 * @param PreparedStatement stmt
	 * @param long sysUserID
	 * @return long id
	 * @throws SQLException
	 */
	public long createOrStore( PreparedStatement stmt, NonGarmentMBYO nonGarmentMBYO, long sysUserID, boolean createOperation )
			throws SQLException {

		// Stays 0 on update, so store callers get no id back.
		long id = 0;
		int rows = 0;
		int index = 1;
		if (createOperation) {
			try {
				// Any failure while getting the next id is rethrown as an SQLException carrying
				// the resource-bundle message.
				id = getTableNextID("NONGARMENTMBYO");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			nonGarmentMBYO.setID(id);
			// The id takes placeholder 1 only on insert; the update string has no id in its set
			// list. Every later column therefore shifts by one: PLPC_ID is bound at 2 on insert
			// and at 1 on update.
			stmt.setLong(index++, nonGarmentMBYO.getID());
		}

		stmt.setLong(index++, nonGarmentMBYO.getPlpcID());
		// Adjustment ids of 0 or less are written as NULL, which is what the "is null" filters in
		// removeForPLPC and updateForPLPC match.
		if (nonGarmentMBYO.getRentalQtyAdjustmentID() > 0) {
			stmt.setLong(index++, nonGarmentMBYO.getRentalQtyAdjustmentID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, nonGarmentMBYO.getQuantity());
		stmt.setDate(index++, nonGarmentMBYO.getChargeAfterDate());
		if (nonGarmentMBYO.getInvoiceLine() != null) {
			stmt.setLong(index++, nonGarmentMBYO.getInvoiceLine().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setString(index++, nonGarmentMBYO.isMBYOProtection() ? "Y" : "N");
		// The user column takes the caller's sysUserID, and the timestamp is the current time;
		// neither is taken from the object, and the object's timestamp is not updated.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) stmt.setLong(index++, nonGarmentMBYO.getID()); // store has additional bind variable for where condition

		rows = stmt.executeUpdate();

		// On update, zero affected rows means no row has that id and is reported as NO_DATA_FOUND;
		// on insert the row count is not checked.
		if (!createOperation) {
			if (rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create( PreparedStatement stmt, NonGarmentMBYO nongarmentmbyo, long sysUserID )
			throws SQLException {

		return createOrStore(stmt, nongarmentmbyo, sysUserID, true);

	}

	@Override
	public void store( PreparedStatement stmt, NonGarmentMBYO nongarmentmbyo, long sysUserID )
			throws SQLException {

		createOrStore(stmt, nongarmentmbyo, sysUserID, false);
	}

	private static String getSQLSelectAll() {

		return " select NONGARMENTMBYO_ID" +
		", PLPC_ID" +
		", RENTALQTYADJUSTMENT_ID" +
		", QUANTITY" +
		", CHARGEAFTERDATE" +
		", INVOICELINE_ID" +
		", MBYOPROTECTION" +
		", SYSTEMUSER_ID" +
		", TIMESTAMP " +
		" from NONGARMENTMBYO " +
		" where 0 = 0 ";

	}

	private static String getSQLSelectOneRecord() {

		return " select NONGARMENTMBYO_ID" +
		", PLPC_ID" +
		", RENTALQTYADJUSTMENT_ID" +
		", QUANTITY" +
		", CHARGEAFTERDATE" +
		", INVOICELINE_ID" +
		", MBYOPROTECTION" +
		", SYSTEMUSER_ID" +
		", TIMESTAMP " +
		" from NONGARMENTMBYO " +
		" where NONGARMENTMBYO_ID = ? ";
	}

	/**
	 * Lists nine columns, matching the nine values createOrStore binds when creating.
	 */
	private static String getSQLInsert() {

		return " insert into NONGARMENTMBYO " +
		" (NONGARMENTMBYO_ID, PLPC_ID, RENTALQTYADJUSTMENT_ID, QUANTITY, CHARGEAFTERDATE, INVOICELINE_ID, MBYOPROTECTION, SYSTEMUSER_ID, TIMESTAMP ) " +
		" values ( " + getParams(9) + " )";
	}

	private static String getSQLUpdate() {

		return " update NONGARMENTMBYO " +
		" set  PLPC_ID = ?" +
		", RENTALQTYADJUSTMENT_ID = ?" +
		", QUANTITY = ?" +
		", CHARGEAFTERDATE = ?" +
		", INVOICELINE_ID = ?" +
		", MBYOPROTECTION = ?" +
		", SYSTEMUSER_ID = ?" +
		", TIMESTAMP = ? " +
		" where NONGARMENTMBYO_ID = ? ";

	}

	private static String getSQLDelete() {

		return " delete from NONGARMENTMBYO where NONGARMENTMBYO_ID = ? ";
	}

	@Override
	public List< NonGarmentMBYO > getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList< NonGarmentMBYO > al = null; // define return object
		try {

			// prepare sql string
			String sqlStatement = "select nonmbyo.nongarmentmbyo_id,\n" +
			  "       nonmbyo.mbyoprotection,\n" +
			  "       nonmbyo.rentalqtyadjustment_id,\n" +
			  "       nonmbyo.quantity,\n" +
			  "       nonmbyo.chargeafterdate,\n" +
			  "       nonmbyo.invoiceline_id,\n" +
			  "       nonmbyo.systemuser_id,\n" +
			  "       nonmbyo.timestamp, \n" +
			  "       nonmbyo.plpc_id \n" +
			  "  from nongarmentmbyo nonmbyo, productlistpercustomer plpc\n" +
			  " where nonmbyo.chargeafterdate <= ?\n" +
			  "    and nonmbyo.plpc_id = plpc.productlistpercustomer_id \n" +
			  "    and plpc.customer_id = ?\n" +
			  "    and nvl(nonmbyo.invoiceline_id, 0) = 0\n" +
			  " order by nonmbyo.rentalqtyadjustment_id";


			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			stmt.setDate(idx++, invoiceDate);
			stmt.setLong(idx++, customerID);

			rs = stmt.executeQuery();
			NonGarmentMBYO nonGarmentMBYO;
			Timestamp aTimestamp;
			while (rs.next()) {

				int index = 1;

				// The list is created on the first row, so a query with no matches returns null,
				// not an empty list.
				if (al == null) al = new ArrayList< NonGarmentMBYO >();
				nonGarmentMBYO = new NonGarmentMBYO(rs.getLong(index++));
				nonGarmentMBYO.setMBYOProtection("Y".equals(rs.getString(index++)));
				nonGarmentMBYO.setRentalQtyAdjustmentID(rs.getLong(index++));
				nonGarmentMBYO.setQuantity(rs.getInt(index++));
				nonGarmentMBYO.setChargeAfterDate(rs.getDate(index++));
				long invoiceId = rs.getLong(index++);
				if (!rs.wasNull()) {
					nonGarmentMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));
				}
				nonGarmentMBYO.setSystemUserID(rs.getLong(index++));
				aTimestamp = rs.getTimestamp(index++);
				nonGarmentMBYO.setTimestamp(aTimestamp);
				nonGarmentMBYO.setPlpcID(rs.getLong(index++));

				al.add(nonGarmentMBYO);
			}
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns; callers then get null as well.
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateMBYOInvoiceLine(ArrayList< NonGarmentMBYO > processedNonGarmentItemMBYO) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// A single timestamp is shared by every row updated in this call.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {

			// A null or empty list returns before any statement is prepared.
			if (processedNonGarmentItemMBYO == null || processedNonGarmentItemMBYO.isEmpty()) return;
			// prepare sql string

			String sqlStatement = "update NONGARMENTMBYO\n" +
			  "   set  invoiceline_id = ? , \n" +
			  "   rentalqtyadjustment_id = ?, \n" +
			  "   SYSTEMUSER_ID = ?," +
			  "    TIMESTAMP = ?," +
			  "    Quantity = ? " +
			  " where NONGARMENTMBYO.NONGARMENTMBYO_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			Iterator it = processedNonGarmentItemMBYO.iterator();
			while (it.hasNext()) {
				NonGarmentMBYO u = (NonGarmentMBYO) it.next();

				// Every item must carry an invoice line. A null one throws NullPointerException,
				// which goes to the handler after earlier items have already been executed.
				stmt.setLong(1, u.getInvoiceLine().getID());

				if (u.getRentalQtyAdjustmentID() > 0) {
					stmt.setLong(2, u.getRentalQtyAdjustmentID());
				} else {
					stmt.setNull(2, Types.NUMERIC);
				}

				// The user id comes from the base class, not from each item.
				stmt.setLong(3, getSysUserID());
				stmt.setTimestamp(4, timestamp);
				stmt.setInt(5, u.getQuantity());
				stmt.setLong(6, u.getID());

				// Each row is updated with its own execution, and the count is not checked, so ids
				// that match no row are skipped without notice.
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public NonGarmentMBYO getNonGarmentMBYO(long rqaID, long plpcID) throws ServerArchipelException {

		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;

		ResultSet rs = null;
		NonGarmentMBYO result = null;
		// The PLPC filter is added only when plpcID > 0, and the second bind below uses the same
		// test; the two must stay in step.
		String sqlStatement = "select M.NONGARMENTMBYO_ID " +
			"  from NONGARMENTMBYO M " +
			" where M.RENTALQTYADJUSTMENT_ID = ? " +
			(plpcID > 0 ? "   and M.PLPC_ID = ? " : "");
		try {
			stmt = conn.prepareStatement(sqlStatement);

			stmt.setLong(1, rqaID);
			if (plpcID > 0) {
				stmt.setLong(2, plpcID);
			}
			rs = stmt.executeQuery();
			// Only the first row is used. If several rows match, the database's return order
			// decides which one that is; its id is then passed to the inherited load.
			if (rs.next()) {
				result = new NonGarmentMBYO(rs.getLong(1));
				load(result);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean existsInvoicedNonGarmentMBYO(long rqaID) throws ServerArchipelException {

		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;

		ResultSet rs = null;
		boolean result = false;
		// This yields true when any row for the adjustment has a non-null invoice line. Unlike the
		// nvl test in getLinesToInvoice, an invoice line of 0 counts as invoiced here.
		String sqlStatement = "select M.NONGARMENTMBYO_ID " +
			"  from NONGARMENTMBYO M " +
			" where M.RENTALQTYADJUSTMENT_ID = ? " +
			"\t\tand M.INVOICELINE_ID is not null";
		try {
			stmt = conn.prepareStatement(sqlStatement);

			stmt.setLong(1, rqaID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				result = true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void removeForPLPC(long plpcID, java.sql.Date chargeAfterDate) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		// Deletes only rows for this PLPC that have no invoice line, no adjustment, zero quantity
		// and exactly the given charge date.
		String sqlStatement = "delete from NONGARMENTMBYO M " +
			" where M.INVOICELINE_ID is null " +
			"\t\tand M.RENTALQTYADJUSTMENT_ID is null " +
			"\t\tand M.PLPC_ID = ? " +
			"\t\tand M.QUANTITY = ? " +
			"\t\tand M.CHARGEAFTERDATE = ? ";
		try {
			stmt = conn.prepareStatement(sqlStatement);

			stmt.setLong(1, plpcID);
			// The quantity is fixed at 0, so rows with any real quantity are never removed.
			stmt.setInt(2, 0);
			stmt.setDate(3, chargeAfterDate);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateForPLPC(long plpcID, java.sql.Date oldDateInactive, java.sql.Date newDateInactive, boolean mbyoProtection) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		// This uses the same filter as removeForPLPC but moves the charge date and sets the flag.
		// For example, a zero-quantity, unadjusted, uninvoiced row for PLPC 7 dated
		// oldDateInactive gets newDateInactive, while a row for PLPC 7 with quantity 3 is left
		// alone.
		String sqlStatement = "update NONGARMENTMBYO M " +
			" \tset CHARGEAFTERDATE = ?, " +
			"\t\t\t\tMBYOPROTECTION = ?, " +
			"\t\t\t\tSYSTEMUSER_ID = ?, " +
			"\t\t\t\tTIMESTAMP = ? " +
			" where M.INVOICELINE_ID is null " +
			"\t\tand M.RENTALQTYADJUSTMENT_ID is null " +
			"\t\tand M.PLPC_ID = ? " +
			"\t\tand M.QUANTITY = ? " +
			"\t\tand M.CHARGEAFTERDATE = ? ";
		try {
			stmt = conn.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setDate(index++, newDateInactive);
			stmt.setString(index++, mbyoProtection ? "Y" : "N");
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, plpcID);
			// The quantity filter is 0, as in removeForPLPC; oldDateInactive, bound next, must
			// equal the stored date exactly.
			stmt.setInt(index++, 0);
			stmt.setDate(index++, oldDateInactive);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
}
