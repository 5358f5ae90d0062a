/*
 * Reads and writes a customer's two non-garment charge flags (residual value and loss charge) in
 * CUSTOMERGENERAL, one row per CUSTOMER_ID, and can set both flags at once from the bill-assure
 * setting. The constructor sets the inherited CREATE, STORE, REMOVE and LOAD strings. create,
 * store and loadInfo bind parameters by position, so each needs a statement prepared from its
 * matching string. Flags are stored as "Y"/"N", and each write records a user ID and the current
 * time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerGeneral;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerGeneral extends PersistenceDelegate<CustomerGeneral> implements IPDCustomerGeneral {

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">
    public PDCustomerGeneral() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = " delete from CUSTOMERGENERAL where CUSTOMER_ID = ? ";
        LOAD = getSQLSelectOneRecord();
    }
    //</editor-fold>

    @Override
    public ArrayList<CustomerGeneral> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return new ArrayList<>();
    }

    @Override
    public void loadInfo(PreparedStatement stmt, CustomerGeneral customerGeneral) throws Exception {
        ResultSet rs = null;

        try {
            // A fixed position is used because this select does not return CUSTOMER_ID, so the
            // result columns are numbered from the residual-value flag.
            stmt.setLong(1, customerGeneral.getID());
            rs = stmt.executeQuery();

            if (rs.next() == false) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Result columns follow the select order: 1 residual value, 2 loss charge, 3 user, 4
            // timestamp. Only an exact "Y" reads as true.
            int index = 1;

            customerGeneral.setNonGarmentChargeResidualValue("Y".equals(rs.getString(index++)));
            customerGeneral.setNonGarmentChargeLossCharge("Y".equals(rs.getString(index++)));

            customerGeneral.setSystemUserID(rs.getLong(index++));
            customerGeneral.setTimestamp(rs.getTimestamp(index));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public long create(PreparedStatement stmt, CustomerGeneral customerGeneral, long sysUserID) throws SQLException {
        return createOrStore(stmt, customerGeneral, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, CustomerGeneral customerGeneral, long sysUserID) throws SQLException {
        createOrStore(stmt, customerGeneral, sysUserID, false);
    }

    /**
     * Create binds 1 ID, flags at 2 and 3, user at 4 and time at 5, matching the insert column
     * list. Store binds the flags at 1 and 2, user at 3, time at 4 and the ID at 5 for the where
     * clause.
     */
    public long createOrStore(PreparedStatement stmt, CustomerGeneral customerGeneral, long sysUserID, boolean createOperation)
            throws SQLException {
        int index = 1;
        int rows;

        if (createOperation) {
            stmt.setLong(index++, customerGeneral.getID());
        }

        stmt.setString(index++, (customerGeneral.isNonGarmentChargeResidualValue()) ? "Y" : "N");
        stmt.setString(index++, customerGeneral.isNonGarmentChargeLossCharge() ? "Y" : "N");

        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

        if (!createOperation) {
            stmt.setLong(index, customerGeneral.getID());
        }

        rows = stmt.executeUpdate();

        // Zero updated rows on store means no row exists for this ID, reported as NO_DATA_FOUND;
        // the insert's count is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return customerGeneral.getID();
    }

    /**
     * Works on the connection from Transaction.getConnection rather than a statement supplied by
     * the caller, and writes the same value to both flags.
     */
    @Override
    public void updateChargeNonGarmentLossAndResidualValueForBillAssure(boolean isEnableBillAssure, long customerID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement = " update CUSTOMERGENERAL CG\n"
                    + "   set CG.NONGARMENTCHARGELOSSCHARGE = ?,\n"
                    + "       CG.NONGARMENTCHARGERESIDUALVALUE = ?,\n"
                    + "       CG.SYSTEMUSER_ID                 = ?,\n"
                    + "       CG.TIMESTAMP                     = ?\n"
                    + " where CG.CUSTOMER_ID = ? ";

            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            // Enabling bill assure turns both non-garment charges off ("N"), and disabling turns
            // both on ("Y"). Placeholder 1 here is the loss charge and 2 the residual value, the
            // reverse of the generic update.
            stmt.setString(idx++, isEnableBillAssure ? "N" : "Y");
            stmt.setString(idx++, isEnableBillAssure ? "N" : "Y");
            // The user ID comes from getSysUserID rather than from a parameter.
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(idx, customerID);

            // The affected row count is not checked, so a customer with no row stays without one
            // and no error is raised here.
            stmt.execute();
        } catch (Exception e) {
            // Any failure, including an SQLException, is passed to ExceptionHandlerServer.handle.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    private static String getSQLSelectOneRecord() {
        return " select NONGARMENTCHARGERESIDUALVALUE, NONGARMENTCHARGELOSSCHARGE, SYSTEMUSER_ID, TIMESTAMP "
                + " from CUSTOMERGENERAL "
                + " where CUSTOMER_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into CUSTOMERGENERAL "
                + " (CUSTOMER_ID, NONGARMENTCHARGERESIDUALVALUE, NONGARMENTCHARGELOSSCHARGE, SYSTEMUSER_ID, TIMESTAMP) "
                + " values ( " + getParams(5) + " )";
    }

    private static String getSQLUpdate() {
        return " update CUSTOMERGENERAL "
                + " set NONGARMENTCHARGERESIDUALVALUE = ?, NONGARMENTCHARGELOSSCHARGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where CUSTOMER_ID = ? ";
    }
}
