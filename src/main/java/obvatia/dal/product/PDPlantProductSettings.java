/*
 * Maps rows of the PLANTPRODUCTSETTINGS table, keyed by plant and product, to PlantProductSettings
 * objects and back over the JDBC connection of the current Transaction. Readers walk result
 * columns with a running index, so every select list and the code that reads it must keep the same
 * order. Inserts and updates all go through createOrStore or updatePPS, which bind parameters in
 * the column order of the SQL built by the static getSQL methods. Bulk writers try an update first
 * and insert when the update raises the NO_DATA_FOUND error code, and saveAllPlantProductSettings
 * then deletes rows that hold no settings. Most methods pass errors to
 * ExceptionHandlerServer.handle and close statements and result sets in finally blocks.
 */
package obvatia.dal.product;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlant;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for plant-specific product settings; create, store and getParentID override
 * hooks of PDPOChild, which receives the insert, full update and delete SQL in the constructor.
 */
@Repository
public final class PDPlantProductSettings extends PDPOChild<PlantProductSettings> implements IPDPlantProductSettings {

    /**
     * Plant data access used only by hasModuleBKLINTERNET to turn a plant ID into its plant code;
     * it is dereferenced without a null check, so it must be set before any method that checks the
     * module runs.
     */
    private IPDPlant pdPlant;

    public PDPlantProductSettings() {
        // The update text given to the parent is the full getSQLUpdate, which includes
        // FILLPERCENTAGE and WASHINGPROCESS_ID, not the shorter getSQLUpdatePPS.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /**
     * @see PDPO#loadAll(long parentID)
     */
    @Override
    public ArrayList<PlantProductSettings> loadAll(long parentID)
            throws ServerArchipelException {
        // parentID is the plant ID bound to the single placeholder of getSQLSelectAll, and one
        // object is built per row. A plant with no rows gives an empty list; if something fails
        // before the list is created and ExceptionHandlerServer.handle returns normally, null is
        // returned instead.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<PlantProductSettings> al = null;
        try {
            sqlStatement = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(sqlStatement);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            int index = 1;
            long id = -1;
            int amt = 0;
            al = new ArrayList<>();
            while (rs.next()) {
                // index is reset for each row because columns are read by position in the order of
                // getSQLSelectAll; adding a column means adding a read at the same position here
                // and in load.
                index = 1;
                PlantProductSettings plantproductsettings = new PlantProductSettings();
                // JDBC getLong returns 0 for SQL NULL, so wasNull is checked right after each read
                // to tell a missing key from ID 0; the check must come before the next getXxx
                // call.
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setPlant(null);
                } else {
                    plantproductsettings.setPlant(new Plant(id));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setProduct(null);
                } else {
                    plantproductsettings.setProduct(new Product(id));
                }
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setPackingSequence(null);
                } else {
                    plantproductsettings.setPackingSequence(Integer.valueOf(amt));
                }
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setMaxCartQty(null);
                } else {
                    plantproductsettings.setMaxCartQty(Integer.valueOf(amt));
                }
                // SYSTEMUSER_ID has no null check, so a NULL arrives as user ID 0.
                plantproductsettings.setSystemUserID(rs.getLong(index++));
                plantproductsettings.setTimestamp(rs.getTimestamp(index++));
                amt = rs.getInt(index++);
                if (!rs.wasNull()) {
                    plantproductsettings.setFulfillmentGroup(Integer.valueOf(amt));
                } else {
                    plantproductsettings.setFulfillmentGroup(null);
                }
                amt = rs.getInt(index++);
                if (!rs.wasNull()) {
                    plantproductsettings.setFillPercentage(Integer.valueOf(amt));
                } else {
                    plantproductsettings.setFillPercentage(null);
                }
                // PUTUPTYPE has no null check either: a NULL reads as 0, which deleteObsoleteData
                // treats as an empty put-up type.
                plantproductsettings.setPutUpType(rs.getInt(index++));
                long treatmentCheckScheme_id = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setTreatmentCheckScheme(null);
                } else {
                    plantproductsettings.setTreatmentCheckScheme(new TreatmentCheckScheme(treatmentCheckScheme_id));
                }
                // Flags are stored as 'Y' or 'N'; any other value, NULL included, reads as false.
                plantproductsettings.setActive("Y".equals(rs.getString(index++)));

