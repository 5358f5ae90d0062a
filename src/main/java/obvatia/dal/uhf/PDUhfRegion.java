/*
 * Maps rows of the UHFREGION table to UhfRegion objects through PersistenceDelegate. The
 * constructor fills the inherited SQL fields CREATE, STORE, REMOVE, LOAD and
 * LOCK_AND_GET_UPD_INFO. loadInfo fills an object through a statement prepared and owned by its
 * caller. getCollection and getUniqueUhfRegionByName prepare and close their own statements on the
 * Transaction connection. Writes go through createOrStore, which binds name, power limits, the
 * fixed-frequency flag, user and time in the same order for insert and update.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UhfRegion;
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

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for IPDUhfRegion.
 */
@Repository
public final class PDUhfRegion extends PersistenceDelegate<UhfRegion> implements IPDUhfRegion {


    public PDUhfRegion() {
        // Each inherited SQL field is assigned once here from the static builders below.
        CREATE  = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    //*************************
    //***** Load methods ******
    //*************************
    @Override
    public ArrayList<UhfRegion> getCollection(SelectionCriteria sc) throws ServerArchipelException{

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<UhfRegion> al = null;

        try{
            // The base query ends in where 0=0, so a criteria fragment can always be joined with
            // AND; when getSQLWhere returns null the whole table is read.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a fragment exists, so the fragment's placeholders and
            // doBindVariables must stay in step.
            if (sqlWhere != null)
                doBindVariables(stmt,sc);

            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list grows as rows are added.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next() ) {
                int index=1; //ResultSet Index !!!
                UhfRegion uhfregion = new UhfRegion(rs.getLong(index++));
                uhfregion.setName(rs.getString(index++));
                uhfregion.setMaxPower(rs.getDouble(index++));
                // The flag is true for "Y" in either case; NULL or any other value gives false.
                uhfregion.setDisableFixedFreqMode("Y".equalsIgnoreCase(rs.getString(index++)));
                uhfregion.setMaxTotalPower(rs.getDouble(index++));
                uhfregion.setSystemUserID(rs.getLong(index++));
                uhfregion.setTimestamp(rs.getTimestamp(index++));
                al.add(uhfregion);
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
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, UhfRegion uhfregion) throws Exception{

        int index = 1;  //PreparedStatement Index !!!
        ResultSet rs = null;
        try{
            // The caller's statement must take the region ID as its only parameter and return
            // columns in the order of getSQLSelectOneRecord.
            stmt.setLong(1, uhfregion.getID());

            rs = stmt.executeQuery();
            if (rs.next()){
                // The name is read from column 2 because column 1 repeats the ID the object
                // already holds.
                index=2; //ResultSet index !!! (column 1 is the ID, already known)

                uhfregion.setName(rs.getString(index++));
                uhfregion.setMaxPower(rs.getDouble(index++));
                uhfregion.setDisableFixedFreqMode("Y".equalsIgnoreCase(rs.getString(index++)));
                uhfregion.setMaxTotalPower(rs.getDouble(index++));
                uhfregion.setSystemUserID(rs.getLong(index++));
                uhfregion.setTimestamp(rs.getTimestamp(index++));
            } else {
                // No catch here, so the missing-row exception reaches the caller directly.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // the statement is owned by the caller
            DbUtils.close(rs);
        }

    }

    //*************************
    //***** Store methods *****
    //*************************


    // createOperation == true  - Create
    // createOperation == false - Store
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        long id = 0;
        // On create the ID binds at 1 and the six values at 2 to 7; on store the values take 1 to
        // 6 and the ID binds at 7 for the WHERE clause.
        int index = 1;
        UhfRegion uhfregion = (UhfRegion)po;

        if (createOperation) {
            try {
                // The new ID comes from the table's next-ID lookup and is set on the object before
                // it is bound.
                id = getTableNextID(Transaction.getConnection(), "UHFREGION");
            } catch (Exception ex) {
                // The original exception is replaced by a localized message, so its cause is not
                // carried on.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            uhfregion.setID(id);
            stmt.setLong(1, uhfregion.getID());
            index++;
        }
        stmt.setString( index++, uhfregion.getName() );
		stmt.setDouble( index++, uhfregion.getMaxPower() );
        stmt.setString( index++, uhfregion.isDisableFixedFreqMode()?"Y":"N" );
		stmt.setDouble( index++, uhfregion.getMaxTotalPower() );
        stmt.setLong(index++, sysUserID);
        // The stored time is the server clock at writing, not the object's own timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation)
            stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate ();
        // On update, zero affected rows means the region ID no longer exists.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, UhfRegion po, long sysUserID) throws Exception{
        return createOrStore(stmt, po,sysUserID, true);
    }
    @Override
    public void store(PreparedStatement stmt, UhfRegion po, long sysUserID) throws Exception{
        createOrStore(stmt, po, sysUserID, false);
    }


    //****************************
    //***** SQL statements  ******
    //****************************

    private static String getSQLSelectAll(){
        StringBuilder sb = new StringBuilder();
        sb.append( " select UHFREGION_ID, NAME, MAXPOWER, DISABLEFIXEDFREQMODE, MAXTOTALPOWER,SYSTEMUSER_ID, TIMESTAMP " );
        sb.append( " from UHFREGION ");
        // 0=0 is always true and lets getCollection append criteria after AND.
        sb.append( " where 0=0");
        return sb.toString();
    }

    private static String getSQLSelectOneRecord(){
        StringBuilder sb = new StringBuilder();
        sb.append( " select UHFREGION_ID, NAME, MAXPOWER, DISABLEFIXEDFREQMODE, MAXTOTALPOWER,SYSTEMUSER_ID, TIMESTAMP " );
        sb.append( " from UHFREGION ");
        sb.append( " where UHFREGION_ID = ? ");
        return sb.toString();
    }

    private static String getSQLInsert(){
        // The column order here must match the binding order in createOrStore on create.
        return " insert into UHFREGION " + " (UHFREGION_ID, NAME, MAXPOWER, DISABLEFIXEDFREQMODE, MAXTOTALPOWER, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(7) + " )";
    }

    private static String getSQLUpdate(){
        return " update UHFREGION " + " set  NAME = ?, MAXPOWER = ?, DISABLEFIXEDFREQMODE = ?, MAXTOTALPOWER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where UHFREGION_ID = ? ";
    }

    private static String getSQLDelete(){
        return " delete from UHFREGION where UHFREGION_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo(){
        // The for update clause locks the row until the transaction ends and returns its last
        // writer and time.
        return " select SYSTEMUSER_ID, TIMESTAMP from UHFREGION where UHFREGION_ID = ? for update ";
    }


    @Override
    public UhfRegion getUniqueUhfRegionByName(String regionName) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UhfRegion uhfRegion = null;

        try{
            String sqlStatement = " select UHFREGION_ID, NAME, MAXPOWER, DISABLEFIXEDFREQMODE, MAXTOTALPOWER,SYSTEMUSER_ID, TIMESTAMP " + " from UHFREGION " + " where NAME = ? ";

            stmt = con.prepareStatement(sqlStatement);
            // A null name binds SQL NULL, and NAME = NULL matches no row, so the method returns
            // null.
            stmt.setString(1, regionName);

            rs = stmt.executeQuery();
            // Only the first row is read; with no match the result stays null, and with several
            // rows of the same name there is no ORDER BY, so which one comes back is up to the
            // database.
            if (rs.next() ) {
                int index=1; //ResultSet Index !!!
                uhfRegion = new UhfRegion(rs.getLong(index++));
                uhfRegion.setName(rs.getString(index++));
                uhfRegion.setMaxPower(rs.getDouble(index++));
                uhfRegion.setDisableFixedFreqMode("Y".equalsIgnoreCase(rs.getString(index++)));
                uhfRegion.setMaxTotalPower(rs.getDouble(index++));
                uhfRegion.setSystemUserID(rs.getLong(index++));
                uhfRegion.setTimestamp(rs.getTimestamp(index++));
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

        return uhfRegion;
    }

}
