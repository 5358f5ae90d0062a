/*
 * Maps price indexes between PRICEINDEX rows and PriceIndex objects, together with their dated
 * PriceIndexHistory rows, as a persistence delegate whose inherited machinery runs the SQL texts
 * set in the constructor. Listing goes through getCollection, which joins each index to the
 * history row in effect today in one query. Loading one index fills its header through loadInfo
 * and then its full and active histories through loadDetails. Create and store share one binding
 * routine, and after the header row is written the history list is saved through genericStoreAll
 * under the index ID. All statements run on the connection held by Transaction.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceIndexHistory;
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
public final class PDPriceIndex extends PersistenceDelegate<PriceIndex> implements IPDPriceIndex {

    /**
     * Hands the inherited delegate its SQL texts; the parameter and column order of the insert,
     * update and single-record select is what createOrStore and loadInfo bind and read against, so
     * columns must change in step with that code.
     */
    public PDPriceIndex(){
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;        
        try {
            String sqlStatement = "SELECT PI.PRICEINDEX_ID," +
                    "       PI.CODE," +
                    "       PI.DESCRIPTION," +
                    "       PI.SYSTEMUSER_ID," +
                    "       PI.TIMESTAMP," +                    
                    "       PIH.PRICEINDEX_ID," +
                    "       PIH.STARTDATE," +
                    "       PIH.PERCWASHLOG," +
                    "       PIH.PERCWASHCOG," +
                    "       PIH.PERCRENT," +
                    "       PIH.PERCSALES," +
                    "       PIH.PERCREPLACE," +
                    "       PIH.PERCWEIGHT," +
                    "       PIH.PERCEMBLEM," +
                    "       PIH.PERCREPAIR," +
                    "       PIH.PERCINSURANCE," +
                    "       PIH.PERCSPECIALCHARGE" +
                    "  FROM PRICEINDEX PI" +
                    "  LEFT OUTER JOIN (SELECT HISTORY.PRICEINDEX_ID," +
                    "                          HISTORY.STARTDATE," +
                    "                          HISTORY.PERCWASHLOG," +
                    "                          HISTORY.PERCWASHCOG," +
                    "                          HISTORY.PERCRENT," +
                    "                          HISTORY.PERCSALES," +
                    "                          HISTORY.PERCREPLACE," +
                    "                          HISTORY.PERCWEIGHT," +
                    "                          HISTORY.PERCEMBLEM," +
                    "                          HISTORY.PERCREPAIR," +
                    "                          HISTORY.PERCINSURANCE," +
                    "                          HISTORY.PERCSPECIALCHARGE" +
                    "                    FROM PRICEINDEXHISTORY HISTORY" +
                    "                    WHERE HISTORY.STARTDATE =" +
                    "                          (SELECT MAX(PIH1.STARTDATE)" +
                    "                             FROM PRICEINDEXHISTORY PIH1" +
                    "                            WHERE PIH1.PRICEINDEX_ID = HISTORY.PRICEINDEX_ID" +
                    "                              AND PIH1.STARTDATE <= ?)) PIH ON PIH.PRICEINDEX_ID = PI.PRICEINDEX_ID ";
            // A null result means no filter, so no WHERE is added and no criteria variables are
            // bound.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Today's date from the application clock fixes which history is active: with history
            // start dates on the 1st and the 15th of a month, a run on the 10th matches the row
            // starting on the 1st.
            Date dateActive = new Date(System.currentTimeMillis());
            stmt.setDate(1, dateActive);
            if (sqlWhere != null) {
                doBindVariables(2, stmt, sc);   //earlier first parameter is dateActive
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());
            long id;
            while (rs.next()) {
                id = rs.getLong(1);
                PriceIndex priceindex = new PriceIndex(id, rs.getString(2), rs.getString(3));             
                priceindex.setSystemUserID(rs.getLong(4));
                priceindex.setTimestamp(rs.getTimestamp(5));
                // Column 6 is the history ID from the joined side; it is NULL when the index has
                // no history in effect, and getLong then returns 0, so wasNull rather than the
                // value decides whether a history is built.
                id = rs.getLong(6);
                if (!rs.wasNull()) {
                    // History columns follow the five header columns and the history ID, so they
                    // start at 7.
                    int index = 7;
                    PriceIndexHistory priceindexhistory = new PriceIndexHistory(id, false);                       
                    priceindexhistory.setDate(rs.getDate(index++));
                    priceindexhistory.setPercWashLog(rs.getDouble(index++));
                    priceindexhistory.setPercWashCog(rs.getDouble(index++));
                    priceindexhistory.setPercRent(rs.getDouble(index++));
                    priceindexhistory.setPercSales(rs.getDouble(index++));
                    priceindexhistory.setPercReplace(rs.getDouble(index++));
                    priceindexhistory.setPercWeight(rs.getDouble(index++));
                    priceindexhistory.setPercEmblem(rs.getDouble(index++));
                    priceindexhistory.setPercRepair(rs.getDouble(index++));
                    priceindexhistory.setPercInsurance(rs.getDouble(index++));
                    priceindexhistory.setPercSpecialCharge(rs.getDouble(index++));                  
                    priceindex.setActivePriceIndexHistory(priceindexhistory);
                }
                al.add(priceindex);
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the list is returned as it stands, which
            // is null when the failure came before it was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Reads the history row in effect for one price index, picking the latest start date not after
     * the database's own current date (sysdate), whereas getCollection binds a date taken from the
     * application clock. Returns null when the index has no such row, or when a failure is passed
     * to the handler and the handler returns.
     */
    private PriceIndexHistory getActivePIH(long priceIndexID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PriceIndexHistory priceindexhistory = new PriceIndexHistory(priceIndexID);
        try {
            String sqlStatement = "select STARTDATE, PERCWASHLOG, PERCWASHCOG," +
                "       PERCRENT, PERCSALES, PERCREPLACE," +
                "       PERCWEIGHT, PERCEMBLEM, PERCREPAIR, PERCINSURANCE, PERCSPECIALCHARGE " +
                " from priceindexhistory pih, priceindex pi " +
                "   where pi.priceindex_id = ? and pih.priceindex_id = pi.priceindex_id " +
                "         and pih.startdate = (select max(pih1.startdate) " +
                "                               from priceindexhistory pih1 " +
                "                                 where pih1.priceindex_id = pih.priceindex_id " +
                "                                         and pih1.startdate <= sysdate) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, priceIndexID);
            rs = stmt.executeQuery();
            // No row means no history has started yet for this index.
            if (!rs.next()) {
                return null;
            }
            int index = 1;
            priceindexhistory.setDate(rs.getDate(index++));
            priceindexhistory.setPercWashLog(rs.getDouble(index++));
            priceindexhistory.setPercWashCog(rs.getDouble(index++));
            priceindexhistory.setPercRent(rs.getDouble(index++));
            priceindexhistory.setPercSales(rs.getDouble(index++));
            priceindexhistory.setPercReplace(rs.getDouble(index++));
            priceindexhistory.setPercWeight(rs.getDouble(index++));
            priceindexhistory.setPercEmblem(rs.getDouble(index++));
            priceindexhistory.setPercRepair(rs.getDouble(index++));
            priceindexhistory.setPercInsurance(rs.getDouble(index++));
            priceindexhistory.setPercSpecialCharge(rs.getDouble(index++));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return priceindexhistory;
    }
    
    @Override
    public void loadInfo(PreparedStatement stmt, PriceIndex priceindex) throws Exception {
        int index;
        ResultSet rs = null;
        try {
            index = 1;
            stmt.setLong(index, priceindex.getID());            
            rs = stmt.executeQuery();
            if (rs.next()) {
                index = 2;
                priceindex.setCode(rs.getString(index++));
                priceindex.setDescription(rs.getString(index++));
                priceindex.setSystemUserID(rs.getLong(index++));
                priceindex.setTimestamp(rs.getTimestamp(index++));
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed here; the statement was passed in by the caller and
            // stays open.
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(PriceIndex priceindex) throws ServerArchipelException {
        priceindex.setAllPriceIndexHistory(genericLoadAll(priceindex.getID(), PriceIndexHistory.class));
        priceindex.setActivePriceIndexHistory(getActivePIH(priceindex.getID()));
    }


    /**
     * Binds and runs the insert or update for the header row. On create it fetches the next
     * PRICEINDEX ID, stores it on the object and binds it first, so the insert gets ID, code,
     * description, user and timestamp at positions 1 to 5. On update the same four values after
     * the ID go to 1 to 4 and the ID goes to 5 for the WHERE. The timestamp is always the current
     * time and the user is the one passed in. Returns the new ID on create and 0 on update.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        PriceIndex priceindex = (PriceIndex) po;
        
        if (createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "PRICEINDEX");
            } catch (Exception ex) {
                // Any failure while fetching the ID surfaces as an SQLException carrying the
                // localized message from the resource bundle.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            priceindex.setID(id);
            stmt.setLong(1, priceindex.getID() );
            index += 1;
        }
        stmt.setString(index++, priceindex.getCode());
        stmt.setString(index++, priceindex.getDescription());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matched no row means no index has this ID; it is raised with the
        // NO_DATA_FOUND code.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    protected void actionsAfterStorePO(PriceIndex priceindex) throws ServerArchipelException {
        genericStoreAll(priceindex.getID(), priceindex.getAllPriceIndexHistory());
    }

    @Override
    protected void actionsAfterCreatePO(PriceIndex priceindex) throws ServerArchipelException {
        ArrayList priceIndexHist = priceindex.getAllPriceIndexHistory();
        if (priceIndexHist != null && !priceIndexHist.isEmpty()) {
            Iterator iterator = priceIndexHist.iterator();
            while (iterator.hasNext()) {
                PriceIndexHistory priceIndexHistory = (PriceIndexHistory) iterator.next();
                if (priceIndexHistory.getDbFlag() == 'X') {
                    priceIndexHistory.setDbFlag('I');
                }
            }
        }
        genericStoreAll(priceindex.getID(), priceindex.getAllPriceIndexHistory());
    }

    @Override
    public long create(PreparedStatement stmt, PriceIndex po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, PriceIndex po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Creation takes the same follow-up as storing, so here the history list is written without
     * the flag change done in actionsAfterCreatePO.
     */
    protected void actionsAfterCreate(PersistentObject po) throws ServerArchipelException {
        actionsAfterStore(po);
    }

    protected void actionsAfterStore(PersistentObject po) throws ServerArchipelException {
        PriceIndex obj = (PriceIndex)po;
        genericStoreAll(obj.getID(), obj.getAllPriceIndexHistory());
    }

    private static String getSQLSelectAll() {
        return "select PRICEINDEX_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from PRICEINDEX ";
    }

    /**
     * Columns are in the order loadInfo reads them, with the ID first.
     */
    private static String getSQLSelectOneRecord() {
        return  "select PRICEINDEX_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from PRICEINDEX " +
                "where PRICEINDEX_ID = ?";
    }

    private static String getSQLInsert() {
        return "insert into PRICEINDEX " +
               "(PRICEINDEX_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) " +
               "values ( " + getParams(5) +
               " )";
    }

    /**
     * The ID is the last parameter, which is why createOrStore binds it after the other four
     * values on update.
     */
    private static String getSQLUpdate() {
        return "update PRICEINDEX " +
               "set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
               " where PRICEINDEX_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from PRICEINDEX where PRICEINDEX_ID = ? ";
    }

    /**
     * Reads the user and timestamp back while FOR UPDATE locks the row.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from PRICEINDEX " +
               "where PRICEINDEX_ID = ? for update ";
    }    
}
