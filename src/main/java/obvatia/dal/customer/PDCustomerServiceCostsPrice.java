/*
 * Maps customer service cost prices to and from the CUSTOMERSERVICECOSTSPRICE table through JDBC,
 * using the connection that Transaction supplies. The constructor hands the insert, update and
 * delete SQL to the PDPOChild base. Both create and store go through createOrStore, which binds
 * parameters in the column order of those statements. loadAll, load and getActualPrice read rows
 * into CustomerServiceCostsPrice objects: loadAll and getActualPrice select by customer, load
 * selects by ID, and getActualPrice returns the price in force on a given date. Caught exceptions
 * go to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerServiceCostsPrice;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerServiceCostsPrice extends PDPOChild<CustomerServiceCostsPrice> implements IPDCustomerServiceCostsPrice {
    
    /**
     * Built once when the class loads, and reused by every call to load.
     */
    private static final String LOAD = getSQLSelectOneRecord();
    
    /**
     * The three statements passed here must match the parameter order that createOrStore binds.
     */
    public PDCustomerServiceCostsPrice() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /**
     * Returns one object per row whose CUSTOMER_ID equals parentID; the list is empty when the
     * customer has no prices. Each object's customer is a new Customer carrying only the ID.
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList list = null;
        try {
            stmtLoadAll = con.prepareStatement(PDCustomerServiceCostsPrice.getSQLSelectAll());
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            list = new ArrayList();
            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 (the ID) has already been read, so reading continues from column 2,
                // which is CUSTOMER_ID.
                int index = 2;
                CustomerServiceCostsPrice costsPrice = new CustomerServiceCostsPrice(id);
                costsPrice.setCustomer(new Customer(parentID));
                // CUSTOMER_ID column is skipped, the customer is the parent
                index++;
                // Skipping CUSTOMER_ID leaves index at 3, so STARTDATE is 3, PRICETYPE 4, PRICE 5,
                // SYSTEMUSER_ID 6 and TIMESTAMP 7, in the select's column order.
                costsPrice.setStartDate(rs.getDate(index++));
                costsPrice.setPriceType(rs.getInt(index++));
                costsPrice.setPrice(rs.getDouble(index++));
                costsPrice.setSystemUserID(rs.getLong(index++));

                costsPrice.setTimestamp(rs.getTimestamp(index++));
                list.add(costsPrice);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return list;
    }

    /**
     * Fills the given object in place from the row whose ID matches its ID.
     */
    @Override
    public void load(CustomerServiceCostsPrice costsPrice) throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(index++, costsPrice.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Resets the index for reading, because the same variable was used above to bind
                // the ID parameter.
                index = 2;
                long customerID = rs.getLong(index++);
                // wasNull must be checked right after getLong, because getLong returns 0 for a SQL
                // NULL, and a 0 would otherwise be taken as a customer ID.
                if (rs.wasNull()) 
                    costsPrice.setCustomer(null); 
                else 
                    costsPrice.setCustomer(new Customer(customerID));
                costsPrice.setStartDate(rs.getDate(index++));
                costsPrice.setPriceType(rs.getInt(index++));
                costsPrice.setPrice(rs.getDouble(index++));
                costsPrice.setSystemUserID(rs.getLong(index++));
                costsPrice.setTimestamp(rs.getTimestamp(index++));
            } else {
                // A missing row is raised with the NO_DATA_FOUND code and then passed to the
                // handler in the catch below.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);

            }
        }
    }

    /**
     * With createOperation true, binds the 7 insert parameters (new ID, customer, start date,
     * price type, price, user, timestamp). With it false, binds the 6 update SET values and then
     * the ID as parameter 7 for the WHERE clause. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        CustomerServiceCostsPrice costsPrice = (CustomerServiceCostsPrice)po;
        int index = 1;
        if (createOperation) {
            try {
                // The new ID is taken before binding and written back into the object, so the
                // caller sees it even before the insert runs.
                id = getTableNextID(Transaction.getConnection(), "CUSTOMERSERVICECOSTSPRICE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            costsPrice.setID(id);
            stmt.setLong(index++, costsPrice.getID());
        }
        // A missing customer is stored as NULL, which matches the wasNull check in load.
        if (costsPrice.getCustomer() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, costsPrice.getCustomer().getID());
        }
        stmt.setDate(index++, costsPrice.getStartDate());
        stmt.setInt(index++, costsPrice.getPriceType());
        stmt.setDouble(index++, costsPrice.getPrice());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the server's current time, not the object's own
        // timestamp.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        // Only the update statement has the trailing WHERE ID parameter.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no rows means the record is gone, and this is reported as
        // NO_DATA_FOUND.
        if (!createOperation && rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * parentID is not used; the customer ID is taken from the object itself.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID, CustomerServiceCostsPrice po, long sysUserID) throws SQLException {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, CustomerServiceCostsPrice po, long sysUserID) throws SQLException {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        CustomerServiceCostsPrice costsPrice = (CustomerServiceCostsPrice)po;
        return -1;
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        CustomerServiceCostsPrice costsPrice = (CustomerServiceCostsPrice)po;
        return costsPrice.toString();
    }

    /**
     * Used by loadAll with the customer ID as its only parameter.
     */
    private static String getSQLSelectAll() {
        return " select CUSTOMERSERVICECOSTSPRICE_ID, CUSTOMER_ID, STARTDATE, PRICETYPE, PRICE, SYSTEMUSER_ID, TIMESTAMP "
             + " from CUSTOMERSERVICECOSTSPRICE "
             + " where customer_id = ? ";
    }

    private static String getSQLSelectOneRecord() {
        return " select CUSTOMERSERVICECOSTSPRICE_ID, CUSTOMER_ID, STARTDATE, PRICETYPE, PRICE, SYSTEMUSER_ID, TIMESTAMP "
                + " from CUSTOMERSERVICECOSTSPRICE "
                + " where CUSTOMERSERVICECOSTSPRICE_ID = ? ";
    }
    
    /**
     * getParams(7) supplies one placeholder for each of the seven listed columns.
     */
    private static String getSQLInsert() {
        return " insert into CUSTOMERSERVICECOSTSPRICE "
                + " (CUSTOMERSERVICECOSTSPRICE_ID, CUSTOMER_ID, STARTDATE, PRICETYPE, PRICE, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(7) + " )";
    }

    /**
     * The six SET placeholders come first and the ID comes last, which is the order createOrStore
     * binds them in.
     */
    private static String getSQLUpdate() {
        return " update CUSTOMERSERVICECOSTSPRICE "
             + " set  CUSTOMER_ID = ?, STARTDATE = ?, PRICETYPE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
             + " where CUSTOMERSERVICECOSTSPRICE_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from CUSTOMERSERVICECOSTSPRICE "
             + " where CUSTOMERSERVICECOSTSPRICE_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSERVICECOSTSPRICE where CUSTOMERSERVICECOSTSPRICE_ID = ? for update ";
    }

    /**
     * A price type of -1 means no type filter, so the latest price of any type is returned.
     */
    @Override
    public IPOPrice getActualPrice(long parentID, java.sql.Date date) throws ServerArchipelException {
        return getActualPrice(parentID, date, -1);
    }

    /**
     * Returns the row with the latest STARTDATE on or before the given date, or null when no such
     * row exists. For example, with rows starting 10 days and 2 days before the date, the second
     * row is returned; with a single row starting the day after, the result is null.
     */
    @Override
    public IPOPrice getActualPrice(long parentID, java.sql.Date date, int priceType) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = Transaction.getConnection();
            stmt = null;
            rs = null;
            String sqlStatement = "SELECT CUSTOMERSERVICECOSTSPRICE_ID, STARTDATE, PRICE, PRICETYPE, SYSTEMUSER_ID, TIMESTAMP "
                                + "FROM  CUSTOMERSERVICECOSTSPRICE "
                                + " where CUSTOMER_ID = ? and STARTDATE <= ? ";
            // Any negative type skips the filter, and the same test below decides whether
            // parameter 3 is bound.
            if (priceType > -1) {
                sqlStatement += " and PRICETYPE = ? ";
            }
            // Newest first, so the first row read is the one in force on the date.
            sqlStatement += " ORDER BY STARTDATE DESC ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentID);
            stmt.setDate(2, date);
            if (priceType > -1) {
               stmt.setInt(3, priceType);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                long id = rs.getLong(1);
                CustomerServiceCostsPrice costsPrice = new CustomerServiceCostsPrice(id);
                costsPrice.setCustomer(new Customer(parentID));
                // This select lists PRICE before PRICETYPE, so the indexes differ from those used
                // by loadAll and load.
                costsPrice.setPrice(rs.getDouble(3));
                costsPrice.setStartDate(rs.getDate(2));
                costsPrice.setPriceType(rs.getInt(4));
                costsPrice.setSystemUserID(rs.getLong(5));
                costsPrice.setTimestamp(rs.getTimestamp(6));
                return costsPrice;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }
}
