/*
 * Reads and writes route transaction categories in the ROUTETRANSACTIONCATEGORY table with JDBC,
 * on top of the generic persistence delegate. The constructor fills the inherited SQL fields, and
 * initialize binds the description helper to its table. Inserts and updates both go through
 * createOrStore, which binds columns in the same order as the SQL builders and then saves the
 * localized descriptions. The after-create and after-store hooks then write the child route
 * transaction types. Reads map columns by position and load descriptions for each row, while
 * loadDetails fetches the children separately.
 */
package obvatia.dal.billing;

import obvatia.dal.DescriptionObjectPDHelper;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteTransactionCategory
        extends obvatia.dal.PersistenceDelegate<obvatia.bl.billing.RouteTransactionCategory>
        implements obvatia.dal.billing.IPDRouteTransactionCategory {

    /**
     * Loads and stores descriptions keyed by category ID; it is bound to the description table
     * only in initialize.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDRouteTransactionCategory(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        // The SQL builders are static and use no instance state, so they can run here before the
        // post-construct step.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    @PostConstruct
    public void initialize(){
        // Runs after injection, so the helper knows its description table before any load or store
        // calls it.
        pdDescriptionObject.initialize("ROUTETRANSACTIONCATEGORY_DESC");
    }

    @Override
    protected void actionsAfterCreatePO(obvatia.bl.billing.RouteTransactionCategory routetransactioncategory) throws obvatia.exceptions.ServerArchipelException {
        // Relies on the ID that createOrStore set on the object, so the children are written
        // against the new category row.
        genericStoreAll(routetransactioncategory.getID(), routetransactioncategory.getRouteTransactionTypes());
    }
    @Override
    protected void actionsAfterStorePO(obvatia.bl.billing.RouteTransactionCategory obj) throws obvatia.exceptions.ServerArchipelException {
        // Updates rewrite the children exactly as inserts do.
        actionsAfterCreatePO(obj);
    }

    @Override
    public java.util.ArrayList getCollection(obvatia.util.SelectionCriteria sc) throws obvatia.exceptions.ServerArchipelException {
        java.sql.Connection con = obvatia.dal.Transaction.getConnection();
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        java.util.ArrayList al = null;
        obvatia.bl.billing.RouteTransactionCategory routetransactioncategory;
        try {
            String sqlStatement = getSQLSelectAll();
            // When the criteria yield no clause, the base query, which already excludes ID 0, runs
            // with no parameters bound; otherwise the clause is joined with AND.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint; the list still grows with every row.
            al = new java.util.ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                // The pre-increment makes the reads cover columns 2 to 5 (description, flag, user,
                // timestamp), in the select's order.
                int index = 1;
                routetransactioncategory = new obvatia.bl.billing.RouteTransactionCategory(id);
                routetransactioncategory.setFactoryDescription(rs.getString(++index));
                // Any value other than "Y", null included, gives false.
                routetransactioncategory.setShowTab_YN("Y".equals(rs.getString(++index)));
                routetransactioncategory.setSystemUserID(rs.getLong(++index));
                routetransactioncategory.setTimestamp(rs.getTimestamp(++index));
                // Each row costs one more description lookup, so ten categories mean ten extra
                // calls.
                routetransactioncategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(routetransactioncategory.getID()));
                al.add(routetransactioncategory);
            }
        } catch (Exception e) {
            // If handle returns without throwing, the method returns al as it stands: null when
            // the failure came before the list was built, partial otherwise.
            obvatia.exceptions.ExceptionHandlerServer.handle(e);
        } finally {
            try {
                obvatia.dal.DbUtils.close(rs, stmt);
            } catch (Exception e) {
                obvatia.exceptions.ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    @Override
    public void loadInfo(java.sql.PreparedStatement stmt, obvatia.bl.billing.RouteTransactionCategory routetransactioncategory) throws Exception {
        int index = 1;
        java.sql.ResultSet rs = null;
        try {
            // The statement has a single parameter, the category ID, as in LOAD.
            stmt.setLong(index, routetransactioncategory.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 is the ID already on the object, so reading starts at 2 with
                // post-increment.
                index = 2;
                routetransactioncategory.setFactoryDescription(rs.getString(index++));
                routetransactioncategory.setShowTab_YN("Y".equals(rs.getString(index++)));
                routetransactioncategory.setSystemUserID(rs.getLong(index++));
                routetransactioncategory.setTimestamp(rs.getTimestamp(index++));
                routetransactioncategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(routetransactioncategory.getID()));
            } else
                throw new java.sql.SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
        } finally {
            obvatia.dal.DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(obvatia.bl.billing.RouteTransactionCategory routetransactioncategory) throws obvatia.exceptions.ServerArchipelException {
        // Children are read by parent ID here rather than in loadInfo, so they are fetched only
        // when details are requested.
        routetransactioncategory.setRouteTransactionTypes(genericLoadAll(routetransactioncategory.getID(), obvatia.bl.billing.RouteTransactionType.class));
    }

    /**
     * Placeholder order differs by operation. On create, index 1 is the new ID and 2 to 5 are
     * description, Y/N flag, user and timestamp. On store, 1 to 4 are those same columns and 5 is
     * the ID in the WHERE clause.
     */
    public long createOrStore(java.sql.PreparedStatement stmt, obvatia.bl.PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        obvatia.bl.billing.RouteTransactionCategory routetransactioncategory = (obvatia.bl.billing.RouteTransactionCategory) po;
        if (createOperation) {
            try {
                // Any failure is replaced by an SQLException carrying a bundle message, and the
                // original cause is not attached.
                id = getTableNextID(obvatia.dal.Transaction.getConnection(), "ROUTETRANSACTIONCATEGORY");
            } catch (Exception ex) {
                throw new java.sql.SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            routetransactioncategory.setID(id);
            stmt.setLong(index++, routetransactioncategory.getID());
        }
        stmt.setString(index++, routetransactioncategory.getFactoryDescription());
        stmt.setString(index++, routetransactioncategory.isShowTab_YN() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The timestamp written is the current clock time, not the object's own, so the object
        // keeps its old timestamp after the call.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        if (!createOperation)
            stmt.setLong(index++, po.getID());
        int rows = stmt.executeUpdate();
        // Zero rows on update means the row no longer exists; the row count of an insert is not
        // checked.
        if (!createOperation)
            if (rows == 0)
                throw new java.sql.SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
        // Descriptions are written after the main row on both paths, using the ID set above on
        // create.
        pdDescriptionObject.storeDescriptions(routetransactioncategory.getID(), sysUserID, routetransactioncategory.getAllDescriptions());
        // Store callers receive 0, because id is only assigned on create.
        return id;
    }

    @Override
    public long create(java.sql.PreparedStatement stmt, obvatia.bl.billing.RouteTransactionCategory po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(java.sql.PreparedStatement stmt, obvatia.bl.billing.RouteTransactionCategory po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        return " select ROUTETRANSACTIONCATEGORY_ID, FACTORYDESCRIPTION, SHOWTAB_YN, SYSTEMUSER_ID, TIMESTAMP "
                + " from ROUTETRANSACTIONCATEGORY "
                + " where ROUTETRANSACTIONCATEGORY_ID != 0 ";
    }

    private static String getSQLSelectOneRecord() {
        return " select ROUTETRANSACTIONCATEGORY_ID, FACTORYDESCRIPTION, SHOWTAB_YN, SYSTEMUSER_ID, TIMESTAMP "
                + " from ROUTETRANSACTIONCATEGORY "
                + " where ROUTETRANSACTIONCATEGORY_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into ROUTETRANSACTIONCATEGORY "
                + " (ROUTETRANSACTIONCATEGORY_ID, FACTORYDESCRIPTION, SHOWTAB_YN, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(5) + " )";
    }

    private static String getSQLUpdate() {
        return " update ROUTETRANSACTIONCATEGORY "
                + " set  FACTORYDESCRIPTION = ?, SHOWTAB_YN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where ROUTETRANSACTIONCATEGORY_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from ROUTETRANSACTIONCATEGORY where ROUTETRANSACTIONCATEGORY_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP"
                + " from ROUTETRANSACTIONCATEGORY"
                + " where ROUTETRANSACTIONCATEGORY_ID = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Only showTab_YN is mapped, so any other property throws, and a null property fails in
        // equals.
        if (property.equals("showTab_YN"))
            return "SHOWTAB_YN";
        throw new java.lang.IllegalArgumentException("Wrong property : " + property);
    }
}
