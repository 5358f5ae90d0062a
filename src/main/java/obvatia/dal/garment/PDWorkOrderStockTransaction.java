/*
 * Persists rows of WORKORDERSTOCKTRANSACTION, which links a stock transaction to a work order line
 * through the composite key STOCKTRANSACTION_ID plus WORKORDERLINE_ID and holds a quantity plus
 * the user and time of the last write. The constructor hands the SQL texts to inherited statement
 * fields. loadInfo, create and store then bind parameters into statements prepared from those
 * texts, so each method's bind order must follow the placeholder order of its matching SQL.
 * getCollection and the scan check prepare their own statements on the transaction's connection
 * and close them when done.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderStockTransaction;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderStockTransaction extends PersistenceDelegate<WorkOrderStockTransaction> implements IPDWorkOrderStockTransaction{
	
	/**
	 * Fills the inherited SQL fields; the update, delete, load and lock texts all find a row by
	 * both key columns together.
	 */
	public PDWorkOrderStockTransaction()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try 
		{
			// The base query ends in "where 1 = 1", so criteria can always be appended with a
			// leading AND.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) 
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			long id;
			// Variables are bound only when the criteria produced a WHERE fragment, since without
			// one the statement has no placeholders.
			if (sqlWhere != null) 
			{
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();

			// The driver's fetch size is used only as the initial list capacity.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) 
			{
				// Column 1 is the stock transaction ID, which goes to the constructor; index then
				// steps past it so reading resumes at column 2, WORKORDERLINE_ID.
				id = rs.getLong(1);
				int index = 1;
				WorkOrderStockTransaction workOrderStockTransaction = new WorkOrderStockTransaction(id);
			    index++;
				long workOrderLineID = rs.getLong(index++);
				// getLong reads NULL as 0, so wasNull tells the two apart and leaves the line
				// unset instead of building a line with ID 0.
				if (rs.wasNull()){
					workOrderStockTransaction.setWorkOrderLine(null);
				}else{
					workOrderStockTransaction.setWorkOrderLine(new WorkOrderLine(workOrderLineID));
				}
				workOrderStockTransaction.setQuantity(rs.getLong(index++));
				workOrderStockTransaction.setSystemUserID(rs.getLong(index++));
				workOrderStockTransaction.setTimestamp(rs.getTimestamp(index++));

				al.add(workOrderStockTransaction );

			}
		} catch (Exception e) {
			// Errors go to the shared handler rather than being thrown here; finally closes the
			// result set and statement either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderStockTransaction workOrderStockTransaction ) throws Exception
	{
		int index = 1;
		         stmt.setLong( index++, workOrderStockTransaction.getStockTransaction().getID());
		         stmt.setLong( index++, workOrderStockTransaction.getWorkOrderLine().getID());
		ResultSet rs = null;
		try 
		{
			rs = stmt.executeQuery();
			if ( rs.next() ) 
			{
			    // Columns 1 and 2 are the key the caller already bound, so reading resumes at
			    // column 3 for quantity, user and timestamp.
			    index = 3;
				workOrderStockTransaction.setQuantity(rs.getLong(index++));
				workOrderStockTransaction.setSystemUserID(rs.getLong(index++));
				workOrderStockTransaction.setTimestamp(rs.getTimestamp(index++));

			}
			else
			{
				// A missing row is raised as an SQLException carrying the handler's no-data code,
				// so callers see an error rather than an unfilled object.
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}
		} 
		finally 
		{
			DbUtils.close( rs );
		}
	}

	/**
	 * Insert and update share this routine because both carry the same three data values and
	 * differ only in where the key goes. For insert the key comes first, giving five parameters:
	 * key, key, quantity, user, timestamp. For update the key fills the WHERE clause after the
	 * three SET values. The user ID comes from the argument and the timestamp from the clock, not
	 * from the object. The result is -1 in both cases.
	 */
	public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation )throws Exception
	{
		int index = 1;
		int rows;
		WorkOrderStockTransaction workOrderStockTransaction = ( WorkOrderStockTransaction ) po;

		if (createOperation) {
			         stmt.setLong( index++, workOrderStockTransaction.getStockTransaction().getID());
			         stmt.setLong( index++, workOrderStockTransaction.getWorkOrderLine().getID());
		}
		         stmt.setLong( index++, workOrderStockTransaction.getQuantity());
		         stmt.setLong( index++, sysUserID);
		         stmt.setTimestamp( index++, new Timestamp(System.currentTimeMillis()));

		if (! createOperation ) {
			         stmt.setLong( index++, workOrderStockTransaction.getStockTransaction().getID());
			         stmt.setLong( index++, workOrderStockTransaction.getWorkOrderLine().getID());
		}
		rows = stmt.executeUpdate();
		// Only an update that matched no row is an error; the insert's row count is not checked.
		if( ! createOperation && rows == 0 )
		{
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}


		return -1;
	}


	@Override
	public long create( PreparedStatement stmt,  WorkOrderStockTransaction po,  long sysUserID ) throws Exception
	{
		return createOrStore(stmt, po, sysUserID , true);
	}

	@Override
	public void store( PreparedStatement stmt,  WorkOrderStockTransaction po,  long sysUserID ) throws Exception
	{
		createOrStore(stmt, po, sysUserID , false);
	}


	//SQL STATEMENTS

	private static String getSQLSelectAll()
	{
		return "select STOCKTRANSACTION_ID, WORKORDERLINE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP from WORKORDERSTOCKTRANSACTION where 1 = 1 ";
	}
	private static String getSQLSelectOneRecord()
	{
		return "select STOCKTRANSACTION_ID, WORKORDERLINE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP from WORKORDERSTOCKTRANSACTION where  STOCKTRANSACTION_ID = ? and  WORKORDERLINE_ID = ?  ";
	}
	private static String getSQLInsert()
	{
		return "insert into WORKORDERSTOCKTRANSACTION (STOCKTRANSACTION_ID, WORKORDERLINE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(5) + " )" ;
	}
	private static String getSQLUpdate()
	{
		return "update WORKORDERSTOCKTRANSACTION set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where  STOCKTRANSACTION_ID = ? and  WORKORDERLINE_ID = ?  ";
	}
	private static String getSQLDelete()
	{
		return "delete from WORKORDERSTOCKTRANSACTION where STOCKTRANSACTION_ID = ? and  WORKORDERLINE_ID = ?  ";
	}
	private static String getLockAndGetUpdateInfo()
	{
		// FOR UPDATE holds a lock on the matched row until the surrounding database transaction
		// ends.
		return "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERSTOCKTRANSACTION where  STOCKTRANSACTION_ID = ? and  WORKORDERLINE_ID = ?  for update ";
	}



	/**
	 * Answers whether any stock transaction for the given unique item is already linked to the
	 * given work order line, by joining STOCKTRANSACTION on its ID and testing for at least one
	 * row. If the handler returns after a failure, the answer is false.
	 */
	@Override
	public boolean isUniqueItemScannedOnStockTransaction(long uniqueItemID, long workOrderLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			String sqlStatement = "select 1\n" +
					"  from STOCKTRANSACTION ST\n" +
					"  join WORKORDERSTOCKTRANSACTION WOST\r\n" + 
					"    on ST.STOCKTRANSACTION_ID = WOST.STOCKTRANSACTION_ID\n" +
					" where ST.UNIQUEITEM_LINK_ID = ?\n" +
					"   and WOST.WORKORDERLINE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong( index++, uniqueItemID);
			stmt.setLong( index, workOrderLineID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}
		finally{
			DbUtils.close( rs , stmt);
		}
	}
}
