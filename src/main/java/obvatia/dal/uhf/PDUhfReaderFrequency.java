/*
 * Reads and writes rows of the UHFREADERFREQUENCY table as UhfReaderFrequency objects, each tied
 * to a parent reader configuration by that configuration's ID. The constructor hands the insert,
 * update and delete SQL to PDPOChild. loadAll fetches every frequency of one configuration, and
 * load fills an existing object by its own ID. create and store both run through createOrStore,
 * which binds the data columns in the order the SQL strings list them. The loads and the next-ID
 * lookup take their connection from Transaction.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderFrequency;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for IPDUhfReaderFrequency; it declares no fields of its own, so any SQL
 * it keeps is held by PDPOChild.
 */
@Repository
public final class PDUhfReaderFrequency extends PDPOChild<UhfReaderFrequency> implements IPDUhfReaderFrequency {


    public PDUhfReaderFrequency() {
        // The SQL builders are static so they can be called inside the super call, before the
        // instance exists; the order passed is insert, update, delete.
        super(getSQLInsert(),getSQLUpdate(),getSQLDelete());
    }

    //*************************
    //***** Load methods ******
    //*************************
    @Override
    public ArrayList<UhfReaderFrequency> loadAll(long parentID ) throws ServerArchipelException{

        // Only the result set and statement are closed in the finally block; the connection
        // belongs to Transaction and is left open.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<UhfReaderFrequency> al = null;

        try{
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            // Placeholder 1 is the configuration ID in the WHERE clause, so a configuration with
            // no frequencies yields an empty list.
            stmtLoadAll.setLong(1, parentID);

            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<>();
            while (rs.next() ) {
                // Columns are read in the select-list order of getSQLSelectAll, one per index step
                // from 1 to 8; adding or moving a column there means changing this sequence too.
                int index=1; //ResultSet Index !!!
                UhfReaderFrequency uhfReaderFrequency = new UhfReaderFrequency(rs.getLong(index++));
                // The row only carries the parent's ID, so the configuration attached here is a
                // bare object built from that ID, not a loaded one.
                uhfReaderFrequency.setUhfReaderConfiguration(new UhfReaderConfiguration(rs.getLong(index++)));
				uhfReaderFrequency.setHopTableId(rs.getInt(index++));
				uhfReaderFrequency.setChannelIndex(rs.getInt(index++));
				uhfReaderFrequency.setFrequency(rs.getInt(index++));
                // Only the exact string "Y" counts as active; "N", NULL or any other value gives
                // false.
                uhfReaderFrequency.setActive("Y".equals(rs.getString(index++)));
                uhfReaderFrequency.setSystemUserID(rs.getLong(index++));
                uhfReaderFrequency.setTimestamp(rs.getTimestamp(index++));
                al.add(uhfReaderFrequency);
            }
        } catch(final Exception ex){
            ExceptionHandlerServer.handle(ex);
        } finally {
            try{
                DbUtils.close(rs);
                if (stmtLoadAll != null)
                    stmtLoadAll.close();
            } catch(final Exception ex){
                ExceptionHandlerServer.handle(ex);
            }
        }
        return al;
    }

    @Override
    public void load(UhfReaderFrequency uhfReaderFrequency) throws ServerArchipelException{

        int index = 1;  //PreparedStatement Index !!!

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sqlStatement = getSQLSelectOneRecord();

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uhfReaderFrequency.getID());
            index++;

