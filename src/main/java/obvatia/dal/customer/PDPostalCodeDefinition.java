/*
 * Maps postal code definitions to and from the POSTALCODEDEFINITION table: it builds the insert,
 * update, delete and select statements, binds an object's fields to them in a fixed column order,
 * and rebuilds objects from result rows. Writes run in two steps. First actionsBeforeStorePO saves
 * the country's current definition count in the session variable "nrPostalCodeDef" and, for a
 * default definition, clears the default flag on that country's other rows. Then createOrStore
 * reads that count to decide the flag it writes. Per-country queries give the count, the next
 * definition number and the current default definition.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PostalCodeDefinition;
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

import org.springframework.stereotype.Repository;

/**
 * Each read and write here uses the connection from Transaction.getConnection, so they all run in
 * the caller's current transaction.
 */
@Repository
public final class PDPostalCodeDefinition extends PersistenceDelegate<PostalCodeDefinition> implements IPDPostalCodeDefinition {
    
    
    /**
     * Fills the statement strings inherited from PersistenceDelegate; create, store, loadInfo and
     * delete get their prepared statements from these.
     */
    public PDPostalCodeDefinition()
    {
    	CREATE     = getSQLInsert();
        STORE      = getSQLUpdate();
        REMOVE     = getSQLDelete();
        LOAD       = getSQLSelectOneRecord();
    }

    
   
    @Override
    @SuppressWarnings("rawtypes")
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // The connection belongs to Transaction, so the finally block closes only the result set
        // and statement.
        Connection         con  = Transaction.getConnection();
        PreparedStatement  stmt = null;
        ResultSet          rs   = null;
        ArrayList          al = null;

