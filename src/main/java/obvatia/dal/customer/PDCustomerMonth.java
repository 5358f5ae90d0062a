/*
 * Stores and reads per-customer month periods, rows of CUSTOMERMONTH keyed by customer, year and
 * month that carry a start and end date plus the user and time of the last change. The constructor
 * fills the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements, and
 * create, store and loadInfo bind those statements when they are passed in prepared. The other
 * methods run their own SQL on the connection from Transaction.getConnection(), so they share the
 * caller's transaction. Each of those methods sends exceptions to ExceptionHandlerServer.handle
 * and closes its statement and result set in finally.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerMonth;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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
public final class PDCustomerMonth extends PersistenceDelegate<CustomerMonth> implements IPDCustomerMonth {

    /**
     * The SQL text is fixed here once per instance, so the parameter order in createOrStore and
     * loadInfo must stay in step with the builders further down.
     */
    public PDCustomerMonth() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = "select MONTH, STARTDATE, ENDDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR = ? order by MONTH ";
            // Rows come back ordered by MONTH, so the list runs from the lowest stored month
            // upward. A year with no rows gives an empty list.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setInt(2, year);
            rs = stmt.executeQuery();
            // The fetch size is only a driver hint, possibly 0, used here as the starting
            // capacity; the list grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                CustomerMonth customermonth = new CustomerMonth(year, rs.getInt(1), rs.getDate(2), rs.getDate(3));
                al.add(customermonth);
            }
        } catch (Exception e) {
            // If the exception is raised before the list is built and handle returns, the method
            // returns null rather than an empty list.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException {
        // A null or empty list returns before a connection is taken, so no statement is prepared.
        if (months == null || months.isEmpty()) {
            return;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // One timestamp is taken before the loop, so every row changed in this call gets the same
        // TIMESTAMP value.
        Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
        try {
            String sqlStatement = "update CUSTOMERMONTH "
                    + " set STARTDATE = ?, "
                    + "ENDDATE = ?, "
                    + "SYSTEMUSER_ID = ?, "
                    + "TIMESTAMP = ? "
                    + "where CUSTOMER_ID = ? and YEAR = ? and MONTH = ? ";
            stmt = con.prepareStatement(sqlStatement);
            Iterator it = months.iterator();
            while (it.hasNext()) {
                CustomerMonth cm = (CustomerMonth) (it.next());
                // The statement is prepared once and reused, so the parameters are cleared and
                // rebound for each month.
                stmt.clearParameters();
                stmt.setDate(1, cm.getStartDate());
                stmt.setDate(2, cm.getEndDate());
                stmt.setLong(3, getSysUserID());
                stmt.setTimestamp(4, timestamp);
                stmt.setLong(5, customerID);
                // Each entry supplies the key itself: its ID, narrowed to int, fills the YEAR
                // placeholder and its month fills MONTH. Only the customer comes from the
                // argument.
                stmt.setInt(6, (int) cm.getID());
                stmt.setInt(7, cm.getMonth());
                // A month that has no matching row updates nothing and raises no error here.
                stmt.execute();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void createMonthsPerYear(long customerID, int year) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
        try {
            // remove the existing months of the year before recreating them
            stmt = con.prepareStatement("delete from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR = ?");
            stmt.setLong(1, customerID);
            stmt.setInt(2, year);
            // Deleting first lets this method be called again for the same customer and year
            // without duplicate rows; the year always ends up with exactly the twelve rows
            // inserted below.
            stmt.execute();
            // The delete statement is closed before the variable is reused, because only the last
            // statement is closed in finally.
            stmt.close();
            String sqlStatement = "insert into CUSTOMERMONTH("
                    + "CUSTOMER_ID, "
                    + "YEAR, "
                    + "MONTH, "
                    + "STARTDATE, "
                    + "ENDDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP) "
                    + "values (?, ?, ?, ?, ?, ?, ?) ";
            stmt = con.prepareStatement(sqlStatement);
            for (int month = 1; month <= 12; month++) {
                // Start and end dates come from the CustomerMonth built from year and month, not
                // from stored data. For example, month 3 of a year yields the dates that
                // constructor gives March.
                CustomerMonth cm = new CustomerMonth(year, month);
                stmt.clearParameters();
                stmt.setLong(1, customerID);
                stmt.setInt(2, year);
                stmt.setInt(3, cm.getMonth());
                stmt.setDate(4, cm.getStartDate());
                stmt.setDate(5, cm.getEndDate());
                stmt.setLong(6, getSysUserID());
                stmt.setTimestamp(7, timestamp);
                stmt.execute();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // A failure while closing is also passed to handle, so it does not escape from
            // finally.
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {

            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                // The select-all text ends in "where 0=0", so an optional criterion can always be
                // joined with AND without checking whether a WHERE already exists.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Bind variables exist only when a WHERE fragment was added, so binding is skipped for
            // an unfiltered query.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                int index = 1;
                // skip YEAR and CUSTOMER_ID
                index++;
                index++;
                CustomerMonth customermonth = new CustomerMonth((int) id);
                // The index starts at 3 after the two skips, so MONTH, STARTDATE, ENDDATE,
                // SYSTEMUSER_ID and TIMESTAMP are read from columns 3 to 7 in select order.
                customermonth.setMonth(rs.getInt(index++));
                customermonth.setStartDate(rs.getDate(index++));
                customermonth.setEndDate(rs.getDate(index++));
                customermonth.setSystemUserID(rs.getLong(index++));
                customermonth.setTimestamp(rs.getTimestamp(index++));
                al.add(customermonth);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, CustomerMonth customermonth) throws Exception {
        ResultSet rs = null;
        try {
            int index = 1;
            // The LOAD statement has a single placeholder, the CUSTOMER_ID, filled from the
            // object's ID.
            stmt.setLong(1, customermonth.getID());
            rs = stmt.executeQuery();
            // An empty result is turned into an SQLException carrying the NO_DATA_FOUND code; if
            // several rows match, only the first is read.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // first column after YEAR and CUSTOMER_ID
            index = 3;
            customermonth.setMonth(rs.getInt(index++));
            customermonth.setStartDate(rs.getDate(index++));
            customermonth.setEndDate(rs.getDate(index++));
            customermonth.setSystemUserID(rs.getLong(index++));
            customermonth.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(CustomerMonth customermonth) throws ServerArchipelException {
    }

    @Override
    public long create(PreparedStatement stmt, CustomerMonth po, long sysUserID) throws Exception {
        // Create and store share one binding routine; the flag picks the parameter layout.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, CustomerMonth po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * This binds the prepared CREATE or STORE statement, and the parameter order must match it. On
     * create, the year, the ID as the customer (the key of load, store and remove) and the month
     * come first. On store, the ID is bound last, for the WHERE clause. It returns 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        CustomerMonth customermonth = (CustomerMonth) po;
        if (createOperation) {
            stmt.setInt(index++, customermonth.getYear());
            stmt.setLong(index++, customermonth.getID());
            stmt.setInt(index++, customermonth.getMonth());
        }
        stmt.setDate(index++, customermonth.getStartDate());
        stmt.setDate(index++, customermonth.getEndDate());
        stmt.setLong(index++, sysUserID);
        // A fresh timestamp is taken per call, not passed in by the caller.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            // For store the placeholders run STARTDATE 1, ENDDATE 2, SYSTEMUSER_ID 3, TIMESTAMP 4,
            // then the ID at 5 for "where CUSTOMER_ID = ?". For create they run YEAR 1, ID 2,
            // MONTH 3 and the same four values at 4 to 7.
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // Only a store that changed no rows raises NO_DATA_FOUND; the row count of a create is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * ************* S Q L ***********
     */
    private static String getSQLSelectAll() {
        // The always-true "0=0" gives getCollection a WHERE clause it can extend with AND.
        return "select YEAR, CUSTOMER_ID, MONTH, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERMONTH where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return "select YEAR, CUSTOMER_ID, MONTH, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERMONTH where CUSTOMER_ID = ?";
    }

    private static String getSQLInsert() {
        // getParams is given 7, the number of listed columns, and createOrStore binds values in
        // this column order.
        return "insert into CUSTOMERMONTH ("
                + "YEAR, "
                + "CUSTOMER_ID, "
                + "MONTH, "
                + "STARTDATE, "
                + "ENDDATE, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP "
                + ") values ( " + getParams(7) + " )";
    }

    private static String getSQLUpdate() {
        String sqlStatement = "update CUSTOMERMONTH set "
                + "STARTDATE = ?, "
                + "ENDDATE = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ?  "
                + "where CUSTOMER_ID = ? ";
        return sqlStatement;
    }

    private static String getSQLDelete() {
        return "delete from CUSTOMERMONTH where CUSTOMER_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // "for update" locks the matching rows until the surrounding transaction ends, while the
        // last user and timestamp are read.
        return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERMONTH where CUSTOMER_ID = ? for update ";
    }

    @Override
    public boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select MONTH, STARTDATE, ENDDATE from CUSTOMERMONTH where CUSTOMER_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            // Only whether a first row exists matters; the selected columns are not read.
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // After handle returns, an error is reported as false, the same as having no months.
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getYears(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // There is no ORDER BY, so the years come back in whatever order the database gives.
            String sqlStatement = "select distinct YEAR from CUSTOMERMONTH where CUSTOMER_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int iYear = rs.getInt(1);
                // Each int is autoboxed to Integer as it is added.
                al.add(iYear);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public Date getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date startDate = null;
        try {
            String sqlStatement = "select STARTDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR = ? and MONTH = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setInt(2, year);
            stmt.setInt(3, month);
            rs = stmt.executeQuery();
            // With no matching row the date stays null, which callers get back unchanged.
            if (rs.next()) {
                startDate = rs.getDate(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return startDate;
    }

    @Override
    public Date getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date startDate = null;
        try {
            String sqlStatement = "select ENDDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR = ? and MONTH = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setInt(2, year);
            stmt.setInt(3, month);
            rs = stmt.executeQuery();
            // As with the start date, a missing customer, year or month gives null.
            if (rs.next()) {
                startDate = rs.getDate(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return startDate;
    }
}
