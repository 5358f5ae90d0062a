/*
 * Stores finance-charge rows in the FINANCECHARGE table and runs the billing queries built on
 * them. The constructor sets the insert, update, load and delete SQL; loadInfo and createOrStore
 * bind parameters and read columns in the order that SQL lists them. A charge counts as
 * outstanding while its dateprocessed equals ABSDateUtils.getABSMaxDate(). setDateProcessed
 * replaces that value, and the outstanding lookups and the removal filter on it. Every method uses
 * the connection from Transaction, and the query methods pass caught errors to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/** 
 * Use this class to create/update/remove objects from data store 
 */

@Repository
public final class PDFinanceCharge extends PersistenceDelegate<FinanceCharge> implements IPDFinanceCharge {

	/**
	 * Parameter order matters to createOrStore: CREATE puts financecharge_id first, while STORE
	 * puts it last, after the seven data columns.
	 */
	public PDFinanceCharge() {
		
        CREATE = "insert into FINANCECHARGE " +
      		"(financecharge_id, cutoffdate, amountdue, percentage, dateprocessed, customer_link_id " +
      		"	, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?)";  
		   STORE = "update FINANCECHARGE set cutoffdate = ?, amountdue = ?, percentage = ?, dateprocessed = ?,  " +
		   	"	customer_link_id = ?, systemuser_id = ?, timestamp = ?   where financecharge_id = ?";
		    LOAD = "select financecharge_id, cutoffdate, amountdue, percentage, dateprocessed, customer_link_id " +
		    	"	, systemuser_id, timestamp from FINANCECHARGE where financecharge_id = ? ";
		  REMOVE = "delete from FINANCECHARGE where financecharge_id = ?";
	}

