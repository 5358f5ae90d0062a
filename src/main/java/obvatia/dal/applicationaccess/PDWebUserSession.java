/*
 * Stores WebUserSession records in WEBUSERSESSION, each linking a web session ID string to an
 * optional customer and an optional web user. Private static helpers build the SQL, and the
 * constructor assigns it to the inherited CREATE, STORE, REMOVE and LOAD fields. Customer and web
 * user IDs are written as SQL NULL when the reference is null. They are read back through wasNull,
 * so a NULL column becomes a null reference rather than an object with ID 0. The two-argument
 * create refuses a second record for the same web session ID. getFirstWebuserSessionForCustomer
 * finds one record by customer and loads it in full.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserSession;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWebUserSession extends PersistenceDelegate<WebUserSession> implements IPDWebUserSession {

    public PDWebUserSession() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    /**
     * Appends the optional criteria after the WHERE 0=0 in getSQLSelectAll and binds their values
     * only when a fragment exists. If the query fails before the list is created, al stays null
     * and null is returned, unless the handler throws.
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = null;
        String sqlWhere = null;

        ArrayList al = null;
        WebUserSession webusersession = null;

        try {
            sqlStatement = getSQLSelectAll();
            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();

            // The fetch size only sets the starting capacity; the list still grows to hold every
            // row.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                int idx = 1;
                webusersession = new WebUserSession(rs.getLong(idx++));
                webusersession.setWebSessionID(rs.getString(idx++));
                // getLong returns 0 for SQL NULL, so wasNull is what tells an absent customer
                // apart from ID 0.
                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    webusersession.setCustomer(null);
                } else {
                    webusersession.setCustomer(new Customer(id));
                }
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    webusersession.setWebUser(null);
                } else {
                    webusersession.setWebUser(new WEBUser(id));
                }


                al.add(webusersession);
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
        return al;
    }

    /**
     * index is 2 after the ID is bound, and reading reuses it. Column 1 (the ID) is skipped, and
     * columns 2, 3 and 4 give the web session ID, the customer and the web user. A missing row
     * throws NO_DATA_FOUND.
     */
    public void loadInfo(PreparedStatement stmt, WebUserSession webusersession) throws Exception {
        int index = 1;
        ResultSet rs = null;


        try {
            stmt.setLong(index++, webusersession.getID());

            rs = stmt.executeQuery();

            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // WEBUSER_ID is read as well, so a NULL clears any web user the object already had.
            webusersession.setWebSessionID(rs.getString(index++));
            long id = rs.getLong(index++);
            if (rs.wasNull()) {
                webusersession.setCustomer(null);
            } else {
                webusersession.setCustomer(new Customer(id));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                webusersession.setWebUser(null);
            } else {
                webusersession.setWebUser(new WEBUser(id));
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * On create, the new ID goes in position 1 and index moves to 2. The web session ID, customer
     * and web user then take 2, 3 and 4. On store they take 1, 2 and 3, and the ID takes 4 to
     * match the WHERE clause of getSQLUpdate. Returns 0 on store. A store that updates zero rows
     * throws NO_DATA_FOUND.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        WebUserSession webusersession = (WebUserSession) po;


        if (createOperation) {
            try {
                // Any failure to get the next ID is rethrown as an SQLException with the localized
                // msgFail_to_get_nextID text.
                id = getTableNextID(Transaction.getConnection(), "WEBUSERSESSION");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            webusersession.setID(id);
            stmt.setLong(1, webusersession.getID());
            index++;
        }


        stmt.setString(index++, webusersession.getWebSessionID());
        if (webusersession.getCustomer() == null) {
            // A null customer is bound as NUMERIC NULL, so the column is cleared rather than set
            // to 0.
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, webusersession.getCustomer().getID());
        }


        if (webusersession.getWebUser() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, webusersession.getWebUser().getID());
        }

        if (!createOperation)
            stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();

        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }


    public long create(PreparedStatement stmt, WebUserSession po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, true);
    }

    public void store(PreparedStatement stmt, WebUserSession po, long sysUserID) throws Exception {
        createOrStore(stmt, po, false);
    }

    private static String getSQLSelectAll() {
        return " select WEBUSERSESSION_ID, WEBSESSION_ID, CUSTOMER_ID, WEBUSER_ID " +
                " from WEBUSERSESSION " +
                " where 0=0";
    }


    private static String getSQLSelectOneRecord() {
        return " select WEBUSERSESSION_ID, WEBSESSION_ID, CUSTOMER_ID, WEBUSER_ID " +
                " from WEBUSERSESSION " +
                " where WEBUSERSESSION_ID = ? ";
    }

    /**
     * getParams(4) supplies one placeholder for each of the four columns listed.
     */
    private static String getSQLInsert() {
        return " insert into WEBUSERSESSION " +
                " (WEBUSERSESSION_ID, WEBSESSION_ID, CUSTOMER_ID, WEBUSER_ID ) " +
                " values ( " + getParams(4) + " )";
    }

    private static String getSQLUpdate() {
        return " update WEBUSERSESSION " +
                " set  WEBSESSION_ID = ?, CUSTOMER_ID = ?, WEBUSER_ID = ? " +
                " where WEBUSERSESSION_ID = ? ";
    }


    private static String getSQLDelete() {
        return " delete from WEBUSERSESSION where WEBUSERSESSION_ID = ? ";
    }

    /**
     * Fetches the first session ID for the customer through a criterion on CUSTOMER_ID. toInt
     * falls back to -1 when the value cannot be converted, and in that case the method returns
     * null. Otherwise it builds a session with that ID and has loadInfo fill it.
     */
    public WebUserSession getFirstWebuserSessionForCustomer(long custID) throws ServerArchipelException {
        WebUserSession webUserSession = null;
        long id = -1;

        String sqlString =
          " SELECT WUS.WEBUSERSESSION_ID FROM WEBUSERSESSION WUS WHERE 1 = 1  ";

        SelectionCriteria sc = new SelectionCriteria();

        sc.addCondition("WUS.CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(custID), SelectionCriteria.AND);

        id = ABSNumberUtils.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);

        if (id > -1) {
            webUserSession = new WebUserSession(id);
            loadInfo(webUserSession);
        }

        return webUserSession;
    }

    /**
     * Returns -1 without inserting when a record with the same web session ID already exists.
     * Otherwise it creates the record and returns the new ID. The before and after hooks are
     * skipped while the session is a conversion. The unique-constraint logging flag is applied
     * only for this createInfo call and is then set back to true.
     */
    public long create(WebUserSession obj, boolean logUniqueConstrainedException) throws ServerArchipelException {
        if (getFirstWebuserSessionForSession(obj.getWebSessionID()))
            return -1;

        long id = -1;

        if (!getSession().isConversion())
            actionsBeforeCreatePO(obj);

        setLogUniqueConstrainedException(logUniqueConstrainedException);
        id = createInfo(obj);

        setLogUniqueConstrainedException(true); // enabled for other use

        if (!getSession().isConversion())
            actionsAfterCreatePO(obj);

        return id;
    }

    /**
     * Returns true when at least one row carries this web session ID, and false when none does.
     */
    public boolean getFirstWebuserSessionForSession(String webSessionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean existSession = false;

        String sqlString =
          " SELECT WUS.WEBUSERSESSION_ID FROM WEBUSERSESSION WUS WHERE WUS.WEBSESSION_ID =?";

        try {

            stmt = con.prepareStatement(sqlString);

            stmt.setString(1, webSessionID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                existSession = true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            return existSession;
        }
    }

}
