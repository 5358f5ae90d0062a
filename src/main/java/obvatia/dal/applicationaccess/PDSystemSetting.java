/*
 * Reads and writes rows of the SYSTEMSETTING table as SystemSetting objects. The LOAD and STORE
 * statements set in the constructor are bound by loadInfo and store, whose placeholder order must
 * follow that SQL text. The other methods build their own SQL on the connection from
 * Transaction.getConnection. Lists are filtered by plant and optionally by group and name, and
 * users whose profile is not ABSADM only see groups flagged for general access. Two plant-copy
 * methods either overwrite compatible destination values or insert rows cloned from a source
 * plant, with the File Locations group optionally handled on its own.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; LOAD and STORE are inherited fields, and each statement keys a row by
 * setting name plus plant id.
 */
@Repository
public class PDSystemSetting 
    extends PersistenceDelegate<SystemSetting> 
    implements IPDSystemSetting {
/* ---------------------------------------------------------------------------
 *  Constructor section
 * ---------------------------------------------------------------------------
 */
    /** Constructor */
    public PDSystemSetting() {
        // Basic DB operations
        LOAD = 
            "select name, plant_id, groupname, value, typeofvalue, factorydefault "
            + "\t, defaultallowed, usedasdefault, minvalue, maxvalue, allowedchars, description "
            + "\t, systemuser_id, timestamp from SYSTEMSETTING where name = ? and plant_id = ? ";
        // Only the user-editable value and usedasdefault change, together with the audit columns
        // systemuser_id and timestamp; the WHERE key comes last, matching the bind order in store.
        STORE =
            "update SYSTEMSETTING set value = ?, usedasdefault = ?, systemuser_id = ?, timestamp = ? "
            + "  where name = ? and plant_id = ? ";
    }
//-----------end of constructor -------------------------------------------

/* ---------------------------------------------------------------------------
 *  SQL operations to read/write data
 * ---------------------------------------------------------------------------
 */

    @Override
    public void store(final PreparedStatement stmt, final SystemSetting ss, 
            final long sysUserID) throws Exception {
        // Binds the four SET values first and then the two WHERE keys, in STORE's order;
        // reordering STORE means reordering these calls.
        int index = 1;

        // Set data
        stmt.setString(index++, ss.getValue());
        // Booleans are stored as 'Y'/'N' flags; loadInfo reads any value other than "Y" back as
        // false.
        stmt.setString(index++, ss.isUseAsDefault() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The timestamp comes from the application server clock at bind time, not from the
        // database.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        // WHERE clause
        stmt.setString(index++, ss.getName());
        // ss.getPlant() must be set, otherwise a NullPointerException occurs before the update
        // runs.
        stmt.setLong(index++, ss.getPlant().getID());

        // Execute
        if (stmt.executeUpdate() == 0) {
            // Zero updated rows means no row exists for this name and plant; this is reported as
            // an SQLException carrying NO_DATA_FOUND as its vendor code, the same signal loadInfo
            // gives for a missing row.
            throw
                new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    @Override
    public void loadInfo(final PreparedStatement stmt, final SystemSetting ss) throws Exception {
        // Only name and plant id are bound, so both must already be set on ss; every other field
        // is overwritten from the row.
        int index = 1;

        // WHERE clause
        stmt.setString(index++, ss.getName());
        stmt.setLong(index++, ss.getPlant().getID());


        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();

            // Only the first matching row is used; column positions follow the LOAD select list.
            if (rs.next()) {
                // Skip name and plant_id, which are already known
                index = 3;

                // Set attributes
                ss.setGroup(new SettingGroup(rs.getString(index++)));
                ss.setValue(rs.getString(index++));
                // charAt(0) fails on a null or empty typeofvalue column, with a
                // NullPointerException or a StringIndexOutOfBoundsException.
                ss.setTypeOfValue(rs.getString(index++).charAt(0));
                ss.setFactoryDefault(rs.getString(index++));
                ss.setDefaultAllowed("Y".equals(rs.getString(index++)));
                ss.setUseAsDefault("Y".equals(rs.getString(index++)));
                // getDouble returns 0 for SQL NULL, so a missing min or max reads as 0.
                ss.setMinValue(rs.getDouble(index++));
                ss.setMaxValue(rs.getDouble(index++));
                ss.setAllowedChars(rs.getString(index++));
                ss.setDescription(rs.getString(index++));
                // getLong likewise returns 0 when no user id is stored.
                ss.setSystemUserID(rs.getLong(index++));
                ss.setTimestamp(rs.getTimestamp(index++));
            }
            else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        finally {
            // Only the result set is closed here; the statement belongs to the caller.
            DbUtils.close(rs);
        }
    }


    /**
     * Returns active settings joined with their group and plant, filtered by plant and optionally
     * by group and name; returns null after an SQL error and an empty list when nothing matches.
     */
    @Override
    public ArrayList<SystemSetting> getSystemSettingCollection(
            final long plantID, final String groupName, final String name,
            final boolean shouldExcludeCurrentPlant
    )
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        java.util.ArrayList<SystemSetting> al = new java.util.ArrayList<>();
        SystemSetting ss = null;

        try {
            Connection con = Transaction.getConnection();

            // True only when the session profile and its name are both non-null and the name
            // equals "ABSADM" exactly, case included.
            boolean isAbsAdmUser = (getSession().getSysUserProfile() != null
                    && getSession().getSysUserProfile().getName() != null && getSession()
                                    .getSysUserProfile().getName().equals("ABSADM"));

            // Added for every other user, so that groups whose absaccessonly flag is not 'N' are
            // left out.
            String sqlAdditional = " and sg.absaccessonly = 'N' ";
            // The group join uses LIKE with the setting's group name as the pattern, so a % or _
            // in SS.GROUPNAME acts as a wildcard, and distinct removes duplicates when several
            // groups match.
            String query =
                    "select distinct SS.NAME, SS.PLANT_ID, SS.GROUPNAME, SS.VALUE, SS.TYPEOFVALUE, SS.FACTORYDEFAULT, "
                            + "SS.DEFAULTALLOWED, SS.USEDASDEFAULT, SS.MINVALUE, SS.MAXVALUE, SS.ALLOWEDCHARS, "
                            + "SS.DESCRIPTION, SS.SYSTEMUSER_ID, SS.TIMESTAMP, P.CODE, P.NAME  "
                            + " from SYSTEMSETTING SS, SETTINGGROUP SG, PLANT P "
                            + " where SS.ACTIVE = 'Y' and P.PLANT_ID = SS.PLANT_ID "
                            + "and SG.GROUPNAME like SS.GROUPNAME "
                            + (isAbsAdmUser ? "" : sqlAdditional);

            // The plant filter is always present: exclude mode returns the settings of every other
            // plant, otherwise only this plant's settings.
            if (shouldExcludeCurrentPlant) {
                query += " and SS.PLANT_ID <> ? ";
            }
            else {
                query += " and SS.PLANT_ID = ? ";
            }
            // Optional clauses are appended in the same order as their binds below, so the
            // placeholder positions line up.
            if (groupName != null) {
                query += " AND SS.GROUPNAME = ? ";
            }
            if (name != null) {
                query += " AND SS.NAME = ? ";
            }

            stmt = con.prepareStatement(query);
            
            // For example, groupName "Print" with a null name gives two placeholders: plantID at 1
            // and "Print" at 2.
            int index = 1;
            stmt.setLong(index++, plantID);
            
            if (groupName != null) {
                stmt.setString(index++, groupName);
            }
            if (name != null) {
                stmt.setString(index++, name);
            }

            rs = stmt.executeQuery();

            al = new java.util.ArrayList<>(rs.getFetchSize());

            while (rs.next()) {
                ss = new SystemSetting();
                index = 1;
                ss.setName(rs.getString(index++));
                // The Plant holds only its id here; its code and name come from the last two
                // columns.
                ss.setPlant(new Plant(rs.getLong(index++)));
                ss.setGroup(new SettingGroup(rs.getString(index++)));
                ss.setValue(rs.getString(index++));
                ss.setTypeOfValue(rs.getString(index++).charAt(0));
                ss.setFactoryDefault(rs.getString(index++));
                ss.setDefaultAllowed("Y".equals(rs.getString(index++)));
                ss.setUseAsDefault("Y".equals(rs.getString(index++)));
                ss.setMinValue(rs.getDouble(index++));
                ss.setMaxValue(rs.getDouble(index++));
                ss.setAllowedChars(rs.getString(index++));
                ss.setDescription(rs.getString(index++));
                ss.setSystemUserID(rs.getLong(index++));
                ss.setTimestamp(rs.getTimestamp(index++));

                // Columns 15 and 16 are P.CODE and P.NAME from the plant join.
                ss.getPlant().setCode(rs.getString(index++));
                ss.getPlant().setName(rs.getString(index++));

                al.add(ss);
            }
            

        } catch (SQLException e) {
            // After an SQL error the method returns null rather than an empty list, so callers
            // must check for null.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(stmt);
            DbUtils.close(rs);
        }
        return al;
    }

    @Override
    public ArrayList getCollection(final SelectionCriteria sc) {
        // Method SystemSetting.getSystemSettingCollection(long, String, String, boolean)
        // is called instead
        return null;
    }


/* ---------------------------------------------------------------------------
 *  Methods not needed/usable in PDSystemSetting
 * ---------------------------------------------------------------------------
 */

    /**
     * Overwritten from class PersistenceDelegate.
     *
     * @param obj neutral data
     *
     * @return always -1
     * @throws ServerArchipelException
     *
     * @deprecated currently not implemented.
     */
    @Deprecated
    @Override
    public long create(final SystemSetting obj) throws ServerArchipelException {
        return -1;
    }

    /**
     * Overwritten from class PersistenceDelegate.
     *
     * @param stmt PreparedStatement, where the data to create shall be set
     * @param obj neutral data to be written
     * @param sysUserID ID of the currently logged in user
     *
     * @return always -1
     *
     * @throws Exception all errors during the process will be passed via this
     *                   handler
     *
     * @deprecated currently not implemented.
     */
    @Deprecated
    @Override
    public long create(
        final PreparedStatement stmt, final SystemSetting obj, final long sysUserID) 
            throws Exception {
        return -1;
    }




    /**
     * Overwrites VALUE and USEDASDEFAULT of each active destination row with the matching active
     * source row's values, stamped with the current user and time; destination rows without a
     * compatible source are left unchanged and no rows are inserted.
     */
    @Override
    public void copySystemSettings(
            final long sourcePlantID, final long destinationPlantID, 
            final boolean excludePathSettings) throws ServerArchipelException {
        // The quotes belong to the constant because it is concatenated straight into the SQL as a
        // string literal.
        final String groupNameFileLocations = "'File Locations'";
        long sysUserID = getSysUserID();
        
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            // Copy stored values (VALUE and USEDASDEFAULT, SYSTEMUSER_ID, TIMESTAMP)
            // from the old plant to the new one.
            stmt2 = con.prepareStatement(
                "UPDATE SYSTEMSETTING set VALUE = ?, USEDASDEFAULT = ?, "
                    + "SYSTEMUSER_ID = ?, TIMESTAMP = ?  where NAME = ? and PLANT_ID = ? ");
            // A source row and a destination row match on name and type; min and max also match
            // when both are null or 0 (for example NULL and 0), or when they are equal. Allowed
            // chars match when both are null or a single space, or when they are equal.
            String sqlStatement =
                "SELECT DESTSS.NAME, SOURCESS.VALUE, SOURCESS.USEDASDEFAULT "
                + "FROM SYSTEMSETTING DESTSS, SYSTEMSETTING SOURCESS "
                + " WHERE DESTSS.PLANT_ID = ? AND SOURCESS.PLANT_ID = ? "
                + "AND SOURCESS.NAME = DESTSS.NAME AND SOURCESS.ACTIVE = 'Y' AND DESTSS.ACTIVE = 'Y' "
                + "AND SOURCESS.TYPEOFVALUE = DESTSS.TYPEOFVALUE "
                + "AND ((nvl(SOURCESS.MINVALUE, 0) = 0 AND nvl(DESTSS.MINVALUE, 0) = 0) "
                        + "OR SOURCESS.MINVALUE = DESTSS.MINVALUE) "
                + "AND ((nvl(SOURCESS.MAXVALUE, 0) = 0 AND nvl(DESTSS.MAXVALUE, 0) = 0) "
                        + "OR SOURCESS.MAXVALUE = DESTSS.MAXVALUE) "
                + "AND ((nvl(SOURCESS.ALLOWEDCHARS, ' ') = ' ') "
                        + "AND (nvl(DESTSS.ALLOWEDCHARS, ' ') = ' ') "
                        + "OR SOURCESS.ALLOWEDCHARS = DESTSS.ALLOWEDCHARS) ";
            
            // When set, File Locations settings are skipped on both sides, so destination path
            // values keep their current contents.
            if (excludePathSettings) {
                sqlStatement += " AND SOURCESS.GROUPNAME <> " + groupNameFileLocations 
                        + " AND DESTSS.GROUPNAME <> " + groupNameFileLocations;
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The destination id is bound first because DESTSS.PLANT_ID is the first placeholder
            // in the WHERE clause.
            stmt.setLong(index++, destinationPlantID);
            stmt.setLong(index++, sourcePlantID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;
                String destinationName = rs.getString(index++);
                // Get old values
                Object sourceValue = rs.getObject(index++); 
                String sourceUsedAsDefault = rs.getString(index++);

                // Write values
                index = 1;
                stmt2.setObject(index++, sourceValue);
                stmt2.setString(index++, sourceUsedAsDefault);
                stmt2.setLong(index++, sysUserID);
                // Each updated row gets its own timestamp, taken as the loop reaches it.
                stmt2.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
                // Where clause
                stmt2.setString(index++, destinationName);
                stmt2.setLong(index++, destinationPlantID);
                // Execute command
                stmt2.executeUpdate();
            }
        }
        catch (SQLException e) {
            // SQL errors at any step go to ExceptionHandlerServer.handle; this method does no
            // rollback, so rows updated earlier in the loop keep their new values here.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            // A failure while closing is also routed through the handler, and stmt2 is closed
            // directly.
            try {
                DbUtils.close(stmt);
                DbUtils.close(rs);
                if (stmt2 != null) {
                    stmt2.close();
                }
            }
            catch (SQLException e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Creates destination rows with one INSERT...SELECT that copies every source row, inactive
     * ones included, replacing only the plant, user and timestamp; rows that already exist for the
     * destination are not checked first.
     */
    @Override
    public void insertSystemSettings(
            final long sourcePlantID, final long destinationPlantID, 
            final boolean excludePathSettings) throws ServerArchipelException {
        final String groupNameFileLocations = "'File Locations'";
        long sysUserID = getSysUserID();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = "insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, "
                + "      TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, MINVALUE, MAXVALUE, "
                + "      ALLOWEDCHARS, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, ACTIVE) "
                + " select SS.NAME, ?, SS.GROUPNAME, SS.VALUE, SS.TYPEOFVALUE, SS.FACTORYDEFAULT, "
                + "SS.DEFAULTALLOWED, SS.USEDASDEFAULT, "
                + " SS.MINVALUE, SS.MAXVALUE, SS.ALLOWEDCHARS, SS.DESCRIPTION, ?, ?, SS.ACTIVE "
                + "from SYSTEMSETTING SS where SS.PLANT_ID = ? ";
            if (excludePathSettings) {
                sqlStatement += " AND SS.GROUPNAME <> " + groupNameFileLocations;
            }
            stmt = con.prepareStatement(sqlStatement);
            
            int index = 1;
            // The three select-list placeholders (destination plant, user, timestamp) come before
            // the source plant id in the WHERE clause.
            stmt.setLong(index++, destinationPlantID);
            stmt.setLong(index++, sysUserID);
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

            stmt.setLong(index++, sourcePlantID);
            stmt.executeUpdate();

            if (excludePathSettings) { // One more Insert statement using path settings only
                // The first statement is closed before the variable is reused; rs is always null
                // in this method.
                DbUtils.close(rs, stmt);
                
                // Copies only File Locations rows, with the source FACTORYDEFAULT placed in the
                // VALUE column, so the destination's path settings start from factory defaults
                // instead of the source plant's paths.
                sqlStatement = "insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, "
                    + "      TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, MINVALUE, MAXVALUE, "
                    + "      ALLOWEDCHARS, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, ACTIVE)  select SS.NAME, ?, "
                    + "SS.GROUPNAME, SS.FACTORYDEFAULT, SS.TYPEOFVALUE, SS.FACTORYDEFAULT, "
                    + "SS.DEFAULTALLOWED, SS.USEDASDEFAULT,  SS.MINVALUE, SS.MAXVALUE, "
                    + "SS.ALLOWEDCHARS, SS.DESCRIPTION, ?, ?, SS.ACTIVE from SYSTEMSETTING SS "
                    + "where SS.PLANT_ID = ? AND SS.GROUPNAME = " + groupNameFileLocations;
                stmt = con.prepareStatement(sqlStatement);

                index = 1;
                stmt.setLong(index++, destinationPlantID);
                stmt.setLong(index++, sysUserID);
                stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

                stmt.setLong(index++, sourcePlantID);
                stmt.executeUpdate();
            }
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            // Closes whichever statement is current, the first one or the one created for the path
            // settings.
            DbUtils.close(rs, stmt);
        }
    }



    /**
     * Builds a map from setting name to SystemSettingMin holding every row of the plant, active or
     * not, with only name, value, type, usedasdefault and group filled in; after an SQL error it
     * returns the entries collected so far.
     */
    @Override
    public Map<String, SystemSettingMin> getSystemSettingListForPlant(
        final Plant plant) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<String, SystemSettingMin> systemSettingsHTPerPlant 
            = new HashMap<>();
        SystemSetting ss = null;
        SettingGroup sg = null;

        // The connection is taken outside the try, so only SQL errors raised after it are handled
        // below.
        Connection con = Transaction.getConnection();
        try {
            stmt = con.prepareStatement("select NAME, VALUE, TYPEOFVALUE, USEDASDEFAULT, GROUPNAME "
                    + "from SYSTEMSETTING SS where SS.PLANT_ID = ?");
            stmt.setLong(1, plant.getID());

            rs = stmt.executeQuery();

            SystemSettingMin ssMin = null;
            while (rs.next()) {
                int index = 1;

                ss = new SystemSetting();
                ss.setName(rs.getString(index++));
                // Every entry shares the caller's Plant instance instead of a copy.
                ss.setPlant(plant);
                ss.setValue(rs.getString(index++));
                ss.setTypeOfValue(rs.getString(index++).charAt(0));
                ss.setUseAsDefault("Y".equals(rs.getString(index++)));

                String groupName = rs.getString(index++);
                sg = new SettingGroup(groupName);
                ss.setGroup(sg);

                ssMin =
                    new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss);
                // Entries are keyed by name alone; if two rows share a name, the later row
                // replaces the earlier one.
                systemSettingsHTPerPlant.put(ss.getName(), ssMin);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return systemSettingsHTPerPlant;
    }

    /**
     * Lists one id-only Plant per distinct PLANT_ID in SYSTEMSETTING, in ascending order and
     * counting inactive rows; the list is empty when there are no rows or an SQL error occurs.
     */
    @Override
    public List<Plant> getDistinctPlantList() throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        List<Plant> plantList = new ArrayList<>();
        try {
            stmt = con.prepareStatement("select distinct (SS.PLANT_ID) from SYSTEMSETTING SS order by SS.PLANT_ID ");

            rs = stmt.executeQuery();

            while (rs.next()) {
                plantList.add(new Plant(rs.getLong(1)));
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return plantList;
    }



}
