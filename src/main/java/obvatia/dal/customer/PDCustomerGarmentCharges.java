/*
 * Reads and writes a customer's two first-invoice charge flags in CUSTOMERGARMENTCHARGES, one row
 * per CUSTOMER_ID. The constructor sets the inherited CREATE, STORE, REMOVE and LOAD strings.
 * create, store and loadInfo bind parameters by position, so each must receive a statement
 * prepared from its matching string. Flags are kept as "Y"/"N" text, and every write records the
 * given user ID and the current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerGarmentCharges;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerGarmentCharges extends PersistenceDelegate<CustomerGarmentCharges>
    implements IPDCustomerGarmentCharges
{
    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">
    public PDCustomerGarmentCharges() {
        // CREATE binds CUSTOMER_ID first and STORE binds it last, and createOrStore follows that
        // order.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = " delete from CUSTOMERGARMENTCHARGES where CUSTOMER_ID = ? ";
        LOAD = getSQLSelectOneRecord();
    }
    //</editor-fold>

    @Override
    public ArrayList<CustomerGarmentCharges> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return new ArrayList<>();
    }
    
    @Override
    public void loadInfo(PreparedStatement stmt, CustomerGarmentCharges customergarmentcharges)
            throws SQLException {
        int index = 1;
        ResultSet rs = null;

        try {
            // index becomes 2 here, so the reads below start at column 2 and skip CUSTOMER_ID,
            // which the select returns first.
            stmt.setLong(index++, customergarmentcharges.getID());
            rs = stmt.executeQuery();

            if (rs.next() == false) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Only an exact "Y" gives true; "N", null or any other text gives false.
            customergarmentcharges.setNoEmblemCharge1stInvoice("Y".equals(rs.getString(index++)));
            customergarmentcharges.setNoPrepCharge1stInvoice("Y".equals(rs.getString(index++)));
            customergarmentcharges.setSystemUserID(rs.getLong(index++));
            customergarmentcharges.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * On create the parameters are 1 ID, 2 emblem flag, 3 prep flag, 4 user, 5 time. On store they
     * are 1 emblem flag through 4 time, then 5 ID for the where clause.
     */
    public long createOrStore(PreparedStatement stmt, CustomerGarmentCharges customergarmentcharges, long sysUserID, boolean createOperation)
            throws SQLException {
        
        int index = 1;
        int rows;

        if (createOperation) {
            stmt.setLong(index++, customergarmentcharges.getID());
        }

        stmt.setString(index++, (customergarmentcharges.isNoEmblemCharge1stInvoice()) ? "Y" : "N");
        stmt.setString(index++, (customergarmentcharges.isNoPrepCharge1stInvoice()) ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

        if (!createOperation) {
            stmt.setLong(index, customergarmentcharges.getID());
        }

        rows = stmt.executeUpdate();

        // An update that matches no row means the customer has no record, and this is reported as
        // NO_DATA_FOUND; the insert's row count is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // The ID comes from the object, not from the database, so it must be set before create.
        return customergarmentcharges.getID();
    }     
    
    @Override
    public long create(PreparedStatement stmt, CustomerGarmentCharges customergarmentcharges, long sysUserID) throws SQLException {
        return createOrStore(stmt, customergarmentcharges, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, CustomerGarmentCharges customergarmentcharges, long sysUserID) throws SQLException {
        createOrStore(stmt, customergarmentcharges, sysUserID, false);
    }    
    
    private static String getSQLSelectOneRecord() {
        return " select CUSTOMER_ID, NOEMBLEMCHARGE1STINVOICE, NOPREPCHARGE1STINVOICE, SYSTEMUSER_ID, TIMESTAMP "
                + " from CUSTOMERGARMENTCHARGES "
                + " where CUSTOMER_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into CUSTOMERGARMENTCHARGES "
                + " (CUSTOMER_ID, NOEMBLEMCHARGE1STINVOICE, NOPREPCHARGE1STINVOICE, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(5) + " )";
    }

    private static String getSQLUpdate() {
        return " update CUSTOMERGARMENTCHARGES "
                + " set  NOEMBLEMCHARGE1STINVOICE = ?, NOPREPCHARGE1STINVOICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where CUSTOMER_ID = ? ";
    }
}
