package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * PDPlpcFixedWearers is the Persist Delegate specific to PLPCFIXEDWEARERS Table
 * @see PlpcFixedWearers
 * @see PDPOChild
 * @see IPDPlpcFixedWearers
 */
 
@Repository
public final class PDPlpcFixedWearers
    extends PDPOChild<PlpcFixedWearers>
    implements IPDPlpcFixedWearers
{
    /** Default constructor */
    public PDPlpcFixedWearers()
    {
        // The base class keeps the insert, update and delete statements. Their parameter order
        // must match the order in which createOrStore binds values.
        super( getSQLInsert(), getSQLUpdate(), getSQLDelete() );

        // LOAD holds the single-record select. It has no cost center code or description, unlike
        // the select used by loadAll.
        LOAD = getSQLSelectOneRecord();
    }

    /**
     * Load a list of framework objects of type PlpcFixedWearers, containing all records found
     * If no data is found, an empty ArrayList is returned
     * @param parentID ID to use as foreign key (PRODUCTLISTPERCUSTOMER_ID)
     * @return ArrayList - Loaded object list
     * @throws ServerArchipelException
     */
    public ArrayList<PlpcFixedWearers> loadAll( long parentID ) throws ServerArchipelException
    {
        final Connection con = 
            Transaction.getConnection();

        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<PlpcFixedWearers> al = null;

        try 
        {
            String loadAll = getSQLSelectAll();

            stmtLoadAll = con.prepareStatement( loadAll );

            stmtLoadAll.setLong( 1, parentID );

            rs = stmtLoadAll.executeQuery();

            // Created only after the query succeeds, so no rows gives an empty list. A failure
            // handled earlier leaves it null.
            al = new ArrayList<PlpcFixedWearers>();

            while( rs.next() )
            {
                long id = rs.getLong( 1 );
                int index = 1;

    			// Skips column 1, the ID that has already been read, so the following reads start
    			// at PRODUCTLISTPERCUSTOMER_ID.
    			index++;

                PlpcFixedWearers plpcfixedwearers =  
                    new PlpcFixedWearers( id );

                plpcfixedwearers.setProductListPerCustomer
                    ( new ProductListPerCustomer( rs.getLong( index++ ) ) );

                plpcfixedwearers.setCostCenter
                    ( new CostCenter( rs.getLong( index++ ) ) );

                plpcfixedwearers.setNrOfWearers( rs.getInt( index++ ) );

                plpcfixedwearers.setNrOfChanges( rs.getInt( index++ ) );
                

                // Code and description come from the joined COSTCENTER columns 6 and 7. Only
                // loadAll fills them this way; load reads the full cost center with genericLoad
                // instead.
                plpcfixedwearers.getCostCenter().setCode( rs.getString( index++ ) );
                plpcfixedwearers.getCostCenter().setDescription( rs.getString( index++ ) );

                // The dates start at column 8 here because the join adds two cost center columns
                // before them. The single-record select has no such columns, so the same fields
                // start at column 6 there.
                plpcfixedwearers.setStartDate( rs.getDate( index++ ) );

                plpcfixedwearers.setEndDate( rs.getDate( index++ ) );

                plpcfixedwearers.setSystemUserID( rs.getLong( index++ ) );

                plpcfixedwearers.setTimestamp( rs.getTimestamp( index++ ) );

                al.add( plpcfixedwearers );
            }
        } 
        catch( Exception e ) 
        {
            ExceptionHandlerServer.handle( e );
        } 
        finally 
        {
            try { DbUtils.close( rs ); if( stmtLoadAll != null ) stmtLoadAll.close(); }
            catch( Exception e ) { ExceptionHandlerServer.handle( e ); }
        }
        return al;
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#load(obvatia.bl.PersistentObjectChild)
     */
    public void load( PlpcFixedWearers plpcfixedwearers ) throws ServerArchipelException 
    {
        load( plpcfixedwearers, false );
    }

    /**
     * Load a PlpcFixedWearers object, including its cost center.
     * If no data is found, a no data found error is handled.
     * @param plpcfixedwearers the PlpcFixedWearers object to load
     * @param logNoDataFound not used by this implementation
     * @throws ServerArchipelException
     */
    public void load( PlpcFixedWearers plpcfixedwearers, boolean logNoDataFound ) throws ServerArchipelException
    {
        int index = 1;

        final Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try 
        {
            String sqlStatement = getSQLSelectOneRecord();

            stmt = con.prepareStatement( sqlStatement );

            stmt.setLong( index++, plpcfixedwearers.getID() );

			index++;

            rs = stmt.executeQuery();

            if( !rs.next() ) {
                // An empty result is raised as an SQLException with the NO_DATA_FOUND code so that
                // the exception handler processes it.
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
            }

			// Reading starts at column 2, the first column after the ID. The extra increments
			// above do not affect which columns are read.
			index = 2;

            plpcfixedwearers.setProductListPerCustomer
                ( new ProductListPerCustomer( rs.getLong( index++ ) ) );

            plpcfixedwearers.setCostCenter
                ( new CostCenter( rs.getLong( index++ ) ) );

            // Loads the full cost center record using the ID just read. The cost center must be
            // set before this call.
            genericLoad( plpcfixedwearers.getCostCenter() );

            plpcfixedwearers.setNrOfWearers( rs.getInt( index++ ) );

            plpcfixedwearers.setNrOfChanges( rs.getInt( index++ ) );

            plpcfixedwearers.setStartDate( rs.getDate( index++ ) );

            plpcfixedwearers.setEndDate( rs.getDate( index++ ) );

            plpcfixedwearers.setSystemUserID( rs.getLong( index++ ) );

            plpcfixedwearers.setTimestamp( rs.getTimestamp( index++ ) );
        } 
        catch( Exception e ) 
        {
            ExceptionHandlerServer.handle( e );
        } 
        finally 
        {
            try { DbUtils.close( rs, stmt ); }
            catch( Exception e ) { ExceptionHandlerServer.handle( e ); }
        }
    }

    /**
     * Method executes create or store operations 
     * Create operation implies that the PlpcFixedWearers object has been flagged as created
     * In this case the method will also set the new ID value to be used in the insert sql statement
     * @param stmt prepared statement used as a wrapper for the sqls (insert or update)
     * @param parentID ID of the parent ProductListPerCustomer
     * @param plpcfixedwearers PlpcFixedWearers object used to populate the prepared statement parameters 
     * @param sysUserID the id of the system user calling the method,
     * which will be stored in the db 
     * @param createOperation <i>true</i> if the operation is a create, otherwise <i>false</i>
     * @return newly generated id for an inserted PlpcFixedWearers object
     * @throws SQLException
     */
    public long createOrStore( 
        PreparedStatement stmt,
        long parentID,
        PlpcFixedWearers plpcfixedwearers, 
        long sysUserID, 
        boolean createOperation ) 
        throws SQLException
    {
        long id = 0L;
        int index = 1;

        // On create, a new ID is taken from the table sequence, stored on the object and bound
        // first, matching the ID column that leads the insert.
        if( createOperation ) 
        {
            try { id = getTableNextID( Transaction.getConnection(), "PLPCFIXEDWEARERS" ); } 
            catch( Exception ex ) 
            { throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) ); }

            plpcfixedwearers.setID( id );

            stmt.setLong( index++, plpcfixedwearers.getID() );
        }

        stmt.setLong( index++, parentID );

        // The cost center must be set, or this line fails with a NullPointerException.
        stmt.setLong( index++, plpcfixedwearers.getCostCenter().getID() );

        stmt.setInt( index++, plpcfixedwearers.getNrOfWearers() );

        stmt.setInt( index++, plpcfixedwearers.getNrOfChanges() );

        stmt.setDate( index++, plpcfixedwearers.getStartDate() );

        stmt.setDate( index++, plpcfixedwearers.getEndDate() );

        stmt.setLong( index++, sysUserID );

        // The stored timestamp is always the current server time, never the timestamp held by the
        // object.
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ));

        // On update, the ID is bound last to fill the WHERE parameter after the eight SET values.
        if( !createOperation ) 
            stmt.setLong( index++, plpcfixedwearers.getID() );

        int rows = stmt.executeUpdate();

        // An update that matches no row is reported as NO_DATA_FOUND. Insert row counts are not
        // checked.
        if( !createOperation && rows == 0 )
            throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

        // Store operations return 0; only a create returns a generated ID.
        return id;
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#create(java.sql.PreparedStatement, long, obvatia.bl.PersistentObjectChild, long)
     */
    public long create( 
        PreparedStatement stmt, 
        long parentID,
        PlpcFixedWearers plpcfixedwearers, 
        long sysUserID) 
        throws SQLException 
    {
        return createOrStore( stmt, parentID, plpcfixedwearers, sysUserID, true );
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#store(java.sql.PreparedStatement, long, obvatia.bl.PersistentObjectChild, long)
     */
    public void store( 
        PreparedStatement stmt, 
        long parentID,
        PlpcFixedWearers plpcfixedwearers, 
        long sysUserID ) 
        throws SQLException 
    {
        createOrStore( stmt, parentID, plpcfixedwearers, sysUserID, false );
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#getParentID(obvatia.bl.PersistentObjectChild)
     */
    public long getParentID( PersistentObject po )
    {
        PlpcFixedWearers plpcfixedwearers = ( PlpcFixedWearers )po;

        // Requires the ProductListPerCustomer to be set on the object.
        return plpcfixedwearers.getProductListPerCustomer().getID();
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#getErrorMessage(obvatia.bl.PersistentObjectChild)
     */
    public String getErrorMessage( PersistentObject po )
    {
        PlpcFixedWearers plpcfixedwearers = ( PlpcFixedWearers )po;

        return plpcfixedwearers.toString();
    }

    /**
     * Sql to load all records for a specified ProductListPerCustomer
     * @return sql as prepared statement
     */
    private static String getSQLSelectAll()
    {
        return
            " select PFW.PLPCFIXEDWEARERS_ID, PFW.PRODUCTLISTPERCUSTOMER_ID, " +
            "PFW.COSTCENTER_ID, PFW.NROFWEARERS, PFW.NROFCHANGES, CC.CODE, CC.DESCRIPTION, " +
            "PFW.STARTDATE, PFW.ENDDATE, PFW.SYSTEMUSER_ID, PFW.TIMESTAMP " +
            " from PLPCFIXEDWEARERS PFW, COSTCENTER CC " +
            " where PFW.COSTCENTER_ID = CC.COSTCENTER_ID AND PRODUCTLISTPERCUSTOMER_ID = ?";
    }

    /**
     * Sql to load one record 
     * @return sql as prepared statement
     */
    private static String getSQLSelectOneRecord()
    {
        return
            " select PFW.PLPCFIXEDWEARERS_ID, PFW.PRODUCTLISTPERCUSTOMER_ID, " +
            "PFW.COSTCENTER_ID, PFW.NROFWEARERS, PFW.NROFCHANGES, " +
            "PFW.STARTDATE, PFW.ENDDATE, PFW.SYSTEMUSER_ID, PFW.TIMESTAMP " +
            " from PLPCFIXEDWEARERS PFW " +
            " where PFW.PLPCFIXEDWEARERS_ID = ? ";
    }

    /**
     * Sql to commit changes to a non existing record
     * @return sql as prepared statement
     */
    private static String getSQLInsert()
    {
        return
            " insert into PLPCFIXEDWEARERS " +
            " (PLPCFIXEDWEARERS_ID, PRODUCTLISTPERCUSTOMER_ID, COSTCENTER_ID, "+
            "NROFWEARERS, NROFCHANGES, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP " +
            ")  values ( " + getParams( 9 ) + " )";
    }

    /**
     * Sql to commit changes to an existing record
     * @return sql as prepared statement
     */
    private static String getSQLUpdate()
    {
        return
            " update PLPCFIXEDWEARERS " +
            " set " +
            " PRODUCTLISTPERCUSTOMER_ID = ?, " +
            "COSTCENTER_ID = ?, " +
            "NROFWEARERS = ?, " +
            "NROFCHANGES = ?, " +
            "STARTDATE = ?, " +
            "ENDDATE = ?, " +
            "SYSTEMUSER_ID = ?, " +
            "TIMESTAMP = ? " +
            " where PLPCFIXEDWEARERS_ID = ? ";
    }

    /**
     * Sql to delete records
     * @return sql as prepared statement
     */
    private static String getSQLDelete()
    {
        return " delete from PLPCFIXEDWEARERS where PLPCFIXEDWEARERS_ID = ? ";
    }

    /**
     * Sql to lock a record and retrieve the system user id and timestamp
     * @return sql as prepared statement
     */
    private static String getLockAndGetUpdateInfo()
    {
        return " select SYSTEMUSER_ID, TIMESTAMP from PLPCFIXEDWEARERS where PLPCFIXEDWEARERS_ID = ? for update ";
    }

    /* (non-Javadoc)
     * @see obvatia.dal.customer.IPDPlpcFixedWearers#getFixedWearerstoInvoicePerCostCenter(long, java.util.List, java.sql.Date)
     */
	public ArrayList<CostCenterReport> getFixedWearerstoInvoicePerCostCenter(long plpcID, List<Date> helperDates, Date endDate) throws ServerArchipelException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CostCenterReport> result;
		
		try 
		{
			conn = Transaction.getConnection();
			// Sums wearers times changes per cost center and change count. For example, two rows
			// for one cost center with 3×2 and 4×2 give a single row with quantity 14 and 2
			// changes per week. Rows with different change counts stay separate.
			String sqlStatement = 
				" select PFW.COSTCENTER_ID, sum(PFW.NROFWEARERS * PFW.NROFCHANGES), PFW.NROFCHANGES " + 
				" from PLPCFIXEDWEARERS PFW " +
				"where PFW.PRODUCTLISTPERCUSTOMER_ID = ? and PFW.ENDDATE >= ? and PFW.STARTDATE < ? " +
				"group by PFW.COSTCENTER_ID, PFW.NROFCHANGES ";

			stmt = conn.prepareStatement( sqlStatement );
			
			result = new ArrayList<CostCenterReport>();
			
			// Both date parameters take endDate, so only records whose period runs up to or past
			// endDate and started before it are counted.
			stmt.setLong(1, plpcID);
			stmt.setDate(2, endDate);
			stmt.setDate(3, endDate);
			
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				for (Iterator<Date> it = helperDates.iterator(); it.hasNext();)
				{
					CostCenterReport cri = new CostCenterReport();
					cri.setCostCenter(new CostCenter(rs.getLong(1)));
					cri.setQuantity(rs.getInt(2));
					cri.setChangesPerWeek(rs.getInt(3));
					// Each aggregated row is copied once per helper date, and each copy is stamped
					// with that date's week-year and week number. With three helper dates and two
					// aggregated rows the result holds six reports. An empty helper list gives an
					// empty result even when rows match.
					Date date = it.next();
					int yearNo = ABSDateUtils.getYearNumberOfWeek(date);
					int weekNo = ABSDateUtils.getWeekNumber(date);
					cri.setYear(yearNo);
					cri.setWeek(weekNo);
					result.add(cri);
				}
			}
			
			// Returns from inside the try block. The null below is reached only when the exception
			// handler returns without throwing.
			return result;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
	 		DbUtils.close( rs, stmt );
		}	
		return null;
	}
}
