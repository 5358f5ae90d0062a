/*
 * Stores customer entries under a work-order reference number, as child objects handled through
 * PDPOChild. The constructor gives the parent the insert, update and delete SQL, while loadAll and
 * load run the class's own static queries. createOrStore gets a new ID from getTableNextID on
 * create and binds values in the placeholder order of those strings. getParentID ties each entry
 * to its reference number. updateExpectedCompleteDateForReference changes every entry for one
 * reference number and customer pair, outside the per-object path.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderReferenceCustomer extends PDPOChild<WorkOrderReferenceCustomer>
		implements IPDWorkOrderReferenceCustomer {

	public PDWorkOrderReferenceCustomer() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	} // PDWorkOrderReferenceCustomer

	/**
	 * These static strings are built once when the class loads, before any instance exists.
	 */
	private static final String loadAll = getSQLSelectAll();
	private static final String LOAD = getSQLSelectOneRecord();

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The parent ID binds to WOREFERENCENUMBER_ID, and the inner join with CUSTOMER leaves
			// out entries whose customer row is missing.
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();
			while (rs.next()) {
				long id = rs.getLong(1);
				int index = 1;
				// Column 1 was read as the ID, so reading continues from column 2, the reference
				// number.
				index++;
				WorkOrderReferenceCustomer woreferencecustomer = new WorkOrderReferenceCustomer(id);
				woreferencecustomer.setReferenceNumber(new WorkOrderReferenceNumber(rs.getLong(index++)));
				woreferencecustomer.setExpectedCompleteDate(rs.getDate(index++));
				woreferencecustomer.setCustomer(new Customer(rs.getLong(index++)));
				woreferencecustomer.setSystemUserID(rs.getLong(index++));
				woreferencecustomer.setTimestamp(rs.getTimestamp(index++));
				// Columns 7 and 8 come from the joined CUSTOMER row and fill in the Customer
				// object created from column 4.
				woreferencecustomer.getCustomer().setNumber(rs.getLong(index++));
				woreferencecustomer.getCustomer().setName(rs.getString(index++));
				al.add(woreferencecustomer);
			} // while
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Errors while closing are also passed to the handler.
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		} // finally
		return al;
	} // loadAll

	@Override
	public void load(WorkOrderReferenceCustomer woreferencecustomer) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, woreferencecustomer.getID());
			index++;
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 is the ID the caller already supplied; unlike loadAll, this query leaves
			// the customer's number and name unset.
			index = 2;
			woreferencecustomer.setReferenceNumber(new WorkOrderReferenceNumber(rs.getLong(index++)));
			woreferencecustomer.setExpectedCompleteDate(rs.getDate(index++));
			woreferencecustomer.setCustomer(new Customer(rs.getLong(index++)));
			woreferencecustomer.setSystemUserID(rs.getLong(index++));
			woreferencecustomer.setTimestamp(rs.getTimestamp(index++));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		} // finally
	} // load

	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID,
			boolean createOperation) throws SQLException {
		long id = 0;
		WorkOrderReferenceCustomer woreferencecustomer = (WorkOrderReferenceCustomer) po;
		int index = 1;
		if (createOperation) {
			try {
				// Any failure to get the next ID is turned into an SQLException carrying the
				// localized message.
				id = getTableNextID(Transaction.getConnection(), "WOREFERENCECUSTOMER");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The new ID is written to the object before the insert, so the caller sees it, and it
			// is also returned.
			woreferencecustomer.setID(id);
			// A create binds ID, parent, date, customer, user and timestamp as 1–6; an update
			// binds parent through timestamp as 1–5 and the ID as 6.
			stmt.setLong(1, woreferencecustomer.getID());
			index++;
		} // if
		stmt.setLong(index++, parentID);
		stmt.setDate(index++, woreferencecustomer.getExpectedCompleteDate());
		// A customer must be set, because its ID is bound directly.
		stmt.setLong(index++, woreferencecustomer.getCustomer().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// Only updates are checked; zero rows means the entry no longer exists.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	} // createOrStore

	@Override
	public long getParentID(PersistentObject po) {
		WorkOrderReferenceCustomer woreferencecustomer = (WorkOrderReferenceCustomer) po;
		// The parent is the reference number, which must be set on the entry.
		return woreferencecustomer.getReferenceNumber().getID();
	} // getParentID

	@Override
	public String getErrorMessage(PersistentObject po) {
		WorkOrderReferenceCustomer woreferencecustomer = (WorkOrderReferenceCustomer) po;
		return woreferencecustomer.toString();
	} // getErrorMessage

	@Override
	public long create(PreparedStatement stmt, long parentID, WorkOrderReferenceCustomer po, long sysUserID)
			throws SQLException {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, WorkOrderReferenceCustomer po, long sysUserID)
			throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// The column order here is what loadAll reads by index, including CUSTOMERNUMBER and NAME
		// at 7 and 8.
		return " select W.WOREFERENCECUSTOMER_ID, W.WOREFERENCENUMBER_ID, W.EXPECTEDCOMPLETEDATE, W.CUSTOMER_ID, W.SYSTEMUSER_ID, W.TIMESTAMP, C.CUSTOMERNUMBER, C.NAME "
				+ " from WOREFERENCECUSTOMER W, CUSTOMER C where W.CUSTOMER_ID = C.CUSTOMER_ID AND WOREFERENCENUMBER_ID = ?";
	} // getSQLSelectAll

	private static String getSQLSelectOneRecord() {
		return " select WOREFERENCECUSTOMER_ID, WOREFERENCENUMBER_ID, EXPECTEDCOMPLETEDATE, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP "
				+ " from WOREFERENCECUSTOMER " + " where WOREFERENCECUSTOMER_ID = ? ";
	} // getSQLSelectOneRecord

	private static String getSQLInsert() {
		return " insert into WOREFERENCECUSTOMER "
				+ " (WOREFERENCECUSTOMER_ID, WOREFERENCENUMBER_ID, EXPECTEDCOMPLETEDATE, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(6) + " )";
	} // getSQLInsert

	private static String getSQLUpdate() {
		// The reference number is in the SET list, so an update can move an entry to another
		// parent.
		return " update WOREFERENCECUSTOMER "
				+ " set  WOREFERENCENUMBER_ID = ?, EXPECTEDCOMPLETEDATE = ?, CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where WOREFERENCECUSTOMER_ID = ? ";
	} // getSQLUpdate

	private static String getSQLDelete() {
		return " delete from WOREFERENCECUSTOMER where WOREFERENCECUSTOMER_ID = ? ";
	} // getSQLDelete

	@Override
	public void updateExpectedCompleteDateForReference(Date expectedCompleteDate, long woReferenceNumberID,
			long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		// Every row for the reference number and customer pair is updated, whether that is one
		// row, several or none; zero rows is not treated as an error.
		String sqlStatement = "UPDATE WOREFERENCECUSTOMER WORC\r\n" +
				"   SET WORC.EXPECTEDCOMPLETEDATE = ?,\r\n" +
				"       WORC.SYSTEMUSER_ID        = ?,\r\n" +
				"       WORC.TIMESTAMP            = ?\r\n" +
				" WHERE WORC.WOREFERENCENUMBER_ID = ?\r\n" +
				"   AND WORC.CUSTOMER_ID = ?\r\n";
		try (PreparedStatement stmt = con.prepareStatement(sqlStatement)) {
			int idx = 1;
			stmt.setDate(idx++, expectedCompleteDate);
			// The user ID comes from the current session's profile, not from a parameter.
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, woReferenceNumberID);
			stmt.setLong(idx++, customerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
} // PDWorkOrderReferenceCustomer
