/*
 * Persists links between an employee function and a dialog in table EMPLOYEEFUNCTIONDIALOG, keyed
 * by the pair EMPLOYEEFUNCTION_ID and DIALOG_ID, with SELECTABLE stored as "Y" or "N".
 * getCollection joins DIALOGS and keeps only rows whose dialog appears in the list licensed for
 * the current business unit's plant. A new employee function can be seeded from a template:
 * getDialogIDsForNewEmployeeFunction finds the lowest-ID other function with any dialog links, and
 * fillDialogsPerEmployeeFunctionTable inserts those links while getDialogsForNewEmployeeFunction
 * only builds them in memory.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDEmployeeFunctionDialogs extends PersistenceDelegate<EmployeeFunctionDialogs> implements IPDEmployeeFunctionDialogs {
    public PDEmployeeFunctionDialogs() {
        // Insert order is function, dialog, selectable, user, timestamp; update, load and remove
        // all put the two key columns last, which createOrStore and loadInfo rely on.
        CREATE =
                "insert into EMPLOYEEFUNCTIONDIALOG " +
                        "(EMPLOYEEFUNCTION_ID, DIALOG_ID, SELECTABLE, " +
                        "systemuser_id, timestamp) " +
                        "values (" + getParams(5) + ")";

        STORE = "update EMPLOYEEFUNCTIONDIALOG " +
                "set SELECTABLE = ?, systemuser_id = ?, timestamp = ? " +
                "where EMPLOYEEFUNCTION_ID = ? and DIALOG_ID = ? ";

        LOAD = "select EMPLOYEEFUNCTION_ID, DIALOG_ID, SELECTABLE, " +
                "systemuser_id, timestamp from EMPLOYEEFUNCTIONDIALOG " +
                "where EMPLOYEEFUNCTION_ID = ? and DIALOG_ID = ? ";

        REMOVE = "delete from EMPLOYEEFUNCTIONDIALOG " +
                "where EMPLOYEEFUNCTION_ID = ? and DIALOG_ID = ?";
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // The join with DIALOGS lets criteria use the DIALOGS.CODE and DIALOGS.DIALOG_ID
            // columns mapped in getDBColumnByProperty.
            String sqlStatement =
                    "SELECT EMPLOYEEFUNCTIONDIALOG.EMPLOYEEFUNCTION_ID, " +
                            "EMPLOYEEFUNCTIONDIALOG.DIALOG_ID, " +
                            " EMPLOYEEFUNCTIONDIALOG.SELECTABLE, " +
                            " EMPLOYEEFUNCTIONDIALOG.SYSTEMUSER_ID, " +
                            "EMPLOYEEFUNCTIONDIALOG.TIMESTAMP " +
                            " FROM EMPLOYEEFUNCTIONDIALOG, DIALOGS " +
                            " WHERE EMPLOYEEFUNCTIONDIALOG.DIALOG_ID = DIALOGS.DIALOG_ID ";

            //build where xlause according criteria
            String sqlWhere = getSQLWhere(sc);

            // build final sqlStatement
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);


            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            // The licensed list is fetched once per call, before the row loop, for the plant of
            // the session's current business unit.
            List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(getSession().getCurrentBusinessUnit().getPlant().getID());

            EmployeeFunctionDialogs efd = null;
            int idx = -1;

            while (rs.next()) {
                idx = 1;
                efd = new EmployeeFunctionDialogs();

                efd.setEmployeeFunction(new EmployeeFunction(rs.getLong(idx++)));

                efd.setDialogs(new Dialogs(rs.getLong(idx++)));

                // A linear scan per row; a row whose dialog ID is not in the licensed list is
                // dropped and its remaining columns are never read.
                boolean bIsLicensed = false;
                Iterator it = licensedDialogs.iterator();

                Dialogs d;
                while (it.hasNext()) {
                    d = (Dialogs) it.next();
                    if (d.getID() == efd.getDialogs().getID()) {
                        bIsLicensed = true;
                        break;
                    }
                }

                if (bIsLicensed) {
                    // Dialog details are loaded only for kept rows, avoiding lookups for
                    // unlicensed dialogs.
                    genericLoadInfo(efd.getDialogs());
                    // Only "Y" gives true; "N", any other text or NULL gives false, and the
                    // constant-first equals avoids a null dereference.
                    efd.setSelectable("Y".equals(rs.getString(idx++)));
                    efd.setSystemUserID(rs.getLong(idx++));
                    efd.setTimestamp(rs.getTimestamp(idx++));
                    al.add(efd);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, EmployeeFunctionDialogs efd) throws Exception {

        int idx = 1;

        // Key values are bound before the try, so a failure here happens before any result set
        // exists.
        stmt.setLong(idx++, efd.getEmployeeFunction().getID());
        stmt.setLong(idx++, efd.getDialogs().getID());

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery();

            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            else {
                // Columns 1 and 2 are the key already on the object, so reading resumes at column
                // 3.
                idx = 3;
                efd.setSelectable("Y".equals(rs.getString(idx++)));
                efd.setSystemUserID(rs.getLong(idx++));
                efd.setTimestamp(rs.getTimestamp(idx++));
            }
        } finally {
            DbUtils.close(rs);
        }


    }

    @Override
    public void loadDetails(EmployeeFunctionDialogs efd) throws ServerArchipelException {
        genericLoadInfo(efd.getDialogs());
    }

    /**
     * Create binds function, dialog, selectable, user, timestamp at 1 to 5; store binds
     * selectable, user, timestamp at 1 to 3 and the key at 4 and 5. The return value is always 0
     * since no generated ID exists for this composite key.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        long id = 0;

        EmployeeFunctionDialogs efd = (EmployeeFunctionDialogs) po;
        int idx = 1;

        if (createOperation) {
            stmt.setLong(idx++, efd.getEmployeeFunction().getID());
            stmt.setLong(idx++, efd.getDialogs().getID());
        }
        // The boolean is written as "Y" or "N", the same encoding the readers decode.
        stmt.setString(idx++, efd.isSelectable() ? "Y" : "N");
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(idx++, efd.getEmployeeFunction().getID());
            stmt.setLong(idx++, efd.getDialogs().getID());

        }

        int rows = stmt.executeUpdate();
        // An update matching no row raises NO_DATA_FOUND; the insert row count is not checked.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }

    public long create(PreparedStatement stmt, EmployeeFunctionDialogs po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);

    }

    @Override
    public void store(PreparedStatement stmt, EmployeeFunctionDialogs po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * DIALOGCODE and DIALOG_ID map to DIALOGS columns, which only getCollection's join makes
     * available; unknown names raise IllegalArgumentException.
     */
    public String getDBColumnByProperty(String property) {
        if (property.equals("EMPLOYEEFUNCTION_ID"))
            return "EMPLOYEEFUNCTIONDIALOG.EMPLOYEEFUNCTION_ID";
        if (property.equals("SELECTABLE"))
            return "EMPLOYEEFUNCTIONDIALOG.SELECTABLE";
        if (property.equals("DIALOGCODE"))
            return "DIALOGS.CODE";
        if (property.equals("DIALOG_ID"))
            return "DIALOGS.DIALOG_ID";
        throw new IllegalArgumentException("Wrong property : " + property + " in class PDEmployeeFunctionDialogs");
    }

    @Override
    public void fillDialogsPerEmployeeFunctionTable(long employeeFunctionID) throws ServerArchipelException {

        // Returns without inserting anything when no template function exists or it has no
        // dialogs.
        ArrayList dialogs = getDialogIDsForNewEmployeeFunction(employeeFunctionID);

        if (dialogs != null && !dialogs.isEmpty()) {

            Iterator it = dialogs.iterator();

            long id = -1;
            EmployeeFunctionDialogs efd = null;

            while (it.hasNext()) {

                id = ((Long) it.next()).longValue();
                efd = new EmployeeFunctionDialogs();

                efd.setEmployeeFunction(new EmployeeFunction(employeeFunctionID));
                efd.setDialogs(new Dialogs(id));
                efd.setSelectable(true);

                try {
                    // A duplicate-key failure is ignored so an existing link is skipped and the
                    // loop continues, letting the fill run again for the same function.
                    create(efd, false);
                } catch (UniqueConstrainedException e) {
                }
            }
        }
    }

    @Override
    public ArrayList getDialogsForNewEmployeeFunction(long employeeFunctionID) throws ServerArchipelException {

        // Builds unsaved link objects, each marked selectable and carrying its loaded dialog info.
        ArrayList dialogs = getDialogIDsForNewEmployeeFunction(employeeFunctionID);

        ArrayList dlgs = null;

        if (dialogs != null && !dialogs.isEmpty()) {

            Iterator it = dialogs.iterator();

            long id = -1;
            EmployeeFunctionDialogs efd = null;
            Dialogs d = null;

            while (it.hasNext()) {

                id = ((Long) it.next()).longValue();
                d = new Dialogs(id);
                genericLoadInfo(d);

                efd = new EmployeeFunctionDialogs();

                efd.setEmployeeFunction(new EmployeeFunction(employeeFunctionID));
                efd.setDialogs(d);
                efd.setSelectable(true);

                // The list is created lazily, so the method returns null rather than an empty list
                // when there is nothing to add.
                if (dlgs == null)
                    dlgs = new ArrayList();

                dlgs.add(efd);
            }
        }
        return dlgs;
    }

    // Dialog IDs of the lowest-numbered other employee function that already has dialogs assigned
    private ArrayList getDialogIDsForNewEmployeeFunction(long employeeFunctionID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList dialogs = null;

        try {

            // MIN over other functions that have at least one link returns one row, holding NULL
            // when no such function exists.
            String sqlStatement =
                    " select min(e.employeefunction_id) from employeefunction e " +
                            "where e.employeefunction_id <> ? and " +
                            "       exists (select d.dialog_id from employeefunctiondialog d " +
                            "               where d.employeefunction_id = e.employeefunction_id) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, employeeFunctionID);
            rs = stmt.executeQuery();

            if (rs.next()) {

                long id = rs.getLong(1);
                // getLong returns 0 for SQL NULL, so wasNull is checked to turn that case into -1.
                if (rs.wasNull())
                    id = -1;

                // Only a positive template ID triggers the second query; otherwise dialogs stays
                // null.
                if (id > 0) {

                    // The first statement is closed before its variables are reused, so the
                    // finally block only has to close the second one.
                    DbUtils.close(rs, stmt);

                    sqlStatement =
                            " select d.dialog_id from employeefunctiondialog d " +
                                    "where d.employeefunction_id = ? ";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, id);
                    rs = stmt.executeQuery();

                    dialogs = new ArrayList();

                    while (rs.next())
                        dialogs.add(Long.valueOf(rs.getLong(1)));

                }
            }
        } catch (Exception e) {
            // If the handler returns, dialogs is returned as it stood: null or partly filled.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return dialogs;

    }
}
