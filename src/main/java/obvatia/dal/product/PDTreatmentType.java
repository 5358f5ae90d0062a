/*
 * Reads and writes treatment type rows for the data layer: single-row SQL for insert, update,
 * delete and load-by-id, plus list queries for grids, combos, sterilizers and unique items. The
 * constructor fills the inherited CREATE, STORE, REMOVE and LOAD statements, and createOrStore and
 * loadInfo bind and read their placeholders and columns by position. Translated descriptions are
 * kept in the treatmenttype_desc table through a shared helper that initialize() points at that
 * table after injection. Each query method takes its connection from Transaction and closes only
 * its own statement and result set.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDTreatmentType extends PersistenceDelegate<TreatmentType> implements IPDTreatmentType {

    /**
     * Helper that loads and stores per-language descriptions keyed by treatment type id; bound to
     * treatmenttype_desc in initialize().
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDTreatmentType(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;

        // Column order here is the bind order in createOrStore: id first, then code through
        // allowresterilization, then systemuser_id and timestamp, 16 columns matching the count
        // passed to getParams.
        CREATE
                = " insert into treatmenttype (treatmenttype_id,"
                + " code,"
                + " registerbydefault, "
                + " active,"
                + " external,"
                + " legacycode,"
                + " characteristicstemplate_id,"
                + " color,"
                + " treatmenttypetype,"
                + " sortcode,"
                + " sterilizationtime,"
                + " sterilizationtemperature,"
                + " cooldowntime,"
                + " allowresterilization,"
                + " systemuser_id,"
                + " timestamp) "
                + " values ( " + getParams(15 + 1) + " )";

        // Same fields as CREATE minus the id, which moves to the where clause, so createOrStore
        // binds 15 values and then the id as parameter 16.
        STORE
                = " update treatmenttype"
                + " set CODE = ?, registerbydefault = ?,"
                + " active = ?,"
                + " external = ?, "
                + " legacycode = ?,"
                + " characteristicstemplate_id = ?,"
                + " color = ?,"
                + " treatmenttypetype = ?,"
                + " sortcode = ?,"
                + " sterilizationtime = ?,"
                + " sterilizationtemperature = ?,"
                + " cooldowntime = ?,"
                + " allowresterilization = ?,"
                + " systemuser_id = ?,"
                + " timestamp = ? "
                + " where treatmenttype_id = ? ";

        REMOVE
                = " delete from treatmenttype where treatmenttype_id = ? ";

        // Column order differs from CREATE: systemuser_id and timestamp come right after
        // characteristicstemplate_id, and loadInfo reads the columns in exactly this order.
        LOAD
                = " select treatmenttype_id,"
                + " code,"
                + " registerbydefault,"
                + " active,"
                + " external,"
                + " legacycode, "
                + " characteristicstemplate_id,"
                + " systemuser_id,"
                + " timestamp, color, treatmenttypetype, sortcode, sterilizationtime, sterilizationtemperature, "
                + " cooldowntime, allowresterilization "
                + " from treatmenttype "
                + " where treatmenttype_id = ?";
    }

    @PostConstruct
    public void initialize() {
        // Must run before any description is loaded or stored, since the helper only knows its
        // table from this call.
        pdDescriptionObject.initialize("treatmenttype_desc");
    }

    @Override
    public ArrayList<TreatmentType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<TreatmentType> al = null;
        try {
            String sqlStatement
                    = " select tt.treatmenttype_id, "
                    + "        tt.code, "
                    + "        tt.registerbydefault, "
                    + "        tt.active, "
                    + "        tt.external, "
                    + "        legacycode, "
                    + "        tt.characteristicstemplate_id, "
                    + "        tt.systemuser_id, "
                    + "        tt.timestamp, tt.color, tt.treatmenttypetype, tt.sortcode, tt.sterilizationtime, tt.sterilizationtemperature, "
                    + "        tt.cooldowntime, tt.allowresterilization, "
                    + "        ct.code, "
                    + "        ctd.description "
                    + "   from systemuser su, treatmenttype tt "
                    + "   left outer join(characteristicstemplate ct "
                    + "                     left outer join characteristicstemplate_desc ctd "
                    + "                        on ct.characteristicstemplate_id = ctd.characteristicstemplate_id "
                    + "                      and ctd.language_id = ?) "
                    + "                  on tt.characteristicstemplate_id = ct.characteristicstemplate_id "
                    + "   left outer join treatmenttype_desc ttd on ttd.treatmenttype_id = tt.treatmenttype_id and ttd.language_id = ? "
                    + "  where tt.systemuser_id = su.systemuser_id ";

            // The where fragment from the criteria may use the tt, ttd, ct, ctd and su aliases
            // that getDBColumnByProperty returns, all of which this query defines.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The two language placeholders sit inside the join clauses, ahead of the criteria
            // placeholders, so the criteria binding starts at index 3.
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            if (sqlWhere != null) {
                doBindVariables(idx, stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint; a value of 0 still gives a working list that
            // grows as rows are added.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                int index = 1;
                // skip the id column, already read above
                index++;
                TreatmentType treatmentType = new TreatmentType(id);
                treatmentType.setCode(rs.getString(index++));
                // Flags are stored as "Y"/"N"; any other value, including NULL, reads as false.
                treatmentType.setRegisterByDefault("Y".equals(rs.getString(index++)));
                treatmentType.setActive("Y".equals(rs.getString(index++)));
                treatmentType.setExternal("Y".equals(rs.getString(index++)));
                treatmentType.setLegacyCode(rs.getString(index++));
                // getLong returns 0 for a NULL column, so wasNull is what tells a missing template
                // apart from id 0.
                long characteristicsID = rs.getLong(index++);
                if (rs.wasNull()) {
                    treatmentType.setCharacteristicsTemplate(null);
                } else {
                    treatmentType.setCharacteristicsTemplate(new CharacteristicsTemplate(characteristicsID));
                }
                treatmentType.setSystemUserID(rs.getLong(index++));
                treatmentType.setTimestamp(rs.getTimestamp(index++));
                treatmentType.setColor(rs.getString(index++));
                treatmentType.setTreatmenttypetype(rs.getInt(index++));
                treatmentType.setSortcode(rs.getString(index++));
                treatmentType.setSterilizationtime(rs.getInt(index++));
                treatmentType.setSterilizationtemperature(rs.getDouble(index++));
                treatmentType.setCooldowntime(rs.getInt(index++));
                treatmentType.setAllowresterilization("Y".equals(rs.getString(index++)));
                // Descriptions for every language come from the helper, one extra call per row,
                // not from the joined ttd row.
                treatmentType.setAllDescriptions(pdDescriptionObject.loadDescriptions(id));
                if (treatmentType.getCharacteristicsTemplate() != null) {
                    // Columns 17 and 18 are ct.code and ctd.description; they are read only when
                    // the row has a template, since both are NULL otherwise.
                    treatmentType.getCharacteristicsTemplate().setCode(rs.getString(index++));
                    treatmentType.getCharacteristicsTemplate().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                } else {
                    index += 2;
                }

                al.add(treatmentType);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement
                    = " select tt.treatmenttype_id,"
                    + " tt.code,"
                    + " tt.registerbydefault,"
                    + " tt.active,"
                    + " tt.color"
                    + "  from treatmenttype tt "
                    + " where 0 = 0 ";

            // Only the tt alias exists in this query, so criteria must refer to properties that
            // map to tt columns.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            if (sqlWhere != null) {
                // No other placeholders precede the criteria here, so binding starts at index 1.
                doBindVariables(idx, stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList<>(rs.getFetchSize());
            TreatmentType treatmentType = null;

            while (rs.next()) {
                idx = 1;
                treatmentType = new TreatmentType(rs.getLong(idx++));
                treatmentType.setCode(rs.getString(idx++));
                treatmentType.setRegisterByDefault("Y".equals(rs.getString(idx++)));
                treatmentType.setActive("Y".equals(rs.getString(idx++)));
                // Descriptions are fetched before color is read, but both use the same id and
                // index, so the order has no effect on the result.
                treatmentType.setAllDescriptions(pdDescriptionObject.loadDescriptions(treatmentType.getID()));
                treatmentType.setColor(rs.getString(idx++));
                al.add(treatmentType);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, TreatmentType treatmentType) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(1, treatmentType.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // A missing row becomes an SQLException carrying NO_DATA_FOUND as its vendor code,
                // which callers can tell apart from other SQL failures.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // column 1 is the id, already known
            index = 2;
            treatmentType.setCode(rs.getString(index++));
            treatmentType.setRegisterByDefault("Y".equals(rs.getString(index++)));
            treatmentType.setActive("Y".equals(rs.getString(index++)));
            treatmentType.setExternal("Y".equals(rs.getString(index++)));
            treatmentType.setLegacyCode(rs.getString(index++));
            // As in getCollection, wasNull separates a NULL template id from a real one; only the
            // id is set here, and loadDetails fills the rest.
            long characteristicsID = rs.getLong(index++);
            if (rs.wasNull()) {
                treatmentType.setCharacteristicsTemplate(null);
            } else {
                treatmentType.setCharacteristicsTemplate(new CharacteristicsTemplate(characteristicsID));
            }
            treatmentType.setSystemUserID(rs.getLong(index++));
            treatmentType.setTimestamp(rs.getTimestamp(index++));
            treatmentType.setAllDescriptions(pdDescriptionObject.loadDescriptions(treatmentType.getID()));
            treatmentType.setColor(rs.getString(index++));
            treatmentType.setTreatmenttypetype(rs.getInt(index++));
            treatmentType.setSortcode(rs.getString(index++));
            treatmentType.setSterilizationtime(rs.getInt(index++));
            treatmentType.setSterilizationtemperature(rs.getDouble(index++));
            treatmentType.setCooldowntime(rs.getInt(index++));
            treatmentType.setAllowresterilization("Y".equals(rs.getString(index++)));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(TreatmentType treatmentType) throws ServerArchipelException {
        if (treatmentType.getCharacteristicsTemplate() != null) {
            genericLoadInfo(treatmentType.getCharacteristicsTemplate());
        }
    }

    /**
     * Shared by create and store: the bind position shifts by one on create because the id comes
     * first in CREATE but last in STORE. Example: on create code is bound at 2 and the timestamp
     * at 16; on store code is at 1, the timestamp at 15 and the id at 16.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0L;
        int index = 1;
        TreatmentType treatmentType = (TreatmentType) po;

        if (createOperation) {
            try {
                // Any failure to get the next id is rethrown as an SQLException with the localized
                // message, dropping the original exception.
                id = getTableNextID(Transaction.getConnection(), "treatmenttype");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The object carries the new id from here on, before the insert runs, and the same id
            // is used to store descriptions afterwards.
            treatmentType.setID(id);
            stmt.setLong(index, treatmentType.getID());
            index = index + 1;
        }
        stmt.setString(index++, treatmentType.getCode());
        stmt.setString(index++, treatmentType.isRegisterByDefault() ? "Y" : "N");
        stmt.setString(index++, treatmentType.isActive() ? "Y" : "N");
        stmt.setString(index++, treatmentType.isExternal() ? "Y" : "N");
        stmt.setString(index++, treatmentType.getLegacyCode());
        // A missing template, color or sort code is written as an explicit SQL NULL of the
        // column's type instead of a Java null.
        if (treatmentType.getCharacteristicsTemplate() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, treatmentType.getCharacteristicsTemplate().getID());
        }
        if (treatmentType.getColor() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, treatmentType.getColor());
        }
        stmt.setInt(index++, treatmentType.getTreatmenttypetype());
        if (treatmentType.getSortcode() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, treatmentType.getSortcode());
        }
        stmt.setInt(index++, treatmentType.getSterilizationtime());
        stmt.setDouble(index++, treatmentType.getSterilizationtemperature());
        stmt.setInt(index++, treatmentType.getCooldowntime());
        stmt.setString(index++, treatmentType.isAllowresterilization() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The row timestamp is always the current server time; the object's own timestamp is
        // neither written nor updated here.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that touched no row means the id does not exist, so it raises the same
        // NO_DATA_FOUND code that loadInfo uses; a create with zero rows is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Descriptions are written after the main row so that a new id already exists in
        // treatmenttype when they are stored.
        pdDescriptionObject.storeDescriptions(treatmentType.getID(), sysUserID, treatmentType.getAllDescriptions());
        // Returns the new id on create and 0 on store.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, TreatmentType po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, TreatmentType po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("code")) {
            return "tt.code";
        }
        if (property.equals("description")) {
            return "ttd.description";
        }
        if (property.equals("active")) {
            return "tt.active";
        }
        if (property.equals("treatmenttypetype")) {
            return "tt.treatmenttypetype";
        }
        if (property.equals("color")) {
            return "tt.color";
        }
        if (property.equals("sortcode")) {
            return "tt.SORTCODE";
        }
        if (property.equals("sTime")) {
            return "tt.STERILIZATIONTIME";
        }
        if (property.equals("sTemp")) {
            return "tt.STERILIZATIONTEMPERATURE";
        }
        if (property.equals("cooldowntime")) {
            return "tt.COOLDOWNTIME";
        }
        if (property.equals("allowresterilization")) {
            return "tt.ALLOWRESTERILIZATION";
        }
        if (property.equals("templateCode")) {
            return "ct.code";
        }
        if (property.equals("templateDesc")) {
            return "ctd.description";
        }
        if (property.equals("registerbydefault")) {
            return "tt.registerbydefault";
        }
        if (property.equals("timestamp")) {
            return "tt.timestamp";
        }
        if (property.equals("userName")) {
            return "su.username";
        }
        if (property.equals("external")) {
            return "tt.external";
        }

        // Any unknown name fails fast; the message has no separator, so "foo" gives "Wrong column
        // propertyfoo".
        throw new IllegalArgumentException("Wrong column property" + property);
    }

    @Override
    public boolean isTreatmentTypeConnectedToBU(long treatmentTypeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            String sqlStatement
                    = " select count(1)"
                    + "  from  treatmenttypeperbu ttpb"
                    + "  where ttpb.treatmenttype_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, treatmentTypeID);

            rs = stmt.executeQuery();

            // count(1) returns one row even when nothing matches, with the value 0, so the result
            // is false in that case.
            if (rs.next()) {
                result = rs.getInt(1) > 0;
                if (rs.wasNull()) {
                    result = false;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public long getTreatmentTypeForCode(String treatmentTypeCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement
                    = " SELECT TT.TREATMENTTYPE_ID FROM TREATMENTTYPE TT WHERE TT.CODE = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, treatmentTypeCode);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    @Override
    public List<TreatmentType> getAllActiveTreatmentTypes() throws SQLException {
        List<TreatmentType> list = new ArrayList<>();
        TreatmentType tt = null;
        Connection con = Transaction.getConnection();
        String sql
                = "SELECT TT.TREATMENTTYPE_ID, TT.CODE FROM TREATMENTTYPE TT WHERE TT.ACTIVE = 'Y'";
        try (PreparedStatement stmt = con.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();) {
            int index = 1;
            while (rs.next()) {
                index = 1;
                // Only id and code are filled; every other field keeps the default from the
                // no-argument constructor.
                tt = new TreatmentType();
                tt.setID(rs.getLong(index++));
                tt.setCode(rs.getString(index++));
                list.add(tt);
            }
        }
        return list;
    }

    @Override
    public List<TreatmentType> getTreatmentTypesForUIFromPLPCLevel(String primaryid) throws ServerArchipelException {
        List<TreatmentType> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        TreatmentType tt = null;
        Connection con = Transaction.getConnection();
        String sql = "SELECT TT.TREATMENTTYPE_ID\n"
                + "  FROM PRODUCTLISTPERCUSTOMER     PLPC,\n"
                + "       UNIQUEITEM                 UI,\n"
                + "       TREATMENTCHECKSCHEMEDETAIL TS,\n"
                + "       TREATMENTCHECKSCHEME       TCS,\n"
                + "       TREATMENTTYPE              TT\n"
                + " WHERE PLPC.PRODUCT_ID = UI.PRODUCT_ID\n"
                + "   AND PLPC.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\n"
                + "   AND PLPC.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID\n"
                + "   AND PLPC.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID\n"
                + "   AND TS.TREATMENTCHECKSCHEME_ID = PLPC.TREATMENTCHECKSCHEME_ID\n"
                + "   AND TCS.TREATMENTCHECKSCHEME_ID = TS.TREATMENTCHECKSCHEME_ID\n"
                + "   AND TS.TREATMENTTYPE_ID = TT.TREATMENTTYPE_ID\n"
                + "   AND UI.PRIMARYID = ?";

        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, primaryid);
            rs = stmt.executeQuery();

            while (rs.next()) {
                tt = new TreatmentType(rs.getLong(1));
                list.add(tt);
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; other runtime exceptions pass straight to the
            // caller.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    @Override
    public List<TreatmentType> getTreatmentTypesForUIFromProductLevel(String primaryid) throws ServerArchipelException {
        List<TreatmentType> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        TreatmentType tt = null;
        Connection con = Transaction.getConnection();
        String sql = "SELECT TT.TREATMENTTYPE_ID\n"
                + "   FROM PRODUCT                    P,\n"
                + "        TREATMENTCHECKSCHEMEDETAIL TD,\n"
                + "        TREATMENTCHECKSCHEME       TCS,\n"
                + "        TREATMENTTYPE              TT,\n"
                + "        UNIQUEITEM                 UI\n"
                + "  WHERE P.PRODUCT_ID = UI.PRODUCT_ID\n"
                + "    AND TCS.TREATMENTCHECKSCHEME_ID = P.TREATMENTCHECKSCHEME_ID\n"
                + "    AND TCS.TREATMENTCHECKSCHEME_ID = TD.TREATMENTCHECKSCHEME_ID\n"
                + "    AND TD.TREATMENTTYPE_ID = TT.TREATMENTTYPE_ID\n"
                + "    AND UI.PRIMARYID = ?";

        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, primaryid);
            rs = stmt.executeQuery();

            while (rs.next()) {
                tt = new TreatmentType(rs.getLong(1));
                list.add(tt);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    @Override
    public List<TreatmentType> getTreatmentTypesForSterilizer(Sterilizer sterilizer) throws ServerArchipelException {
        List<TreatmentType> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        TreatmentType tt = null;
        Connection con = Transaction.getConnection();
        String sql
                = " SELECT TT.TREATMENTTYPE_ID, TT.CODE, TTD.DESCRIPTION \n"
                + "  FROM STERILIZERPROCESS SP, TREATMENTTYPE TT \n"
                + "  LEFT OUTER JOIN TREATMENTTYPE_DESC TTD ON (TT.TREATMENTTYPE_ID = TTD.TREATMENTTYPE_ID  AND TTD.LANGUAGE_ID = ?) \n"
                + " WHERE TT.TREATMENTTYPE_ID = SP.TREATMENTTYPE_ID \n"
                + "   AND SP.STERILIZER_ID = ?";
        try {
            stmt = con.prepareStatement(sql);
            // The language placeholder is in the join clause and so comes before the sterilizer id
            // in bind order.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, sterilizer.getID());
            rs = stmt.executeQuery();

            while (rs.next()) {
                tt = new TreatmentType(rs.getLong(1));
                tt.setCode(rs.getString(2));
                tt.setDescription(rs.getString(3));
                list.add(tt);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }
}
