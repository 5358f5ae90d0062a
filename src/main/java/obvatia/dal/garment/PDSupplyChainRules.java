/*
 * Maps rows of the SUPPLYCHAINRULES table to SupplyChainRules objects and back, and looks up one
 * rule by its level and grade category as a DTOSupplyChainRules. Reads come in three forms: every
 * row (loadAll), one row by ID that fills an existing object (load), and rows filtered through
 * SelectionCriteria (getCollection). Writes go through createOrStore, which binds parameters for
 * the insert and update statements that the constructor hands to the PDPOChild base. All methods
 * take their connection from Transaction.getConnection() and route caught exceptions to
 * ExceptionHandlerServer.handle. The column order in each SELECT must match the index sequence in
 * its reader, and the placeholder order in the insert and update SQL must match the binding order
 * in createOrStore.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOSupplyChainRules;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomProduct;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data-access repository for supply chain rules; the SQL text is built by the static helpers
 * below, and reading and binding code relies on their exact column order.
 */
@Repository
public final class PDSupplyChainRules extends PDPOChild<SupplyChainRules> implements IPDSupplyChainRules {

    /**
     * Hands the insert, update and delete SQL to the PDPOChild base; the first two must keep their
     * placeholder order in step with createOrStore.
     */
    public PDSupplyChainRules() {
        super(
                getSQLInsert(),
                getSQLUpdate(),
                getSQLDelete());
    }

