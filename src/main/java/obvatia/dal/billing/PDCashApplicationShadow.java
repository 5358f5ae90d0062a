/*
 * Reads and writes CashApplicationShadow records in the CASHAPPLICATIONSHADOW table through JDBC
 * prepared statements. The constructor fills the inherited CREATE, STORE, REMOVE, LOAD and
 * LOCK_AND_GET_UPD_INFO fields from the private SQL builders. create and store receive an already
 * prepared statement and both go through createOrStore, whose bind order must match the column
 * order of the insert and update strings. getCollection and loadInfo read result columns by
 * position in the select order, taking the ID from column 1 and the remaining fields from column 2
 * on.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionShadow;
import obvatia.bl.billing.CashApplicationShadow;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * DAL tier :  PersistenceDelegate class for CashApplicationShadow
 */

@Repository
public final class PDCashApplicationShadow extends PersistenceDelegate<CashApplicationShadow> implements IPDCashApplicationShadow {

    /**
     * Bound to the EXPORTED column on every insert and update, so any create or store sets the
     * flag to N.
     */
    public static final String NO = "N";

    /**
     * Each SQL string is built once per instance here; the getters below are static and take no
     * input, so every instance holds the same text.
     */
    public PDCashApplicationShadow() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }


    /*
      * Returns Collection using selection criteria
      */

    @Override
    public ArrayList<CashApplicationShadow> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // The connection belongs to the current transaction: the finally block closes only the
        // result set and the statement.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CashApplicationShadow> al = null;


        try {
            // The base query ends with "where 0=0", so any criteria clause can be appended with "
            // AND " without checking whether a WHERE already exists.
            String sqlStatement = getSQLSelectAll();

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);

            // Values are bound only when getSQLWhere produced a clause, since the bare query has
            // no placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size only sets the initial capacity; the list still grows to hold every
            // row.
            al = new ArrayList<CashApplicationShadow>(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                int index = 1;
                CashApplicationShadow cashapplicationshadow = null;

                // Moves past column 1, already read as the ID, so the next read is column 2,
                // DEBITARTRANSACTION_ID.
                index++;

                cashapplicationshadow = new CashApplicationShadow(id);
                // The linked transactions are created from their IDs alone; none of their other
                // fields are loaded here.
                cashapplicationshadow.setDebitARTransaction(new ARTransaction(rs.getLong(index++)));
                cashapplicationshadow.setCreditARTransactionShadow(new ARTransactionShadow(rs.getLong(index++)));

                cashapplicationshadow.setApplyDate(rs.getDate(index++));

                cashapplicationshadow.setApplyTimestamp(rs.getTimestamp(index++));

                cashapplicationshadow.setApplySystemUserID(rs.getLong(index++));
                cashapplicationshadow.setAmount(rs.getDouble(index++));

                cashapplicationshadow.setExportTimestamp(rs.getTimestamp(index++));

                al.add(cashapplicationshadow);
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the caller gets the rows built so far,
            // or null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, CashApplicationShadow cashapplicationshadow) throws SQLException {
        int index = 1;
        ResultSet rs = null;



        try {
            // The statement must be the LOAD query, whose single placeholder is the record ID.
            stmt.setLong(1, cashapplicationshadow.getID());
            rs = stmt.executeQuery();

            // A missing row is reported as an SQLException carrying NO_DATA_FOUND as its vendor
            // code.
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // Column 1 is the ID already held by the object, so reading starts at column 2.
            index = 2;

            cashapplicationshadow.setDebitARTransaction(new ARTransaction(rs.getLong(index++)));
            cashapplicationshadow.setCreditARTransactionShadow(new ARTransactionShadow(rs.getLong(index++)));

            cashapplicationshadow.setApplyDate(rs.getDate(index++));

            cashapplicationshadow.setApplyTimestamp(rs.getTimestamp(index++));

            cashapplicationshadow.setApplySystemUserID(rs.getLong(index++));
            cashapplicationshadow.setAmount(rs.getDouble(index++));

            // index is not incremented because this is the last column read; column 9, EXPORTED,
            // is not mapped.
            cashapplicationshadow.setExportTimestamp(rs.getTimestamp(index));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(CashApplicationShadow cashapplicationshadow) throws ServerArchipelException {

    }

    /**
     * Shared by insert and update because both bind the same fields in the same order and differ
     * only in where the ID goes. Insert: ID at 1, fields at 2 to 8, EXPORTED at 9, which fills the
     * nine values. Update: fields at 1 to 7, EXPORTED at 8, ID at 9 for the WHERE clause.
     */
    public long createOrStore(PreparedStatement stmt, CashApplicationShadow cashapplicationshadow, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                // A failure to get the next ID is rethrown as an SQLException with a localized
                // message, so callers only have to handle SQLException.
                id = this.getTableNextID("CASHAPPLICATIONSHADOW");
            } catch (Exception ex) {
            	throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new ID is set on the object before the insert runs, so the object keeps it even
            // if executeUpdate fails.
            cashapplicationshadow.setID(id);
            stmt.setLong(1, cashapplicationshadow.getID());
            index++;
        }

        // Both linked transactions must be set; a null one fails here before any SQL runs.
        stmt.setLong(index++, cashapplicationshadow.getDebitARTransaction().getID());
        stmt.setLong(index++, cashapplicationshadow.getCreditARTransactionShadow().getID());

        stmt.setDate(index++, cashapplicationshadow.getApplyDate());

        stmt.setTimestamp(index++, cashapplicationshadow.getApplyTimestamp());

        stmt.setLong(index++, cashapplicationshadow.getApplySystemUserID());
        stmt.setDouble(index++, cashapplicationshadow.getAmount());

        stmt.setTimestamp(index++, cashapplicationshadow.getExportTimestamp());

        stmt.setString(index++, NO);


        // The ID is bound last on update because it fills the trailing WHERE placeholder.
        if (!createOperation)
            stmt.setLong(index++, cashapplicationshadow.getID());

        int rows = stmt.executeUpdate();

        // An update that matches no row is treated as not found; the insert row count is not
        // checked.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        // Returns the new ID on create and 0 on store.
        return id;
    }


    @Override
    public long create(PreparedStatement stmt, CashApplicationShadow cashapplicationshadow, long sysUserID) throws SQLException {
        return createOrStore(stmt, cashapplicationshadow, true);
    }

    @Override
    public void store(PreparedStatement stmt, CashApplicationShadow cashapplicationshadow, long sysUserID) throws SQLException {
        createOrStore(stmt, cashapplicationshadow, false);
    }

    /**
     * Same columns as the single-record query, but with an always-true WHERE so that getCollection
     * can append criteria.
     */
    private static String getSQLSelectAll() {
        return  " select CASHAPPLICATIONSHADOW_ID, DEBITARTRANSACTION_ID, " +
                "CREDITARTRANSACTIONSHADOW_ID, APPLYDATE, " +
                "APPLYTIMESTAMP, APPLYSYSTEMUSER_ID, " +
                "AMOUNT, EXPORTTIMESTAMP, " +
                "EXPORTED " +
                " from CASHAPPLICATIONSHADOW " +
                " where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return  " select CASHAPPLICATIONSHADOW_ID, DEBITARTRANSACTION_ID, " +
                "CREDITARTRANSACTIONSHADOW_ID, APPLYDATE, " +
                "APPLYTIMESTAMP, APPLYSYSTEMUSER_ID, " +
                "AMOUNT, EXPORTTIMESTAMP, " +
                "EXPORTED " +
                " from CASHAPPLICATIONSHADOW " +
                " where CASHAPPLICATIONSHADOW_ID = ? ";
    }

    /**
     * Column order here fixes the bind order in createOrStore: the ID comes first.
     */
    private static String getSQLInsert() {
        return  " insert into CASHAPPLICATIONSHADOW " +
                " (CASHAPPLICATIONSHADOW_ID, DEBITARTRANSACTION_ID, " +
                "CREDITARTRANSACTIONSHADOW_ID, APPLYDATE, " +
                "APPLYTIMESTAMP, APPLYSYSTEMUSER_ID, " +
                "AMOUNT, EXPORTTIMESTAMP, " +
                "EXPORTED )" +
                " values ( " + getParams(9) + " )";
    }

    /**
     * The ID is not in the SET list; it appears only in the WHERE clause, as the ninth
     * placeholder.
     */
    private static String getSQLUpdate() {
        return  " update CASHAPPLICATIONSHADOW " +
                " set " +
                " DEBITARTRANSACTION_ID = ?, CREDITARTRANSACTIONSHADOW_ID = ?, " +
                "APPLYDATE = ?, APPLYTIMESTAMP = ?, " +
                "APPLYSYSTEMUSER_ID = ?, AMOUNT = ?, " +
                "EXPORTTIMESTAMP = ?, EXPORTED = ? " +
                " where CASHAPPLICATIONSHADOW_ID = ? ";
    }

    private static String getSQLDelete() {
        return  " delete from CASHAPPLICATIONSHADOW" +
                " where CASHAPPLICATIONSHADOW_ID = ? ";
    }

    /**
     * FOR UPDATE locks the selected row until the enclosing transaction commits or rolls back.
     */
    private static String getLockAndGetUpdateInfo() {
        return  " select SYSTEMUSER_ID, TIMESTAMP" +
                " from CASHAPPLICATIONSHADOW"  +
                " where CASHAPPLICATIONSHADOW_ID = ?" + " for update ";
    }
}
