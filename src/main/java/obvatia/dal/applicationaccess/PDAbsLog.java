/*
 * Stores and queries application log records in the ABSLOG table, and adds upkeep helpers for ERP
 * and EDI transfer logs and lookups of constraint and index metadata. Single-record create, store,
 * load and remove run through the generic base class with the SQL strings set in the instance
 * initializer. createOrStore and loadInfo bind and read columns in the same order as those
 * strings. The list queries append the where clause built from a SelectionCriteria to a "0 = 0"
 * base, bind its values before any of their own parameters, and map each row by column position.
 * Most methods take their connection from Transaction.getConnection(), close their own statements
 * and send failures to ExceptionHandlerServer, while the metadata lookups let SQLException reach
 * the caller.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.bl.applicationaccess.ERPLogMessage;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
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
import java.util.regex.Pattern;

import org.springframework.stereotype.Repository;

@Repository
public final class PDAbsLog extends PDGenericDatabaseLog<AbsLog> implements IPDAbsLog
{  
    //the stack trace PD
    private IPDAbsLogStackTrace pdAbsLogStackTrace;
   
    //table names are concatenated into SQL, so only plain identifiers are accepted
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?");
   
    //----CREATE SQL ----------------------------------------------------------
    private static String getSQLSelectOneRecord()
    {
        // Selects the columns in the order loadInfo reads them: ABSLOG_ID first, so the field
        // reads start at column 2.
        return " select ABSLOG_ID, LOGTYPE, LOGSOURCE, PLANT_ID, PRIORITY, " +
        "        MESSAGE, " +
        "        SYSTEMUSER_ID, TIMESTAMP " +
        " from ABSLOG " + 
        " where ABSLOG_ID = ? ";
    }
    
    private static String getSQLInsert()
    {
        // Eight values for eight columns; createOrStore binds ABSLOG_ID at position 1 and the
        // other columns from position 2 in the order listed here.
        return "insert into ABSLOG (ABSLOG_ID, LOGTYPE, LOGSOURCE, PLANT_ID, PRIORITY, " +
        " MESSAGE, " +
        " SYSTEMUSER_ID, TIMESTAMP) " +
        " values ( " + getParams(8) + " )";                
    }
    
    private static String getSQLUpdate()
    {
        // ABSLOG_ID is the eighth and last parameter, after the seven set columns; createOrStore
        // binds the fields from position 1 and the id last when it is not creating.
        return " update ABSLOG " + 
        " set LOGTYPE = ?, LOGSOURCE = ?, PLANT_ID = ?, PRIORITY = ?, " + 
        "     MESSAGE = ?, " +
        "     SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        " where ABSLOG_ID = ? ";                
    }
    
    private static String getSQLDelete()
    {
        // Deletes one log row by its id; the generic remove path uses it through REMOVE.
        return "delete from ABSLOG where ABSLOG_ID = ? ";                
    }
    
    //----END CREATE SQL -----------------------------------------------------------
    
    //----UTIL----------------
    
    private static String getLockAndGetUpdateInfo()
    {       
        // Through "for update", locks the log row until the current transaction ends and returns
        // who last wrote it and when.
        return "select SYSTEMUSER_ID, TIMESTAMP " +
                "from ABSLOG where ABSLOG_ID = ? " +
                "for update ";
    }
    
    /**
     * Table names cannot be bound as parameters, so each name that is concatenated into SQL is
     * checked here first; null or a non-matching name raises SQLException, which the callers pass
     * to their exception handler.
     */
    private static void checkTableName(String tableName) throws SQLException
    {
        if (tableName == null || !TABLE_NAME_PATTERN.matcher(tableName).matches())
            throw new SQLException("Invalid table name: " + tableName);
    }
    
    {
        // Runs for each instance and sets the SQL strings the generic create, store, remove and
        // load code of the superclass chain uses for this table.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        // Maps additional column 6 to the system user column; getDynamicCollection asks
        // getVisibleAdditionalColumns for this list, and its first entry decides whether
        // SYSTEMUSER_ID is read.
        additionalColumnsByRowNum = new Object[][]{ { 6, "ABSLOG.SYSTEMUSER_ID" } };
    }
    
    /**
     * Returns every ABSLOG row that matches the criteria, each with its plant id and code; when
     * the criteria add no where clause, all rows come back, and on a handled exception the list
     * may be null or partly filled.
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sqlStatement = null;
        StringBuilder sb = new StringBuilder();
        String sqlWhere = null;
        
        ArrayList al = null;
        
        try{
            sqlStatement = "SELECT ABSLOG.ABSLOG_ID, ABSLOG.LOGTYPE, ABSLOG.LOGSOURCE, ABSLOG.PLANT_ID, PLANT.CODE, \n" + 
            "       ABSLOG.PRIORITY, ABSLOG.MESSAGE, \n" + 
            "       ABSLOG.SYSTEMUSER_ID, ABSLOG.TIMESTAMP \n" + 
            "FROM ABSLOG LEFT OUTER JOIN PLANT ON PLANT.PLANT_ID = ABSLOG.PLANT_ID \n" +
            "WHERE 0 = 0 ";         
            
            // The builder is new and empty, so this delete does nothing; the select is then
            // followed by " AND " and the criteria's clause only when one exists.
            sb.delete(0,sb.length());
            sb.append(sqlStatement);            
            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sb.append(" AND ").append(sqlWhere);
            sqlStatement = sb.toString();
            
            stmt = con.prepareStatement(sqlStatement);          
            // Binding happens only when a where clause was added, because a statement without one
            // has no placeholders.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
                        
            rs = stmt.executeQuery();
            
            int index = 1;
            long id = -1;
            AbsLog abslog = null; 
            
            al = new ArrayList();
            
            while (rs.next())
            {
               // The position resets for each row, because each row's columns are read from 1.
               index = 1;                
                
               abslog = new AbsLog(rs.getLong(index++));
               abslog.setLogType(rs.getInt(index++));
               abslog.setLogSource(rs.getString(index++));
               id = rs.getLong(index++);
               // wasNull refers to the PLANT_ID just read, since getLong returns 0 for a SQL null.
               if (!rs.wasNull())
               {
                   abslog.setPlant(new Plant(id));
                   abslog.getPlant().setCode(rs.getString(index++));
               }
               else
               {
                   abslog.setPlant(null);
                   // Skips the PLANT.CODE column so the reads stay aligned: with a null PLANT_ID
                   // at column 4, the index moves from 5 to 6 and PRIORITY is read from column 6.
                   index++;
               }
               abslog.setPriority(rs.getInt(index++));
               abslog.setMessage(rs.getString(index++));
               abslog.setSystemUserID(rs.getLong(index++));
               abslog.setTimestamp(rs.getTimestamp(index++));
               
               al.add(abslog);                             
            }            
        } catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(rs,stmt);
        }            
        return al;        
    }
    
    //get all messages from the ERP_TRANSACTION_LOG table 
    public ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException
    {
        // Lists rows of erp_transaction_log that match the criteria, mapped to ERPLogMessage; the
        // criteria's property names resolve to the "t." columns of getDBColumnByProperty.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sqlStatement = null;
        StringBuilder sb = new StringBuilder();
        String sqlWhere = null;
        
        ArrayList al = null;
        
        try
        {
            sqlStatement = "select t.erp_tablename,\n" + 
            "       t.transfer_id,\n" + 
            "       t.transfer_status,\n" + 
            "       t.process_status,\n" + 
            "       t.text,\n" + 
            "       t.timestamp\n" +             
            "  from erp_transaction_log t\n" + 
            " where 0 = 0 ";         
            
            sb.delete(0,sb.length());
            sb.append(sqlStatement);            
            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sb.append(" AND ").append(sqlWhere);
            sqlStatement = sb.toString();
                        
            stmt = con.prepareStatement(sqlStatement);          
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
                        
            rs = stmt.executeQuery();
            
            int index = 1;
            ERPLogMessage erpLogMessage = null; 
            
            al = new ArrayList();
            
            while (rs.next())
            {
               index = 1;                                           
               // The object's id is transfer_id, read directly from column 2, and is also set as
               // the transfer id two lines below; the other fields are read in select order from
               // column 1.
               erpLogMessage = new ERPLogMessage(rs.getLong(2));
               erpLogMessage.setERPTableName(rs.getString(index++));
               erpLogMessage.setTranferID(rs.getLong(index++));
               erpLogMessage.setTransferStatus(rs.getInt(index++));
               erpLogMessage.setProcessStatus(rs.getInt(index++));
               erpLogMessage.setText(rs.getString(index++));
               erpLogMessage.setTimestamp(rs.getTimestamp(index++));
               
               al.add(erpLogMessage);                             
            }            
        } catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(rs,stmt);
        }            
        return al;        
    }
    
    /**
     * Maps a display column index to its select expression for the dynamic query; index 0 returns
     * two columns, plant id and code, which getDynamicCollection reads as a pair, and any other
     * index outside 0 to 7 yields an empty string.
     */
    public String getDBColumnNameByIndex (int index)
    {
        switch (index) {
        // PLANT
        case 0:
            return "ABSLOG.PLANT_ID,PLANT.CODE";
        // LOGTYPE
        case 1:
            return "ABSLOG.LOGTYPE";
        // TIMESTAMP
        case 2:
            return "ABSLOG.TIMESTAMP";
        // PRIORITY
        case 3:
            return "ABSLOG.PRIORITY";
        // LOGSOURCE
        case 4:
            return "ABSLOG.LOGSOURCE";
        // MESSAGE
        case 5:
            return "ABSLOG.MESSAGE";
        // SYSTEMUSER
        case 6:
            return "ABSLOG.SYSTEMUSER_ID";
        // ID
        case 7:
            return "ABSLOG.ABSLOG_ID";
        default:
            return "";
        }
    }
    
    /**
     * Builds only the FROM and WHERE part here and lets prepareDynamicSql add the select list and
     * row limits from the criteria, so the columns returned depend on which ones the criteria mark
     * visible.
     */
    public ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sqlStatement = null;
        StringBuilder sb = new StringBuilder();
        String sqlWhere = null;
        
        ArrayList al = null;
        
        try{
            sqlStatement = "  FROM ABSLOG \n" + 
            "       LEFT OUTER JOIN PLANT ON PLANT.PLANT_ID = ABSLOG.PLANT_ID \n" + 
            "       WHERE 0 = 0 \n";
                        
            sb.delete(0,sb.length());
            sb.append(sqlStatement);            
            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sb.append(" AND ").append(sqlWhere);
            sqlStatement = sb.toString();
            
            //Columns displayed
            // 0-Plants , 1-LOGTYPE , 2-TIMESTAMP, 3-PRIORITY, 4-LOGSOURCE, 5-MESSAGE
            boolean[] columns = getVisibleColumns(sc, 8);                     
            
            // 0-systemuser
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);    
            
            //get the dynamic rows sql 
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, "ABSLOG.ABSLOG_ID", "ABSLOG.ABSLOG_ID", this);            
            
            // Bind order matters: the criteria values go first, then the row-window values from
            // doBindRowLoadVariables, for the placeholders that prepareDynamicSql added.
            stmt = con.prepareStatement(sqlToExecute);          
            if (sqlWhere != null)
                doBindVariables(stmt, sc);   
            doBindRowLoadVariables(stmt, sc);
            
            rs = stmt.executeQuery();
            
            int index = 1;
            long id = -1;
            AbsLog abslog = null; 
            
            al = new ArrayList();
            
            //for a count select return only the count
            if (isCountSelect(sc) && rs.next()) {
                // For a count request the result list holds one Long, the count, and no AbsLog
                // objects.
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }
            
            while (rs.next())
            {
               index = 1;                
                
               // The id is always column 1; after it, each optional column advances the index only
               // when it is visible, so the reads below must follow the select order
               // prepareDynamicSql builds from getDBColumnNameByIndex and the additional columns.
               abslog = new AbsLog(rs.getLong(index++));
               
               // The extra system user column is read right after the id and before the regular
               // columns, so with it visible and the plant visible, PLANT_ID is at column 3 and
               // PLANT.CODE at column 4.
               if (extraColumns[0]) {
                   abslog.setSystemUserID(rs.getLong(index++));
               }                              
               
               // Plant
               if (columns [0]) {
                   id = rs.getLong(index++);
                   if (!rs.wasNull())
                   {
                       abslog.setPlant(new Plant(id));
                       abslog.getPlant().setCode(rs.getString(index++));
                   }
                   else
                   {
                       abslog.setPlant(null);
                       // As in getCollection, a null plant still takes up the code column, so the
                       // index skips it.
                       index++;
                   }
               } 
               //LOGTYPE
               if (columns [1]) {
                   abslog.setLogType(rs.getInt(index++));
               }
               //TIMESTAMP
               if (columns [2]) {
                   abslog.setTimestamp(rs.getTimestamp(index++));
               }
               //PRIORITY
               if (columns [3]) {
                   abslog.setPriority(rs.getInt(index++));
               }
               //LOGSOURCE
               if (columns [4]) {
                   abslog.setLogSource(rs.getString(index++));
               }
               //MESSAGE
               if (columns [5]) {
                   abslog.setMessage(rs.getString(index++));
               }
               
               al.add(abslog);                             
            }            
        } catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(rs,stmt);
        }            
        return al;        
    }
    
    /**
     * Uses one counter for binding and reading: after the id is bound at 1 it is 2, so reading
     * starts at LOGTYPE in column 2 and skips ABSLOG_ID. A missing row raises SQLException
     * carrying NO_DATA_FOUND as its vendor code.
     */
    public void loadInfo(PreparedStatement stmt, AbsLog abslog) throws Exception
    {
        int index = 1;        
        ResultSet rs = null;
        
        long id;
        
        try
        {
            stmt.setLong(index++, abslog.getID());
            
            rs = stmt.executeQuery();
            
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            
            abslog.setLogType(rs.getInt(index++));
            abslog.setLogSource(rs.getString(index++));
            id = rs.getLong(index++);
            if (!rs.wasNull())
            {
                // Only the plant id is available here; loadDetails fills in the rest of the plant.
                abslog.setPlant(new Plant(id));
            }
            else
            {
                abslog.setPlant(null);
            }
            abslog.setPriority(rs.getInt(index++));
            abslog.setMessage(rs.getString(index++));
            abslog.setSystemUserID(rs.getLong(index++));
            abslog.setTimestamp(rs.getTimestamp(index++));
            
        }
        finally
        {
            DbUtils.close(rs);
        }           
    }
    
    /**
     * Fills in what loadInfo leaves out: the full plant record, when a plant is set, and the stack
     * trace found by the log's id.
     */
    public void loadDetails(AbsLog abslog) throws ServerArchipelException
    {
       
        //plant
        if (abslog.getPlant() != null)
        {
            genericLoadInfo(abslog.getPlant());
        }
        
        // load the stack trace
        abslog.setAbsLogStackTrace(pdAbsLogStackTrace.getStackTraceForAbsLog(abslog.getID()));
      }
    
    /**
     * Binds one AbsLog to the insert or update statement and runs it. On create it takes the next
     * ABSLOG id, stores it on the object and returns it; on store it returns 0. A store that
     * changes no rows throws NO_DATA_FOUND, and if the log-writing handler does not throw on a
     * SQLException, -1 is returned.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
        try
        {            
            long id = 0;
            
            int index = 1;        
            AbsLog abslog = (AbsLog)po;
            int rows;
            
            // set the primary value                        
            if (createOperation)
            {
                 try
                 {
                    id = this.getTableNextID(Transaction.getConnection(),"ABSLOG");
                 }
                 catch (Exception ex)
                 {
                     // Any failure while getting the next id becomes a SQLException with a
                     // localized prefix, so it goes through the same handler below.
                     throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID") + ex.getMessage());
                 }
    
                 abslog.setID(id);
                 stmt.setLong(1, abslog.getID());
                 // Moves the index from 1 to 2 so the fields bind after the id, matching the
                 // insert column order; on store the fields start at 1.
                 index++;
            }
                   
            stmt.setInt(index++, abslog.getLogType());
            stmt.setString(index++, abslog.getLogSource());
            if (abslog.getPlant() != null)
            {
                stmt.setLong(index++, abslog.getPlant().getID());
            }
            else
            {
                // A missing plant is written as SQL NULL rather than 0, which the readers detect
                // with wasNull.
                stmt.setNull(index++, Types.NUMERIC);    
            }
            stmt.setInt(index++, abslog.getPriority());
            // Keeps at most the first 1000 characters of the message: a 1500-character message is
            // stored as characters 0 to 999, and a null message is bound as null.
            stmt.setString(index++, (abslog.getMessage()!=null && abslog.getMessage().length() > 1000) ? abslog.getMessage().substring(0, 1000) : abslog.getMessage());       
            //set the systemuser
            if (sysUserID == 0)
                stmt.setLong(index++, abslog.getSystemUserID());
            else
                stmt.setLong(index++, sysUserID);
            
            // The timestamp is always the current time at write, not the value held by the object.
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));                                                        
                                    
            // Used only for store :
            // for STORE operations the WHERE clause remains at the END
            if (!createOperation)
                stmt.setLong(index++, po.getID());
            
            rows = stmt.executeUpdate();
            
            // A store that matches no row raises NO_DATA_FOUND; a create always inserts a fresh
            // id, so it is not checked.
            if (!createOperation && rows == 0)                
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);            
            
            return id;
        }
        catch(SQLException sqlEx)
        {
            handleExceptionForDBLogWritingOnCreate(sqlEx);
        }
        return -1;
    }  
    
    //creates the stack trace of the log after the log itself was created
    protected void actionsAfterCreatePO (AbsLog abslog) throws ServerArchipelException
    {     
        //create only if the stack trace is set
        if(abslog.getAbsLogStackTrace() != null && abslog.getAbsLogStackTrace().getStackTrace() != null)
            genericCreate(abslog.getAbsLogStackTrace());
    }
    
    /**
     * Maps a criteria property name to its SQL column for building where clauses: ABSLOG names use
     * table-qualified columns, and ERP and EDI names use the alias "t" from the log list queries.
     * TIMESTAMP_DATE compares whole days through TRUNC. An unknown name gives null.
     */
    public String getDBColumnByProperty(String property)
    {                      
        // ---- ABSLOG ----
        if (property.equals("PLANT_ID")) {
            return "ABSLOG.PLANT_ID";
        } else if (property.equals("PLANT_CODE")) {
            return "PLANT.CODE";
        } else if (property.equals("LOG_TYPE")) {
            return "ABSLOG.LOGTYPE";
        } else if (property.equals("TIMESTAMP")) {
            return "ABSLOG.TIMESTAMP";
        } else if (property.equals("TIMESTAMP_DATE")) {
            return "TRUNC(ABSLOG.TIMESTAMP)";
        } else if (property.equals("PRIORITY")) {
            return "ABSLOG.PRIORITY";
        } else if (property.equals("LOG_SOURCE")) {
            return "ABSLOG.LOGSOURCE";
        } else if (property.equals("MESSAGE")) {
            return "ABSLOG.MESSAGE";
        }
        
        // ---- ERP_TRANSACTION_LOG ----
        if (property.equals("ERP_TABLE_NAME")) {
            // TRANFER_ID, TRANSFER_STATUS, PROCESS_STATUS and TEXT are matched in this block
            // first, so the EDI block's entries for the same names are never reached; both map
            // them to the same "t." columns.
            return "t.erp_tablename";
        } else if (property.equals("TRANFER_ID")) {
            return "t.transfer_id";
        } else if (property.equals("TRANSFER_STATUS")) {
            return "t.transfer_status";
        } else if (property.equals("PROCESS_STATUS")) {
            return "t.process_status";
        } else if (property.equals("TEXT")) {
            return "t.text";
        } else if (property.equals("ERP_LOG_MESSAGE_TIMESTAMP")) {
            return "t.timestamp"; 
        }
        
        // ---- EDI_TRANSACTION_LOG ----
        if (property.equals("EDI_TABLE_NAME")) {
            // Only EDI_TABLE_NAME and EDI_LOG_MESSAGE_TIMESTAMP are reachable in this block.
            return "t.edi_tablename";
        } else if (property.equals("TRANFER_ID")) {
            return "t.transfer_id";
        } else if (property.equals("TRANSFER_STATUS")) {
            return "t.transfer_status";
        } else if (property.equals("PROCESS_STATUS")) {
            return "t.process_status";
        } else if (property.equals("TEXT")) {
            return "t.text";
        } else if (property.equals("EDI_LOG_MESSAGE_TIMESTAMP")) {
            return "t.timestamp";            
        }                        
        
        return null;
    }    
    
    //deletes up to 1500 messages from table ABSLOG with timestamp < cleanUpDateForAbsLog
    // and with plant_id null/0 or = plantProcess.getPlant().getID()
    public int deleteAbsLog(Date cleanUpDateForAbsLog, PlantProcess plantProcess) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        String sqlStatement = null;
        int nrOfLinesDeleted = 0;
        
        try{
            // nvl turns a null plant into 0, so logs with no plant or plant 0 are removed for any
            // plant process, together with the logs of the given plant. The rownum limit caps one
            // call at 1500 rows, so a return of 1500 means matching rows may remain.
            sqlStatement = " delete abslog alog\n" + 
            " where ( nvl(alog.plant_id, 0) = 0 or alog.plant_id = ?)\n" + 
            "   and alog.timestamp < ?    " +
            "and rownum <= 1500 ";                  
                        
            stmt = con.prepareStatement(sqlStatement);  
            // plantProcess and its plant must be non-null; a null here is caught and sent to the
            // handler, and 0 is returned if the handler does not throw.
            stmt.setLong(1, plantProcess.getPlant().getID());
            stmt.setDate(2, cleanUpDateForAbsLog);
            nrOfLinesDeleted = stmt.executeUpdate();            
            DbUtils.close(stmt);
        }
        catch (Exception e)
        {
           ExceptionHandlerServer.handle(e);
           // Returns the count reached before the failure, which is 0 when the delete itself
           // failed.
           return nrOfLinesDeleted;
        }
        finally
        {
           DbUtils.close(stmt);
        }
        return nrOfLinesDeleted;
    }
    
    //marks as to delete the message from the ERP_TRANSACTION_LOG (process_status = 0);
    //for ABSLOG delete the row from table 
    public void markToDeleteERPLogMessage(String erpTableName, long tranferID) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        String sqlStatement = null;       
        
        try{
            
            if ("ABSLOG".equals(erpTableName)) {
                sqlStatement = "delete abslog where abslog_id = ?";
                stmt = con.prepareStatement(sqlStatement); 
                stmt.setLong(1, tranferID);
                stmt.executeUpdate();
            } else {
             // The name is checked only in this branch, because only here is it concatenated into
             // the SQL.
             checkTableName(erpTableName);
             sqlStatement = "update " + erpTableName + " set process_status = 0 where transfer_id = ?";
             stmt = con.prepareStatement(sqlStatement); 
             stmt.setLong(1, tranferID);
             stmt.executeUpdate();
            }
                        
        }
        catch (Exception e)
        {
           ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(stmt);
        }
    }
    
    //gets for each distinct message the number of occurences, the latest id and the latest timestamp,
    //most frequent messages first, at most noOfMessages rows
    public ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sqlStatement = null;
        StringBuilder sb = new StringBuilder();
        String sqlWhere = null;
        
        ArrayList al = null;
        
        try{
            // The inner query groups matching logs by message text, counting them and keeping the
            // highest id and latest timestamp. It sorts by count descending, and the outer rownum
            // then keeps the first N rows, so the limit applies after sorting.
            sqlStatement = "select statistics.maxid, statistics.MESSAGE, statistics.noOfOccurences, statistics.maxtimestamp \n" + 
            "  from (select  /*+ first_rows */                 MESSAGE, \n" + 
            "                count(abslog_id) noOfOccurences, max(abslog_id) maxid, max(abslog.timestamp) maxtimestamp \n" + 
            "          from abslog LEFT OUTER JOIN PLANT ON PLANT.PLANT_ID = abslog.PLANT_ID " + 
            "          where 0=0  \n";         
            
            sb.delete(0,sb.length());
            sb.append(sqlStatement);            
            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sb.append(" AND ").append(sqlWhere);
            sqlStatement = sb.toString();
            
            sqlStatement = sqlStatement +             
            "        group by  MESSAGE \n" + 
            "         order by count(abslog_id) desc) statistics \n" + 
            " where rownum <= ?  \n";
                        
            stmt = con.prepareStatement(sqlStatement);          
            if (sqlWhere != null)
                doBindVariables(1, stmt, sc);
            
            int i = 1;
            // The limit placeholder follows the criteria placeholders: with 2 conditions they take
            // positions 1 and 2 and the limit binds at 3; with no criteria it binds at 1. This
            // assumes the criteria bind one value per condition.
            if (sc != null)
               i = sc.getNoConditions() + 1;
            
            stmt.setLong(i, noOfMessages);
            
            rs = stmt.executeQuery();
            
            int index = 1;
            long id = -1;
            AbsLog abslog = null; 
            
            al = new ArrayList();
            
            while (rs.next())
            {
               index = 1;                
                
               // Each result is a summary, not a real log: the id is the highest id for the
               // message and the timestamp is the latest one, and only these fields and the count
               // are set.
               abslog = new AbsLog(rs.getLong(index++));               
               abslog.setMessage(rs.getString(index++));               
               abslog.setNoOfOccurencies(rs.getLong(index++));
               abslog.setTimestamp(rs.getTimestamp(index++));
               
               al.add(abslog);                             
            }            
        } catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(rs,stmt);
        }            
        return al;        
    }
 
    //executes the ERP transfer procedure for re-transfering the object
    //executes the procedure asociated to 'erpTableName' with the second parameter set to 1
    public boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException
    {
        // Looks up the procedure linked to the ERP table and calls it with the transfer id and 1.
        // It returns false only when no link row or procedure name is found, and true otherwise,
        // including after a failure passed to the handler that did not throw.
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        PreparedStatement stmtFind = null;
        ResultSet rs = null;
        
        try
        {            
            stmtFind = conn.prepareStatement("select t.erp_procedurecall from erp_transaction_link t where t.erp_tablename = ?");
            stmtFind.setString(1, erpTableName); 
            
            rs = stmtFind.executeQuery();
            
            String erpProcedure = null;
            if (rs.next()) {
                erpProcedure = rs.getString(1);
            }
            
            //if procedure was found, execute it
            if (erpProcedure != null) {
                // The procedure name comes from the erp_transaction_link table and is concatenated
                // into the call escape, while both arguments are bound.
                stmt = conn.prepareCall("{call " + erpProcedure + "(?, ?)}");
                stmt.setLong(1,transferID);
                stmt.setInt(2,1);

                stmt.execute();            
            } else {
                return false;
            }          
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(rs,stmt);
                // stmtFind is closed on its own because DbUtils.close gets the result set and the
                // callable statement; errors while closing go to the handler too.
                if (stmtFind != null)
                    stmtFind.close();
            }
            catch (Exception e)
            {
               ExceptionHandlerServer.handle(e);
            }
        }
        
        return true;      
    }
  
    //re-processes the outbound ERP tables of a transfer: resets transfer_status to 0
    //for the rows of the transfer whose log has a process status <> 0
    public void reprocess_ERP_O_tables(String erpTableName, long transferID) throws ServerArchipelException
    {
        // Resets transfer_status to 0 in the data tables that belong to a transfer, so they are
        // picked up again, but only when the given log table holds a row for that transfer with a
        // non-zero process_status.
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        ArrayList allTableNames = new ArrayList();
        
        //get the tables associated in the same transfer
        if ("ERP_O_INVOICE_LOG".equals(erpTableName)) {
            allTableNames.add("ERP_O_INVOICEHEADER");
            allTableNames.add("ERP_O_INVOICELINE");
        } else if ("ERP_O_PACKINGNOTE_LOG".equals(erpTableName)) {
            allTableNames.add("ERP_O_PACKINGNOTE");
            allTableNames.add("ERP_O_PACKINGNOTELINE");
        } else if ("ERP_O_WORKORDER_LOG".equals(erpTableName)) {
            allTableNames.add("ERP_O_WORKORDER");
            allTableNames.add("ERP_O_WORKORDERLINE");
            allTableNames.add("ERP_O_WORKORDERLINEMEBLEM");            
            allTableNames.add("ERP_O_WORKORDERLINERES");     
        } else {
            // Any other log table maps to its single data table by cutting the name at the first
            // "_LOG", so "ERP_O_DELIVERY_LOG" becomes "ERP_O_DELIVERY". A name without "_LOG"
            // makes substring throw here, before the try block, so it does not reach the handler.
            allTableNames.add(erpTableName.substring(0, erpTableName.indexOf("_LOG")));
        }
        
        try
        {
            // Only the log table name passed in is checked here; the data table names are either
            // fixed above or cut from that checked name.
            checkTableName(erpTableName);
            for (int i = 0; i < allTableNames.size(); i++)  {
                // Closes the previous iteration's statement before a new one is prepared; the last
                // one is closed in finally.
                DbUtils.close(stmt);
                         
                // transferID is a long and is concatenated as digits; only rows still carrying a
                // non-zero transfer_status are changed.
                stmt = conn.prepareStatement("update " + allTableNames.get(i) + " t set "+
                "  t.transfer_status = 0 where t.transfer_status <> 0 and " +
                "  t.transfer_id = " + transferID + " and exists ("+
                "select 1"+
                "        from   " + erpTableName +" l"+
                "        where  l.process_status <> 0"+
                "        and    l.transfer_id = t.transfer_id)"
                );
                stmt.executeUpdate();
            }
        }
        catch (Exception e)
        {
           ExceptionHandlerServer.handle(e);     
        }
        finally
        {
           DbUtils.close(stmt);
        }        
    }
    
    //gets the table name from user_indexes (for unique indexes)
    public String getTableNameFromUserIndexes(String constraintName) throws SQLException
    {
        // Looks up the table that owns an index by the index name in the user_indexes dictionary
        // view; the literal 'I' in column 1 is not read, and null is returned when no index has
        // that name.
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String result = null;              
        
        try{
                stmt = conn.prepareStatement("select 'I', table_name \t\t\t" +
                			"from user_indexes \t\t\t" +
                			"where index_name = ?");               
                stmt.setString(1, constraintName);

                rs = stmt.executeQuery();           

                if (rs.next())                           
                    result = rs.getString(2);                             
            }
            finally
            {                
                DbUtils.close(rs,stmt);
            }
            
        return result;        
    }

    //gets the column(s) name from user_indexes (for unique indexes)
    public String getColumnNameFromUserIndexes(String constraintName) throws SQLException
    {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;       
        // Collects the index's column names in column_position order, each followed by ", ".
        StringBuilder indexColumnList = new StringBuilder();        
        String result = "";
        
        try{
                stmt = conn.prepareStatement("select column_name from user_ind_columns \t\t\t\t" +
                				"where index_name = ? \t\t\t\t" +
                				"order by column_position");                
                stmt.setString(1, constraintName);
                                      
                rs = stmt.executeQuery();           
                while (rs.next()) {
                    indexColumnList.append(rs.getString(1)).append(", ");
                }
                // Drops the trailing ", " so two columns A and B give "A, B"; an unknown index
                // gives the empty string.
                if (!"".equals(indexColumnList.toString()))
                    result = indexColumnList.toString().substring(0, indexColumnList.toString().length() -2);                      
            }
            finally
            {                
                DbUtils.close(rs,stmt);
            }
            
        return result;        
    }
    
    //gets the constraint details from the user_constraints table
    //(constraint type, table name, search condition, r constraint name)
    public ArrayList<String> getDetailsForConstraintDescriptionLogging(String constraintName) throws SQLException
    {
        // Stays null unless a constraint row is found, so the caller can tell a missing constraint
        // from one with null fields.
        ArrayList<String> details = null;
        Connection con = Transaction.getConnection();           
        PreparedStatement stmt = null;
        ResultSet rs = null; 
              
        String constraintType = null;
        String tableName = null;
        String searchCondition = null;
        String rConstraintName = null;
        
        try{            
            //get constraint type, table name, search condition, r constraint name from user_constraints table
            stmt = con.prepareStatement("select constraint_type, table_name, search_condition, r_constraint_name \t\t\t\t" +
            				"from user_constraints \t\t\t\t" +
            				"where constraint_name = ?");                           
            stmt.setString(1, constraintName);

            rs = stmt.executeQuery();           

            if (rs.next()) {                
                details = new ArrayList<String>();                
                constraintType = rs.getString(1);  
                tableName = rs.getString(2);
                searchCondition = rs.getString(3);
                rConstraintName = rs.getString(4);
                
                // The list order is fixed, and callers read it by position: type, table, search
                // condition, then referenced constraint name.
                details.add(constraintType);                
                details.add(tableName);
                details.add(searchCondition);
                details.add(rConstraintName);                
            }          
        }
        finally
        {
            DbUtils.close(rs,stmt);
        }
        
        //null if the constraint was not found
        return details;      
    }
    
    //gets the table name that is refered by the current constraints (for foreign-keys)
    public String getReferencedTableNameForLogging(String constraintName) throws SQLException
    {
        // Returns the table that owns the named constraint, or null if no constraint has that
        // name; a caller looking for a foreign key's target passes the referenced constraint name.
        Connection con = Transaction.getConnection();           
        PreparedStatement stmt = null;
        ResultSet rs = null; 
             
        try{            
            //get the table name of the constraint from user_constraints table
            stmt = con.prepareStatement("select table_name \t\t\t\t" +
            				"from user_constraints \t\t\t\t" +
            				"where constraint_name = ?");                       
            stmt.setString(1, constraintName);           

            rs = stmt.executeQuery();           

            if (rs.next()) {                                                
                return rs.getString(1);                                
            }          
            else
                return null;
        }
        finally
        {
            DbUtils.close(rs,stmt);
        }        
    }    
    
    //executes the EDI transfer procedure for re-transfering the object
    //executes the procedure asociated to 'ediTableName' with the second parameter set to 1
    public boolean callEdiProcedure(String ediTableName, long transferID) throws ServerArchipelException
    {
        // Works like callErpProcedure, but the procedure comes from edi_transaction_link for the
        // EDI table name; false only when no procedure name is found.
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        PreparedStatement stmtFind = null;
        ResultSet rs = null;
        
        try
        {            
            stmtFind = conn.prepareStatement("select t.edi_procedurecall from edi_transaction_link t where t.edi_tablename = ?");
            stmtFind.setString(1, ediTableName); 
            
            rs = stmtFind.executeQuery();
            
            String ediProcedure = null;
            if (rs.next()) {
                ediProcedure = rs.getString(1);
            }
            
            //if procedure was found, execute it
            if (ediProcedure != null) {
                // The procedure name from the link table is concatenated into the call, while the
                // transfer id and the flag 1 are bound.
                stmt = conn.prepareCall("{call " + ediProcedure + "(?, ?)}");
                stmt.setLong(1,transferID);
                stmt.setInt(2,1);

                stmt.execute();            
            } else {
                return false;
            }          
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(rs,stmt);
                if (stmtFind != null)
                    stmtFind.close();
            }
            catch (Exception e)
            {
               ExceptionHandlerServer.handle(e);
            }
        }
        
        return true;      
    }  
    
    //marks as to delete the message from the EDI_TRANSACTION_LOG (process_status = 0);
    //for ABSLOG delete the row from table 
    public void markToDeleteEDILogMessage(String ediTableName, long tranferID) throws ServerArchipelException 
    {
        // Works like markToDeleteERPLogMessage: "ABSLOG" deletes that log row by id, and any other
        // name is checked and its rows for the transfer get process_status 0.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        String sqlStatement = null;       
        
        try{
            
            if ("ABSLOG".equals(ediTableName)) {
                sqlStatement = "delete abslog where abslog_id = ?";
                stmt = con.prepareStatement(sqlStatement); 
                stmt.setLong(1, tranferID);
                stmt.executeUpdate();
            } else {
             checkTableName(ediTableName);
             sqlStatement = "update " + ediTableName + " set process_status = 0 where transfer_id = ?";
             stmt = con.prepareStatement(sqlStatement); 
             stmt.setLong(1, tranferID);
             stmt.executeUpdate();
            }
                        
        }
        catch (Exception e)
        {
           ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(stmt);
        }
    }
    
    public ArrayList getAllEDILogMessages(SelectionCriteria sc) throws ServerArchipelException
    {
        // Lists rows of edi_transaction_log that match the criteria, mapped to EDILogMessage in
        // the same way as the ERP list.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sqlStatement = null;
        StringBuilder sb = new StringBuilder();
        String sqlWhere = null;
        
        ArrayList al = null;
        
        try
        {
            sqlStatement = "select t.edi_tablename,\n" + 
            "       t.transfer_id,\n" + 
            "       t.transfer_status,\n" + 
            "       t.process_status,\n" + 
            "       t.text,\n" + 
            "       t.timestamp\n" +             
            "  from edi_transaction_log t\n" + 
            " where 0 = 0 ";         
            
            sb.delete(0,sb.length());
            sb.append(sqlStatement);            
            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sb.append(" AND ").append(sqlWhere);
            sqlStatement = sb.toString();
                        
            stmt = con.prepareStatement(sqlStatement);          
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
                        
            rs = stmt.executeQuery();
            
            int index = 1;
            EDILogMessage ediLogMessage = null; 
            
            al = new ArrayList();
            
            while (rs.next())
            {
               index = 1;                                           
               // As in the ERP list, the object's id is transfer_id from column 2, and the fields
               // are then read in select order from column 1.
               ediLogMessage = new EDILogMessage(rs.getLong(2));
               ediLogMessage.setEDITableName(rs.getString(index++));
               ediLogMessage.setTranferID(rs.getLong(index++));
               ediLogMessage.setTransferStatus(rs.getInt(index++));
               ediLogMessage.setProcessStatus(rs.getInt(index++));
               ediLogMessage.setText(rs.getString(index++));
               ediLogMessage.setTimestamp(rs.getTimestamp(index++));
               
               al.add(ediLogMessage);                             
            }            
        } catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
           DbUtils.close(rs,stmt);
        }            
        return al;        
    }
    
    // gets the message of the latest log, if that log has the given log source
     public String getLatestLogForSysUserAndLogSource (String logSource) throws ServerArchipelException {
        
        // The subquery takes the latest timestamp over all ABSLOG rows, not only rows with this
        // source, so a message is returned only when a row at that newest timestamp has the given
        // source. ROWNUM = 1 picks one row when several share it, and no match, like a handled
        // failure, leaves the empty string.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String result = "";                
                        
        try
        {            
            String sqlStatement = "select L.MESSAGE " +
                                  "  from ABSLOG L " +
                                  " where L.LOGSOURCE = ? " +
                                  "   and L.TIMESTAMP = (select max(ABSLOG.TIMESTAMP) from ABSLOG) " +
                                  "   and ROWNUM = 1";              
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString (1, logSource);
                                    
            rs = stmt.executeQuery();
            
            if (rs.next())
            {                
               result =  rs.getString(1);               
            }                        
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs,stmt);
        }            
        
        return result;               
    }
}
