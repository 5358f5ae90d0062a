/*
 * Persists application server messages in APPLICATIONSERVERMESSAGE, each with a numeric type, a
 * factory description and per-language descriptions kept by the description helper under the
 * message id. The constructor fills the base class SQL templates from the static builders.
 * createOrStore binds those templates and then writes the language descriptions, while
 * getCollection and loadInfo read the row and load those descriptions back. Lookups by type take
 * the first matching message and fall back from the language text to the factory description.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.bl.customer.Language;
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
public final class PDApplicationServerMessage extends PersistenceDelegate<ApplicationServerMessage> implements IPDApplicationServerMessage {
    
    /**
     * Keeps language descriptions keyed by message id; createOrStore writes them and both readers
     * load them.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDApplicationServerMessage(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    
    @PostConstruct
    public void initialize() {
        // Runs after injection so the helper knows its description name before any read or write.
        pdDescriptionObject.initialize("APPLICATIONSERVERMESSAGE_DESC");
    }
    
    @Override
    public ArrayList<ApplicationServerMessage> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ApplicationServerMessage> al = null;
        try {
            // The select ends with where 0=0, so an optional condition can be appended with AND.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = this.getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                this.doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity of the list.
            al = new ArrayList<ApplicationServerMessage>(rs.getFetchSize());
            while (rs.next()) {
                int index = 1;
                long id = rs.getLong(index);
                index++;
                ApplicationServerMessage applicationservermessage = new ApplicationServerMessage(id);
                applicationservermessage.setType(rs.getInt(index));
                index++;
                applicationservermessage.setFactoryDescription(rs.getString(index));
                index++;
                applicationservermessage.setSystemUserID(rs.getLong(index));
                index++;
                applicationservermessage.setTimestamp(rs.getTimestamp(index));
                index++;
                // Each row triggers its own description lookup, so a collection of n messages
                // costs n extra reads.
                applicationservermessage.setAllDescriptions(pdDescriptionObject.loadDescriptions(applicationservermessage.getID()));
                al.add(applicationservermessage);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, ApplicationServerMessage applicationservermessage) throws SQLException {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(1, applicationservermessage.getID());
            rs = stmt.executeQuery();
            if (rs.next() == false) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            index = 2;
            applicationservermessage.setType(rs.getInt(index));
            index++;
            applicationservermessage.setFactoryDescription(rs.getString(index));
            index++;
            applicationservermessage.setSystemUserID(rs.getLong(index));
            index++;
            applicationservermessage.setTimestamp(rs.getTimestamp(index));
            index++;
            applicationservermessage.setAllDescriptions(pdDescriptionObject.loadDescriptions(applicationservermessage.getID()));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(ApplicationServerMessage applicationservermessage) throws ServerArchipelException {
    }

    /**
     * Bind positions follow getSQLInsert and getSQLUpdate: on insert the new id is 1 and the type
     * is 2, while on update the type is 1 and the id is the fifth and last parameter.
     */
    public long createOrStore(PreparedStatement stmt, ApplicationServerMessage applicationservermessage,
        long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                // The id is set on the message before binding, so storeDescriptions below uses the
                // new id on insert.
                id = getTableNextID("APPLICATIONSERVERMESSAGE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            applicationservermessage.setID(id);
            stmt.setLong(index++, applicationservermessage.getID());
        }
        stmt.setInt(index++, applicationservermessage.getType());
        stmt.setString(index++, applicationservermessage.getFactoryDescription());
        stmt.setLong(index++, sysUserID);
        // TIMESTAMP always records the current server time, not a value from the message.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (createOperation != true) {
            stmt.setLong(index++, applicationservermessage.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND; on update the returned id is
        // 0.
        if (createOperation != true) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        // Descriptions are written on both insert and update, after the row itself, and only when
        // the row statement did not throw.
        pdDescriptionObject.storeDescriptions(applicationservermessage.getID(), sysUserID, applicationservermessage.getAllDescriptions());
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, ApplicationServerMessage applicationservermessage, long sysUserID) throws SQLException {
        return createOrStore(stmt, applicationservermessage, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, ApplicationServerMessage applicationservermessage, long sysUserID) throws SQLException {
        createOrStore(stmt, applicationservermessage, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        String ret = " select APPLICATIONSERVERMESSAGE_ID, MESSAGETYPE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP "
            + " from APPLICATIONSERVERMESSAGE "
            + " where 0=0";
        return ret;
    }

    private static String getSQLSelectOneRecord() {
        String ret =
            " select APPLICATIONSERVERMESSAGE_ID, MESSAGETYPE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP "
            + " from APPLICATIONSERVERMESSAGE "
            + " where APPLICATIONSERVERMESSAGE_ID = ? ";
        return ret;
    }

    private static String getSQLInsert() {
        String ret =
            " insert into APPLICATIONSERVERMESSAGE "
            + " (APPLICATIONSERVERMESSAGE_ID, MESSAGETYPE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) "
            + " values ( " + getParams(5) + " )";
        return ret;
    }

    private static String getSQLUpdate() {
        String ret =
            " update APPLICATIONSERVERMESSAGE "
            + " set  MESSAGETYPE = ?, FACTORYDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
            + " where APPLICATIONSERVERMESSAGE_ID = ? ";
        return ret;
    }

    private static String getSQLDelete() {
        String ret = " delete from APPLICATIONSERVERMESSAGE where APPLICATIONSERVERMESSAGE_ID = ? ";
        return ret;
    }

    private static String getLockAndGetUpdateInfo() {
        // Row lock query that reads the last writer and timestamp of one message; FOR UPDATE holds
        // the row until the transaction ends.
        String ret = " select SYSTEMUSER_ID, TIMESTAMP from APPLICATIONSERVERMESSAGE where APPLICATIONSERVERMESSAGE_ID = ? for update ";
        return ret;
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Returns table-qualified columns; only these two properties are accepted, and any other
        // raises IllegalArgumentException.
        if ("MESSAGETYPE".equals(property)) {
            return "APPLICATIONSERVERMESSAGE.MESSAGETYPE";
        } else if ("FACTORYDESCRIPTION".equals(property)) {
            return "APPLICATIONSERVERMESSAGE.FACTORYDESCRIPTION";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * Filters on the integer code of the type through the MESSAGETYPE property mapping.
     */
    private List<ApplicationServerMessage> getApplicationServerMessagesByType(ApplicationServerMessage.Type messageType) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        SelectionCriteria.ConditionObject co = new SelectionCriteria.ConditionObject();
        co.field = "MESSAGETYPE";
        co.relOperator = SelectionCriteria.EQUAL;
        co.value = messageType.getInt();
        co.boolOperator = SelectionCriteria.AND;
        sc.addCondition(co);

        return getCollection(sc);
    }

    public String getApplicationServerMessageFactoryDescriptionByType(ApplicationServerMessage.Type messageType) throws ServerArchipelException {
        List<ApplicationServerMessage> applicationServerMessages = getApplicationServerMessagesByType(messageType);
        // The query has no ORDER BY, so with several messages of one type the first row the
        // database returns wins; no match gives null.
        if (!applicationServerMessages.isEmpty()) {
            return applicationServerMessages.get(0).getFactoryDescription();
        }

        return null;
    }

    @Override
    public String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID) throws ServerArchipelException {
        List<ApplicationServerMessage> applicationServerMessages = getApplicationServerMessagesByType(messageType);
        if (!applicationServerMessages.isEmpty()) {
            DescriptionObject languageDescription = applicationServerMessages.get(0).getDescription(new Language(languageID));
            if (languageDescription != null) {
                return languageDescription.getDescription();
            }

            return applicationServerMessages.get(0).getFactoryDescription();
        }

        return null;
    }
}
