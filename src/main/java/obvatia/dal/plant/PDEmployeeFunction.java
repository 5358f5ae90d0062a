/*
 * Maps EmployeeFunction objects to and from EMPLOYEEFUNCTION rows and gathers the records attached
 * to a function: its dialogs, its authorizations and the employees who hold it. The constructor
 * fills the inherited CREATE, LOAD, STORE and REMOVE strings, and create, loadInfo and store bind
 * those placeholders in exactly the column order the strings list. After a create or store, the
 * function's authorizations are handed to genericCreate or genericStore. loadDetails and
 * getCollection pull related data through further queries. The boolean ACTIVE flag is kept in the
 * table as "Y" or "N".
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmployeeFunction extends PersistenceDelegate<EmployeeFunction>
    implements IPDEmployeeFunction {

    public PDEmployeeFunction() {
        // create fills these six placeholders in this column order: ID, code, description, active
        // flag, user and timestamp.
        CREATE = "insert into EMPLOYEEFUNCTION " + "(EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE, " + 
                    "systemuser_id, timestamp) values " + "(?, ?, ?, ?, ?, ?)";
        LOAD = "select EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE, " + 
                    "systemuser_id, timestamp from EMPLOYEEFUNCTION " + 
                    "where EMPLOYEEFUNCTION_ID = ? ";
        // The ID placeholder comes last because it belongs to the WHERE clause, so store binds it
        // as parameter 6.
        STORE = "update EMPLOYEEFUNCTION set " + "CODE = ?, DESCRIPTION = ?, ACTIVE = ?, " + 
                    "systemuser_id = ?, timestamp = ?   where EMPLOYEEFUNCTION_ID = ?";
        REMOVE = "delete from EMPLOYEEFUNCTION where EMPLOYEEFUNCTION_ID = ?";
    }

    @Override
    public long create(final PreparedStatement stmt, final EmployeeFunction employeeFunction,
            final long sysUserID) throws Exception {
        long id = 0;
        // The new ID is taken from the table's next-ID source on the current transaction's
        // connection before any binding, and it is what the method returns.
        id = getTableNextID(Transaction.getConnection(), "EMPLOYEEFUNCTION");
        int idx = 1;
        stmt.setLong(idx++, id);
        stmt.setString(idx++, employeeFunction.getCode());
        stmt.setString(idx++, employeeFunction.getDescription());
        stmt.setString(idx++, employeeFunction.isActive() ? "Y" : "N");
        stmt.setLong(idx++, sysUserID);
        // The timestamp is always the server's current time, not a value taken from the object.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.execute();
        return id;
    }

    @Override
    public void store(final PreparedStatement stmt, final EmployeeFunction employeeFunction,
            final long sysUserID) throws Exception {
        int idx = 1;
        stmt.setString(idx++, employeeFunction.getCode());
        stmt.setString(idx++, employeeFunction.getDescription());
        stmt.setString(idx++, employeeFunction.isActive() ? "Y" : "N");
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        // Binding the ID last matches the WHERE placeholder of STORE.
        stmt.setLong(idx++, employeeFunction.getID());
        final int rows = stmt.executeUpdate();
        // Zero updated rows means no record has this ID. The failure is raised as an SQLException
        // with an empty reason and state and NO_DATA_FOUND as its vendor code.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    @Override
    public void loadInfo(final PreparedStatement stmt, final EmployeeFunction employeeFunction)
            throws Exception {
        int idx = 1;
        stmt.setLong(idx++, employeeFunction.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                idx = 1;
                employeeFunction.setID(rs.getLong(idx++));
                employeeFunction.setCode(rs.getString(idx++));
                employeeFunction.setDescription(rs.getString(idx++));
                // Any value other than "Y", including a null column, loads as inactive.
                employeeFunction.setActive("Y".equals(rs.getString(idx++)));
                employeeFunction.setSystemUserID(rs.getLong(idx++));
                employeeFunction.setTimestamp(rs.getTimestamp(idx++));
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void actionsAfterCreatePO(final EmployeeFunction ef) throws ServerArchipelException {
        // A null or empty authorization list skips the loop, so a function without authorizations
        // triggers no extra statements.
        if (ef.getEmployeeFunctionAuthorizations() != null && ef.getEmployeeFunctionAuthorizations().size() > 0) {
            final Iterator it = ef.getEmployeeFunctionAuthorizations().iterator();
            while(it.hasNext()) {
                EmployeeFunctionAuth efa = (EmployeeFunctionAuth) it.next();
                // Authorizations are inserted one at a time in the list's iteration order.
                genericCreate(efa);
            }
        }
    }
    
    @Override
    public void actionsAfterStorePO(final EmployeeFunction ef) throws ServerArchipelException {
        if (ef.getEmployeeFunctionAuthorizations() != null && ef.getEmployeeFunctionAuthorizations().size() > 0) {
            final Iterator it = ef.getEmployeeFunctionAuthorizations().iterator();
            while(it.hasNext()) {
                EmployeeFunctionAuth efa = (EmployeeFunctionAuth) it.next();
                // Each listed authorization is passed to genericStore; nothing in this method
                // inserts or deletes authorization rows.
                genericStore(efa);
            }
        }
    }

    @Override
    public void loadDetails(final EmployeeFunction employeeFunction)
            throws ServerArchipelException {
        // The base class's details are loaded before the three lookups below, each keyed on the
        // function's ID.
        super.loadDetails(employeeFunction);
        SelectionCriteria scDlg = new SelectionCriteria();
        scDlg.addCondition("EMPLOYEEFUNCTION_ID", SelectionCriteria.EQUAL, employeeFunction.getID(), SelectionCriteria.AND);
        employeeFunction.setEmployeeFunctionDialogs(genericGetAll(scDlg, EmployeeFunctionDialogs.class));
        // The one-argument overload passes false, so employees are listed regardless of their
        // active dates.
        employeeFunction.setRelatedEmployees(getRelatedEmployees(employeeFunction.getID()));
        SelectionCriteria sc = new SelectionCriteria();
        // "employeefunction" is the key that PDEmployeeFunctionAuth.getDBColumnByProperty maps to
        // EMPLOYEEFUNCTIONAUTH.EMPLOYEEFUNCTION_ID.
        sc.addCondition("employeefunction", SelectionCriteria.EQUAL, employeeFunction.getID(), SelectionCriteria.AND);
        employeeFunction.setEmployeeFunctionAuthorizations(genericGetAll(sc, EmployeeFunctionAuth.class));
    }

    @Override
    public ArrayList getCollection(final SelectionCriteria sc) throws ServerArchipelException {
        // The one-argument form loads neither dialogs nor related employees.
        return getCollection(sc, false);
    }
    
    public ArrayList getCollection(final SelectionCriteria sc, final boolean loadDialogs)
            throws ServerArchipelException {
        return getCollection(sc, loadDialogs, false);
    }    
    
    public ArrayList getCollection(final SelectionCriteria sc, final boolean loadDialogs, final boolean loadRelatedEmployees)
        throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // "where 0 = 0" is always true, so an optional filter can be appended with " AND "
            // whether or not criteria exist.
            String sqlStatement = "select EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID, " + 
                                    "EMPLOYEEFUNCTION.CODE, EMPLOYEEFUNCTION.DESCRIPTION, " +
                                    "EMPLOYEEFUNCTION.ACTIVE, \n       EMPLOYEEFUNCTION.systemuser_id, " + 
                                    "EMPLOYEEFUNCTION.timestamp \n" + "FROM EMPLOYEEFUNCTION \n" + 
                                    "where 0 = 0 ";
            final String sqlWhere = getSQLWhere(sc);
            // When getSQLWhere returns null, no AND clause is added and no variables are bound
            // below, because the statement then has no placeholders.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // ORDER BY goes after the filter, so results are always sorted by function code.
            sqlStatement = sqlStatement + " ORDER BY CODE ";
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            EmployeeFunction ef = null;
            // The fetch size only sets the list's initial capacity; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());
            int idx = 1;
            SelectionCriteria scDlg = null;
            while (rs.next()) {
                idx = 1;
                ef = new EmployeeFunction(rs.getLong(idx++));
                ef.setCode(rs.getString(idx++));
                ef.setDescription(rs.getString(idx++));
                ef.setActive("Y".equals(rs.getString(idx++)));
                ef.setSystemUserID(rs.getLong(idx++));
                ef.setTimestamp(rs.getTimestamp(idx++));
                // Each flag adds one extra query per row. With 20 functions and both flags set, 40
                // further queries run.
                if (loadDialogs) {
                    scDlg = new SelectionCriteria();
                    scDlg.addCondition("EMPLOYEEFUNCTION_ID", 
                                       SelectionCriteria.EQUAL, 
                                       ef.getID(), 
                                       SelectionCriteria.AND);
                    ef.setEmployeeFunctionDialogs(genericGetAll(scDlg, 
                                                                EmployeeFunctionDialogs.class));
                }
                if (loadRelatedEmployees) {
                    ef.setRelatedEmployees(getRelatedEmployees(ef.getID()));
                }
                al.add(ef);
            }
        } catch (SQLException e) {
            // If handle returns instead of throwing, the method returns the rows gathered so far.
            // It returns null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public String getDBColumnByProperty(final String property) {
        // Property names are matched case-sensitively. Any other name throws
        // IllegalArgumentException, and a null name throws NullPointerException at equals.
        if (property.equals("CODE")) {
            return "EMPLOYEEFUNCTION.CODE";
        } else if (property.equals("ACTIVE")) {
            return "EMPLOYEEFUNCTION.ACTIVE";
        } else if (property.equals("DESCRIPTION")) {
            return "EMPLOYEEFUNCTION.DESCRIPTION";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
    
    @Override
    public ArrayList getRelatedEmployees(final long employeeFunctionID) throws ServerArchipelException {
        // Passing false leaves out the date filter, so inactive employees are included.
        return getRelatedEmployees(employeeFunctionID, false);
    }
    
    /** Returns the employees having the given function, or null when there are none. */
    @Override
    public ArrayList getRelatedEmployees(final long employeeFunctionID,
                                         final boolean onlyActiveEmployees) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList all = null;
        try {
            // Today's date, as a java.sql.Date, bounds both ends of the active period.
            final Date cDate = new Date(ABSCalendar.getInstance().getTimeInMillis());
            // The active filter keeps employees whose dateactive is on or before today and whose
            // dateinactive is strictly after today. If today is day 10, a dateinactive of day 10
            // excludes the employee, while day 11 keeps them.
            String sqlStatement = "select e.employee_id, e.plant_id, p.code, p.name \n" + 
                                  "from employee e, plant p \n" + 
                                  "where e.employeefunction_id = ? \n" + 
                                  "      and e.plant_id = p.plant_id \n" + (onlyActiveEmployees?
                                     " and e.dateactive <= ? " + 
                                     "and e.dateinactive > ? ":" ") +

                                  " \norder by e.employeenumber ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The function ID is always parameter 1. The two date placeholders exist only with the
            // filter, so they are bound only then, as parameters 2 and 3.
            stmt.setLong(idx++, employeeFunctionID);
            if(onlyActiveEmployees) {
                stmt.setDate(idx++, cDate);
                stmt.setDate(idx++, cDate);
            }
            Employee e = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                e = new Employee(rs.getLong(idx++));
                // genericLoadInfo fills the employee from its own row before the plant is set. The
                // plant built from the join therefore replaces any plant that load assigned.
                this.genericLoadInfo(e);
                e.setPlant(new Plant(rs.getLong(idx++)));
                e.getPlant().setCode(rs.getString(idx++));
                e.getPlant().setName(rs.getString(idx++));
                // Creating the list only on the first row is what makes the result null, not
                // empty, when no employee matches.
                if (all == null) {
                    all = new ArrayList<>();
                }
                all.add(e);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } 
        finally {
            DbUtils.close(rs, stmt);
        }
        return all;
    }
}
