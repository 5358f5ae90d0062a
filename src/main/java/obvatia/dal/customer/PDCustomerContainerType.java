/*
 * Maps rows of the CUSTOMERCONTAINERTYPE table to CustomerContainerType objects, each linking a
 * customer to a container type by their IDs. The constructor hands the insert, update and delete
 * SQL to the PDPOChild base. create and store both go through createOrStore, which fills the
 * statement's placeholders in the column order of those SQL strings. loadAll reads every row for
 * one customer, and load refills one object by its own ID. All queries run on the connection
 * supplied by Transaction.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.delivery.ContainerType;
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
public final class PDCustomerContainerType extends PDPOChild<CustomerContainerType> implements IPDCustomerContainerType {
	
	public PDCustomerContainerType() {
		// create and store receive a PreparedStatement whose placeholders createOrStore fills in
		// the column order of getSQLInsert and getSQLUpdate, so those strings and that method must
		// change together.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	/**
	 * Loads all PersistentObject's children from the database into the
	 * parent's PO children list.
	 * @param parentID the parent's unique identifier
	 * @return the ArrayList of loaded PersistentObjects
	 * @throws ServerArchipelException 
	 */
	@Override
	public ArrayList<CustomerContainerType> loadAll(long parentID) throws ServerArchipelException {
		Connection  con;
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<CustomerContainerType> al = null;
		int index = 1;
		// The connection belongs to Transaction and stays open; the finally block closes only the
		// result set and the statement.
		con = Transaction.getConnection();
		try {
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);
			// The only placeholder in getSQLSelectAll is CUSTOMER_ID, so parentID is the
			// customer's ID.
			stmtLoadAll.setLong(index++, parentID);
			rs = stmtLoadAll.executeQuery();
			// If preparing or running the query throws before this line, al is still null when the
			// method reaches its return.
			al = new ArrayList<>();
			while(rs.next()) {
				long id = rs.getLong(1);
				// Column 1 (the ID) was already read above, so the index is moved to 2: customer
				// from column 2, container type 3, user 4, timestamp 5.
				index = 1;
				index++;
				CustomerContainerType customercontainertype = new CustomerContainerType(id);
				customercontainertype.setCustomer(new Customer(rs.getLong(index++)));
				customercontainertype.setContainerType(new ContainerType(rs.getLong(index++)));
				customercontainertype.setSystemUserID(rs.getLong(index++));
				customercontainertype.setTimestamp(rs.getTimestamp(index++));
				// Only the container type is passed to the base class's genericLoad; the Customer
				// keeps just the ID it was built with.
				this.genericLoad(customercontainertype.getContainerType());		
				al.add(customercontainertype);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Loads the PersistentObject's data from the database.
	 * @param customercontainertype the PersistentObject to load
	 * @throws ServerArchipelException 
	 */
	@Override
	public void load(CustomerContainerType customercontainertype) throws ServerArchipelException {
		int index = 1;
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null; 
			ResultSet rs = null;
			try {
				String sqlStatement = getSQLSelectOneRecord();
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(index++, (customercontainertype.getID()));
				index++;
				rs = stmt.executeQuery();
				// A missing row is raised as an SQLException carrying the NO_DATA_FOUND code, so
				// it reaches the same handler as any other failure.
				if (!(rs.next())) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}	
				// Column 1 is the ID the caller already set, so reading starts at column 2, in the
				// select's column order.
				index = 2;
				customercontainertype.setCustomer(new Customer(rs.getLong(index++)));
				customercontainertype.setContainerType(new ContainerType(rs.getLong(index++)));
				customercontainertype.setSystemUserID(rs.getLong(index++));
				customercontainertype.setTimestamp(rs.getTimestamp(index++));
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			} finally {
				DbUtils.close(rs, stmt);
			}
	}
	
	/**
	 * Store or create the persistent information about the
	 * PersistentObject to persistent storage.
	 * @param stmt the PreparedStatement execute to create the persistent 
	 * information of the PO
	 * @param customercontainertype the PO to create or store
	 * @param sysUserID the unique identifier of a user of the system
	 * @param createOperation true to create, false to store
	 * @return the generated identifier, or 0 if a new identifier is not generated
	 * @throws SQLException if a database erros occurs.
	 */
	public long createOrStore(PreparedStatement stmt, CustomerContainerType customercontainertype, long sysUserID, boolean createOperation) throws SQLException {
		// Stays 0 on an update, which is the documented return value when no new ID is generated.
		long id = 0;
		int index = 1;
		if (createOperation)  {
			try {
				// The new key comes from getTableNextID for this table; any failure is replaced by
				// a message from the resource bundle, and the original exception is dropped.
				id = getTableNextID(Transaction.getConnection(), "CUSTOMERCONTAINERTYPE");
			} catch (Exception ex) { 
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID")); 
			}
			// The object gets its new ID before the insert runs, so it keeps that ID even if
			// executeUpdate then throws.
			customercontainertype.setID(id);
			stmt.setLong(index++, customercontainertype.getID());
		}
		// On insert the positions are 1 ID, 2 customer, 3 container type, 4 user, 5 timestamp; on
		// update the customer is at 1 and the ID goes last, at 5, for the WHERE clause.
		stmt.setLong(index++, customercontainertype.getCustomer().getID());
		stmt.setLong(index++, customercontainertype.getContainerType().getID());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server clock at bind time, not the timestamp held by the
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) 
			stmt.setLong(index++, customercontainertype.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row is reported as NO_DATA_FOUND; the insert's row count is
		// not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.PDPOChild#create(java.sql.PreparedStatement, long, obvatia.bl.PersistentObject, long)
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, CustomerContainerType customercontainertype, long sysUserID) throws SQLException {
		// parentID is not used; the customer ID is taken from the object itself.
		return createOrStore(stmt, customercontainertype, sysUserID, true);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.PDPOChild#store(java.sql.PreparedStatement, long, obvatia.bl.PersistentObject, long)
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, CustomerContainerType customercontainertype, long sysUserID) throws SQLException {
		createOrStore(stmt,  customercontainertype, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po) {		
		CustomerContainerType customercontainertype = (CustomerContainerType) po;		
		// The parent is the customer, matching the CUSTOMER_ID filter used by loadAll.
		return customercontainertype.getCustomer().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		CustomerContainerType customercontainertype = (CustomerContainerType) po;
    	return customercontainertype.toString(); 
	}	

	/**
	 * loadAll and load read this column list by position, so reordering it shifts every getter
	 * index.
	 */
	private static String getSQLSelectAll() {
		return   " select CUSTOMERCONTAINERTYPE_ID,"
				+ " CUSTOMER_ID,"
				+ " CONTAINERTYPE_ID,"
				+ " SYSTEMUSER_ID,"	
				+ " TIMESTAMP "
				+ " from CUSTOMERCONTAINERTYPE "
				+ " where CUSTOMER_ID = ?";
	}

	private static String getSQLSelectOneRecord() {
		return 	" select CUSTOMERCONTAINERTYPE_ID,"
				+ " CUSTOMER_ID,"
				+ " CONTAINERTYPE_ID,"
				+ " SYSTEMUSER_ID,"	
				+ " TIMESTAMP "
				+ " from CUSTOMERCONTAINERTYPE "
				+ " where CUSTOMERCONTAINERTYPE_ID = ? ";
	}

	/**
	 * getParams(5) supplies the values part for the five listed columns, in the order
	 * createOrStore binds them.
	 */
	private static String getSQLInsert() {
		return 	" insert into CUSTOMERCONTAINERTYPE "
				+ " (CUSTOMERCONTAINERTYPE_ID,"
				+ " CUSTOMER_ID,"
				+ " CONTAINERTYPE_ID,"
				+ " SYSTEMUSER_ID,"
				+ " TIMESTAMP )"
				+ " values ( "
				+ getParams(5)
				+ " )"; 
	}

	/**
	 * The ID is the last placeholder, as createOrStore binds it last on an update.
	 */
	private static String getSQLUpdate() {
		return 	" update CUSTOMERCONTAINERTYPE "
				+ " set "
				+ " CUSTOMER_ID = ?," 
				+ " CONTAINERTYPE_ID = ?," 
				+ " SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = ? "
				+ " where CUSTOMERCONTAINERTYPE_ID = ? ";	
	}
	
	private static String getSQLDelete() {
		return 	" delete from CUSTOMERCONTAINERTYPE" 
				+" where CUSTOMERCONTAINERTYPE_ID = ? ";
	}
}