                long washId = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setWashProcess(null);
                } else {
                    plantproductsettings.setWashProcess(new WashingProcess(washId));
                    // Only a row with a washing process ID leads to a genericLoad call on the new
                    // WashingProcess, one call per such row inside the result loop.
                    genericLoad(plantproductsettings.getWashProcess());
                }
                
                // DEFAULTSTOCKROOM_ID is not null-checked: a NULL yields a StockRoom with ID 0
                // rather than a null reference, and createOrStore writes that 0 back as the ID.
                plantproductsettings.setDefaultStockroom(new StockRoom(rs.getLong(index++)));
                plantproductsettings.setFixedStockroom("Y".equals(rs.getString(index++)));
                plantproductsettings.setAllowRouteAssistantAdd("Y".equals(rs.getString(index++)));
                // set MinApprovalQty
                plantproductsettings.setMinApprovalQty(rs.getInt(index++));
                // set PackingGroup
                amt = rs.getInt(index++);
                // PACKINGGROUP keeps NULL as null, whereas MINAPPROVALQTY just above reads NULL as
                // 0.
                if (rs.wasNull()) {
                    plantproductsettings.setPackingGroup(null);
                } else {
                    plantproductsettings.setPackingGroup(amt);
                }
                
                // set PackingProductType
                plantproductsettings.setPackingProductType(rs.getInt(index++));
                plantproductsettings.setCleanRoomBatchPairScan("Y".equals(rs.getString(index++)));
                al.add(plantproductsettings);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                // Both closes run even when the loop failed; a failure while closing is also
                // handed to ExceptionHandlerServer.
                DbUtils.close(rs);
                if (stmtLoadAll != null)
                    stmtLoadAll.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * Refreshes the given object in place from the row that matches its plant and product IDs;
     * getPlant() and getProduct() must both be non-null since their IDs are bound before the
     * query. Column order and null handling match loadAll, so a change to one reader must be made
     * in the other.
     */
    @Override
    public void load(PlantProductSettings plantproductsettings)
            throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            sqlStatement = PDPlantProductSettings.getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setLong(index++, plantproductsettings.getPlant().getID());
            stmt.setLong(index++, plantproductsettings.getProduct().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                index = 1;
                long id = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setPlant(null);
                } else {
                    plantproductsettings.setPlant(new Plant(id));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setProduct(null);
                } else {
                    plantproductsettings.setProduct(new Product(id));
                }
                int amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setPackingSequence(null);
                } else {
                    plantproductsettings.setPackingSequence(Integer.valueOf(amt));
                }
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setMaxCartQty(null);
                } else {
                    plantproductsettings.setMaxCartQty(Integer.valueOf(amt));
                }
                plantproductsettings.setSystemUserID(rs.getLong(index++));
                plantproductsettings.setTimestamp(rs.getTimestamp(index++));
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setFulfillmentGroup(null);
                } else {
                    plantproductsettings.setFulfillmentGroup(Integer.valueOf(amt));
                }
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setFillPercentage(null);
                } else {
                    plantproductsettings.setFillPercentage(amt);
                }
                plantproductsettings.setPutUpType(rs.getInt(index++));
                long treatmentCheckScheme_id = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setTreatmentCheckScheme(null);
                } else {
                    plantproductsettings.setTreatmentCheckScheme(new TreatmentCheckScheme(treatmentCheckScheme_id));
                }
                plantproductsettings.setActive("Y".equals(rs.getString(index++)));

                long washId = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setWashProcess(null);
                } else {
                    plantproductsettings.setWashProcess(new WashingProcess(washId));
                    genericLoad(plantproductsettings.getWashProcess());
                }
                
                plantproductsettings.setDefaultStockroom(new StockRoom(rs.getLong(index++)));
                plantproductsettings.setFixedStockroom("Y".equals(rs.getString(index++)));
                plantproductsettings.setAllowRouteAssistantAdd("Y".equals(rs.getString(index++)));
                // set MinApprovalQty
                plantproductsettings.setMinApprovalQty(rs.getInt(index++));
                // set PackingGroup
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setPackingGroup(null);
                } else {
                    plantproductsettings.setPackingGroup(amt);
                }
                
                // set PackingProductType
                plantproductsettings.setPackingProductType(rs.getInt(index++));
                plantproductsettings.setCleanRoomBatchPairScan("Y".equals(rs.getString(index++)));
            } else {
                // A missing row is signalled as a SQLException carrying the NO_DATA_FOUND code,
                // which the catch below passes to ExceptionHandlerServer.handle like any other
                // failure; the object is left unchanged.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Binds and executes one insert (createOperation true) or update (false) on a statement
     * prepared from getSQLInsert or getSQLUpdate, and always returns 0. On insert the plant and
     * product IDs lead the list, on update they close it as WHERE keys, so the 17 shared values
     * sit at positions 3 to 19 or 1 to 17. Packing product type is written only when it is 1 or
     * more; a 0 read back by loadAll from a NULL column is stored as NULL again.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po,
            long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        PlantProductSettings plantproductsettings = (PlantProductSettings) po;
        int index = 1;
        if (createOperation) {
            if (plantproductsettings.getPlant() == null) {
                stmt.setNull(index++, Types.NUMERIC);
            } else {
                stmt.setLong(index++, plantproductsettings.getPlant().getID());
            }
            if (plantproductsettings.getProduct() == null) {
                stmt.setNull(index++, Types.NUMERIC);
            } else {
                stmt.setLong(index++, plantproductsettings.getProduct().getID());
            }
        }
        if (plantproductsettings.getPackingSequence() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getPackingSequence());
        }
        if (plantproductsettings.getMaxCartQty() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getMaxCartQty());
        }
        // The audit columns are always overwritten with the caller's sysUserID and the current
        // server time; the object's own user ID and timestamp are not written.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // A negative fulfillment group is stored as NULL, like a missing one: -1 becomes NULL,
        // while 0 is stored as 0.
        if (plantproductsettings.getFulfillmentGroup() == null
                || plantproductsettings.getFulfillmentGroup() < 0) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getFulfillmentGroup());
        }
        if (plantproductsettings.getFillPercentage() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getFillPercentage());
        }
        stmt.setInt(index++, plantproductsettings.getPutUpType());
        if (plantproductsettings.getTreatmentCheckScheme() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, plantproductsettings.getTreatmentCheckScheme().getID());
        }
        stmt.setString(index++, plantproductsettings.isActive() ? "Y" : "N");
        
        if(plantproductsettings.getWashProcess()!=null){
            stmt.setLong(index++, plantproductsettings.getWashProcess().getID());
        }else{
            stmt.setNull(index++, Types.NUMERIC);
        }
        
        // A StockRoom with ID 0, as loadAll builds for a NULL column, is bound as 0 here, not as
        // NULL.
        if (plantproductsettings.getDefaultStockroom() != null) {
            stmt.setLong(index++, plantproductsettings.getDefaultStockroom().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setString(index++, plantproductsettings.isFixedStockroom() ? "Y" : "N");
        stmt.setString(index++, plantproductsettings.isAllowRouteAssistantAdd() ? "Y" : "N");
        // MinApprovalQty
        stmt.setInt(index++, plantproductsettings.getMinApprovalQty());
        // PackingGroup
        if (plantproductsettings.getPackingGroup() == null)
            stmt.setNull(index++, Types.INTEGER);
        else
            stmt.setInt(index++, plantproductsettings.getPackingGroup());
        // PackingProductType
        if (plantproductsettings.getPackingProductType() != null &&
                (plantproductsettings.getPackingProductType() == null ||
                plantproductsettings.getPackingProductType() >= 1))
            stmt.setInt(index++, plantproductsettings.getPackingProductType());
        else
            stmt.setNull(index++, Types.INTEGER);
        stmt.setString(index++, plantproductsettings.isCleanRoomBatchPairScan() ? "Y" : "N");
        // The update path ends with the row keys to match the WHERE clause of getSQLUpdate; here
        // plant and product must be non-null, while the insert path above accepts nulls.
        if (!createOperation) {
            stmt.setLong(index++, plantproductsettings.getPlant().getID());
            stmt.setLong(index++, plantproductsettings.getProduct().getID());
        }
        int rows = stmt.executeUpdate();
        // Only updates check the row count; a failed insert raises its own SQLException from
        // executeUpdate.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, PlantProductSettings po, long sysUserID)
            throws SQLException {
        // parentID is ignored; the plant is taken from the object itself.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, PlantProductSettings po, long sysUserID)
            throws SQLException {
        // parentID is ignored here too; the row is found by the object's plant and product IDs.
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        PlantProductSettings plantproductsettings = (PlantProductSettings) po;
        if (plantproductsettings.getPlant() == null) {
            return -1;
        }
        return plantproductsettings.getPlant().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        PlantProductSettings plantproductsettings = (PlantProductSettings) po;
        // The detail text comes from PlantProductSettings.toString.
        return "PlantProductSettings: " + plantproductsettings;
    }

    private static String getSQLSelectAll() {
        // Column order here is the read order in loadAll; the only placeholder is the plant ID.
        return "select PLANT_ID, PRODUCT_ID, PACKINGSEQUENCE, MAXCARTQTY, SYSTEMUSER_ID, TIMESTAMP, "
                + "FULFILLMENTGROUP, "
                + "      FILLPERCENTAGE,PUTUPTYPE, TREATMENTCHECKSCHEME_ID, ACTIVE,WASHINGPROCESS_ID, DEFAULTSTOCKROOM_ID, "
                + "       FIXEDSTOCKROOM, ALLOWROUTEASSISTANTADD, MINAPPROVALQTY, PACKINGGROUP, PACKINGPRODUCTTYPE, CLEANROOMBATCHPAIRSCAN "
                + "from     PLANTPRODUCTSETTINGS where PLANT_ID = ? ";
    }

    private static String getSQLSelectOneRecord() {
        // Same 19 columns as getSQLSelectAll, narrowed to one plant and product; load reads them
        // in this order.
        return "select PLANT_ID, PRODUCT_ID, PACKINGSEQUENCE, MAXCARTQTY, SYSTEMUSER_ID, TIMESTAMP, "
                + "FULFILLMENTGROUP, "
                + "      FILLPERCENTAGE,PUTUPTYPE, TREATMENTCHECKSCHEME_ID,ACTIVE,WASHINGPROCESS_ID, DEFAULTSTOCKROOM_ID, "
                + "       FIXEDSTOCKROOM, ALLOWROUTEASSISTANTADD, MINAPPROVALQTY, PACKINGGROUP, PACKINGPRODUCTTYPE, CLEANROOMBATCHPAIRSCAN "
                + " from       PLANTPRODUCTSETTINGS "
                + "where PLANT_ID = ? and PRODUCT_ID = ? ";
    }

    private static String getSQLInsert() {
        // Nineteen columns are listed and the argument 19 matches that count; createOrStore binds
        // them in this order, so both must change together.
        return "insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, PACKINGSEQUENCE, MAXCARTQTY, SYSTEMUSER_ID, TIMESTAMP, "
                + "            FULFILLMENTGROUP, FILLPERCENTAGE,PUTUPTYPE, TREATMENTCHECKSCHEME_ID,ACTIVE,WASHINGPROCESS_ID,"
                + "            DEFAULTSTOCKROOM_ID, FIXEDSTOCKROOM, ALLOWROUTEASSISTANTADD, MINAPPROVALQTY, PACKINGGROUP, PACKINGPRODUCTTYPE, CLEANROOMBATCHPAIRSCAN ) "
                + " values ( " + getParams(19) + " )";
    }

    private static String getSQLUpdatePPS() {
        // Used by updatePPS: it sets 15 settings columns and leaves FILLPERCENTAGE and
        // WASHINGPROCESS_ID untouched, so bulk updates from updatePlantProduct keep a row's fill
        // percentage and washing process.
        return "update PLANTPRODUCTSETTINGS set PACKINGSEQUENCE = ?, MAXCARTQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, FULFILLMENTGROUP = ?, "
                + "       PUTUPTYPE = ?, TREATMENTCHECKSCHEME_ID = ?, ACTIVE = ?, DEFAULTSTOCKROOM_ID = ?, FIXEDSTOCKROOM = ?, ALLOWROUTEASSISTANTADD = ?, MINAPPROVALQTY = ?, "
                + "       PACKINGGROUP = ?, PACKINGPRODUCTTYPE = ?, CLEANROOMBATCHPAIRSCAN = ? "
                + " where PLANT_ID = ? and PRODUCT_ID = ? ";
    }

    private static String getSQLUpdate() {
        // Full update used by createOrStore with createOperation false: 17 SET values, then plant
        // and product in the WHERE clause.
        return "update PLANTPRODUCTSETTINGS set PACKINGSEQUENCE = ?, MAXCARTQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, FULFILLMENTGROUP = ?, "
                + "       FILLPERCENTAGE = ?, PUTUPTYPE = ?, TREATMENTCHECKSCHEME_ID = ?, ACTIVE = ?,WASHINGPROCESS_ID = ?, "
                + "       DEFAULTSTOCKROOM_ID = ?, FIXEDSTOCKROOM = ?, ALLOWROUTEASSISTANTADD = ?, MINAPPROVALQTY = ?, PACKINGGROUP = ?, PACKINGPRODUCTTYPE = ?, CLEANROOMBATCHPAIRSCAN = ? "
                + " where PLANT_ID = ? and PRODUCT_ID = ? ";
    }

    private static String getSQLDelete() {
        // Deletes one row by its composite plant and product key.
        return "delete from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Reads the audit columns of one row and locks it with SELECT ... FOR UPDATE until the
        // current transaction ends.
        return "select SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ? for update ";
    }

    /**
     * @see IPDPlantProductSettings#getAllProductsForPlant(long, SelectionCriteria)
     */
    @Override
    public ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc)
            throws ServerArchipelException {
        // Lists every active product of the allowed merchandise types, joined to this plant's
        // settings when a row exists, ordered by product code. Two shapes come back: rows with
        // plant settings get ID 1 and all pp values, rows without get null plant values and only
        // product-level data; both get the plant from the argument and dbFlag 'X'.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = new ArrayList();
        SelectionCriteria.ConditionObject co = null;
        boolean includeGarments = true;
        // The include flags are not table columns, so they are removed from sc before getSQLWhere
        // builds the WHERE text, which changes sc for the caller. Each pass removes one condition,
        // so repeats are all stripped and the last one found wins. This runs outside the try, so a
        // value that is not a Boolean fails with ClassCastException that never reaches
        // ExceptionHandlerServer.
        co = sc.getConditionForField("includeGarments");
        while (co != null) {
            includeGarments = ((Boolean) co.value).booleanValue();
            sc.removeCondition(co);
            co = sc.getConditionForField("includeGarments");
        }
        // Sales and emblems are excluded unless asked for, garments included unless switched off.
        boolean includeSales = false;
        co = sc.getConditionForField("includeSales");
        while (co != null) {
            includeSales = ((Boolean) co.value).booleanValue();
            sc.removeCondition(co);
            co = sc.getConditionForField("includeSales");
        }
        boolean includeEmblems = false;
        co = sc.getConditionForField("includeEmblems");
        while (co != null) {
            includeEmblems = ((Boolean) co.value).booleanValue();
            sc.removeCondition(co);
            co = sc.getConditionForField("includeEmblems");
        }
        try {
            // The reader walks 44 columns by position: 1-11 product, 12-24 pp settings, 25-29
            // washing processes, 30-33 product stockroom and flag, 34-38 plant stockroom and
            // flags, 39-44 approval, packing and clean-room values. Because the outer join also
            // filters on pp.plant_id = ?, pp.plant_id is NULL exactly when no settings row exists.
            sqlStatement = "select p.product_id, p.code, p.typeofmerchandise, "
                    + "       pd.description, "
                    + "       p.packingsequence, p.maxcartqty, "
                    + "       p.productgroup_id, pg.code, "
                    + "       (select pgd.description from productgroup_desc pgd "
                    + "             where pgd.productgroup_id = p.productgroup_id and pgd.language_id = ?), p.fulfillmentgroup, p.autoreplacement, "
                    + "       pp.plant_id, pp.product_id, pp.packingsequence, pp.maxcartqty, "
                    + "       pp.systemuser_id, pp.timestamp, pp.fulfillmentgroup, "
                    + "\t\t\t\tpp.fillpercentage,pp.putuptype,pp.treatmentcheckscheme_id,"
                    + "\t\t\t\t(select tcs.description from treatmentcheckscheme tcs where tcs.treatmentcheckscheme_id = nvl(pp.treatmentcheckscheme_id, -1)),"
                    + "\t\t\t\tpp.active,pp.washingprocess_id, p.washingprocess_id, "
                    + "      (select code FROM WASHINGPROCESS "
                    + " where WASHINGPROCESS.washingprocess_id = p.washingprocess_id),"
                    + PDPOChild.getCFsDescriptionSubSelect("p.WASHINGPROCESS_ID", "WASHINGPROCESS") + ", "
                    + "      (select code FROM WASHINGPROCESS "
                    + " where WASHINGPROCESS.washingprocess_id = nvl(pp.washingprocess_id,-1)),"
                    + PDPOChild.getCFsDescriptionSubSelect("nvl(pp.washingprocess_id,-1)", "WASHINGPROCESS") + ", "
                    + "      (select sr.stockroom_id from stockroom sr where p.defaultstockroom_id = sr.stockroom_id),"
                    + "\t\t\t\t(select sr.code from stockroom sr where p.defaultstockroom_id = sr.stockroom_id),"
                    + "\t\t\t\t(select sr.name from stockroom sr where p.defaultstockroom_id = sr.stockroom_id),"
                    + "\t\t\t\tp.fixedstockroom, "
                    + "       (select ssr.stockroom_id from stockroom ssr where pp.defaultstockroom_id = ssr.stockroom_id),"
                    + "\t\t\t\t(select ssr.code from stockroom ssr where pp.defaultstockroom_id = ssr.stockroom_id),"
                    + "\t\t\t\t(select ssr.name from stockroom ssr where pp.defaultstockroom_id = ssr.stockroom_id), "
                    + "\t\t\t\tpp.fixedstockroom, pp.allowrouteassistantadd, pp.minapprovalqty, p.minapprovalqty, "
                    + "       pp.packinggroup, pp.packingproducttype, "
                    + "       p.cleanroombatchpairscan, pp.cleanroombatchpairscan "
                    + " from product p left outer join plantproductsettings pp on p.product_id = pp.product_id and pp.plant_id = ? "
                    + " left outer join product_desc pd on pd.product_id = p.product_id and pd.language_id = ? "
                    + " left outer join systemuser su on su.systemuser_id = pp.systemuser_id,"
                    + "      productgroup pg where p.active = 'Y' "
                    + "      and p.productgroup_id = pg.productgroup_id "
                    + "      and p.typeofmerchandise in ( 1";
            // Merchandise type 1 is always listed; for example includeGarments and includeSales
            // both true give "in ( 1 , 2 , 3 )".
            if (includeGarments) {
                sqlStatement += " , 2";
            }
            if (includeSales) {
                sqlStatement += " , 3";
            }
            if (includeEmblems) {
                sqlStatement += " ,  4";
            }
            sqlStatement += " ) ";
            // Remaining conditions are appended with AND after the merchandise filter and before
            // ORDER BY; their bind values come after the fixed parameters.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement += " ORDER BY p.code ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Five fixed binds precede the sc values, in the order their placeholders appear in
            // the text: four language IDs and the plant ID in fourth position.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, plantID);
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            if (sqlWhere != null) {
                // doBindVariables continues from index 6, right after the fixed binds.
                doBindVariables(index, stmt, sc);
            }

            PlantProductSettings pps = null;
            long id = -1;
            int amt = 0;
            rs = stmt.executeQuery();
            while (rs.next()) {
                pps = new PlantProductSettings();
                index = 1;
                pps.setProduct(new Product(rs.getLong(index++)));
                pps.getProduct().setCode(rs.getString(index++));
                pps.getProduct().setTypeOfMerchandise(rs.getInt(index++));
                // Descriptions are attached for the session's current language only.
                pps.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                // Product numbers use getInt without null checks, so a NULL product value arrives
                // as 0, while the plant values below keep null.
                pps.getProduct().setPackingSequence(rs.getInt(index++));
                pps.getProduct().setMaxCartQty(rs.getInt(index++));
                pps.getProduct().setProductGroup(new ProductGroup(rs.getLong(index++)));
                pps.getProduct().getProductGroup().setCode(rs.getString(index++));
                pps.getProduct().getProductGroup().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                pps.getProduct().setFulFillmentGroup(rs.getInt(index++));
                pps.getProduct().setAutoReplacement(rs.getDouble(index++));
                // The plant comes from the argument, not from pp.plant_id, so it is set even when
                // no settings row exists.
                pps.setPlant(new Plant(plantID));
                pps.setDbFlag('X');
                // Reads pp.plant_id, column 12, as the test for whether a settings row was joined.
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    // no plant settings: skip the pp.* columns, keep only product values
                    index++;
                    index++;
                    pps.setPackingSequence(null);
                    index++;
                    pps.setMaxCartQty(null);
                    index++;
                    index++;
                    index++;
                    pps.setFulfillmentGroup(null);
                    index++;
                    pps.setFillPercentage(null);
                    index++;
                    index++;
                    index++;
                    index++;
                    index++;
                    pps.setWashProcess(null);
                    
                    // The twelve skips above move index from 13 to 25, so the product's washing
                    // process comes from columns 25 to 27.
                    WashingProcess wp = new WashingProcess(rs.getLong(index++));
                    wp.setCode(rs.getString(index++));
                    wp.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                    pps.getProduct().setWashingProcess(wp);
                    
                    // Skips the plant washing process code and description, columns 28 and 29.
                    index++;
                    index++;

                    // Product default stockroom from columns 30-32; a NULL ID gives a StockRoom
                    // with ID 0.
                    StockRoom stockRoom = new StockRoom(rs.getLong(index++));
                    stockRoom.setCode(rs.getString(index++));
                    stockRoom.setName(rs.getString(index++));
                    pps.getProduct().setDefaultStockroom(stockRoom);

                    String fixedStockroom = rs.getString(index++);//p.fixedstockroom
                    if ("Y".equals(fixedStockroom)) {
                        pps.getProduct().setFixedStockRoom(true);
                    } else {
                        pps.getProduct().setFixedStockRoom(false);
                    }

                    // Nine skips pass columns 34-42 so the next read is column 43, the product
                    // clean-room flag; the last increment passes the plant flag in column 44.
                    index++; index++; index++; index++; index++; index++; index++; index++; index++;
                    pps.getProduct().setCleanRoomBatchPairScan("Y".equals(rs.getString(index++)));
                    index++;
                } else {
                    // Skips pp.product_id, column 13, which equals p.product_id through the join
                    // condition.
                    index++;
                    // ID 1 marks settings that came from a stored row; the branch without settings
                    // never calls setID.
                    pps.setID(1);
                    amt = rs.getInt(index++);
                    if (rs.wasNull()) {
                        pps.setPackingSequence(null);
                    } else {
                        pps.setPackingSequence(Integer.valueOf(amt));
                    }
                    amt = rs.getInt(index++);
                    if (rs.wasNull()) {
                        pps.setMaxCartQty(null);
                    } else {
                        pps.setMaxCartQty(Integer.valueOf(amt));
                    }
                    pps.setSystemUserID(rs.getLong(index++));
                    pps.setTimestamp(rs.getTimestamp(index++));
                    amt = rs.getInt(index++);
                    if (!rs.wasNull()) {
                        pps.setFulfillmentGroup(Integer.valueOf(amt));
                    } else {
                        pps.setFulfillmentGroup(null);
                    }
                    amt = rs.getInt(index++);
                    if (!rs.wasNull()) {
                        pps.setFillPercentage(Integer.valueOf(amt));
                    } else {
                        pps.setFillPercentage(null);
                    }
                    pps.setPutUpType(rs.getInt(index++));
                    long tcsID = rs.getLong(index++);
                    if (rs.wasNull()) {
                        pps.setTreatmentCheckScheme(null);
                    } else {
                        pps.setTreatmentCheckScheme(new TreatmentCheckScheme(tcsID));
                    }
                    // The scheme description is always read to keep index aligned but is kept only
                    // when a scheme ID was present.
                    String desc = rs.getString(index++);
                    if (pps.getTreatmentCheckScheme() != null) {
                        pps.getTreatmentCheckScheme().setDescription(desc);
                    }
                    pps.setActive("Y".equals(rs.getString(index++)));

                    long washId = rs.getLong(index++);
                    if (rs.wasNull()) {
                        pps.setWashProcess(null);
                    } else {
                        pps.setWashProcess(new WashingProcess(washId));
                    }
                    
                    // The product's washing process is read in both branches; the plant's code and
                    // description follow and are attached only when pp has a washing process,
                    // otherwise skipped.
                    WashingProcess wp = new WashingProcess(rs.getLong(index++));
                    wp.setCode(rs.getString(index++));
                    wp.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                    pps.getProduct().setWashingProcess(wp);
                    
                    if (pps.getWashProcess() != null) {
                        pps.getWashProcess().setCode(rs.getString(index++));
                        pps.getWashProcess().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                    } else {
                        index++;
                        index++;
                    }

                    // add default stockroom
                    StockRoom stockRoom = new StockRoom(rs.getLong(index++));
                    stockRoom.setCode(rs.getString(index++));
                    stockRoom.setName(rs.getString(index++));
                    pps.getProduct().setDefaultStockroom(stockRoom);
                    
                    String fixedStockroom = rs.getString(index++);//p.fixedstockroom
                    if ("Y".equals(fixedStockroom)) {
                        pps.getProduct().setFixedStockRoom(true);
                    } else {
                        pps.getProduct().setFixedStockRoom(false);
                    }

                    // The plant stockroom stays null when pp.defaultstockroom_id is NULL, unlike
                    // the product stockroom above, which always gets an object.
                    long id1 = rs.getLong(index++);//pp.defaultstockroom_id
                    stockRoom = null;
                    if (rs.wasNull()) {
                        index++;//pp.defaultstockroom_id (code)
                        index++;//pp.defaultstockroom_id (name)
                    } else {
                        stockRoom = new StockRoom(id1);
                        stockRoom.setCode(rs.getString(index++));//pp.defaultstockroom_id (code)
                        stockRoom.setName(rs.getString(index++));//pp.defaultstockroom_id (name)
                    }
                    pps.setDefaultStockroom(stockRoom);
                    pps.setFixedStockroom("Y".equals(rs.getString(index++)));
                    pps.setAllowRouteAssistantAdd("Y".equals(rs.getString(index++)));
                    // Column 39 is the plant minimum approval quantity and column 40 the
                    // product's; NULL reads as 0 for both.
                    pps.setMinApprovalQty(rs.getInt(index++));
                    pps.getProduct().setMinApprovalQty(rs.getInt(index++));
                    
                    // PlantProductSettings PackingGroup
                    amt = rs.getInt(index++);
                    if (!rs.wasNull()) {
                        pps.setPackingGroup(amt);
                    } else {
                        pps.setPackingGroup(null);
                    }
                    
                    //packing product type
                    pps.setPackingProductType(rs.getInt(index++));
                    // Clean Room Batch Pair Scan
                    pps.getProduct().setCleanRoomBatchPairScan("Y".equals(rs.getString(index++)));
                    pps.setCleanRoomBatchPairScan("Y".equals(rs.getString(index++)));
                }
                al.add(pps);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * @see IPDPlantProductSettings#getDBColumnByProperty(String)
     */
    @Override
    public String getDBColumnByProperty(String property) {
        // Maps property names to column expressions that use the aliases of the query in
        // getAllProductsForPlant (p, pd, pp, su). Matching is case-sensitive: "FILLPERCENTAGE"
        // maps to pp.fillpercentage while "fillpercentage" is rejected; a null property throws
        // NullPointerException.
        if (property.equals("product")) {
            return "p.product_id";
        } else if (property.equals("product.productGroup")) {
            return "p.productgroup_id";
        } else if (property.equals("productcode")) {
            return "p.code";
        } else if (property.equals("productdesc")) {
            return "pd.description";
        } else if (property.equals("FILLPERCENTAGE")) {
            return "pp.fillpercentage";
        } else if (property.equals("SYSTEMUSER")) {
            // su is joined but not selected in getAllProductsForPlant, so this column is usable
            // there only for filtering or sorting.
            return "su.username";
        } else if (property.equals("TIMESTAMP")) {
            return "pp.timestamp";
        } else if (property.equals("typeofmerchandise")) {
            return "p.typeofmerchandise";
        } else if (property.equals("productsettings_active")) {
            return "pp.active";
        } else if (property.equals("product_active")) {
            return "p.active";
        } else if (property.equals("productFixedStockroom")) {
            return "p.fixedstockroom";
        }
        // Unknown names fail here instead of producing SQL with an invalid column.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * @see IPDPlantProductSettings#saveAllPlantProductSettings(java.util.ArrayList)
     */
    @Override
    public void saveAllPlantProductSettings(ArrayList lines)
            throws ServerArchipelException {
        // Saves each PlantProductSettings in lines within the current transaction, then removes
        // rows left without settings. Both statements are prepared once and reused; each line is
        // tried as an update, and only the NO_DATA_FOUND code from createOrStore turns it into an
        // insert. Any other SQLException stops the loop, skips the cleanup and goes to
        // ExceptionHandlerServer.handle. Elements that are not PlantProductSettings fail the cast.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtStore = null;
        PreparedStatement stmtCreate = null;
        try {
            long sysUserID = getSysUserID();
            stmtStore = con.prepareStatement(PDPlantProductSettings.getSQLUpdate());
            stmtCreate = con.prepareStatement(PDPlantProductSettings.getSQLInsert());
            Iterator it = lines.iterator();
            PlantProductSettings pps = null;
            while (it.hasNext()) {
                pps = (PlantProductSettings) it.next();
                try {
                    createOrStore(stmtStore, pps, sysUserID, false);
                } catch (SQLException sqle) {
                    if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
                        createOrStore(stmtCreate, pps, sysUserID, true);
                    } else {
                        throw sqle;
                    }
                }
            }
            //Delete the obsolete data from plantproductsettings table
            deleteObsoleteData();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmtStore != null) {
                    stmtStore.close();
                }
                if (stmtCreate != null) {
                    stmtCreate.close();
                }
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
    }

    /**
     * Deletes, across all plants, every row whose settings are all empty or zero and not active.
     * This covers packing sequence, max cart quantity, fulfillment group, fill percentage, default
     * stockroom, washing process, minimum approval quantity, treatment check scheme, packing group,
     * packing product type, the Y/N flags (all 'N') and a put-up type of 0.
     */
    public void deleteObsoleteData() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // putuptype is compared without nvl, so a row whose put-up type is NULL never matches;
            // nvl and the delete without FROM are Oracle syntax.
            sqlStatement = "delete plantproductsettings where nvl(packingsequence, 0) = 0 and nvl(maxcartqty, 0) = 0 and "
                    + "nvl(fulfillmentgroup, 0) = 0  and nvl(fillpercentage, 0) = 0 and "
                    + "nvl(defaultstockroom_id, 0) = 0 and nvl(washingprocess_id, 0) = 0 and nvl(minapprovalqty, 0) = 0 " +
                    " and nvl(treatmentcheckscheme_id, 0) = 0 and (nvl(active, 'N') = 'N' OR active = 'N') " +
                    " and nvl(packinggroup, 0) = 0 and nvl(packingproducttype, 0) = 0 and nvl(cleanroombatchpairscan, 'N') = 'N' " +
                    " and nvl(fixedstockroom, 'N') = 'N' and nvl(allowrouteassistantadd, 'N') = 'N' " +
                    " and putuptype = 0 ";
            stmt = con.prepareStatement(sqlStatement);
            // The number of deleted rows is not used.
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * @see IPDPlantProductSettings#copyPlantProductSettings(long, long, int)
     */
    @Override
    public void copyPlantProductSettings(long fromPlantID, long toPlantID, int copyType)
            throws ServerArchipelException {
        // Copies one plant's settings rows to another inside the current transaction. With
        // copyType 1 only products that have no row in the target plant are selected, and each is
        // inserted; any other value selects every row of the source plant, updating existing
        // target rows and inserting the rest. WASHINGPROCESS_ID is not among the selected columns.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtStore = null;
        PreparedStatement stmtCreate = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // Runs before the try, so a failure here propagates as ServerArchipelException instead of
        // reaching the catch below.
        boolean hasBKLINTERNET = hasModuleBKLINTERNET(toPlantID);
        try {

            sqlStatement = "select PPS.PRODUCT_ID, "
                    + "       PPS.PACKINGSEQUENCE, "
                    + "       PPS.MAXCARTQTY, "
                    + "       PPS.FULFILLMENTGROUP, "
                    + "       PPS.DEFAULTSTOCKROOM_ID, "
                    + "       PPS.FIXEDSTOCKROOM, "
                    + "       PPS.ALLOWROUTEASSISTANTADD, "
                    + "       PPS.FILLPERCENTAGE, "
                    + "       PPS.ACTIVE, "
                    + "       PPS.PUTUPTYPE, "
                    + "       PPS.TREATMENTCHECKSCHEME_ID, "
                    + "       PPS.MINAPPROVALQTY, "
                    + "       PPS.PACKINGGROUP, "
                    + "       PPS.PACKINGPRODUCTTYPE, "
                    + "       PPS.CLEANROOMBATCHPAIRSCAN "
                    + "  from PLANTPRODUCTSETTINGS PPS "
                    + " where PPS.PLANT_ID = ? ";
            // copy type 1: only products without settings in the target plant
            if (copyType == 1) {
                sqlStatement += "and not exists (select * "
                        + "          from PLANTPRODUCTSETTINGS PPS1 "
                        + "         where PPS1.PLANT_ID = ? "
                        + "           and PPS1.PRODUCT_ID = PPS.PRODUCT_ID)";
            }
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, fromPlantID);
            if (copyType == 1) {
                // The second bind exists only when the NOT EXISTS clause was appended.
                stmt.setLong(index++, toPlantID);
            }
            PlantProductSettings pps = null;
            long id = -1;
            int amt = 0, fillPercentage = 0;
            long tcsID = -1;
            ArrayList lines = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next()) {
                pps = new PlantProductSettings();
                index = 1;
                // Each copy is re-keyed to the target plant; the product ID comes from the source
                // row.
                pps.setPlant(new Plant(toPlantID));
                pps.setProduct(new Product(rs.getLong(index++)));
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setPackingSequence(null);
                } else {
                    pps.setPackingSequence(Integer.valueOf(amt));
                }
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setMaxCartQty(null);
                } else {
                    pps.setMaxCartQty(Integer.valueOf(amt));
                }
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setFulfillmentGroup(null);
                } else {
                    pps.setFulfillmentGroup(Integer.valueOf(amt));
                }
                id = rs.getLong(index++);
                // An ID of 0 or less, including NULL read as 0, means no default stockroom.
                if (id > 0) {
                    pps.setDefaultStockroom(new StockRoom(id));
                } else {
                    pps.setDefaultStockroom(null);
                }
                pps.setFixedStockroom("Y".equals(rs.getString(index++)));
                pps.setAllowRouteAssistantAdd("Y".equals(rs.getString(index++)));
                fillPercentage = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setFillPercentage(null);
                } else {
                    pps.setFillPercentage(fillPercentage);
                }
                pps.setActive("Y".equals(rs.getString(index++)));
                pps.setPutUpType(rs.getInt(index++));
                tcsID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pps.setTreatmentCheckScheme(new TreatmentCheckScheme(tcsID));
                } else {
                    pps.setTreatmentCheckScheme(null);
                }
                int minApprovalQty = rs.getInt(index++);
                // The minimum approval quantity is copied only if the target plant has the
                // BKLINTERNET module; otherwise 0 is written.
                pps.setMinApprovalQty(hasBKLINTERNET ? minApprovalQty : 0);
                // PackingGroup
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setPackingGroup(null);
                } else {
                    pps.setPackingGroup(amt);
                }

                pps.setPackingProductType(rs.getInt(index++));
                pps.setCleanRoomBatchPairScan("Y".equals(rs.getString(index++)));
                lines.add(pps);
            }
            if (lines != null && !lines.isEmpty()) {
                // The source statement and result set are released before the two write statements
                // are prepared.
                DbUtils.close(stmt);
                DbUtils.close(rs);
                long sysUserID = getSysUserID();
                stmtStore = con.prepareStatement(PDPlantProductSettings.getSQLUpdate());
                stmtCreate = con.prepareStatement(PDPlantProductSettings.getSQLInsert());
                Iterator it = lines.iterator();
                while (it.hasNext()) {
                    pps = (PlantProductSettings) it.next();
                    // The select already excluded products present in the target plant, so the
                    // insert is tried directly.
                    if (copyType == 1) {
                        createOrStore(stmtCreate, pps, sysUserID, true);
                        continue;
                    }
                    try {
                        createOrStore(stmtStore, pps, sysUserID, false);
                    } catch (SQLException sqle) {
                        // Same update-then-insert fallback as saveAllPlantProductSettings, but no
                        // deletion of empty rows follows.
                        if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
                            createOrStore(stmtCreate, pps, sysUserID, true);
                        } else {
                            throw sqle;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (stmtStore != null) {
                    stmtStore.close();
                }
                if (stmtCreate != null) {
                    stmtCreate.close();
                }
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
    }

    /**
     * PDPlantProductSettings#getUnique(long, long) 
     */
    @Override
    public PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException {
        // Returns the packing and treatment settings of one plant and product, or null when no row
        // exists. Active flag, stockrooms, washing process and minimum approval quantity are not
        // read and stay as a new PlantProductSettings has them.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx;
        PlantProductSettings ps = null;
        try {
            String sqlStatement = "SELECT PS.PACKINGSEQUENCE, PS.MAXCARTQTY, PS.FULFILLMENTGROUP, "
                    + "       PS.FILLPERCENTAGE, PS.PUTUPTYPE, PS.TREATMENTCHECKSCHEME_ID, PS.PACKINGGROUP, PS.PACKINGPRODUCTTYPE, PS.CLEANROOMBATCHPAIRSCAN "
                    + "FROM PLANTPRODUCTSETTINGS PS "
                    + "WHERE PS.PLANT_ID = ? AND PS.PRODUCT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, plantID);
            stmt.setLong(idx++, productID);

            rs = stmt.executeQuery();
            int nr = 0;
            if (rs.next()) {
                ps = new PlantProductSettings();
                idx = 1;
                ps.setPlant(new Plant(plantID));
                ps.setProduct(new Product(productID));
                ps.setDbFlag('X');
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setPackingSequence(nr);
                } else {
                    ps.setPackingSequence(null);
                }
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setMaxCartQty(nr);
                } else {
                    ps.setMaxCartQty(null);
                }
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setFulfillmentGroup(nr);
                } else {
                    ps.setFulfillmentGroup(null);
                }
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setFillPercentage(nr);
                } else {
                    ps.setFillPercentage(null);
                }
                ps.setPutUpType(rs.getInt(idx++));
                long tcsID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    ps.setTreatmentCheckScheme(new TreatmentCheckScheme(tcsID));
                } else {
                    ps.setTreatmentCheckScheme(null);
                }
                // packing group
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setPackingGroup(nr);
                }
                else {
                    ps.setPackingGroup(null);
                }
                
                //packing product type
                ps.setPackingProductType(rs.getInt(idx++));
                ps.setCleanRoomBatchPairScan("Y".equals(rs.getString(idx++)));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ps;
    }

    /**
     * Returns Product objects, not settings, for every product of one product group, active or
     * not, carrying the product-level defaults that updatePlantProduct copies into new settings
     * rows. Numbers use getInt, so NULL becomes 0, and a treatment check scheme or stockroom ID of
     * 0 or less becomes null.
     */
    public ArrayList getAllProductsToUpdatePPS(long productGroupID) throws ServerArchipelException {
        ArrayList products = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx;
        PlantProductSettings ps = null;
        try {
            String sqlStatement = "select p.product_id, p.packingsequence, p.maxcartqty, p.fulfillmentgroup, p.putuptype, p.treatmentcheckscheme_id, "
                    + "     p.defaultstockroom_id, p.fixedstockroom, p.typeofmerchandise, p.active, p.cleanroombatchpairscan \n"
                    + "  from product p\n"
                    + "  where p.productgroup_id = ? ";
            stmt = con.prepareStatement(sqlStatement);

            idx = 1;
            // There is a single placeholder, so idx is not advanced.
            stmt.setLong(idx, productGroupID);

            rs = stmt.executeQuery();
            Product prod = null;
            while (rs.next()) {
                idx = 1;
                prod = new Product(rs.getLong(idx++));
                prod.setPackingSequence(rs.getInt(idx++));
                prod.setMaxCartQty(rs.getInt(idx++));
                prod.setFulFillmentGroup(rs.getInt(idx++));
                prod.setPutUpType(rs.getInt(idx++));
                long id = rs.getLong(idx++);
                if (id > 0) {
                    prod.setTreatmentCheckScheme(new TreatmentCheckScheme(id));
                } else {
                    prod.setTreatmentCheckScheme(null);
                }
                id = rs.getLong(idx++);
                if (id > 0) {
                    prod.setDefaultStockroom(new StockRoom(id));
                } else {
                    prod.setDefaultStockroom(null);
                }
                prod.setFixedStockRoom("Y".equals(rs.getString(idx++)));
                prod.setTypeOfMerchandise(rs.getInt(idx++));
                prod.setActive("Y".equals(rs.getString(idx++)));
                prod.setCleanRoomBatchPairScan("Y".equals(rs.getString(idx++)));
                products.add(prod);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return products;
    }

    /**
     * @see IPDPlantProductSettings#findPlantProductSettingsForProduct(long, long) 
     */
    @Override
    public PlantProductSettings findPlantProductSettingsForProduct(long productID, long plantID) throws ServerArchipelException {
        // Looks up one plant's settings for a product, returning null when no row exists; the
        // arguments are product first, then plant. It reads the values updatePPS falls back to
        // plus the route assistant flag and washing process; packing group, packing product type,
        // fill percentage and minimum approval quantity are not loaded. ID columns of 0 or less
        // become null.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx;
        PlantProductSettings pps = new PlantProductSettings();
        try {
            String sqlStatement = "select pps.packingsequence, pps.maxcartqty, pps.fulfillmentgroup, pps.putuptype, pps.treatmentcheckscheme_id, pps.active, "
                    + "       pps.defaultstockroom_id, pps.fixedstockroom, pps.allowrouteassistantadd, pps.washingprocess_id, pps.cleanroombatchpairscan "
                    + "  from plantproductsettings pps\n"
                    + "  where pps.product_id = ? "
                    + "   and pps.plant_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, plantID);
            rs = stmt.executeQuery();
            // idx is reset because result columns are numbered from 1 independently of the bind
            // parameters.
            idx = 1;
            if (rs.next()) {
                int rez = rs.getInt(idx++);
                if (rs.wasNull()) {
                    pps.setPackingSequence(null);
                } else {
                    pps.setPackingSequence(rez);
                }
                rez = rs.getInt(idx++);
                if (rs.wasNull()) {
                    pps.setMaxCartQty(null);
                } else {
                    pps.setMaxCartQty(rez);
                }
                rez = rs.getInt(idx++);
                if (rs.wasNull()) {
                    pps.setFulfillmentGroup(null);
                } else {
                    pps.setFulfillmentGroup(rez);
                }
                pps.setPutUpType(rs.getInt(idx++));
                long id = rs.getLong(idx++);
                if (id > 0) {
                    pps.setTreatmentCheckScheme(new TreatmentCheckScheme(id));
                } else {
                    pps.setTreatmentCheckScheme(null);
                }
                pps.setActive("Y".equals(rs.getString(idx++)));
                id = rs.getLong(idx++);
                if (id > 0) {
                    pps.setDefaultStockroom(new StockRoom(id));
                } else {
                    pps.setDefaultStockroom(null);
                }
                pps.setFixedStockroom("Y".equals(rs.getString(idx++)));
                pps.setAllowRouteAssistantAdd("Y".equals(rs.getString(idx++)));
                id = rs.getLong(idx++);
                if (id > 0) {
                    pps.setWashProcess(new WashingProcess(id));
                } else {
                    pps.setWashProcess(null);
                }
                pps.setCleanRoomBatchPairScan("Y".equals(rs.getString(idx++)));
            } else {
                pps = null;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return pps;
    }

    /**
     * @see IPDPlantProductSettings#updatePlantProduct(PlantProductSettings, long, 
     * long, boolean, boolean)
     */
    @Override
    public void updatePlantProduct(PlantProductSettings pps, long productGroupID, long plantID, boolean status, boolean crbPairScan) throws ServerArchipelException {
        // Applies one set of settings to every product of a product group in one plant. Products
        // with a settings row are merged through updatePPS, where null values in pps keep the
        // stored ones; products without one get pps inserted, with its empty values filled from
        // the product's defaults. status decides whether the active flag of pps is applied, and
        // crbPairScan does the same for the clean-room pair-scan flag.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtStore = null;
        PreparedStatement stmtCreate = null;
        // Loaded before the try, so a ServerArchipelException from these calls propagates
        // directly; the catch below handles SQLException only.
        ArrayList products = getAllProductsToUpdatePPS(productGroupID);
        Iterator it = products.iterator();
        PlantProductSettings oldPPS = null;
        long productID;
        int typeOfMerchandise;
        long sysUserID = getSysUserID();
        try {
            stmtStore = con.prepareStatement(PDPlantProductSettings.getSQLUpdatePPS());
            stmtCreate = con.prepareStatement(PDPlantProductSettings.getSQLInsert());
            boolean hasBKLINTERNET = hasModuleBKLINTERNET(plantID);
            // The given values are kept aside because the create branch overwrites fields of pps.
            // Example: with a given packing sequence of null, product A without settings and
            // product default 5 is inserted with 5; product B with a stored 8 then gets null
            // again, so updatePPS keeps 8.
            Integer givenPackingSequence = pps.getPackingSequence();
            Integer givenMaxCartQty = pps.getMaxCartQty();
            Integer givenFulfillmentGroup = pps.getFulfillmentGroup();
            int givenPutUpType = pps.getPutUpType();
            TreatmentCheckScheme givenTcs = pps.getTreatmentCheckScheme();
            boolean givenActive = pps.isActive();
            boolean givenAllowRouteAssistantAdd = pps.isAllowRouteAssistantAdd();
            boolean givenCrbPairScan = pps.isCleanRoomBatchPairScan();
            while (it.hasNext()) {
                Product prod = (Product) it.next();
                pps.setPackingSequence(givenPackingSequence);
                pps.setMaxCartQty(givenMaxCartQty);
                pps.setFulfillmentGroup(givenFulfillmentGroup);
                pps.setPutUpType(givenPutUpType);
                pps.setTreatmentCheckScheme(givenTcs);
                pps.setActive(givenActive);
                pps.setAllowRouteAssistantAdd(givenAllowRouteAssistantAdd);
                pps.setCleanRoomBatchPairScan(givenCrbPairScan);
                productID = prod.getID();
                typeOfMerchandise = prod.getTypeOfMerchandise();
                // One lookup per product, product ID first, then plant.
                oldPPS = findPlantProductSettingsForProduct(productID, plantID);
                if (oldPPS != null) {
                    updatePPS(stmtStore, oldPPS, pps, sysUserID, productID, plantID, status, typeOfMerchandise, hasBKLINTERNET, crbPairScan);
                } else /*create the object*/ {
                    // The same pps object is changed and inserted for each product that has no
                    // settings; its given values are restored at the start of each product.
                    pps.setPlant(new Plant(plantID));
                    pps.setProduct(new Product(productID));

                    // set the plants pps field with the pga pps fields if the old field is empty
                    if (pps.getPackingSequence() == null) {
                        // Product values were read with getInt, so a product whose packing
                        // sequence column is NULL fills in 0 here, not null.
                        pps.setPackingSequence(prod.getPackingSequence());
                    }
                    if (pps.getMaxCartQty() == null) {
                        pps.setMaxCartQty(prod.getMaxCartQty());
                    }
                    if (pps.getFulfillmentGroup() == null) {
                        pps.setFulfillmentGroup(prod.getFulFillmentGroup());
                    }
                    // -1 marks a put-up type that was not given; updatePPS treats every negative
                    // value as not given.
                    if (pps.getPutUpType() == -1) {
                        pps.setPutUpType(prod.getPutUpType());
                    }
                    if (pps.getTreatmentCheckScheme() == null) {
                        pps.setTreatmentCheckScheme(prod.getTreatmentCheckScheme());
                    }
                    // With status false the new row takes the product's active flag instead of the
                    // given one.
                    if (status == false /*dont change plants status*/) {
                        pps.setActive(prod.isActive());
                    }
                    // Only merchandise types 1 and 3 keep the route assistant flag; updatePPS
                    // applies the same rule.
                    if (typeOfMerchandise != 1 && typeOfMerchandise != 3) {
                        pps.setAllowRouteAssistantAdd(false);
                    }
                    // Without the BKLINTERNET module the minimum approval quantity is forced to 0,
                    // as in updatePPS.
                    pps.setMinApprovalQty(hasBKLINTERNET ? pps.getMinApprovalQty() : 0);
                    if (!crbPairScan) {
                        pps.setCleanRoomBatchPairScan(prod.isCleanRoomBatchPairScan());
                    }
                    // Fields not restored above, such as packing group, fill percentage, washing
                    // process and default stockroom, are inserted as pps holds them; after the
                    // loop pps can still carry the plant, product and defaults set here.
                    createOrStore(stmtCreate, pps, sysUserID, true);
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmtCreate);
            DbUtils.close(stmtStore);
        }
    }

    /**
     * Binds an update from getSQLUpdatePPS by merging newPPS over oldPPS, runs it for plantID and
     * productID and returns 0. For packing sequence, max cart quantity, fulfillment group and
     * treatment check scheme a null in newPPS keeps the old value; packing group and packing
     * product type always come from newPPS, so a null there writes NULL. An update that changes no
     * row throws SQLException with NO_DATA_FOUND.
     */
    public long updatePPS(PreparedStatement stmt, PersistentObject oldPPS, PersistentObject newPPS,
            long sysUserID, long productID, long plantID, boolean status,
            int typeOfMerchandise, boolean hasBKLINTERNET, boolean crbPairScan) throws SQLException {
        long id = 0;
        PlantProductSettings ppsOld = (PlantProductSettings) oldPPS;
        PlantProductSettings ppsNew = (PlantProductSettings) newPPS;
        int index = 1;
        if (ppsNew.getPackingSequence() == null) {
            if (ppsOld.getPackingSequence() != null) {
                stmt.setInt(index++, ppsOld.getPackingSequence());
            } else {
                stmt.setNull(index++, Types.INTEGER);
            }
        } else {
            stmt.setInt(index++, ppsNew.getPackingSequence());
        }
        if (ppsNew.getMaxCartQty() == null) {
            if (ppsOld.getMaxCartQty() != null) {
                stmt.setInt(index++, ppsOld.getMaxCartQty());
            } else {
                stmt.setNull(index++, Types.INTEGER);
            }
        } else {
            stmt.setInt(index++, ppsNew.getMaxCartQty());
        }
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (ppsNew.getFulfillmentGroup() == null) {
            if (ppsOld.getFulfillmentGroup() != null) {
                stmt.setInt(index++, ppsOld.getFulfillmentGroup());
            } else {
                stmt.setNull(index++, Types.INTEGER);
            }
        } else {
            stmt.setInt(index++, ppsNew.getFulfillmentGroup());
        }
        // A put-up type of 0 or more replaces the stored one: -1 keeps the stored value, 0 writes
        // 0.
        if (ppsNew.getPutUpType() >= 0) {
            stmt.setInt(index++, ppsNew.getPutUpType());
        } else {
            stmt.setInt(index++, ppsOld.getPutUpType());
        }
        if (ppsNew.getTreatmentCheckScheme() == null) {
            if (ppsOld.getTreatmentCheckScheme() != null) {
                stmt.setLong(index++, ppsOld.getTreatmentCheckScheme().getID());
            } else {
                stmt.setNull(index++, Types.INTEGER);
            }
        } else {
            stmt.setLong(index++, ppsNew.getTreatmentCheckScheme().getID());
        }
        // status true applies the new active flag; false keeps the stored one.
        if (status) {
            stmt.setString(index++, ppsNew.isActive() ? "Y" : "N");
        } else {
            stmt.setString(index++, ppsOld.isActive() ? "Y" : "N");
        }
        // Stockroom ID and fixed flag travel together: without a new stockroom the old pair is
        // kept, and without either the row gets NULL and 'N', whatever the fixed flag of newPPS
        // says.
        if (ppsNew.getDefaultStockroom() == null) {
            if (ppsOld.getDefaultStockroom() != null) {
                stmt.setLong(index++, ppsOld.getDefaultStockroom().getID());
                stmt.setString(index++, ppsOld.isFixedStockroom() ? "Y" : "N");
            } else {
                stmt.setNull(index++, Types.INTEGER);
                stmt.setString(index++, "N");
            }
        } else {
            stmt.setLong(index++, ppsNew.getDefaultStockroom().getID());
            stmt.setString(index++, ppsNew.isFixedStockroom() ? "Y" : "N");
        }
        // Any merchandise type other than 1 or 3 forces the route assistant flag to 'N'.
        if (typeOfMerchandise == 1 || typeOfMerchandise == 3) {
            stmt.setString(index++, ppsNew.isAllowRouteAssistantAdd() ? "Y" : "N");
        } else {
            stmt.setString(index++, "N");
        }
        stmt.setInt(index++, hasBKLINTERNET ? ppsNew.getMinApprovalQty() : 0);
        if (ppsNew.getPackingGroup() == null)
            stmt.setNull(index++, Types.INTEGER);
        else
            stmt.setInt(index++, ppsNew.getPackingGroup());
        if (ppsNew.getPackingProductType() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, ppsNew.getPackingProductType());
        }
        if (crbPairScan) {
            stmt.setString(index++, ppsNew.isCleanRoomBatchPairScan() ? "Y" : "N");
        } else {
            stmt.setString(index++, ppsOld.isCleanRoomBatchPairScan() ? "Y" : "N");
        }
        // Keys go last to match the WHERE clause; the plant and product held by the objects are
        // not used.
        stmt.setLong(index++, plantID);
        stmt.setLong(index++, productID);
        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    protected boolean hasModuleBKLINTERNET(long plantID) throws ServerArchipelException {
        // Resolves the plant code through pdPlant, then asks the AppServer singleton whether that
        // plant has the BKLINTERNET module.
        return AppServer.getInstance().hasModuleForPlant(pdPlant.getPlantCodeByID(plantID), ABSModules.BKLINTERNET);
    }

    @Override
    public int getPlantProductPackingGroup(long plantID, long productID) throws ServerArchipelException {
        // Returns the stored packing group of one plant and product, or 0 both when no row exists
        // and when PACKINGGROUP is NULL, since getInt maps NULL to 0; neither case can be told
        // apart from a stored group 0.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            String sql = "select PPS.Packinggroup from PLANTPRODUCTSETTINGS PPS\r\n"
                    + "where PPS.PLANT_ID = ? and PPS.Product_Id = ?";
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, plantID);
            stmt.setLong(2, productID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
}
