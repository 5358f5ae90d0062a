/*
 * Reads and writes a customer's web-portal options in CUSTOMERINTERNETOPTIONS, one row per
 * CUSTOMER_ID. The row mixes "Y"/"N" flags, three integer settings, a contact email and an
 * encrypted password. The constructor sets the inherited CREATE, LOAD, STORE and REMOVE strings,
 * and create, store and loadInfo bind or read columns by fixed position, so each needs a statement
 * prepared from its own string. existsInternetOptionsForCustomer and getLockerFeedScan instead
 * prepare their own queries on Transaction.getConnection. The password is encrypted on the way in
 * and read back as stored, and store relies on this to avoid encrypting it twice.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerInternetOptions extends PersistenceDelegate<CustomerInternetOptions>
        implements IPDCustomerInternetOptions {

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">
    public PDCustomerInternetOptions() {
        // Twenty columns and twenty placeholders, with customer_id first; this order must match
        // the positions bound in create.
        CREATE = "insert into CUSTOMERINTERNETOPTIONS (customer_id, ordersalesitems, ordergarments, orderlinen, maintainstocklevels, maintainstddel , "
                + "systemuser_id, timestamp, garmentsusefunctions, garmentswebportal, stockcountwebportal, residentialwebportal, "
                + "orderbydatewebportal, autoApproveWebWorkOrder, allowWebWearers, webWearersEmailAddress, webWearersPassword, workordersupapprovalreq, "
                + "maxorderqtyweb, gasalockerfeedscan)"
                + " values ("
                + getParams(20) + ")";

        // Same column order as CREATE, so loadInfo reads at position n the value that create wrote
        // at n.
        LOAD = "select customer_id, ordersalesitems, ordergarments, orderlinen, maintainstocklevels, maintainstddel , "
                + "systemuser_id, timestamp, garmentsusefunctions, garmentswebportal, stockcountwebportal, residentialwebportal, "
                + "orderbydatewebportal, autoApproveWebWorkOrder, allowWebWearers, webWearersEmailAddress, webWearersPassword, workordersupapprovalreq, "
                + "maxorderqtyweb, gasalockerfeedscan"
                + " from CUSTOMERINTERNETOPTIONS"
                + " where customer_id = ? ";

        // Nineteen set columns come first, then customer_id as placeholder 20; store binds in this
        // order.
        STORE = "update CUSTOMERINTERNETOPTIONS"
                + " set ordersalesitems = ?, ordergarments = ?, orderlinen = ?,"
                + " maintainstocklevels = ?, maintainstddel = ?, systemuser_id = ?, timestamp = ?, "
                + "garmentsusefunctions = ?, garmentswebportal = ?, stockcountwebportal = ?, residentialwebportal = ?, "
                + "orderbydatewebportal = ?, autoApproveWebWorkOrder = ?, allowWebWearers = ?, webWearersEmailAddress = ?, "
                + "webWearersPassword = ?, workordersupapprovalreq = ?, maxorderqtyweb = ?, gasalockerfeedscan = ?"
                + " where customer_id = ? ";

        REMOVE = "delete from CUSTOMERINTERNETOPTIONS"
                + " where customer_id = ? ";

    }
    // </editor-fold>

    @Override
    public long create(PreparedStatement stmt, CustomerInternetOptions cio, long sysUserID) throws Exception {

        // Positions follow the CREATE list: 1 ID, 2 to 6 flags, 7 user, 8 time, 9 to 13, 15 and 18
        // flags, 14, 19 and 20 integers, 16 email, 17 password.
        stmt.setLong(1, cio.getID());
        stmt.setString(2, (cio.isOrderSalesItems()) ? "Y" : "N");
        stmt.setString(3, (cio.isOrderGarments()) ? "Y" : "N");
        stmt.setString(4, (cio.isOrderLinen()) ? "Y" : "N");
        stmt.setString(5, (cio.isMaintainStockLevels()) ? "Y" : "N");
        stmt.setString(6, (cio.isMaintainStdDeliv()) ? "Y" : "N");
        stmt.setLong(7, sysUserID);
        stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
        stmt.setString(9, (cio.isGarmentsUseFunctions()) ? "Y" : "N");
        stmt.setString(10, (cio.isGarmentsWebPortal()) ? "Y" : "N");
        stmt.setString(11, (cio.isStockCountWebPortal()) ? "Y" : "N");
        stmt.setString(12, (cio.isResidentialWebPortal()) ? "Y" : "N");
        stmt.setString(13, (cio.isOrderByDateWebPortal()) ? "Y" : "N");
        stmt.setInt(14, cio.getAutoApproveWebWorkOrder());
        stmt.setString(15, (cio.isWearerWebPortal()) ? "Y" : "N");
        stmt.setString(16, cio.getWebWearersEmailAddress());
        // On create the password is always encrypted, since there is no stored value to compare
        // against yet.
        stmt.setString(17, ABSCripto.encryptPassword(cio.getWebWearersPassword()));
        stmt.setString(18, (cio.isWorkOrderSupApprovalReq()) ? "Y" : "N");
        stmt.setInt(19, cio.getMaxOrderQtyWeb());
        stmt.setInt(20, cio.getGasaLockerFeedScan());

        // The row count is not checked; the returned ID is the one already set on the object.
        stmt.execute();

        return cio.getID();
    }

    @Override
    public void store(PreparedStatement stmt, CustomerInternetOptions cio, long sysUserID) throws Exception {
        // Unlike create, the ID is bound last (position 20) for the where clause, so every other
        // value sits one position earlier than in create: 1 sales items through 5 standard
        // delivery, 6 user, 7 time, and so on.
        int index = 1;

        stmt.setString(index++, (cio.isOrderSalesItems()) ? "Y" : "N");
        stmt.setString(index++, (cio.isOrderGarments()) ? "Y" : "N");
        stmt.setString(index++, (cio.isOrderLinen()) ? "Y" : "N");
        stmt.setString(index++, (cio.isMaintainStockLevels()) ? "Y" : "N");
        stmt.setString(index++, (cio.isMaintainStdDeliv()) ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, (cio.isGarmentsUseFunctions()) ? "Y" : "N");
        stmt.setString(index++, (cio.isGarmentsWebPortal()) ? "Y" : "N");
        stmt.setString(index++, (cio.isStockCountWebPortal()) ? "Y" : "N");
        stmt.setString(index++, (cio.isResidentialWebPortal()) ? "Y" : "N");
        stmt.setString(index++, (cio.isOrderByDateWebPortal()) ? "Y" : "N");
        stmt.setInt(index++, cio.getAutoApproveWebWorkOrder());
        stmt.setString(index++, (cio.isWearerWebPortal()) ? "Y" : "N");
        stmt.setString(index++, cio.getWebWearersEmailAddress());
        // The password is passed through ABSCripto.encryptPassword, as in create, unless it still
        // equals the stored value, which is already encrypted.
        String password = cio.getWebWearersPassword();
        // The given value is checked against the result of column for this customer's stored
        // password. If it is contained there, it is taken as already encrypted and bound
        // unchanged; a null password skips the lookup. Example: after loadInfo the object holds
        // the stored text, so storing without editing it writes that same text back instead of
        // encrypting it a second time.
        if (password == null || !column("select WEBWEARERSPASSWORD from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ?", cio.getID()).contains(password)) {
            password = ABSCripto.encryptPassword(password);
        }
        stmt.setString(index++, password);
        stmt.setString(index++, (cio.isWorkOrderSupApprovalReq()) ? "Y" : "N");
        stmt.setInt(index++, cio.getMaxOrderQtyWeb());
        stmt.setInt(index++, cio.getGasaLockerFeedScan());
        stmt.setLong(index++, cio.getID());

        int rows = stmt.executeUpdate();

        // No matched row means the customer has no options record, reported as NO_DATA_FOUND.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        throw new UnsupportedOperationException("Method PDCustomerInternetOptions.getCollection not implemented yet");
    }

    @Override
    public void loadInfo(PreparedStatement stmt, CustomerInternetOptions cio) throws Exception {
        ResultSet rs = null;

        try {
            // Reads start at column 2 because column 1 of LOAD is customer_id, which the object
            // already holds.
            stmt.setLong(1, cio.getID());
            rs = stmt.executeQuery();

            if (rs.next() == false) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Only an exact "Y" gives true; null or any other text gives false.
            cio.setOrderSalesItems("Y".equals(rs.getString(2)));
            cio.setOrderGarments("Y".equals(rs.getString(3)));
            cio.setOrderLinen("Y".equals(rs.getString(4)));
            cio.setMaintainStockLevels("Y".equals(rs.getString(5)));
            cio.setMaintainStdDeliv("Y".equals(rs.getString(6)));
            cio.setSystemUserID(rs.getLong(7));
            cio.setTimestamp(rs.getTimestamp(8));
            cio.setGarmentsUseFunctions("Y".equals(rs.getString(9)));
            cio.setGarmentsWebPortal("Y".equals(rs.getString(10)));
            cio.setStockCountWebPortal("Y".equals(rs.getString(11)));
            cio.setResidentialWebPortal("Y".equals(rs.getString(12)));
            cio.setOrderByDateWebPortal("Y".equals(rs.getString(13)));
            // rs.getInt returns 0 when the column is SQL NULL, so a missing setting reads as 0.
            cio.setAutoApproveWebWorkOrder(rs.getInt(14));
            cio.setWearerWebPortal("Y".equals(rs.getString(15)));
            cio.setWebWearersEmailAddress(rs.getString(16));
            // The value is kept in its stored form with no decryption, so a later store can
            // recognise it as unchanged.
            cio.setWebWearersPassword(rs.getString(17));
            cio.setWorkOrderSupApprovalReq("Y".equals(rs.getString(18)));
            cio.setMaxOrderQtyWeb(rs.getInt(19));
            cio.setGasaLockerFeedScan(rs.getInt(20));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public boolean existsInternetOptionsForCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        try {
            // Only existence matters, so the query selects a constant, and the result is true when
            // at least one row exists.
            String sqlStatement = "SELECT 1 FROM CUSTOMERINTERNETOPTIONS C WHERE C.CUSTOMER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();

            result = rs.next();

        } catch (Exception e) {
            // If handle returns instead of throwing, result stays false.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    @Override
    public int getLockerFeedScan(long customerId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select C.GASALOCKERFEEDSCAN\r\n"
                    + "  from CUSTOMERINTERNETOPTIONS C\r\n"
                    + " where C.CUSTOMER_ID = ?\r\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerId);

            rs = stmt.executeQuery();

            // A customer with no options row gives 0, the same as a stored 0 or NULL, so callers
            // cannot tell these cases apart.
            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);

        } catch (Exception e) {
            // If handle returns rather than throwing, control reaches the final return of 0.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }
}
