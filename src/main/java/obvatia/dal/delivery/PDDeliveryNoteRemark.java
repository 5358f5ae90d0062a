/*
 * Reads and writes DELIVERYNOTEREMARK rows, which tie a plant to a validity window running from
 * DATEACTIVE to DATEINACTIVE, together with each remark's descriptions, which are kept through the
 * description helper. The constructor fills the inherited statement fields. loadInfo, create and
 * store then bind parameters by position into the statement they receive, so their binding order
 * must match those SQL strings. Spring calls initialize after construction, so the description
 * helper is set up before descriptions are read or written. The non-CRUD queries open their own
 * statements on the transaction's connection to check or shorten the validity windows of remarks
 * within one plant.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryNoteRemark extends PersistenceDelegate<DeliveryNoteRemark> implements IPDDeliveryNoteRemark
{
    /**
     * Shared helper that loads and stores a remark's descriptions, keyed by the remark ID; it is
     * initialised once in initialize.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;
				
	@Autowired
	public PDDeliveryNoteRemark(DescriptionObjectPDHelper pdDescriptionObject)
	{
		super();
		this.pdDescriptionObject = pdDescriptionObject;
		// The placeholder order of each string set here must match the positional binding in
		// loadInfo and createOrStore.
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();		
	}
	
	@PostConstruct
	public void initialize()
	{
		// Runs after injection, so the helper is ready before any descriptions are loaded or
		// stored.
		pdDescriptionObject.initialize("DELIVERYNOTEREMARK_DESC");
	}		

	//findAll operation
	public ArrayList<DeliveryNoteRemark> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryNoteRemark> al = null;
        try
        {
            // The base query ends in where 0=0, so any criteria clause can simply be appended with
            // AND.
            String sqlStatement = getSQLSelectAll();
        	//check the selection criteria and modify the SQL statement;
        	String sqlWhere = getSQLWhere(sc);
        	if (sqlWhere != null)
        	{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        	}
			stmt = con.prepareStatement(sqlStatement);
        	// Binding happens only when a clause was added; without one the statement has no
        	// placeholders.
        	if (sqlWhere != null)
        	{
				//bind the variables
        		doBindVariables(stmt, sc);        		
        	}
			rs = stmt.executeQuery();
			// The fetch size is only an initial capacity hint; the list still grows with every row
			// read.
			al = new ArrayList<DeliveryNoteRemark>(rs.getFetchSize());
			while (rs.next())
			{
                long id = rs.getLong(1);
                // Column 1 is the ID, so the fields are read from column 2 onward: plant, active
                // date, inactive date, user, timestamp.
                int index = 1;
                index++;
                DeliveryNoteRemark deliverynoteremark = new DeliveryNoteRemark(id);
                deliverynoteremark.setPlant(new Plant(rs.getLong(index++)));
                deliverynoteremark.setDateActive(rs.getDate(index++));
                deliverynoteremark.setDateInactive(rs.getDate(index++));
                deliverynoteremark.setSystemUserID(rs.getLong(index++));
                deliverynoteremark.setTimestamp(rs.getTimestamp(index++));
                // Descriptions come from the helper, not from this query, so each row costs
                // further lookups.
                deliverynoteremark.setAllDescriptions(pdDescriptionObject.loadDescriptions(deliverynoteremark.getID()));
                deliverynoteremark.setAllDescriptions(pdDescriptionObject.loadDescriptions(deliverynoteremark.getID()));
				al.add(deliverynoteremark);
			}
		}
		catch (Exception e)
		{
			// If the handler returns, the method returns the list built so far, or null if the
			// failure came before the query ran.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;					
	}
	
	//load operation
	public void loadInfo(PreparedStatement stmt, DeliveryNoteRemark deliveryNoteRemark) throws Exception
	{
		int index = 1;
		ResultSet rs = null;
		try
		{		
			// Expects the single-record select, whose only placeholder is the remark ID.
			stmt.setLong(1, deliveryNoteRemark.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException carrying the NO_DATA_FOUND code, for the
			// caller to handle.
			if (!rs.next())
			{
				//no data found
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Skips the ID column, which the object already holds.
			index = 2;
            deliveryNoteRemark.setPlant(new Plant(rs.getLong(index++)));
            deliveryNoteRemark.setDateActive(rs.getDate(index++));
            deliveryNoteRemark.setDateInactive(rs.getDate(index++));
            deliveryNoteRemark.setSystemUserID(rs.getLong(index++));
            deliveryNoteRemark.setTimestamp(rs.getTimestamp(index++));
            deliveryNoteRemark.setAllDescriptions(pdDescriptionObject.loadDescriptions(deliveryNoteRemark.getID()));			
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}
	
	//Create or Store operation
	public long createOrStore(PreparedStatement stmt, DeliveryNoteRemark deliveryNoteRemark, long sysUserID, boolean createOperation) throws Exception
	{
		// Returns the new ID on create and 0 on store.
		long id = 0;
		int index = 1;
		int rows;
		if (createOperation)
		{
			try
			{
				// On create, the ID is drawn from the table's next-ID source and written back to
				// the object, so the descriptions and the caller see it; any failure is replaced
				// by an SQLException with a localised message.
				id = getTableNextID(Transaction.getConnection(), "DELIVERYNOTEREMARK");
			}
			catch (Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}		
			deliveryNoteRemark.setID(id);
			stmt.setLong(1, deliveryNoteRemark.getID());
			// The insert has the ID as placeholder 1, so the shared fields start at 2; on update
			// they start at 1 and the ID goes last, at 6.
			index++;
		}
		stmt.setLong(index++, deliveryNoteRemark.getPlant().getID());
		stmt.setDate(index++, deliveryNoteRemark.getDateActive());
		stmt.setDate(index++, deliveryNoteRemark.getDateInactive());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the current server time, not the object's value.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
		{
			stmt.setLong(index++, deliveryNoteRemark.getID());
		}
		rows = stmt.executeUpdate();
		// Zero updated rows means the ID no longer exists and is reported as NO_DATA_FOUND, so
		// descriptions are stored only after a successful update; the insert count is not checked.
		if (!createOperation && rows == 0)
		{
			//no data updated
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		//now store the descriptions
		pdDescriptionObject.storeDescriptions(deliveryNoteRemark.getID(), sysUserID, deliveryNoteRemark.getAllDescriptions());
		return id;
	}
	
	public long create(PreparedStatement stmt, DeliveryNoteRemark deliveryNoteRemark, long sysUserID) throws Exception
	{
		return createOrStore(stmt, deliveryNoteRemark, sysUserID, true);
	}
	public void store(PreparedStatement stmt, DeliveryNoteRemark deliveryNoteRemark, long sysUserID) throws Exception
	{
		createOrStore(stmt, deliveryNoteRemark, sysUserID, false);
	}
					
	// QUERY STATEMENTS
	private static String getSQLSelectAll()
	{
		// The always-true 0=0 condition lets getCollection append AND clauses.
		return 
" select DELIVERYNOTEREMARK_ID, PLANT_ID, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP " +
" from DELIVERYNOTEREMARK " +
" where 0=0"
		;
	}
	private static String getSQLSelectOneRecord()
	{
		return 
" select DELIVERYNOTEREMARK_ID, PLANT_ID, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP " +
" from DELIVERYNOTEREMARK " +
" where DELIVERYNOTEREMARK_ID = ? "
		;
	}
	private static String getSQLInsert()
	{
		return
" insert into DELIVERYNOTEREMARK  (DELIVERYNOTEREMARK_ID, PLANT_ID, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP ) " +
" values ( " + getParams(6) + " )"
		;
	}
	private static String getSQLUpdate()
	{
		return
" update DELIVERYNOTEREMARK  set " +
" PLANT_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
" where DELIVERYNOTEREMARK_ID = ? "
		;
	}
	private static String getSQLDelete()
	{
		return
" delete from DELIVERYNOTEREMARK where DELIVERYNOTEREMARK_ID = ? "
		;
	}
	private static String getLockAndGetUpdateInfo()
	{
		// Reads the audit columns with for update, locking the row until the transaction ends.
		return
" select SYSTEMUSER_ID, TIMESTAMP from DELIVERYNOTEREMARK where DELIVERYNOTEREMARK_ID = ? for update " 
		;
	}

    public String getDBColumnByProperty(String property)
    {
		// Only plant is mapped; any other property throws IllegalArgumentException, and a null
		// property fails on equals.
		if (property.equals("plant"))
		{
			return "plant_id";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
    }

	// **************************************************************************
	// NON CRUD METHODS
	// **************************************************************************

	public boolean existsPackingNoteLinkedToDeliveryNoteRemark(long deliveryNoteRemarkID) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		try
		{
			con = Transaction.getConnection();
			sqlStatement = 
"select PN.PACKINGNOTE_ID " +
"  from PACKINGNOTE PN " +
" where PN.DELIVERYNOTEREMARK_ID = ?" 
			;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, deliveryNoteRemarkID);
			rs = stmt.executeQuery();
			// A single referencing packing note is enough; on an SQL error the handler is called
			// and false is returned if it comes back.
			if (!rs.next())
			{
				return false;
			}
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return true;
	}

	public void inactivateAllOtherDeliveryNoteRemarks(long plantID, Date newDateInactive, long dnrID) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		String sqlStatement;
		try
		{
			con = Transaction.getConnection();
			// Closes the windows of the plant's other remarks that would still be open at
			// newDateInactive: a row active on or before that day whose inactive date is the
			// maximum date or falls after that day gets newDateInactive as its end. With a new
			// date of day 10, a remark from day 3 to the max date, or from day 3 to day 20, is cut
			// to day 10. One ending on day 8 or starting on day 12 stays as it is. trunc drops the
			// time of day.
			sqlStatement = 
"update DELIVERYNOTEREMARK DNR " +
"   set DNR.DATEINACTIVE  = ?, " +
"       DNR.SYSTEMUSER_ID = ?, " +
"       DNR.TIMESTAMP     = ? " +
" where DNR.PLANT_ID = ? " +
"   and DNR.DELIVERYNOTEREMARK_ID <> ? " +
"\t\tand trunc(DNR.DATEACTIVE) <= ? " +
"   and (trunc(DNR.DATEINACTIVE) = ? or trunc(DNR.DATEINACTIVE) > ?)" 
			;
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setDate(idx++, newDateInactive);
			// The audit user comes from the session, not from a parameter.
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, plantID);
			// Excludes the remark being saved from its own inactivation.
			stmt.setLong(idx++, dnrID);
			// Placeholders 6 to 8 follow the where clause: the active-date limit, the max date for
			// open-ended remarks, then the strictly later inactive date.
			stmt.setDate(idx++, newDateInactive);
			stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
			stmt.setDate(idx++, newDateInactive);
			stmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	public boolean existsOverlappingDeliveryNoteRemark(long plantID, Date dateActive, Date dateInactive, long dnrID) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		try
		{
			con = Transaction.getConnection();
			// Looks for another remark of the plant that starts on or after dateActive and, when
			// dateInactive is given, no later than it; with dateInactive null, every later start
			// counts. Checking day 5 to day 9 finds a remark starting on day 7 but not one
			// starting on day 4.
			sqlStatement = 
"select 1 " +
"  from DELIVERYNOTEREMARK DNR " +
" where DNR.PLANT_ID = ? " +
        (dnrID > 0 ? " and DNR.DELIVERYNOTEREMARK_ID <> ? " : "") +
"\t\tand trunc(DNR.DATEACTIVE) >= ? "
+
		(dateInactive != null ? " and trunc(DNR.DATEACTIVE) <= ? " : "") 			
			;
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, plantID);
            // A dnrID of 0 or less drops the exclusion and shifts the later bind positions, so
            // these ifs must mirror the conditional SQL fragments.
            if (dnrID > 0)
            {
                stmt.setLong(idx++, dnrID);
            }
			stmt.setDate(idx++, dateActive);
			if (dateInactive != null)
			{
				stmt.setDate(idx++, dateInactive);
			}
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				return false;
			}
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return true;
	}

	public long getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(long plantID, Date deliveryDate) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		// 0 is returned when no remark covers the date, or when the query fails and the handler
		// returns.
		long id = 0; 
		try
		{
			con = Transaction.getConnection();
			// Both window bounds are inclusive. There is no order by, so if several remarks match,
			// the first row returned is used.
			sqlStatement = 
"select DNR.DELIVERYNOTEREMARK_ID " +
"  from DELIVERYNOTEREMARK DNR " +
" where DNR.PLANT_ID = ? "
+
"   and DNR.DATEACTIVE <= ? "
+
"   and DNR.DATEINACTIVE >= ? "
			;
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, plantID);
			stmt.setDate(idx++, deliveryDate);
			stmt.setDate(idx++, deliveryDate);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				id = rs.getLong(1);
			}
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return id;
	}
	
}