	/**
	 * Returns every finance charge, or only those matching the criteria. The base query ends in
	 * "WHERE 0=0" so a clause from getSQLWhere can always be appended with AND. Variables are
	 * bound only when such a clause exists.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "SELECT * FROM FINANCECHARGE " +
				 "WHERE 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// SELECT * is read by position, so columns 1 to 8 must be in the same order as the
				// LOAD column list.
				long id = rs.getLong(1);
				FinanceCharge financecharge = new FinanceCharge(id);
			    financecharge.setCutOffDate(rs.getDate(2));
			    financecharge.setAmountDue(rs.getDouble(3));
			    financecharge.setPercentage(rs.getDouble(4));
			    financecharge.setDateProcessed(rs.getDate(5));
			    // Only the customer link id is known here; the CustomerLink carries nothing else.
			    financecharge.setCustomerLink(new CustomerLink(rs.getLong(6)));
			    financecharge.setSystemUserID(rs.getLong(7));
			    financecharge.setTimestamp(rs.getTimestamp(8));
				al.add(financecharge);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Expects stmt to be prepared from LOAD, with the id as its only parameter. Column 1 is
	 * skipped because the object already holds its id. Only the result set is closed; the caller
	 * owns the statement.
	 */
	public void loadInfo(PreparedStatement stmt, FinanceCharge financecharge) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, financecharge.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row becomes an SQLException carrying NO_DATA_FOUND, so callers can
				// tell "not found" apart from other SQL errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			financecharge.setCutOffDate(rs.getDate(2));
			financecharge.setAmountDue(rs.getDouble(3));
			financecharge.setPercentage(rs.getDouble(4));
			financecharge.setDateProcessed(rs.getDate(5));
			financecharge.setCustomerLink(new CustomerLink(rs.getLong(6)));
			financecharge.setSystemUserID(rs.getLong(7));
			financecharge.setTimestamp(rs.getTimestamp(8));
		} finally {
			DbUtils.close(rs);
		}
	}

	public void loadDetails(FinanceCharge financecharge) throws ServerArchipelException {
	}

	/**
	 * Binds one finance charge to a CREATE or STORE statement, with index walking the parameters.
	 * For a create, the id binds at 1 and cutoffdate through timestamp at 2 to 8. For a store,
	 * cutoffdate through timestamp bind at 1 to 7 and the id at 8. Returns the new id, or 0 for a
	 * store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) 
		throws Exception {
		long id = 0;
		FinanceCharge financecharge = (FinanceCharge)po;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "FINANCECHARGE");
			stmt.setLong(index++, id);
			// The new id is set on the object before the insert runs.
			po.setID(id);
		}
		stmt.setDate(index++, financecharge.getCutOffDate());
		stmt.setDouble(index++, financecharge.getAmountDue());
		stmt.setDouble(index++, financecharge.getPercentage());
		stmt.setDate(index++, financecharge.getDateProcessed());
		// The finance charge must have a customer link, or this line throws a
		// NullPointerException.
		stmt.setLong(index++, financecharge.getCustomerLink().getID());
		stmt.setLong(index++, sysUserID);
		// The row timestamp is always the current server time, never the object's own timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND. For a create, the row count is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	public long create(PreparedStatement stmt, FinanceCharge po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	public void store(PreparedStatement stmt, FinanceCharge po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);		
	}

	/**
	 * MAX without GROUP BY yields one row even on an empty table. In that case getDate returns
	 * null, which is the same result as the branch below.
	 */
	public Date getMaxCutOffDate() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select max(cutoffdate) from financecharge ";
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return rs.getDate(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	/**
	 * Same as getMaxCutOffDate, limited to rows whose customer_link_id equals customerID.
	 */
	public Date getMaxCutOffDateForCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select max(cutoffdate) from financecharge where customer_link_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return rs.getDate(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
		
	/**
	 * Returns the outstanding charges, those whose dateprocessed is the max date. When
	 * isStatementPerCustomer is true, customerID is matched as a debtor id, covering every
	 * customer whose debtor_id equals it. When it is false, the condition becomes
	 * "f.customer_link_id = ?" for that customer alone.
	 */
	public ArrayList getOutstandingFinanceChargesForCustomer(long customerID, boolean isStatementPerCustomer) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList a = null;
		try {
			// This column list puts customer_link_id last, so the read indices below differ from
			// those in getCollection.
			String sqlStatement = "select f.financecharge_id, f.cutoffdate, f.amountdue, f.percentage, " +
				"f.dateprocessed, f.systemuser_id, f.timestamp, f.customer_link_id from financecharge f " + 
				"where f.customer_link_id " +
				(isStatementPerCustomer ? " in (select c.customer_id from customer c where c.debtor_id = ?)" : "= ?") +
				 " and f.dateprocessed = ? "; 
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setDate(2, ABSDateUtils.getABSMaxDate());
			rs = stmt.executeQuery();
			a = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				FinanceCharge fc = new FinanceCharge(rs.getLong(1));
				fc.setCutOffDate(rs.getDate(2));
				fc.setAmountDue(rs.getDouble(3));
				fc.setPercentage(rs.getDouble(4));
				fc.setDateProcessed(rs.getDate(5));
				fc.setSystemUserID(rs.getLong(6));
				fc.setTimestamp(rs.getTimestamp(7));
				fc.setCustomerLink(new CustomerLink(rs.getLong(8)));
				a.add(fc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return a;
	}
	
	/**
	 * Marks each given charge as processed on date by running one update per element. Elements
	 * must be FinanceCharge instances. The update count is not checked, so ids without a row
	 * change nothing.
	 */
	public void setDateProcessed(List financeCharges, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// One timestamp is shared by every row updated in this call.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			// A null or empty list returns before any statement is prepared.
			if (financeCharges == null || financeCharges.isEmpty())
				return;
			String sqlStatement = "update FINANCECHARGE set DATEPROCESSED = ?, SYSTEMUSER_ID = ?, " +
				"TIMESTAMP = ? where FINANCECHARGE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			Iterator it = financeCharges.iterator();
			while (it.hasNext()) {
				FinanceCharge fc = (FinanceCharge)it.next();
				stmt.setDate(1, date);
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, timestamp);
				stmt.setLong(4, fc.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}	
	
	/**
	 * Deletes outstanding charges of active customers who are their own debtor and whose billing
	 * info has financechargeputon = 2. The customer's default business unit, or a business unit
	 * that invoices one of its activities, must belong to the current user's user group and to the
	 * current plant.
	 */
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "delete financecharge f " +
				"where f.dateprocessed = ? " +
				"  and exists (select c.customer_id " +
				"  from customer c, customerbillinginfo cbi, businessunit b, businessunitsperusergroup bb, systemuser s " +
				"  where f.customer_link_id = c.customer_id " +
				"  and c.customer_id = c.debtor_id " +
				"  and c.customer_id = cbi.customer_id " +
				"  and cbi.financechargeputon = 2 " +
				"  and c.active = 'Y' " +
				"  and (c.defaultbusinessunit_id = b.businessunit_id or " +
				"       c.customer_id in " +
				"      (select customer_id " +
				"       from customeractivities ca " +
				"       where ca.invoicebusinessunit_id = b.businessunit_id)) " +
				"  and s.systemuser_id = ? " +
				"  and s.usergroup_id = bb.usergroup_id " +
				"  and bb.businessunit_id = b.businessunit_id " +
				"  and b.plant_id = ?)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSDateUtils.getABSMaxDate());
			stmt.setLong(2, getSysUserID());
			// Requires the session to have a current business unit with a plant.
			stmt.setLong(3, getSession().getCurrentBusinessUnit().getPlant().getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			// On failure this method rolls back the transaction before handling the error.
			Transaction.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns the earliest cut-off date among outstanding charges that meet the same filters as
	 * removeFinanceChargesForCustomer. MIN over no matching rows gives null, so a null result
	 * means no such charge exists.
	 */
	public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date minCutOffDate = null;
		try {
			String sqlStatement = "select min(f.cutoffdate) from financecharge f, customer c, customerbillinginfo cbi, " +
				"businessunit b, businessunitsperusergroup bb, systemuser s " + 
				"where f.dateprocessed = ? " +
				"  and f.customer_link_id = c.customer_id " +
				"  and c.customer_id = c.debtor_id " +
				"  and c.customer_id = cbi.customer_id " +
				"  and cbi.financechargeputon = 2 " +
				"  and c.active = 'Y' " +
				"   and (c.defaultbusinessunit_id = b.businessunit_id or c.customer_id in " +
				"     (select customer_id from customeractivities ca where ca.invoicebusinessunit_id = b.businessunit_id)) " +
				"  and s.systemuser_id = ? " +
				"  and s.usergroup_id = bb.usergroup_id " +
				"  and bb.businessunit_id = b.businessunit_id " +
				"  and b.plant_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSDateUtils.getABSMaxDate());
			stmt.setLong(2, getSysUserID());
			// The plant comes from the session's current business unit, as in the removal above.
			stmt.setLong(3, getSession().getCurrentBusinessUnit().getPlant().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				minCutOffDate = rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return minCutOffDate;
	}
	
}
