/*
 * Persists the fixed payment dates configured for a plant in CREDITCARDFIXEDPAYDATES, as children
 * of the plant whose ID fills PLANT_ID. The insert, update and delete SQL go to the PDPOChild
 * constructor, and createOrStore binds parameters in the column order those statements use.
 * loadAll and load map rows in select order. Two queries support scheduling: one reports, for
 * payment types 0 and 1, whether any date is scheduled from today on and whether the earliest one
 * is today. The other finds the next credit-card date after a given date. Both use the plant of
 * the session's current business unit.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.DTOCreditCardFixedPayDaysScheduled;
import obvatia.bl.plant.CreditCardFixedPayDates;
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
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Table: CREDITCARDFIXEDPAYDATES 
 */
@Repository
public final class PDCreditCardFixedPayDates 
           extends PDPOChild<CreditCardFixedPayDates> implements IPDCreditCardFixedPayDates {
    
    // <editor-fold defaultstate="collapsed" desc="Constructor and instance fields">
    public PDCreditCardFixedPayDates() {
        // The parent class receives the write statements; LOAD is set separately for the
        // single-record read.
        super( getSQLInsert(), getSQLUpdate(), getSQLDelete() );
        LOAD = getSQLSelectOneRecord();
    }
    // </editor-fold>

    @Override
    public ArrayList<CreditCardFixedPayDates> loadAll( long parentID )throws ServerArchipelException{
		// Returns every row for the given plant, mapped in select order: ID, plant, payment date,
		// user, timestamp, payment type. When no row matches, the list is empty rather than null.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<CreditCardFixedPayDates> al = null;
        try {
            //Prepare sql select all statement
            final String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement( loadAll );
            stmtLoadAll.setLong( 1, parentID );
            rs = stmtLoadAll.executeQuery();
            CreditCardFixedPayDates creditcardfixedpaydates = null;
            int index;
            al = new ArrayList<>();
            while ( rs.next() ){
                index = 1;
                creditcardfixedpaydates = new CreditCardFixedPayDates( rs.getLong( index++ ) );
                creditcardfixedpaydates.setPlantID( rs.getLong( index++ ) );
                creditcardfixedpaydates.setPaymentDate( rs.getDate( index++ ) );
                creditcardfixedpaydates.setSystemUserID( rs.getLong( index++ ) );
                creditcardfixedpaydates.setTimestamp( rs.getTimestamp( index++ ) );
                creditcardfixedpaydates.setPaymentType( rs.getInt(index++) );
                al.add( creditcardfixedpaydates );
            }
        } catch ( Exception e ){
        	ExceptionHandlerServer.handle( e );
        } finally {
            /* clean up JDBC resources */
            DbUtils.close( rs, stmtLoadAll );
        }
	    return( al );
	}

    @Override
    public void load( CreditCardFixedPayDates creditcardfixedpaydates ) throws ServerArchipelException{
        int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
        try {
            //Prepare sql select one record statement
            final String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong( 1, creditcardfixedpaydates.getID() );
            rs = stmt.executeQuery();

            // A missing row raises NO_DATA_FOUND, which the catch below passes to
            // ExceptionHandlerServer.handle like any other failure.
            if ( !rs.next() ){ throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND ); }
            // The object's ID is already set, so reading starts at column 2; the last read uses
            // index 6 directly without incrementing.
            index = 2;
            creditcardfixedpaydates.setPlantID( rs.getLong( index++ ) );
            creditcardfixedpaydates.setPaymentDate( rs.getDate( index++ ) );
            creditcardfixedpaydates.setSystemUserID( rs.getLong( index++ ) );
            creditcardfixedpaydates.setTimestamp( rs.getTimestamp( index++ ) );
            creditcardfixedpaydates.setPaymentType( rs.getInt(index) );
        } catch ( Exception e ){
        	ExceptionHandlerServer.handle( e );
        } finally {
            /* clean up JDBC resources */
            DbUtils.close( rs, stmt );
        }
    }

    /**
     Create a new or update data in CREDITCARDFIXEDPAYDATES table
     @param stmt <code>PreparedStatement</code> Statement for preparing the SQL statement
     @param parentID <code>long</code> parameter
     @param sysUserID <code>long</code> parameter
     @param createOperation <code>boolean</code> flag for select SQL statement
     @param creditcardfixedpaydates <code>CreditCardFixedPayDates</code> object
     @return <code>long</code> entry ID, 0 for updating operation
     @exception SQLException
     */
    public long createOrStore( PreparedStatement stmt, 
                               long parentID, CreditCardFixedPayDates creditcardfixedpaydates,
                               long sysUserID, boolean createOperation ) throws SQLException{
        // On insert the new ID goes to placeholder 1, plant to 2 and payment type to 6. On update
        // plant is 1, payment type 5 and the WHERE ID 6. PLANT_ID always comes from the parentID
        // argument, not from the object's plantID, and the user and time are the sysUserID
        // argument and the current server time.
        long id = 0L;
        int index = 1;
        //Prepare this PO to insert with sql
        if ( createOperation ){
            try {
                id = getTableNextID("CREDITCARDFIXEDPAYDATES");
            } catch ( Exception ex ) {
                throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) );
            }
            // The new ID is stored on the object before the insert is executed.
            creditcardfixedpaydates.setID( id );
            stmt.setLong( index++, creditcardfixedpaydates.getID() );
        }
        stmt.setLong( index++, parentID );
        stmt.setDate( index++, creditcardfixedpaydates.getPaymentDate() );  
        stmt.setLong( index++, sysUserID );     //USER_ID
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );  //System Time
        stmt.setInt( index++, creditcardfixedpaydates.getPaymentType() );
        //If Store ....
        if ( !createOperation ){
            stmt.setLong( index, creditcardfixedpaydates.getID() );
        }
        int rows = stmt.executeUpdate();
        // An update matching no row is reported as NO_DATA_FOUND. Otherwise the method returns 0
        // for updates and the new ID for inserts.
        if ( !createOperation && rows == 0 ){
            throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
        }
        return( id );
    }

    @Override
    public long create( PreparedStatement stmt, 
                               long parentID, CreditCardFixedPayDates creditcardfixedpaydates,
                               long sysUserID ) throws SQLException{
        return( createOrStore( stmt, parentID, creditcardfixedpaydates, sysUserID, true ) );
    }

    @Override
    public void store( PreparedStatement stmt, 
                              long parentID, CreditCardFixedPayDates creditcardfixedpaydates,
                              long sysUserID ) throws SQLException{
        createOrStore( stmt, parentID, creditcardfixedpaydates, sysUserID, false );
    }

    @Override
    public long getParentID( PersistentObject po ){
        final CreditCardFixedPayDates creditcardfixedpaydates = (CreditCardFixedPayDates)po;
        // The parent of each row is its plant, so the plant ID held on the object serves as the
        // parent key.
        return( creditcardfixedpaydates.getPlantID() );
    }

    @Override
    public String getErrorMessage( PersistentObject po ){
        final CreditCardFixedPayDates creditcardfixedpaydates = (CreditCardFixedPayDates)po;
        return( creditcardfixedpaydates.toString() );
    }
    
    private static String getSQLSelectAll(){
        return( " select CREDITCARDFIXEDPAYDATES_ID, PLANT_ID, PAYMENTDATE, "+
                "SYSTEMUSER_ID, TIMESTAMP, PAYMENTTYPE "+
                " from CREDITCARDFIXEDPAYDATES "+
                " where PLANT_ID = ? " );
    }
    
    private static String getSQLSelectOneRecord(){
        return( " select CREDITCARDFIXEDPAYDATES_ID, PLANT_ID, PAYMENTDATE, "+
                "SYSTEMUSER_ID, TIMESTAMP, PAYMENTTYPE "+
                " from CREDITCARDFIXEDPAYDATES "+
                " where CREDITCARDFIXEDPAYDATES_ID = ? " );
    }

    private static String getSQLInsert(){
        // Six placeholders, in the order createOrStore binds them on insert.
        return( " insert into CREDITCARDFIXEDPAYDATES "+
                " (CREDITCARDFIXEDPAYDATES_ID, PLANT_ID, PAYMENTDATE, SYSTEMUSER_ID, TIMESTAMP, PAYMENTTYPE) "+
                " values ( "+getParams(6)+" )" );
    }
    
    private static String getSQLUpdate(){
        // The ID is the last placeholder, matching the store path of createOrStore.
        return( " update CREDITCARDFIXEDPAYDATES "+
                " set  PLANT_ID = ?, PAYMENTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, PAYMENTTYPE = ? "+
                " where CREDITCARDFIXEDPAYDATES_ID = ? " );
    }
    
    private static String getSQLDelete(){
        return( " delete from CREDITCARDFIXEDPAYDATES where CREDITCARDFIXEDPAYDATES_ID = ? " );
    }

    @Override
    public DTOCreditCardFixedPayDaysScheduled getFixedScheduledPayDatesInfo() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final DTOCreditCardFixedPayDaysScheduled dtoCreditCardFixedPayDaysScheduled = new DTOCreditCardFixedPayDaysScheduled();
        try {
            //Prepare sql statement
            String sqlStatement = "select CCFPD.PAYMENTTYPE, DECODE(min(CCFPD.PAYMENTDATE), ?, 1, 0)\n" +
                                    "  from CREDITCARDFIXEDPAYDATES CCFPD\n" +
                                    " where CCFPD.PAYMENTDATE >= ?\n" +
                                    "   and CCFPD.PLANT_ID = ?\n" +
                                    " and CCFPD.PAYMENTTYPE in (?, ?)" + 
                                    " group by CCFPD.PAYMENTTYPE";
            // Keeps dates from today on, grouped by payment type. DECODE returns 1 when a type's
            // earliest such date equals placeholder 1 and 0 otherwise.
            stmt = con.prepareStatement( sqlStatement );
            int idx = 1;
            // Placeholder 1 is the value DECODE compares the earliest date against; placeholder 2
            // is the lower bound of the date filter. Both get the current time as a java.sql.Date.
            stmt.setDate( idx++, new java.sql.Date( System.currentTimeMillis() ) );
            stmt.setDate( idx++, new java.sql.Date( System.currentTimeMillis() ) );
            stmt.setLong( idx++, getSession().getCurrentBusinessUnit().getPlant().getID() );
            // payment types: 0 = credit card, 1 = ACH
            stmt.setInt( idx++, 0 );
            stmt.setInt( idx, 1 );
            rs = stmt.executeQuery();
            // Only types with at least one date from today on produce a row, so a type with none
            // leaves both its DTO flags at their defaults. Example: credit-card dates today and
            // next week give a minimum of today, so current and future are both true. ACH dates
            // only next month give current false and future true.
            while ( rs.next() ){
                idx = 1;
                // Any type other than 0 is handled as ACH; the IN list limits rows to types 0 and
                // 1.
                if ( rs.getInt( idx++ ) == 0 ){
                    dtoCreditCardFixedPayDaysScheduled.setCurrentDateScheduledForCreditCard( rs.getInt( idx ) == 1 );
                    dtoCreditCardFixedPayDaysScheduled.setFutureDateScheduledForCreditCard( true );
                } else {
                    dtoCreditCardFixedPayDaysScheduled.setCurrentDateScheduledForACH( rs.getInt( idx ) == 1 );
                    dtoCreditCardFixedPayDaysScheduled.setFutureDateScheduledForACH( true );
                }
            }//end for each record
        } catch ( Exception e ) {
            ExceptionHandlerServer.handle( e );
        } finally {
            /* clean up JDBC resources */
            DbUtils.close( rs, stmt );
        }
        // The DTO is returned even if the query failed and handle returned; it then carries
        // whatever flags were set before the failure.
        return dtoCreditCardFixedPayDaysScheduled;
    }

    @Override
    public LocalDate getNextCreditCardPaymentDate( Date drivingDate ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            //Prepare sql statement
            String sqlStatement = "select min(C.PAYMENTDATE)\n" +
                                     "  from CREDITCARDFIXEDPAYDATES C\n" +
                                     " where C.PAYMENTDATE > ?\n" +
                                     "   and C.PLANT_ID = ?\n" +
                                     "   and C.PAYMENTTYPE = ?\n";
            // Finds the earliest credit-card date strictly after drivingDate for the session's
            // plant. With dates on the 5th and the 20th and a driving date of the 5th, the 20th is
            // returned.
            stmt = con.prepareStatement( sqlStatement );
            stmt.setDate( 1, drivingDate );
            stmt.setLong( 2, getSession().getCurrentBusinessUnit().getPlant().getID() );
            // payment type 0 = credit card
            stmt.setInt( 3, 0 );
            rs = stmt.executeQuery();
            // MIN without GROUP BY yields one row even when nothing matches, holding NULL, so the
            // null check is what detects that there is no next date.
            if ( !rs.next() || rs.getDate( 1 ) == null ) {
                return null;
            }
            return rs.getDate( 1 ).toLocalDate();
        } catch ( Exception e ) {
            ExceptionHandlerServer.handle( e );
        } finally {
            /* clean up JDBC resources */
            DbUtils.close( rs, stmt );
        }
        // Reached only when a failure is handled without being rethrown.
        return null;
    }
}