    /**
     * Reads every row of the table into new SupplyChainRules objects whose related entities carry
     * only their IDs. If the query fails before the list is created, al is still null when it is
     * returned, unless handle throws.
     */
    @Override
    public ArrayList<SupplyChainRules> loadAll(
            long parentID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<SupplyChainRules> al = null;

        try {
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);

            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<SupplyChainRules>();
            while (rs.next()) {
                // Column 1 is read directly, so index starts at 1 and is pre-incremented: the
                // first ++index reads column 2 (STOCKROOM_ID), and the last one reads column 14
                // (TIMESTAMP).
                long supplyChainRulesID = rs.getLong(1);
                int index = 1;
                SupplyChainRules supplychainrules = new SupplyChainRules(supplyChainRulesID);

                long stockroomID = rs.getLong(++index);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing stockroom
                // (null reference) from one with ID 0.
                if (rs.wasNull()) {
                    supplychainrules.setStockroom(null);
                } else {
                    supplychainrules.setStockroom(new StockRoom(stockroomID));
                }

                long stockroomProductID = rs.getLong(++index);
                if (rs.wasNull()) {
                    supplychainrules.setStockroomProduct(null);
                } else {
                    supplychainrules.setStockroomProduct(new StockRoomProduct(stockroomProductID));
                }

                long stockDefinitionPerItemID = rs.getLong(++index);
                if (rs.wasNull()) {
                    supplychainrules.setStockDefinitionPerItem(null);
                } else {
                    supplychainrules.setStockDefinitionPerItem(new StockDefinitionPerItem(stockDefinitionPerItemID));
                }

                // getInt yields 0 for a NULL column, so for these int fields a NULL in the
                // database loads the same as 0.
                supplychainrules.setDefinitionLevel(
                        rs.getInt(++index));

                supplychainrules.setGradeCategory(
                        rs.getInt(++index));

                supplychainrules.setPurchasingStockroom(
                        rs.getInt(++index));

                long preferredInternalSupplierID = rs.getLong(++index);
                if (rs.wasNull()) {
                    supplychainrules.setPreferredInternalSupplier(null);
                } else {
                    supplychainrules.setPreferredInternalSupplier(new Supplier(preferredInternalSupplierID));
                }

                long preferredExternalSupplierID = rs.getLong(++index);
                if (rs.wasNull()) {
                    supplychainrules.setPreferredExternalSupplier(null);
                } else {
                    supplychainrules.setPreferredExternalSupplier(new Supplier(preferredExternalSupplierID));
                }

                supplychainrules.setFixedInternalSupplier(
                        rs.getInt(++index));

                supplychainrules.setFixedExternalSupplier(
                        rs.getInt(++index));

                supplychainrules.setSpecificRuleLevel(
                        rs.getInt(++index));

                // Column 13, SYSTEMUSER_ID; a NULL here also loads as 0.
                supplychainrules.setSystemUserID(
                        rs.getLong(++index));

                supplychainrules.setTimestamp(
                        rs.getTimestamp(++index));

                al.add(supplychainrules);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closing failures are routed to the same handler so they do not mask the returned
            // list.
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * Fills the given object in place from the row whose ID equals its current ID; it needs
     * getID() to be set, and the object is not reset before reading.
     */
    @Override
    public void load(SupplyChainRules supplychainrules)
            throws ServerArchipelException {
        int index = 1;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, supplychainrules.getID());
            // Parameter 1 is the only bind, and index is set to 2 again before any column is read.
            ++index;

            rs = stmt.executeQuery();
            if (rs.next()) {
                // Reading starts at column 2 with post-increment, so STOCKROOM_ID is read at 2 and
                // TIMESTAMP at 14; column 1 is the ID the object already holds.
                index = 2;

                long stockroomID = rs.getLong(index++);
                if (rs.wasNull()) {
                    supplychainrules.setStockroom(null);
                } else {
                    supplychainrules.setStockroom(new StockRoom(stockroomID));
                }

                long stockroomProductID = rs.getLong(index++);
                if (rs.wasNull()) {
                    supplychainrules.setStockroomProduct(null);
                } else {
                    supplychainrules.setStockroomProduct(new StockRoomProduct(stockroomProductID));
                }

                long stockDefinitionPerItemID = rs.getLong(index++);
                if (rs.wasNull()) {
                    supplychainrules.setStockDefinitionPerItem(null);
                } else {
                    supplychainrules.setStockDefinitionPerItem(new StockDefinitionPerItem(stockDefinitionPerItemID));
                }

                supplychainrules.setDefinitionLevel(
                        rs.getInt(index++));

                supplychainrules.setGradeCategory(
                        rs.getInt(index++));

                supplychainrules.setPurchasingStockroom(
                        rs.getInt(index++));

                long preferredInternalSupplierID = rs.getLong(index++);
                if (rs.wasNull()) {
                    supplychainrules.setPreferredInternalSupplier(null);
                } else {
                    supplychainrules.setPreferredInternalSupplier(new Supplier(preferredInternalSupplierID));
                }

                long preferredExternalSupplierID = rs.getLong(index++);
                if (rs.wasNull()) {
                    supplychainrules.setPreferredExternalSupplier(null);
                } else {
                    supplychainrules.setPreferredExternalSupplier(new Supplier(preferredExternalSupplierID));
                }

                supplychainrules.setFixedInternalSupplier(
                        rs.getInt(index++));

                supplychainrules.setFixedExternalSupplier(
                        rs.getInt(index++));

                supplychainrules.setSpecificRuleLevel(
                        rs.getInt(index++));

                supplychainrules.setSystemUserID(
                        rs.getLong(index++));

                supplychainrules.setTimestamp(
                        rs.getTimestamp(index++));

            } else {
                // No row for this ID is signalled as an SQLException whose vendor code is
                // NO_DATA_FOUND; the catch below passes it to handle like any other failure.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Shared binder for insert and update. On create the ID is parameter 1 and the fields follow
     * (stockroom 2 to timestamp 14); on store the fields start at 1 (stockroom 1 to timestamp 13)
     * and the ID goes last at 14 for the WHERE clause. Returns the new ID on create and 0 on
     * store.
     */
    public long createOrStore(
            PreparedStatement stmt,
            SupplyChainRules supplychainrules,
            long sysUserID,
            boolean createOperation)
            throws SQLException {

        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                // The new ID comes from the base class table counter for SUPPLYCHAINRULES. Any
                // failure becomes an SQLException carrying the resource-bundle message.
                id = super.getTableNextID(Transaction.getConnection(), "SUPPLYCHAINRULES");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is stored on the object before the insert runs, so the caller's object
            // carries it even if executeUpdate then fails.
            supplychainrules.setID(id);
            stmt.setLong(index++, supplychainrules.getID());
        }

        if (supplychainrules.getStockroom() == null) {
            // A missing reference is written as a NUMERIC NULL, which is the state that the
            // readers turn back into a null reference.
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, supplychainrules.getStockroom().getID());
        }

        if (supplychainrules.getStockroomProduct() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, supplychainrules.getStockroomProduct().getID());
        }

        if (supplychainrules.getStockDefinitionPerItem() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, supplychainrules.getStockDefinitionPerItem().getID());
        }

