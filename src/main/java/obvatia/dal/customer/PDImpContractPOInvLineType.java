/*
 * Reads and writes rows of the IMP_CONTRACTPOINVLINETYPE table as ImpContractPOInvLineType objects
 * on behalf of the PersistenceDelegate base class. The constructor hands the base class the SQL
 * texts for insert, update, delete, single load and row lock, and the base class then calls
 * loadInfo, create and store with statements prepared from them. getCollection builds its own
 * filtered query, and each row it returns, like loadDetails, resolves its invoice line type
 * through pdInvoiceLineType. Two further methods reset listed rows to STATUS 0 and run a single
 * row through a stored function, both on the connection of the current Transaction.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ImpContractPOInvLineType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDImpContractPOInvLineType extends PersistenceDelegate<ImpContractPOInvLineType> implements IPDImpContractPOInvLineType {

    /**
     * Looks up the invoice line type object for the stored INVOICELINETYPENUMBER, used by
     * getCollection for every row and by loadDetails.
     */
    private IPDInvoiceLineType pdInvoiceLineType;

    /**
     * Fills the inherited SQL fields that the base class prepares before calling loadInfo, create
     * and store, so their placeholder order must match the binding order in those methods.
     */
    public PDImpContractPOInvLineType() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Gets collection of persistent objects depending on the SelectionCriteria provided
     *
     * @param sc
     * @return list of objects
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // The three status flags, the date range and the remaining conditions are removed or read
        // from sc in turn, so the caller's SelectionCriteria is changed by this call.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        boolean isNew = false;
        boolean isError = false;
        boolean isImported = false;
        try {

            String sqlStatement = getSQLSelectAll();

            if (sc.getConditionForField("statusNew") != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("statusNew");
                isNew = (Boolean) co.value;
                sc.removeCondition(co);
            }
            if (sc.getConditionForField("statusError") != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("statusError");
                isError = (Boolean) co.value;
                sc.removeCondition(co);
            }
            if (sc.getConditionForField("statusImported") != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("statusImported");
                isImported = (Boolean) co.value;
                sc.removeCondition(co);
            }

            
            // Each flag adds one STATUS code to an IN list, with a comma only once the list holds
            // more than the opening parenthesis; for example statusNew and statusImported both
            // true give "(0" then "(0,1" and the clause " AND STATUS IN (0,1)". With no flag set,
            // STATUS is not filtered.
            if(isNew || isError || isImported){
                String status = "(";
                if(isNew){
                    status += ((status.length() == 1) ? "" : "," )+ "0"; 
                }
                if(isError){
                    status += ((status.length() == 1) ? "" : ",") + "3";
                }
                if(isImported){
                    status += ((status.length() == 1) ? "" : ",") + "1";
                }
                status = status + ")";
                sqlStatement += " AND STATUS IN " + status;
                
            }

                        
            // fromDate and toDate are taken out of sc before getSQLWhere runs so that they are not
            // turned into ordinary conditions; their values are cast to java.util.Date and
            // converted to java.sql.Date.
            Date fromDate = null;
            Date toDate = null;
            if (sc.getConditionForField("fromDate") != null || sc.getConditionForField("toDate") != null) {
                SelectionCriteria.ConditionObject coStartDate = sc.getConditionForField("fromDate");
                SelectionCriteria.ConditionObject coExpirationDate = sc.getConditionForField("toDate");
                fromDate = coStartDate != null ? new Date(((java.util.Date) coStartDate.value).getTime()) : null;
                toDate = coExpirationDate != null ? new Date(((java.util.Date) coExpirationDate.value).getTime()) : null;
                if (coStartDate != null) {
                    sc.removeCondition(coStartDate);
                }
                if (coExpirationDate != null) {
                    sc.removeCondition(coExpirationDate);
                }
            }

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // Rows whose processingtimestamp is null pass either bound; trunc compares by day, so
            // a row processed late on the toDate day still matches.
            if(fromDate != null && toDate != null){
                sqlStatement = sqlStatement.concat(" AND ((trunc(processingtimestamp) >=  ?  AND trunc(processingtimestamp) <= ? ) OR processingtimestamp is null) ");
            }else if( fromDate != null ){
                sqlStatement = sqlStatement.concat(" AND (trunc(processingtimestamp) >=  ?  OR processingtimestamp is null) ");
            }else if( toDate != null ){
                sqlStatement = sqlStatement.concat(" AND (trunc(processingtimestamp) <=  ?  OR processingtimestamp is null) ");
            }
            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
           
            // The date placeholders follow those filled by doBindVariables, so their positions
            // start at sc.getNoConditions() + 1; with two remaining conditions and both dates set,
            // fromDate goes to 3 and toDate to 4.
            if(fromDate != null && toDate != null){
              stmt.setDate(sc.getNoConditions()+ 1, fromDate);
               stmt.setDate(sc.getNoConditions()+ 2, toDate);
            }else if( fromDate != null ){
               stmt.setDate(sc.getNoConditions()+ 1, fromDate);
            }else if( toDate != null ){
               stmt.setDate(sc.getNoConditions()+ 1, toDate);
            }
            rs = stmt.executeQuery();

            // The fetch size only sets the starting capacity; the list grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 is the ID already read above, so reading starts at column 2 in the
                // order of getSQLSelectAll.
                int index = 1;
                index++;
                ImpContractPOInvLineType imp = new ImpContractPOInvLineType(id);
                imp.setStatus(rs.getInt(index++));
                imp.setMessage(rs.getString(index++));
                imp.setProcessingTimestmap(rs.getTimestamp(index++));
                imp.setPoNumber(rs.getString(index++));
                imp.setInvoiceLineTypeNumber(rs.getInt(index++));
                imp.setSystemUserID(rs.getLong(index++));
                imp.setTimestamp(rs.getTimestamp(index++));

                // Resolving the line type inside the loop makes one lookup call per row.
                imp.setInvLineType(pdInvoiceLineType.getInvoiceLineTypeForType(imp.getInvoiceLineTypeNumber()));

                al.add(imp);
            }
        } catch (Exception e) {
            // If an error occurs before the list is created and the handler returns, the method
            // returns null.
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
     * Expects the LOAD statement: binds the ID to its only placeholder and fills the object from
     * columns 2 to 8, leaving the invoice line type to loadDetails.
     */
    public void loadInfo(PreparedStatement stmt, ImpContractPOInvLineType imp) throws Exception {
        int index = 1;

        ResultSet rs = null;
        try {
            stmt.setLong(1, imp.getID());

            rs = stmt.executeQuery();
            if (rs.next()) {
                index = 2;
                imp.setStatus(rs.getInt(index++));
                imp.setMessage(rs.getString(index++));
                imp.setProcessingTimestmap(rs.getTimestamp(index++));
                imp.setPoNumber(rs.getString(index++));
                imp.setInvoiceLineTypeNumber(rs.getInt(index++));
                imp.setSystemUserID(rs.getLong(index++));
                imp.setTimestamp(rs.getTimestamp(index++));
            } else {
                // A missing row is reported as an SQLException carrying the NO_DATA_FOUND code,
                // not as an empty object.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            /* We want to close resultSet and other resources which may be allocated by JDBC driver */
            DbUtils.close(rs);
        }
    }

    public void loadDetails(ImpContractPOInvLineType imp) throws ServerArchipelException {
        imp.setInvLineType(pdInvoiceLineType.getInvoiceLineTypeForType(imp.getInvoiceLineTypeNumber()));
    }

    /**
     * One binding routine serves both the insert and the update text, which list the same seven
     * data columns in the same order. On create the new ID takes position 1 and the data columns 2
     * to 8; on store the data columns take 1 to 7 and the ID goes to 8 for the where clause.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        ImpContractPOInvLineType imp = (ImpContractPOInvLineType) po;

        if (createOperation) {
            //So we have generate ID ;-)
            try {
                // Any failure while reserving the next ID is replaced by an SQLException with the
                // localized message from the resource bundle.
                id = getTableNextID(Transaction.getConnection(), "IMP_CONTRACTPOINVLINETYPE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            // The new ID is written back to the object before the insert runs, so the object holds
            // it even if executeUpdate then fails.
            imp.setID(id);

            stmt.setLong(1, imp.getID());
            index++;
        }

        stmt.setInt(index++, imp.getStatus());
        stmt.setString(index++, imp.getMessage());
        stmt.setTimestamp(index++, imp.getProcessingTimestmap());
        stmt.setString(index++, imp.getPoNumber());
        stmt.setInt(index++, imp.getInvoiceLineTypeNumber());
        // The row always records the acting sysUserID and the current time, not the user and
        // timestamp held by the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that touches no row means the ID does not exist and is reported as
        // NO_DATA_FOUND; on store the method returns 0.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    public long create(PreparedStatement stmt, ImpContractPOInvLineType po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    public void store(PreparedStatement stmt, ImpContractPOInvLineType po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * The "where 0=0" lets getCollection append every filter with " AND " without checking whether
     * a condition came first.
     */
    private static String getSQLSelectAll() {
        return " select IMP_CONTRACTPOINVLINETYPE_ID, STATUS, MESSAGE, processingtimestamp, PONUMBER, INVOICELINETYPENUMBER, SYSTEMUSER_ID, TIMESTAMP "
                + " from IMP_CONTRACTPOINVLINETYPE "
                + " where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return " select IMP_CONTRACTPOINVLINETYPE_ID, STATUS, MESSAGE, processingtimestamp, PONUMBER, INVOICELINETYPENUMBER, SYSTEMUSER_ID, TIMESTAMP "
                + " from IMP_CONTRACTPOINVLINETYPE "
                + " where IMP_CONTRACTPOINVLINETYPE_ID = ? ";
    }

    /**
     * getParams(8) supplies one placeholder for each of the eight listed columns.
     */
    private static String getSQLInsert() {
        return " insert into IMP_CONTRACTPOINVLINETYPE "
                + " (IMP_CONTRACTPOINVLINETYPE_ID, STATUS, MESSAGE, processingtimestamp, PONUMBER, INVOICELINETYPENUMBER, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(8) + " )";
    }

    private static String getSQLUpdate() {
        return " update IMP_CONTRACTPOINVLINETYPE "
                + " set  STATUS = ?, MESSAGE = ?, processingtimestamp = ?, PONUMBER = ?, INVOICELINETYPENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where IMP_CONTRACTPOINVLINETYPE_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from IMP_CONTRACTPOINVLINETYPE where IMP_CONTRACTPOINVLINETYPE_ID = ? ";
    }

    /**
     * The "for update" clause locks the row until the transaction ends while returning the last
     * user and timestamp.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from IMP_CONTRACTPOINVLINETYPE where IMP_CONTRACTPOINVLINETYPE_ID = ? for update ";
    }

    /**
     * Accepts only the five upper-case property names below, including the spelling
     * PROCESSINGTIMESTMAP, and maps each to a table-qualified column; any other name, the ID, user
     * and timestamp included, throws IllegalArgumentException.
     */
    public static String getDBColumnByPropertyName(String property) {
        if (property.equals("STATUS")) {
            return "imp_contractpoinvlinetype.status";
        }
        if (property.equals("MESSAGE")) {
            return "imp_contractpoinvlinetype.message";
        }
        if (property.equals("PROCESSINGTIMESTMAP")) {
            return "imp_contractpoinvlinetype.processingtimestamp";
        }
        if (property.equals("PONUMBER")) {
            return "imp_contractpoinvlinetype.ponumber";
        }
        if (property.equals("INVOICELINETYPENUMBER")) {
            return "imp_contractpoinvlinetype.invoicelinetypenumber";
        }

        throw new IllegalArgumentException("Wrong column property " + property);
    }

    public String getDBColumnByProperty(String property) {
        return PDImpContractPOInvLineType.getDBColumnByPropertyName(property);
    }

    /**
     * Puts the listed rows back to STATUS 0 and clears their message and processing timestamp; ids
     * is placed right after "in", so it must carry its own parentheses, for example "(12, 15)".
     */
    public void reprocessImp_ContractPOInvLineType(String ids) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = " update imp_contractpoinvlinetype "
                + "   set imp_contractpoinvlinetype.status              = 0, "
                + "       imp_contractpoinvlinetype.message             = null, "
                + "       imp_contractpoinvlinetype.processingtimestamp = null "
                + " where imp_contractpoinvlinetype.imp_contractpoinvlinetype_id in " + ids;
        try {
            // ids is inlined into the statement, so only a plain list of numeric ids is accepted
            if (!ids.matches("[0-9,\\s()]*")) {
                throw new SQLException("Invalid id list");
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    /**
     * Calls the stored function with the row ID and user and returns the integer it yields; -1 is
     * returned if the call fails and the handler does not throw.
     */
    public int processDirectImp_ContractPOInvLnType(long id, long systemUserID) throws ServerArchipelException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        int result = -1;
        try{
            stmt = conn.prepareCall("{? = call pack_imp_pocontract.imp_contractpoinvlntype_btn(?, ?)}");
            // The function result comes back through placeholder 1, so the inputs take positions 2
            // and 3.
            stmt.registerOutParameter(1, Types.INTEGER);
            stmt.setLong(2, id);
            stmt.setLong(3, systemUserID);
            stmt.execute();
            
            result = stmt.getInt(1);
           
        }catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(stmt);
        }
        return result;
    }

}
