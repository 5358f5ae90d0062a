package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PDPlpcServiceCostsPrice is the Persist Delegate specific to the PLPCSERVICECOSTSPRICE Table
 * @see PlpcServiceCostsPrice
 * @see PDPOChild
 * <p/>
 */
 
@Repository
public final class PDPlpcServiceCostsPrice
    extends PDPOChild<PlpcServiceCostsPrice>
    implements IPDPlpcServiceCostsPrice
{

    /**
     * Prepared statement for loading one record 
     */
    private static final String LOAD = getSQLSelectOneRecord(); 

    /**
     *  Default constructor
     */
    public PDPlpcServiceCostsPrice()
    {
        // The parent is given the insert, update and delete statements. Their parameter order must
        // match the bindings in createOrStore.
        super( getSQLInsert(), getSQLUpdate(), getSQLDelete() );
    }

    /**
     * Load a list of PlpcServiceCostsPrice, containing all records found
     * @param parentID ID to use as foreign key (PRODUCTLISTPERCUSTOMER_ID)
     * @return ArrayList - Loaded object list
     * @throws ServerArchipelException
     */
    public ArrayList loadAll( long parentID ) throws ServerArchipelException
    {
        final Connection con = 
            Transaction.getConnection();

        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;

        try 
        {
            stmtLoadAll = con.prepareStatement( getSQLSelectAll() );

            stmtLoadAll.setLong( 1, parentID );

            rs = stmtLoadAll.executeQuery();

            // Created only after the query runs, so no rows gives an empty list. An error handled
            // before this point leaves it null.
            al = new ArrayList();

            while( rs.next() )
            {
                long id = rs.getLong( 1 );
                int index = 1;

                // Moves past the ID column. Because the reads below use pre-increment, the first
                // value read is column 3, STARTDATE, and PRODUCTLISTPERCUSTOMER_ID in column 2 is
                // not read.
                index++;

               PlpcServiceCostsPrice plpcservicecostsprice =  
                    new PlpcServiceCostsPrice( id );

                // The parent comes from the argument rather than the row. This is the same value
                // because the query filters on it.
                plpcservicecostsprice.setProductListPerCustomer
                    ( new ProductListPerCustomer( parentID ) );

                plpcservicecostsprice.setStartDate( rs.getDate( ++index ) );

                plpcservicecostsprice.setPriceType( rs.getInt( ++index ) );

                plpcservicecostsprice.setPrice( rs.getDouble( ++index ) );

                plpcservicecostsprice.setSystemUserID( rs.getLong( ++index ) );

                plpcservicecostsprice.setTimestamp( rs.getTimestamp( ++index ) );

                al.add( plpcservicecostsprice );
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
    public void load( PlpcServiceCostsPrice plpcservicecostsprice ) throws ServerArchipelException
    {
        int index = 1;

        final Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try 
        {
            stmt = con.prepareStatement( LOAD );

            stmt.setLong( index++, plpcservicecostsprice.getID() );

            index++ ;
            rs = stmt.executeQuery();

            // A missing row is raised as NO_DATA_FOUND and passed to the handler.
            if( !rs.next() ) {
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
            }

            // Reading starts at column 2. The increment above has no effect on the columns read.
            index = 2 ;

            long productListPerCustomerID = rs.getLong( index++ );

            // A NULL parent column is kept as a null reference rather than as a
            // ProductListPerCustomer with ID 0.
            if( rs.wasNull() ) {
                plpcservicecostsprice.setProductListPerCustomer( null );
            } else {
                plpcservicecostsprice.setProductListPerCustomer
                    ( new ProductListPerCustomer( productListPerCustomerID ) );
            }

            plpcservicecostsprice.setStartDate( rs.getDate( index++ ) );

            plpcservicecostsprice.setPriceType( rs.getInt( index++ ) );

            plpcservicecostsprice.setPrice( rs.getDouble( index++ ) );

            plpcservicecostsprice.setSystemUserID( rs.getLong( index++ ) );

            plpcservicecostsprice.setTimestamp( rs.getTimestamp( index++ ) );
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
     * Create operation implies that the PlpcServiceCostsPrice object has been flagged as created
     * In this case the method will also set the new ID value to be used in the insert sql statement
     * @param stmt prepared statement used as a wrapper for the sqls (insert or update)
     * @param po PlpcServiceCostsPrice object used to populate the prepared statement parameters 
     * @param sysUserID the id of the system user calling the method,
     * which will be stored in the db 
     * @param createOperation <i>true</i> if the operation is a create, otherwise <i>false</i>
     * @return newly generated id for an inserted PlpcServiceCostsPrice object
     * @throws SQLException
     */
    public long createOrStore( 
        PreparedStatement stmt, 
        PersistentObject po, 
        long sysUserID, 
        boolean createOperation ) 
        throws SQLException 
    {
        long id = 0L;
        PlpcServiceCostsPrice plpcservicecostsprice = ( PlpcServiceCostsPrice ) po;
        int index = 1;

        if( createOperation ) 
        {
            try { id = getTableNextID( Transaction.getConnection(), "PLPCSERVICECOSTSPRICE" ); } 
            catch( Exception ex ) 
            { throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) ); }

            plpcservicecostsprice.setID( id );

            // On create, the new sequence ID is bound first, matching the insert's leading ID
            // column.
            stmt.setLong( index++, plpcservicecostsprice.getID() );
        }

        // A missing parent is written as SQL NULL, which matches how load turns a NULL column into
        // a null reference.
        if( plpcservicecostsprice.getProductListPerCustomer() == null ) {
            stmt.setNull( index++, Types.NUMERIC );
        } else {
            stmt.setLong( index++, plpcservicecostsprice.getProductListPerCustomer().getID() );
        }

        stmt.setDate( index++, plpcservicecostsprice.getStartDate() );

        stmt.setInt( index++, plpcservicecostsprice.getPriceType() );

        stmt.setDouble( index++, plpcservicecostsprice.getPrice() );

        stmt.setLong( index++, sysUserID );

        // The timestamp is always the current server time, not the one held by the object.
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ));

        // On update, the ID is bound last, for the WHERE clause after the six SET values.
        if( !createOperation ) 
            stmt.setLong( index++, po.getID() );

        int rows = stmt.executeUpdate();

        // An update that matches no row is reported as NO_DATA_FOUND; inserts are not checked.
        // Store operations return 0.
        if( !createOperation && rows == 0 )
            throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

        return id;
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#create(java.sql.PreparedStatement, long, obvatia.bl.PersistentObjectChild, long)
     */
    public long create( 
        PreparedStatement stmt, 
        long parentID,
        PlpcServiceCostsPrice po, 
        long sysUserID) 
        throws SQLException 
    {
        // parentID is not passed on. The stored parent comes from the object itself.
        return createOrStore( stmt, po, sysUserID, true );
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#store(java.sql.PreparedStatement, long, obvatia.bl.PersistentObjectChild, long)
     */
    public void store( 
        PreparedStatement stmt, 
        long parentID,
        PlpcServiceCostsPrice po, 
        long sysUserID ) 
        throws SQLException 
    {
        createOrStore( stmt, po, sysUserID, false );
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#getParentID(obvatia.bl.PersistentObjectChild)
     */
    public long getParentID( PersistentObject po )
    {
        PlpcServiceCostsPrice plpcservicecostsprice = ( PlpcServiceCostsPrice )po;

        // Always returns -1 regardless of the object passed in.
        return -1;
    }

    /* (non-Javadoc)
     * @see obvatia.dal.IPDPOChild#getErrorMessage(obvatia.bl.PersistentObjectChild)
     */
    public String getErrorMessage( PersistentObject po )
    {
        PlpcServiceCostsPrice plpcservicecostsprice = ( PlpcServiceCostsPrice )po;

        return plpcservicecostsprice.toString() ;
    }

    /**
     * Sql statement to load all records
     * @return sql as PreparedStatement
     */
    private static String getSQLSelectAll()
    {
        return
            " select PLPCSERVICECOSTSPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, " +
            "PRICETYPE, PRICE, SYSTEMUSER_ID, " +
            "TIMESTAMP " +
            " from PLPCSERVICECOSTSPRICE " +
            " where PRODUCTLISTPERCUSTOMER_ID=? ";
    }

    /**
     * Sql statement to load one record 
     * @return sql as PreparedStatement
     */
    private static String getSQLSelectOneRecord()
    {
        return
            " select PLPCSERVICECOSTSPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, " +
            "PRICETYPE, PRICE, SYSTEMUSER_ID, " +
            "TIMESTAMP " +
            " from PLPCSERVICECOSTSPRICE " +
            " where PLPCSERVICECOSTSPRICE_ID = ? ";
    }

    /**
     * Sql statement to commit changes to a non existing record
     * @return sql as PreparedStatement
     */
    private static String getSQLInsert()
    {
        return " insert into PLPCSERVICECOSTSPRICE "+
        " (PLPCSERVICECOSTSPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICETYPE,"+
        " PRICE, SYSTEMUSER_ID, TIMESTAMP ) "+
        " values ( "+getParams(7)+" )";
    }

    /**
     * Sql statement to commit changes to an existing record
     * @return sql as PreparedStatement
     */
    private static String getSQLUpdate()
    {
        return
            " update PLPCSERVICECOSTSPRICE " +
            " set " +
            " PRODUCTLISTPERCUSTOMER_ID = ?, " +
            "STARTDATE = ?, " +
            "PRICETYPE = ?, " +
            "PRICE = ?, " +
            "SYSTEMUSER_ID = ?, " +
            "TIMESTAMP = ? " +
            " where PLPCSERVICECOSTSPRICE_ID = ? ";
    }

    /**
     * Sql statement to delete records
     * @return sql as PreparedStatement
     */
    private static String getSQLDelete()
    {
        return " delete from PLPCSERVICECOSTSPRICE where PLPCSERVICECOSTSPRICE_ID = ? ";
    }

    /**
     * Sql statement to lock a record and retrieve the system user id and timestamp
     * @return sql as PreparedStatement
     */
    private static String getLockAndGetUpdateInfo()
    {
        return " select SYSTEMUSER_ID, TIMESTAMP from PLPCSERVICECOSTSPRICE where PLPCSERVICECOSTSPRICE_ID = ? for update ";
    }

	public IPOPrice getActualPrice( long parentID, Date date )
		throws ServerArchipelException
	{
		// A price type of -1 means prices of any type are considered.
		return getActualPrice( parentID, date, -1 );
	}
    
    /**
     * Returns the most recent price starting on or before the given date,
     * restricted to the given price type when it is not negative.
     * @return the price found, or null if none
     */
    public IPOPrice getActualPrice( long parentID, Date date, int priceType )
        throws ServerArchipelException
	{
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try 
        {
            con = Transaction.getConnection();
            stmt = null;
            rs = null;
			String sqlStatement = "SELECT PLPCSERVICECOSTSPRICE_ID, " +
								  "STARTDATE, PRICE, PRICETYPE, SYSTEMUSER_ID, TIMESTAMP " +
								  "FROM  PLPCSERVICECOSTSPRICE  " +
								  "where PRODUCTLISTPERCUSTOMER_ID = ? " +
								  "and STARTDATE <= ? ";

			// Any negative type leaves out the type filter, so the parameter count is two without
			// a type and three with one.
			if ( priceType > -1 ) {
				sqlStatement += " and PRICETYPE = ? "; 
			}
								  
			// Sorting newest first makes the first row the latest price that has started by the
			// given date. With prices starting on days 10 and 40, a query for day 25 returns the
			// day 10 price.
			sqlStatement += " ORDER BY STARTDATE DESC ";
			stmt = con.prepareStatement( sqlStatement );

            stmt.setLong( 1, parentID );
            stmt.setDate( 2, date );

			if ( priceType > -1 ) {
				stmt.setInt( 3, priceType );
			}

            rs = stmt.executeQuery();
            
            // No price has started by the date, so there is no result.
            if ( !rs.next() ) {
            	return null;
            }

            long id = rs.getLong(1);
            PlpcServiceCostsPrice plplcServiceCostsPrice = new PlpcServiceCostsPrice(id);
            
            plplcServiceCostsPrice.setProductListPerCustomer
            	( new ProductListPerCustomer( parentID ));
            // Column positions here differ from the other selects: STARTDATE is column 2, PRICE is
            // 3 and PRICETYPE is 4.
            plplcServiceCostsPrice.setPrice( rs.getDouble( 3 ));
            plplcServiceCostsPrice.setStartDate( rs.getDate( 2 ));
            plplcServiceCostsPrice.setPriceType( rs.getInt( 4 ));
            plplcServiceCostsPrice.setSystemUserID( rs.getLong( 5 ));
            plplcServiceCostsPrice.setTimestamp( rs.getTimestamp( 6 ));
            return plplcServiceCostsPrice;
        } 
        catch( Exception e ) 
        {
            ExceptionHandlerServer.handle( e );
        } 
        finally 
        {
            DbUtils.close( rs, stmt );
        }

		// Reached only when the exception handler returns without throwing.
		return null;
	}
    
}
