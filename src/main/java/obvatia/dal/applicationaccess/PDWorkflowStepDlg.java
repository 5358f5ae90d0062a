/*
 * Persists the single dialog attached to a workflow step in WORKFLOWSTEPDLG, a row keyed by the
 * step's own ID. Single-record loads join the dialog code and its description in the current
 * business unit's language, while getCollection reads the plain rows filtered by selection
 * criteria. Create and update share one binding routine that differs only in where the ID goes.
 * The SQL strings are set in the constructor into the fields used by the parent class.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WorkflowStepDlg;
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
public final class PDWorkflowStepDlg extends PersistenceDelegate<WorkflowStepDlg> implements IPDWorkflowStepDlg {

    /**
     * Supplies the language code and dialog codes used by loadInfo and loadDetails. It must be set
     * before either of them runs.
     */
    private IPDDialogs pdDialogs;

    public PDWorkflowStepDlg() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    @Override
    public ArrayList<WorkflowStepDlg> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<WorkflowStepDlg> al = null;
        // The base query ends in "where 0=0", so criteria can always be joined with AND.
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a WHERE fragment was added, because otherwise the
            // statement has no placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size serves only as a starting capacity for the list.
            al = new ArrayList<WorkflowStepDlg>(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                int index = 2;// skip id we already got from rs.getLong(1);
                WorkflowStepDlg workflowstepdlg = new WorkflowStepDlg(id);
                workflowstepdlg.setDialog(new Dialogs(rs.getLong(index++)));
                workflowstepdlg.setSystemUserID(rs.getLong(index++));
                workflowstepdlg.setTimestamp(rs.getTimestamp(index++));
                al.add(workflowstepdlg);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, WorkflowStepDlg workflowstepdlg) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            String languageCodeForCurrentBusinessUnit = "EN_US";
            languageCodeForCurrentBusinessUnit = pdDialogs.getLanguageCodeForCurrentBusinessUnit();
            // Binds the step ID at 1 and the language code at 2, leaving index at 2. Reading
            // therefore starts at DIALOG_ID (2), then SYSTEMUSER_ID (3), TIMESTAMP (4), CODE (5)
            // and DESCRIPTION (6), which skips WORKFLOWSTEP_ID.
            stmt.setLong(index++, workflowstepdlg.getID());
            stmt.setString(index, languageCodeForCurrentBusinessUnit);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // No row is returned when the step has no dialog, or when the dialog has no
                // description in the current language.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Start populating data
            Dialogs dialogs = new Dialogs(rs.getLong(index++));
            workflowstepdlg.setDialog(dialogs);
            workflowstepdlg.setSystemUserID(rs.getLong(index++));
            workflowstepdlg.setTimestamp(rs.getTimestamp(index++));
            dialogs.setCode(rs.getString(index++));
            dialogs.setDescription(rs.getString(index));

        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(WorkflowStepDlg workflowstepdlg) throws ServerArchipelException {
        // Only the dialog code is refreshed, and the dialog must already be set.
        workflowstepdlg.getDialog().setCode(
                pdDialogs.getDialogCode(workflowstepdlg.getDialog().getID()));

    }

    /**
     * On create the ID is bound first (ID, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP at 1 to 4). On
     * update the ID comes last, at 4, after the three SET values. Both cases return the step ID
     * already on the object, because no key is generated here.
     */
    public long createOrStore(PreparedStatement stmt, WorkflowStepDlg workflowstepdlg, long sysUserID,
            boolean createOperation) throws Exception {
        int index = 1;
        if (createOperation) {
            stmt.setLong(index, workflowstepdlg.getID());
            index++;
        }
        stmt.setLong(index++, workflowstepdlg.getDialog().getID());
        stmt.setLong(index++, sysUserID);
        // The timestamp is always the current server time.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, workflowstepdlg.getID());
        }

        int rows = stmt.executeUpdate();
        // Updating a missing row is reported as NO_DATA_FOUND.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return workflowstepdlg.getID();
    }

    @Override
    public long create(PreparedStatement stmt, WorkflowStepDlg workflowstepdlg, long sysUserID)
            throws Exception {
        return createOrStore(stmt, workflowstepdlg, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, WorkflowStepDlg workflowstepdlg, long sysUserID)
            throws Exception {
        createOrStore(stmt, workflowstepdlg, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        StringBuffer buf = new StringBuffer();
        buf.append(" select WORKFLOWSTEP_ID, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP ");

        buf.append(" from WORKFLOWSTEPDLG ");
        buf.append(" where 0=0");

        return buf.toString();
    }

    /**
     * The joins through DIALOGS_DESC and LICENSE_LANGUAGES return one row for each matching
     * language code. The second parameter selects the language.
     */
    private static String getSQLSelectOneRecord() {
        StringBuffer buf = new StringBuffer();
        buf.append("select WSD.WORKFLOWSTEP_ID,\n");
        buf.append("       WSD.DIALOG_ID,\n");
        buf.append("       WSD.SYSTEMUSER_ID,\n");
        buf.append("       WSD.TIMESTAMP,\n");
        buf.append("       D.CODE,\n");
        buf.append("       DD.DESCRIPTION\n");
        buf.append("  from WORKFLOWSTEPDLG WSD\n");
        buf.append("  join DIALOGS D\n");
        buf.append("    on WSD.DIALOG_ID = D.DIALOG_ID\n");
        buf.append("  join DIALOGS_DESC DD\n");
        buf.append("    on DD.DIALOG_ID = D.DIALOG_ID\n");
        buf.append("  join LICENSE_LANGUAGES LL\n");
        buf.append("    on DD.LICENSE_LANGUAGE_ID = LL.LICENSE_LANGUAGE_ID\n");
        buf.append(" where WSD.WORKFLOWSTEP_ID = ?\n");
        buf.append("   and LL.CODE = ?");

        return buf.toString();
    }

    private static String getSQLInsert() {
        StringBuffer buf = new StringBuffer();
        buf.append(" insert into WORKFLOWSTEPDLG ");
        buf.append(" (WORKFLOWSTEP_ID, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP ) ");
        // One placeholder for each of the four insert columns.
        buf.append(" values ( " + getParams(4) + " )");
        return buf.toString();
    }

    private static String getSQLUpdate() {
        StringBuffer buf = new StringBuffer();
        buf.append(" update WORKFLOWSTEPDLG ");
        buf.append(" set  DIALOG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? ");
        buf.append(" where WORKFLOWSTEP_ID = ? ");
        return buf.toString();
    }

    private static String getSQLDelete() {
        StringBuffer buf = new StringBuffer();
        buf.append(" delete from WORKFLOWSTEPDLG");
        buf.append(" where WORKFLOWSTEP_ID = ? ");
        return buf.toString();
    }
}