            rs = stmt.executeQuery();
            if (rs.next()){
                index=2; //ResultSet index !!! (column 1 is the ID, already known)

                uhfReaderFrequency.setUhfReaderConfiguration(new UhfReaderConfiguration(rs.getLong(index++)));
                uhfReaderFrequency.setHopTableId(rs.getInt(index++));
                uhfReaderFrequency.setChannelIndex(rs.getInt(index++));
                uhfReaderFrequency.setFrequency(rs.getInt(index++));
                uhfReaderFrequency.setActive("Y".equals(rs.getString(index++)));
                uhfReaderFrequency.setSystemUserID(rs.getLong(index++));
                uhfReaderFrequency.setTimestamp(rs.getTimestamp(index++));
            } else {
                // A missing row becomes an SQLException whose vendor code is NO_DATA_FOUND, and
                // the catch below passes it to ExceptionHandlerServer like any other failure.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch(final Exception ex){
            ExceptionHandlerServer.handle(ex);
        } finally {
            try{
                DbUtils.close(rs,stmt);
            } catch(final Exception ex){
                ExceptionHandlerServer.handle(ex);
            }
        }
        
    }

    //*************************
    //***** Store methods *****
    //*************************


    // createOperation == true  - Create
    // createOperation == false - Store
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {

        // index is the next placeholder to bind; on create it starts one higher because
        // placeholder 1 takes the new ID.
        int index = 1;
        long id = 0;
        UhfReaderFrequency uhfReaderFrequency = (UhfReaderFrequency)po;

        if (createOperation) {
            try {
                // The new ID is fetched before the insert and written back onto the object, so the
                // caller sees it both in the return value and on po.
                id = getTableNextID(Transaction.getConnection(), "UHFREADERFREQUENCY");
            } catch (Exception ex) {
                // The original exception is replaced by a localized message, so its cause is not
                // carried on.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            uhfReaderFrequency.setID(id);
            stmt.setLong(1, uhfReaderFrequency.getID());
            index++;
        }
        // The frequency must have a configuration set; its ID fills the parent column.
        stmt.setLong( index++, uhfReaderFrequency.getUhfReaderConfiguration().getID() );
		stmt.setInt( index++, uhfReaderFrequency.getHopTableId() );
		stmt.setInt( index++, uhfReaderFrequency.getChannelIndex() );
		stmt.setInt( index++, uhfReaderFrequency.getFrequency() );
        stmt.setString( index++, uhfReaderFrequency.isActive()?"Y":"N" );
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the server clock at the moment of writing, not the timestamp
        // already held by the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));


        // On create the ID is placeholder 1 and the seven values take 2 to 8; on store they take 1
        // to 7 and the ID binds at 8 for the update's WHERE clause.
        if (!createOperation)
            stmt.setLong(index++, po.getID());
        int rows = stmt.executeUpdate ();
        // An update that touches no row means the ID no longer exists; the insert's row count is
        // not checked.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        // On store id stays 0.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, UhfReaderFrequency po, long sysUserID) throws SQLException{
        return createOrStore(stmt, po,sysUserID, true);
    }
    @Override
    public void store(PreparedStatement stmt, long parentID, UhfReaderFrequency po, long sysUserID) throws SQLException{
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po)
	{
            UhfReaderFrequency uhfReaderFrequency = (UhfReaderFrequency)po;
            // The parent key is the ID of the attached configuration, so the configuration must
            // not be null.
            return uhfReaderFrequency.getUhfReaderConfiguration().getID();
    
          }

    @Override
    public String getErrorMessage(PersistentObject po)
	{
            UhfReaderFrequency uhfReaderFrequency = (UhfReaderFrequency)po;
            // The error text is whatever UhfReaderFrequency.toString produces.
            return uhfReaderFrequency.toString();
    
          }

    //****************************
    //***** SQL statements  ******
    //****************************

    private static String getSQLSelectAll(){
        StringBuilder sb = new StringBuilder();
        sb.append( " select UHFREADERFREQUENCY_ID, UHFREADERCONFIGURATION_ID, HOPTABLEID, CHANNELINDEX, FREQUENCY, ACTIVE, SYSTEMUSER_ID, TIMESTAMP " );
        sb.append( " from UHFREADERFREQUENCY ");
        sb.append( " where UHFREADERCONFIGURATION_ID = ? ");
		return sb.toString();
	}

    private static String getSQLSelectOneRecord(){
        StringBuilder sb = new StringBuilder();
        sb.append( " select UHFREADERFREQUENCY_ID, UHFREADERCONFIGURATION_ID, HOPTABLEID, CHANNELINDEX, FREQUENCY, ACTIVE, SYSTEMUSER_ID, TIMESTAMP " );
        sb.append( " from UHFREADERFREQUENCY ");
        sb.append( " where UHFREADERFREQUENCY_ID = ? ");
        return sb.toString();
    }


    private static String getSQLInsert(){
        // This column order is the order createOrStore binds on create, with the ID first.
        return " insert into UHFREADERFREQUENCY " + " (UHFREADERFREQUENCY_ID, UHFREADERCONFIGURATION_ID, HOPTABLEID, CHANNELINDEX, FREQUENCY, ACTIVE, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(8) + " )";
    }

    private static String getSQLUpdate(){
        // The ID is the last placeholder here, which is why createOrStore binds it after the seven
        // data values.
        return " update UHFREADERFREQUENCY " + " set  UHFREADERCONFIGURATION_ID = ?, HOPTABLEID = ?, CHANNELINDEX = ?, FREQUENCY = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where UHFREADERFREQUENCY_ID = ? ";
    }

    private static String getSQLDelete(){
        return " delete from UHFREADERFREQUENCY where UHFREADERFREQUENCY_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo(){
        // The for update clause locks the row until the transaction ends and returns its last
        // writer and time.
        return " select SYSTEMUSER_ID, TIMESTAMP from UHFREADERFREQUENCY where UHFREADERFREQUENCY_ID = ? for update ";
    }

}
