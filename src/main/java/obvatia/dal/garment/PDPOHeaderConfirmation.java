/*
 * Reads and writes purchase order header confirmations in the POHEADERCONFIRMATION table through
 * JDBC. The constructor passes the insert, update and delete SQL to the PDPOChild base class.
 * loadAll and load read rows by column position. createOrStore binds values in the same column
 * order that the insert and update statements list. createConfirmationForPO builds a confirmation
 * from a purchase order and the session user. getConfirmationForPOH finds a header's confirmation
 * ID and then fills the object through load. Connections come from Transaction, and exceptions are
 * routed to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.POHeaderConfirmation;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPOHeaderConfirmation 
                     extends PDPOChild<obvatia.bl.garment.POHeaderConfirmation> 
                     implements IPDPOHeaderConfirmation
{
    public PDPOHeaderConfirmation()
    {
        // Static builders are used because instance methods cannot be called before the super
        // constructor has run.
        super(getSQLInsert(),getSQLUpdate(),getSQLDelete());
    } // PDPOHeaderConfirmation()

    /**
     * Load data from the persistent storage for all POHeaderConfirmation related to the parent
     * For the table POHeaderConfirmation
     *
     * @param parentID PurchaseOrderHeader ID
     */
    @Override
    public ArrayList<POHeaderConfirmation> loadAll(long parentID)
                                           throws ServerArchipelException
    {
        // The connection belongs to the current Transaction, so the finally block closes only the
        // result set and statement, never the connection.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        // Stays null if the query fails before the list is created; a query that runs but matches
        // no rows yields an empty list instead.
        ArrayList<POHeaderConfirmation> al = null;

        try
        {
            String loadAll = getSQLSelectAll();
                      stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1,parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<>();

            while ( rs.next() ) {
                // Column 1 is the confirmation ID; after the increment below, index is 2, so reads
                // start at PURCHASEORDERHEADER_ID.
                long id = rs.getLong(1);
                int index = 1;
                index++;

                POHeaderConfirmation poheaderconfirmation = new POHeaderConfirmation(id);
                // Only the header's key is set here; the PurchaseOrderHeader is a shell holding
                // just that ID, not a loaded record.
                poheaderconfirmation.setPurchaseOrderHeader(new PurchaseOrderHeader(rs.getLong(index++)));//retrieve PurchaseOrderHeader
                // Read as a java.sql.Date, matching the setDate used when the value is written in
                // createOrStore.
                poheaderconfirmation.setConfirmationTimestamp(rs.getDate(index++));
                poheaderconfirmation.setConfirmationUserID(rs.getLong(index++));
                poheaderconfirmation.setConfirmedDeliveryDate(rs.getDate(index++));
                poheaderconfirmation.setSystemUserID(rs.getLong(index++));
                // The audit TIMESTAMP keeps full time, as written by createOrStore from the server
                // clock.
                poheaderconfirmation.setTimestamp(rs.getTimestamp(index++));
                al.add(poheaderconfirmation);
            }
        }
        catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                DbUtils.close(rs);

                if(stmtLoadAll != null)  stmtLoadAll.close();
            }
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }//loadAll()

    /**
     * Loads from the persistent storage
     * @param poheaderconfirmation
     */
    @Override
    public void load(POHeaderConfirmation poheaderconfirmation)
                    throws ServerArchipelException
    {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String sqlStatement = getSQLSelectOneRecord();
                             stmt = con.prepareStatement(sqlStatement);
            // Binds the object's existing ID to the where clause; the object must already carry
            // its key.
            stmt.setLong(1,poheaderconfirmation.getID());
            index++;

            rs = stmt.executeQuery();
            // A missing row becomes an SQLException tagged NO_DATA_FOUND, which the catch below
            // passes to the handler.
            if (!rs.next()) {
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reset to 2 so column 1, the ID already on the object, is skipped; the remaining
            // reads follow the select's column order.
            index = 2;
            poheaderconfirmation.setPurchaseOrderHeader(new PurchaseOrderHeader(rs.getLong(index++)));
            poheaderconfirmation.setConfirmationTimestamp(rs.getDate(index++));
            poheaderconfirmation.setConfirmationUserID(rs.getLong(index++));
            poheaderconfirmation.setConfirmedDeliveryDate(rs.getDate(index++));
            poheaderconfirmation.setSystemUserID(rs.getLong(index++));
            poheaderconfirmation.setTimestamp(rs.getTimestamp(index++));
        }
       catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                DbUtils.close(rs,stmt);
            }
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return ;
    }//load()

    /**
     * Create or store data to persistent storage
     * @param stmt
     * @param poheaderconfirmation
     * @param sysUserID
     * @param createOperation
     * @return long
     * @throws SQLException
     */
    public  long createOrStore(PreparedStatement stmt,
                               POHeaderConfirmation poheaderconfirmation,
                               long sysUserID,
                               boolean createOperation)
                               throws SQLException
    {
        // Stays 0 for updates, so store callers never get a generated key.
        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                // A new key is drawn for the table; any failure is replaced by a localized "fail
                // to get next ID" message.
                id=getTableNextID(Transaction.getConnection(), "POHEADERCONFIRMATION");
            }
            catch(Exception ex){
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new ID is written onto the object before binding, so the caller's object carries
            // the generated key afterwards.
            poheaderconfirmation.setID(id);
            // The insert's first placeholder is the ID, so index moves to 2; for an update, index
            // stays at 1 and the ID is bound last.
            stmt.setLong(1,poheaderconfirmation.getID());
            index++;
        }

        // Requires a linked header, since its ID is read here. On insert, parameters 2 through 7
        // take header ID through timestamp; on update, the same values fill parameters 1 through
        // 6.
        stmt.setLong(index++,poheaderconfirmation.getPurchaseOrderHeader().getID());
        stmt.setDate(index++, poheaderconfirmation.getConfirmationTimestamp());
        stmt.setLong(index++,poheaderconfirmation.getConfirmationUserID());
        stmt.setDate(index++, poheaderconfirmation.getConfirmedDeliveryDate());
        // The system user comes from the sysUserID argument, not the object, and the TIMESTAMP is
        // the current server time at write.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            // The update's where clause takes the ID as parameter 7, after the six set columns.
            stmt.setLong(index++,poheaderconfirmation.getID());
        }

        int rows = stmt.executeUpdate();

        // An update touching zero rows means the record no longer exists; insert results are not
        // checked.
        if (!createOperation && rows==0) {
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }


    /**
     * @param stmt
     * @param parentID
     * @param poheaderconfirmation
     * @param sysUserID
     * @throws SQLException
     */
    @Override
    public long create(PreparedStatement stmt,
                       long parentID,
                       POHeaderConfirmation poheaderconfirmation,
                       long sysUserID)
                       throws SQLException
    {
        // parentID is not used; the link to the header comes from the object's own
        // PurchaseOrderHeader.
        return createOrStore(stmt,poheaderconfirmation,sysUserID,true);
    }//create()


    /**
     * @param stmt
     * @param parentID
     * @param poheaderconfirmation
     * @param sysUserID
     * @throws SQLException
     */
    @Override
    public void store(PreparedStatement stmt,
                      long parentID,
                      POHeaderConfirmation poheaderconfirmation,
                      long sysUserID)
                      throws SQLException
    {
        // Same binding path as create, but with the ID in the where clause and no new key drawn.
        createOrStore(stmt,poheaderconfirmation,sysUserID,false);
        return;
    }//store()

    /**
     * getParentID
     * @param po
     */
    @Override
    public long getParentID(PersistentObject po)
    {
        POHeaderConfirmation poheaderconfirmation = (POHeaderConfirmation) po;
        return -1;
    }

    /**
     * getErrorMessage
     * @param po
     */
    @Override
    public String getErrorMessage(PersistentObject po)
    {
        POHeaderConfirmation poheaderconfirmation = (POHeaderConfirmation) po;
        // The object's toString serves as the error text.
        return poheaderconfirmation.toString();
    }

    /**
     * getSQLSelectAll
     */
    private static String getSQLSelectAll() {
        // The column order here fixes the positions read in loadAll; reordering columns would
        // shift every getter.
        return " select POHEADERCONFIRMATION_ID, PURCHASEORDERHEADER_ID, CONFIRMATIONTIMESTAMP, CONFIRMATIONUSER_ID, CONFIRMEDDELIVERYDATE, SYSTEMUSER_ID, TIMESTAMP "+
               " from POHEADERCONFIRMATION "+
               " where PURCHASEORDERHEADER_ID = ? ";
    }

    /**
     * getSQLSelectOneRecord
     */
    private static String getSQLSelectOneRecord() {
        return " select POHEADERCONFIRMATION_ID, PURCHASEORDERHEADER_ID, CONFIRMATIONTIMESTAMP, CONFIRMATIONUSER_ID, CONFIRMEDDELIVERYDATE, SYSTEMUSER_ID, TIMESTAMP "+
               " from POHEADERCONFIRMATION "+
               " where POHEADERCONFIRMATION_ID = ? ";
    }

    /**
     * getSQLInsert
     */
    private static String getSQLInsert() {
        // getParams(7) supplies the values list for the seven listed columns, which createOrStore
        // binds in this order.
        return " insert into POHEADERCONFIRMATION "+
               " (POHEADERCONFIRMATION_ID, PURCHASEORDERHEADER_ID, CONFIRMATIONTIMESTAMP, CONFIRMATIONUSER_ID, CONFIRMEDDELIVERYDATE, SYSTEMUSER_ID, TIMESTAMP ) "+
               " values ( " + getParams(7) + " )";
    }

    /**
     * getSQLUpdate
     */
    private static String getSQLUpdate() {
        // Six set columns followed by the ID in the where clause give seven parameters, the same
        // count as the insert.
        return " update POHEADERCONFIRMATION "+
               " set  PURCHASEORDERHEADER_ID = ?, CONFIRMATIONTIMESTAMP = ?, CONFIRMATIONUSER_ID = ?, CONFIRMEDDELIVERYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
                " where POHEADERCONFIRMATION_ID = ? ";
    }

    /**
     * getSQLDelete
     */
    private static String getSQLDelete() {
        // Binds only the confirmation ID; no binding for it appears in this class.
        return " delete from POHEADERCONFIRMATION where POHEADERCONFIRMATION_ID = ? ";
    }

    /**
     * getLockAndGetUpdateInfo
     */
    private static String getLockAndGetUpdateInfo() {
        // The select with for update locks the row and returns its last writer and audit
        // timestamp.
        return " select SYSTEMUSER_ID, TIMESTAMP from POHEADERCONFIRMATION where POHEADERCONFIRMATION_ID = ? for update ";
    }//getLockAndGetUpdateInfo()

    @Override
    public void createConfirmationForPO(PurchaseOrderHeader po) throws ServerArchipelException {
        POHeaderConfirmation pohc = new POHeaderConfirmation();
        pohc.setPurchaseOrderHeader(po);
        // The confirmation time is the current date, and the confirming user is taken from the
        // session's system user profile.
        pohc.setConfirmationTimestamp(new Date(System.currentTimeMillis()));
        pohc.setConfirmationUserID(getSession().getSysUserProfile().getID());
        // The confirmed delivery date is copied from the purchase order's confirm date, so that
        // date must be set before calling.
        pohc.setConfirmedDeliveryDate(po.getConfirmDate());
        // Persists through the inherited single-argument create; the ID is assigned there by the
        // path through createOrStore.
        create(pohc);
    }

    @Override
    public POHeaderConfirmation getConfirmationForPOH(long pohID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // Selects only IDs for the header. If several confirmations exist, only the first
            // returned row is used, in whatever order the database returns them.
            String sqlStatement = "SELECT POHC.POHEADERCONFIRMATION_ID\n" +
                    "  FROM POHEADERCONFIRMATION POHC\n" +
                    " WHERE POHC.PURCHASEORDERHEADER_ID = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,pohID);
            rs = stmt.executeQuery();
            if(rs.next()){
                POHeaderConfirmation line = new POHeaderConfirmation(rs.getLong(1));
                // A second query through load fills the remaining fields; load raises
                // NO_DATA_FOUND if the row vanished in between.
                load(line);
                return line;
            }else{
                return null;
            }

        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Returns null after the handler runs, so callers cannot tell "no confirmation" from a
            // handled failure by the return value alone.
            return null;
        }
        finally {
            DbUtils.close(rs,stmt);
        }
    }
}//PDPOHeaderConfirmation
