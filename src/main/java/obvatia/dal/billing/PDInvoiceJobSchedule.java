/*
 * Persists InvoiceJobSchedule objects in the INVOICEJOBSCHEDULE table through plain JDBC, on the
 * connection returned by Transaction.getConnection(). The constructor fills the inherited CREATE,
 * STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements from the private SQL builders, and
 * those builders must keep the same 28-column order that the readers and the binder walk by index.
 * Rows become objects in getCollection, loadInfo and getInvoiceJobSchedules, which all read
 * columns 2 to 28 the same way; create and store share createOrStore for writing. Narrower updates
 * change only the status and its run timestamps, or only the result counters, and one query finds
 * the latest finished cut-off date for a set of clusters.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.customer.CustomersPerCluster;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/** Class: PDInvoiceJobSchedule 
 * Responsible for persisting InvoiceJobSchedule information
 *
 */
@Repository
public final class PDInvoiceJobSchedule extends PersistenceDelegate<InvoiceJobSchedule> implements IPDInvoiceJobSchedule {

    /**
     * Assigns SQL text to statement fields declared in PersistenceDelegate, not here. Every
     * SELECT, the INSERT and the UPDATE list the columns in one shared order, so a new column must
     * be added to all of them and to each reader and to createOrStore at the same position.
     */
    public PDInvoiceJobSchedule() {
      CREATE = getSQLInsert();
      STORE = getSQLUpdate();
      REMOVE = getSQLDelete();
      LOAD = getSQLSelectOneRecord();
      LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

  /**
   * @param sc  SelectionCriteria: holds the the selection criteria 
   * @return  ArrayList: a List of InvoiceJobSchedule loaded
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // Reuses the connection bound to the current transaction. Only the statement and result set
    // are closed below; the connection is left open for the transaction's owner.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      String sqlStatement = getSQLSelectAll();
      // getSQLWhere returns null when the criteria add nothing. The select already ends in "where
      // 0=0", so any extra condition can always be joined with AND.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);
      // Binding is skipped when there is no WHERE text, because the statement then has no
      // placeholders to fill.
      if (sqlWhere != null)
        doBindVariables(stmt, sc);

      rs = stmt.executeQuery();
      // The fetch size only sets the list's starting capacity; the list still grows to hold every
      // row.
      al = new ArrayList(rs.getFetchSize());
      // Booleans are stored as "Y" or "N". They are read back with "Y".equals, so NULL or any
      // other value reads as false. For NUMERIC columns, getByte, getShort, getInt and getDouble
      // return 0 on SQL NULL.
      while (rs.next()) {
        long id = rs.getLong(1);
        InvoiceJobSchedule invoicejobschedule = new InvoiceJobSchedule(id);
        // Column 1 is INVOICEJOBSCHEDULE_ID and was passed to the constructor above, so field
        // reading starts at column 2 (INVOICEJOB_ID) and ends at 28 (CLIENTINVOICES).
        int index = 1;
        index = index + 1;
        // InvoiceJob
        long invoiceJobId = rs.getLong(index++);
        // A NULL INVOICEJOB_ID leaves no linked job. Otherwise only an InvoiceJob holding the id
        // is attached; its other fields are not read here.
        if (rs.wasNull())
          invoicejobschedule.setInvoiceJob(null);
        else
          invoicejobschedule.setInvoiceJob(new InvoiceJob(invoiceJobId));
        // ProcessingDate
        invoicejobschedule.setProcessingDate(rs.getDate(index++));
        // TypeRun
        invoicejobschedule.setTypeRun(rs.getByte(index++));
        // Priority
        invoicejobschedule.setPriority(rs.getShort(index++));
        // Status
        invoicejobschedule.setStatus(rs.getByte(index++));
        // AutoScheduleNextRun
        invoicejobschedule.setAutoScheduleNextRun("Y".equals(rs.getString(index++)));
        // CutOffDate
        invoicejobschedule.setCutOffDate(rs.getDate(index++));
        // FromDate
        invoicejobschedule.setFromDate(rs.getDate(index++));
        // ToDate
        invoicejobschedule.setToDate(rs.getDate(index++));
        // FromDateNextPeriod
        invoicejobschedule.setFromDateNextPeriod(rs.getDate(index++));
        // ToDateNextPeriod
        invoicejobschedule.setToDateNextPeriod(rs.getDate(index++));
        // WeeksInAdvance
        invoicejobschedule.setWeeksInAdvance(rs.getShort(index++));
        // Corrections
        invoicejobschedule.setCorrections("Y".equals(rs.getString(index++)));
        // GenerateCreditInvoice
        invoicejobschedule.setGenerateCreditInvoice("Y".equals(rs.getString(index++)));
        // InvoiceDate
        invoicejobschedule.setInvoiceDate(rs.getDate(index++));
        // StartTimestamp
        Timestamp startTimestamp = rs.getTimestamp(index++);
        // Both run timestamps are checked with wasNull, so a job that has not started or ended
        // keeps a null timestamp rather than whatever getTimestamp returned.
        if (rs.wasNull())
          invoicejobschedule.setStartTimestamp(null);
        else
          invoicejobschedule.setStartTimestamp(startTimestamp);
        // EndTimestamp
        Timestamp endTimestamp = rs.getTimestamp(index++);
        if (rs.wasNull())
          invoicejobschedule.setEndTimestamp(null);
        else
          invoicejobschedule.setEndTimestamp(endTimestamp);
        // InvoiceCreated
        invoicejobschedule.setInvoiceCreated(rs.getInt(index++));
        // InvoiceFailed
        invoicejobschedule.setInvoiceFailed(rs.getInt(index++));
        // TotalValueExclVAT
        invoicejobschedule.setTotalValueExclVAT(rs.getDouble(index++));
        // TotalValueInclVAT
        invoicejobschedule.setTotalValueInclVAT(rs.getDouble(index++));
        // SystemUser
        invoicejobschedule.setSystemUserID(rs.getLong(index++));
        // Timestamp
        invoicejobschedule.setTimestamp(rs.getTimestamp(index++));
        // ExportRevenue
        invoicejobschedule.setExportRevenue("Y".equals(rs.getString(index++)));
        // WeekStatistics
        invoicejobschedule.setWeekStatistics("Y".equals(rs.getString(index++)));
        // ResidentialServices
        invoicejobschedule.setResidentialServices(rs.getInt(index++));
        // ClientInvoices
        invoicejobschedule.setClientInvoices("Y".equals(rs.getString(index++)));
        // Details
        // None
        al.add(invoicejobschedule);
      } // while
    } catch (Exception e) {
      // Any failure, including one from getSQLWhere or doBindVariables, goes to the shared server
      // exception handler.
      ExceptionHandlerServer.handle(e);
    } finally {
    	// Runs on success and on failure, so the result set and statement never outlive this call.
    	DbUtils.close(rs, stmt);
    }
    // Each InvoiceJob in the list is still only an id; getCollection does not call loadDetails.
    return al;
  }
   
  /**
   * Expects a statement prepared from LOAD (getSQLSelectOneRecord), which has a single placeholder
   * for the id. It fills the given object in place rather than creating a new one.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, InvoiceJobSchedule invoicejobschedule) throws Exception {
      ResultSet rs = null;
      try{
        int index = 1;
        // Binds the object's own id, so the caller must set the id before calling.
        stmt.setLong(1, invoicejobschedule.getID());
        rs = stmt.executeQuery();
        // An empty result becomes an SQLException carrying the NO_DATA_FOUND code, so a missing
        // row is not mistaken for a loaded one.
        if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        // Skips column 1, the id the object already has. From here the column sequence matches
        // getCollection exactly.
        index = 2;
        // InvoiceJob
        long invoiceJobId = rs.getLong(index++);
        if (rs.wasNull())
          invoicejobschedule.setInvoiceJob(null);
        else
          invoicejobschedule.setInvoiceJob(new InvoiceJob(invoiceJobId));
        // ProcessingDate
        invoicejobschedule.setProcessingDate(rs.getDate(index++));
        // TypeRun
        invoicejobschedule.setTypeRun(rs.getByte(index++));
        // Priority
        invoicejobschedule.setPriority(rs.getShort(index++));
        // Status
        invoicejobschedule.setStatus(rs.getByte(index++));
        // AutoScheduleNextRun
        invoicejobschedule.setAutoScheduleNextRun("Y".equals(rs.getString(index++)));
        // CutOffDate
        invoicejobschedule.setCutOffDate(rs.getDate(index++));
        // FromDate
        invoicejobschedule.setFromDate(rs.getDate(index++));
        // ToDate
        invoicejobschedule.setToDate(rs.getDate(index++));
        // FromDateNextPeriod
        invoicejobschedule.setFromDateNextPeriod(rs.getDate(index++));
        // ToDateNextPeriod
        invoicejobschedule.setToDateNextPeriod(rs.getDate(index++));
        // WeeksInAdvance
        invoicejobschedule.setWeeksInAdvance(rs.getShort(index++));
        // Corrections
        invoicejobschedule.setCorrections("Y".equals(rs.getString(index++)));
        // GenerateCreditInvoice
        invoicejobschedule.setGenerateCreditInvoice("Y".equals(rs.getString(index++)));
        // InvoiceDate
        invoicejobschedule.setInvoiceDate(rs.getDate(index++));
        // StartTimestamp
        Timestamp startTimestamp = rs.getTimestamp(index++);
        if (rs.wasNull())
          invoicejobschedule.setStartTimestamp(null);
        else
          invoicejobschedule.setStartTimestamp(startTimestamp);
        // EndTimestamp
        Timestamp endTimestamp = rs.getTimestamp(index++);
        if (rs.wasNull())
          invoicejobschedule.setEndTimestamp(null);
        else
          invoicejobschedule.setEndTimestamp(endTimestamp);
        // InvoiceCreated
        invoicejobschedule.setInvoiceCreated(rs.getInt(index++));
        // InvoiceFailed
        invoicejobschedule.setInvoiceFailed(rs.getInt(index++));
        // TotalValueExclVAT
        invoicejobschedule.setTotalValueExclVAT(rs.getDouble(index++));
        // TotalValueInclVAT
        invoicejobschedule.setTotalValueInclVAT(rs.getDouble(index++));
        // SystemUser
        invoicejobschedule.setSystemUserID(rs.getLong(index++));
        // Timestamp
        invoicejobschedule.setTimestamp(rs.getTimestamp(index++));
        // ExportRevenue
        invoicejobschedule.setExportRevenue("Y".equals(rs.getString(index++)));
        // WeekStatistics
        invoicejobschedule.setWeekStatistics("Y".equals(rs.getString(index++)));
        // ResidentialServices
        invoicejobschedule.setResidentialServices(rs.getInt(index++));
        // ClientInvoices
        invoicejobschedule.setClientInvoices("Y".equals(rs.getString(index++)));
        // Details
        // None
      } finally {
         // Closes only the result set; the statement was passed in and stays with the caller.
         DbUtils.close(rs);
      }
    }

    /**
     * Passes the id-only InvoiceJob stub set by the row readers to genericLoadInfo. A schedule
     * with no linked job is left unchanged.
     */
    @Override
    public void loadDetails(InvoiceJobSchedule invoicejobschedule) throws ServerArchipelException {
      // InvoiceJob
      if (invoicejobschedule.getInvoiceJob() != null) genericLoadInfo(invoicejobschedule.getInvoiceJob());
    }

  
    /**
     * Shared by create and store, which differ only in the id handling. On create, a new id is
     * taken from getTableNextID, written into the object and bound first, so the 28 values fill
     * the 28 insert placeholders in column order. On store, the 27 field values fill the SET list
     * and the id is bound last for the WHERE clause. For example, PROCESSINGDATE is parameter 3 on
     * create but parameter 2 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po,long sysUserID, boolean createOperation) throws Exception {
      long id = 0;
      int index = 1;
      InvoiceJobSchedule invoicejobschedule = (InvoiceJobSchedule) po;
      if (createOperation) {
	      	// Any failure to get the next id is replaced by an SQLException with a localized
	      	// message from the resource bundle.
	      	try {
	          // detect the next id value
	          id = getTableNextID(Transaction.getConnection(), "INVOICEJOBSCHEDULE");
	        } catch (Exception ex) {
	          throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
	        }
	    	
	        //set prepared statement on the valid instance id value
	        invoicejobschedule.setID(id);
        // The object's id is set before the insert runs, so it keeps the new id even if
        // executeUpdate fails afterwards.
        stmt.setLong(index, invoicejobschedule.getID());
        index ++;
      }
      // InvoiceJob
      if (invoicejobschedule.getInvoiceJob() == null)
        stmt.setNull(index, Types.NUMERIC);
      else
        stmt.setLong(index, invoicejobschedule.getInvoiceJob().getID());
      // Advanced outside the if/else because either branch binds the same position.
      index++;
      // ProcessingDate
      stmt.setDate(index++, invoicejobschedule.getProcessingDate());
      // TypeRun
      stmt.setByte(index++, invoicejobschedule.getTypeRun());
      // Priority
      stmt.setShort(index++, invoicejobschedule.getPriority());
      // Status
      stmt.setByte(index++, invoicejobschedule.getStatus());
      // AutoScheduleNextRun
      stmt.setString(index++, invoicejobschedule.isAutoScheduleNextRun()?"Y":"N");
      // CutOffDate
      stmt.setDate(index++, invoicejobschedule.getCutOffDate());
      // FromDate
      stmt.setDate(index++, invoicejobschedule.getFromDate());
      // ToDate
      stmt.setDate(index++, invoicejobschedule.getToDate());
      // FromDateNextPeriod
      stmt.setDate(index++, invoicejobschedule.getFromDateNextPeriod());
      // ToDateNextPeriod
      stmt.setDate(index++, invoicejobschedule.getToDateNextPeriod());
      // WeeksInAdvance
      stmt.setShort(index++, invoicejobschedule.getWeeksInAdvance());
      // Corrections
      stmt.setString(index++, invoicejobschedule.isCorrections()?"Y":"N");
      // GenerateCreditInvoice
      stmt.setString(index++, invoicejobschedule.isGenerateCreditInvoice()?"Y":"N");
      // InvoiceDate
      stmt.setDate(index++, invoicejobschedule.getInvoiceDate());
      // StartTimestamp
      if (invoicejobschedule.getStartTimestamp() == null)
        stmt.setNull(index, Types.DATE);
      else
        stmt.setTimestamp(index, invoicejobschedule.getStartTimestamp());
      // A missing timestamp is bound as a NULL of SQL type DATE; the column receives NULL either
      // way.
      index++;
      // EndTimestamp
      if (invoicejobschedule.getEndTimestamp() == null)
        stmt.setNull(index, Types.DATE);
      else
        stmt.setTimestamp(index, invoicejobschedule.getEndTimestamp());
      index++;
      // InvoiceCreated
      stmt.setInt(index++, invoicejobschedule.getInvoiceCreated());
      // InvoiceFailed
      stmt.setInt(index++, invoicejobschedule.getInvoiceFailed());
      // TotalValueExclVAT
      stmt.setDouble(index++, invoicejobschedule.getTotalValueExclVAT());
      // TotalValueInclVAT
      stmt.setDouble(index++, invoicejobschedule.getTotalValueInclVAT());
      // SystemUserID
      stmt.setLong(index++, sysUserID);
      // Timestamp
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      // ExportRevenue
      stmt.setString(index++, invoicejobschedule.isExportRevenue()?"Y":"N");
      // WeekStatistics
      stmt.setString(index++, invoicejobschedule.isWeekStatistics()?"Y":"N");
      // ResidentialServices
      stmt.setInt(index++, invoicejobschedule.getResidentialServices());
      // ClientInvoices
      stmt.setString(index++, invoicejobschedule.isClientInvoices()?"Y":"N");
      // Details
      // None
      if(!createOperation)
    	  stmt.setLong(index++, po.getID());
      
      // SYSTEMUSER_ID comes from the sysUserID argument and TIMESTAMP from the current time, not
      // from the object. Each save therefore records who wrote the row and when.
      int rows = stmt.executeUpdate();
      // Only an update checks the row count: zero rows means the id no longer exists, and that
      // becomes NO_DATA_FOUND. An insert's count is not checked.
      if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      // Returns the new id on create and 0 on store.
      return id;
    } 

    @Override
    public long create(PreparedStatement stmt, InvoiceJobSchedule po, long sysUserID) throws Exception {
    	// Returns the id generated inside createOrStore, which is also set on po.
    	return createOrStore(stmt,po,sysUserID,true);
    }

    @Override
    public void store(PreparedStatement stmt, InvoiceJobSchedule po, long sysUserID) throws Exception {
        // Only the exception tells the caller whether the update succeeded; a missing row raises
        // NO_DATA_FOUND.
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * The trailing "where 0=0" is always true. It lets callers append each condition as " and ..."
     * without checking whether a WHERE clause already exists.
     */
    private static String getSQLSelectAll() {
      return "select INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, PROCESSINGDATE, TYPERUN, PRIORITY, STATUS, AUTOSCHEDULENEXTRUN, CUTOFFDATE, FROMDATE, TODATE, FROMDATENEXTPERIOD, TODATENEXTPERIOD, WEEKSINADVANCE, CORRECTIONS, GENERATECREDITINVOICE, INVOICEDATE, STARTTIMESTAMP, ENDTIMESTAMP, INVOICECREATED, INVOICEFAILED, TOTALVALUEEXCLVAT, TOTALVALUEINCLVAT, SYSTEMUSER_ID, TIMESTAMP, "
      + " EXPORTREVENUE, WEEKSTATISTICS, RESIDENTIALSERVICES, CLIENTINVOICES from INVOICEJOBSCHEDULE where 0=0";
    }

    /**
     * Same column list as getSQLSelectAll, limited by one id placeholder, which loadInfo binds.
     */
    private static String getSQLSelectOneRecord() {
      return "select INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, PROCESSINGDATE, TYPERUN, PRIORITY, STATUS, AUTOSCHEDULENEXTRUN, CUTOFFDATE, FROMDATE, TODATE, FROMDATENEXTPERIOD, TODATENEXTPERIOD, WEEKSINADVANCE, CORRECTIONS, GENERATECREDITINVOICE, INVOICEDATE, STARTTIMESTAMP, ENDTIMESTAMP, INVOICECREATED, INVOICEFAILED, TOTALVALUEEXCLVAT, TOTALVALUEINCLVAT, SYSTEMUSER_ID, TIMESTAMP, "
      + " EXPORTREVENUE, WEEKSTATISTICS, RESIDENTIALSERVICES, CLIENTINVOICES from INVOICEJOBSCHEDULE where INVOICEJOBSCHEDULE_ID = ?";
    }

    /**
     * getParams(28) supplies one placeholder for each of the 28 listed columns; the count must
     * change whenever a column is added or removed.
     */
    private static String getSQLInsert() {
      return "insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, PROCESSINGDATE, TYPERUN, PRIORITY, STATUS, AUTOSCHEDULENEXTRUN, CUTOFFDATE, FROMDATE, TODATE, FROMDATENEXTPERIOD, TODATENEXTPERIOD, WEEKSINADVANCE, CORRECTIONS, GENERATECREDITINVOICE, INVOICEDATE, STARTTIMESTAMP, ENDTIMESTAMP, INVOICECREATED, INVOICEFAILED, TOTALVALUEEXCLVAT, TOTALVALUEINCLVAT, SYSTEMUSER_ID, TIMESTAMP, "
      + " EXPORTREVENUE, WEEKSTATISTICS, RESIDENTIALSERVICES, CLIENTINVOICES) values ( " 
      + getParams(28) + " )";
       
    }

    /**
     * The id is the 28th and last placeholder, which is why createOrStore binds po.getID() after
     * all the fields on store.
     */
    private static String getSQLUpdate() {
      return "update INVOICEJOBSCHEDULE set INVOICEJOB_ID = ?, PROCESSINGDATE = ?, TYPERUN = ?, PRIORITY = ?, STATUS = ?, AUTOSCHEDULENEXTRUN = ?, CUTOFFDATE = ?, FROMDATE = ?, TODATE = ?, FROMDATENEXTPERIOD = ?, TODATENEXTPERIOD = ?, WEEKSINADVANCE = ?, CORRECTIONS = ?, GENERATECREDITINVOICE = ?, INVOICEDATE = ?, STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, INVOICECREATED = ?, INVOICEFAILED = ?, TOTALVALUEEXCLVAT = ?, TOTALVALUEINCLVAT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, "
      + " EXPORTREVENUE = ?, WEEKSTATISTICS = ?, RESIDENTIALSERVICES = ?, CLIENTINVOICES = ? where INVOICEJOBSCHEDULE_ID = ? ";
    }
    
    /**
     * Takes a single id placeholder.
     */
    private static String getSQLDelete() {
      return "delete from INVOICEJOBSCHEDULE where INVOICEJOBSCHEDULE_ID = ?";
    }

   /**
    * Locks the row with "for update" and returns the user and time of its last write, the two
    * values createOrStore stamps on each save.
    */
   private static String getLockAndGetUpdateInfo() {
      return "select SYSTEMUSER_ID, TIMESTAMP from INVOICEJOBSCHEDULE where INVOICEJOBSCHEDULE_ID = ? for update ";
    }

    /**
     * Sets STATUS and, for certain status codes, one run timestamp to the current time. Code 2
     * also writes STARTTIMESTAMP, codes 4 and 5 also write ENDTIMESTAMP, and any other code
     * changes STATUS alone.
     */
    @Override
    public void updateStatus(long status, long invoiceJobScheduleID) 
    							throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
          String sql = "update INVOICEJOBSCHEDULE set STATUS = ? ";
          // The SQL text and the bindings below use the same status tests, so placeholder
          // positions always line up.
          if(status==2L)
        	  sql += ", STARTTIMESTAMP = ? ";
          if((status==5L) || 
        		  (status==4L))
        	  sql += ", ENDTIMESTAMP = ? ";
          
          sql += " where INVOICEJOBSCHEDULE_ID = ? ";
          stmt = con.prepareStatement(sql);
          stmt.setLong(1, status);
          // Trace for status 5: SQL "... set STATUS = ? , ENDTIMESTAMP = ?  where
          // INVOICEJOBSCHEDULE_ID = ?", parameter 1 is 5, parameter 2 is the current time and
          // parameter 3 is the id. For status 3 the id becomes parameter 2.
          int i=2;
          if(status==2L){
        	  stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
        	  i++;
          }
          if((status==5L) || 
        		  (status==4L)){
        	  stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
        	  i++;
          }
          // i now points just past the last SET placeholder, so the id always fills the WHERE
          // slot.
          stmt.setLong(i, invoiceJobScheduleID);
          // The number of affected rows is not checked, so an unknown id changes nothing and
          // raises no error.
          stmt.executeUpdate();
        } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        } finally {
          try {
            DbUtils.close(stmt);
          } catch (Exception e1) {
            ExceptionHandlerServer.handle(e1);
          }
        }
    }
	
    /**
     * Writes back only the four result totals of a generating run. Status and timestamps stay as
     * updateStatus left them, and an unknown id updates nothing.
     */
    @Override
    public void updateAfterGeneratingProcess(InvoiceJobSchedule invoiceJobSched) 
    					throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
          String sql = "update INVOICEJOBSCHEDULE "
        	  +"\tset INVOICECREATED = ?, INVOICEFAILED = ?, TOTALVALUEEXCLVAT = ?," 
        	  +"\tTOTALVALUEINCLVAT = ?"
        	  +" where INVOICEJOBSCHEDULE_ID = ? ";
          
          // The five placeholders are bound in the order they appear: created, failed, excl. VAT,
          // incl. VAT, then the id.
          stmt = con.prepareStatement(sql);
          stmt.setLong(1, invoiceJobSched.getInvoiceCreated());
          stmt.setLong(2, invoiceJobSched.getInvoiceFailed());
          stmt.setDouble(3, invoiceJobSched.getTotalValueExclVAT());
          stmt.setDouble(4, invoiceJobSched.getTotalValueInclVAT());
          stmt.setLong(5, invoiceJobSched.getID());
          stmt.executeUpdate();
        } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        } finally {
          try {
            DbUtils.close(stmt);
          } catch (Exception e1) {
            ExceptionHandlerServer.handle(e1);
          }
        }
    }

       /**
        * Maps a bean property name to its column name. Matching is exact and case-sensitive, and
        * only 16 properties are mapped; the flag, timestamp and user properties have no mapping.
        * Any other name, such as "autoScheduleNextRun", throws IllegalArgumentException, and a
        * null property throws NullPointerException at the first equals call.
        */
       @Override
       public String getDBColumnByProperty(String property){
    	     if(property.equals("processingDate"))
   		     {
   		    	   return "PROCESSINGDATE";  
   		     }   
    	     else        		    
		     if(property.equals("typeRun"))
		     {
		    	   return "TYPERUN";  
		     }   
		     else      	
   		     if(property.equals("priority"))
   		     {
   		    	   return "PRIORITY";  
   		     }   
   		     else      	     
       	     if(property.equals("status"))
		     {
		    	   return "STATUS";  
		     }   
		     else
       	     if(property.equals("cutOffDate"))
		     {
		    	   return "CUTOFFDATE";  
		     }   
       	     else
       	     if(property.equals("fromDate"))
		     {
		    	   return "FROMDATE";  
		     }   
       	     else
       	     if(property.equals("toDate"))
		     {
		    	   return "TODATE";  
		     }   
       	     else
             if(property.equals("fromDateNextPeriod"))
   		     {
   		    	   return "FROMDATENEXTPERIOD";  
   		     }   
       	     else
             if(property.equals("toDateNextPeriod"))
   		     {
   		    	   return "TODATENEXTPERIOD";  
   		     }   
       	     else
             if(property.equals("weeksInAdvance"))
   		     {
   		    	   return "WEEKSINADVANCE";  
   		     }   
       	     else  
             if(property.equals("invoiceDate"))
   		     {
   		    	   return "INVOICEDATE";  
   		     }   
             else
             if(property.equals("invoiceCreated"))
   		     {
   		    	   return "INVOICECREATED";  
   		     }   
             else
             if(property.equals("invoiceFailed"))
   		     {
   		    	   return "INVOICEFAILED";  
   		     }   
             else
             if(property.equals("totalValueExclVAT"))
   		     {
   		    	   return "TOTALVALUEEXCLVAT";  
   		     }   
             else
             if(property.equals("totalValueInclVAT"))
   		     {
   		    	   return "TOTALVALUEINCLVAT";  
   		     }   
             else
             if(property.equals("invoiceJob"))
		     {
		    	   // The job reference maps to its foreign-key column, not to a property of the
		    	   // job itself.
		    	   return "INVOICEJOB_ID";  
		     }	   		     
		     else
		    throw new IllegalArgumentException("Wrong property : "+property);
    }
    
    /**
     * Selects schedules with optional filters and, unlike getCollection, also loads each linked
     * InvoiceJob. A null processingDate drops the date filter. onlyScheduledJobs limits the rows
     * to STATUS 1.
     */
    @Override
    public ArrayList getInvoiceJobSchedules(SelectionCriteria sc, Date processingDate, boolean onlyScheduledJobs)
        	throws ServerArchipelException {
    	final Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
        	String sqlStatement = getSQLSelectAll();
        	
            // Conditions are appended in a fixed order: date, status, then criteria. The bindings
            // below follow that same order.
            if(processingDate != null){
            	sqlStatement += " and PROCESSINGDATE >= ? ";
            }
            if(onlyScheduledJobs){
            	sqlStatement += " and STATUS = ? ";
            }
            
            // The criteria text goes after the explicit filters, so its placeholders come after
            // theirs in the statement.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
           
            stmt = con.prepareStatement(sqlStatement);
            
            // For example, with a date and onlyScheduledJobs set, parameter 1 is the date
            // (PROCESSINGDATE >= it) and parameter 2 is the status value 1. With neither set, no
            // parameter is bound here.
            int idx = 1;
            if(processingDate != null){
            	stmt.setDate(idx++,processingDate);
            }
            if(onlyScheduledJobs){
            	stmt.setInt(idx++, 1);
            }
            
            if (sqlWhere != null) doBindVariables(stmt, sc);
                
            // Only SQLException is caught below, so a ServerArchipelException from loadDetails
            // passes straight to the caller.
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            
            while (rs.next())
            {
                // Rows are read exactly as in getCollection. Afterwards loadDetails fills each
                // linked job, which means one extra load for every row that has a job.
                long id = rs.getLong(1);
                InvoiceJobSchedule invoicejobschedule = new InvoiceJobSchedule(id);
                int index = 1;
                index = index + 1;
                // InvoiceJob
                long invoiceJobId = rs.getLong(index++);
                if (rs.wasNull())
                	invoicejobschedule.setInvoiceJob(null);
                else
                	invoicejobschedule.setInvoiceJob(new InvoiceJob(invoiceJobId));
                // ProcessingDate
                invoicejobschedule.setProcessingDate(rs.getDate(index++));
                // TypeRun
                invoicejobschedule.setTypeRun(rs.getByte(index++));
                // Priority
                invoicejobschedule.setPriority(rs.getShort(index++));
                // Status
                invoicejobschedule.setStatus(rs.getByte(index++));
                // AutoScheduleNextRun
                invoicejobschedule.setAutoScheduleNextRun("Y".equals(rs.getString(index++)));
                // CutOffDate
                invoicejobschedule.setCutOffDate(rs.getDate(index++));
                // FromDate
                invoicejobschedule.setFromDate(rs.getDate(index++));
                // ToDate
                invoicejobschedule.setToDate(rs.getDate(index++));
                // FromDateNextPeriod
                invoicejobschedule.setFromDateNextPeriod(rs.getDate(index++));
                // ToDateNextPeriod
                invoicejobschedule.setToDateNextPeriod(rs.getDate(index++));
                // WeeksInAdvance
                invoicejobschedule.setWeeksInAdvance(rs.getShort(index++));
                // Corrections
                invoicejobschedule.setCorrections("Y".equals(rs.getString(index++)));
                // GenerateCreditInvoice
                invoicejobschedule.setGenerateCreditInvoice("Y".equals(rs.getString(index++)));
                // InvoiceDate
                invoicejobschedule.setInvoiceDate(rs.getDate(index++));
                // StartTimestamp
                Timestamp startTimestamp = rs.getTimestamp(index++);
                if (rs.wasNull())
                	invoicejobschedule.setStartTimestamp(null);
                else
                	invoicejobschedule.setStartTimestamp(startTimestamp);
                // EndTimestamp
                Timestamp endTimestamp = rs.getTimestamp(index++);
                if (rs.wasNull())
                	invoicejobschedule.setEndTimestamp(null);
                else
                	invoicejobschedule.setEndTimestamp(endTimestamp);
                // InvoiceCreated
                invoicejobschedule.setInvoiceCreated(rs.getInt(index++));
                // InvoiceFailed
                invoicejobschedule.setInvoiceFailed(rs.getInt(index++));
                // TotalValueExclVAT
                invoicejobschedule.setTotalValueExclVAT(rs.getDouble(index++));
                // TotalValueInclVAT
                invoicejobschedule.setTotalValueInclVAT(rs.getDouble(index++));
                // SystemUser
                invoicejobschedule.setSystemUserID(rs.getLong(index++));
                // Timestamp
                invoicejobschedule.setTimestamp(rs.getTimestamp(index++));
                // ExportRevenue
                invoicejobschedule.setExportRevenue("Y".equals(rs.getString(index++)));
                // WeekStatistics
                invoicejobschedule.setWeekStatistics("Y".equals(rs.getString(index++)));
                // ResidentialServices
                invoicejobschedule.setResidentialServices(rs.getInt(index++));
                // ClientInvoices
                invoicejobschedule.setClientInvoices("Y".equals(rs.getString(index++)));
                // Details
                this.loadDetails(invoicejobschedule);
                al.add(invoicejobschedule);
            }             
        }
        catch (SQLException e) 
        { ExceptionHandlerServer.handle(e); }
        finally {
            // Releases the result set and statement however the method exits.
            DbUtils.close(rs,stmt);
        }        
        return al;
    }

    /**
     * Finds the latest cut-off date, no later than today, among schedules whose jobs belong to the
     * given clusters and whose status is 4 or 5. Each list element must be a CustomersPerCluster,
     * or the cast throws ClassCastException.
     */
    @Override
    public Date getMostRecentCutOffDateFromClusters(List clusters)
		throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Joins each schedule to its job to reach the job's cluster. The IN list gets one
			// placeholder for each list element.
			String sqlStatement = "  select max(ijs.cutoffdate) " +
				"    from invoicejobschedule ijs, invoicejob ij" +
				"    where ij.invoicejob_id = ijs.invoicejob_id " +
				"     and ij.cluster_id in ("+getParams(clusters.size())+")"+
				"      and ijs.cutoffdate <= ? and ijs.status in (? , ?) "; 
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
		
			// Binds the cluster ids first. For three clusters, parameters 1 to 3 hold their ids, 4
			// holds today's date, and 5 and 6 hold statuses 5 and 4.
			for(Iterator it = clusters.iterator();it.hasNext();){
				CustomersPerCluster cc = (CustomersPerCluster)it.next();
				stmt.setLong(index++, cc.getCluster().getID());
			}
			// Today's date is the upper bound, so a schedule dated in the future is never picked.
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
			stmt.setInt(index++, 5);
			stmt.setInt(index++, 4);
					
			rs = stmt.executeQuery();				
			
			// max() always returns one row. When no schedule matches, that row's value is SQL
			// NULL, which the wasNull test below turns into a null result.
			if (!rs.next()) return null;
			
			Date d1 = rs.getDate(1);
			if (rs.wasNull()) return null;			
			return d1;
		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		// Reached only when the handler returns after a failure; the caller then gets null, the
		// same as when nothing matches.
		return null;
    }
	
}
