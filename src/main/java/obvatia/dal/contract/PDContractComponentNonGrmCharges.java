/*
 * Stores and reads the residual-value and loss-charge flags of one contract as a single row of
 * CONTRACTCOMPONENTNONGRMCHARGES, keyed by the contract ID. The constructor fills the inherited
 * CREATE, STORE, REMOVE and LOAD strings. create, store and loadInfo only bind values into a
 * PreparedStatement they are handed, so their parameter order must match those strings. create and
 * store share createOrStore, which moves the key to the first or last placeholder depending on the
 * operation. The bill-assure update instead prepares its own MERGE on the transaction connection,
 * inserting or updating the row in one statement.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentNonGrmCharges;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDContractComponentNonGrmCharges extends PersistenceDelegate<ContractComponentNonGrmCharges>
        implements IPDContractComponentNonGrmCharges {

    /**
     * The SQL strings are built once per instance; REMOVE and LOAD both filter on CONTRACT_ID, the
     * same key the insert writes, so one ID addresses the row for every operation.
     */
    public PDContractComponentNonGrmCharges() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = " delete from CONTRACTCOMPONENTNONGRMCHARGES where CONTRACT_ID = ? ";
        LOAD = getSQLSelectOneRecord();
    }

    @Override
    public ArrayList<ContractComponentNonGrmCharges> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return new ArrayList<>();
    }

    @Override
    public long create(PreparedStatement stmt, ContractComponentNonGrmCharges contractComponentNonGrmCharges, long sysUserID) throws Exception {
        return createOrStore(stmt, contractComponentNonGrmCharges, sysUserID, true);
    }

    @Override
    public void loadInfo(PreparedStatement stmt, ContractComponentNonGrmCharges contractComponentNonGrmCharges) throws Exception {
        ResultSet rs = null;
        try {
            // The object's ID fills the single CONTRACT_ID placeholder of LOAD.
            stmt.setLong(1, contractComponentNonGrmCharges.getID());
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            int index = 1;
            // Flags are stored as "Y"/"N"; any other value, including null, reads back as false.
            contractComponentNonGrmCharges.setChargeResidualValue("Y".equals(rs.getString(index++)));
            contractComponentNonGrmCharges.setChargeLossCharge("Y".equals(rs.getString(index++)));
            contractComponentNonGrmCharges.setSystemUserID(rs.getLong(index++));
            // The index is not advanced because TIMESTAMP is the fourth and last selected column.
            contractComponentNonGrmCharges.setTimestamp(rs.getTimestamp(index));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void store(PreparedStatement stmt, ContractComponentNonGrmCharges contractComponentNonGrmCharges, long sysUserID) throws Exception {
        createOrStore(stmt, contractComponentNonGrmCharges, sysUserID, false);
    }

    /**
     * Both SQL forms take five parameters in different orders: for insert (ID, residual, loss,
     * user, date), for update (residual, loss, user, date, ID), because CONTRACT_ID sits in the
     * WHERE clause there.
     */
    public long createOrStore(PreparedStatement stmt, ContractComponentNonGrmCharges contractComponentNonGrmCharges, long sysUserID, boolean createOperation) throws Exception {
        int index = 1;
        if (createOperation) {
            stmt.setLong(index++, contractComponentNonGrmCharges.getID());
        }
        stmt.setString(index++, contractComponentNonGrmCharges.isChargeResidualValue() ? "Y" : "N");
        stmt.setString(index++, contractComponentNonGrmCharges.isChargeLossCharge() ? "Y" : "N");

        stmt.setLong(index++, sysUserID);
        // TIMESTAMP receives only today's date, taken from the system default time zone by
        // LocalDate.now().
        stmt.setDate(index++, Date.valueOf(LocalDate.now()));
        if (!createOperation) {
            stmt.setLong(index, contractComponentNonGrmCharges.getID());
        }
        int rows = stmt.executeUpdate();
        // An update touching zero rows means the contract has no row yet; the insert's row count
        // is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return contractComponentNonGrmCharges.getID();
    }

    private static String getSQLSelectOneRecord() {
        return (" select CHARGERESIDUALVALUE, CHARGELOSSCHARGE, SYSTEMUSER_ID, " +
                "TIMESTAMP " +
                " from CONTRACTCOMPONENTNONGRMCHARGES " +
                " where CONTRACT_ID = ? ");

    }

    /**
     * The 5 passed to getParams must equal the five listed columns and the five values
     * createOrStore binds on create.
     */
    private static String getSQLInsert() {
        return (
                " insert into CONTRACTCOMPONENTNONGRMCHARGES " +
                        " (CONTRACT_ID, CHARGERESIDUALVALUE, CHARGELOSSCHARGE, SYSTEMUSER_ID, TIMESTAMP) " +
                        " values ( " + getParams(5) + " )");
    }

    private static String getSQLUpdate() {
        return (" update CONTRACTCOMPONENTNONGRMCHARGES " +
                " set  CHARGERESIDUALVALUE = ?, CHARGELOSSCHARGE = ?, " +
                "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where CONTRACT_ID = ? ");
    }

    /**
     * The MERGE has ten placeholders: 1 is the contract ID in USING, 2–5 feed the update branch
     * and 6–10 the insert branch. Both flags become "N" when bill assure is enabled and "Y" when
     * it is not; e.g. isEnableBillAssure=true binds "N","N" into both branches.
     */
    @Override
    public void updateChargeNonGarmentLossAndResidualValueForBillAssure(boolean isEnableBillAssure, long contractID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement = """
                    merge into CONTRACTCOMPONENTNONGRMCHARGES CCNGC
                     using (select ? as CONTRACT_ID from DUAL) C
                     on (CCNGC.CONTRACT_ID = C.CONTRACT_ID)
                     when matched then
                      update
                         set CCNGC.CHARGERESIDUALVALUE = ?,
                             CCNGC.CHARGELOSSCHARGE    = ?,
                             CCNGC.SYSTEMUSER_ID       = ?,
                             CCNGC.TIMESTAMP           = ?
                     when not matched then
                      insert
                        (CCNGC.CONTRACT_ID,
                         CCNGC.CHARGERESIDUALVALUE,
                         CCNGC.CHARGELOSSCHARGE,
                         CCNGC.SYSTEMUSER_ID,
                         CCNGC.TIMESTAMP)
                      values
                        (?, ?, ?, ?, ?)
                    """;
            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, contractID);
            stmt.setString(idx++, (!isEnableBillAssure) ? "Y" : "N");
            stmt.setString(idx++, (!isEnableBillAssure) ? "Y" : "N");
            stmt.setLong(idx++, getSysUserID());
            // Only one branch runs per row, so the slightly different times taken for each branch
            // never both reach the table.
            stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));

            stmt.setLong(idx++, contractID);
            stmt.setString(idx++, (!isEnableBillAssure) ? "Y" : "N");
            stmt.setString(idx++, (!isEnableBillAssure) ? "Y" : "N");
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx, Timestamp.valueOf(LocalDateTime.now()));
            stmt.execute();
        } catch (Exception e) {
            // Any failure, including a SQL error, goes to ExceptionHandlerServer.handle; the
            // statement is closed in finally either way.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
}
