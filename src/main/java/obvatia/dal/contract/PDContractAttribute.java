/*
 * Persists contract attribute rows in the CONTRACTATTRIBUTE table and reads them back as
 * ContractAttribute objects. The constructor stores the insert, update, delete, single-row load
 * and row-lock SQL in fields of the PersistenceDelegate base. loadInfo, create and store receive
 * an already prepared statement and bind parameters in the exact column order of that SQL. The
 * list queries open their own statements on the connection from Transaction, pass every exception
 * to ExceptionHandlerServer and close the result set and statement in finally. Caller criteria
 * become an extra clause through getSQLWhere and doBindVariables, and getDBColumnByProperty
 * supplies column names qualified with the CA alias used by the select-all query.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractAttribute;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractAttribute extends PersistenceDelegate<ContractAttribute> implements
        IPDContractAttribute {

    public PDContractAttribute() {
        super();
        
        // Each SQL string is built once per instance and kept in an inherited field; the parameter
        // order in these strings fixes the bind order used in loadInfo and createOrStore.
        CREATE = getSQLInsert();
        STORE  = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        // The lock query selects SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so the row stays
        // locked until the current transaction ends.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    
    @Override
    public ArrayList<ContractAttribute> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        ArrayList<ContractAttribute> al = null;
        ContractAttribute p = null;
        try {

            // The select-all text ends in 'where 0=0', so any criteria clause can be appended with
            // a leading AND without checking whether a WHERE already exists.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // append the assembled where clause to the select
            if (sqlWhere != null) 
            {
                sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
            }

            stmt  = con.prepareStatement(sqlStatement);
            // Variables are bound only when a where clause was generated; without one the
            // select-all text has no placeholders at all.
            if (sqlWhere != null) 
            {
                doBindVariables(stmt,sc);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; a value of zero still gives a list
            // that grows as rows are added.
            al = new ArrayList<ContractAttribute>(rs.getFetchSize());
            
            int index = 0;
            while(rs.next()) 
            {
                // Columns are read by position, so this order must stay in step with the column
                // list of getSQLSelectAll: ID, group, sequence, factory name, internal name, user
                // ID, timestamp, no-value rule.
                index = 1;
                p = new ContractAttribute(rs.getLong(index++));
                p.setGroupNumber(rs.getInt(index++));
                p.setSequenceNumber(rs.getInt(index++));
                p.setFactoryName(rs.getString(index++));
                p.setInternalName(rs.getString(index++));
                p.setSystemUserID(rs.getLong(index++));
                p.setTimestamp(rs.getTimestamp(index++));
                p.setNoValueRule(rs.getInt(index++));
                al.add(p);
            }
        } 
        catch(Exception e) 
        {
            // If the failure happens before the list is created and the handler returns normally,
            // the method returns null rather than an empty list.
            ExceptionHandlerServer.handle(e);
        }
        finally 
        {
            try 
            {
                // Closing has its own try, so a failure while releasing the result set or
                // statement goes through the same handler instead of escaping the finally block.
                DbUtils.close(rs, stmt);
            } catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }
    
    @Override
    public void loadInfo(PreparedStatement stmt, ContractAttribute contractAttribute) throws Exception
    {
        int index = 1;
        ResultSet rs =  null;
        try 
        {
            // The ID is the only parameter. After binding it, index is 2, so reading starts at
            // column 2 (GROUPNUMBER) and skips the CONTRACTATTRIBUTE_ID that the load query
            // returns first.
            stmt.setLong(index++, contractAttribute.getID());
    
            rs = stmt.executeQuery();
            if (!rs.next()) 
            {
              // A missing row is reported as an SQLException whose vendor code is
              // ExceptionHandlerServer.NO_DATA_FOUND.
              throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
    
            contractAttribute.setGroupNumber(rs.getInt(index++));
            contractAttribute.setSequenceNumber(rs.getInt(index++));
            contractAttribute.setFactoryName(rs.getString(index++));
            contractAttribute.setInternalName(rs.getString(index++));
            contractAttribute.setSystemUserID(rs.getLong(index++));
            contractAttribute.setTimestamp(rs.getTimestamp(index++));
            contractAttribute.setNoValueRule(rs.getInt(index++));
        }
        finally 
        {
            // Only the result set is closed here; the statement was passed in by the caller and is
            // left open.
            DbUtils.close(rs);
        }
    
    }
    
    @Override
    public void loadDetails(ContractAttribute contractAttribute) throws ServerArchipelException
    {
    }

    
    /**
     * Shared body of create and store. On create the new ID is bound first to match the insert
     * column list, and on store it is bound last for the update's WHERE clause. The seven data
     * columns sit in between, in the same order for both.
     */
    public long createOrStore(PreparedStatement stmt, ContractAttribute contractAttribute, long sysUserID, boolean createOperation) throws Exception
    {
    
        long id = 0;
        int index = 1;
        
        if (createOperation) 
        {
            try {
               // The new ID is written into the object before binding, so after the insert the
               // object carries its ID as well as the returned value.
               id=getTableNextID(Transaction.getConnection(), "CONTRACTATTRIBUTE");
            } catch (Exception ex){
              throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            contractAttribute.setID(id);
            stmt.setLong(index++, contractAttribute.getID());
        }
        stmt.setInt(index++, contractAttribute.getGroupNumber());
        stmt.setInt(index++, contractAttribute.getSequenceNumber());
        stmt.setString(index++, contractAttribute.getFactoryName());
        stmt.setString(index++, contractAttribute.getInternalName());
        // The audit columns come from the sysUserID argument and the current server clock, not
        // from the values held on the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, contractAttribute.getNoValueRule());
    
        if (!createOperation) 
        {
            stmt.setLong(index++, contractAttribute.getID());
        }      
    
        int rows = stmt.executeUpdate();
        
        // Only updates check the row count: zero matched rows, for example for an ID no longer in
        // the table, raises NO_DATA_FOUND. A store returns 0, and a create returns the generated
        // ID.
        if (!createOperation && rows == 0) 
        {
          throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        
        return id;
      }
    
    @Override
    public long create(PreparedStatement stmt, ContractAttribute contractAttribute, long sysUserID) throws Exception
    {
      // Delegates with createOperation true, so the statement must be the eight-parameter insert.
      return createOrStore(stmt, contractAttribute, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, ContractAttribute contractAttribute, long sysUserID) throws Exception
    {
      // Delegates with createOperation false, so the statement must be the update whose eighth
      // parameter is the ID; the returned 0 is discarded.
      createOrStore(stmt, contractAttribute, sysUserID, false);
    }
   

    // *************************** Start of Static Section ********************** //
    
    private static String getSQLSelectAll() 
    {
        // The CA alias lets getContractAttrCollection's subquery and the columns from
        // getDBColumnByProperty refer to this table.
        String select   = " select CONTRACTATTRIBUTE_ID, GROUPNUMBER, SEQUENCENUMBER, "+
                                    "FACTORYNAME, INTERNALNAME, SYSTEMUSER_ID, TIMESTAMP, NOVALUERULE  ";
        String from     = "from CONTRACTATTRIBUTE CA ";
        String where    = " where 0=0";
        return select + from + where;
    }

    private static String getSQLSelectOneRecord() 
    {
        // Same columns as the select-all query, keyed by ID; loadInfo binds the ID and then reads
        // from column 2.
        String select   = " select CONTRACTATTRIBUTE_ID, GROUPNUMBER, SEQUENCENUMBER, "+
                                    "FACTORYNAME, INTERNALNAME, SYSTEMUSER_ID, TIMESTAMP, NOVALUERULE  ";
        String from     = "from CONTRACTATTRIBUTE ";
        String where    = " where CONTRACTATTRIBUTE_ID = ? ";
        return select+from+where;
    }

    private static String getSQLInsert() 
    {
        // Eight placeholders are requested, one per listed column, in the order createOrStore
        // binds them on create.
        String insert = " insert into CONTRACTATTRIBUTE  " +
                        "(CONTRACTATTRIBUTE_ID, GROUPNUMBER, SEQUENCENUMBER, "+
                        "FACTORYNAME, INTERNALNAME, SYSTEMUSER_ID, TIMESTAMP, NOVALUERULE )  " + 
                        "values ( "+getParams(8)+" )";
        return insert;
    }

    private static String getSQLUpdate() 
    {
        // The ID moves to the WHERE clause as the eighth parameter, matching the last bind in
        // createOrStore on store.
        String update = " update CONTRACTATTRIBUTE  " +
                        "set  GROUPNUMBER = ?, SEQUENCENUMBER = ?, "+
                        "FACTORYNAME = ?, INTERNALNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, NOVALUERULE = ?  "+
                        "where CONTRACTATTRIBUTE_ID = ? ";
        return update;
    }

    private static String getSQLDelete() 
    {
        String delete = " delete from CONTRACTATTRIBUTE where CONTRACTATTRIBUTE_ID = ? ";
        return delete;
    }
    
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTATTRIBUTE where CONTRACTATTRIBUTE_ID = ? for update ";
      }

    // *************************** End of Static Section ********************** //
    
    
    @Override
    public ArrayList<ContractAttribute> getContractAttrCollection(long compliancyTemplateID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        ArrayList<ContractAttribute> al = null;
        try {

            String sqlStatement = getSQLSelectAll();
            // Keeps attributes that have no line yet in the given compliancy template, leaving out
            // group numbers 10 through 15 inclusive and 21. For example, groups 12 and 21 are
            // dropped while group 16 is kept, and the results are sorted by group, then sequence.
            String sqlWhere = " not exists (select * from COMPLIANCYTEMPLATELINE CTL " +
                      "      where CTL.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID " +
                      "     and CTL.COMPLIANCYTEMPLATE_ID = ?) "+
                              "and CA.GROUPNUMBER not between ? and ? and CA.GROUPNUMBER != ? order by CA.GROUPNUMBER, CA.SEQUENCENUMBER";
            // append the fixed where clause to the select
            sqlStatement = sqlStatement.concat(" AND "+sqlWhere);

            stmt  = con.prepareStatement(sqlStatement);

            // Binds follow placeholder order: the template ID, then the lower and upper bounds of
            // the excluded range, then the single excluded group.
            stmt.setLong(1, compliancyTemplateID);
            stmt.setInt(2, 10);
            stmt.setInt(3, 15);
            stmt.setInt(4, 21);
            rs = stmt.executeQuery();
            
            al = new ArrayList<ContractAttribute>(rs.getFetchSize());

            ContractAttribute p = null;
            int index = 0;
            long id = 0;
            
            while(rs.next()) 
            {
                index = 1;
                // Same positional mapping as getCollection, so any change to getSQLSelectAll must
                // be made in both loops.
                id = rs.getLong(index++);
                p = new ContractAttribute(id);
                p.setGroupNumber(rs.getInt(index++));
                p.setSequenceNumber(rs.getInt(index++));
                p.setFactoryName(rs.getString(index++));
                p.setInternalName(rs.getString(index++));
                p.setSystemUserID(rs.getLong(index++));
                p.setTimestamp(rs.getTimestamp(index++));
                p.setNoValueRule(rs.getInt(index++));
                al.add(p);
            }
        } catch(Exception e) {
            // When the handler returns normally after a failure that came before the list was
            // created, the result is null.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
      }
    
    @Override
    public String getDBColumnByProperty(String propertyName)
    {
      // Maps a bean property name to a CA-qualified column. A null name fails with
      // NullPointerException on equals, and any other unknown name fails with
      // IllegalArgumentException.
      if (propertyName.equals("internalName")) {
        return "CA.INTERNALNAME";
      } else if (propertyName.equals("groupNumber")) {
        return "CA.GROUPNUMBER";
      } else if (propertyName.equals("sequenceNumber")) {
        return "CA.SEQUENCENUMBER";
      } else {
        throw new IllegalArgumentException("Wrong column property name : "+propertyName);
      }
    }
      //Get the Contract attributes marked as part of the group Pricing Information
     //and add the Internal Name of the contract attributes to a list
      @Override
      public List<String> getContractAttributesForPricing(long contractID) throws ServerArchipelException
      {
          Connection con = Transaction.getConnection();
          PreparedStatement stmt=null;
          ResultSet rs=null;
          List<String> contractPricingAttribute = new ArrayList<String>();
          
  		try{
  			// Joins each attribute to COMPLIANCYGROUPATTRIBUTES, keeping only those assigned to
  			// the given contract within one group, and returns just their internal names.
  			String sqlStatement = "  \tselect CA.INTERNALNAME     " + 
  							"\tfrom CONTRACTATTRIBUTE CA, COMPLIANCYGROUPATTRIBUTES CGA    " + 
  							"\twhere CA.CONTRACTATTRIBUTE_ID = CGA.CONTRACTATTRIBUTE_ID   " + 
  							"\t\tand CA.GROUPNUMBER = ?  " + 
  							"\t\tand CGA.CONTRACT_ID = ? ";
  			
  	        stmt = con.prepareStatement(sqlStatement);
  	        // Group 11 is fixed here; the contract ID is the second placeholder.
  	        stmt.setInt(1, 11);
  	        stmt.setLong(2, contractID);
  	        
  	        rs = stmt.executeQuery();
  	      
  	        while(rs.next())
  	        {
  	        	contractPricingAttribute.add(rs.getString(1));
  	        }
  			}catch(Exception e) {
  				ExceptionHandlerServer.handle(e);
  				// On failure the method returns null if the handler does not rethrow, so callers
  				// must tell null apart from an empty list, which means no matching attributes.
  				return null;
  			} 
  			finally {
  				DbUtils.close(rs, stmt);
  			}
          return contractPricingAttribute;
        }
      
      /**
       * Runs exactly the same query with the same binds as getContractAttributesForPricing, so
       * both return the same internal names for a given contract.
       */
      public List<String> getContractAttributesForProductPricing(long contractID) throws ServerArchipelException
      {
          Connection con = Transaction.getConnection();
          PreparedStatement stmt=null;
          ResultSet rs=null;
          List<String> contractPricingAttribute = new ArrayList<String>();
          
  		try{
  			String sqlStatement = "  \tselect CA.INTERNALNAME     " + 
  							"\tfrom CONTRACTATTRIBUTE CA, COMPLIANCYGROUPATTRIBUTES CGA    " + 
  							"\twhere CA.CONTRACTATTRIBUTE_ID = CGA.CONTRACTATTRIBUTE_ID   " + 
  							"\t\tand CA.GROUPNUMBER = ?  " + 
  							"\t\tand CGA.CONTRACT_ID = ? ";
  			
  	        stmt = con.prepareStatement(sqlStatement);
  	        stmt.setInt(1, 11);
  	        stmt.setLong(2, contractID);
  	        
  	        rs = stmt.executeQuery();
  	      
  	        while(rs.next()){
  	        	contractPricingAttribute.add(rs.getString(1));
  	        }
  			}catch(Exception e) {
  				ExceptionHandlerServer.handle(e);
  				return null;
  			} 
  			finally {
  				DbUtils.close(rs, stmt);
  			}
          return contractPricingAttribute;
        }
  }
