/*
 * Maps rows of table EMPLOYEEFUNCTIONAUTHDEFDET to EmployeeFunctionAuthDefDet objects and back.
 * The constructor fills the inherited CREATE, STORE, REMOVE and LOAD SQL strings, and loadInfo and
 * createOrStore bind parameters in the column order those strings use. getCollection appends
 * caller criteria to a select-all query and loads each row's parent definition and currency.
 * getAuthDetPerAuthDefOrderPO joins the parent table to pick the newest definition matching a
 * purchase order's currency, requested date and priority category.
 */
package obvatia.dal.plant;

import obvatia.bl.customer.Currency;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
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
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDEmployeeFunctionAuthDefDet extends PersistenceDelegate<EmployeeFunctionAuthDefDet> implements IPDEmployeeFunctionAuthDefDet {
    public PDEmployeeFunctionAuthDefDet() {
        // Statement text is fixed here once; createOrStore and loadInfo bind by position, so any
        // change to these column lists must be mirrored there.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    @Override
    public ArrayList<EmployeeFunctionAuthDefDet> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<EmployeeFunctionAuthDefDet> al = null;

        try {
            // The select-all ends in "where 0=0", so criteria can always be appended with a
            // leading " AND ".
            String sqlStatement = getSQLSelectAll();

            //build where xlause according criteria
            String sqlWhere = getSQLWhere(sc);

            // build final sqlStatement
            if (sqlWhere != null)
                sqlStatement =
                        sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);

            // Variables are bound only when getSQLWhere produced a clause for the same criteria;
            // with no clause the statement has no placeholders.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size is only an initial capacity hint, possibly 0; the list grows as rows
            // are added.
            al = new ArrayList<EmployeeFunctionAuthDefDet>(rs.getFetchSize());
            while (rs.next()) {

                long id = rs.getLong(1);

                // Column 1 (the ID) was read above, so index is moved to 2 before reading
                // EMPLOYEEFUNCTIONAUTHDEF_ID.
                int index = 1;
                index++;
                EmployeeFunctionAuthDefDet employeefunctionauthdefdet = new EmployeeFunctionAuthDefDet(id);

                // Unlike loadInfo, the parent definition and its employee function auth are loaded
                // here, so collection items come back fully populated.
                EmployeeFunctionAuthDef efad = new EmployeeFunctionAuthDef(rs.getLong(index++));
                genericLoadInfo(efad);
                genericLoadInfo(efad.getEmployeeFunctionAuth());

                employeefunctionauthdefdet.setEmployeeFunctionAuthDef(efad);

                Currency currency = new Currency(rs.getLong(index++));
                genericLoad(currency);
                employeefunctionauthdefdet.setCurrency(currency);

                employeefunctionauthdefdet.setMaxOrderAmount(rs.getInt(index++));

                employeefunctionauthdefdet.setSystemUserID(rs.getLong(index++));
                employeefunctionauthdefdet.setTimestamp(rs.getTimestamp(index++));

                al.add(employeefunctionauthdefdet);
            }

        } catch (Exception e) {
            // If the handler returns instead of throwing, al is returned as it stood: null when
            // the failure came before the list was created, otherwise partly filled.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }


    @Override
    public void loadInfo(PreparedStatement stmt, EmployeeFunctionAuthDefDet employeefunctionauthdefdet) throws Exception {
        int index = 1;
        ResultSet rs = null;

        try {
            // The ID is the only placeholder, matching the select-one-record statement.
            stmt.setLong(1, employeefunctionauthdefdet.getID());

            rs = stmt.executeQuery();

            // A missing row is reported as an SQLException carrying
            // ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            } else {
                // Column 1 is the ID the object already holds, so reading starts at column 2.
                index = 2;

                // Only an ID shell is set for the parent; loadDetails fills it in later.
                employeefunctionauthdefdet.setEmployeeFunctionAuthDef(new EmployeeFunctionAuthDef(rs.getLong(index++)));

                Currency currency = new Currency(rs.getLong(index++));
                genericLoad(currency);
                employeefunctionauthdefdet.setCurrency(currency);

                employeefunctionauthdefdet.setMaxOrderAmount(rs.getInt(index++));

                employeefunctionauthdefdet.setSystemUserID(rs.getLong(index++));
                employeefunctionauthdefdet.setTimestamp(rs.getTimestamp(index++));

            }
        } finally {
            // Only the result set is closed; the statement stays open for the caller that passed
            // it in.
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(EmployeeFunctionAuthDefDet employeefunctionauthdefdet) throws ServerArchipelException {

        // The definition is loaded first because the second call reads its employee function auth
        // from it.
        genericLoad(employeefunctionauthdefdet.getEmployeeFunctionAuthDef());
        genericLoad(employeefunctionauthdefdet.getEmployeeFunctionAuthDef().getEmployeeFunctionAuth());
    }

    /**
     * Binding order differs by mode: create binds ID, def, currency, amount, user, timestamp at 1
     * to 6; store binds def through timestamp at 1 to 5 and the ID at 6 for the where clause.
     * Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, EmployeeFunctionAuthDefDet employeefunctionauthdefdet, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                // Any failure to get the next ID is replaced by an SQLException with a localized
                // message, and the original cause is not kept.
                id = getTableNextID(Transaction.getConnection(), "EMPLOYEEFUNCTIONAUTHDEFDET");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is set on the object before the insert runs, so the object keeps it even if
            // the insert fails.
            employeefunctionauthdefdet.setID(id);
            stmt.setLong(1, employeefunctionauthdefdet.getID());
            index++;
        }
        stmt.setLong(index++, employeefunctionauthdefdet.getEmployeeFunctionAuthDef().getID());
        stmt.setLong(index++, employeefunctionauthdefdet.getCurrency().getID());
        stmt.setInt(index++, employeefunctionauthdefdet.getMaxOrderAmount());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current server time, not the object's own timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) stmt.setLong(index++, employeefunctionauthdefdet.getID());

        int rows = stmt.executeUpdate();
        // Only an update that matched no row raises NO_DATA_FOUND; the insert row count is not
        // checked.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }

    /**
     * Only the property "employeefunctionauthdef" can be used in criteria; any other name raises
     * IllegalArgumentException.
     */
    public String getDBColumnByProperty(String property) {
        if (property.equals("employeefunctionauthdef"))
            return "EMPLOYEEFUNCTIONAUTHDEFDET.EMPLOYEEFUNCTIONAUTHDEF_ID";
        else
            throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    public long create(PreparedStatement stmt, EmployeeFunctionAuthDefDet employeefunctionauthdefdet, long sysUserID) throws Exception {
        return createOrStore(stmt, employeefunctionauthdefdet, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, EmployeeFunctionAuthDefDet employeefunctionauthdefdet, long sysUserID) throws Exception {
        createOrStore(stmt, employeefunctionauthdefdet, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        return " select EMPLOYEEFUNCTIONAUTHDEFDET_ID, EMPLOYEEFUNCTIONAUTHDEF_ID, CURRENCY_ID, MAXORDERAMOUNT, SYSTEMUSER_ID, TIMESTAMP  from EMPLOYEEFUNCTIONAUTHDEFDET  where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return " select EMPLOYEEFUNCTIONAUTHDEFDET_ID, EMPLOYEEFUNCTIONAUTHDEF_ID, CURRENCY_ID, MAXORDERAMOUNT, SYSTEMUSER_ID, TIMESTAMP  from EMPLOYEEFUNCTIONAUTHDEFDET  where EMPLOYEEFUNCTIONAUTHDEFDET_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into EMPLOYEEFUNCTIONAUTHDEFDET  (EMPLOYEEFUNCTIONAUTHDEFDET_ID, EMPLOYEEFUNCTIONAUTHDEF_ID, CURRENCY_ID, MAXORDERAMOUNT, SYSTEMUSER_ID, TIMESTAMP )  values ( " + getParams(6) + " )";
    }

    private static String getSQLUpdate() {
        return " update EMPLOYEEFUNCTIONAUTHDEFDET  set  EMPLOYEEFUNCTIONAUTHDEF_ID = ?, CURRENCY_ID = ?, MAXORDERAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where EMPLOYEEFUNCTIONAUTHDEFDET_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from EMPLOYEEFUNCTIONAUTHDEFDET where EMPLOYEEFUNCTIONAUTHDEFDET_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONAUTHDEFDET where EMPLOYEEFUNCTIONAUTHDEFDET_ID = ? for update ";
    }

    /**
     * METHOD :  getAuthDetPerAuthDefOrderPO
     * DESCRIPTION : Loads the most recent EmployeeFunctionAuthDefDet that applies to employeeFunctionAuthDefID and poh
     *
     * @param employeeFunctionAuthDefID
     * @param poh
     * @return EmployeeFunctionAuthDefDet, or null if none matches
     * @throws obvatia.exceptions.ServerArchipelException
     */
    @Override
    public EmployeeFunctionAuthDefDet getAuthDetPerAuthDefOrderPO(long employeeFunctionAuthDefID, PurchaseOrderHeader poh) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        EmployeeFunctionAuthDefDet auth = null;

        try {


            // Rows are sorted by STARTDATE descending so the first row is the latest definition
            // already started on the order's requested date.
            String sqlStatement =
                    "select EFAD.AUTHORIZATIONTYPE, EFAD.PERIODDEFINITION, EFADD.MAXORDERAMOUNT " +
                            "from EMPLOYEEFUNCTIONAUTHDEF EFAD, EMPLOYEEFUNCTIONAUTHDEFDET EFADD where " +
                            "EFAD.EMPLOYEEFUNCTIONAUTHDEF_ID = EFADD.EMPLOYEEFUNCTIONAUTHDEF_ID " +
                            "and EFADD.CURRENCY_ID = ? and EFAD.STARTDATE <= ? and " +
                            "(EFAD.ORDERPRIORITYCATEGORY = ? or EFAD.ORDERPRIORITYCATEGORY = ?)" +
                            "and EFAD.EMPLOYEEFUNCTIONAUTH_ID = ? order by EFAD.STARTDATE desc ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, poh.getCurrency().getID());

            // The requested date bounds STARTDATE from above, so definitions starting after it are
            // excluded.
            stmt.setDate(idx++, poh.getRequestedDate());

            //matches lines of the order's purchase category or of category 1
            stmt.setInt(idx++, poh.getOrderPriority().getPurchaseCategory());

            // The second category placeholder is the literal 1, so definitions of category 1 match
            // every order.
            stmt.setInt(idx++, 1);

            stmt.setLong(idx++, employeeFunctionAuthDefID);


            rs = stmt.executeQuery();

            // Only the first, newest row is used; with no row the method returns null.
            if (rs.next()) {
                idx = 1;
                // The result has no ID or currency; its definition holds only the given ID,
                // authorization type and period definition, plus the detail's max order amount.
                auth = new EmployeeFunctionAuthDefDet();

                auth.setEmployeeFunctionAuthDef(new EmployeeFunctionAuthDef(employeeFunctionAuthDefID));
                auth.getEmployeeFunctionAuthDef().setAuthorizationType(rs.getInt(idx++));
                auth.getEmployeeFunctionAuthDef().setPeriodDefinition(rs.getInt(idx++));
                auth.setMaxOrderAmount(rs.getInt(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return auth;
    }

}
