/*
 * Reads and writes a customer's dated exchange-charge prices in CUSTOMEREXCHANGECHARGE, where each
 * row is a child of one customer through CUSTOMER_ID. The constructor gives the parent class the
 * insert, update and delete statements, and sets LOAD and REMOVE_ALL to work per customer. create
 * and store both bind values through createOrStore, so its parameter order must follow those
 * statements. loadAll returns every row for a customer, getActualPrice picks the row in force on a
 * date, and removeCustomerExchangeChargeForFuture deletes upcoming rows together with the latest
 * one already started.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerExchangeCharge;
import obvatia.bl.garment.IPOPrice;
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
public final class PDCustomerExchangeCharge extends PDPOChild<CustomerExchangeCharge> implements IPDCustomerExchangeCharge {


	public PDCustomerExchangeCharge()
	{
		// Insert takes the row ID as its first parameter and update takes it as its last;
		// createOrStore relies on this order when it binds six values.
		super("insert into CUSTOMEREXCHANGECHARGE (CUSTOMEREXCHANGECHARGE_ID, CUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values ("+getParams(6)+") ",
				"update CUSTOMEREXCHANGECHARGE set CUSTOMER_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CUSTOMEREXCHANGECHARGE_ID = ?",
				"delete from CUSTOMEREXCHANGECHARGE where CUSTOMEREXCHANGECHARGE_ID = ?");
		// LOAD and REMOVE_ALL filter on CUSTOMER_ID, not on the row's own ID, so they act on all
		// charges of one customer at once.
		LOAD = "select CUSTOMEREXCHANGECHARGE_ID, CUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM CUSTOMEREXCHANGECHARGE where CUSTOMER_ID = ?";
		REMOVE_ALL = "delete from CUSTOMEREXCHANGECHARGE where CUSTOMER_ID = ?";
	}

	@Override
	public ArrayList<CustomerExchangeCharge> loadAll(long parentID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<CustomerExchangeCharge> al = null;
		try
		{
			stmtLoadAll = con.prepareStatement(LOAD);

			int idx;
			idx = 1;
			stmtLoadAll.setLong(idx, parentID); // Substituto primo parametro
			rs = stmtLoadAll.executeQuery();
			al = new java.util.ArrayList<CustomerExchangeCharge>();

			while (rs.next())
			{
				// idx is reset for each row, and columns are read in the SELECT order of LOAD: ID,
				// customer, price, start date, user, timestamp.
				idx = 1;
				// Prendo il primo valore che e' l' ID
				long id = rs.getLong(idx++);
				CustomerExchangeCharge customerExchangeCharge = new CustomerExchangeCharge(id);
				// Only the ID is set on the Customer; no other customer data is loaded here.
				customerExchangeCharge.setCustomer(new Customer(rs.getLong(idx++)));
				customerExchangeCharge.setPrice(rs.getDouble(idx++));
				customerExchangeCharge.setStartDate(rs.getDate(idx++));
				customerExchangeCharge.setSystemUserID(rs.getLong(idx++));
				customerExchangeCharge.setTimestamp(rs.getTimestamp(idx));
				al.add(customerExchangeCharge);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmtLoadAll);
		}

		return al;
	}


	/**
	 * Binds the charge to a statement prepared from the constructor's SQL. On create the
	 * parameters are 1 ID, 2 customer, 3 price, 4 start date, 5 user, 6 timestamp. On update the
	 * same values move to 1 through 5 and the ID becomes parameter 6 for the WHERE clause. The
	 * result is the new ID on create and 0 on update.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
	{
		long id = 0;
		int idx = 1;
		CustomerExchangeCharge customerExchangeCharge = (CustomerExchangeCharge) po;

		if (createOperation) {
			try {
				// The new ID comes from getTableNextID and is written back into the object, so the
				// caller sees it. Any failure here is turned into an SQLException with a localized
				// message.
				id = getTableNextID(Transaction.getConnection(), "CUSTOMEREXCHANGECHARGE");
			} catch (Exception ex) {
				throw new java.sql.SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			stmt.setLong(idx++, id);
			po.setID(id);
		}
		// The parentID argument is written, not the customer held by the object.
		stmt.setLong(idx++, parentID);
		stmt.setDouble(idx++, customerExchangeCharge.getPrice());
		stmt.setDate(idx++, customerExchangeCharge.getStartDate());
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the time of writing, whatever the object holds.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(idx, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row with this ID is reported as NO_DATA_FOUND.
		if (!createOperation && rows == 0) {
			throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, CustomerExchangeCharge po, long sysUserID) throws SQLException {
		return createOrStore(stmt,parentID,po,sysUserID,true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, CustomerExchangeCharge po, long sysUserID) throws SQLException {
		createOrStore(stmt,parentID,po,sysUserID,false);
	}

	@Override
	public long getParentID(PersistentObject po)
	{
		CustomerExchangeCharge customerExchangeCharge =(CustomerExchangeCharge)po;
		return customerExchangeCharge.getCustomer().getID();
	}

	@Override
	public java.lang.String getErrorMessage(PersistentObject po)
	{
		CustomerExchangeCharge customerExchangeCharge = (CustomerExchangeCharge)po;
		return customerExchangeCharge.toString();
	}

	@Override
	public IPOPrice getActualPrice(long parentID, Date date) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		try
		{
			con = Transaction.getConnection();
			long id;
			// Column order differs from LOAD: STARTDATE is column 2 and PRICE is column 3.
			sqlStatement = "select CUSTOMEREXCHANGECHARGE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP" +
					" from  CUSTOMEREXCHANGECHARGE where CUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			CustomerExchangeCharge customerExchangeCharge = null;
			// Only the first row is used. With charges starting 30, 10 and 5 days before date, the
			// descending sort returns the 5-day one, and a charge starting after date is excluded.
			// With no row the result is null.
			if (rs.next())
			{
				id = rs.getLong(1);
				customerExchangeCharge = new CustomerExchangeCharge(id);
				customerExchangeCharge.setCustomer(new Customer(parentID));
				customerExchangeCharge.setPrice(rs.getDouble(3));
				customerExchangeCharge.setStartDate(rs.getDate(2));
				customerExchangeCharge.setSystemUserID(rs.getLong(4));
				customerExchangeCharge.setTimestamp(rs.getTimestamp(5));
			}
			return customerExchangeCharge;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}


	@Override
	public void removeCustomerExchangeChargeForFuture(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// removes future charges and the latest charge already in effect
			sqlStatement = "delete from CUSTOMEREXCHANGECHARGE ccdc  where ccdc.CUSTOMER_ID = ? " +
					"\t\tand ((ccdc.STARTDATE >= sysdate)   " +
					" \t\tor ((ccdc.STARTDATE < sysdate) " +
					"\t\t\t\t\t\tand ccdc.STARTDATE = (select max(STARTDATE) from CUSTOMEREXCHANGECHARGE where CUSTOMER_ID = ? and STARTDATE < sysdate)))";
			stmt = con.prepareStatement(sqlStatement);

			// customerID is bound twice, once for the outer delete and once for the subquery.
			// sysdate is the database clock, so a start equal to or after now counts as future.
			// Example: with starts 30 days ago, 10 days ago and 5 days ahead, the last two are
			// deleted and the 30-day one stays. Every row that shares the latest past start date
			// is removed.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, customerID);
			stmt.executeUpdate();

		} catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

}
