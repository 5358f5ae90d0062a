/*
 * Maps CUSTOMEREDIINFO rows, keyed by CUSTOMER_ID, to CustomerEDIInfo objects and writes them
 * back, along with the EDIMETHOD column held on CUSTOMER. The constructor builds the insert,
 * update, delete, single-row load and locking SQL into inherited fields. create and store both
 * hand the prepared statement to createOrStore, which binds parameters in the column order of
 * those strings. After a create or store, the EDI method is written to CUSTOMER in a separate
 * update. getCollection, loadContactPersonDetails and existsCustomerEDIInfo run their own queries
 * on the connection from Transaction and pass errors to ExceptionHandlerServer.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerEDIInfo;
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
public final class PDCustomerEDIInfo extends PersistenceDelegate<CustomerEDIInfo> implements IPDCustomerEDIInfo {

    /**
     * Each SQL string set here fixes the placeholder and column positions that createOrStore and
     * loadInfo rely on, so a column added to one must be added at the same position in the other.
     */
    public PDCustomerEDIInfo() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        //variables declaration
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        String sqlWhere;
        ArrayList al = null;
        int index = 1;
        CustomerEDIInfo po;
        long id, id1;

        try {
            sqlStatement = getSQLSelectAll();
            sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null){
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            //prepare statement with sql-string
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when getSQLWhere produced a clause; without criteria SQL
            // the statement has no placeholders to fill.
            if(sqlWhere != null){
                doBindVariables(stmt, sc);
            }
            //execute query
            rs = stmt.executeQuery();
            // The fetch size is only a starting capacity; the list still grows with each row read.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                //get properties of one customer
                id = rs.getLong(1);
                // index is reset for each row and pre-incremented, so reads start at column 2
                // (EDICONTACTPERSON_ID) and end at column 7 (TIMESTAMP), matching getSQLSelectAll;
                // EDIMETHOD is not in this query and stays unset on these objects.
                index = 1;
                po = new CustomerEDIInfo(id);
                id1 = rs.getLong(++index);
                // wasNull must follow getLong because getLong returns 0 for SQL NULL; a NULL
                // contact column therefore gives a null ContactPerson rather than one with ID 0.
                if (rs.wasNull()) {
                    po.setContactPerson(null);
                } else {
                    po.setContactPerson(new ContactPerson(id1));
                }
                po.setRequisitionNumber(rs.getString(++index));
                po.setAccountingString(rs.getString(++index));
                po.setEdiGroup(rs.getString(++index));
                po.setSystemUserID(rs.getLong(++index));
                po.setTimestamp(rs.getTimestamp(++index));

                al.add(po);
            }
        } catch (Exception e) {
            // If the handler returns instead of rethrowing, al is returned as is: still null when
            // the failure came before the query ran, or holding the rows read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, CustomerEDIInfo customerediinfo) throws Exception {
        ResultSet rs = null;
        try {
            int index = 1;
            // The only placeholder is the CUSTOMER_ID in getSQLSelectOneRecord's WHERE clause;
            // when no row matches, an SQLException carrying NO_DATA_FOUND is thrown to the caller.
            stmt.setLong(1, customerediinfo.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            } else {
                // Columns 2 to 8 are read in select order; column 8 is C.EDIMETHOD from the left
                // join, so a missing CUSTOMER row reads as 0 through getInt.
                index = 2;
                // There is no wasNull check here, so a NULL contact column yields a ContactPerson
                // with ID 0.
                customerediinfo.setContactPerson(new ContactPerson(rs.getLong(index++)));
                customerediinfo.setRequisitionNumber(rs.getString(index++));
                customerediinfo.setAccountingString(rs.getString(index++));
                customerediinfo.setEdiGroup(rs.getString(index++));
                customerediinfo.setSystemUserID(rs.getLong(index++));
                customerediinfo.setTimestamp(rs.getTimestamp(index++));
                customerediinfo.setEdiMethod(rs.getInt(index++));
            }
        } finally {
            DbUtils.close(rs);
        }

    }

    @Override
    public void loadDetails(CustomerEDIInfo customerediinfo) throws ServerArchipelException {
        // A null contact person makes getID fail inside loadContactPersonDetails' try block, and
        // that error goes to ExceptionHandlerServer.
        loadContactPersonDetails(customerediinfo.getContactPerson());
    }

    /**
     * Fills the given ContactPerson in place from its contactperson row; when no row matches, the
     * object is left unchanged and no error is raised.
     */
    public void loadContactPersonDetails(ContactPerson contactPerson) throws ServerArchipelException{
        //variables declaration
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try{
            sqlStatement = "select cp.contactpersonnumber, cp.name, cp.active\n"
                    + "  from contactperson cp\n"
                    + " where cp.contactperson_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contactPerson.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                contactPerson.setContactPersonNumber(rs.getInt(1));
                contactPerson.setName(rs.getString(2));
                // Only the exact string Y counts as active; N, any other value or NULL give false.
                contactPerson.setActive("Y".equals(rs.getString(3)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Binds one statement for both insert and update. Example: for create the ID goes to 1,
     * contact ID to 2, requisition to 3, accounting string to 4, EDI group to 5, sysUserID to 6
     * and timestamp to 7, matching getSQLInsert; for store the same fields shift to 1-6 and the ID
     * goes to 7 for getSQLUpdate's WHERE CUSTOMER_ID.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        int index = 1;
        CustomerEDIInfo customerediinfo = (CustomerEDIInfo)po;
        if (createOperation) {
            stmt.setLong(index, customerediinfo.getID());
            index++;
        }
        // getContactPerson must be non-null here, since its ID is bound without a null check.
        stmt.setLong(index++, customerediinfo.getContactPerson().getID());
        stmt.setString(index++, customerediinfo.getRequisitionNumber());
        stmt.setString(index++, customerediinfo.getAccountingString());
        stmt.setString(index++, customerediinfo.getEdiGroup());
        // SYSTEMUSER_ID and TIMESTAMP take the caller's user ID and the current clock time, not
        // the values held in the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // A zero row count is treated as an error only for an update, where it means no row had
        // that CUSTOMER_ID; insert counts are not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // The returned key is the object's own ID, which is also what fills the CUSTOMER_ID
        // column.
        return customerediinfo.getID();
    }

    /**
     * Writes the EDI method onto the CUSTOMER row identified by getCustomerID, apart from the
     * CUSTOMEREDIINFO row; the update count is not checked, so no error arises when no CUSTOMER
     * row matches.
     */
    @Override
    protected void actionsAfterStorePO(CustomerEDIInfo customerediinfo) throws ServerArchipelException {
        //variables declaration
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement = "update CUSTOMER"
                    + " set " + "EDIMETHOD" + " = ? where " + "CUSTOMER_ID" + " = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerediinfo.getEdiMethod());
            stmt.setLong(2, customerediinfo.getCustomerID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Creation runs the same CUSTOMER update as store, so the EDI method is written on both paths.
     */
    @Override
    protected void actionsAfterCreatePO(CustomerEDIInfo obj) throws ServerArchipelException {
        actionsAfterStorePO(obj);
    }

    @Override
    public long create(PreparedStatement stmt, CustomerEDIInfo po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, CustomerEDIInfo po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("CUSTOMER_ID").append(", ");
        sb.append("EDICONTACTPERSON_ID").append(", ");
        sb.append("REQUISITIONNUMBER").append(", ");
        sb.append("ACCOUNTINGSTRING").append(", ");
        sb.append("EDIGROUP").append(", ");
        sb.append("SYSTEMUSER_ID").append(", ");
        sb.append("TIMESTAMP ");
        sb.append("from CUSTOMEREDIINFO ");
        // The always-true condition lets getCollection append AND plus the criteria clause without
        // checking whether a WHERE is already present.
        sb.append("where 0=0");
        return sb.toString();
    }

    private static String getSQLSelectOneRecord() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CEI.CUSTOMER_ID,");
        sb.append("\n       ").append("CEI.EDICONTACTPERSON_ID,");
        sb.append("\n       ").append("CEI.REQUISITIONNUMBER,");
        sb.append("\n       ").append("CEI.ACCOUNTINGSTRING,");
        sb.append("\n       ").append("CEI.EDIGROUP,");
        sb.append("\n       ").append("CEI.SYSTEMUSER_ID,");
        sb.append("\n       ").append("CEI.TIMESTAMP,");
        sb.append("\n       ").append("C.EDIMETHOD");
        sb.append("\n  ").append("FROM CUSTOMEREDIINFO CEI");
        // The left outer join keeps the CUSTOMEREDIINFO row even when no CUSTOMER row matches, in
        // which case EDIMETHOD comes back NULL.
        sb.append("\n  ").append("LEFT OUTER JOIN CUSTOMER C ON C.CUSTOMER_ID = CEI.CUSTOMER_ID");
        sb.append("\n  ").append("WHERE CEI.CUSTOMER_ID = ?");

        return sb.toString();
    }

    private static String getSQLInsert() {
        StringBuilder sb = new StringBuilder();
        sb.append("insert ");
        sb.append("into CUSTOMEREDIINFO ");
        sb.append("(").append("CUSTOMER_ID").append(", ");
        sb.append("EDICONTACTPERSON_ID").append(", ");
        sb.append("REQUISITIONNUMBER").append(", ");
        sb.append("ACCOUNTINGSTRING").append(", ");
        sb.append("EDIGROUP").append(", ");
        sb.append("SYSTEMUSER_ID").append(", ");
        sb.append("TIMESTAMP ").append(") ");
        // getParams(7) supplies the values list for the seven columns named above, which
        // createOrStore binds in this same order when creating.
        sb.append("values ").append("( ").append(getParams(7)).append(" )");
        return sb.toString();
    }

    private static String getSQLUpdate() {
        StringBuilder sb = new StringBuilder();
        sb.append("update CUSTOMEREDIINFO ");
        sb.append("set ");
        sb.append("EDICONTACTPERSON_ID").append(" = ?, ");
        sb.append("REQUISITIONNUMBER").append(" = ?, ");
        sb.append("ACCOUNTINGSTRING").append(" = ?, ");
        sb.append("EDIGROUP").append(" = ?, ");
        sb.append("SYSTEMUSER_ID").append(" = ?, ");
        sb.append("TIMESTAMP").append(" = ?  ");
        // CUSTOMER_ID comes last, so createOrStore binds the ID at position 7 for updates.
        sb.append("where ").append("CUSTOMER_ID").append(" = ? ");
        return sb.toString();
    }

    private static String getSQLDelete() {
        StringBuilder sb = new StringBuilder();
        sb.append("delete ");
        sb.append("from CUSTOMEREDIINFO ");
        sb.append("where ").append("CUSTOMER_ID").append(" = ? ");
        return sb.toString();
    }

    private static String getLockAndGetUpdateInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append("SYSTEMUSER_ID").append(", ");
        sb.append("TIMESTAMP ");
        sb.append("from CUSTOMEREDIINFO ");
        sb.append("where ").append("CUSTOMER_ID").append(" = ? ");
        // FOR UPDATE locks the selected row until the enclosing transaction ends, so the
        // SYSTEMUSER_ID and TIMESTAMP read here cannot be changed by another transaction in that
        // time.
        sb.append("for update ");
        return sb.toString();
    }

    @Override
    public boolean existsCustomerEDIInfo(long customerID) throws ServerArchipelException {
        //variable declaration
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            try {
                sqlStatement = "SELECT " + "CUSTOMER_ID" + " FROM CUSTOMEREDIINFO"
                        + " WHERE " + "CUSTOMER_ID" + " = ? ";
                stmt = con.prepareStatement(sqlStatement);
                //set Substitute
                stmt.setLong(1, customerID);
                //execute Query
                rs = stmt.executeQuery();
                // Only the presence of a first row matters; the CUSTOMER_ID it returns is not
                // read.
                if (!rs.next()) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a failure that the handler did not rethrow, in which case the record
        // is reported as absent.
        return false;
    }
}
