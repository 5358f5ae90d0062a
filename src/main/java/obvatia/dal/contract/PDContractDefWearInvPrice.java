/*
 * Persists dated prices for a contract standard-inventory line in CONTRACTDEFWEARINVPRICE. Each
 * row has its own ID and points to its parent line through CONTRACTSTDINVENTORY_ID. The
 * constructor passes insert, update and delete SQL to PDPOChild and sets LOAD. create and store
 * bind values into a statement they are given, while loadAll, load and getActualPrice prepare
 * their own queries on the transaction connection. getParentID supplies the parent line's ID taken
 * from the object, and getActualPrice picks the price in force now: the one with the latest start
 * date not after the current time.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractDefWearInvPrice;
import obvatia.bl.contract.ContractStdInventory;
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
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractDefWearInvPrice extends PDPOChild<ContractDefWearInvPrice>
        implements IPDContractDefWearInvPrice {

    public PDContractDefWearInvPrice() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
    }

    /**
     * Selects every price of one parent line; the column order matches the reads in loadAll, and
     * with no ORDER BY the list order is whatever the database returns.
     */
    private static String getSQLSelectAll() {
        return (" select CONTRACTDEFWEARINVPRICE_ID, CONTRACTSTDINVENTORY_ID, STARTDATE, PRICE, " +
                "SYSTEMUSER_ID" +
                ", TIMESTAMP " +
                " from CONTRACTDEFWEARINVPRICE " +
                " where CONTRACTSTDINVENTORY_ID = ? ");
    }

    private static String getSQLSelectOneRecord() {
        return (" select CONTRACTDEFWEARINVPRICE_ID, CONTRACTSTDINVENTORY_ID, STARTDATE, PRICE, " +
                "SYSTEMUSER_ID, TIMESTAMP " +
                " from CONTRACTDEFWEARINVPRICE " +
                " where CONTRACTDEFWEARINVPRICE_ID = ? ");
    }

    /**
     * The six placeholders match the order createOrStore binds on create: ID, parent, start date,
     * price, user, timestamp.
     */
    private static String getSQLInsert() {
        return (" insert into CONTRACTDEFWEARINVPRICE " +
                " (CONTRACTDEFWEARINVPRICE_ID, CONTRACTSTDINVENTORY_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP ) " +
                " values ( " + getParams(6) + " )");
    }

    /**
     * The row's own ID comes last here because it is in the WHERE clause, after the five SET
     * values.
     */
    private static String getSQLUpdate() {
        return (" update CONTRACTDEFWEARINVPRICE " +
                " set  CONTRACTSTDINVENTORY_ID = ?, STARTDATE = ?, PRICE = ?, " +
                "SYSTEMUSER_ID = ?, " +
                "TIMESTAMP = ? " +
                " where CONTRACTDEFWEARINVPRICE_ID = ? ");
    }

    private static String getSQLDelete() {
        return (" delete from CONTRACTDEFWEARINVPRICE where CONTRACTDEFWEARINVPRICE_ID = ? ");
    }


    /**
     * Builds one object per row, with the parent set as a new ContractStdInventory holding only
     * its ID; a parent with no prices yields an empty list.
     */
    @Override
    public ArrayList<ContractDefWearInvPrice> loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<ContractDefWearInvPrice> al = null;
        try {
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<ContractDefWearInvPrice>();
            while (rs.next()) {
                int index = 1;
                ContractDefWearInvPrice contractDefWearInvPrice = new ContractDefWearInvPrice(rs.getLong(index++));
                contractDefWearInvPrice.setContractStdInventory(new ContractStdInventory(rs.getLong(index++)));
                contractDefWearInvPrice.setStartDate(rs.getDate(index++));
                contractDefWearInvPrice.setPrice(rs.getDouble(index++));   // contract price
                contractDefWearInvPrice.setSystemUserID(rs.getLong(index++));
                contractDefWearInvPrice.setTimestamp(rs.getTimestamp(index++));
                al.add(contractDefWearInvPrice);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }
        return al;
    }

    @Override
    public void load(ContractDefWearInvPrice contractDefWearInvPrice) throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, contractDefWearInvPrice.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading starts at column 2 because column 1 is the ID, which the caller's object
            // already holds.
            index = 2;
            contractDefWearInvPrice.setContractStdInventory(new ContractStdInventory(rs.getLong(index++)));
            contractDefWearInvPrice.setStartDate(rs.getDate(index++));
            contractDefWearInvPrice.setPrice(rs.getDouble(index++));   // contract price
            contractDefWearInvPrice.setSystemUserID(rs.getLong(index++));
            contractDefWearInvPrice.setTimestamp(rs.getTimestamp(index++));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * On create, a new ID is fetched from getTableNextID and written onto the object before
     * binding, so the object carries that ID even if executeUpdate then fails. The parent is bound
     * from parentID, not from the object's inventory line. It returns the new ID on create and 0
     * on store.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, ContractDefWearInvPrice contractDefWearInvPrice,
                              long sysUserID, boolean createOperation) throws SQLException {

        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                id = getTableNextID("CONTRACTDEFWEARERPRICE");
            } catch (Exception ex) {
                // A failure to obtain the next ID surfaces as an SQLException whose message comes
                // from the resource bundle.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            contractDefWearInvPrice.setID(id);
            stmt.setLong(index++, contractDefWearInvPrice.getID());
        }
        stmt.setLong(index++, parentID);
        stmt.setDate(index++, contractDefWearInvPrice.getStartDate());
        stmt.setDouble(index++, contractDefWearInvPrice.getPrice());
        stmt.setLong(index++, sysUserID);
        // TIMESTAMP gets the current wall-clock time, down to milliseconds.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, contractDefWearInvPrice.getID());
        }
        int rows = stmt.executeUpdate();
        // Zero updated rows means no row with this ID exists, reported with the NO_DATA_FOUND
        // code.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, ContractDefWearInvPrice contractDefWearInvPrice,
                       long sysUserID) throws SQLException {
        return createOrStore(stmt, parentID, contractDefWearInvPrice, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, ContractDefWearInvPrice contractDefWearInvPrice,
                      long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, contractDefWearInvPrice, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        // The cast fails with ClassCastException for any other PersistentObject type.
        ContractDefWearInvPrice contractDefWearInvPrice = (ContractDefWearInvPrice) po;
        return contractDefWearInvPrice.getContractStdInventory().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        ContractDefWearInvPrice contractDefWearInvPrice = (ContractDefWearInvPrice) po;
        // The object's toString serves as its error message.
        return contractDefWearInvPrice.toString();
    }

    /**
     * Returns the price with the latest start date that is not in the future; returns
     * null when the line has no such prices.
     */
    @Override
    public IPOPrice getActualPrice(long contractStdInventoryID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = Transaction.getConnection();
            String sqlStatement = "SELECT CONTRACTDEFWEARINVPRICE_ID,\n" +
                    "       STARTDATE,\n" +
                    "       PRICE,\n" +
                    "       SYSTEMUSER_ID,\n" +
                    "       TIMESTAMP\n" +
                    "  FROM CONTRACTDEFWEARINVPRICE C\n" +
                    " where C.CONTRACTSTDINVENTORY_ID = ? and C.STARTDATE <= ? ORDER BY STARTDATE DESC ";
            stmt = con.prepareStatement(sqlStatement);
            // the first row has the latest start date
            stmt.setLong(1, contractStdInventoryID);
            // The cutoff is the current moment, so future prices are excluded. For example, with
            // prices starting one month ago and one month ahead, only the older row qualifies and
            // is returned.
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            rs = stmt.executeQuery();
            // Only the first row is read and any later rows are ignored.
            if (!rs.next()) return null;
            long id = rs.getLong(1);
            ContractDefWearInvPrice contractDefaultWearerInvPrice = new ContractDefWearInvPrice(id);
            // The inventory line is rebuilt from the argument because the query does not select
            // CONTRACTSTDINVENTORY_ID.
            contractDefaultWearerInvPrice.setContractStdInventory(new ContractStdInventory(contractStdInventoryID));
            contractDefaultWearerInvPrice.setStartDate(rs.getDate(2));
            contractDefaultWearerInvPrice.setPrice(rs.getDouble(3));
            contractDefaultWearerInvPrice.setSystemUserID(rs.getLong(4));
            contractDefaultWearerInvPrice.setTimestamp(rs.getTimestamp(5));
            return contractDefaultWearerInvPrice;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after the handler returns without throwing, so a handled failure also
        // yields null.
        return null;
    }

}
