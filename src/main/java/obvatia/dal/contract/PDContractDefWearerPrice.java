/*
 * Reads and writes rows of the CONTRACTDEFWEARERPRICE table, each holding a price for one contract
 * wearer function that applies from its start date on. The constructor gives the insert, update
 * and delete SQL to PDPOChild and keeps the single-row select in LOAD. create and store fill a
 * statement the caller has already prepared through createOrStore, whose parameter order must
 * match getSQLInsert or getSQLUpdate. loadAll, load and getActualPrice read rows into
 * ContractDefWearerPrice objects on the connection from Transaction and pass any exception to
 * ExceptionHandlerServer.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractDefWearerPrice;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.bl.garment.IPOPrice;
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

/**
 * Persistence for the prices of a ContractWearerFunction. Each price is valid from its StartDate on.
 */
@Repository
public final class PDContractDefWearerPrice extends PDPOChild<ContractDefWearerPrice> implements IPDContractDefWearerPrice {
	public PDContractDefWearerPrice() {
		// The SQL builders are static so they can be called before super runs; LOAD holds the same
		// primary-key select that load() builds.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOAD = getSQLSelectOneRecord();
	}

	@Override
	public ArrayList<ContractDefWearerPrice> loadAll(long parentID) throws ServerArchipelException {
		Connection con    = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs         = null;
		ArrayList<ContractDefWearerPrice> al = null;
		try {
			String loadAll = getSQLSelectAll();
			stmtLoadAll        = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1,            parentID); // contractdefsWearerFunction_id
		
			rs    = stmtLoadAll.executeQuery();
			// The list is created only after the query succeeds, so if an earlier step fails and
			// the handler returns, the method returns null rather than an empty list.
			al  = new ArrayList<ContractDefWearerPrice>();
			while (rs.next()) {
				// index restarts at 1 for each row and follows the select column order: ID,
				// function ID, start date, price, user, timestamp.
				int  index = 1;
				ContractDefWearerPrice contractdefwearerprice = new ContractDefWearerPrice(rs.getLong(index++));
				contractdefwearerprice.setContractWearerFunction(new ContractWearerFunction(rs.getLong(index++)));
				contractdefwearerprice.setStartDate(rs.getDate(index++));
				contractdefwearerprice.setPrice(rs.getDouble(index++));
				contractdefwearerprice.setSystemUserID(rs.getLong(index++));
				contractdefwearerprice.setTimestamp(rs.getTimestamp(index++));
				al.add(contractdefwearerprice);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmtLoadAll);
		}
		return al;
	}

	/**
	 * Use this function if you have already set the PO ID
	 * @param contractdefwearerprice
	 * @throws ServerArchipelException
	 */
	@Override
	public void load(ContractDefWearerPrice contractdefwearerprice) throws ServerArchipelException {
		int index = 1;
		Connection con    = Transaction.getConnection();
		PreparedStatement  stmt = null;
		ResultSet rs         = null;
		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractdefwearerprice.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException carrying NO_DATA_FOUND as its vendor code,
			// which the catch below hands to the handler.
			if (rs.next() == false) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading starts at column 2 because column 1 is the ID, which the object already
			// holds.
			index = 2;
			contractdefwearerprice.setContractWearerFunction(new ContractWearerFunction(rs.getLong(index++)));
			contractdefwearerprice.setStartDate(rs.getDate(index++));
			contractdefwearerprice.setPrice(rs.getDouble(index++));
			contractdefwearerprice.setSystemUserID(rs.getLong(index++));
			contractdefwearerprice.setTimestamp(rs.getTimestamp(index++));
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Shared body of create and store. For an insert, parameters 1 to 6 are ID, parent, start
	 * date, price, user and timestamp; for an update, 1 to 5 set the columns and 6 is the ID in
	 * the where clause. The timestamp written is always the current time, not the object's.
	 * Returns the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, ContractDefWearerPrice contractdefwearerprice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;

		if (createOperation) {
			try {
				id = getTableNextID("CONTRACTDEFWEARERPRICE");
			}
			catch (Exception ex) {
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The new ID is put on the object before executeUpdate, so the object keeps it even if
			// the insert then fails.
			contractdefwearerprice.setID(id);
			stmt.setLong(index++, contractdefwearerprice.getID());
		}

		stmt.setLong(   index++, parentID);
		stmt.setDate(   index++, contractdefwearerprice.getStartDate());
		stmt.setDouble( index++, contractdefwearerprice.getPrice());
		stmt.setLong(   index++, sysUserID); 
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		
		// the update statement takes the ID as last parameter
		if (!createOperation)
			stmt.setLong(index++, contractdefwearerprice.getID());

		int rows = stmt.executeUpdate();
		
		if (!createOperation) {
			// Zero rows updated means no row has this ID; an insert's row count is not checked.
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ContractDefWearerPrice contractdefwearerprice, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, contractdefwearerprice, sysUserID, true);  //note true means create
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, ContractDefWearerPrice contractdefwearerprice, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, contractdefwearerprice, sysUserID, false); 
	}

	@Override
	public long getParentID(PersistentObject po) {
		ContractDefWearerPrice contractdefwearerprice  = (ContractDefWearerPrice)po;
		// The parent is found through the object's contract wearer function, so that function must
		// be set.
		return contractdefwearerprice.getContractWearerFunction().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		ContractDefWearerPrice contractdefwearerprice = (ContractDefWearerPrice)po;
		return contractdefwearerprice.toString();
	}
	

	// get all ContractDefWearerPrice for the given contractdefwearerfunction_id
	private static String getSQLSelectAll() {
		// No ORDER BY, so loadAll returns rows in whatever order the database gives.
		return
			" select CONTRACTDEFWEARERPRICE_ID, CONTRACTWEARERFUNCTION_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP " 
		 +	" from CONTRACTDEFWEARERPRICE "
		 +  " where CONTRACTWEARERFUNCTION_ID = ? ";
	}

	private static String getSQLSelectOneRecord() {
		return
	 	   " select CONTRACTDEFWEARERPRICE_ID, CONTRACTWEARERFUNCTION_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP "
		 +	" from CONTRACTDEFWEARERPRICE "
		 + " where CONTRACTDEFWEARERPRICE_ID = ? ";
	}


	private static String getSQLInsert() {
		return
		  	" insert into CONTRACTDEFWEARERPRICE "
		 + " (CONTRACTDEFWEARERPRICE_ID, CONTRACTWEARERFUNCTION_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP ) "
		 + " values ( " + getParams(6) + " )";
	}

	private static String getSQLUpdate() {
		return
	 	  	" update CONTRACTDEFWEARERPRICE "
		  + " set  CONTRACTWEARERFUNCTION_ID = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
		  + " where CONTRACTDEFWEARERPRICE_ID = ? ";
	}

	private static String getSQLDelete() {
		return
			" delete from CONTRACTDEFWEARERPRICE "
     + "where CONTRACTDEFWEARERPRICE_ID = ? ";
	}

	@Override
	public IPOPrice getActualPrice(long contractDefaultWearerFunctionID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			// Only prices whose start date is not after now are kept, newest first, so the first
			// row is the price in force. Example: with start dates 20 and 10 days ago and one 5
			// days ahead, the future row is dropped and the one from 10 days ago is returned.
			String sqlStatement = "SELECT CONTRACTDEFWEARERPRICE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP" +
					" FROM  CONTRACTDEFWEARERPRICE " +
					" where CONTRACTWEARERFUNCTION_ID = ? " + 
					" and STARTDATE <= ? " +
					" ORDER BY STARTDATE DESC ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractDefaultWearerFunctionID);
			// The current moment is bound as a Timestamp, so a start date of today counts as
			// already started.
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			if(!rs.next()){
				// No price has started yet for this function, so null is returned.
				return null;
			}
			// only first record is loaded
			long id = rs.getLong(1);
			ContractDefWearerPrice contractDefaultWearerPrice = new ContractDefWearerPrice(id);
			// The function ID comes from the argument because the select does not read that
			// column.
			contractDefaultWearerPrice.setContractWearerFunction(new ContractWearerFunction(contractDefaultWearerFunctionID));
			contractDefaultWearerPrice.setStartDate(rs.getDate(2));
			contractDefaultWearerPrice.setPrice(rs.getDouble(3));
			contractDefaultWearerPrice.setSystemUserID(rs.getLong(4));
			contractDefaultWearerPrice.setTimestamp(rs.getTimestamp(5));
			return contractDefaultWearerPrice;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns instead of throwing, callers get null, the same result as
			// when no price is found.
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}	

}
