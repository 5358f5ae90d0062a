/*
 * Reads and writes web menu groups in the WEBMENUGROUP table over the current transaction's JDBC
 * connection, with their per-language descriptions handled by a DescriptionObjectPDHelper bound to
 * WEBMENUGROUP_DESC and their child menu dialogs reached through the inherited generic load and
 * store methods. The SQL text comes from static builders, which are passed to the superclass
 * constructor and also copied into inherited statement fields. Each read maps columns 2 to 7 of
 * the same select shape onto a WebMenuGroup, and each write binds parameters in the order of the
 * insert or update text. Reordering of groups or dialogs is done in two passes, first shifting
 * every sequence number up by 1000 and then back down.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOSequence;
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
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDWebMenuGroup extends PDPOSequence<WebMenuGroup> implements IPDWebMenuGroup {

    /**
     * Description helper shared by every read and write here; it is bound to the description table
     * in initialize, so it must not be used before that runs.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDWebMenuGroup(DescriptionObjectPDHelper pdDescriptionObject) {
        // The SQL builders are static because the superclass constructor needs the text before
        // this instance exists.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        this.pdDescriptionObject = pdDescriptionObject;
        // The same statements are also assigned to the inherited fields, with LOAD set to the
        // single-row select by ID and LOCK_AND_GET_UPD_INFO set to the row-locking select.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @PostConstruct
    public void initialize() {
        // Runs once after injection, so the helper is tied to WEBMENUGROUP_DESC before any load or
        // store asks it for descriptions.
        pdDescriptionObject.initialize("WEBMENUGROUP_DESC");
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        WebMenuGroup webmenugroup;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement.concat(" ORDER BY SEQUENCENUMBER ASC");
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only a driver hint, used here as the starting capacity and not as
            // the row count.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 is the ID, already read, so the index is moved to 2 before mapping: 2
                // sequence, 3 factory description, 4 active, 5 remark, 6 user, 7 timestamp.
                int index = 1;
                index++;
                webmenugroup = new WebMenuGroup(id);
                webmenugroup.setSequenceNumber(rs.getShort(index++));
                webmenugroup.setFactoryDescription(rs.getString(index++));
                // ACTIVE holds "Y" or "N"; any other value, including null, maps to inactive.
                webmenugroup.setActive("Y".equals(rs.getString(index++)));
                webmenugroup.setRemark(rs.getString(index++));
                webmenugroup.setSystemUserID(rs.getLong(index++));
                webmenugroup.setTimestamp(rs.getTimestamp(index++));
                // Descriptions are loaded with one extra call per row, so a result of N groups
                // costs N description lookups.
                webmenugroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(webmenugroup.getID()));
                al.add(webmenugroup);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, WebMenuGroup webmenugroup) throws Exception {
        int index = 1;
        stmt.setLong(1, webmenugroup.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            index = 2;
            webmenugroup.setSequenceNumber(rs.getShort(index++));
            webmenugroup.setFactoryDescription(rs.getString(index++));
            webmenugroup.setActive("Y".equals(rs.getString(index++)));
            webmenugroup.setRemark(rs.getString(index++));
            webmenugroup.setSystemUserID(rs.getLong(index++));
            webmenugroup.setTimestamp(rs.getTimestamp(index++));
            webmenugroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(webmenugroup.getID()));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void load(WebMenuGroup obj) throws ServerArchipelException {
        // Delegates to the inherited loadInfo overload with the flag set to true.
        loadInfo(obj, true);
    }

    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("webMenuGroup", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);
        return genericGetAll(sc, WebMenuDialog.class);
    }

    @Override
    protected long getParentID(PersistentObject po) {
        // Menu groups have no parent record, so -1 is returned for every object.
        return -1;
    }

    @Override
    public WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException {
        int index = 1;
        WebMenuGroup webmenugroup = new WebMenuGroup(webMenuGroupID);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = Transaction.getConnection().prepareStatement(getSQLSelectOneRecord());
            stmt.setLong(1, webmenugroup.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            index = 2;
            webmenugroup.setSequenceNumber(rs.getShort(index++));
            webmenugroup.setFactoryDescription(rs.getString(index++));
            webmenugroup.setActive("Y".equals(rs.getString(index++)));
            webmenugroup.setRemark(rs.getString(index++));
            webmenugroup.setSystemUserID(rs.getLong(index++));
            webmenugroup.setTimestamp(rs.getTimestamp(index++));
            webmenugroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(webmenugroup.getID()));
            webmenugroup.setAllMenuDialogs(loadAll(webmenugroup.getID()));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return webmenugroup;
    }

    /**
     * Binds either the insert or the update text. Create uses 1 ID, 2 sequence, 3 factory
     * description, 4 active, 5 remark, 6 user, 7 timestamp. Store starts at 1 with the sequence
     * and binds the ID last, at 7. Descriptions are written after the row. It returns the new ID
     * on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0L;
        int index = 1;
        WebMenuGroup webmenugroup = (WebMenuGroup) po;
        if (createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "WEBMENUGROUP");
            } catch (Exception ex) {
                // Any failure while fetching the next ID becomes an SQLException carrying the
                // localized message.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is written back to the object so that the description store below and the
            // caller see the new key.
            webmenugroup.setID(id);
            stmt.setLong(1, webmenugroup.getID());
            index++;
        }
        if (createOperation) {
            // On create the caller's sequence number is ignored and the next value of
            // SEQ_WEBMENUGROUP is used, narrowed to short.
            stmt.setShort(index++, (short) getSequenceNextVal(Transaction.getConnection(), "SEQ_WEBMENUGROUP"));
        } else {
            stmt.setShort(index++, webmenugroup.getSequenceNumber());
        }
        stmt.setString(index++, webmenugroup.getFactoryDescription());
        stmt.setString(index++, webmenugroup.isActive() ? "Y" : "N");
        stmt.setString(index++, webmenugroup.getRemark());
        stmt.setLong(index++, sysUserID);
        // The timestamp is the server's current time, not a value taken from the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // Zero rows on an update means the ID no longer exists; on create the row count is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        pdDescriptionObject.storeDescriptions(webmenugroup.getID(), sysUserID, webmenugroup.getAllDescriptions());
        return id;
    }

    @Override
    public void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException {
        int index = 1;
        WebMenuGroup webmenugroup = (WebMenuGroup) po;
        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        try {
            stmt = Transaction.getConnection().prepareStatement(getSQLUpdate());
            stmt.setShort(index++, webmenugroup.getSequenceNumber());
            stmt.setString(index++, webmenugroup.getFactoryDescription());
            stmt.setString(index++, webmenugroup.isActive() ? "Y" : "N");
            stmt.setString(index++, webmenugroup.getRemark());
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, po.getID());
            int rows = stmt.executeUpdate();
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            pdDescriptionObject.storeDescriptions(webmenugroup.getID(), getSysUserID(), webmenugroup.getAllDescriptions());
            if (!updateSequences) {
                genericStoreAll(webmenugroup.getID(), webmenugroup.getAllMenuDialogs());
            } else {
                Iterator it = webmenugroup.getAllMenuDialogs().iterator();
                WebMenuDialog webMenuDialog = null;
                // First pass: each dialog gets its target number plus 1000. Example: dialogs that
                // hold 2 and 1 but want 1 and 2 become 1001 and 1002, so while their current
                // numbers stay below 1000 no dialog takes another's final number mid-update.
                stmt1 = Transaction.getConnection().prepareStatement("update WEBMENUDIALOG set SEQUENCENUMBER = ? where WEBMENUDIALOG_ID = ? ");
                while (it.hasNext()) {
                    webMenuDialog = (WebMenuDialog) it.next();
                    // The sum is narrowed to short, so targets above 31767 wrap around.
                    stmt1.setShort(1, (short) (webMenuDialog.getSequenceNumber() + 1000));
                    stmt1.setLong(2, webMenuDialog.getID());
                    rows = stmt1.executeUpdate();
                    // A dialog ID that matches no row stops the update with NO_DATA_FOUND after
                    // its statements are closed.
                    if (rows == 0) {
                        DbUtils.close(stmt);
                        if (stmt1 != null) {
                            stmt1.close();
                        }
                        if (stmt2 != null) {
                            stmt2.close();
                        }
                        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
                    }
                }
                it = webmenugroup.getAllMenuDialogs().iterator();
                // Second pass subtracts 1000 from every listed dialog (1001 and 1002 become 1 and
                // 2) and stamps the user and time. It relies on the first pass having touched
                // exactly the same dialogs.
                stmt2 = Transaction.getConnection().prepareStatement("update WEBMENUDIALOG set SEQUENCENUMBER = SEQUENCENUMBER - ?, "
                        + "\tSYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBMENUDIALOG_ID = ? ");
                while (it.hasNext()) {
                    webMenuDialog = (WebMenuDialog) it.next();
                    stmt2.setShort(1, (short) 1000);
                    stmt2.setLong(2, getSysUserID());
                    stmt2.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    stmt2.setLong(4, webMenuDialog.getID());
                    rows = stmt2.executeUpdate();
                    if (rows == 0) {
                        DbUtils.close(stmt);
                        if (stmt1 != null) {
                            stmt1.close();
                        }
                        if (stmt2 != null) {
                            stmt2.close();
                        }
                        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Close failures are passed to the handler as well, so a failed close goes through the
            // same path as a failed update.
            try {
                DbUtils.close(stmt);
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (stmt2 != null) {
                    stmt2.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void updateAllWebMenuGroupsSequences(List webMenuGroups) throws ServerArchipelException {
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        try {
            stmt = Transaction.getConnection().prepareStatement("update WEBMENUGROUP set SEQUENCENUMBER = ? where WEBMENUGROUP_ID = ? ");
            stmt2 = Transaction.getConnection().prepareStatement("update WEBMENUGROUP set SEQUENCENUMBER = SEQUENCENUMBER - ?, "
                    + "SYSTEMUSER_ID = ?,TIMESTAMP = ? where WEBMENUGROUP_ID = ? ");
            Iterator it = webMenuGroups.iterator();
            WebMenuGroup webMenuGroup = null;
            while (it.hasNext()) {
                webMenuGroup = (WebMenuGroup) it.next();
                stmt.setShort(1, (short) (webMenuGroup.getSequenceNumber() + 1000));
                stmt.setLong(2, webMenuGroup.getID());
                int rows = stmt.executeUpdate();
                if (rows == 0) {
                    DbUtils.close(stmt);
                    if (stmt2 != null) {
                        stmt2.close();
                    }
                    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
                }
            }
            it = webMenuGroups.iterator();
            while (it.hasNext()) {
                webMenuGroup = (WebMenuGroup) it.next();
                stmt2.setShort(1, (short) 1000);
                stmt2.setLong(2, getSysUserID());
                stmt2.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                stmt2.setLong(4, webMenuGroup.getID());
                int rows = stmt2.executeUpdate();
                if (rows == 0) {
                    DbUtils.close(stmt);
                    if (stmt2 != null) {
                        stmt2.close();
                    }
                    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
                if (stmt2 != null) {
                    stmt2.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public long create(PreparedStatement stmt, WebMenuGroup po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    @Deprecated
    public long create(PreparedStatement stmt, long parentID, WebMenuGroup po, long sysUserID) throws Exception {
        // The parent ID is ignored because groups have no parent.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, WebMenuGroup po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        WebMenuGroup webMenuGroup = (WebMenuGroup) po;
        return getResourceBundle().getString("WebMenuGroup") + " " + webMenuGroup.getID();
    }

    private static String getSQLSelectAll() {
        // "where 0=0" lets getCollection append criteria with a plain " AND ".
        return "select WEBMENUGROUP_ID, SEQUENCENUMBER, FACTORYDESCRIPTION, ACTIVE, REMARK, SYSTEMUSER_ID, TIMESTAMP from WEBMENUGROUP where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return "select WEBMENUGROUP_ID, SEQUENCENUMBER, FACTORYDESCRIPTION, ACTIVE, REMARK, SYSTEMUSER_ID, TIMESTAMP from WEBMENUGROUP where WEBMENUGROUP_ID = ?";
    }

    private static String getSQLInsert() {
        // getParams(7) supplies the seven placeholders; the column order must match the create
        // layout in createOrStore.
        return "insert into WEBMENUGROUP (WEBMENUGROUP_ID, SEQUENCENUMBER, FACTORYDESCRIPTION, ACTIVE, REMARK, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(7) + " )";
    }

    private static String getSQLUpdate() {
        // The parameter order here is what createOrStore and updateWebMenuGroup bind against, with
        // the ID at 7.
        return "update WEBMENUGROUP set SEQUENCENUMBER = ?, FACTORYDESCRIPTION = ?, ACTIVE = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where WEBMENUGROUP_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from WEBMENUGROUP where WEBMENUGROUP_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // The "for update" select locks the row and returns the user and timestamp of its last
        // change.
        return "select SYSTEMUSER_ID, TIMESTAMP from WEBMENUGROUP where WEBMENUGROUP_ID = ? for update ";
    }

    private static String getSQLInsertDesc() {
        return "insert into WEBMENUGROUP_DESC (WEBMENUGROUP_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(5) + " )";
    }

    private static String getSQLUpdateDesc() {
        return "update WEBMENUGROUP_DESC set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where WEBMENUGROUP_ID = ? ";
    }

    private static String getSQLDeleteDesc() {
        return "delete from WEBMENUGROUP_DESC where WEBMENUGROUP_ID = ? ";
    }

    private static String getSQLSelectOneRecordDesc() {
        return "select WEBMENUGROUP_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from WEBMENUGROUP_DESC where WEBMENUGROUP_ID = ?";
    }

    @Override
    protected void store(PreparedStatement stmt, long parentID, WebMenuGroup po, long sysUserID) throws Exception {
        store(stmt, po, sysUserID);
    }
}