        try 
        {
            // The base query ends in "where 0=0", so an optional filter can always be joined with
            // " AND ".
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if ( sqlWhere != null )   sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a filter exists, since the base query has no
            // placeholders of its own.
            if ( sqlWhere != null )   doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size is only a starting capacity; the list still grows past it, and a size
            // of 0 is valid.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) 
            {
                // Columns are read in the order of getSQLSelectAll, from POSTALCODEDEFINITION_ID
                // at 1 to TIMESTAMP at 10.
                int  index             = 1;
                long postalcodedefinitionID    = rs.getLong(index++);
                PostalCodeDefinition postalcodedefinition = new PostalCodeDefinition( postalcodedefinitionID );
                postalcodedefinition.setCountryID(   rs.getLong(index++) );
                // Only the exact value "Y" counts as default; "N", any other text or SQL NULL
                // gives false.
                postalcodedefinition.setDefaultMask( "Y".equals( rs.getString(index++) ) );
                postalcodedefinition.setPcLength (   rs.getByte(index++) );
                postalcodedefinition.setPcMask (     rs.getString(index++) );
                postalcodedefinition.setCode (       rs.getString(index++) );
                postalcodedefinition.setDescription( rs.getString(index++) );
                postalcodedefinition.setDefinitionID( rs.getLong(index++) );
                postalcodedefinition.setSystemUserID( rs.getLong(index++) );
                postalcodedefinition.setTimestamp(    rs.getTimestamp(index++) );
                al.add(postalcodedefinition);
            }
        } 
        catch (Exception e)
        {
            // Errors are passed to the exception handler, as in the other queries of this class.
            ExceptionHandlerServer.handle(e);
        } 
        finally
        {
            try { DbUtils.close(rs, stmt); }
            catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly( e, e.getMessage() ); } 
        }
        return al;
    }
    
	
    
    
    @Override
    public void loadInfo(PreparedStatement stmt, PostalCodeDefinition postalcodedefinition) throws Exception 
    {
        ResultSet rs = null;
        try 
        {
            int index = 1;
            // Binds the object's ID to the single placeholder of the LOAD statement built by
            // getSQLSelectOneRecord.
            stmt.setLong(1, postalcodedefinition.getID() );
            rs = stmt.executeQuery();
            if (!rs.next()) 
            {
                // An unknown ID becomes an SQLException with NO_DATA_FOUND as its vendor code, so
                // callers can tell a missing row from other SQL errors.
                throw new SQLException(
                      "", "" , ExceptionHandlerServer.NO_DATA_FOUND );
            }

            // Column 1 holds the ID, which the object already has, so reading starts at column 2.
            index = 2; // start from second
            postalcodedefinition.setCountryID(   rs.getLong(index++) );
            postalcodedefinition.setDefaultMask( "Y".equals( rs.getString(index++) ) );
            postalcodedefinition.setPcLength (   rs.getByte(index++) );
            postalcodedefinition.setPcMask (     rs.getString(index++) );
            postalcodedefinition.setCode (       rs.getString(index++) );
            postalcodedefinition.setDescription( rs.getString(index++) );
            postalcodedefinition.setDefinitionID( rs.getLong(index++) );
            postalcodedefinition.setSystemUserID( rs.getLong(index++) );
            postalcodedefinition.setTimestamp(    rs.getTimestamp(index++) );
            
        } finally { DbUtils.close(rs); }
    }
    
    
    
    @Override
    public String getDBColumnByProperty(String property)   
    {
                
        // "country_id" is the only property mapped; any other name throws, and a null property
        // fails with NullPointerException on equals.
        if (property.equals("country_id")) return "COUNTRY_ID";

       
        
        throw new IllegalArgumentException("Wrong column property "+property);
    }

    
    
    
    
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////
    //  C O M M O N   S E C T I O N  
    ///////////////////////////////////////////////////////////////////////////////
    
    
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation ) throws Exception
    {
        long id = 0;
        int index = 1;
        PostalCodeDefinition postalcodedefinition = (PostalCodeDefinition)po;
        // Parameter positions shift with the operation. Insert: ID at 1, COUNTRY_ID at 2, and so
        // on up to TIMESTAMP at 10. Update: COUNTRY_ID at 1 through TIMESTAMP at 9, then the WHERE
        // ID at 10. Both fill all ten placeholders.
        if ( createOperation )  
        {
            // Only in create operation one needs to generate new ID.
            // In store operation one can simply use the the existing ID
            try 
            {
                id = getTableNextID(Transaction.getConnection(), "POSTALCODEDEFINITION");
            }
            catch (Exception ex) 
            {
                // Any failure to get the next ID becomes an SQLException with the bundle message
                // "msgFail_to_get_nextID".
                throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
            }
            // The new ID is written back to the object before binding, so the caller's object
            // holds it whatever the insert returns.
            postalcodedefinition.setID( id );
            stmt.setLong(1, postalcodedefinition.getID());
            index++;
        }
        

        
        stmt.setLong( index++, postalcodedefinition.getCountryID() );
        // The count comes from actionsBeforeStorePO and defaults to 0 when it is missing. With 0,
        // meaning no rows exist yet for the country, "Y" is written whatever isDefaultMask says,
        // so a country's first definition is always its default.
        if ( getSessionVariableIntegerType( "nrPostalCodeDef", new Integer(0) ).intValue() == 0 )
        {
        	stmt.setString( index++, "Y"  );
        }
        else
        {
        	stmt.setString( index++, postalcodedefinition.isDefaultMask()? "Y" : "N"  );
            
        }
        stmt.setByte(   index++, postalcodedefinition.getPcLength() );
        stmt.setString( index++, postalcodedefinition.getPcMask() );
        stmt.setString( index++, postalcodedefinition.getCode() );
        stmt.setString( index++, postalcodedefinition.getDescription() );
        stmt.setLong(   index++, postalcodedefinition.getDefinitionID() );
        stmt.setLong(   index++, sysUserID );
        // The timestamp is taken from the server clock at write time; any timestamp on the object
        // is ignored.
        stmt.setTimestamp( index++, new java.sql.Timestamp(System.currentTimeMillis()) );
        if ( !createOperation )  stmt.setLong(index++, po.getID() );
        
        int rows = stmt.executeUpdate();
        
        // Only updates check the row count: updating an ID with no row raises NO_DATA_FOUND. An
        // insert is not checked.
        if ( !createOperation  && rows==0 )  throw new SQLException( 
                "", "", ExceptionHandlerServer.NO_DATA_FOUND );     
        
        // Store leaves id at 0, so only create returns a meaningful ID.
        return id;
    }
    
    
    @Override
    public long create(PreparedStatement stmt, PostalCodeDefinition po, long sysUserID ) throws Exception
    {
        return createOrStore( stmt, po, sysUserID, true );
    }
    
    
    @Override
    public void store(PreparedStatement stmt, PostalCodeDefinition po, long sysUserID ) throws Exception
    {
        // The value returned by createOrStore is dropped, since store returns nothing.
        createOrStore( stmt, (PersistentObject) po, sysUserID, false);  
    }
    

    @Override
    protected void actionsBeforeCreatePO( PostalCodeDefinition po ) throws ServerArchipelException {
        // Create runs the same preparation as store: save the count, then clear other defaults if
        // needed.
        actionsBeforeStorePO( po );
    }
    
    
    @Override
    protected void actionsBeforeStorePO( PostalCodeDefinition pcd ) throws ServerArchipelException
    {
        
        // The count is taken before this write, so a create sees the rows that already exist, not
        // the one being added.
        setSessionVariable("nrPostalCodeDef", countPostalCodeDef(pcd.getCountryID()));   // se memoreaza nr de postalcodedef pt o tara
        
        
        if ( pcd.isDefaultMask() == false )  return;  // in acest caz nu se realizeaza nimic suplimentar
        
        
        Connection  con  = Transaction.getConnection();
        PreparedStatement stmt = null;

        long              sysUserID = getSession().getSysUserProfile().getID();
        java.sql.Timestamp timeStamp = new java.sql.Timestamp(System.currentTimeMillis());
        
        try 
        {
            // Sets 'N' on every row of the country still marked 'Y', and stamps each with the
            // current user and time. Running this before the insert or update leaves the written
            // row as the only default. On a store, the row being saved is cleared too and set back
            // to 'Y' by the update that follows.
            String sqlStatement = 
                "UPDATE POSTALCODEDEFINITION SET DEFAULTMASK = 'N', " + 
                "SYSTEMUSER_ID = ?, TIMESTAMP = ? " + 
                " WHERE COUNTRY_ID = ? AND DEFAULTMASK = 'Y' ";
            stmt = con.prepareStatement(sqlStatement);
            
            int index = 1;
            stmt.setLong(index++, sysUserID);
            stmt.setTimestamp(index++, timeStamp);
            stmt.setLong(index++, pcd.getCountryID());
            
            stmt.executeUpdate();
            
        } catch (Exception e) { ExceptionHandlerServer.handle(e);
        } finally { DbUtils.close(stmt); }
        
    }
    
    
		
	  /**
	   * This method returns An SQL statement will generate the first part of the "select" WITHOUT "where" clause
	   */
	  private static String getSQLSelectAll() 
	  {
	        // The columns listed here must match the read order in getCollection.
	        StringBuffer sqlSelect = new StringBuffer(256);

	        sqlSelect.append("select ");
	        sqlSelect.append("POSTALCODEDEFINITION_ID, ");
	        sqlSelect.append("COUNTRY_ID, ");
	        sqlSelect.append("DEFAULTMASK, ");
	        sqlSelect.append("PCLENGTH, ");
	        sqlSelect.append("PCMASK, ");
	        sqlSelect.append("CODE, ");
	        sqlSelect.append("DESCRIPTION, ");
	        sqlSelect.append("DEFINITION_ID, ");
	        sqlSelect.append("SYSTEMUSER_ID, ");
	        sqlSelect.append("TIMESTAMP ");
	        sqlSelect.append("from POSTALCODEDEFINITION ");
	        sqlSelect.append("where 0=0");        
	        return sqlSelect.toString();
	  }


	  /**
	   * This method returns An sql statement will generate the "select" SQL statement for one row only
	   */
	  private static String getSQLSelectOneRecord() 
	  {
	        StringBuffer sqlSelectOneRecord = new StringBuffer(256);

	        sqlSelectOneRecord.append("select ");
	        sqlSelectOneRecord.append("POSTALCODEDEFINITION_ID, ");
	        sqlSelectOneRecord.append("COUNTRY_ID, ");
	        sqlSelectOneRecord.append("DEFAULTMASK, ");
	        sqlSelectOneRecord.append("PCLENGTH, ");
	        sqlSelectOneRecord.append("PCMASK, ");
	        sqlSelectOneRecord.append("CODE, ");
	        sqlSelectOneRecord.append("DESCRIPTION, ");
	        sqlSelectOneRecord.append("DEFINITION_ID, ");
	        sqlSelectOneRecord.append("SYSTEMUSER_ID, ");
	        sqlSelectOneRecord.append("TIMESTAMP ");
	        sqlSelectOneRecord.append("from POSTALCODEDEFINITION ");
	        // Same column order as getSQLSelectAll, limited to one ID; loadInfo binds that ID at
	        // position 1.
	        sqlSelectOneRecord.append("where POSTALCODEDEFINITION_ID = ?");
	        return sqlSelectOneRecord.toString();
	  }  


	  /**
	   * This method returns An sql statement will generate the "insert" statement
	   */
	  private static String getSQLInsert() 
	  {
	        // Ten columns are listed, and getParams gets the same count, 10; createOrStore binds
	        // them in this order.
	        return "insert into POSTALCODEDEFINITION ("+
	                "POSTALCODEDEFINITION_ID, "+
	                "COUNTRY_ID, "+
	                "DEFAULTMASK, "+
	                "PCLENGTH, "+
	                "PCMASK, "+
	                "CODE, "+
	                "DESCRIPTION, "+
	                "DEFINITION_ID, "+
	                "SYSTEMUSER_ID, "+
	                "TIMESTAMP "+
	                ") values ( "+
	                getParams(10) +
	                " )";
	  }


	  /**
	   * This method returns An sql statement will generate the "update" SQL statement
	   */
	  private static String getSQLUpdate()
	  {
	        // The ID comes last, after the nine SET columns, so createOrStore binds it at position
	        // 10.
	        return "update POSTALCODEDEFINITION set "+
	          "COUNTRY_ID = ?, "+
	          "DEFAULTMASK = ?, "+
	          "PCLENGTH = ?, "+
	          "PCMASK = ?, "+
	          "      CODE = ?, "+
	          "DESCRIPTION = ?, "+
	          "DEFINITION_ID = ?, "+
	          "SYSTEMUSER_ID = ?, "+
	          "TIMESTAMP = ? "+
	          "    where POSTALCODEDEFINITION_ID = ? ";
	  }


	  /**
	   * This method returns An sql statement will generate the "delete" statement
	   */
	  private static String getSQLDelete()
	  {
		  	return "delete from POSTALCODEDEFINITION where POSTALCODEDEFINITION_ID = ? ";
	  }
	  
	  
	  
	  /**
	   * This method returns An sql statement will generate the "lockAndGetUpdateInfo" statement
	   */
	  private static String getLockAndGetUpdateInfo()
	  {
		  	// Selects the row's user and timestamp with a row lock through "for update".
		  	return "select SYSTEMUSER_ID, TIMESTAMP from POSTALCODEDEFINITION where POSTALCODEDEFINITION_ID = ? for update ";
	  }
	  

	  /**
	   * Returns one more than the highest DEFINITION_ID of the country. Example: for 1, 2 and 4 it
	   * returns 5.
	   */
	  @Override
	  public long getDefIDPerCountry(long countryID) throws ServerArchipelException 
	  {

		  Connection con = Transaction.getConnection();
	      PreparedStatement stmt = null;
	      ResultSet rs = null;

	      long definition_ID=-1;
	      try {
	    	  
	          String sqlStatement =
	              "select max(pcd.definition_id) from postalcodedefinition pcd " +
	              "where  pcd.country_id = ? ";

	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setLong(1, countryID);

	          rs = stmt.executeQuery();
	          if (rs.next()) {
	            definition_ID = rs.getLong(1);
	            // With no rows for the country, MAX gives SQL NULL and getLong reads 0, so wasNull
	            // is checked; the result is then 0 + 1 = 1.
	            if (rs.wasNull()) { definition_ID = 0; }
	          }

	        } catch (Exception e) {
	          ExceptionHandlerServer.handle(e);
	        } finally {
	          DbUtils.close(rs, stmt);
	        }
	        return (definition_ID + 1);
	  }
	  
	  /**
	   * Counts the country's definitions of any mask value; actionsBeforeStorePO saves this number
	   * in the session before each write.
	   */
	  public int countPostalCodeDef(long countryID) throws ServerArchipelException 
	  {

		  Connection con = Transaction.getConnection();
	      PreparedStatement stmt = null;
	      ResultSet rs = null;

	      int result=0;
	      try {
	    	  
	          String sqlStatement =
	        	  "select count(pcd.postalcodedefinition_id) " +
	        	  " from postalcodedefinition pcd "+
	        	  "   where pcd.country_id = ? ";

	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setLong(1, countryID);

	          rs = stmt.executeQuery();
	          if (rs.next()) {
	            result = rs.getInt(1);
	            // COUNT gives 0 for an empty match rather than NULL; this check and the initial 0
	            // also cover the case with no row.
	            if (rs.wasNull()) { result = 0; }
	          }

	        } catch (Exception e) {
	          ExceptionHandlerServer.handle(e);
	        } finally {
	          DbUtils.close(rs, stmt);
	        }
	        return (result);
	  }
	
	  
	  @Override
	  public PostalCodeDefinition loadPostalCodeDef(long countryID) throws ServerArchipelException 
	  {

		  Connection con = Transaction.getConnection();
	      PreparedStatement stmt = null;
	      ResultSet rs = null;

	      PostalCodeDefinition postalcodedefinition=null;
	      try {
	    	  
	          // The column order differs from getSQLSelectAll: DEFINITION_ID comes second and
	          // COUNTRY_ID third, and the reads below follow this order.
	          String sqlStatement =
	        	  "select pcd.postalcodedefinition_id, pcd.DEFINITION_ID, pcd.country_id, pcd.defaultmask, pcd.pclength, pcd.pcmask, pcd.code, pcd.description, pcd.systemuser_id, pcd.timestamp " +
	        	  " from postalcodedefinition pcd "+
	        	  "   where pcd.country_id = ? and pcd.defaultmask = 'Y' ";

	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setLong(1, countryID);

	          rs = stmt.executeQuery();
	          // Returns null when the country has no row marked 'Y'. With no ORDER BY, if several
	          // rows match only the first one the database returns is used.
	          if (rs.next()) {
	           
	        	int index = 1;  
	            
	        	postalcodedefinition = new PostalCodeDefinition( rs.getLong(index++));
	            
	        	postalcodedefinition.setDefinitionID(   rs.getLong(index++) );
	        	postalcodedefinition.setCountryID(   rs.getLong(index++) );
	        	
	        	postalcodedefinition.setDefaultMask( "Y".equals( rs.getString(index++) ) );
	        	postalcodedefinition.setPcLength(   rs.getByte(index++) );
	        	postalcodedefinition.setPcMask(   rs.getString(index++) );
	        	postalcodedefinition.setCode(   rs.getString(index++) );
	        	postalcodedefinition.setDescription(   rs.getString(index++) );
	        	postalcodedefinition.setSystemUserID(   rs.getLong(index++) );
	        	postalcodedefinition.setTimestamp(   rs.getTimestamp(index++));
	        	
	          }

	        } catch (Exception e) {
	          ExceptionHandlerServer.handle(e);
	        } finally {
	          DbUtils.close(rs, stmt);
	        }
	        return (postalcodedefinition);
	  }
	  
    
}
