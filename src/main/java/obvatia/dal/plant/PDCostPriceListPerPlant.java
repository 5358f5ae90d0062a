/*
 * Reads and writes COSTPRICELISTPERPLANT rows, each tying a plant to a cost price list with a
 * price type, a priority and a start and end date. The constructor gives the inherited CREATE,
 * STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO fields their SQL text. create, store and loadInfo
 * then bind or read columns in exactly the order those statements list them. getCollection runs
 * criteria-driven selects. getActiveCostPriceLists narrows them to lists valid for a plant, type
 * and date, drops inactive lists and sorts by priority. getCostPriceListDetail walks that order,
 * asking pdCostPriceListDetail for the first matching detail.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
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
import java.util.Collections;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Table: COSTPRICELISTPERPLANT 
 */
@Repository
public final class PDCostPriceListPerPlant extends PersistenceDelegate<CostPriceListPerPlant> implements IPDCostPriceListPerPlant {
    
    // <editor-fold defaultstate="collapsed" desc="Constructor and instance fields">
    private IPDCostPriceListDetail pdCostPriceListDetail;
    
    /**
     * Column order in these statements must match the index sequences used when binding and
     * reading below, so changing a column list means changing the matching code too.
     */
    public PDCostPriceListPerPlant(){
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    // </editor-fold>

    @Override
    public ArrayList<CostPriceListPerPlant> getCollection( SelectionCriteria sc ) throws ServerArchipelException {
        // Builds the query from the base select plus the criteria and maps each row in select
        // order: ID, plant, list, type, priority, start, end, user, timestamp. Any failure is
        // passed to ExceptionHandlerServer.handle, and the result set and statement are closed
        // either way.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CostPriceListPerPlant> al = null;
        try {
            //Build statement with ordering and condition
            String sqlStatement = getSQLSelectAll();
            final String sqlWhere = getSQLWhere( sc );
            if ( sqlWhere != null ){
                // The base select ends in "where 0=0", so the criteria text can be joined with AND
                // without checking whether a WHERE clause already exists.
                sqlStatement = sqlStatement.concat( " AND "+sqlWhere );
            }
            stmt = con.prepareStatement( sqlStatement );
            if ( sqlWhere != null ){
                // Binding is skipped when getSQLWhere returns null, because the statement then has
                // no criteria placeholders.
                doBindVariables( stmt, sc );
            }
            rs = stmt.executeQuery();
            CostPriceListPerPlant costpricelistperplant = null;
            int index;
            // The fetch size is only an initial capacity; the list still grows to hold every row.
            al = new ArrayList<CostPriceListPerPlant>( rs.getFetchSize() );
            while ( rs.next() ){
                index = 1;
                costpricelistperplant = new CostPriceListPerPlant( rs.getLong( index++ ) );
                long plantID = rs.getLong( index++ );
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing plant apart
                // from an ID of 0.
                if ( rs.wasNull() ){
                    costpricelistperplant.setPlant(null);
                } else {
                    final Plant pl = new Plant( plantID );
                    // Unlike loadInfo, which attaches bare objects holding only the ID, this path
                    // passes each referenced plant and cost price list to genericLoadInfo before
                    // attaching it.
                    genericLoadInfo( pl );
                    costpricelistperplant.setPlant(pl);
                }
                
                long costPriceListID = rs.getLong( index++ );
                if ( rs.wasNull() ){
                    costpricelistperplant.setCostPriceList(null);
                } else {
                    final CostPriceList cpl = new CostPriceList( costPriceListID );
                    genericLoadInfo( cpl );
                    costpricelistperplant.setCostPriceList(cpl);
                }
                costpricelistperplant.setPriceType( rs.getInt( index++ ) );
                costpricelistperplant.setPriority( rs.getInt( index++ ) );
                costpricelistperplant.setStartDate( rs.getDate( index++ ) );
                costpricelistperplant.setEndDate( rs.getDate( index++ ) );
                costpricelistperplant.setSystemUserID( rs.getLong( index++ ) );
                costpricelistperplant.setTimestamp( rs.getTimestamp( index++ ) );
                al.add( costpricelistperplant );
            }//end for each record
        } catch ( Exception e ){
            ExceptionHandlerServer.handle( e );
        } finally {
            /* clean up JDBC resources */
            DbUtils.close( rs, stmt );
        }
        return al;
	}
    
    @Override
    public void loadInfo( PreparedStatement stmt, 
                          CostPriceListPerPlant costpricelistperplant )throws Exception {
        ResultSet rs = null;
        int index = 1;
        // stmt must come from the single-record select, whose only placeholder is the ID; the
        // object's ID is bound there and the other fields are filled from the one returned row.
        stmt.setLong( 1, costpricelistperplant.getID() );
        try {
            rs = stmt.executeQuery();
            // An absent row becomes an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND
            // as its vendor code.
            if ( ! rs.next() ) { throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND ); }
            // Reading starts at column 2 because column 1 is the ID the object already holds.
            index = 2;
            long id3 = rs.getLong( index++ );
            if ( rs.wasNull() ){
                costpricelistperplant.setPlant(null);
            } else {
                costpricelistperplant.setPlant( new Plant( id3 ) );
            }
            long id4 = rs.getLong( index++ );
            if ( rs.wasNull() ){
                costpricelistperplant.setCostPriceList(null);
            } else {
                final CostPriceList cpl = new CostPriceList( id4 );
                costpricelistperplant.setCostPriceList( cpl );
            }
            costpricelistperplant.setPriceType( rs.getInt( index++ ) );
            costpricelistperplant.setPriority( rs.getInt( index++ ) );
            costpricelistperplant.setStartDate( rs.getDate( index++ ) );
            costpricelistperplant.setEndDate( rs.getDate( index++ ) );
            costpricelistperplant.setSystemUserID( rs.getLong( index++ ) );
            costpricelistperplant.setTimestamp( rs.getTimestamp( index++ ) );
        } finally {
		/* clean up JDBC resources */
            DbUtils.close( rs );
        }
    }
    
