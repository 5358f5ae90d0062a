/*
 * Maps FieldsPerDialog objects to rows of the FIELDSPERDIALOG table (FIELDSPERDIALOG_ID,
 * DIALOG_ID, FIELD, TIMESTAMP) through JDBC on the connection held by Transaction. The constructor
 * keeps the insert, update, delete, single-row select and lock texts in inherited fields. create,
 * store and loadInfo receive an already prepared statement and only bind and run it. getCollection
 * and loadInfoMultiple build and run their own queries. Every read fills the object with a Dialogs
 * that holds only the dialog ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FieldsPerDialog;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public final class PDFieldsPerDialog extends PersistenceDelegate<FieldsPerDialog> implements IPDFieldsPerDialog  {

    /**
     * Builds each SQL text once per instance; the placeholder order in these texts must match the
     * bind order in createOrStore and loadInfo.
     */
    public PDFieldsPerDialog(){
      CREATE 		              = getSQLInsert();
      STORE 		              = getSQLUpdate();
      REMOVE 		              = getSQLDelete();
      LOAD  		              = getSQLSelectOneRecord();		      
      LOCK_AND_GET_UPD_INFO     = getLockAndGetUpdateInfo();      
    }

    /**
     * Runs the select-all query, narrowed when getSQLWhere returns a condition, and returns one
     * FieldsPerDialog per row. Errors go to ExceptionHandlerServer.handle, and the result set and
     * statement are closed in every case.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getCollection(SelectionCriteria sc)
    throws ServerArchipelException {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      
      try {
	        String sqlStatement = getSQLSelectAll();
	        String sqlWhere = getSQLWhere(sc);
	        if (sqlWhere != null){
	            // The base query ends in where 0=0, so an extra condition can always be joined
	            // with AND.
	            sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
	        }
	        stmt = con.prepareStatement(sqlStatement);
	
	        // Parameters are bound only when a condition was added, because the plain query has no
	        // placeholders.
	        if (sqlWhere != null){
	            doBindVariables(stmt, sc);
	        }
	
	        rs = stmt.executeQuery();
	        // The fetch size only sets the starting capacity; the list grows as rows are added.
	        al = new ArrayList(rs.getFetchSize());
	
	        while (rs.next()) {
	            long id = rs.getLong(1);
	            // Column 1 was already read as the ID, so reading continues at column 2:
	            // DIALOG_ID, FIELD, TIMESTAMP.
	            int index = 1;
	            index++;
	            FieldsPerDialog fpd = new FieldsPerDialog(id);
	            fpd.setDlg(new Dialogs(rs.getLong(index++)));
	            fpd.setField(rs.getString(index++));
	            fpd.setTimestamp(rs.getTimestamp(index++));
	
	            al.add(fpd);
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
     * Binds the ID to the single placeholder of the LOAD query and copies columns 2 to 4 into the
     * given object. A missing row raises an SQLException with the NO_DATA_FOUND code.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, FieldsPerDialog fpd)
    throws Exception {
      
      int index = 1;
      ResultSet rs = null;
      try {
	        stmt.setLong(1, fpd.getID());
	        rs = stmt.executeQuery();
	        if (rs.next()) {
	            index = 2;
	            fpd.setDlg(new Dialogs(rs.getLong(index++)));
	            fpd.setField(rs.getString(index++));
	            fpd.setTimestamp(rs.getTimestamp(index++));
	        } else {
	            throw new java.sql.SQLException("", "", //NOI18N
	                                              ExceptionHandlerServer.NO_DATA_FOUND);
	        }
      } finally {
    	  // Only the result set is closed here; the statement was passed in by the caller.
    	  DbUtils.close(rs);
      }
    }
    
    /**
     * Replaces map values with objects read in one query for all keys. Keys with no matching row
     * keep their old value. An empty map returns before any SQL is built.
     */
    @Override
	public void loadInfoMultiple(Map<Long, FieldsPerDialog> hmFieldsPerDialog)
			throws ServerArchipelException {
		
		if (hmFieldsPerDialog.isEmpty()) {
			return;
		}
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select FIELDSPERDIALOG_ID, DIALOG_ID, FIELD, TIMESTAMP from FIELDSPERDIALOG where "
					+ prepareConditionsForSqlInSplitted("FIELDSPERDIALOG_ID",
							hmFieldsPerDialog.size());
			stmt = con.prepareStatement(sqlStatement);
			// One parameter is bound per key in map iteration order, matching the size given to
			// the condition builder.
			int index = 1;
			for (Map.Entry<Long, FieldsPerDialog> fpd : hmFieldsPerDialog
					.entrySet()) {
				stmt.setLong(index++, fpd.getKey().longValue());
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				FieldsPerDialog fpd = new FieldsPerDialog(rs.getLong(index++));
				fpd.setDlg(new Dialogs(rs.getLong(index++)));
				fpd.setField(rs.getString(index++));
				fpd.setTimestamp(rs.getTimestamp(index));
				// Overwrites the entry stored under the row's ID.
				hmFieldsPerDialog.put(fpd.getID(), fpd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

    
	/**
	 * Does nothing for this type.
	 */
	@Override
	public void loadDetails(FieldsPerDialog po) throws ServerArchipelException {
	}

	/**
    * Creation or Store operation on DataBase
    */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
		    boolean createOperation)
    throws Exception {
      
      long id = 0;
      int index = 1; //pozitia pe care se pune valoarea
      FieldsPerDialog fieldsperdialog = (FieldsPerDialog) po;

      // On create, a new ID goes to column 1 and to the object, and the shared binds start at 2.
      // On store, the same binds start at 1 and the ID goes last, into the WHERE placeholder.
      // Example: create binds ID, DIALOG_ID, FIELD, TIMESTAMP as 1 to 4; store binds DIALOG_ID,
      // FIELD, TIMESTAMP, ID as 1 to 4.
      if (createOperation) {
        try {
          id = getTableNextID(Transaction.getConnection(), "FIELDSPERDIALOG");
        }
        catch (Exception ex) {
            // Any failure to get the ID is reported as an SQLException with the message from the
            // resource bundle.
            throw new java.sql.SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); //NOI18N
        }
        fieldsperdialog.setID(id);
        stmt.setLong(1, fieldsperdialog.getID());
        index++;
      }

      stmt.setLong(index++, fieldsperdialog.getDlg().getID());
      stmt.setString(index++, fieldsperdialog.getField());
      // TIMESTAMP is always written as the current time, not taken from the object.
      stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
      if (!createOperation){
        stmt.setLong(index++, po.getID());
      }

      int rows = stmt.executeUpdate();

      // An update that matched no row reports NO_DATA_FOUND. A create returns the new ID; a store
      // returns 0.
      if (!createOperation && rows == 0) {
          throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); //NOI18N
      }

      return id;
    }

    @Override
    public long create(PreparedStatement stmt, FieldsPerDialog po, long sysUserID)
    throws Exception {
      return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, FieldsPerDialog po, long sysUserID)
    throws Exception {
      createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * The table is aliased fpd, which the column name in getDBColumnByProperty relies on.
     */
    private static String getSQLSelectAll() {
  		return 
  		" select fpd.FIELDSPERDIALOG_ID, fpd.DIALOG_ID, fpd.FIELD, fpd.TIMESTAMP "+
  	    " from FIELDSPERDIALOG fpd"+
  	    " where 0=0";
    }

    private static String getSQLSelectOneRecord() {
    	return
    	" select FIELDSPERDIALOG_ID, DIALOG_ID, FIELD, TIMESTAMP "+
    	" from FIELDSPERDIALOG "+
    	" where FIELDSPERDIALOG_ID = ? ";
  	}

    /**
     * getParams is given 4, the number of listed columns.
     */
    private static String getSQLInsert() {
      return
      " insert into FIELDSPERDIALOG "+
      " (FIELDSPERDIALOG_ID, DIALOG_ID, FIELD, TIMESTAMP ) "+
      " values ( "+getParams(4)+" )";
    }
    
    private static String getSQLUpdate()  {
      return
      " update FIELDSPERDIALOG "+
      " set "+
      " DIALOG_ID = ?, FIELD = ?, TIMESTAMP = ? "+
      " where FIELDSPERDIALOG_ID = ? ";
    }
    
    private static String getSQLDelete(){
      return
      " delete from FIELDSPERDIALOG where FIELDSPERDIALOG_ID = ? ";
    }
    
    private static String getLockAndGetUpdateInfo() {
      return
      " select SYSTEMUSER_ID, TIMESTAMP"+
      " from FIELDSPERDIALOG"+
      " where FIELDSPERDIALOG_ID = ?"+
      " for update ";
    }
    
    /**
     * Only DIALOG_ID maps to a column. Any other name, including null, throws
     * IllegalArgumentException.
     */
    @Override
  	public String getDBColumnByProperty(String property){
  		if ("DIALOG_ID".equals(property))
  			return "fpd.DIALOG_ID";
  		
  		throw new IllegalArgumentException("Wrong property : "+property);
  	}
}
