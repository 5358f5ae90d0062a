package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.POSplitCriterionType;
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
import java.util.HashSet;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate for POSplitCriterionType objects
 */
@Repository
public final class PDPOSplitCriterionType extends PersistenceDelegate<POSplitCriterionType>
    implements IPDPOSplitCriterionType
{ 
	
    /**
     * Helper that loads and stores the translated descriptions kept in POSPLITCRITERIONTYPE_DESC.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;
	
	
    @Autowired
    public PDPOSplitCriterionType(final DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
		
        // The parent's statement SQL fields are assigned in the constructor, so they are ready
        // before any persistence call.
        CREATE = getSQLInsert();
        STORE  = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD   = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = PDPOSplitCriterionType.getLockAndGetUpdateInfo();
    }

	/**
	 * Binds the description helper to its table after injection. This must happen before any
	 * description is loaded or stored.
	 */
	@PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize(
				"POSPLITCRITERIONTYPE_DESC"
		);
	}
	
    /**
     * Method to load a SplitCriterionTypes from the Database
     *
     * @param sc selection criteria
     * @return array list of split criteria types
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index;
        ArrayList al = null;

        // The left outer join keeps split types that have no description row. A type with several
        // description rows comes back once per row.
        String sqlStatement = 
        "select pst.POSPLITCRITERIONTYPE_ID,\n" +
        "       pst.ITEMTYPE,\n" +
        "       pst.CODE,\n" +
        "       pst.FACTORYDESCRIPTION,\n" +
        "       pst.ACTIVE,\n" +
        "       pst.SYSTEMUSER_ID,\n" +
        "       pst.TIMESTAMP,\n" +
        "       pstd.description\n" +
        "  from \n" +
        "  posplitcriteriontype pst\n" +
        "   left outer join posplitcriteriontype_desc pstd\n" +
        "   on pst.posplitcriteriontype_id = pstd.posplitcriteriontype_id\n ";
        
        
        // The query does not join POSPLITCRITERIONSTOCKROOM, so its condition is removed.
        if(sc != null){
        	SelectionCriteria.ConditionObject co = sc.getConditionForField("PSCS.STOCKROOM_ID");
            if(co != null){
           	 sc.removeCondition(co);
            }
        }
        
        // "0 = 0" lets every later condition be appended with a plain " AND ".
        sqlStatement += " WHERE 0 = 0  ";
        
        try
        {
            if(sc != null){
    	        SelectionCriteria.ConditionObject co = sc.getConditionForField("PST.ITEMTYPE");
    	        
    	        if(co != null){
    	    		Object value = co.value;
    	    		// Item type may arrive as a Number or as text. Text is trimmed and parsed, so
    	    		// "3 " gives 3, and non-numeric text throws NumberFormatException into the
    	    		// handler. Parsing to long means only a number is put into the SQL.
    	    		long itemType = (value instanceof Number)
    	    				? ((Number) value).longValue()
    	    				: Long.parseLong(String.valueOf(value).trim());
    	    		sqlStatement += " AND pst.ITEMTYPE ="+itemType;
    	    		
    	    		// The condition is removed after being inlined, so getSQLWhere neither repeats
    	    		// it nor expects a bind value for it.
    	    		sc.removeCondition(co);
    	    	}
            }
            
            String sqlWhere = getSQLWhere(sc);
            
            if(sqlWhere != null)
            {
            	sqlStatement += " AND "+sqlWhere;
            }
            
            stmt = con.prepareStatement(sqlStatement);
            
            // Bind variables are set only when a where fragment was produced, matching the
            // placeholders it added.
            if(sqlWhere != null)
            {
            	doBindVariables(stmt,sc);
            }   
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            HashSet<Long> seenIds = new HashSet<Long>();
            while (rs.next())
            {
                long id = rs.getLong(index = 1);
                index++;

                POSplitCriterionType posplitcriteriontype = new POSplitCriterionType(id);
                posplitcriteriontype.setItemtype(rs.getInt(index++));
                posplitcriteriontype.setCode(rs.getString(index++));
                posplitcriteriontype.setFactorydescription(rs.getString(index++));
                posplitcriteriontype.setActive("Y".equals(rs.getString(index++)));
                posplitcriteriontype.setSystemUserID(rs.getLong(index++));
                posplitcriteriontype.setTimestamp(rs.getTimestamp(index++));

                // Descriptions are loaded by a separate call for each row, including duplicate
                // join rows.
                posplitcriteriontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(posplitcriteriontype.getID()));// loads description attribute                
            	
            	// The join can repeat a type for each description row. A row is added only if its
            	// id has not been added before, wherever the duplicate rows appear.
            	if(seenIds.add(id))
            		al.add(posplitcriteriontype);
            	
            } //end while
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            } //end finally
        }
        return al;
    } //end getCollection

	
    /**
     * Returns the table-prefixed column for a property.
     */
	@Override
	public String getDBColumnByProperty(String property) {
        // Only these four properties map to columns. Any other name throws
        // IllegalArgumentException, and a null property throws NullPointerException.
        if(property.equalsIgnoreCase("PST.ITEMTYPE"))
            return "PST.ITEMTYPE";
        else if(property.equalsIgnoreCase("CODE"))
            return "PST.CODE";
        else if(property.equalsIgnoreCase("ACTIVE"))
            return "PST.ACTIVE";
        else if(property.equalsIgnoreCase("Description"))
        	return "PSTD.description";
        else
            throw new IllegalArgumentException("Wrong property : "+property);
	}
	
    /**
     * The caller supplies a statement prepared from the single-record select. The result set is
     * closed here, but the statement is left to the caller.
     */
    public void loadInfo(PreparedStatement stmt, POSplitCriterionType posplitcriteriontype) throws Exception
    {
        int index = 1;
        ResultSet rs = null;
        try
        {
            stmt.setLong(1, posplitcriteriontype.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) //no data was found
            {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            else
            {
                // Column 1 is the id already on the object, so reading starts at column 2.
                index = 2;
                posplitcriteriontype.setItemtype(rs.getInt(index++));
                posplitcriteriontype.setCode(rs.getString(index++));
                posplitcriteriontype.setFactorydescription(rs.getString(index++));
                posplitcriteriontype.setActive("Y".equals(rs.getString(index++)));
                posplitcriteriontype.setSystemUserID(rs.getLong(index++));
                posplitcriteriontype.setTimestamp(rs.getTimestamp(index++));

                posplitcriteriontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(posplitcriteriontype.getID()));// loads description attribute                
            }
        }
        finally
        {
        	if(rs != null)
        		rs.close();
        }	
    } //end loadInfo

    /**
     * This method handles both create and store operation.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
        long id = 0L;
        int index = 1;
        POSplitCriterionType posplitcriteriontype = (POSplitCriterionType) po;

        if (createOperation)
        {
            try
            {
                id = getTableNextID(Transaction.getConnection(), "POSPLITCRITERIONTYPE");
            }
            catch(Exception ex)
            {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            posplitcriteriontype.setID(id);
            // The new id is set on the object before the insert, so the descriptions stored
            // afterwards use it.
            stmt.setLong(1, posplitcriteriontype.getID());
            index++;
        }

        stmt.setInt(index++, posplitcriteriontype.getItemtype());
        stmt.setString(index++, posplitcriteriontype.getCode());
        stmt.setString(index++, posplitcriteriontype.getFactorydescription());
        // Active is stored as "Y" or "N". Loading treats anything other than "Y" as inactive.
        stmt.setString(index++, posplitcriteriontype.isActive() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) //UPDATE only
            stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        pdDescriptionObject.storeDescriptions(posplitcriteriontype.getID(), sysUserID, posplitcriteriontype.getAllDescriptions());
        // For an update, this returns 0 rather than the object's id.
        return id;
    } //end createOrStore

    /**
     * Method to add the POSplitCriterionType into the Database
     *
     * @param po the POSplitCriterionType to create
     * @return id of the created PO.
     */
    public long create(PreparedStatement stmt, POSplitCriterionType po, long sysUserID) throws Exception
    {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Method to store the POSplitCriterionType into the Database
     *
     * @param po the POSplitCriterionType for which store operation is to be performed
     */
    public void store(PreparedStatement stmt, POSplitCriterionType po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * This method returns the SQL string to be used to
     * load a SplitCriterionType
     */
    private static String getSQLSelectOneRecord()
    {
        return
        " select POSPLITCRITERIONTYPE_ID," +
        " ITEMTYPE," +
        " CODE," +
        " FACTORYDESCRIPTION," +
        " ACTIVE," +
        " SYSTEMUSER_ID," +
        " TIMESTAMP " +
        " from POSPLITCRITERIONTYPE " +
        " where POSPLITCRITERIONTYPE_ID = ? ";
    }

    /**
     * This method returns the SQL string that is
     * to be used for the creation of this
     * object on the database
     */
    private static String getSQLInsert()
    {
        return
        " insert into POSPLITCRITERIONTYPE " +
        " (POSPLITCRITERIONTYPE_ID, ITEMTYPE, CODE, FACTORYDESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP ) " +
        " values ( " +
        getParams(7) +
        " )";
    }

    /**
     * This method returns the SQL string needed for the
     * store operation for an object
     */
    private static String getSQLUpdate()
    {
        return
        " update POSPLITCRITERIONTYPE " +
        " set " +
        " ITEMTYPE = ?, " +
        "CODE = ?, " +
        "FACTORYDESCRIPTION = ?, " +
        "ACTIVE = ?, " +
        "SYSTEMUSER_ID = ?, " +
        "TIMESTAMP = ? " +
        " where POSPLITCRITERIONTYPE_ID = ? ";
    }

    /**
     * This method returns the SQL string required
     * to delete an object.
     */
    private static String getSQLDelete()
    {
        return
        " delete from POSPLITCRITERIONTYPE " +
        "where POSPLITCRITERIONTYPE_ID = ? ";
    }

    /**
     * This private method returns the SQL string required
     * to perform a locking operation on the table
     * that stores this object
     */
    private static String getLockAndGetUpdateInfo()
    {
        // "for update" locks the row until the transaction ends. The user and timestamp it returns
        // can be compared before a store.
        return " select SYSTEMUSER_ID, TIMESTAMP from POSPLITCRITERIONTYPE where POSPLITCRITERIONTYPE_ID = ? for update ";
    }
}
