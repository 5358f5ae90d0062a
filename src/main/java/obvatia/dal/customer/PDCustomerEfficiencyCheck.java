/*
 * Persists one CustomerEfficiencyCheck per customer in CUSTOMEREFFICIENCYCHECK, keyed by
 * CUSTOMER_ID. The constructor sets the insert, single-row load, update and delete SQL in
 * inherited fields. create, store and loadInfo bind or read columns in exactly those orders,
 * storing the three check flags as Y/N strings. CreateOrStoreCustomerEfficiencyCheck first looks
 * the row up through getCustomerEfficiencyCheck. It then either updates the row through STORE or
 * inserts it through the inherited create path.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerEfficiencyCheck;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public  class PDCustomerEfficiencyCheck 
    extends PersistenceDelegate<CustomerEfficiencyCheck>
    implements IPDCustomerEfficiencycheck 
{


    /**
     * The thirteen columns appear in the same order in CREATE and LOAD; STORE sets the twelve
     * non-key columns and moves CUSTOMER_ID to the thirteenth placeholder in its WHERE clause.
     */
    public PDCustomerEfficiencyCheck() {
        super();
        this.CREATE = "insert into CUSTOMEREFFICIENCYCHECK "
                + "(CUSTOMER_ID, "
                + "CHECK1AVGLESSMINSTOCK, "
                + "CHECK1AVGLESSMINSTOCKPERC, "
                + "CHECK2AVGMOREMINSTOCK, "
                + "CHECK2AVGMOREMINSTOCKPERC, "
                + "CHECK3AVGCONTAINERWEIGHT, "
                + "CHECK3AVGCONTAINERWEIGHTKG, "
                + "CONTACTSYSTEMUSER_ID, "
                + "INTERVALWEEKS, "
                + "NEXTCHECK, "
                + "LASTCHECK, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP) "
                + " values (" + getParams(13) + ")";
        this.LOAD = "select CUSTOMER_ID, "
                + "CHECK1AVGLESSMINSTOCK, "
                + "CHECK1AVGLESSMINSTOCKPERC, "
                + "CHECK2AVGMOREMINSTOCK, "
                + " CHECK2AVGMOREMINSTOCKPERC, "
                + "CHECK3AVGCONTAINERWEIGHT, "
                + "CHECK3AVGCONTAINERWEIGHTKG, "
                + "CONTACTSYSTEMUSER_ID, "
                + "INTERVALWEEKS, "
                + "NEXTCHECK, "
                + "LASTCHECK, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP "
                + " from CUSTOMEREFFICIENCYCHECK where CUSTOMER_ID = ? ";
        this.STORE = "update CUSTOMEREFFICIENCYCHECK set "
                + "CHECK1AVGLESSMINSTOCK = ?, "
                + "CHECK1AVGLESSMINSTOCKPERC = ?, "
                + "CHECK2AVGMOREMINSTOCK = ?, "
                + "CHECK2AVGMOREMINSTOCKPERC = ?, "
                + "CHECK3AVGCONTAINERWEIGHT = ?, "
                + "CHECK3AVGCONTAINERWEIGHTKG = ?, "
                + "CONTACTSYSTEMUSER_ID = ?,  "
                + "INTERVALWEEKS = ?, "
                + "NEXTCHECK = ?, "
                + "LASTCHECK = ?, "
                + "systemuser_id = ?, "
                + "timestamp = ? "
                + "  where CUSTOMER_ID = ?";
        this.REMOVE = "delete from CUSTOMEREFFICIENCYCHECK where CUSTOMER_ID = ?";
    }

    @Override
    public ArrayList <CustomerEfficiencyCheck> getCollection(SelectionCriteria sc) throws ServerArchipelException {
          return null;
    }

    @Override
    public void store(PreparedStatement stmt, CustomerEfficiencyCheck customerEfficiencyCheck, long sysUserID) throws Exception {
        //variables declaration
        int indx = 1;
        int rows;
        //bind variables
        stmt.setString(indx++, customerEfficiencyCheck.isCheck1AvgLessMinStock() ? "Y" : "N");
        stmt.setInt(indx++, customerEfficiencyCheck.getCheck1AvgLessMinStockPerc());
        stmt.setString(indx++, customerEfficiencyCheck.isCheck2AvgMoreMinStock() ? "Y" : "N");
        stmt.setInt(indx++, customerEfficiencyCheck.getCheck2AvgMoreMinStockPerc());
        stmt.setString(indx++, customerEfficiencyCheck.isCheck3AvgContainerWeight() ? "Y" : "N");
        stmt.setInt(indx++, customerEfficiencyCheck.getCheck3AvgContainerWeightKg());
        // A missing contact user is stored as SQL NULL of NUMERIC type instead of an ID.
        if (customerEfficiencyCheck.getContactSystemUser() == null) {
            stmt.setNull(indx++, Types.NUMERIC);
        } else {
            stmt.setLong(indx++, customerEfficiencyCheck.getContactSystemUser().getID());
        }
        stmt.setInt(indx++, customerEfficiencyCheck.getIntervalWeeks());
        stmt.setDate(indx++, customerEfficiencyCheck.getNextCheck());
        stmt.setDate(indx++, customerEfficiencyCheck.getLastCheck());
        stmt.setLong(indx++, sysUserID);
        // The user is the sysUserID argument and the timestamp is the clock time at binding, not
        // values taken from the object.
        stmt.setTimestamp(indx++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(indx++, customerEfficiencyCheck.getCustomer().getID());
        rows = stmt.executeUpdate();
        // An update that matches no row means there is no record for this customer, and it raises
        // SQLException with NO_DATA_FOUND.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    @Override
    public void loadInfo(PreparedStatement stmt, CustomerEfficiencyCheck customerEfficiencyCheck) throws Exception {
        //variables declaration
        int indx = 1;
        ResultSet rs = null;
        try {

            //bind variables
            stmt.setLong(indx++, customerEfficiencyCheck.getCustomer().getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            } else {
                // Reading starts at column 2 because column 1 is the key already held; each flag
                // is true only when its column holds exactly Y.
                indx = 2;
                customerEfficiencyCheck.setCheck1AvgLessMinStock("Y".equals(rs.getString(indx++)));
                customerEfficiencyCheck.setCheck1AvgLessMinStockPerc(rs.getInt(indx++));
                customerEfficiencyCheck.setCheck2AvgMoreMinStock("Y".equals(rs.getString(indx++)));
                customerEfficiencyCheck.setCheck2AvgMoreMinStockPerc(rs.getInt(indx++));
                customerEfficiencyCheck.setCheck3AvgContainerWeight("Y".equals(rs.getString(indx++)));
                customerEfficiencyCheck.setCheck3AvgContainerWeightKg(rs.getInt(indx++));
                // A NULL contact user is read back as null, matching the binding in store.
                long contactSystemUserID = rs.getLong(indx++);
                customerEfficiencyCheck.setContactSystemUser(rs.wasNull() ? null : new SysUserProfile(contactSystemUserID));
                customerEfficiencyCheck.setIntervalWeeks(rs.getInt(indx++));
                customerEfficiencyCheck.setNextCheck(rs.getDate(indx++));
                customerEfficiencyCheck.setLastCheck(rs.getDate(indx++));
                customerEfficiencyCheck.setSystemUserID(rs.getLong(indx++));
                customerEfficiencyCheck.setTimestamp(rs.getTimestamp(indx++));
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public long create(PreparedStatement stmt, CustomerEfficiencyCheck customerEfficiencyCheck, long sysUserID) throws Exception {
        //variables declaration
        int indx = 1;

        //bind variables
        stmt.setLong(indx++, customerEfficiencyCheck.getCustomer().getID());
        stmt.setString(indx++, customerEfficiencyCheck.isCheck1AvgLessMinStock() ? "Y" : "N");
        stmt.setInt(indx++, customerEfficiencyCheck.getCheck1AvgLessMinStockPerc());
        stmt.setString(indx++, customerEfficiencyCheck.isCheck2AvgMoreMinStock() ? "Y" : "N");
        stmt.setInt(indx++, customerEfficiencyCheck.getCheck2AvgMoreMinStockPerc());
        stmt.setString(indx++, customerEfficiencyCheck.isCheck3AvgContainerWeight() ? "Y" : "N");
        stmt.setInt(indx++, customerEfficiencyCheck.getCheck3AvgContainerWeightKg());

        if (customerEfficiencyCheck.getContactSystemUser() == null) {
            stmt.setNull(indx++, Types.NUMERIC);
        } else {
            stmt.setLong(indx++, customerEfficiencyCheck.getContactSystemUser().getID());
        }
        stmt.setInt(indx++, customerEfficiencyCheck.getIntervalWeeks());
        stmt.setDate(indx++, customerEfficiencyCheck.getNextCheck());
        stmt.setDate(indx++, customerEfficiencyCheck.getLastCheck());
        stmt.setLong(indx++, sysUserID);
        stmt.setTimestamp(indx++, new Timestamp(System.currentTimeMillis()));
        stmt.executeUpdate();
        //return customer id
        return customerEfficiencyCheck.getCustomer().getID();
    }

    @Override
    public CustomerEfficiencyCheck getCustomerEfficiencyCheck(long customerID) throws ServerArchipelException {
        CustomerEfficiencyCheck customerEfficiencyCheck = null;

        //variables declaration
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            // Only the key is selected, to test existence; the full row is then read through the
            // inherited one-argument loadInfo, and the linked customer through genericLoadInfo.
            sqlStatement = "SELECT CEC.CUSTOMER_ID "
                    + "FROM CUSTOMEREFFICIENCYCHECK CEC "
                    + "WHERE CEC.CUSTOMER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                // The object is built from the CUSTOMER_ID read back, which equals customerID
                // because of the WHERE clause.
                customerEfficiencyCheck = new CustomerEfficiencyCheck(rs.getLong(1));
                loadInfo(customerEfficiencyCheck);
                Customer customer  = customerEfficiencyCheck.getCustomer();
                genericLoadInfo(customer);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // A null result means there is no row for this customer, or a failure occurred that the
        // handler did not rethrow.
        return customerEfficiencyCheck;
    }

    @Override
    public void CreateOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck customerEfficiencyCheck) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();
        // This lookup loads the full record and its customer just to choose between update and
        // insert.
        CustomerEfficiencyCheck cec = getCustomerEfficiencyCheck(customerEfficiencyCheck.getCustomer().getID());
        try {
            if (cec != null) {
                stmt = con.prepareStatement(STORE);
                // On this path the update records 1 as SYSTEMUSER_ID.
                store(stmt, customerEfficiencyCheck, 1L);
            } else {
                // The insert goes through the inherited one-argument create, so stmt stays null on
                // this path.
                create(customerEfficiencyCheck);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e2) {
                ExceptionHandlerServer.handle(e2);
            }
        }
    }
}
