/*
 * Maps customer credit-card history rows in the CUSTOMERCREDITCARDHIST table to and from
 * CustomerCreditCardHist objects, each owned by a customer through CUSTOMER_ID. The constructor
 * gives the superclass its insert, update and delete SQL and sets the single-row load and row-lock
 * queries. Reads in load and loadAll go through readFromRS, which expects the columns in SELECT
 * order. Writes in create and store go through createOrStore, which binds values into a statement
 * the caller has already prepared. Every query here runs on the connection from
 * Transaction.getConnection, and the result set and statement are closed in a finally block.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCreditCardHist;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerCreditCardHist extends PDPOChild<CustomerCreditCardHist> implements
		IPDCustomerCreditCardHist {
	public PDCustomerCreditCardHist() {
		// The insert puts the ID first, but the update puts it last, in the where clause;
		// createOrStore depends on this order when it binds parameters.
		super(
				"insert into CUSTOMERCREDITCARDHIST " +
				" (CUSTOMERCREDITCARDHIST_ID, CUSTOMER_ID, MASKEDCARDNUMBER, CARDEXPIRYMONTH, CARDEXPIRYYEAR, DELETEDDATE, SYSTEMUSER_ID, TIMESTAMP )" +
				" values ("+getParams(8)+")",
				"update CUSTOMERCREDITCARDHIST " +
				" set  CUSTOMER_ID = ?, MASKEDCARDNUMBER = ?, CARDEXPIRYMONTH = ?, CARDEXPIRYYEAR = ?, DELETEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where CUSTOMERCREDITCARDHIST_ID = ? ",
				"delete from CUSTOMERCREDITCARDHIST where CUSTOMERCREDITCARDHIST_ID = ? ");
		LOAD = 	"select CUSTOMERCREDITCARDHIST_ID, CUSTOMER_ID, MASKEDCARDNUMBER, CARDEXPIRYMONTH, CARDEXPIRYYEAR, DELETEDDATE, SYSTEMUSER_ID, TIMESTAMP " +
				" from CUSTOMERCREDITCARDHIST " +
				" where CUSTOMERCREDITCARDHIST_ID = ? ";
		// Locks the row with FOR UPDATE and returns only the user and timestamp of its last write.
		LOCK_AND_GET_UPD_INFO="select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERCREDITCARDHIST where CUSTOMERCREDITCARDHIST_ID = ? for update ";
	}

	/**
	 * Returns every history row for the given customer ID, and an empty list if there are none.
	 */
	public ArrayList<CustomerCreditCardHist> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<CustomerCreditCardHist> al = new ArrayList<CustomerCreditCardHist>();
		try {
			String loadAll = 	
				"select CUSTOMERCREDITCARDHIST_ID, CUSTOMER_ID, MASKEDCARDNUMBER, CARDEXPIRYMONTH, CARDEXPIRYYEAR, DELETEDDATE, SYSTEMUSER_ID, TIMESTAMP" +
				" from CUSTOMERCREDITCARDHIST" +
				" where CUSTOMER_ID = ? ";
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			while (rs.next()) {
				int index = 1;
				// Column 1 holds the ID, so index is 2 when readFromRS receives it.
				CustomerCreditCardHist customercreditcardhist = new CustomerCreditCardHist(rs.getLong(index++));
				readFromRS(customercreditcardhist, index, rs);
				al.add(customercreditcardhist);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}
		return al;
	}

	public void load(CustomerCreditCardHist customercreditcardhist) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, customercreditcardhist.getID());
			rs = stmt.executeQuery();
			// If no row has this ID, an SQLException carrying the NO_DATA_FOUND code is thrown and
			// passed to the exception handler.
			if (!rs.next()) 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 is the ID the object already holds, so reading starts at column 2.
			index = 2;
			readFromRS(customercreditcardhist, index, rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Reads seven columns in a row from index; for example, with index 2, CUSTOMER_ID comes from
	 * column 2 and TIMESTAMP from column 8. The last read does not advance index.
	 */
	private void readFromRS(CustomerCreditCardHist customercreditcardhist, int index, ResultSet rs) throws SQLException {
		customercreditcardhist.setCustomerID(rs.getLong(index++));
		customercreditcardhist.setMaskedCardNumber(rs.getString(index++));
		customercreditcardhist.setCardExpiryMonth(rs.getInt(index++));
		customercreditcardhist.setCardExpiryYear(rs.getInt(index++));
		customercreditcardhist.setDeletedDate(rs.getDate(index++));
		customercreditcardhist.setSystemUserID(rs.getLong(index++));
		customercreditcardhist.setTimestamp(rs.getTimestamp(index));
	}

	public long create(PreparedStatement stmt, long parentID, 
		CustomerCreditCardHist customercreditcardhist, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, customercreditcardhist, sysUserID, true);
	}

	public void store(PreparedStatement stmt, long parentID, CustomerCreditCardHist customercreditcardhist, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, customercreditcardhist, sysUserID, false);
	}

	/**
	 * For create, the new ID is bound at 1, parentID at 2 and the timestamp at 8. For store,
	 * parentID is bound at 1, the timestamp at 7 and the ID at 8 for the where clause. The row
	 * always gets sysUserID and the current time, not the user and timestamp held by the object.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, CustomerCreditCardHist customercreditcardhist, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// If no next ID can be obtained, the error becomes an SQLException with a message
				// from the resource bundle, and the statement is never run.
				id = getTableNextID("CUSTOMERCREDITCARDHIST");
			} catch(Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			customercreditcardhist.setID(id);
			stmt.setLong(index++, customercreditcardhist.getID());
		}
		stmt.setLong(index++, parentID);
		stmt.setString(index++, customercreditcardhist.getMaskedCardNumber());
		stmt.setInt(index++, customercreditcardhist.getCardExpiryMonth());
		stmt.setInt(index++, customercreditcardhist.getCardExpiryYear());
		stmt.setDate(index++, customercreditcardhist.getDeletedDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index, customercreditcardhist.getID());
		int rows = stmt.executeUpdate();
		// An update that changes zero rows means the row no longer exists; create returns the new
		// ID, while store gets 0.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	public long getParentID(PersistentObject po) {
		// The cast fails with ClassCastException for any other PersistentObject type.
		CustomerCreditCardHist customercreditcardhist = (CustomerCreditCardHist)po;
		return customercreditcardhist.getCustomerID();
	}

	public String getErrorMessage(PersistentObject po) {
		CustomerCreditCardHist customercreditcardhist = (CustomerCreditCardHist)po;
		return customercreditcardhist.toString();
	}
	
	public boolean hasCreditCardHistory(long customerID) throws ServerArchipelException {
		boolean result = false;
		// Only whether a row exists matters, so the query selects a constant, and the first
		// rs.next() gives the answer.
		String sqlStatement = "select 1 from CUSTOMERCREDITCARDHIST where CUSTOMER_ID = ? ";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			result = rs.next();
		} catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