        stmt.setInt(index++, supplychainrules.getDefinitionLevel());
        stmt.setInt(index++, supplychainrules.getGradeCategory());
        stmt.setInt(index++, supplychainrules.getPurchasingStockroom());

        if (supplychainrules.getPreferredInternalSupplier() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, supplychainrules.getPreferredInternalSupplier().getID());
        }

        if (supplychainrules.getPreferredExternalSupplier() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, supplychainrules.getPreferredExternalSupplier().getID());
        }

        stmt.setInt(index++, supplychainrules.getFixedInternalSupplier());
        stmt.setInt(index++, supplychainrules.getFixedExternalSupplier());
        stmt.setInt(index++, supplychainrules.getSpecificRuleLevel());
        // The audit columns take the sysUserID argument and the current server time, not the
        // values held on the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // Only the update has the trailing WHERE SUPPLYCHAINRULES_ID = ? placeholder.
        if (!createOperation) {
            stmt.setLong(index++, supplychainrules.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that touches no row means the ID is not in the table, reported as
        // NO_DATA_FOUND; the insert row count is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    /**
     * Inserts through createOrStore with the insert statement passed in by the caller, and returns
     * the generated ID.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID, SupplyChainRules supplychainrules, long sysUserID)
            throws SQLException {
        return createOrStore(stmt, supplychainrules, sysUserID, true);
    }

    /**
     * Updates the row matching the object's ID; it fails with NO_DATA_FOUND when no row matches.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, SupplyChainRules supplychainrules, long sysUserID)
            throws SQLException {
        createOrStore(stmt, supplychainrules, sysUserID, false);
    }

    /**
     * Returns -1 for every object. The cast throws ClassCastException if po is not a
     * SupplyChainRules.
     */
    @Override
    public long getParentID(PersistentObject po) {
        SupplyChainRules supplychainrules = (SupplyChainRules) po;
        return -1;
    }

    /**
     * The error text is simply the object's toString().
     */
    @Override
    public String getErrorMessage(PersistentObject po) {
        SupplyChainRules supplychainrules = (SupplyChainRules) po;
        return supplychainrules.toString();
    }

    // Inner SQL statements
    private static String getSQLSelectAll() {

        // The always-true where 0=0 returns every row. The column order here is the order that
        // loadAll's indices 1 to 14 assume.
        return " select SUPPLYCHAINRULES_ID, "
                + "STOCKROOM_ID, "
                + "STOCKROOMPRODUCT_ID, "
                + "STOCKDEFINITIONPERITEM_ID, "
                + "DEFINITIONLEVEL, "
                + "GRADECATEGORY, "
                + "PURCHASINGSTOCKROOM, "
                + "PREFERREDINTERNALSUPPLIER_ID, "
                + "PREFERREDEXTERNALSUPPLIER_ID, "
                + "FIXEDINTERNALSUPPLIER, "
                + "FIXEDEXTERNALSUPPLIER, "
                + "SPECIFICRULELEVEL, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP  "
                + "from SUPPLYCHAINRULES  "
                + "where 0=0";
    }

    /**
     * Same 14 columns in the same order as getSQLSelectAll, narrowed by the single ID placeholder
     * that load binds.
     */
    private static String getSQLSelectOneRecord() {
        return " select SUPPLYCHAINRULES_ID, "
                + "STOCKROOM_ID, "
                + "STOCKROOMPRODUCT_ID, "
                + "STOCKDEFINITIONPERITEM_ID, "
                + "DEFINITIONLEVEL, "
                + "GRADECATEGORY, "
                + "PURCHASINGSTOCKROOM, "
                + "PREFERREDINTERNALSUPPLIER_ID, "
                + "PREFERREDEXTERNALSUPPLIER_ID, "
                + "FIXEDINTERNALSUPPLIER, "
                + "FIXEDEXTERNALSUPPLIER, "
                + "SPECIFICRULELEVEL, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP  "
                + "from SUPPLYCHAINRULES  "
                + "where SUPPLYCHAINRULES_ID = ? ";
    }

    /**
     * ID first, then the 13 fields in createOrStore's create order; the 14 passed to getParams
     * must equal the number of columns listed.
     */
    private static String getSQLInsert() {

        return " insert into SUPPLYCHAINRULES  (SUPPLYCHAINRULES_ID, "
                + "STOCKROOM_ID, "
                + "STOCKROOMPRODUCT_ID, "
                + "STOCKDEFINITIONPERITEM_ID, "
                + "DEFINITIONLEVEL, "
                + "GRADECATEGORY, "
                + "PURCHASINGSTOCKROOM, "
                + "PREFERREDINTERNALSUPPLIER_ID, "
                + "PREFERREDEXTERNALSUPPLIER_ID, "
                + "FIXEDINTERNALSUPPLIER, "
                + "FIXEDEXTERNALSUPPLIER, "
                + "SPECIFICRULELEVEL, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP ) "
                + " values ( " + getParams(14) + " )";
    }

    /**
     * Thirteen SET placeholders and then the ID in the WHERE clause, matching createOrStore's
     * store order, where the ID is bound last.
     */
    private static String getSQLUpdate() {
        return " update SUPPLYCHAINRULES  set  STOCKROOM_ID = ?, "
                + "STOCKROOMPRODUCT_ID = ?, "
                + "STOCKDEFINITIONPERITEM_ID = ?, "
                + "DEFINITIONLEVEL = ?, "
                + "GRADECATEGORY = ?, "
                + "PURCHASINGSTOCKROOM = ?, "
                + "PREFERREDINTERNALSUPPLIER_ID = ?, "
                + "PREFERREDEXTERNALSUPPLIER_ID = ?, "
                + "FIXEDINTERNALSUPPLIER = ?, "
                + "FIXEDEXTERNALSUPPLIER = ?, "
                + "SPECIFICRULELEVEL = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ?  where SUPPLYCHAINRULES_ID = ? ";
    }

    /**
     * One placeholder, the ID of the row to delete.
     */
    private static String getSQLDelete() {
        return " delete from SUPPLYCHAINRULES where SUPPLYCHAINRULES_ID = ? ";
    }

    /**
     * FOR UPDATE locks the selected row until the current transaction ends, while returning its
     * last-change user and timestamp.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP "
                + "from SUPPLYCHAINRULES where SUPPLYCHAINRULES_ID = ? for update ";
    }

    /**
     * Same column set as loadAll, but under the SCR alias, so that conditions built from
     * SelectionCriteria can name SCR columns. Returns null if an exception reaches the catch
     * before the list exists and handle does not throw.
     */
    @Override
    public ArrayList<SupplyChainRules> getCollection(SelectionCriteria sc)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SupplyChainRules> al = null;

        try {
            // WHERE 0 = 0 lets any criteria be appended with a plain AND, whether or not criteria
            // exist.
            String sqlStatement
                    = " SELECT SCR.SUPPLYCHAINRULES_ID, "
                    + "SCR.STOCKROOM_ID, "
                    + "SCR.STOCKROOMPRODUCT_ID, "
                    + "SCR.STOCKDEFINITIONPERITEM_ID, "
                    + "SCR.DEFINITIONLEVEL, "
                    + "SCR.GRADECATEGORY, "
                    + " SCR.PURCHASINGSTOCKROOM, "
                    + "SCR.PREFERREDINTERNALSUPPLIER_ID, "
                    + "SCR.PREFERREDEXTERNALSUPPLIER_ID, "
                    + "SCR.FIXEDINTERNALSUPPLIER, "
                    + "SCR.FIXEDEXTERNALSUPPLIER, "
                    + " SCR.SPECIFICRULELEVEL, "
                    + "SCR.SYSTEMUSER_ID, "
                    + "SCR.TIMESTAMP  "
                    + "FROM SUPPLYCHAINRULES SCR "
                    + "WHERE 0 = 0";

            String sqlWhere = getSQLWhere(sc);
            // A null from getSQLWhere means no criteria; then nothing is appended and nothing is
            // bound.
            if (sqlWhere != null) {
                sqlStatement += (" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            if (sqlWhere != null) {
                // Criteria values are bound from placeholder 1, because the base query has no
                // placeholders of its own.
                doBindVariables(index, stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList<SupplyChainRules>();
            while (rs.next()) {
                long id = 0;
                // Reset per row; post-increment reads ID at column 1, STOCKROOM_ID at 2 and
                // TIMESTAMP at 14.
                index = 1;
                SupplyChainRules supplyChainRule = new SupplyChainRules(rs.getLong(index++));
                id = rs.getLong(index++);
                // Unlike loadAll, a NULL foreign key skips the setter, so the reference keeps
                // whatever a new SupplyChainRules starts with.
                if (!rs.wasNull()) {
                    supplyChainRule.setStockroom(new StockRoom(id));
                }

                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    supplyChainRule.setStockroomProduct(new StockRoomProduct(id));
                }

                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    supplyChainRule.setStockDefinitionPerItem(new StockDefinitionPerItem(id));
                }

                supplyChainRule.setDefinitionLevel(rs.getInt(index++));
                supplyChainRule.setGradeCategory(rs.getInt(index++));
                supplyChainRule.setPurchasingStockroom(rs.getInt(index++));

                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    supplyChainRule.setPreferredInternalSupplier(new Supplier(id));
                }

                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    supplyChainRule.setPreferredExternalSupplier(new Supplier(id));
                }

                supplyChainRule.setFixedInternalSupplier(rs.getInt(index++));
                supplyChainRule.setFixedExternalSupplier(rs.getInt(index++));

                supplyChainRule.setSpecificRuleLevel(rs.getInt(index++));
                supplyChainRule.setSystemUserID(rs.getLong(index++));
                supplyChainRule.setTimestamp(rs.getTimestamp(index++));

                al.add(supplyChainRule);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Both resources are closed on success and on failure.
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    // Derived property name to DB column name translation
    @Override
    public String getDBColumnByProperty(String property) {
        // Matching is exact and case-sensitive; only these three names map, each to its
        // SCR-aliased foreign key column.
        if (property.equals("STOCKROOM")) {
            return "SCR.STOCKROOM_ID";
        } else if (property.equals("STOCKROOMPRODUCT")) {
            return "SCR.STOCKROOMPRODUCT_ID";
        } else if (property.equals("STOCKDEFINITIONPERITEM")) {
            return "SCR.STOCKDEFINITIONPERITEM_ID";
        }
        // Unknown property
        return "";
    }

    /**
     * Finds the rule for one level entity and grade category and returns its supplier settings as
     * a DTO, or null when no row matches. When several rows match, only the first is used, and
     * without an ORDER BY the database decides which one that is.
     */
    @Override
    public DTOSupplyChainRules getSupplyChainRule(long levelID, int definitionLevel, int gradeCategory)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement
                    = "SELECT SCR.SUPPLYCHAINRULES_ID, "
                    + "      SCR.PREFERREDINTERNALSUPPLIER_ID, "
                    + "      SCR.PREFERREDEXTERNALSUPPLIER_ID, "
                    + "      SCR.FIXEDINTERNALSUPPLIER, "
                    + "      SCR.FIXEDEXTERNALSUPPLIER, "
                    + "      SCR.SPECIFICRULELEVEL "
                    + " FROM SUPPLYCHAINRULES SCR "
                    + "WHERE SCR.DEFINITIONLEVEL = ? "
                    + "  AND SCR.GRADECATEGORY = ? ";

            // Filter column depends on the definition level
            switch (definitionLevel) {
                // The definition level selects the foreign key column compared with levelID: 1 is
                // the stockroom, 2 the stockroom product, 3 the per-item stock definition.
                case 1:
                    sqlStatement += " AND SCR.STOCKROOM_ID = ? ";
                    break;
                case 2:
                    sqlStatement += " AND SCR.STOCKROOMPRODUCT_ID = ? ";
                    break;
                case 3:
                    sqlStatement += " AND SCR.STOCKDEFINITIONPERITEM_ID = ? ";
                    break;
                default:
                    break;
            }

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Binding order: definition level, grade category, then levelID for the level-specific
            // filter appended above.
            stmt.setInt(idx++, definitionLevel);
            stmt.setInt(idx++, gradeCategory);
            stmt.setLong(idx++, levelID);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            long supplyChainRulesID = rs.getLong(1);
            // NULL supplier IDs come back from getLong as 0, so the DTO holds 0 where the rule
            // names no preferred supplier.
            long preferredInternalSupplierID = rs.getLong(2);
            long preferredExternalSupplierID = rs.getLong(3);
            int fixedInternalSupplier = rs.getInt(4);
            int fixedExternalSupplier = rs.getInt(5);
            int specificRuleLevel = rs.getInt(6);
            return new DTOSupplyChainRules(supplyChainRulesID,
                    preferredInternalSupplierID, preferredExternalSupplierID,
                    fixedInternalSupplier, fixedExternalSupplier, specificRuleLevel);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when an exception was caught and handle returned without throwing.
        return null;
    }
}
