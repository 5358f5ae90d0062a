/*
 * Persists the links between quality test types and business units in QUALITYTESTTYPEPERBU, and
 * keeps the per-unit DEFAULTTEST flag in step as rows are created, stored and removed. The
 * constructor fills the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements
 * from the static SQL builders. create and store both bind their values through createOrStore, in
 * the column order of those statements. The actionsBefore hooks change the flags of other rows in
 * the same business unit through updateQualityTests, countQualityTestTypes and an inline update,
 * all on the connection from Transaction.getConnection. The read methods take the language, and
 * for the default lookup also the business unit, from getSession and write those IDs into the SQL
 * text.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.QualityTestType;
import obvatia.bl.product.QualityTestTypePerBU;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean behind IPDQualityTestTypePerBU; the statement strings it hands to the
 * PersistenceDelegate base are built once per instance in the constructor.
 */
@Repository
public final class PDQualityTestTypePerBU extends PersistenceDelegate<QualityTestTypePerBU> implements IPDQualityTestTypePerBU {
	/**
	 * Helper for the QUALITYTESTTYPE_DESC table; it is bound to that table in initialize and used
	 * by loadAllQualityTestTypesPerBU to load description sets.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

    /**
     * The five inherited statement fields are assigned here, so they already hold SQL before any
     * base class operation runs.
     */
    @Autowired
    public PDQualityTestTypePerBU(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

	/**
	 * Spring calls this after constructor injection, so pdDescriptionObject is set; it points the
	 * helper at QUALITYTESTTYPE_DESC before any description load.
	 */
	@PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize("QUALITYTESTTYPE_DESC");
	}

