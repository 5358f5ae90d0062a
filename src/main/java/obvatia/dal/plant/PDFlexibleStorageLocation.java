/*
 * Stores flexible storage locations in FLEXIBLESTORAGELOCATION as children of a plant department
 * and reads them back through several filtered queries. Every select returns the same eight
 * columns in the same order, so each reader takes the id from column 1 and passes the rest to
 * readDataIntoObject from column 2. Most readers then call loadDetails to attach the location's
 * flexible storage. create and store bind values in the column order of the insert and update
 * strings given to the base constructor. Each method uses the connection from
 * Transaction.getConnection, closes its own result set and statement but not the connection, and
 * passes failures to ExceptionHandlerServer.handle.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.FlexibleStorage;
import obvatia.bl.plant.FlexibleStorageCleanroomBatch;
import obvatia.bl.plant.FlexibleStorageLocation;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered with Spring as a repository bean; all queries use the shared transactional connection
 * rather than holding their own.
 */
@Repository
public final class PDFlexibleStorageLocation extends PDPOChild<FlexibleStorageLocation> implements IPDFlexibleStorageLocation
{
	/**
	 * Count of columns written by the insert; it matches the eight columns in every select and the
	 * eight values createOrStore binds on create.
	 */
	public static final int NO_OF_COLUMNS=8;
	
	public PDFlexibleStorageLocation()
	{
		// The three statements are built once here and handed to PDPOChild, and LOAD gets the
		// single-record select keyed by id.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	    LOAD = getSQLSelectOneRecord();
	}    
	
	/**
	 * Returns every location whose PLANTDEPARTMENT_ID equals parentID. loadDetails runs one extra
	 * query per row, so a department with 20 locations costs 21 queries.
	 */
	@Override
	public ArrayList<FlexibleStorageLocation> loadAll(long parentID) throws ServerArchipelException
	{
		Connection con=Transaction.getConnection();
		PreparedStatement stmtLoadAll=null;
		ResultSet rs=null;
		ArrayList<FlexibleStorageLocation> al=new ArrayList<FlexibleStorageLocation>();
		try
		{
		    String loadAll = getSQLSelectAll();
		    stmtLoadAll=con.prepareStatement(loadAll);
		    stmtLoadAll.setLong(1,parentID);
		    rs=stmtLoadAll.executeQuery();
		    while (rs.next() )
		    {
		    	int index=1;
		    	// Column 1 is the id, so after index++ readDataIntoObject starts reading at column
		    	// 2.
		    	FlexibleStorageLocation flexiblestoragelocation=new FlexibleStorageLocation(rs.getLong(index++));
		    	readDataIntoObject(rs, flexiblestoragelocation, index);
			    loadDetails(flexiblestoragelocation);
			    
			    al.add(flexiblestoragelocation);	
		    }
		}
		catch (Exception e)
		{
		    ExceptionHandlerServer.handle(e);
		}
		finally
		{
		    DbUtils.close(rs, stmtLoadAll);
		}
		
		return al;
	}
	
	/**
	 * genericLoadAll fetches the FlexibleStorage records whose parent is this location's id. Only
	 * the first is attached; if there are none, the object's flexible storage is left as it was
	 * rather than cleared.
	 */
	@Override
	public void loadDetails(FlexibleStorageLocation po)throws ServerArchipelException 
	{	
		List<FlexibleStorage> flexibleStorage=genericLoadAll(po.getID(), FlexibleStorage.class);
		if(!flexibleStorage.isEmpty()) po.setFlexibleStorage(flexibleStorage.get(0));

	}
	
