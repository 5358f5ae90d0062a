/*
 * Reads and writes workflow steps in the WORKFLOWSTEP table, together with each step's
 * descriptions, instructions and the one detail record that its step type calls for. Loading reads
 * the step row, then fills in the children through loadDetailsForWorkflowStep. Writing goes
 * through createOrStore for the row and its descriptions, and child records follow in the
 * actionsAfter hooks once the step has its ID. storeAll first renumbers the steps flagged for
 * update to temporary values, then hands the list to the parent class. The SQL text built by the
 * static helpers must keep its column order in step with the bind and read indexes used elsewhere.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.bl.applicationaccess.WorkflowStep;
import obvatia.bl.applicationaccess.WorkflowStepDlg;
import obvatia.bl.applicationaccess.WorkflowStepInst;
import obvatia.bl.applicationaccess.WorkflowStepRpt;
import obvatia.bl.applicationaccess.WorkflowStepText;
import obvatia.bl.applicationaccess.WorkflowStepUrl;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSSystemUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkflowStep extends PDPOChild<WorkflowStep> implements IPDWorkflowStep {

    /**
     * Handles the multilingual descriptions kept in WORKFLOWSTEP_DESC, keyed by the step ID.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDWorkflowStep(DescriptionObjectPDHelper pdDescriptionObject) {
        // The static SQL builders run before the field is assigned, so they cannot use instance
        // state.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
        this.pdDescriptionObject = pdDescriptionObject;
    }

    @PostConstruct
    public void initialize() {
        // Binds the helper to its description table after injection, before any load or store uses
        // it.
        pdDescriptionObject.initialize("WORKFLOWSTEP_DESC");
    }

    @Override
    public ArrayList<WorkflowStep> loadAll(long parentID) throws ServerArchipelException {
        return loadAll(parentID, false);
    }

    @Override
    public ArrayList<WorkflowStep> loadAll(long parentID, boolean onlyActive) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<WorkflowStep> al = null;
        try {
            // The active filter has to be appended before ORDER BY, because both extend the WHERE
            // clause of getSQLSelectAll.
            String loadAll = getSQLSelectAll();
            if (onlyActive) {
                loadAll += " and ACTIVE = ? ";
            }
            loadAll += " order by STEPNUMBER ";
            stmtLoadAll = con.prepareStatement(loadAll);
            // Parameter 1 is always the workflow ID, and parameter 2 exists only when the active
            // filter was added.
            stmtLoadAll.setLong(1, parentID);
            if (onlyActive) {
                stmtLoadAll.setString(2, "Y");
            }
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<WorkflowStep>();
            while (rs.next()) {
                // Columns follow the select list: 1 ID, 2 WORKFLOW_ID, 3 STEPNUMBER, 4 STEPTYPE, 5
                // ACTIVE, 6 SYSTEMUSER_ID, 7 TIMESTAMP.
                long id = rs.getLong(1);
                int index = 2; // skip the ID already read
                WorkflowStep workflowstep = new WorkflowStep(id);
                workflowstep.setWorkflow(new Workflow(rs.getLong(index++)));
                workflowstep.setSequenceNumber(rs.getShort(index++));
                workflowstep.setStepType(rs.getInt(index++));
                workflowstep.setActive("Y".equals(rs.getString(index++)));
                workflowstep.setSystemUserID(rs.getLong(index++));
                workflowstep.setTimestamp(rs.getTimestamp(index++));
                // Each row fetches its own descriptions, instructions and typed detail, so a
                // workflow with n steps runs at least 2n further loads.
                loadDetailsForWorkflowStep(workflowstep);
                // complete the workflow step
                al.add(workflowstep);
            }
        } catch (Exception e) {
            // If handle returns instead of throwing, the method returns whatever al held, which is
            // null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }
        return al;
    }

    @Override
    public void load(WorkflowStep workflowstep) throws ServerArchipelException {
        load(workflowstep, true);
    }

    @Override
    public void load(WorkflowStep workflowstep, boolean logNoDataFound) throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workflowstep.getID());
            index++;
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND,
                // so the exception handler can tell it apart from other SQL errors.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading starts at column 2 because column 1 is the ID the caller already set.
            index = 2;
            workflowstep.setWorkflow(new Workflow(rs.getLong(index++)));
            workflowstep.setSequenceNumber(rs.getShort(index++));
            workflowstep.setStepType(rs.getInt(index++));
            workflowstep.setActive("Y".equals(rs.getString(index++)));
            workflowstep.setSystemUserID(rs.getLong(index++));
            workflowstep.setTimestamp(rs.getTimestamp(index++));
            loadDetailsForWorkflowStep(workflowstep);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Descriptions and instructions are loaded for every step, whatever its type. Types 1 to 4
     * then each add one detail, and any other type gets nothing more.
     */
    protected void loadDetailsForWorkflowStep(WorkflowStep workflowstep) throws SQLException, ServerArchipelException {
        long stepID = workflowstep.getID();
        // description
        workflowstep.setAllDescriptions(pdDescriptionObject.loadDescriptions(stepID));
        // load instruction
        workflowstep.setInstructions(genericLoadAll(stepID, WorkflowStepInst.class));
        // load details based on type
        switch (workflowstep.getStepType()) {
            case 1: // Dialog, one to one mapping
                // The dialog, URL and report rows share the step's ID as their key, so each is
                // created with that ID and then filled in.
                workflowstep.setDialog(new WorkflowStepDlg(workflowstep.getID()));
                genericLoad(workflowstep.getDialog());
                break;
            case 2: // Text, one to many mapping
                workflowstep.setText(genericLoadAll(stepID, WorkflowStepText.class));
                break;
            case 3: // Url, one to one mapping
                workflowstep.setUrl(new WorkflowStepUrl(workflowstep.getID()));
                // The URL detail loads through genericLoadInfo, while dialog and report use
                // genericLoad.
                genericLoadInfo(workflowstep.getUrl());
                break;
            case 4: // Report, one to one mapping
                workflowstep.setReport(new WorkflowStepRpt(workflowstep.getID()));
                genericLoad(workflowstep.getReport());
                break;
            default:
                // nothing....
        }
    }

    /**
     * With createOperation true this binds the insert (ID, WORKFLOW_ID, STEPNUMBER, STEPTYPE,
     * ACTIVE, SYSTEMUSER_ID, TIMESTAMP) at indexes 1 to 7. With false it binds the update's six
     * SET values at 1 to 6 and the ID at 7. It returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, WorkflowStep workflowstep, long sysUserID,
            boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "WORKFLOWSTEP");
            } catch (Exception ex) {
                // Any failure to obtain the next key is turned into an SQLException carrying the
                // resource bundle message.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is set on the object before the insert runs, so later child writes in
            // actionsAfterCreatePO can copy it.
            workflowstep.setID(id);
            stmt.setLong(1, workflowstep.getID());
            index++;
        }
        stmt.setLong(index++, parentID);
        stmt.setInt(index++, workflowstep.getSequenceNumber());
        stmt.setInt(index++, workflowstep.getStepType());
        stmt.setString(index++, workflowstep.isActive() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the server's current time, not the value held on the
        // object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, workflowstep.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row means the step no longer exists, and it is reported like a
        // failed load.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        if (createOperation) {
            // Descriptions are written after the step row, under the same ID.
            pdDescriptionObject.storeDescriptions(id, sysUserID, workflowstep.getAllDescriptions());
        } else {
            pdDescriptionObject.storeDescriptions(workflowstep.getID(), sysUserID, workflowstep.getAllDescriptions());
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, WorkflowStep workflowstep, long sysUserID)
            throws SQLException {
        return createOrStore(stmt, parentID, workflowstep, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, WorkflowStep workflowstep, long sysUserID)
            throws SQLException {
        createOrStore(stmt, parentID, workflowstep, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        WorkflowStep workflowstep = (WorkflowStep) po;
        return workflowstep.getWorkflow().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        WorkflowStep workflowstep = (WorkflowStep) po;
        return workflowstep.toString();
    }

    @Override
    protected void actionsAfterCreate(WorkflowStep po) throws ServerArchipelException {
        // delegate to the PO variant
        actionsAfterCreatePO(po);
    }

    @Override
    protected void actionsAfterStore(WorkflowStep po) throws ServerArchipelException {
        // delegate to the PO variant
        actionsAfterStorePO(po);
    }

    @Override
    protected void actionsAfterCreatePO(WorkflowStep workflowStep) throws ServerArchipelException {
        // instructions
        if (!ABSSystemUtils.isEmpty(workflowStep.getInstructions())) {
            // The instruction list is copied into a new ArrayList before it is passed to
            // genericStoreAll. An empty or null list is skipped.
            genericStoreAll(workflowStep.getID(), workflowStep.getInstructions().stream()
                    .collect(Collectors.toCollection(ArrayList::new)));
        }
        // step text
        if (!ABSSystemUtils.isEmpty(workflowStep.getText())) {
            genericStoreAll(workflowStep.getID(),
                    workflowStep.getText().stream().collect(Collectors.toCollection(ArrayList::new)));
        }
        // Dialog
        if (workflowStep.getDialog() != null) {
            // Dialog, report and URL are keyed by the step ID, which exists only after the step
            // insert, so it is assigned here before each child is created.
            workflowStep.getDialog().setID(workflowStep.getID());
            genericCreate(workflowStep.getDialog());
        }

        // Report
        if (workflowStep.getReport() != null) {
            workflowStep.getReport().setID(workflowStep.getID());
            genericCreate(workflowStep.getReport());
        }
        // Url
        if (workflowStep.getUrl() != null) {
            workflowStep.getUrl().setID(workflowStep.getID());
            genericCreate(workflowStep.getUrl());
        }
    }

    @Override
    protected void actionsAfterStorePO(WorkflowStep workflowStep) throws ServerArchipelException {
        // instructions
        if (!ABSSystemUtils.isEmpty(workflowStep.getInstructions())) {
            genericStoreAll(workflowStep.getID(), workflowStep.getInstructions().stream()
                    .collect(Collectors.toCollection(ArrayList::new)));
        }
        // step text, stored as a whole list
        if (!ABSSystemUtils.isEmpty(workflowStep.getText())) {
            genericStoreAll(workflowStep.getID(),
                    workflowStep.getText().stream().collect(Collectors.toCollection(ArrayList::new)));
        }
        // Dialog
        if (workflowStep.getDialog() != null) {
            // On store the children keep the IDs they received at load or create time, so they are
            // not reassigned here.
            genericStore(workflowStep.getDialog());
        }

        // Report
        if (workflowStep.getReport() != null) {
            genericStore(workflowStep.getReport());
        }
        // Url
        if (workflowStep.getUrl() != null) {
            genericStore(workflowStep.getUrl());
        }
    }

    /**
     * it returns the select all statement including the parent id where
     * statement
     */
    private static String getSQLSelectAll() {
        // Ends with the parent filter so that loadAll can append further conditions and ORDER BY.
        StringBuffer buf = new StringBuffer();
        buf.append(" select WORKFLOWSTEP_ID, WORKFLOW_ID, STEPNUMBER, STEPTYPE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP ");

        buf.append(" from WORKFLOWSTEP ");
        buf.append(" where WORKFLOW_ID = ? ");

        return buf.toString();
    }

    private static String getSQLSelectOneRecord() {
        StringBuffer buf = new StringBuffer();
        buf.append(" select WORKFLOWSTEP_ID, WORKFLOW_ID, STEPNUMBER, STEPTYPE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP ");

        buf.append(" from WORKFLOWSTEP ");
        buf.append(" where WORKFLOWSTEP_ID = ? ");

        return buf.toString();
    }

    private static String getSQLInsert() {
        StringBuffer buf = new StringBuffer();
        buf.append(" insert into WORKFLOWSTEP ");
        buf.append(" (WORKFLOWSTEP_ID, WORKFLOW_ID, STEPNUMBER, STEPTYPE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP ) ");
        // getParams(7) supplies one placeholder for each of the seven listed columns.
        buf.append(" values ( " + getParams(7) + " )");
        return buf.toString();
    }

    private static String getSQLUpdate() {
        StringBuffer buf = new StringBuffer();
        buf.append(" update WORKFLOWSTEP ");
        buf.append(" set  WORKFLOW_ID = ?, STEPNUMBER = ?, STEPTYPE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? ");
        buf.append(" where WORKFLOWSTEP_ID = ? ");
        return buf.toString();
    }

    private static String getSQLDelete() {
        StringBuffer buf = new StringBuffer();
        buf.append(" delete from WORKFLOWSTEP");
        buf.append(" where WORKFLOWSTEP_ID = ? ");
        return buf.toString();
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("workflow")) {
            // Only the "workflow" property is mapped, and the column name comes back with a
            // trailing space. Any other name throws, and a null property fails on equals.
            return "WORKFLOW_ID ";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * this method can be in the B.O layer or p.d.
     */

    private void prepareStepNumbersForSwap(List<WorkflowStep> steps) throws ServerArchipelException {
        // based on this sort we are able to simply increment the
        // value..
        Collections.sort(steps, new WorkflowStep.MyStepComparator());

        PreparedStatement stmt = null;
        // Steps flagged 'U' get consecutive numbers from 1000 in sorted order. For example, three
        // such steps get 1000, 1001 and 1002. The numbers go only to the database and not to the
        // objects.
        int stepNumber = 1000;
        String sqlStatement = "update WORKFLOWSTEP WF set WF.STEPNUMBER = ? where WF.WORKFLOWSTEP_ID = ?";
        try {
            // The caller's list is sorted in place, so its order changes after storeAll.
            Connection con = Transaction.getConnection();
            stmt = con.prepareStatement(sqlStatement);
            for (WorkflowStep wf : steps) {
                if (wf.getDbFlag() == 'U') {
                    stmt.setInt(1, stepNumber++);
                    stmt.setLong(2, wf.getID());
                    stmt.executeUpdate(); // excessive but...
                }
            }
        } catch (Exception e) {
            // The error is reported with the session user's name. If handle returns, storeAll
            // continues with super.storeAll.
            ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void storeAll(long parentID, List<WorkflowStep> objectList) throws ServerArchipelException {
        // A null or empty list returns at once, without renumbering or storing anything.
        if (objectList == null || objectList.size() < 1) {
            return;
        }
        // here we process the list and set the correct StepNumber...
        prepareStepNumbersForSwap(objectList);
        // Renumbering must run first, so that the temporary step numbers are already in the
        // database when the parent class stores the list.
        super.storeAll(parentID, objectList);
    }

}
