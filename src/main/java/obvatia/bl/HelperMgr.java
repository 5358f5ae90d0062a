/*
 * Provides a Spring service of generic data helpers. These look up row IDs by one or more column
 * values, load a persistent object by code, update a single column, and read sequence values and
 * row counts. They also check a file on disk, sync the server-side session from a client copy, and
 * turn a database constraint error into localized text. Most methods pass straight through to the
 * application-server, sort-session-location or helper-service delegates, with AbsTransactional
 * annotations marking which calls commit. The multi-pair ID lookups pack their arguments into
 * index-aligned arrays and funnel into the array overload. Constraint text is built from a
 * constraint name parsed out of the error message, then resolved through log-table queries and two
 * resource bundles.
 */
package obvatia.bl;

import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.SessionLockedException;
import obvatia.bl.session.UserSession;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.pwb.IPDLTXSortSessionLocation;
import obvatia.dto.util.FileFlags;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service behind a class-based scoped proxy, so callers hold a generated
 * subclass rather than this instance; a class-level AbsTransactional sits alongside the per-method
 * ones.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class HelperMgr extends GenericManager implements IHelperMgr {

    /**
     * Delegate used here for single-column updates and sequence reads.
     */
    private IPDLTXSortSessionLocation pdLTXSortSessionLocation;

    /**
     * Delegate for ID lookups and row counts.
     */
    private IPDApplicationServer pdApplicationServer;

    /**
     * Used only by updateUserSession to load the plant's language.
     */
    private IPDLanguage pdLanguage;

    public HelperMgr() {
    }

    public long getFirstID(String tableName, String idFieldName, String fieldName, Object value) throws ServerArchipelException {
        // Passes straight through; here the ID field name comes before the match field name, the
        // reverse of the four-argument getIDByCode.
        return pdApplicationServer.getFirstID(tableName, idFieldName, fieldName, value);
    }

    @Override
    @AbsTransactional(throwToCaller = ServerArchipelException.class)
    public long getIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
        // The single-pair lookup goes through helperService rather than the application-server
        // delegate, and takes the match field before the ID field.
        return helperService.getIdByCode(tableName, fieldName, idFieldName, value);
    }
    
    @AbsTransactional(throwToCaller = ServerArchipelException.class)
    public long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2, Object value2) throws ServerArchipelException {
        // Names and values stay index-aligned, so fieldNames[i] pairs with values[i], and pairs is
        // fixed at 2 to match the array length.
        String[] fieldNames = new String[]{fieldName1, fieldName2};
        Object[] values = new Object[]{value1, value2};
        return getIDByCode(tableName, idFieldName, 2, fieldNames, values);
    }
    
    @AbsTransactional(throwToCaller = ServerArchipelException.class)
    public long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2, Object value2, String fieldName3, Object value3) throws ServerArchipelException {
        // Same packing for three pairs, with pairs fixed at 3.
        String[] fieldNames = new String[]{fieldName1, fieldName2, fieldName3};
        Object[] values = new Object[]{value1, value2, value3};
        return getIDByCode(tableName, idFieldName, 3, fieldNames, values);
    }

    @AbsTransactional(throwToCaller = ServerArchipelException.class)
    public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) throws ServerArchipelException {
        // pairs travels alongside the arrays; the two- and three-pair overloads always set it to
        // their array length.
        return pdApplicationServer.getIdByCode(tableName, idFieldName, pairs, fieldNames, values);
    }

    /**
     * Method used to return a PersistentObject by its code
     *
     * @param c the object class
     * @param tableName the table from which will be read the PersistentObject
     * @param fieldName the field name in the table
     * @param idFieldName the ID field in the table
     * @param value the value of the unique field
     * @return the PersistentObject, or null if it could not be loaded
     */
    public <T extends PersistentObject> T getPersistentObjectByCode(Class<T> c, String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
        // Stays null on any failure. Every exception, including a failed lookup or a class without
        // an accessible no-argument constructor, is logged and turned into a null return instead
        // of being rethrown.
        T po = null;
        try {
            long id = HelperService.getIDByCode(tableName, fieldName, idFieldName, value);
            IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(c);

            // The fresh instance gets the looked-up ID first, so the delegate's load knows which
            // row to fill it from.
            po = c.getDeclaredConstructor().newInstance();
            po.setID(id);
            pdTable.load(po);
        } catch (Exception e) {
            ExceptionHandlerServer.addToLog(e.getMessage());
            return null;
        }

        return po;
    }

    @AbsTransactional(throwToCaller = ServerArchipelException.class)
    public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, Object[] operators) throws ServerArchipelException {
        // Same lookup with an extra operators array, index-aligned with the field names and
        // values.
        return pdApplicationServer.getIDByCode(tableName, idFieldName, pairs, fieldNames, values, operators);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
        // Marked doCommit, unlike the lookups, because it writes.
        pdLTXSortSessionLocation.updateColumn(tableName, columnName, id, value);
    }

    @AbsTransactional(doCommit = true)
    public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
        // Same update with an explicit sqlType handed to the delegate.
        pdLTXSortSessionLocation.updateColumn(tableName, columnName, id, value, sqlType);
    }

    public Object getObjectByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) throws ServerArchipelException {
        // Goes through HelperService directly and carries no method-level transaction annotation.
        return HelperService.getObjectByCode(tableName, idFieldName, pairs, fieldNames, values);
    }

    @AbsTransactional(doCommit = true)
    public long getSequenceNextVal(String tableName) throws ServerArchipelException {
        // Marked doCommit like the column updates.
        return pdLTXSortSessionLocation.getSequenceNextVal(tableName);
    }

    public long getNumberOfLines(String tableName, String fieldName, Object fieldValue) throws ServerArchipelException {
        return pdApplicationServer.getNumberOfLines(tableName, fieldName, fieldValue);
    }

    public UserSession updateUserSession(UserSession newSession) throws SessionLockedException {
            // Works on the server's current session, not on newSession. newSession only supplies
            // values, and the returned UserSession is a fresh snapshot of the updated server
            // session.
            Session session = AppServer.getCurrentSession();
            if (newSession.getBusinessUnit() != null) {
                // When a business unit is set and the chosen language does not translate
                // descriptions, it is swapped for the language of that unit's plant, loaded from
                // the database. If loading fails, the error is only logged and newSession keeps
                // its language.
                if (!newSession.getCurrentLanguage().isTranslateDescription()) {
                    try {
                        Language language = new Language(newSession.getBusinessUnit().getPlant().getLanguage().getID());
                        pdLanguage.load(language);
                        newSession.setCurrentLanguage(language);
                    } catch (Exception sqle) {
                        ExceptionHandlerServer.handleWithLogOnly(sqle, sqle.getMessage());
                    }
                }
                // The business unit is written only when it differs by equals, so an unchanged
                // unit leaves the session alone.
                if (!newSession.getBusinessUnit().equals(session.getCurrentBusinessUnit())) {
                    session.setBusinessUnit(newSession.getBusinessUnit());
                }
            }

            // The menu language is copied unconditionally, even when null.
            session.setCurrentLanguageForMenu(newSession.getCurrentLanguageForMenu());

            // The possibly plant-derived language replaces the session's only when the two differ;
            // session.getCurrentLanguage() must not be null here.
            if (!session.getCurrentLanguage().equals(newSession.getCurrentLanguage())) {
                session.setCurrentLanguage(newSession.getCurrentLanguage());
            }
            // Keeps the current plant department in step with the workstation's department, but
            // only when the session has a workstation with a department.
            if ((session.getWorkstation() != null)
                    && (session.getWorkstation().getPlantDepartment() != null)
                    && (session.getCurrentPlantDepartmentID() != session.getWorkstation().getPlantDepartment().getID())) {
                session.setCurrentPlantDepartmentID(session.getWorkstation().getPlantDepartment().getID());
            }
            // The profile is copied unconditionally.
            session.setSysUserProfile(newSession.getSysUserProfile());
        return session.toUserSession();
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public FileFlags getFileFlags(String fileName) {
        // initialize file
        File file = new File(fileName);

        // set flags
        FileFlags flags = new FileFlags();
        // canWrite is false for a file that does not exist, so a missing path gives present=false
        // and write=false.
        flags.setFilePresent(file.exists());
        flags.setWriteAllowed(file.canWrite());
        return flags;
    }

    /**
     * @return constraintDescriptionMsg#addConstraintDescriptionMsg
     */
    @AbsTransactional
    public String getConstraintDescriptionOracle(String detailsMessage, int sql_error_code, Locale locale) {

        // The result has the form main message, '#', additional message, and only the unique-index
        // case fills the additional part. A null detailsMessage returns an empty string with no
        // '#'.
        String constraintDescriptionMsg = "";
        String addConstraintDescriptionMsg = "";
        IPDAbsLog pdAbsLog = Main.getBean(IPDAbsLog.class);

        if (detailsMessage == null) {
            return constraintDescriptionMsg;
        }

        // Only these error codes are described; any other code returns just "#".
        if (sql_error_code == ExceptionHandlerServer.DUP_VAL_ON_INDEX
                || sql_error_code == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT //on parent table
                || sql_error_code == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD //on child table
                || sql_error_code == 2290
                || sql_error_code == 2293) {
            String CONSTRAINT_NAME = null;
            try {
                // The name is the text between the first '.' and the first ') '. For example, "...
                // (APP.UK_ITEM) violated" gives "UK_ITEM". With no '.', the name starts at the
                // beginning of the message. If ') ' is missing or comes before the first '.',
                // substring throws and an empty string is returned.
                CONSTRAINT_NAME = detailsMessage.substring(detailsMessage.indexOf(".") + 1, detailsMessage.indexOf(") "));
            } catch (Exception ex) {
                CONSTRAINT_NAME = null;
            }
            if (CONSTRAINT_NAME == null) {
                return constraintDescriptionMsg;
            }
            // res supplies the message fragments; resDB maps table names to display names for the
            // locale.
            ABSResourceBundle res = ABSResourceBundle.getBundle("ExceptionHandlerServer_Res", locale);
            // get table name for unique constraint name from the user_indexes table
            ABSResourceBundle resDB = ABSResourceBundle.getBundle("DatabaseTables_Res", locale);

            String tableName = null;
            String referencedTableName = null;
            String indexColumnList = null;
            String constraintType = null;
            String searchCondition = null;
            try {
                // A match in the user-index lookup takes priority and marks the constraint as type
                // "I"; only otherwise are the constraint details read.
                tableName = pdAbsLog.getTableNameFromUserIndexes(CONSTRAINT_NAME);
                if (tableName != null) {
                    constraintType = "I";
                    indexColumnList = pdAbsLog.getColumnNameFromUserIndexes(CONSTRAINT_NAME);
                } else {  // get table name for fk or ck constraint name from the user_constraints
                    // details is read by position: type, table, search condition, referenced
                    // constraint name.
                    ArrayList<String> details = pdAbsLog.getDetailsForConstraintDescriptionLogging(CONSTRAINT_NAME);
                    if (details != null) {
                        constraintType = details.get(0);
                        tableName = details.get(1);
                        searchCondition = details.get(2);
                        String rConstraintName = details.get(3);
                        // The referenced table is looked up only for a non-empty referenced
                        // constraint name, so otherwise it stays null.
                        if (rConstraintName != null && !"".equals(rConstraintName)) {
                            referencedTableName = pdAbsLog.getReferencedTableNameForLogging(CONSTRAINT_NAME);
                        }
                    }
                }
                if ("I".equals(constraintType)) {
                    constraintDescriptionMsg = "\n" + resDB.getString(tableName) + " " + res.getString("msgUniqueConstraint_1");
                    addConstraintDescriptionMsg = res.getString("msgUniqueConstraint_2") + " (" + indexColumnList + ") " + res.getString("msgUniqueConstraint_3") + " " + resDB.getString(tableName) + " " + res.getString("msgConstraintTable") + "\n";
                }
                if ("R".equals(constraintType)) {
                    // For a foreign key, the child-side code names the constraint's own table and
                    // the parent-side code names the referenced table. Any other code leaves the
                    // message empty.
                    if (sql_error_code == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD) {
                        constraintDescriptionMsg = "\n" + res.getString("msgFKConstraint_1") + " " + resDB.getString(tableName) + " " + res.getString("msgConstraintTable");
                    }
                    if (sql_error_code == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT) {
                        constraintDescriptionMsg = "\n" + res.getString("msgFKConstraint_2") + " " + resDB.getString(referencedTableName) + " " + res.getString("msgConstraintTable");
                    }
                }
                // A check constraint shows its search condition in parentheses before the table
                // name.
                if ("C".equals(constraintType)) {
                    constraintDescriptionMsg = "\n" + res.getString("msgCheckConstraint_1") + "  (" + searchCondition + ") " + res.getString("msgCheckConstraint_2") + " " + resDB.getString(tableName) + " " + res.getString("msgConstraintTable");
                }
            } catch (Exception e) {
                // Any lookup or bundle failure returns whatever was built so far, still in the
                // "main#additional" form.
                return constraintDescriptionMsg + "#" + addConstraintDescriptionMsg;
            }
        }

        return constraintDescriptionMsg + "#" + addConstraintDescriptionMsg;
    }
    
    public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
        // Delegates to helperService.
        return helperService.getDefaultForTable(table, locale);
    }
}
