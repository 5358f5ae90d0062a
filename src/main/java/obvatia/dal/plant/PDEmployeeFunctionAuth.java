/*
 * Reads and writes EMPLOYEEFUNCTIONAUTH rows, each linking an employee function to an order type
 * and an authorization level, and keeps the dependent definition records in step with that level.
 * The constructor takes its SQL from private static builders, and create and store both go through
 * createOrStore, which binds the same fields in the order of those statements. Loaded records
 * carry only the ID of their EmployeeFunction. After a create, level-1 authorizations insert their
 * definitions; after a store, any other level deletes them through pdEmployeeFunctionAuthDef.
 * getAuthPerEmplOrderType finds an employee's authorization for one order type by joining through
 * the employee's function.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDEmployeeFunctionAuth extends PersistenceDelegate<EmployeeFunctionAuth> implements IPDEmployeeFunctionAuth {
  
    /**
     * Delegate for the definition rows; actionsAfterStorePO uses it to delete an authorization's
     * definitions.
     */
    private IPDEmployeeFunctionAuthDef pdEmployeeFunctionAuthDef;  
  
	public PDEmployeeFunctionAuth() {
		
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}
    /**
     * Columns are read in the order getSQLSelectAll selects them, and each function object is
     * built from its ID only.
     */
    @Override
    public ArrayList<EmployeeFunctionAuth> getCollection(final SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmployeeFunctionAuth> al = null;
		try {
            // The base query ends in "where 0=0", so a filter from getSQLWhere can always be
            // appended with " AND ".
            String sqlStatement = getSQLSelectAll();
            final String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a filter exists, because otherwise the statement has
			// no placeholders.
			if(sqlWhere != null)
				doBindVariables(stmt, sc);		
			rs = stmt.executeQuery();
			EmployeeFunctionAuth employeefunctionauth = null;
			EmployeeFunction ef = null;
			al = new ArrayList<EmployeeFunctionAuth>(rs.getFetchSize());
			int index = 1;
			while(rs.next()) {
			    index = 1;
				employeefunctionauth = new EmployeeFunctionAuth(rs.getLong(index++));
				ef = new EmployeeFunction(rs.getLong(index++));
				employeefunctionauth.setEmployeeFunction(ef);
				employeefunctionauth.setOrderType(rs.getInt(index++));
				employeefunctionauth.setAuthorizationLevel(rs.getInt(index++));
				employeefunctionauth.setSystemUserID(rs.getLong(index++));
				employeefunctionauth.setTimestamp(rs.getTimestamp(index++));
				al.add(employeefunctionauth);
			}
		} catch(Exception e) {
					// If handle returns instead of throwing, the caller gets the rows read so far.
					// It gets null if the failure came before the list was made.
					ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return al;
    } 
	
    @Override
	public void loadInfo(PreparedStatement stmt, EmployeeFunctionAuth employeefunctionauth) throws Exception {
		ResultSet rs = null;
		int index = 1;
		try {
			// LOAD has a single placeholder, the record's ID.
			stmt.setLong(1,employeefunctionauth.getID());
			rs = stmt.executeQuery();
			if(rs.next()) {
                // column 1 is the record's own ID, already known
                index = 2;
                employeefunctionauth.setEmployeeFunction(new EmployeeFunction(rs.getLong(index++)));
				employeefunctionauth.setOrderType(rs.getInt(index++));
				employeefunctionauth.setAuthorizationLevel(rs.getInt(index++));
				employeefunctionauth.setSystemUserID(rs.getLong(index++));
				employeefunctionauth.setTimestamp(rs.getTimestamp(index++));
			} else {
				// An unknown ID is reported as an SQLException with NO_DATA_FOUND as its vendor
				// code.
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Both modes bind six parameters. Create binds ID, function ID, order type, level, user and
	 * timestamp. Store binds the last five, then the ID for the WHERE clause.
	 */
	public long createOrStore(final PreparedStatement stmt, 
							  final EmployeeFunctionAuth employeefunctionauth, 
							  final long sysUserID, 
							  final boolean createOperation) throws Exception {
		
		long id = 0;
                int index = 1;
		if(createOperation) {
			try	{
				// Any failure while fetching the next ID becomes an SQLException carrying the
				// resource bundle's text for msgFail_to_get_nextID.
				id = getTableNextID(Transaction.getConnection(),"EMPLOYEEFUNCTIONAUTH");
			} catch(Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}		
			stmt.setLong(index++, id);
			// The ID is written back, so the object carries its new ID once create returns.
			employeefunctionauth.setID(id); 
		} else {
			id = employeefunctionauth.getID();
		}
		
		// A null EmployeeFunction throws NullPointerException here, so every authorization must
		// reference its function before it is saved.
		stmt.setLong(index++, employeefunctionauth.getEmployeeFunction().getID());
                stmt.setInt(index++, employeefunctionauth.getOrderType());
		stmt.setInt(index++, employeefunctionauth.getAuthorizationLevel());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
                
                if(!createOperation) {
                    stmt.setLong(index++, employeefunctionauth.getID());
                }
		
		int rows = stmt.executeUpdate();
		// Only an update that matched no row is an error; the row count of an insert is not
		// checked.
		if(!createOperation && rows==0) {
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
		return id;
	}
	
    @Override
    public long create(final PreparedStatement stmt, final EmployeeFunctionAuth employeefunctionauth, 
            final long sysUserID) throws Exception {
        return createOrStore(stmt, employeefunctionauth, sysUserID, true);

    }
	
    @Override
    public void store(final PreparedStatement stmt, final EmployeeFunctionAuth employeefunctionauth, 
            final long sysUserID) throws Exception {
        createOrStore(stmt, employeefunctionauth, sysUserID, false);
    }
	
    @Override
    public String getDBColumnByProperty(final String property) {
        // Keys are lower-case and case-sensitive. "employeefunction" is the key
        // PDEmployeeFunction.loadDetails filters on, and any other key throws
        // IllegalArgumentException.
        if(property.equals("employeefunction")) {
            return "EMPLOYEEFUNCTIONAUTH.EMPLOYEEFUNCTION_ID";
        } else if(property.equals("ordertype")) {
            return "EMPLOYEEFUNCTIONAUTH.ORDERTYPE";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }

    }
	
	private static String getSQLSelectAll() {
        return " select EMPLOYEEFUNCTIONAUTH_ID, EMPLOYEEFUNCTION_ID, ORDERTYPE, AUTHORIZATIONLEVEL, " +
                "SYSTEMUSER_ID, TIMESTAMP " +
				" from EMPLOYEEFUNCTIONAUTH " +
				" where 0=0";
	}
	
	private static String getSQLSelectOneRecord() 	{
		return " select EMPLOYEEFUNCTIONAUTH_ID, EMPLOYEEFUNCTION_ID, ORDERTYPE, AUTHORIZATIONLEVEL, " +
                "SYSTEMUSER_ID, TIMESTAMP " +
				" from EMPLOYEEFUNCTIONAUTH " +
				" where EMPLOYEEFUNCTIONAUTH_ID = ? ";
	}
	
	private static String getSQLInsert() {
		return " insert into EMPLOYEEFUNCTIONAUTH " +
				" (EMPLOYEEFUNCTIONAUTH_ID, EMPLOYEEFUNCTION_ID, ORDERTYPE, AUTHORIZATIONLEVEL, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values ( " + getParams(6) + " )";		
	}

	private static String getSQLUpdate() {
		return " update EMPLOYEEFUNCTIONAUTH " +
				" set  EMPLOYEEFUNCTION_ID = ?, ORDERTYPE = ?, AUTHORIZATIONLEVEL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where EMPLOYEEFUNCTIONAUTH_ID = ? ";		
	}	

	private static String getSQLDelete() {
		return " delete from EMPLOYEEFUNCTIONAUTH where EMPLOYEEFUNCTIONAUTH_ID = ? ";
	}

	/**
	 * "for update" locks the selected row until the current transaction commits or rolls back.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONAUTH where EMPLOYEEFUNCTIONAUTH_ID = ? for update ";
	}

    /** Finds the authorization of the employee's function for the given order type, or null if none exists. */
    @Override
    public EmployeeFunctionAuth getAuthPerEmplOrderType(final long employeeID,
            final int orderType) throws ServerArchipelException {
        
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		EmployeeFunctionAuth employeefunctionauth = null;
		try {
                    // The join goes from the employee to their function and on to that function's
                    // authorizations, narrowed to one order type.
                    String sqlStatement = "select EFA.EMPLOYEEFUNCTIONAUTH_ID, EFA.EMPLOYEEFUNCTION_ID, " + 
					      "EFA.AUTHORIZATIONLEVEL, EFA.SYSTEMUSER_ID, EFA.TIMESTAMP " +
                                              " from EMPLOYEEFUNCTIONAUTH EFA, EMPLOYEEFUNCTION EF, EMPLOYEE E" +
                                              " where EFA.EMPLOYEEFUNCTION_ID = EF.EMPLOYEEFUNCTION_ID " +
                                              " and EF.EMPLOYEEFUNCTION_ID = E.EMPLOYEEFUNCTION_ID" +
					      " and EFA.ORDERTYPE = ? " + 
					      " and E.EMPLOYEE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
                        int idx = 1;
                        // Parameters follow the query: order type first, then employee ID.
                        stmt.setInt(idx++, orderType);
                        stmt.setLong(idx++, employeeID);
			rs = stmt.executeQuery();
			// Only the first matching row is used; any further rows are ignored.
			if(rs.next()){
                            idx = 1;
                            employeefunctionauth = new EmployeeFunctionAuth(rs.getLong(idx++));
                            employeefunctionauth.setEmployeeFunction(new EmployeeFunction(rs.getLong(idx++)));
                            // Set from the argument, because the query returns no ORDERTYPE
                            // column.
                            employeefunctionauth.setOrderType(orderType);
                            employeefunctionauth.setAuthorizationLevel(rs.getInt(idx++));                            
                            employeefunctionauth.setSystemUserID(rs.getLong(idx++));
                            employeefunctionauth.setTimestamp(rs.getTimestamp(idx++));
			}				
		} catch(Exception e) {
                    ExceptionHandlerServer.handle(e);
		} finally {
                    DbUtils.close(rs,stmt);
		}		
		return employeefunctionauth;
    }        

    @Override
    public void actionsAfterStorePO(final EmployeeFunctionAuth efa) throws ServerArchipelException {
        // Definition rows are kept only at level 1. Storing at any other level, for example 2,
        // deletes the definitions recorded for this authorization ID, and storing at level 1
        // leaves them untouched.
        if (efa.getAuthorizationLevel() != 1) {
            pdEmployeeFunctionAuthDef.deleteForEmployeeFunctionAuth(efa.getID());
        }
    }
    
    @Override
    public void actionsAfterCreatePO(final EmployeeFunctionAuth efa) throws ServerArchipelException {
        // Definitions are inserted only for a level-1 authorization with a non-empty list; at any
        // other level the list is ignored.
        if (efa.getAuthorizationLevel() == 1 && efa.getEmployeeFunctionAuthorizationsDef() != null && efa.getEmployeeFunctionAuthorizationsDef().size() > 0) {
            final Iterator<EmployeeFunctionAuthDef> it = efa.getEmployeeFunctionAuthorizationsDef().iterator();
            while(it.hasNext()) {
                final EmployeeFunctionAuthDef efad = it.next();
                genericCreate(efad);
            }
        }
    }
}