    /**
     * Returns the QualityTestTypePerBU matching the selection criteria
     *
     * @param sc SelectionCriteria
     * @return ArrayList of QualityTestTypePerBU
     * @exception ServerArchipelException
     */
    @Override
    public ArrayList<QualityTestTypePerBU> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<QualityTestTypePerBU> al = null;
        try {
            // The base query already ends in a WHERE join to qualitytesttype qtt, so extra
            // criteria are appended with AND. A null from getSQLWhere means no filter, and then
            // nothing is bound. The session language ID is concatenated into the description
            // subquery.
            String sqlStatement = getSQLSelectAll(getSession().getCurrentLanguage().getID());
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement=sqlStatement.concat(" AND "+sqlWhere);
            }
            // ORDER BY is added after the optional filter so that it stays the last clause.
            sqlStatement += " order by qtt.code ";
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint, used here as the initial list capacity; the list
            // still grows as rows are added.
            al = new ArrayList<QualityTestTypePerBU> (rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 was read as the ID, so reading starts at 2: 2 type ID, 3 business unit
                // ID, 4 flag, 5 system user, 6 timestamp, 7 description.
                int index = 1; index++;
                QualityTestTypePerBU qttBU = new QualityTestTypePerBU(id);
                qttBU.setQualityTestType(new QualityTestType(rs.getLong(index++)));
                // genericLoad runs on the referenced quality test type before the column 7
                // description is attached to it.
                genericLoad(qttBU.getQualityTestType());
                qttBU.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                // Only the exact string "Y" gives true; "N", null or any other value gives false.
                qttBU.setDefaultTest("Y".equals(rs.getString(index++)));
                qttBU.setSystemUserID(rs.getLong(index++));
                qttBU.setTimestamp(rs.getTimestamp(index++));
                // The description comes from the subquery for the session language. It is null
                // when QUALITYTESTTYPE_DESC has no row for that type and language.
                qttBU.getQualityTestType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                al.add(qttBU);
            }
        } catch (Exception e) {
            // If handle returns instead of throwing, al is returned as it stands: null when the
            // failure came before the list was created, otherwise the rows read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
    /**
     * Loads information for QualityTestTypePerBU
     *
     * @param stmt PreparedStatement
     * @param qttBU PersistentObject
     * @exception Exception
     */
    @Override
    public void loadInfo(PreparedStatement stmt, QualityTestTypePerBU qttBU) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            // Binds the object's ID to the single placeholder, the shape of the statement from
            // getSQLSelectOneRecord.
            stmt.setLong(1, qttBU.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // An empty result becomes an SQLException carrying NO_DATA_FOUND, which is the
                // same signal createOrStore uses when an update finds no row.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Column 1 repeats the ID already on the object, so reading starts at column 2. Unlike
            // getCollection, there is no description column here.
            index = 2;
            qttBU.setQualityTestType(new QualityTestType(rs.getLong(index++)));
            genericLoad(qttBU.getQualityTestType());
            qttBU.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            qttBU.setDefaultTest("Y".equals(rs.getString(index++)));
            qttBU.setSystemUserID(rs.getLong(index++));
            qttBU.setTimestamp(rs.getTimestamp(index++));
        } finally {
            // Only the result set is closed; the statement was passed in and is left open.
            DbUtils.close(rs);
        }
    }

    /**
     * Creates or stores QualityTestTypePerBU using parameterized prepared statement
     *
     * @param stmt PreparedStatement
     * @param po PersistentObject
     * @param sysUserID long
     * @param createOperation boolean true to create, false to store
     * @exception Exception
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        // Return value: the new table ID on create, 0 on store.
        long id = 0L;
        int index = 1;
        QualityTestTypePerBU qttBU = (QualityTestTypePerBU)po;

        // Bind order on create follows the six insert columns: 1 ID, 2 type, 3 business unit, 4
        // flag, 5 user, 6 timestamp. On store the ID block is skipped, so index runs from 1 to 5
        // over the SET values and the ID goes to 6 for the WHERE clause, as in getSQLUpdate.
        if (createOperation) {
            try {
                // Any failure to get the next ID is replaced by an SQLException holding the
                // localized msgFail_to_get_nextID text; the original exception is not attached.
                id = this.getTableNextID(Transaction.getConnection(), "QUALITYTESTTYPEPERBU");
            } catch(Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is set on the object before the insert runs, so the caller's object holds it
            // even if executeUpdate then fails.
            qttBU.setID(id);
            stmt.setLong(index++, qttBU.getID());
        }
        stmt.setLong(index++, qttBU.getQualityTestType().getID());
        stmt.setLong(index++, qttBU.getBusinessUnit().getID());
        // Written as "Y" or "N", the reverse of the "Y".equals reads in the loaders.
        stmt.setString(index++, qttBU.isDefaultTest() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The current server time is written, not the object's own timestamp, so SYSTEMUSER_ID and
        // TIMESTAMP are replaced on every create and store.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
             stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // Zero rows on an update means no row has this ID.
        if (!createOperation && rows == 0) {   // The object was not found on the DB table
            // Throw an exception cause an update must affect, at least, one row
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * Creates QualityTestTypePerBU using parameterized prepared statement
     *
     * @param stmt PreparedStatement
     * @param po QualityTestTypePerBU
     * @param sysUserID long
     * @exception Exception
     */
    @Override
    public long create(PreparedStatement stmt, QualityTestTypePerBU po, long sysUserID) throws Exception {
        // Passing true makes createOrStore assign a fresh table ID to po and return it.
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Stores QualityTestTypePerBU using parameterized prepared statement
     *
     * @param stmt PreparedStatement
     * @param po QualityTestTypePerBU
     * @param sysUserID long
     * @exception Exception
     */
    @Override
    public void store(PreparedStatement stmt, QualityTestTypePerBU po, long sysUserID) throws Exception {
        // Passing false binds the ID last for the WHERE clause; the 0 returned by createOrStore is
        // dropped.
        createOrStore(stmt, po, sysUserID, false);
    }
    /**
     * Do any action before QualityTestTypePerBU creation
     * @param qttBU QualityTestTypePerBU
     * @exception ServerArchipelException
     */
    @Override
    protected void actionsBeforeCreatePO(QualityTestTypePerBU qttBU) throws ServerArchipelException {
        // A new default first clears DEFAULTTEST on every existing row of its business unit, so
        // the "Y" that createOrStore writes leaves the new row as the unit's one flagged row.
        if (qttBU.isDefaultTest()) {
            updateQualityTests(qttBU);
        } else {
            // The first Quality Test Type of a business unit becomes its default
            if (countQualityTestTypes(qttBU) == 0) {
                // Setting the flag on the object is enough, because createOrStore reads
                // isDefaultTest when it binds the fourth value.
                qttBU.setDefaultTest(true);
            }
        }
    }
    /**
     * Do any action before QualityTestTypePerBU storage
     * @param qttBU QualityTestTypePerBU
     * @exception ServerArchipelException
     */
    @Override
    protected void actionsBeforeStorePO(QualityTestTypePerBU qttBU) throws ServerArchipelException {
        if (qttBU.isDefaultTest()) {    // Update DEFAULT_TEST to true for new Default Quality Test Type and set false for last
            // updateQualityTests also resets the row being stored, and the following update writes
            // this row back as "Y". When the flag is false, no other rows are touched.
            updateQualityTests(qttBU);
        }
    }

    /**
     * Check restrictions and do any action before a given QualityTestTypePerBU removal
     * @param id long
     * @exception ServerArchipelException
     */
    @Override
    protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {

        // Only the ID is given, so the row is read into a fresh object to get its flag and
        // business unit.
        QualityTestTypePerBU qttBU = new QualityTestTypePerBU(id);
        loadInfo(qttBU);
        // When the default is removed, another Quality Test Type of the business unit becomes the default
        if (qttBU.isDefaultTest() && (countQualityTestTypes(qttBU) > 0)) {
            PreparedStatement stmt = null;
            Connection conn = null;
            long sysUserID = 0;
            try {
                sysUserID = getSysUserID();
                conn = Transaction.getConnection();
                // The row being removed was just loaded, so the count is at least 1 and every
                // default row takes this branch. The update picks a row of the same unit whose
                // flag is not "Y", so the removed row itself is never chosen. rownum = 1 limits
                // the update to a single row, and with no ORDER BY the choice among candidates is
                // unspecified. If the unit has no other row, nothing matches and nothing is
                // changed.
                String sqlStatement = "update qualitytesttypeperbu set defaulttest = 'Y', systemuser_id=?, timestamp=? "
                                     +"     where qualitytesttypeperbu.businessunit_id = ? and rownum = 1 and defaulttest != 'Y' ";
                stmt = conn.prepareStatement(sqlStatement);
                // The promoted row gets the current user and time, as createOrStore stamps normal
                // writes.
                stmt.setObject(1, Long.valueOf(getSysUserID()));
                stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
                stmt.setLong(3, qttBU.getBusinessUnit().getID());
                stmt.executeUpdate();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            } finally {
                DbUtils.close(stmt);
            }
        }    // end if
    }
    /**
     * Sets DEFAULT_TEST to false for all Quality Test Types of the business unit of the given object
     * @param qttBU QualityTestTypePerBU
     * @exception ServerArchipelException
     */
    protected void updateQualityTests(QualityTestTypePerBU qttBU) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection conn = null;
        long sysUserID = 0;
        long id = -1;
        try {
            sysUserID = getSysUserID();
            conn = Transaction.getConnection();
            // There is no ID filter, so every row of the business unit is reset, including the one
            // passed in. Example: rows A(Y), B(N), C(N) all become N, and the caller's own write
            // then sets its row to Y.
            String sqlStatement = "update qualitytesttypeperbu set defaulttest='N', systemuser_id=?, timestamp=? "
                                +"  where qualitytesttypeperbu.businessunit_id = ? ";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setObject(1, Long.valueOf(getSysUserID()));
            stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, qttBU.getBusinessUnit().getID());
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
    /**
     * Gets count of Quality Test Types for the business unit of the given object
     * @param qttBU QualityTestTypePerBU
     * @return int
     * @exception ServerArchipelException
     */
    public int countQualityTestTypes(QualityTestTypePerBU qttBU) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            // COUNT without GROUP BY returns one row, with 0 for a unit that has no rows; the
            // wasNull check maps a null to 0. If an error is handled without being rethrown, 0 is
            // returned, which actionsBeforeCreatePO reads as an empty business unit.
            String sqlStatement = "select count(qualitytesttypeperbu_id) from qualitytesttypeperbu where qualitytesttypeperbu.businessunit_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, qttBU.getBusinessUnit().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
                if (rs.wasNull()) { result = 0; }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
    /**
     * Gets count of Quality Test Types for the business unit of the given object
     * @param qttBU QualityTestTypePerBU
     * @return int
     * @exception ServerArchipelException
     */
     public int countQualityTestTypesPerBU(QualityTestTypePerBU qttBU) throws ServerArchipelException {
        // Runs the same query and returns the same value as countQualityTestTypes.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            String sqlStatement = "select count(qualitytesttypeperbu_id) from qualitytesttypeperbu where qualitytesttypeperbu.businessunit_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, qttBU.getBusinessUnit().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
                if (rs.wasNull()) { result = 0; }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
     }

    /**
     * Returns a SQL statement to select all records for Quality Tests
     * @param languageID long
     * @return String
     */
     private static String getSQLSelectAll(long languageID) {
         // Returns the seven columns in the order getCollection reads them. The language ID is
         // concatenated rather than bound, so the only placeholders are those in appended
         // criteria. The text ends inside a WHERE clause, so callers add AND.
         return " select QUALITYTESTTYPEPERBU_ID, QUALITYTESTTYPEPERBU.QUALITYTESTTYPE_ID, BUSINESSUNIT_ID, "
                + "                  QUALITYTESTTYPEPERBU.DEFAULTTEST, QUALITYTESTTYPEPERBU.SYSTEMUSER_ID, QUALITYTESTTYPEPERBU.TIMESTAMP, "
                + "                   (select description from QUALITYTESTTYPE_DESC "
                + "                    where QUALITYTESTTYPE_DESC.QUALITYTESTTYPE_ID = qtt.qualitytesttype_id "
                + "                      and LANGUAGE_ID = " + languageID + " ) "
                + "             from QUALITYTESTTYPEPERBU, qualitytesttype qtt  "
                + "                where QUALITYTESTTYPEPERBU.QUALITYTESTTYPE_ID = qtt.qualitytesttype_id ";
     }
     /**
     * Returns a SQL statement to select one QualityTestTypePerBU record
     * @return String
     */
    private static String getSQLSelectOneRecord() {
        // Six columns and one placeholder; loadInfo skips column 1 because the ID is already
        // known.
        return "select QUALITYTESTTYPEPERBU_ID, QUALITYTESTTYPE_ID, BUSINESSUNIT_ID, DEFAULTTEST, SYSTEMUSER_ID, TIMESTAMP from QUALITYTESTTYPEPERBU where QUALITYTESTTYPEPERBU_ID = ?";
    }

    /**
     * Returns a SQL statement to insert QualityTestTypePerBU
     * @return String
     */
    private static String getSQLInsert() {
        // The column order here must match the create-path bind order in createOrStore;
        // getParams(6) supplies the value list for the six columns.
        return "insert into QUALITYTESTTYPEPERBU (QUALITYTESTTYPEPERBU_ID, QUALITYTESTTYPE_ID, BUSINESSUNIT_ID, DEFAULTTEST, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(6) + " )";
    }

    /**
     * Returns a SQL statement to update QualityTestTypePerBU
     * @return String
     */
    private static String getSQLUpdate() {
        // The ID placeholder comes last, matching createOrStore binding it after the five SET
        // values.
        return "update QUALITYTESTTYPEPERBU set QUALITYTESTTYPE_ID = ?, BUSINESSUNIT_ID = ?, DEFAULTTEST = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
             + " where QUALITYTESTTYPEPERBU_ID = ? ";
    }

    /**
     * Returns a SQL statement to delete QualityTestTypePerBU
     * @return String
     */
    private static String getSQLDelete() {
        // Single placeholder: the ID of the row to delete.
        return "delete from QUALITYTESTTYPEPERBU where QUALITYTESTTYPEPERBU_ID = ? ";
    }

    /**
     * Returns a SQL statement to lock and get information for update for QualityTestTypePerBU
     * @return String
     */
     private static String getLockAndGetUpdateInfo() {
         // FOR UPDATE locks the row until the transaction ends and returns the user and timestamp
         // last written to it.
         return "select SYSTEMUSER_ID, TIMESTAMP from QUALITYTESTTYPEPERBU where QUALITYTESTTYPEPERBU_ID = ? for update ";
     }

    /**
     * Returns a SQl statement that gets the active quality test types not present in a business unit,
     * with their description in the specified language
     * @param languageID long
     * @return String
     */
     private String getSQLAllQualityTestTypes (long languageID) {
         // The only placeholder is the business unit ID in the NOT EXISTS subquery, which drops
         // types already linked to that unit; inactive types are dropped by active = 'Y'. The
         // description is column 6.
         return "select qtt.qualitytesttype_id, qtt.CODE, qtt.active, qtt.legacycode, qtt.defaulttest, "
                    +"       (select DESCRIPTION          " +
                    "           from QUALITYTESTTYPE_DESC             " +
                    "              where QUALITYTESTTYPE_DESC.QUALITYTESTTYPE_ID = qtt.qualitytesttype_id                    " +
                    "                 and LANGUAGE_ID = " + languageID + " )  "
                    +" from QUALITYTESTTYPE qtt where qtt.active = 'Y' and not exists (select (1) from qualitytesttypeperbu qttb where \n"
                    +"                                        qtt.qualitytesttype_id = qttb.qualitytesttype_id and\n"
                    +"                                           qttb.businessunit_id = ? ) ";
    }

    /**
     * Gets all active quality test types not present in a businessunit
     * @param buID long
     * @return ArrayList
     * @exception ServerArchipelException
     */
      @Override
      public ArrayList loadAllQualityTestTypesPerBU(long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // The language ID goes into the SQL text; buID is bound to the single placeholder.
            String loadAll = getSQLAllQualityTestTypes(getSession().getCurrentLanguage().getID());
            int index = 0;
            String sqlStatement = loadAll;
            stmtLoadAll = con.prepareStatement(sqlStatement);
            stmtLoadAll.setLong(1, buID);
            rs = stmtLoadAll.executeQuery();
            // The list holds QualityTestType objects, one per active type not yet linked to buID.
            al = new ArrayList();
            while (rs.next()) {
                index = 1;
                long qttID = rs.getLong(index++);
                QualityTestType qtt = new QualityTestType(qttID);
                qtt.setCode(rs.getString(index++));
                qtt.setActive("Y".equals(rs.getString(index++)));
                qtt.setLegacyCode(rs.getString(index++));
                qtt.setDefaultTest("Y".equals(rs.getString(index++)));
                // Only five columns are read. Descriptions come from
                // pdDescriptionObject.loadDescriptions, one extra lookup per row, and not from
                // column 6.
                qtt.setAllDescriptions(pdDescriptionObject.loadDescriptions(qtt.getID()));
                al.add(qtt);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Close failures are passed to handle in the same way as query failures.
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) stmtLoadAll.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
     }

    /**
     * Gets the default QualityTestType of the current business unit, or else the default
     * QualityTestType not assigned to any business unit
     * @return QualityTestType default QualityTestType
     * @exception ServerArchipelException
     */
    @Override
    public QualityTestType getDefaultQualityTestType() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        QualityTestType qtt = null;
        boolean buHasDefaultQualityTest = false;
        try {
            // First query: the flagged row of the session's current business unit. The language
            // and business unit IDs are both written into the text, so there are no placeholders.
            // If several rows are flagged, the loop keeps the last one read.
            String sqlStatement = "select qtt.qualitytesttype_id, "
                                   +"       qtt.CODE , qtt.active, qtt.legacycode, qtt.defaulttest ,"
                                   +"     (select DESCRIPTION" +
                                   "          from QUALITYTESTTYPE_DESC         " +
                                   "         where QUALITYTESTTYPE_DESC.QUALITYTESTTYPE_ID =               " +
                                   "               qtt.qualitytesttype_id           " +
                                   "           and LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ")"
                                   +"       from QUALITYTESTTYPE qtt, qualitytesttypeperbu qttb "
                                   +" where qttb.defaulttest = 'Y' and qtt.qualitytesttype_id = qttb.qualitytesttype_id and "
                                   +"      qttb.businessunit_id = "+this.getSession().getCurrentBusinessUnit().getID();

            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            int index = 0;
            while (rs.next()) {
                buHasDefaultQualityTest = true;
                index = 1;
                long qttID  = rs.getLong(index++);
                qtt = new QualityTestType(qttID);
                qtt.setCode(rs.getString(index++));
                qtt.setActive("Y".equals(rs.getString(index++)));
                qtt.setLegacyCode(rs.getString(index++));
                qtt.setDefaultTest("Y".equals(rs.getString(index++)));
                qtt.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
            }
            // The first result set and statement are closed here, before the variables are reused
            // for the fallback query.
            DbUtils.close(rs, stmt);

            // Fallback used only when the unit has no flagged row: a type whose own
            // qualitytesttype.defaulttest is "Y" and that is linked to no business unit at all. If
            // this also finds nothing, qtt stays null and null is returned.
            if (!buHasDefaultQualityTest) {
                sqlStatement = " select qtt.qualitytesttype_id, "
                               +"       qtt.CODE , qtt.active, qtt.legacycode, qtt.defaulttest, "
                               +"       (select DESCRIPTION          " +
                               "          from QUALITYTESTTYPE_DESC         " +
                               "         where QUALITYTESTTYPE_DESC.QUALITYTESTTYPE_ID = qtt.qualitytesttype_id           " +
                               "           and LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ")         "
                               +"  from qualitytesttype qtt where qtt.defaulttest = 'Y' and not exists (select (1) from "
                               +"         qualitytesttypeperbu qttb where                                               "
                               +"                             qtt.qualitytesttype_id = qttb.qualitytesttype_id) ";
                stmt = con.prepareStatement(sqlStatement);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    buHasDefaultQualityTest = true;
                    index = 1;
                    long qttID  = rs.getLong(index++);
                    qtt = new QualityTestType(qttID);
                    qtt.setCode(rs.getString(index++));
                    qtt.setActive("Y".equals(rs.getString(index++)));
                    qtt.setLegacyCode(rs.getString(index++));
                    qtt.setDefaultTest("Y".equals(rs.getString(index++)));
                    qtt.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return qtt;
    }
    @Override
    public String getDBColumnByProperty(String property) {
    // Only businessUnit_ID is mapped; any other name throws IllegalArgumentException, and a null
    // property throws NullPointerException from equals.
    if (property.equals("businessUnit_ID")) {
        return "QUALITYTESTTYPEPERBU.BUSINESSUNIT_ID";
    } else {
        throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
}