    @Override
    public void loadDetails( CostPriceListPerPlant costpricelistperplant )throws ServerArchipelException{
        // Loads the full CostPriceList referenced by this row through genericLoad.
        genericLoad( costpricelistperplant.getCostPriceList() );
    }

    /**
     Create a new or update data in COSTPRICELISTPERPLANT table
     @param stmt <code>PreparedStatement</code> Statement for preparing the SQL statement
     @param po <code>PersistentObject</code> to add to the data base
     @param sysUserID <code>long</code> parameter
     @param createOperation <code>boolean</code> flag for select SQL statement
     @return <code>long</code> entry ID, 0 for updating operation
     @exception SQLException
     */
    public long createOrStore( PreparedStatement stmt, 
                                      PersistentObject po,
                                      long sysUserID, boolean createOperation )throws Exception{
        // Binds the same eight value columns for insert and update, shifted by whether the ID goes
        // first or last. On insert the new ID is bound at 1, so plant lands at 2 and timestamp at
        // 9. On update plant is at 1, timestamp at 8 and the WHERE ID at 9. Returns the new ID on
        // insert and 0 on update.
        long id = 0L;
        int index = 1;
        CostPriceListPerPlant costpricelistperplant = (CostPriceListPerPlant)po;
        if ( createOperation ){
            try {
                id = getTableNextID( "COSTPRICELISTPERPLANT" );
            } catch ( Exception ex ) {
                // Any failure while fetching the next ID is reported as an SQLException with a
                // message from the resource bundle.
                throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) );
            }
            // The ID is set on the object before the insert runs, so the caller's object holds it
            // even if executeUpdate then fails.
            costpricelistperplant.setID( id );
            stmt.setLong( 1, costpricelistperplant.getID() );
            index++;
        }
        
        if ( costpricelistperplant.getPlant() == null ){
           stmt.setNull( index, Types.NUMERIC ); //Insert a null value if there is an empty id 
        } else {
           stmt.setLong( index, costpricelistperplant.getPlant().getID() );
        }
        index++;

        if ( costpricelistperplant.getCostPriceList() == null ){
           stmt.setNull( index, Types.NUMERIC ); //Insert a null value if there is an empty id 
        } else {
           stmt.setLong( index, costpricelistperplant.getCostPriceList().getID() );
        }
            
        index++;
        stmt.setInt( index++, costpricelistperplant.getPriceType() );
        stmt.setInt( index++, costpricelistperplant.getPriority() );
        stmt.setDate( index++, costpricelistperplant.getStartDate() );
        stmt.setDate( index++, costpricelistperplant.getEndDate() );
        // The row records the sysUserID argument and the current server time, not the user and
        // timestamp held on the object.
        stmt.setLong( index++, sysUserID );    //USER_ID
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );   //System Time

        //If store method ....
        if ( ! createOperation ){
            stmt.setLong( index++, po.getID() );
        }
        int rows = stmt.executeUpdate();
        // An update matching no row means no record with that ID exists; it raises the same
        // NO_DATA_FOUND error that loadInfo uses.
        if ( ! createOperation && rows == 0 ){
            throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
        }
        return( id );
    }

    @Override
    public long create( PreparedStatement stmt, 
                               CostPriceListPerPlant po,
                               long sysUserID )throws Exception{
        return( createOrStore( stmt, po, sysUserID, true ) );
    }

    @Override
    public void store( PreparedStatement stmt, 
                              CostPriceListPerPlant po,
                              long sysUserID )throws Exception{
        createOrStore( stmt, po, sysUserID, false );
    }

    private static String getSQLSelectAll(){
        return( "select COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID,  " +
                "PRICETYPE, PRIORITY, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP from COSTPRICELISTPERPLANT " +
                "where 0=0");
    }
    
    private static String getSQLSelectOneRecord(){
        return( "select COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID,  " +
                "PRICETYPE, PRIORITY, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP from COSTPRICELISTPERPLANT " +
                "where COSTPRICELISTPERPLANT_ID = ?");
    }

    private static String getSQLInsert(){
        // Nine placeholders, one per listed column, in the order createOrStore binds them on
        // insert.
        return( "insert into COSTPRICELISTPERPLANT ( COSTPRICELISTPERPLANT_ID,  PLANT_ID, COSTPRICELIST_ID, "+
                "PRICETYPE, PRIORITY, STARTDATE, ENDDATE,  SYSTEMUSER_ID, TIMESTAMP ) values ( "+
                getParams( 9 )+" )" );
    }
    
    private static String getSQLUpdate(){
        // The ID is the last placeholder here, which is why createOrStore binds it after the
        // timestamp when storing.
        return( "update COSTPRICELISTPERPLANT set PLANT_ID = ?, COSTPRICELIST_ID = ?, "+
                "PRICETYPE = ?, PRIORITY = ?, STARTDATE = ?, ENDDATE = ?, "+
                "SYSTEMUSER_ID = ?, TIMESTAMP = ?  where COSTPRICELISTPERPLANT_ID = ? " );
    }
    
    private static String getSQLDelete(){
        return( "delete from COSTPRICELISTPERPLANT where COSTPRICELISTPERPLANT_ID = ? " );
    }
    
    private static String getLockAndGetUpdateInfo(){
        // FOR UPDATE locks the selected row until the transaction ends, so the user and timestamp
        // read here cannot be changed by another transaction in the meantime.
        return( "select SYSTEMUSER_ID, TIMESTAMP from COSTPRICELISTPERPLANT where COSTPRICELISTPERPLANT_ID = ? for update " );
    }
    
    @Override
    public String getDBColumnByProperty( String property ){
        // Translates SelectionCriteria property names to columns. Only ID, costPriceList, plant,
        // priceType, priority, startDate and endDate are mapped; any other name, including
        // systemUserID or timestamp, throws IllegalArgumentException.
        if ( "ID".equals(property) ){
            return( "COSTPRICELISTPERPLANT_ID" );
        }
        if ( property.equals( "costPriceList" ) ) {
            return( "COSTPRICELIST_ID" );
        }        if ( property.equals( "plant" ) ) {
            return( "PLANT_ID" );
        }        if ( property.equals( "priceType" ) ) {
            return( "PRICETYPE" );
        }        if ( property.equals( "priority" ) ) {
            return( "PRIORITY" );
        }        if ( property.equals( "startDate" ) ) {
            return( "STARTDATE" );
        }        if ( property.equals( "endDate" ) ) {
            return( "ENDDATE" );
        }
        throw new IllegalArgumentException( "Wrong property : "+property );
    }

    @Override
    public ArrayList<CostPriceListPerPlant> getActiveCostPriceLists( long plantID, Date date, int priceType ) throws ServerArchipelException {
        final SelectionCriteria sc = new SelectionCriteria();
        //Same plant and price type, valid on the given date
        sc.addCondition( "plant", SelectionCriteria.EQUAL, Long.valueOf( plantID ), SelectionCriteria.AND );
        sc.addCondition( "priceType", SelectionCriteria.EQUAL, Long.valueOf( priceType ), SelectionCriteria.AND );
        // Both date bounds are inclusive: a list running from the 1st to the 15th is returned for
        // a date of the 15th.
        sc.addCondition( "startDate", SelectionCriteria.LESS_OR_EQUAL, date, SelectionCriteria.AND );
        sc.addCondition( "endDate", SelectionCriteria.GREATER_OR_EQUAL, date, SelectionCriteria.AND );
        ArrayList<CostPriceListPerPlant> result = getCollection( sc );
        // Callers get null rather than an empty list when nothing matches, both here and after
        // inactive lists are removed.
        if ( result != null && !result.isEmpty() ) {
            //Get rid of the inactive
            Iterator it = result.iterator();
            while ( it.hasNext() ){
                CostPriceListPerPlant cpp = (CostPriceListPerPlant) it.next();
                if ( ! cpp.getCostPriceList().isActive() ){
                    // Removal goes through the iterator so the list can shrink while it is being
                    // walked.
                    it.remove();
                }
            }
            if ( result.isEmpty() ){
                return null;
            }
            // order it by priority
            Collections.sort( result, (CostPriceListPerPlant cpp1, CostPriceListPerPlant cpp2) -> {
                // Sorts ascending, so a lower priority number is tried first: priorities 3, 1, 2
                // come back as 1, 2, 3. Collections.sort is stable, so equal priorities keep their
                // query order.
                if ( cpp1.getPriority() < cpp2.getPriority() ){
                    return -1;
                }
                if ( cpp1.getPriority() > cpp2.getPriority() ){
                    return 1;
                }
                return 0;
            } );
            return result;
        }
        return null; 
    }

    @Override
    public CostPriceListDetail getCostPriceListDetail( long plantID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, int priceType ) throws ServerArchipelException {
        // Combines the active-list lookup with the detail search; a null result from
        // getActiveCostPriceLists yields null here.
        return getCostPriceListDetail( getActiveCostPriceLists( plantID, date, priceType ), productID, sizeDefinitionID, finishingMethodID, date );
    }
    
    @Override
    public CostPriceListDetail getCostPriceListDetail( ArrayList priceLists, long productID, long sizeDefinitionID, long finishingMethodID, Date date ) throws ServerArchipelException {
        // With no candidate lists there is nothing to search, so null is returned.
        if ( priceLists == null || priceLists.isEmpty() ){
            return null;
        }
        //Looking for price in the priceLists based on priority
        Iterator it = priceLists.iterator();
        while ( it.hasNext() ){
            CostPriceListPerPlant cpp = (CostPriceListPerPlant)it.next();
            // The first list in iteration order that has a detail wins. For example, if the
            // priority-1 list has no detail for the product and the priority-2 list has one, the
            // priority-2 detail is returned. The elements must be CostPriceListPerPlant, and
            // pdCostPriceListDetail must be set before this runs.
            CostPriceListDetail cpd = pdCostPriceListDetail.getCostPriceListDetail( cpp.getCostPriceList().getID(), productID, sizeDefinitionID, finishingMethodID, date );
            if ( cpd != null ){
                // The detail is given the list it came from, so the returned detail names the list
                // that supplied the price.
                cpd.setCostPriceList( cpp.getCostPriceList() );
                return cpd;
            }
        }
        return null;
    }
}
