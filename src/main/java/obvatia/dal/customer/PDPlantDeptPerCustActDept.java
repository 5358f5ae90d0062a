/*
 * Maps rows of PLANTDEPTPERCUSTACTDEPT to PlantDeptPerCustActDept objects and back. Each row ties
 * a customer, an activity and a processing business unit, together with an internal processing
 * business unit and a customer department, to a plant department. The constructor gives the
 * inherited CREATE, STORE, REMOVE, LOAD and lock fields their SQL, and create, store and loadInfo
 * then bind and read by position on statements built from those strings, so each SQL builder's
 * column order must match its binder. getCollection returns rows that already carry codes and
 * descriptions, while loadInfo sets only IDs and loadDetails fills in codes and descriptions
 * afterwards. The two remaining methods delete or list rows for a customer, activity and
 * business-unit combination on the current Transaction connection, and each treats -1 as "do not
 * filter on this column".
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.PlantDeptPerCustActDept;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPlantDeptPerCustActDept extends PersistenceDelegate<PlantDeptPerCustActDept>
                                             implements IPDPlantDeptPerCustActDept {

    /**
     * The single parameter is the row ID.
     */
    private static final String SQL_DELETE =
      " delete from PLANTDEPTPERCUSTACTDEPT where PLANTDEPTPERCUSTACTDEPT_ID = ? ";

    /**
     * FOR UPDATE locks the selected row until the enclosing transaction ends, so no other
     * transaction can change its user and timestamp while the lock is held.
     */
    private static final String LOCK_AND_GET_UPDATE_INFO =
      " select SYSTEMUSER_ID, TIMESTAMP from PLANTDEPTPERCUSTACTDEPT where PLANTDEPTPERCUSTACTDEPT_ID = ? for update ";


    /**
     * The five inherited statement fields are set from the static builders below; the parameter
     * order of each string is the contract that create, store and loadInfo rely on.
     */
    public PDPlantDeptPerCustActDept() {
        CREATE               = getSQLInsert();
        STORE                = getSQLUpdate();
        REMOVE               = getSQLDelete();
        LOAD                 = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList<PlantDeptPerCustActDept> getCollection(SelectionCriteria sc)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PlantDeptPerCustActDept> al = null;
        try {
            String sqlStatement =
              "select PDCAD.PLANTDEPTPERCUSTACTDEPT_ID,\r\n" +
              "       PDCAD.INTERNALPROCESSINGBU_ID,\r\n" +
              "       INTERNALBU.CODE,\r\n" +
              "       INTERNALBU.DESCRIPTION,\r\n" +
              "       PDCAD.DEPARTMENT_ID,\r\n" +
              "       D.DEPARTMENTNUMBER,\r\n" +
              "       D.DESCRIPTION,\r\n" +
              "       PDCAD.PLANTDEPARTMENT_ID,\r\n" +
              "       PD.CODE,\r\n" +
              "       PD.DESCRIPTION,\r\n" +
              "       PDCAD.SYSTEMUSER_ID,\r\n" +
              "       PDCAD.TIMESTAMP\r\n"+
              "  from PLANTDEPTPERCUSTACTDEPT PDCAD\r\n" +
              "  join DEPARTMENT D\r\n" +
              "    on PDCAD.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
              "   and PDCAD.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
              "  join PLANTDEPARTMENT PD\r\n" +
              "    on PD.PLANTDEPARTMENT_ID = PDCAD.PLANTDEPARTMENT_ID\r\n" +
              "  join BUSINESSUNIT INTERNALBU\r\n" +
              "    on INTERNALBU.BUSINESSUNIT_ID = PDCAD.INTERNALPROCESSINGBU_ID\r\n" ;
            // CHECK_FOR_ALLOWED_BU is a flag, not a column filter, and its value must be a
            // Boolean; when true, the extra join keeps only rows whose activity, internal BU and
            // processing BU combination exists in INTERNALBUACTIVITIES.
            SelectionCriteria.ConditionObject cond = sc.getConditionForField("CHECK_FOR_ALLOWED_BU");
            if (cond != null && ((Boolean)cond.value)) {
                // The flag is removed from the caller's criteria before getSQLWhere runs, because
                // getDBColumnByProperty has no column for it and would throw
                // IllegalArgumentException.
                sc.removeCondition(cond);
                sqlStatement = sqlStatement.concat
                    ("  join INTERNALBUACTIVITIES IBUA\r\n" +
                     "    on IBUA.ACTIVITY_ID = PDCAD.ACTIVITY_ID\r\n" +
                     "   and IBUA.INTERNALPROCESSINGBU_ID = INTERNALBU.BUSINESSUNIT_ID\r\n" +
                     "   and IBUA.BUSINESSUNIT_ID = PDCAD.PROCESSBUSINESSUNIT_ID\r\n" );
            }
            String sqlWhere = getSQLWhere(sc);
            // A null result means no conditions remain, so the query gets no where clause and
            // nothing is bound.
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" where " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
               doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size is only a hint, so it serves here as the initial capacity of the list
            // and not as a row count.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                // The reads advance through columns 1 to 12 in the exact order of the select list,
                // so inserting a column in the query shifts every read after it.
                int index=1;
                PlantDeptPerCustActDept plantDeptPerCustActDept = new PlantDeptPerCustActDept(rs.getLong(index++));
                plantDeptPerCustActDept.setInternalBusinessUnit(new DTOCodeDesc(rs.getLong(index++)));
                plantDeptPerCustActDept.getInternalBusinessUnit().setCode(rs.getString(index++));
                plantDeptPerCustActDept.getInternalBusinessUnit().setDescription(rs.getString(index++));
                plantDeptPerCustActDept.setDepartment(new DTOCodeDesc(rs.getLong(index++)));
                // DEPARTMENTNUMBER is numeric and becomes the code as text; for example, 42
                // becomes "42", and a SQL NULL reads as 0 and becomes "0".
                plantDeptPerCustActDept.getDepartment().setCode(String.valueOf(rs.getLong(index++)));
                plantDeptPerCustActDept.getDepartment().setDescription(rs.getString(index++));
                plantDeptPerCustActDept.setPlantDepartment(new DTOCodeDesc(rs.getLong(index++)));
                plantDeptPerCustActDept.getPlantDepartment().setCode(rs.getString(index++));
                plantDeptPerCustActDept.getPlantDepartment().setDescription(rs.getString(index++));
                plantDeptPerCustActDept.setSystemUserID(rs.getLong(index++));
                plantDeptPerCustActDept.setTimestamp(rs.getTimestamp(index++));
                al.add(plantDeptPerCustActDept);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, PlantDeptPerCustActDept plantDeptPerCustActDept)
        throws SQLException
    {
        // One counter serves for both the bind and the reads: after the ID is bound it stands at
        // 2, so the first read is CUSTOMER_ID and the selected ID in column 1 is skipped.
        int index=1;
        ResultSet rs = null;
        try {
            stmt.setLong(index++, plantDeptPerCustActDept.getID());
            rs = stmt.executeQuery();
            // A missing row is reported as a SQLException whose vendor code is NO_DATA_FOUND, the
            // same signal store uses when an update touches no rows.
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            plantDeptPerCustActDept.setCustomerID(rs.getLong(index++));
            plantDeptPerCustActDept.setActivityID(rs.getLong(index++));
            plantDeptPerCustActDept.setProcessingBusinessUnitID(rs.getLong(index++));
            plantDeptPerCustActDept.setInternalBusinessUnit(new DTOCodeDesc(rs.getLong(index++)));
            plantDeptPerCustActDept.setDepartment(new DTOCodeDesc(rs.getLong(index++)));
            // Only IDs are filled here; codes and descriptions of the three DTOs stay empty until
            // loadDetails runs.
            plantDeptPerCustActDept.setPlantDepartment(new DTOCodeDesc(rs.getLong(index++)));
            plantDeptPerCustActDept.setSystemUserID(rs.getLong(index++));
            plantDeptPerCustActDept.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(PlantDeptPerCustActDept plantDeptPerCustActDept)
        throws ServerArchipelException
    {
        // Each reference is filled only if it is present: the full entity is loaded by ID and its
        // code and description are copied into the DTO, with the department number turned into
        // text as in getCollection.
        if (plantDeptPerCustActDept.getInternalBusinessUnit()!=null) {
            BusinessUnit bu = new BusinessUnit(plantDeptPerCustActDept.getInternalBusinessUnit().getID());
            genericLoadInfo(bu);
            plantDeptPerCustActDept.getInternalBusinessUnit().setCode(bu.getCode());
            plantDeptPerCustActDept.getInternalBusinessUnit().setDescription(bu.getDescription());
        }
        if (plantDeptPerCustActDept.getDepartment()!=null) {
            Department dep = new Department(plantDeptPerCustActDept.getDepartment().getID());
            genericLoadInfo(dep);
            plantDeptPerCustActDept.getDepartment().setCode(String.valueOf(dep.getNumber()));
            plantDeptPerCustActDept.getDepartment().setDescription(dep.getDescription());
        }
        if (plantDeptPerCustActDept.getPlantDepartment()!=null) {
            PlantDepartment pd = new PlantDepartment(plantDeptPerCustActDept.getPlantDepartment().getID());
            genericLoadInfo(pd);
            plantDeptPerCustActDept.getPlantDepartment().setCode(pd.getCode());
            plantDeptPerCustActDept.getPlantDepartment().setDescription(pd.getDescription());
        }
    }

    /**
     * Binds the insert or update for one row; all three DTO references must be non-null. On
     * create, a new ID is taken, set on the object and bound at position 1, so the columns follow
     * at 2 to 9. On update the columns take 1 to 8 and the ID goes last at 9, matching the where
     * clause of getSQLUpdate.
     */
    public long createOrStore(
      PreparedStatement stmt, PlantDeptPerCustActDept plantDeptPerCustActDept, long sysUserID, boolean createOperation
    )
        throws SQLException
    {
        long id=0L;
        int index=1;
        if (createOperation) {
            try {
                id = getTableNextID("PLANTDEPTPERCUSTACTDEPT");
            } catch (Exception ex) {
                 // Any failure to get the next ID is turned into a SQLException with a localized
                 // message, which keeps the declared throws clause.
                 throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            plantDeptPerCustActDept.setID(id);
            stmt.setLong(index++, plantDeptPerCustActDept.getID());
        }
        stmt.setLong(index++, plantDeptPerCustActDept.getCustomerID());
        stmt.setLong(index++, plantDeptPerCustActDept.getActivityID());
        stmt.setLong(index++, plantDeptPerCustActDept.getProcessingBusinessUnitID());
        stmt.setLong(index++, plantDeptPerCustActDept.getInternalBusinessUnit().getID());
        stmt.setLong(index++, plantDeptPerCustActDept.getDepartment().getID());
        stmt.setLong(index++, plantDeptPerCustActDept.getPlantDepartment().getID());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current server time, not the object's own timestamp, and the
        // object is not updated with it.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index, plantDeptPerCustActDept.getID());
        }
        int rows = stmt.executeUpdate();
        // Only updates check the row count: zero rows means the ID no longer exists, and this is
        // reported as NO_DATA_FOUND.
        if (!createOperation && rows==0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Returns the new ID on create and 0 on store.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, PlantDeptPerCustActDept plantDeptPerCustActDept, long sysUserID)
        throws SQLException
    {
        return createOrStore(stmt, plantDeptPerCustActDept, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, PlantDeptPerCustActDept plantDeptPerCustActDept, long sysUserID)
        throws SQLException
    {
        createOrStore(stmt, plantDeptPerCustActDept, sysUserID, false);
    }

    private static String getSQLSelectOneRecord() {
        return
    "select PLANTDEPTPERCUSTACTDEPT_ID,\r\n" +
    "       CUSTOMER_ID,\r\n" +
    "       ACTIVITY_ID,\r\n" +
    "       PROCESSBUSINESSUNIT_ID,\r\n" +
    "       INTERNALPROCESSINGBU_ID,\r\n" +
    "       DEPARTMENT_ID,\r\n" +
    "       PLANTDEPARTMENT_ID,\r\n" +
    "       SYSTEMUSER_ID,\r\n" +
    "       TIMESTAMP\r\n" +
    "  from PLANTDEPTPERCUSTACTDEPT\r\n" +
    " where PLANTDEPTPERCUSTACTDEPT_ID = ?";
    }

    private static String getSQLInsert() {
        // The nine values follow the column list in order; createOrStore binds the ID first and
        // SYSTEMUSER_ID and TIMESTAMP last.
        return
    "insert into PLANTDEPTPERCUSTACTDEPT\r\n" +
    "  (PLANTDEPTPERCUSTACTDEPT_ID,\r\n" +
    "   CUSTOMER_ID,\r\n" +
    "   ACTIVITY_ID,\r\n" +
    "   PROCESSBUSINESSUNIT_ID,\r\n" +
    "   INTERNALPROCESSINGBU_ID,\r\n" +
    "   DEPARTMENT_ID,\r\n" +
    "   PLANTDEPARTMENT_ID,\r\n" +
    "   SYSTEMUSER_ID,\r\n" +
    "   TIMESTAMP)\r\n" +
    " values ( " + getParams(9) + " )";

    }

    private static String getSQLUpdate() {
        return
    "update PLANTDEPTPERCUSTACTDEPT\r\n" +
    "   set CUSTOMER_ID             = ?,\r\n" +
    "       ACTIVITY_ID             = ?,\r\n" +
    "       PROCESSBUSINESSUNIT_ID  = ?,\r\n" +
    "       INTERNALPROCESSINGBU_ID = ?,\r\n" +
    "       DEPARTMENT_ID           = ?,\r\n" +
    "       PLANTDEPARTMENT_ID      = ?,\r\n" +
    "       SYSTEMUSER_ID           = ?,\r\n" +
    "       TIMESTAMP               = ?\r\n" +
    " where PLANTDEPTPERCUSTACTDEPT_ID = ?\r\n";
    }

    private static String getSQLDelete() {
      return SQL_DELETE;
    }


    private static String getLockAndGetUpdateInfo() {
        return LOCK_AND_GET_UPDATE_INFO;
    }


    /**
     * Translates selection-criteria property names into columns with the PDCAD alias used in
     * getCollection's query; any other name is rejected with IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        switch (property) {
            case "CUSTOMER_ID":
                return "PDCAD.CUSTOMER_ID";
            case "ACTIVITY_ID":
                return "PDCAD.ACTIVITY_ID";
            case "PROCESS_BUSINESSUNIT_ID":
                return "PDCAD.PROCESSBUSINESSUNIT_ID";
            case "INTERNAL_BUSINESSUNIT_ID":
                return "PDCAD.INTERNALPROCESSINGBU_ID";
            default:
                throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    @Override
    public void removePlantDeptsPerCustActDeptConfig(CollectionForPlantDeptValidation validationIDs)
        throws ServerArchipelException
     {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // remove the configuration from the PlantDeptPerCustActDept:
            String sqlStatement =
              "delete from PLANTDEPTPERCUSTACTDEPT\r\n" +
              " where CUSTOMER_ID = ?\r\n" +
              "   and ACTIVITY_ID = ?\r\n" +
              "   and PROCESSBUSINESSUNIT_ID = ?\r\n" +
                ((validationIDs.getInternalBuID() != -1L)? "   and INTERNALPROCESSINGBU_ID = ? " : "");
            // Rows are deleted for every internal business unit when getInternalBuID() is -1;
            // otherwise the fourth parameter limits the delete to that unit.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, validationIDs.getCustomerID());
            stmt.setLong(idx++, validationIDs.getActivityID());
            stmt.setLong(idx++, validationIDs.getProcessingBuID());
            if (validationIDs.getInternalBuID() != -1L)
                stmt.setLong(idx , validationIDs.getInternalBuID());
            // The row count is ignored, so deleting nothing is not an error.
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public List<Long> getInternalPlantDepartmentExceptionsIDs(
        CollectionForPlantDeptValidation validationIDs
    )
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays empty, not null, when no row matches.
        List<Long> exceptionsList = new ArrayList<>();
        try {
            // VALIDATE THE OPERATION:
            String sqlStatement =
              "select PLANTDEPARTMENT_ID\r\n" +
              "  from PLANTDEPTPERCUSTACTDEPT\r\n" +
              "  where DEPARTMENT_ID = ?\r\n" +
              "   and CUSTOMER_ID = ?\r\n" +
              ((validationIDs.getActivityID() != -1L) ? " and ACTIVITY_ID = ?\r\n " : "") +
              "   and PROCESSBUSINESSUNIT_ID = ?\r\n" +
              "   and INTERNALPROCESSINGBU_ID = ?\r\n";
            // If activity is -1 the filter is dropped and four parameters are bound, so the
            // internal BU falls at position 4; otherwise it falls at 5. Without the activity
            // filter the same plant department can be returned once per matching activity.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, validationIDs.getDepartmentID());
            stmt.setLong(idx++, validationIDs.getCustomerID());
            if (validationIDs.getActivityID() != -1L)
                stmt.setLong(idx++, validationIDs.getActivityID());
            stmt.setLong(idx++, validationIDs.getProcessingBuID());
            // The counter is not advanced after the last bind because nothing follows it.
            stmt.setLong(idx, validationIDs.getInternalBuID());
            rs = stmt.executeQuery();
            while (rs.next()) {
                exceptionsList.add(rs.getLong(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return exceptionsList;
    }

}
