package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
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
 * Data access for SORTEXXDEVCOMPARTMENT rows, which are children of a SorTexxDeviceConfig linked
 * through SORTEXXDEVICECONFIG_ID.
 */
@Repository
public final class PDSorTexxDevCompartment
    extends PDPOChild<SorTexxDevCompartment> implements IPDSorTexxDevCompartment {

    /**
     * SQL select statement for loading one record
     */
    private final static String LOAD = getSQLSelectOneRecord();

    /**
     * PDSorTexxDevCompartment
     */
    public PDSorTexxDevCompartment() {
        // The insert, update and delete statements are built once and handed to the base class,
        // which drives create, store and delete through them.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /**
     * loadAll
     * @param parentID long
     * @throws ServerArchipelException
     * @return ArrayList
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {

        // get the connection of the current transaction
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        // the array list to return
        ArrayList<SorTexxDevCompartment> al = null;

        // create the SQL statement to read all children
        String sqlStatement = " select SORTEXXDEVCOMPARTMENT_ID, BOXNUMBER, RACKNUMBER, COMPARTMENTNUMBER, SYSTEMUSER_ID, TIMESTAMP \n" +
                " from SORTEXXDEVCOMPARTMENT \n" +
                " where SORTEXXDEVICECONFIG_ID = ? \n";
        // prepare the statement and the bind variables
        try {

            stmtLoadAll = con.prepareStatement(sqlStatement);

            // set the bind variables
            stmtLoadAll.setLong(1, parentID);

            // execute the statement
            rs = stmtLoadAll.executeQuery();

            // create the array list to return
            al = new ArrayList<SorTexxDevCompartment>();

            SorTexxDevCompartment record = null;

            // get and rebuild the parent
            SorTexxDeviceConfig parent = new SorTexxDeviceConfig(parentID);
            // Index restarts at 1 for every row. This select has no config ID column because every
            // row shares the one parent built from parentID.
            int index;
            while (rs.next()) {
              index = 1;
              // create the object
              record = new SorTexxDevCompartment(rs.getLong(index++));

              // rebuild the relation to parent
              record.setSorTexxDeviceConfig(parent);

              // load all non-relation properties
              record.setBoxNumber(rs.getInt(index++));
              record.setRackNumber(rs.getInt(index++));
              record.setCompartmentNumber(rs.getInt(index++));
              record.setSystemUserID(rs.getLong(index++));
              record.setTimestamp(rs.getTimestamp(index++));

              // add in list
              al.add(record);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
          try {
            // Statement and result set are closed even after a failure; errors from closing go
            // through the same handler.
            DbUtils.close(rs);
            if (stmtLoadAll != null) {
              stmtLoadAll.close();
            }
          }
          catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
          }
        }
        // Null if a failure occurs before the list is created and handle returns without throwing.
        return al;
    }

    /**
     * load
     * @param record SorTexxDevCompartment
     * @throws ServerArchipelException
     */
    @Override
    public void load(SorTexxDevCompartment record) throws ServerArchipelException {
    	int index = 1;

        // initialize connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // prepare the statement
            stmt = con.prepareStatement(LOAD);

            // prepare the statement and set data
            stmt.setLong(1, record.getID());
            // This increment has no effect, because index is reset to 2 before any column is read.
            index++;

            // execute the query
            rs = stmt.executeQuery();
            if (rs.next()) {
            	// Column 1 of LOAD is the record ID, which is already known, so reading starts at
            	// column 2. The reads below must follow LOAD's column order: config ID, box, rack,
            	// compartment, user, timestamp.
            	index = 2;
                 // rebuild object and object property
            	// rebuild the parent
                SorTexxDeviceConfig parent = new SorTexxDeviceConfig(rs.getLong(index++));
                record.setSorTexxDeviceConfig(parent);
                // load all non-relation properties
                record.setBoxNumber(rs.getInt(index++));
                record.setRackNumber(rs.getInt(index++));
                record.setCompartmentNumber(rs.getInt(index++));
                record.setSystemUserID(rs.getLong(index++));
                record.setTimestamp(rs.getTimestamp(index++));
            }
            else {
                // A missing row becomes NO_DATA_FOUND, which is passed through the same handler as
                // other failures.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
          try {
             DbUtils.close(rs, stmt);
          }
          catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
          }
        }
    }

    /**
     * createOrStore
     * @param stmt PreparedStatement
     * @param po PersistentObject
     * @param sysUserID long
     * @param createOperation boolean
     * @throws SQLException SQLException
     * @return long
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po,
                              long sysUserID, boolean createOperation) throws
        SQLException {
        // Stays 0 on store, so callers get a real ID only from create.
        long id = 0;
        // cast the PO
        SorTexxDevCompartment record = (SorTexxDevCompartment) po;

        // get the ID and set it

        int index = 1;
        if (createOperation) {
          try {
              id = getTableNextID(Transaction.getConnection(), "SORTEXXDEVCOMPARTMENT");
          }
          catch (Exception ex) {
            // The cause is discarded; only the resource bundle message is passed on.
            throw new SQLException(getResourceBundle().
                                   getString("msgFail_to_get_nextID"));
          }

          // The record takes its new ID before executeUpdate runs, so it keeps that ID even if the
          // insert then fails.
          record.setID(id);
          // Only the insert binds the ID first. The update has no ID in its set list, so for a
          // store the parent config ID lands on placeholder 1. The bind order below must match the
          // column order in getSQLInsert and getSQLUpdate.
          stmt.setLong(index++, record.getID());
        }

        // set data information
        stmt.setLong(index++, record.getSorTexxDeviceConfig().getID());
        stmt.setInt(index++, record.getBoxNumber());
        stmt.setInt(index++, record.getRackNumber());
        stmt.setInt(index++, record.getCompartmentNumber());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp always comes from the server clock at write time. Any timestamp
        // held on the record is ignored.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        // set the WHERE clause bind variable
        if (!createOperation) {
          // The seventh placeholder of the update is the WHERE clause ID. It is never bound for an
          // insert, whose seven placeholders are all used above.
          stmt.setLong(index++, po.getID());
        }

        // execute the statement
        int rows = stmt.executeUpdate();
        // if updating and no records have been modifyed
        if (!createOperation && rows == 0) {
          // An update that matches no row, because it was deleted or the ID is unknown, is
          // reported as NO_DATA_FOUND rather than passing silently.
          throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * create
     * @param stmt PreparedStatement
     * @param parentID long
     * @param po SorTexxDevCompartment
     * @param sysUserID long
     * @throws SQLException
     * @return long
     */
    @Override
    public long create(PreparedStatement stmt, long parentID,
        SorTexxDevCompartment po, long sysUserID) throws SQLException {
        // parentID is not used; the parent is read from the record itself.
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * store
     * @param stmt PreparedStatement
     * @param parentID long
     * @param po SorTexxDevCompartment
     * @param sysUserID long
     * @throws SQLException
     */
    @Override
    public void store(PreparedStatement stmt, long parentID,
        SorTexxDevCompartment po, long sysUserID) throws SQLException {
        // parentID is not used; the parent is read from the record itself.
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * getParentID
     * @param po PersistentObject
     * @return long
     */
    @Override
    public long getParentID(PersistentObject po) {
        SorTexxDevCompartment record = (SorTexxDevCompartment) po;

        // The record must have a device config set, or this throws a NullPointerException.
        return record.getSorTexxDeviceConfig().getID();
    }

    /**
     * getErrorMessage
     * @param po PersistentObject
     * @return String
     */
    @Override
    public String getErrorMessage(PersistentObject po) {
        SorTexxDevCompartment record = (SorTexxDevCompartment) po;
        return record.toString();
    }

    /**
     * getSQLSelectOneRecord
     * @return String
     */
    private static String getSQLSelectOneRecord() {
        return " select SORTEXXDEVCOMPARTMENT_ID, SORTEXXDEVICECONFIG_ID, BOXNUMBER, RACKNUMBER, COMPARTMENTNUMBER, SYSTEMUSER_ID, TIMESTAMP " +
               " from SORTEXXDEVCOMPARTMENT " +
               " where SORTEXXDEVCOMPARTMENT_ID = ? ";
    }

    /**
     * getSQLInsert
     * @return String
     */
    private static String getSQLInsert() {

        return " insert into SORTEXXDEVCOMPARTMENT  (SORTEXXDEVCOMPARTMENT_ID, SORTEXXDEVICECONFIG_ID, BOXNUMBER, RACKNUMBER, COMPARTMENTNUMBER, SYSTEMUSER_ID, TIMESTAMP ) " +
               " values ( " + getParams(7) +" )";
    }

    /**
     * getSQLUpdate
     * @return String
     */
    private static String getSQLUpdate() {
        return " update SORTEXXDEVCOMPARTMENT  set " +
        		 " SORTEXXDEVICECONFIG_ID = ?, BOXNUMBER = ?, RACKNUMBER = ?, COMPARTMENTNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
               " where SORTEXXDEVCOMPARTMENT_ID = ? ";
    }

    /**
     * getSQLDelete
     * @return String
     */
    private static String getSQLDelete() {
        return " delete from SORTEXXDEVCOMPARTMENT where SORTEXXDEVCOMPARTMENT_ID = ? ";
    }
    
}
