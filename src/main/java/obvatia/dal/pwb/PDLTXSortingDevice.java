/*
 * Maps LTXSortingDevice objects to rows of the LTXSORTINGDEVICE table over JDBC, using the
 * connection held by Transaction. The constructor fills the inherited SQL string fields once. The
 * create, store and loadInfo methods receive statements that are already prepared and only bind
 * parameters and execute them. getCollection builds and runs its own filtered query. Every method
 * reads and binds columns by position, so the column order in the SQL builders must match the
 * order of the index steps; sorting device messages are loaded and saved as child records through
 * the base class's generic helpers.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.bl.pwb.LTXSortingDeviceMessage;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDLTXSortingDevice extends PersistenceDelegate<LTXSortingDevice> implements IPDLTXSortingDevice {

  /**
   * The SQL builders are static and take no input, so every instance holds identical statement
   * text.
   */
  public PDLTXSortingDevice() {
    super();
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }
  
  @Override
  public ArrayList<LTXSortingDevice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<LTXSortingDevice> al = null;
  
    try {
  
      int index = 1;
      // The base query ends in "where 0=0", so any criteria clause can be joined with a plain AND;
      // with no criteria the query returns every row.
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      stmt = con.prepareStatement(sqlStatement);
      // Parameters are bound only when a where clause exists, because without one the statement
      // has no placeholders.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      // The fetch size is only a capacity hint here; the list still grows with each row added.
      al = new ArrayList<LTXSortingDevice>(rs.getFetchSize());
  
      while (rs.next()) {
        long id = rs.getLong(index++);
        LTXSortingDevice ltxsortingdevice = new LTXSortingDevice(id);
        ltxsortingdevice.setCode(rs.getString(index++));
        ltxsortingdevice.setDescription(rs.getString(index++));
        ltxsortingdevice.setMaxLocations(rs.getInt(index++));
        ltxsortingdevice.setIOType(rs.getInt(index++));
        ltxsortingdevice.setSerialBaudrate(rs.getInt(index++));
        ltxsortingdevice.setSerialParity(rs.getString(index++));
        ltxsortingdevice.setSerialDatabits(rs.getInt(index++));
        ltxsortingdevice.setSerialStopbits(rs.getInt(index++));
        // Any value other than "Y" in any letter case, including a null column, reads as false.
        ltxsortingdevice.setPreSortAllowed("Y".equalsIgnoreCase(rs.getString(index++)));
        ltxsortingdevice.setCheckDigit(rs.getInt(index++));
        ltxsortingdevice.setSystemUserID(rs.getLong(index++));
        ltxsortingdevice.setTimestamp(rs.getTimestamp(index++));
        al.add(ltxsortingdevice);
        // The index is reset so the next row is read again from column 1.
        index = 1;
      }
    } catch (Exception e) {
        // Any failure, including one while reading rows, is passed to the server exception
        // handler, and the finally block still closes the result set and statement.
        ExceptionHandlerServer.handle(e);
    } finally {
        try {
          DbUtils.close(rs, stmt);
        } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
    }
    return al;
  }
  
  @Override
  public void loadInfo(PreparedStatement stmt, LTXSortingDevice ltxsortingdevice) throws Exception {
    
    
    // The statement is expected to hold LOAD, whose single placeholder is the device id.
    int index = 1;
  
    ResultSet rs = null;
  
  
    try {
  
      stmt.setLong(index++, ltxsortingdevice.getID());
      rs = stmt.executeQuery();
  
      if (rs.next()) {
        // Reading starts at column 2 because column 1 is the id, which the object already has.
        index = 2;
        ltxsortingdevice.setCode(rs.getString(index++));
        ltxsortingdevice.setDescription(rs.getString(index++));
        ltxsortingdevice.setMaxLocations(rs.getInt(index++));
        ltxsortingdevice.setIOType(rs.getInt(index++));
        ltxsortingdevice.setSerialBaudrate(rs.getInt(index++));
        ltxsortingdevice.setSerialParity(rs.getString(index++));
        ltxsortingdevice.setSerialDatabits(rs.getInt(index++));
        ltxsortingdevice.setSerialStopbits(rs.getInt(index++));
        ltxsortingdevice.setPreSortAllowed("Y".equalsIgnoreCase(rs.getString(index++)));
        ltxsortingdevice.setCheckDigit(rs.getInt(index++));
        ltxsortingdevice.setSystemUserID(rs.getLong(index++));
        ltxsortingdevice.setTimestamp(rs.getTimestamp(index++));
      } else {
        // A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND. Only
        // the result set is closed here, not the statement passed in.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    
    } finally {
      DbUtils.close(rs);
    }
  }
  

  @Override
  public void loadDetails(LTXSortingDevice ltxsortingdevice) throws ServerArchipelException {
  
    // Replaces the device's message list with every LTXSortingDeviceMessage record loaded for this
    // device id.
    ltxsortingdevice.setAllSortingDeviceMessages(super.genericLoadAll(ltxsortingdevice.getID(), LTXSortingDeviceMessage.class));
  }
  
  /**
   * Insert and update list the same 12 non-key columns in the same order, so one binding routine
   * serves both. On create the id is placeholder 1 and the fields are 2 to 13. On store the fields
   * are 1 to 12 and the id is placeholder 13, for the WHERE clause. The result is the new id on
   * create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    
    long id = 0;
    int index = 1;
    LTXSortingDevice ltxsortingdevice = (LTXSortingDevice)po;
    
    if (createOperation) {
      try {
        id = this.getTableNextID(Transaction.getConnection(), "LTXSORTINGDEVICE");
      }
      catch (Exception ex) {
        // Any failure to get the next id is rethrown as an SQLException with a localized message,
        // and the original cause is dropped.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
  
      // The id is set on the object before the insert runs, so it keeps the id even if the insert
      // later fails.
      ltxsortingdevice.setID(id);
      stmt.setLong(index++, ltxsortingdevice.getID());
    }
  
    stmt.setString(index++, ltxsortingdevice.getCode());
    stmt.setString(index++, ltxsortingdevice.getDescription());
    stmt.setInt(index++, ltxsortingdevice.getMaxLocations());
    stmt.setInt(index++, ltxsortingdevice.getIOType());
    stmt.setInt(index++, ltxsortingdevice.getSerialBaudrate());
    // The parity is compared by reference to the SERIAL_PARITY_NULL_STRING constant; only that
    // object is written as an SQL NULL of type CHAR.
    if(ltxsortingdevice.getSerialParity() == LTXSortingDevice.SERIAL_PARITY_NULL_STRING){
      stmt.setNull(index++, Types.CHAR);
    }
    else {
      stmt.setString(index++, ltxsortingdevice.getSerialParity());
    }
    stmt.setInt(index++, ltxsortingdevice.getSerialDatabits());
    stmt.setInt(index++, ltxsortingdevice.getSerialStopbits());
    stmt.setString(index++, (ltxsortingdevice.getPreSortAllowed() ? "Y" : "N"));
    stmt.setInt(index++, ltxsortingdevice.getCheckDigit());
    stmt.setLong(index++, sysUserID);
    // The user id and the current server time are written on every create and store, and they are
    // the two columns that LOCK_AND_GET_UPD_INFO reads back.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
  
    // An update that matches no row means the device id is absent and raises NO_DATA_FOUND; an
    // insert is not checked this way.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
  
    return id;
  }
  
  @Override
  public long create(PreparedStatement stmt, LTXSortingDevice po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }
  
  @Override
  public void store(PreparedStatement stmt, LTXSortingDevice po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }
  
  @Override
  protected void actionsAfterCreatePO(LTXSortingDevice ltxsortingdevice) throws ServerArchipelException {
  
    // Runs after the insert, so the id assigned in createOrStore is already on the object and is
    // used as the parent key for its messages.
    super.genericStoreAll(ltxsortingdevice.getID(), ltxsortingdevice.getAllSortingDeviceMessages());
  }
  
  @Override
  protected void actionsAfterStorePO(LTXSortingDevice ltxsortingdevice) throws ServerArchipelException {
  
    super.genericStoreAll(ltxsortingdevice.getID(), ltxsortingdevice.getAllSortingDeviceMessages());
  }
  
  private static String getSQLSelectAll() {
    return " select " +
      "LTXSORTINGDEVICE_ID, CODE, DESCRIPTION, MAXLOCATIONS, IOTYPE, SERIALBAUDRATE, SERIALPARITY, SERIALDATABITS, SERIALSTOPBITS, PRESORTALLOWED, CHECKDIGIT, SYSTEMUSER_ID, TIMESTAMP " +
      " from LTXSORTINGDEVICE " +
      " where 0=0"
      ;
  }
  
  private static String getSQLSelectOneRecord() {
    return " select " +
      "LTXSORTINGDEVICE_ID, CODE, DESCRIPTION, MAXLOCATIONS, IOTYPE, SERIALBAUDRATE, SERIALPARITY, SERIALDATABITS, SERIALSTOPBITS, PRESORTALLOWED, CHECKDIGIT, SYSTEMUSER_ID, TIMESTAMP " +
      " from LTXSORTINGDEVICE " +
      " where LTXSORTINGDEVICE_ID = ? ";
  }
  
  private static String getSQLInsert() {
    return " insert into LTXSORTINGDEVICE " +
      " (LTXSORTINGDEVICE_ID, CODE, DESCRIPTION, MAXLOCATIONS, IOTYPE, SERIALBAUDRATE, SERIALPARITY, SERIALDATABITS, SERIALSTOPBITS, PRESORTALLOWED, CHECKDIGIT, SYSTEMUSER_ID, TIMESTAMP ) " +
      " values ( " + getParams(13) + " )";
  }
  
  private static String getSQLUpdate() {
    return " update LTXSORTINGDEVICE " + 
      " set  CODE = ?, DESCRIPTION = ?, MAXLOCATIONS = ?, IOTYPE = ?, SERIALBAUDRATE = ?, SERIALPARITY = ?, SERIALDATABITS = ?, SERIALSTOPBITS = ?, PRESORTALLOWED = ?, CHECKDIGIT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + 
      " where LTXSORTINGDEVICE_ID = ? ";
  }
  
  private static String getSQLDelete() {
    return " delete from LTXSORTINGDEVICE where LTXSORTINGDEVICE_ID = ? ";
  }
  
  private static String getLockAndGetUpdateInfo() {
    // "for update" locks the selected row until the current transaction ends.
    return " select SYSTEMUSER_ID, TIMESTAMP from LTXSORTINGDEVICE where LTXSORTINGDEVICE_ID = ? for update ";
  }
  
  @Override
  public String getDBColumnByProperty(String property) {
    // The match is exact and case-sensitive, so any other property name throws; a null property
    // throws NullPointerException from equals.
    if (property.equals("presortallowed")) {
      return "LTXSORTINGDEVICE.PRESORTALLOWED";
    }
    else {
      throw new IllegalArgumentException("Wrong property : " + property);
    }
  }
  
}