	/**
	 * Fills an object that already carries its ID; the row's id column is not read again.
	 */
	@Override
	public void load(FlexibleStorageLocation flexiblestoragelocation) throws ServerArchipelException
    {
	
	    int index=1;
	    
	    Connection con=Transaction.getConnection();
	    PreparedStatement stmt=null;
		ResultSet rs=null;
	
	    try 
	    {
	        String sqlStatement = getSQLSelectOneRecord();
	
	        stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1,flexiblestoragelocation.getID());
	
	        rs=stmt.executeQuery();
	        // No matching row is reported as an SQLException whose vendor code is
	        // ExceptionHandlerServer.NO_DATA_FOUND.
	        if (! rs.next() ) throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
	
	        // Column 1 holds the id the object already has, so reading starts at column 2.
	        index=2;
	        readDataIntoObject(rs,flexiblestoragelocation, index);
	        loadDetails(flexiblestoragelocation);
	
	    } catch (Exception e)
	    {
	    	ExceptionHandlerServer.handle(e);
	    } finally 
		{
			DbUtils.close(rs, stmt);
		}
	    
	
    }
    
	/**
	 * Binds the shared parameter list for both insert and update. On create it draws a new id,
	 * stores it on the object, and binds it as parameter 1, so the values fill 1 to 8: id, parent,
	 * section, location, active, unique id, user, timestamp. On store the same values fill 1 to 7
	 * and the id goes last as parameter 8 for the WHERE clause. It returns the new id on create
	 * and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, FlexibleStorageLocation flexiblestoragelocation, long sysUserID, boolean createOperation) throws SQLException 
	{
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID("FLEXIBLESTORAGELOCATION");
			} catch (Exception ex) {
				// Any failure while drawing the next id surfaces as an SQLException carrying only
				// the localized message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			flexiblestoragelocation.setID(id);
			stmt.setLong(index++, flexiblestoragelocation.getID());
		}

		stmt.setLong(index++, parentID);
		stmt.setString(index++, flexiblestoragelocation.getSection());
		stmt.setString(index++, flexiblestoragelocation.getLocation());
		// Active is stored as "Y" or "N"; readDataIntoObject maps only "Y" back to true.
		stmt.setString(index++, flexiblestoragelocation.isActive() ? "Y" : "N");
		stmt.setString(index++, flexiblestoragelocation.getUniqueID());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's local clock at write time, not a value taken from the
		// object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, flexiblestoragelocation.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that matches no row is reported as NO_DATA_FOUND; the row count of an insert
		// is not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentID, FlexibleStorageLocation flexiblestoragelocation, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, parentID, flexiblestoragelocation,sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, long parentID, FlexibleStorageLocation flexiblestoragelocation, long sysUserID) throws SQLException
	{
		    createOrStore(stmt, parentID, flexiblestoragelocation, sysUserID, false);
	    
	}
	
    /**
     * The parent is the location's plant department, so that department must be set before this is
     * called.
     */
    @Override
    public long getParentID(PersistentObject po)
    {
        FlexibleStorageLocation flexiblestoragelocation=(FlexibleStorageLocation)po;
        return flexiblestoragelocation.getPlantDepartment().getID();
    }	
    
    /**
     * Builds a localized message of the form label, section, location, suffix; for example,
     * section "A" and location "12" give the label, then " A 12 ", then the cannot-be-saved text.
     */
    @Override
    public String getErrorMessage(PersistentObject po)
    {
        FlexibleStorageLocation flexiblestoragelocation=(FlexibleStorageLocation)po;

        return getResourceBundle().getString("flexible_Storage_Location")+" "+flexiblestoragelocation.getSection()+" "+flexiblestoragelocation.getLocation()+" "+getResourceBundle().getString("cannot_be_saved_1");
    }	
    
    /**
     * Selects all locations of one plant department; used by loadAll.
     */
    private static String getSQLSelectAll()
    {
	return  
				" select FLEXIBLESTORAGELOCATION_ID, "+
				"PLANTDEPARTMENT_ID, "+
				"SECTION, "+
				"LOCATION, "+
				"ACTIVE, "+
				"UNIQUEID, "+
				"SYSTEMUSER_ID, "+
				"TIMESTAMP "+ 
				" from FLEXIBLESTORAGELOCATION "+ 
				" where PLANTDEPARTMENT_ID = ? ";  
    }   
    
    /**
     * The always-true "0 = 0" lets getCollection append " AND " conditions without checking
     * whether a WHERE clause already exists. The FSL alias matches the column names returned by
     * getDBColumnByProperty.
     */
    private static String getSQLSelectForCollection()
    {
	return  
				" select FSL.FLEXIBLESTORAGELOCATION_ID,\r\n" + 
				"       FSL.PLANTDEPARTMENT_ID,\r\n" + 
				"       FSL.SECTION,\r\n" + 
				"       FSL.LOCATION,\r\n" + 
				"       FSL.ACTIVE,\r\n" + 
				"       FSL.UNIQUEID,\r\n" + 
				"       FSL.SYSTEMUSER_ID,\r\n" + 
				"       FSL.timestamp\r\n" + 
				"  from FLEXIBLESTORAGELOCATION FSL " + 
				" where 0 = 0 ";  
    }  
    
    private static String getSQLSelectOneRecord()
    {
	return  
				" select FLEXIBLESTORAGELOCATION_ID, "+
				"PLANTDEPARTMENT_ID, "+
				"SECTION, "+
				"LOCATION, "+
				"ACTIVE, "+
				"UNIQUEID, "+
				"SYSTEMUSER_ID, "+
				"TIMESTAMP "+ 
				" from FLEXIBLESTORAGELOCATION "+ 
				" where FLEXIBLESTORAGELOCATION_ID = ? "; 
    }
    
    /**
     * getParams(NO_OF_COLUMNS) supplies the value list; the column order here fixes the bind order
     * used by createOrStore on create.
     */
    private static String getSQLInsert()
    {
	return  
				" insert into FLEXIBLESTORAGELOCATION "+ 
				" (FLEXIBLESTORAGELOCATION_ID, "+
				"PLANTDEPARTMENT_ID, "+
				"SECTION, "+
				"LOCATION, "+
				"ACTIVE, "+
				"UNIQUEID, "+
				"SYSTEMUSER_ID, "+
				"TIMESTAMP "+ 
				") " +
				" values ( "+getParams(NO_OF_COLUMNS)+" )";
    }
    
    /**
     * The id placeholder comes last, after the seven SET values, which is why createOrStore binds
     * the id after the timestamp on store.
     */
    private static String getSQLUpdate()
    {
	return  
				" update FLEXIBLESTORAGELOCATION "+ 
				" set  PLANTDEPARTMENT_ID = ?, "+
				"SECTION = ?, "+
				"LOCATION = ?, "+
				"ACTIVE = ?, "+
				"UNIQUEID = ?, "+
				"SYSTEMUSER_ID = ?, "+
				"TIMESTAMP = ? "+ 
				" where FLEXIBLESTORAGELOCATION_ID = ? ";
    } 
    
    private static String getSQLDelete()
    {
	return " delete from FLEXIBLESTORAGELOCATION where FLEXIBLESTORAGELOCATION_ID = ? ";
    }	
    
    /**
     * Reports whether the plant department has at least one location; only the first row is
     * examined.
     */
    @Override
    public boolean existsFlexStorageLocationForPlantDep(long plantDepID) throws ServerArchipelException
	{
		String sqlStatement = "select 1 from FLEXIBLESTORAGELOCATION FSL where FSL.PLANTDEPARTMENT_ID = ? ";
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			stmt=con.prepareStatement(sqlStatement);
			stmt.setLong(1,plantDepID);
	        rs=stmt.executeQuery();

			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}
	      finally {
			DbUtils.close(rs, stmt);
		}
	}
    
    /**
     * Reads seven consecutive columns starting at index and returns the next unread index, so
     * callers with extra columns can continue from there. For example, starting at 2 it reads
     * columns 2 to 8 and returns 9. The plant department is set as a new PlantDepartment holding
     * only its id.
     */
    @Override
    public int readDataIntoObject(ResultSet rs, FlexibleStorageLocation flexibleStorageLocation, int index) throws SQLException 
    {
    		        
    	flexibleStorageLocation.setPlantDepartment(new PlantDepartment(rs.getLong(index++)));
    	flexibleStorageLocation.setSection(rs.getString(index++));
    	flexibleStorageLocation.setLocation(rs.getString(index++));
    	flexibleStorageLocation.setActive("Y".equals(rs.getString(index++)));
    	flexibleStorageLocation.setUniqueID(rs.getString(index++));
    	flexibleStorageLocation.setSystemUserID(rs.getLong(index++));
    	flexibleStorageLocation.setTimestamp(rs.getTimestamp(index++));
    	
    	return index;
    }
    
    /**
     * Runs the base select with conditions from sc appended. Unlike the other readers, it does not
     * call loadDetails, so the returned locations have no flexible storage attached.
     */
    @Override
    public ArrayList<FlexibleStorageLocation> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
	    Connection con=Transaction.getConnection();
	    PreparedStatement stmt=null;
	    ResultSet rs=null;
	    ArrayList<FlexibleStorageLocation> al=new ArrayList<FlexibleStorageLocation>();
	    
	    try 
	    {
            String sqlStatement = getSQLSelectForCollection();

            // IS_NOT_USED is a flag, not a column; getDBColumnByProperty has no mapping for it, so
            // it is removed from sc before getSQLWhere runs. This changes the caller's criteria
            // object. Its value is unboxed as a Boolean, so it must be a non-null Boolean.
            SelectionCriteria.ConditionObject cond = sc.getConditionForField("IS_NOT_USED");
            boolean shouldNotExist = false;
            if (cond != null) {
                shouldNotExist = (Boolean) cond.value;
                sc.removeCondition(cond);
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            if (shouldNotExist) {
                // only locations that no flexible storage refers to
                sqlStatement += " and not exists\r\n" +
                        " (select 1\r\n" +
                        "          from FLEXIBLESTORAGE FS2\r\n" +
                        "         where FS2.FLEXIBLESTORAGELOCATION_ID = FSL.FLEXIBLESTORAGELOCATION_ID) ";
            }
	
	        stmt = con.prepareStatement(sqlStatement);

            // Variables are bound only when a WHERE fragment was produced; the NOT EXISTS clause
            // adds no placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
	
	        rs=stmt.executeQuery();
	        while(rs.next())
	        {		    
			    int index=1;
			    FlexibleStorageLocation fs=new FlexibleStorageLocation(rs.getLong(index++));
			    readDataIntoObject(rs, fs, index);
				
				al.add(fs);
	        }
	    } catch (Exception e)
	    {
	    	ExceptionHandlerServer.handle(e);
	    } finally 
	    {
            DbUtils.close(rs, stmt);
	    }   
	    return al;
    }
	
	/**
	 * Maps exactly four lowercase property names to aliased FSL columns; any other name, including
	 * one that differs only in case, throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		if("active".equals(property)) return "FSL.ACTIVE";
		if("plantdepartment_id".equals(property)) return "FSL.PLANTDEPARTMENT_ID";
		if("section".equals(property)) return "FSL.SECTION";
		if("location".equals(property)) return "FSL.LOCATION";
		else
		throw (new IllegalArgumentException("Wrong property : "+property));
	}
	
	/**
	 * Looks up a location by unique id within the session's current plant department, so the same
	 * unique id in another department is not found. A missing row raises NoDataFoundException with
	 * a localized message.
	 */
	@Override
	public FlexibleStorageLocation getFlexibleLocationForUniqueID(String uniqueId) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs=null;
		
		try
		{
		    int index = 1;
		    String sqlStatement = getSQLSelectForUniqueID();
		
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setString(index++, uniqueId);
		    stmt.setLong(index, getSession().getCurrentPlantDepartmentID());
		
		    rs=stmt.executeQuery();
		    if (! rs.next()) throw new NoDataFoundException(getResourceBundle().getString("NoFSLFound"), getResourceBundle().getString("NoFSLFound"));  
		
		    index=1;
		    FlexibleStorageLocation flexiblestoragelocation=new FlexibleStorageLocation(rs.getLong(index++));
		    readDataIntoObject(rs, flexiblestoragelocation, index);
		    loadDetails(flexiblestoragelocation);
		    return flexiblestoragelocation;
		}
		catch (Exception e)
		{
		    ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// Reached only when an exception was passed to the handler and the handler returned.
		return null;
	}

	/**
	 * Placeholders are bound as unique id first, then plant department.
	 */
	private String getSQLSelectForUniqueID()
	{
		return "select FSL.FLEXIBLESTORAGELOCATION_ID,\r\n" + 
				"       FSL.PLANTDEPARTMENT_ID,\r\n" + 
				"       FSL.SECTION,\r\n" + 
				"       FSL.LOCATION,\r\n" + 
				"       FSL.ACTIVE,\r\n" + 
				"       FSL.UNIQUEID,\r\n" + 
				"       FSL.SYSTEMUSER_ID,\r\n" + 
				"       FSL.TIMESTAMP\r\n" + 
				"  from FLEXIBLESTORAGELOCATION FSL " + 
				" where FSL.UNIQUEID = ? and FSL.PLANTDEPARTMENT_ID = ? ";
	}
	
	/**
	 * Passing -1 skips the distribution-point filter, because the optional clause is added only
	 * for ids greater than 0.
	 */
	@Override
	public List<FlexibleStorageLocation> getFlexibleStorageForCleanroomBatch(long cleanroomBatchID, long plantDeptID) throws ServerArchipelException
	{
		return getCollectionForCleanroomBatchAndDistribPoint(cleanroomBatchID, plantDeptID, -1);
	}

	/**
	 * Finds locations in the plant department whose flexible storage's distribution point is
	 * linked to a customer row of the cleanroom batch. DISTINCT collapses a location that matches
	 * through several storages or customer rows into one row.
	 */
	@Override
	public List<FlexibleStorageLocation> getCollectionForCleanroomBatchAndDistribPoint(long cleanroomBatchID, long plantDeptID, long distribPointID) throws ServerArchipelException {
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		
		List<FlexibleStorageLocation> list = new ArrayList<FlexibleStorageLocation>();
		try
		{
			String sqlStmt =  "select distinct FSL.FLEXIBLESTORAGELOCATION_ID, \r\n" + 
							  "       FSL.PLANTDEPARTMENT_ID, \r\n" + 
							  "        FSL.SECTION, \r\n" + 
							  "        FSL.LOCATION, \r\n" + 
							  "        FSL.ACTIVE, \r\n" + 
							  "        FSL.UNIQUEID, \r\n" + 
							  "        FSL.SYSTEMUSER_ID, \r\n" + 
							  "        FSL.TIMESTAMP \r\n" + 
							  "   from FLEXIBLESTORAGELOCATION FSL \r\n" + 
							  "  join FLEXIBLESTORAGE FS \r\n" + 
							  "    on FSL.FLEXIBLESTORAGELOCATION_ID = FS.FLEXIBLESTORAGELOCATION_ID \r\n" + 
							  (distribPointID > 0 ? " and FS.DISTRIBUTIONPOINT_ID = ? \r\n" : "") +
							  "  join CLEANROOMBATCHCUSTOMER CBC \r\n" + 
							  "    on FS.DISTRIBUTIONPOINT_ID = CBC.DISTRIBUTIONPOINT_LINK_ID \r\n" + 
							  " where FSL.PLANTDEPARTMENT_ID = ? \r\n" + 
							  "    and CBC.CLEANROOMBATCH_ID = ? \r\n";
			stmt=con.prepareStatement(sqlStmt);
			
			int index = 1;

			// The optional filter sits in the first join, so its placeholder comes first. With
			// distribPointID 5, the bind order is 5, plant department, batch; with 0, only plant
			// department and batch are bound, at 1 and 2.
			if(distribPointID > 0) stmt.setLong(index++, distribPointID);
			stmt.setLong(index++, plantDeptID);
			stmt.setLong(index, cleanroomBatchID);
			
			rs=stmt.executeQuery();
			while(rs.next())
			{
				index = 1;
				FlexibleStorageLocation flexiblestoragelocation=new FlexibleStorageLocation(rs.getLong(index++));
				readDataIntoObject(rs, flexiblestoragelocation, index);
		    	loadDetails(flexiblestoragelocation);
		    	
		    	list.add(flexiblestoragelocation);
			}
		}
		catch(Exception sqle)
		{
			ExceptionHandlerServer.handle(sqle);
			
			// Any failure yields an empty list, so callers cannot tell an error from no match by
			// the result alone.
			return Collections.emptyList();
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
		
		return list;		
	}
	
	/**
	 * Uses the session's current plant department. There is no DISTINCT, so a location linked to
	 * the distribution point through several flexible storages appears once per link.
	 */
	@Override
	public List<FlexibleStorageLocation> getCollectionForDistribPoint(long distribPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<FlexibleStorageLocation> list = new ArrayList<FlexibleStorageLocation>();
		try {
			String sqlStmt = "select FSL.FLEXIBLESTORAGELOCATION_ID, \r\n" + 
					         "       FSL.PLANTDEPARTMENT_ID, \r\n" + 
					         "       FSL.SECTION, \r\n" + 
					         "       FSL.LOCATION, \r\n" + 
					         "       FSL.ACTIVE, \r\n" + 
					         "       FSL.UNIQUEID, \r\n" + 
					         "       FSL.SYSTEMUSER_ID, \r\n" + 
					         "       FSL.TIMESTAMP \r\n" + 
					         "  from FLEXIBLESTORAGELOCATION FSL \r\n" + 
					         "  join FLEXIBLESTORAGE FS \r\n" + 
					         "    on FSL.FLEXIBLESTORAGELOCATION_ID = FS.FLEXIBLESTORAGELOCATION_ID \r\n" + 
					         " and FS.DISTRIBUTIONPOINT_ID = ? \r\n" + 
					         " where FSL.PLANTDEPARTMENT_ID = ?";
			stmt = con.prepareStatement(sqlStmt);

			int index = 1;
			// The distribution point placeholder is in the join condition, which precedes the
			// WHERE clause, so it is bound first.
			stmt.setLong(index++, distribPointID);
			stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				FlexibleStorageLocation flexiblestoragelocation = new FlexibleStorageLocation(rs.getLong(index++));
				readDataIntoObject(rs, flexiblestoragelocation, index);
				loadDetails(flexiblestoragelocation);

				list.add(flexiblestoragelocation);
			}
		} catch (Exception sqle) {
			ExceptionHandlerServer.handle(sqle);

			return Collections.emptyList();
		} finally {
			DbUtils.close(rs, stmt);
		}

		return list;
	}

	/**
	 * Delegates to getFSLForDistribPointAndPlantDep, which loads full objects and their details
	 * just to test whether any exist.
	 */
	@Override
	public boolean existsFSLForDistribPointAndPlantDep(long distribPointID) throws ServerArchipelException
	{
		List<FlexibleStorageLocation> list = getFSLForDistribPointAndPlantDep(distribPointID);

		return list != null && !list.isEmpty();
	}

	/**
	 * Returns locations for the batch, each paired with the delivery date and status of a customer
	 * row for the location's distribution point. The CBC2 subquery finds the earliest delivery
	 * date per distribution point within the batch, and the join keeps only customer rows on that
	 * date. Several rows sharing that earliest date produce one result each.
	 */
	@Override
	public List<FlexibleStorageCleanroomBatch> getFlexibleStorageCleanroomBatch(long cleanroomBatchID,
			long plantDeptID) throws ServerArchipelException {
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;

		List<FlexibleStorageCleanroomBatch> list = new ArrayList<FlexibleStorageCleanroomBatch>();
		try
		{
			String sqlStmt =  "select FSL.FLEXIBLESTORAGELOCATION_ID,\r\n" + 
							  "       FSL.PLANTDEPARTMENT_ID,\r\n" + 
							  "       FSL.SECTION,\r\n" + 
							  "       FSL.LOCATION,\r\n" + 
							  "       FSL.ACTIVE,\r\n" + 
							  "       FSL.UNIQUEID,\r\n" + 
							  "       FSL.SYSTEMUSER_ID,\r\n" + 
							  "       FSL.TIMESTAMP,\r\n" + 
							  "       CBC.DELIVERYDATE,\r\n" + 
							  "       CBC.CRBCUSTOMERSTATUS\r\n" + 
							  "  from FLEXIBLESTORAGELOCATION FSL\r\n" + 
							  "  join FLEXIBLESTORAGE FS\r\n" + 
							  "    on FSL.FLEXIBLESTORAGELOCATION_ID = FS.FLEXIBLESTORAGELOCATION_ID\r\n" + 
							  "  join CLEANROOMBATCHCUSTOMER CBC\r\n" + 
							  "    on FS.DISTRIBUTIONPOINT_ID = CBC.DISTRIBUTIONPOINT_LINK_ID\r\n" + 
							  "  join (select DISTRIBUTIONPOINT_LINK_ID, min(DELIVERYDATE) DELIVERYDATE\r\n" + 
							  "          from CLEANROOMBATCHCUSTOMER\r\n" + 
							  "         where CLEANROOMBATCH_ID = ? \r\n" + 
							  "         group by DISTRIBUTIONPOINT_LINK_ID) CBC2\r\n" + 
							  "    on CBC.DISTRIBUTIONPOINT_LINK_ID = CBC2.DISTRIBUTIONPOINT_LINK_ID\r\n" + 
							  "   and CBC.DELIVERYDATE = CBC2.DELIVERYDATE\r\n" + 
							  " where FSL.PLANTDEPARTMENT_ID = ? \r\n" + 
							  "   and CBC.CLEANROOMBATCH_ID = ? ";
			stmt=con.prepareStatement(sqlStmt);
			int idx = 1;

			// The batch id is bound twice: first for the subquery placeholder, then for the outer
			// WHERE after the plant department.
			stmt.setLong(idx++, cleanroomBatchID);
			stmt.setLong(idx++, plantDeptID);
			stmt.setLong(idx++, cleanroomBatchID);
			
			rs=stmt.executeQuery();
			while(rs.next())
			{
				int index = 1;
				FlexibleStorageCleanroomBatch flexibleStorageCleanroomBatch=new FlexibleStorageCleanroomBatch(rs.getLong(index++));
				// The index returned by readDataIntoObject, 9 after starting at 2, points at the
				// two extra customer columns.
				index = readDataIntoObject(rs, flexibleStorageCleanroomBatch, index);
		    	loadDetails(flexibleStorageCleanroomBatch);
		    	
		    	CleanroomBatchCustomer cleanroomBatchCustomer = new CleanroomBatchCustomer();
		    	// Delivery date and status come from columns 9 and 10; only these two fields of
		    	// the customer object are filled.
		    	cleanroomBatchCustomer.setDeliveryDate(rs.getDate(index++));
		    	cleanroomBatchCustomer.setCrbCustomerStatus(rs.getInt(index++));
		    	flexibleStorageCleanroomBatch.setCleanroomBatchCustomer(cleanroomBatchCustomer);
		    	
		    	list.add(flexibleStorageCleanroomBatch);
			}
		}
		catch(Exception sqle)
		{
			ExceptionHandlerServer.handle(sqle);
			
			return Collections.emptyList();
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
		
		return list;
	}
	
	/**
	 * Same join as getCollectionForDistribPoint, but with the distribution-point filter in the
	 * WHERE clause; for an inner join this selects the same rows. The binds follow the WHERE
	 * order: session plant department first, then distribution point.
	 */
	@Override
	public List<FlexibleStorageLocation> getFSLForDistribPointAndPlantDep(long distribPointID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs=null;
		
		List<FlexibleStorageLocation> list = new ArrayList<FlexibleStorageLocation>();
		try
		{
			String sqlStmt = "select FSL.FLEXIBLESTORAGELOCATION_ID, \r\n" + 
							 "       FSL.PLANTDEPARTMENT_ID, \r\n" + 
							 "       FSL.SECTION, \r\n" + 
							 "       FSL.LOCATION, \r\n" + 
							 "       FSL.ACTIVE, \r\n" + 
							 "       FSL.UNIQUEID, \r\n" + 
							 "       FSL.SYSTEMUSER_ID, \r\n" + 
							 "       FSL.TIMESTAMP \r\n" + 
							 "  from FLEXIBLESTORAGELOCATION FSL\r\n" + 
							 "  join FLEXIBLESTORAGE FS\r\n" + 
							 "    on FSL.FLEXIBLESTORAGELOCATION_ID = FS.FLEXIBLESTORAGELOCATION_ID\r\n" + 
							 " where FSL.PLANTDEPARTMENT_ID = ? \r\n" + 
							 "   and FS.DISTRIBUTIONPOINT_ID = ? ";
			stmt=con.prepareStatement(sqlStmt);
			
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			stmt.setLong(index++, distribPointID);
			
			rs=stmt.executeQuery();
			while(rs.next())
			{
				index = 1;
				FlexibleStorageLocation flexiblestoragelocation=new FlexibleStorageLocation(rs.getLong(index++));
				readDataIntoObject(rs, flexiblestoragelocation, index);
		    	loadDetails(flexiblestoragelocation);
		    	
		    	list.add(flexiblestoragelocation);
			}
		}
		catch(Exception sqle)
		{
			ExceptionHandlerServer.handle(sqle);
			
			return Collections.emptyList();
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
		
		return list;
	}
}
