/*
 * Persists purchase-order approval rows in the PURCHASEORDERAPPROVAL table through JDBC, using the
 * connection that Transaction holds for the current unit of work. The constructor hands the
 * insert, update and delete SQL to PDPOChild. create and store receive a statement that is already
 * prepared, and both go through createOrStore, which binds parameters in the exact column order of
 * those SQL strings. Reads go through loadAll, load and a joined query that returns display DTOs
 * for one purchase order. Exceptions in the read methods are caught and passed to
 * ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOPurchaseOrderApproval;
import obvatia.bl.garment.PurchaseOrderApproval;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderApproval extends PDPOChild<PurchaseOrderApproval> implements IPDPurchaseOrderApproval
{
	public PDPurchaseOrderApproval() 
	{
		// The static builders are called before the object exists, so the SQL text is the same for
		// every instance. The parameter order of the insert and update strings must stay in step
		// with createOrStore.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	@Override
	public ArrayList<PurchaseOrderApproval> loadAll(long parentID) throws ServerArchipelException
	{
		Connection					con			= Transaction.getConnection();
		PreparedStatement	stmtLoadAll	= null;
		ResultSet 				rs				= null;
		ArrayList					al			= null;
		long id 					= -1;
		int index = 1;
		
		try
		{			
			// The query binds no parameter, so every approval row is returned whatever parentID
			// is.
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);
			rs = stmtLoadAll.executeQuery();
			// An empty result set yields an empty list. null is returned only when an exception
			// occurs before this point and the handler returns without rethrowing.
			al = new ArrayList();
			while (rs.next())
			{
				id = rs.getLong(1);
				// index is reset for each row and then advanced past column 1, the ID already
				// read, so field reads start at column 2.
				index = 1;
				PurchaseOrderApproval purchaseorderapproval = new PurchaseOrderApproval(id);
				index++;
				purchaseorderapproval.setPurchaseOrderHeader(new PurchaseOrderHeader(rs.getLong(index++)));
				purchaseorderapproval.setApprovalTimestamp(rs.getDate(index++));
				purchaseorderapproval.setSystemUserID(rs.getLong(index++));
				purchaseorderapproval.setTimestamp(rs.getTimestamp(index++));
				al.add(purchaseorderapproval);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs);
				// The statement is closed separately from the result set, and only if preparing it
				// succeeded.
				if(null != stmtLoadAll) stmtLoadAll.close();
			}
			catch( Exception e )
			{
				ExceptionHandlerServer.handle(e); 
			}
		}
		return al;
	}
	
	@Override
	public void load( PurchaseOrderApproval purchaseorderapproval ) throws ServerArchipelException
	{
		int index	= 1;
		Connection con			= Transaction.getConnection();
		PreparedStatement stmt	= null;
		ResultSet rs			= null;
		
		try
		{
			String sqlStatement = getSQLSelectOneRecord(); 
			stmt = con.prepareStatement(sqlStatement);
			// Binds the record's own ID to the single placeholder of the one-record query.
			stmt.setLong(index++, purchaseorderapproval.getID());
			index++;
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException carrying the NO_DATA_FOUND code, so the catch
			// below reports it like any other database error.
			if(!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 holds the ID already on the object, so reading resumes at column 2.
			index = 2;
			purchaseorderapproval.setPurchaseOrderHeader(new PurchaseOrderHeader(rs.getLong(index++)));
			purchaseorderapproval.setApprovalTimestamp(rs.getDate(index++));
			purchaseorderapproval.setSystemUserID(rs.getLong(index++));
			purchaseorderapproval.setTimestamp(rs.getTimestamp(index++));
		}
		catch( Exception e)
		{
			ExceptionHandlerServer.handle(e); 
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch( Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}	

	/**
	 * Shared by create and store. With createOperation true it draws the next table ID, sets it on
	 * the object and binds it first, to match the insert's eight columns. Otherwise the ID is
	 * bound last, for the update's WHERE clause. The same seven value parameters sit between the
	 * two, and both the approval-user and system-user columns receive sysUserID. Returns the new
	 * ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PurchaseOrderApproval purchaseorderapproval, long sysUserID, boolean createOperation) throws java.sql.SQLException
	{
		long id	= 0;
		int index = 1;
		if(createOperation)
		{
			try
			{
				id = getTableNextID(Transaction.getConnection(), "PURCHASEORDERAPPROVAL");
			}
			catch(Exception ex)
			{
				// Any failure to draw an ID is rethrown as an SQLException with a resource-bundle
				// message; the original exception is not attached.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			purchaseorderapproval.setID(id);
			stmt.setLong(index++, purchaseorderapproval.getID());
		}
		stmt.setLong(index++, purchaseorderapproval.getPurchaseOrderHeader().getID());
		stmt.setDate(index++, purchaseorderapproval.getApprovalTimestamp());
		stmt.setLong(index++, purchaseorderapproval.getEmployeeID());
		stmt.setLong(index++, purchaseorderapproval.getEmployeeFunctionID());
		stmt.setLong(index++, sysUserID);
		stmt.setLong(index++, sysUserID);
		// The row timestamp is the server clock at write time, not a value carried on the object.
		stmt.setTimestamp(index++, new Timestamp( System.currentTimeMillis()));
		if(!createOperation)
			stmt.setLong(index++, purchaseorderapproval.getID());		

		int rows = stmt.executeUpdate();
		// An update that matches no row means no record has this ID, and it is reported as
		// NO_DATA_FOUND. The row count of an insert is not checked.
		if(!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, PurchaseOrderApproval purchaseorderapproval, long sysUserID) throws java.sql.SQLException
	{
		return createOrStore(stmt, purchaseorderapproval, sysUserID, true); 
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, PurchaseOrderApproval purchaseorderapproval, long sysUserID) throws java.sql.SQLException
	{
		createOrStore(stmt, purchaseorderapproval, sysUserID, false); 
	}

	@Override
  	public long getParentID(PersistentObject po)
	{
		// Returns -1 whatever object is passed; no parent ID is derived from it.
		return -1;
	}

	@Override
	public String getErrorMessage(PersistentObject po)
	{
		PurchaseOrderApproval purchaseorderapproval = (PurchaseOrderApproval)po;
		// The cast fails with ClassCastException for any other PersistentObject type.
		return purchaseorderapproval.toString();
	}

	private static String getSQLSelectAll()
	{
		return " select PURCHASEORDERAPPROVAL_ID, PURCHASEORDERHEADER_ID, APPROVALTIMESTAMP, EMPLOYEE_ID, EMPLOYEEFUNCTION_ID, APPROVALUSER_ID, SYSTEMUSER_ID, TIMESTAMP " +
					 " from PURCHASEORDERAPPROVAL " +
					 " where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		return " select PURCHASEORDERAPPROVAL_ID, PURCHASEORDERHEADER_ID, APPROVALTIMESTAMP, EMPLOYEE_ID, EMPLOYEEFUNCTION_ID, APPROVALUSER_ID, SYSTEMUSER_ID, TIMESTAMP " +
					 " from PURCHASEORDERAPPROVAL " +
					 " where PURCHASEORDERAPPROVAL_ID = ? ";
	}

	private static String getSQLInsert()
	{
		return " insert into PURCHASEORDERAPPROVAL " +
					 " (PURCHASEORDERAPPROVAL_ID, PURCHASEORDERHEADER_ID, APPROVALTIMESTAMP, EMPLOYEE_ID, EMPLOYEEFUNCTION_ID, APPROVALUSER_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
					 " values ( "+getParams(8)+" )";
	}

	private static String getSQLUpdate()
	{
		return " update PURCHASEORDERAPPROVAL " +
					 " set  PURCHASEORDERHEADER_ID = ?, APPROVALTIMESTAMP = ?, EMPLOYEE_ID = ?, EMPLOYEEFUNCTION_ID = ?, APPROVALUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
					 " where PURCHASEORDERAPPROVAL_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from PURCHASEORDERAPPROVAL where PURCHASEORDERAPPROVAL_ID = ? ";
	}

	@Override
	public String getDBColumnByProperty( String property )
	{
		// Only PURCHASEORDERHEADER is mapped, to the POA alias used by the joined query below. Any
		// other name throws, and a null property throws NullPointerException.
		if( property.equals("PURCHASEORDERHEADER") )
			return "POA.PURCHASEORDERHEADER_ID";			
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	@Override
	public List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria conditions)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			// The LEFT JOINs keep an approval even when its employee, function or approving-user
			// row is missing; those text columns then come back null.
			String sqlStatement = 
					" SELECT POA.PURCHASEORDERAPPROVAL_ID, \n" +
					"       E.EMPLOYEENUMBER, \n" +
					"       E.NAME, \n" +
					"       EF.CODE, \n" +
					"       EF.DESCRIPTION, \n" +
					"       POA.APPROVALTIMESTAMP, \n" +
					"       SU.FULLNAME, \n" +
					"       POA.SYSTEMUSER_ID, \n" +
					"       POA.TIMESTAMP \n" +
					"  FROM PURCHASEORDERAPPROVAL POA \n" +
					"  LEFT JOIN EMPLOYEE E \n" +
					"    ON POA.EMPLOYEE_ID = E.EMPLOYEE_ID \n" +
					"  LEFT JOIN EMPLOYEEFUNCTION EF \n" +
					"    ON POA.EMPLOYEEFUNCTION_ID = EF.EMPLOYEEFUNCTION_ID \n" +
					"  LEFT JOIN SYSTEMUSER SU \n" +
					"    ON POA.APPROVALUSER_ID = SU.SYSTEMUSER_ID \n" +
					" WHERE POA.PURCHASEORDERHEADER_ID = ? ";
			
			SelectionCriteria.ConditionObject co = null;
			long poID = -1;
			
			if (conditions != null)
				co = conditions.getConditionForField("PURCHASEORDERHEADER");
			// The PURCHASEORDERHEADER condition is removed from the caller's criteria once its
			// value is taken. The value must be a Long, or the cast fails.
			if (conditions != null && co != null) 
			{
				poID = ((Long) co.value).longValue();
				conditions.removeCondition(co);
			}
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Without that condition, poID stays -1 and is bound as is.
			stmt.setLong(1, poID);
			
			rs = stmt.executeQuery();
			
			ArrayList<DTOPurchaseOrderApproval> result = new ArrayList<DTOPurchaseOrderApproval>();
			while (rs.next()) 
			{
				// Reads follow the SELECT list: ID, employee number, employee name, function code,
				// function description, approval time, approver full name, system user and
				// timestamp.
				int index = 1;
				DTOPurchaseOrderApproval poApproval = new DTOPurchaseOrderApproval(rs.getLong(index++));
				poApproval.setEmployeeNumber(rs.getString(index++));
				poApproval.setEmployeeName(rs.getString(index++));
				poApproval.setEmployeeFunctionCode(rs.getString(index++));
				poApproval.setEmployeeFunctionDescription(rs.getString(index++));
				poApproval.setApprovalTimestamp(rs.getDate(index++));
				poApproval.setApprovalUserFullName(rs.getString(index++));
				poApproval.setSystemUserID(rs.getLong(index++));
				poApproval.setTimestamp(rs.getTimestamp(index++));
				result.add(poApproval);
			}
			
			return result;
		}
		catch (SQLException e) 
		{
			ExceptionHandlerServer.handle(e);
		} 
		finally
		{
			// There is no catch around closing here, unlike the other read methods.
			DbUtils.close(rs, stmt);
		}
		
		// Reached only when an SQLException was handled without being rethrown, so callers may get
		// null rather than an empty list.
		return null;
	}

}
