/*
 * Reads and writes DWH_STRING rows and their per-language DWH_STRING_DESC rows over the connection
 * handed out by Transaction. The constructor fills the SQL fields inherited from
 * PersistenceDelegate, and create, store and loadInfo bind values into the statements they are
 * given in the column order of those SQL strings. getCollection lists strings joined with their
 * language texts. storeAllStringDesc writes the language rows according to each object's flag.
 * Caught exceptions are passed to ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DwhString;
import obvatia.bl.applicationaccess.Dwh_StringDesc;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDwhString extends PersistenceDelegate<DwhString> implements IPDDwhString {

  public PDDwhString() {
    // The placeholder order of each SQL string installed here must match the index order used by
    // the binding methods below, or values land in the wrong columns.
    CREATE = PDDwhString.getSQLInsert();
    STORE = PDDwhString.getSQLUpdate();
    REMOVE = PDDwhString.getSQLDelete();
    LOAD = PDDwhString.getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = PDDwhString.getLockAndGetUpdateInfo();
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // The base query ends in the join's ON condition, so a filter appended with AND becomes part
      // of that condition: a languageCode filter limits which text rows are joined, while strings
      // without a matching text still come back with null language columns.
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = this.getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      sqlStatement+=
              " order by " + "dwh.DIMENSION_TABLE asc, " +
              "dwh.DIMENSION_COLUMN asc ";
      stmt = con.prepareStatement(sqlStatement);
      // Parameters are bound only when a filter clause was added, since the bare query has no
      // placeholders.
      if (sqlWhere != null)
        this.doBindVariables(stmt, sc);
      rs = stmt.executeQuery();
      // The fetch size only sets the list's starting capacity; the list grows as rows are added.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        // Columns are read in the order of getSQLSelectAll. Each joined row becomes one object, so
        // a string with texts in three languages yields three objects with the same id; with no
        // text row, getLong returns 0 and getString returns null for the text columns.
        int index = 1;
        long id = rs.getLong(index++);
        Dwh_StringDesc dwh_StringDesc = new Dwh_StringDesc(id);
        dwh_StringDesc.setFactorydescription(rs.getString(index++));
        dwh_StringDesc.setMaxstringlength(rs.getInt(index++));
        dwh_StringDesc.setDimension_table(rs.getString(index++));
        dwh_StringDesc.setDimension_column(rs.getString(index++));
        dwh_StringDesc.setLanguageCode(rs.getString(index++));
        dwh_StringDesc.setStringDesc(rs.getString(index++));
        dwh_StringDesc.setSystemUserID(rs.getLong(index++));
        dwh_StringDesc.setTimestamp(rs.getTimestamp(index++));
        al.add(dwh_StringDesc);
      }
    }catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }finally {
      try {
        DbUtils.close(rs, stmt);
      }catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, DwhString dwhString) throws Exception {
    int index = 1;
    ResultSet rs = null;;
    try {
      // Binds the id to the single placeholder of the LOAD query.
      stmt.setLong(1, dwhString.getID());
      rs = stmt.executeQuery();
      if (!rs.next()) {
        // A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      else {
        // Reading starts at column 2 because column 1 is the id already held by the object;
        // columns 2 to 7 follow the LOAD query.
        index = 2;
        dwhString.setFactorydescription(rs.getString(index++));
        dwhString.setMaxstringlength(rs.getInt(index++));
        dwhString.setDimension_table(rs.getString(index++));
        dwhString.setDimension_column(rs.getString(index++));

        dwhString.setSystemUserID(rs.getLong(index++));
        dwhString.setTimestamp(rs.getTimestamp(index++));
      }
    }
    finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public void loadDetails(DwhString po) throws ServerArchipelException {
  }

  /**
   * Creates or stores the given persistent object
   *
   * @exception       Exception if operation fails
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    // Insert and update both use seven placeholders in different orders: create binds the new id
    // at 1 and the fields at 2 to 7, while store binds the fields at 1 to 6 and the id at 7 for
    // the WHERE clause.
    long id = 0;
    int index = 1;
    DwhString dwhString = (DwhString) po;

    if (createOperation) {
      try {
        // A fresh id is drawn for the table and set on the object before binding, so the caller's
        // object carries the stored id.
        id = getTableNextID(Transaction.getConnection(), "DWH_STRING");
      }catch(Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      dwhString.setID(id);
      stmt.setLong(index++, dwhString.getID());
    }

    stmt.setString(index++,dwhString.getFactorydescription());
    stmt.setInt(index++, dwhString.getMaxstringlength());

    stmt.setString(index++, dwhString.getDimension_table());
    stmt.setString(index++, dwhString.getDimension_column());

    stmt.setLong(index++, sysUserID);
    // The timestamp is the server clock at the time of the call, not the value held by the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    if (!createOperation) {
      stmt.setLong(index, po.getID());
    }

    int rows = stmt.executeUpdate();
    // An update that matches no row means the record is gone; insert failures surface as
    // exceptions from executeUpdate instead.
    if(!createOperation && rows==0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    // Returns the new id on create and 0 on store.
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, DwhString po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, DwhString po, long sysUserID)throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  // SQL for the above methods
  private static String getSQLSelectAll() {
    return " select dwh.DWH_STRING_ID, dwh.FACTORYDESCRIPTION, dwh.MAXSTRINGLENGTH, " +
            " dwh.DIMENSION_TABLE, dwh.DIMENSION_COLUMN, " +
            " dwh_desc.LANGUAGECODE, dwh_desc.STRING, dwh_desc.SYSTEMUSER_ID, dwh_desc.TIMESTAMP " +
            "from DWH_STRING dwh " +
            "left outer join DWH_STRING_DESC dwh_desc " +
            "on dwh.DWH_STRING_ID = dwh_desc.DWH_STRING_ID ";
  }

  private static String getSQLSelectOneRecord() {
    return " select DWH_STRING_ID, FACTORYDESCRIPTION, MAXSTRINGLENGTH, " +
            "DIMENSION_TABLE, DIMENSION_COLUMN, " +
            "SYSTEMUSER_ID, TIMESTAMP " +
            " from DWH_STRING " +
            " where DWH_STRING_ID = ? ";
  }

  private static String getSQLInsert() {
    // getParams(7) supplies one placeholder for each of the seven listed columns.
    return " insert into DWH_STRING " +
            " (DWH_STRING_ID, FACTORYDESCRIPTION, MAXSTRINGLENGTH, " +
            "DIMENSION_TABLE, DIMENSION_COLUMN, " +
            "SYSTEMUSER_ID, TIMESTAMP " +
            ") " +
            " values ( " + PersistenceDelegate.getParams(7) + " )";
  }

  private static String getSQLUpdate() {
    return " update DWH_STRING " +
            " set " +
            " FACTORYDESCRIPTION = ?, MAXSTRINGLENGTH = ?, " +
            "DIMENSION_TABLE = ?, DIMENSION_COLUMN = ?, " +
            "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
            " where DWH_STRING_ID = ? ";
  }

  private static String getSQLDelete() {
    return " delete from DWH_STRING where DWH_STRING_ID = ? ";
  }

  private static String getLockAndGetUpdateInfo() {
    // FOR UPDATE locks the selected row until the transaction ends, so the user and timestamp read
    // here cannot change underneath the caller.
    return " select SYSTEMUSER_ID, TIMESTAMP from DWH_STRING where DWH_STRING_ID = ? for update ";
  }

  // DESC section
  private static String getSQLInsertDesc() {
    return    "insert into DWH_STRING_DESC " +
            "(" +
            "DWH_STRING_ID, LANGUAGECODE, STRING, SYSTEMUSER_ID, TIMESTAMP " +
            ") " +
            "values " +
            "( " + getParams(5) + " )";
  }

  /**
   * A text row is identified by the string id together with its language code.
   */
  private static String getSQLUpdateDesc() {
    return "update DWH_STRING_DESC set " +
            "STRING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
            " where DWH_STRING_ID = ? and LANGUAGECODE = ?";
  }

  private static String getSQLDeleteDesc() {
    return "delete from DWH_STRING_DESC where DWH_STRING_ID = ? " +
            "and LANGUAGECODE = ? ";
  }

  private static String getSQLSelectOneRowDesc() {
    return    "select DWH_STRING_ID, LANGUAGECODE, STRING, SYSTEMUSER_ID, " +
            "TIMESTAMP from DWH_STRING_DESC " +
            "where DWH_STRING_ID = ? and LANGUAGECODE = ?";
  }

  /**
   * Property common name translation to DB Column Name;
   * must override in inherited PersistenceDelegate concreate classes
   *
   * @return String
   */
  @Override
  public String getDBColumnByProperty(String propertyName) {
    // Only languageCode maps to a column, and it uses the dwh_desc alias, so the result fits only
    // queries built on getSQLSelectAll.
    if (propertyName.equals("languageCode")) {
      return "dwh_desc.LANGUAGECODE";
    }
    else
      throw new IllegalArgumentException("Wrong column property name : " + propertyName);
  }

  /**
   * Method to store a list of StringDesc objects.
   *
   * @param objectList ArrayList
   * @throws ServerArchipelException
   */
  @Override
  public void storeAllStringDesc(ArrayList objectList) throws ServerArchipelException {
    // A null or empty list returns at once, before any statement is prepared.
    if (objectList == null || objectList.size() < 1) {
      return;
    }
    Iterator it = objectList.iterator();
    Connection con = Transaction.getConnection();
    long sysUserID = getSysUserID();
    PreparedStatement stmtCreate = null;
    PreparedStatement stmtStore = null;
    try {
      // Both statements are prepared once and reused for every item in the list.
      stmtCreate = con.prepareStatement(getSQLInsertDesc());
      stmtStore = con.prepareStatement(getSQLUpdateDesc());
      while (it.hasNext()) {
        Dwh_StringDesc dwh_StringDesc = (Dwh_StringDesc) it.next();
        // 'I' inserts a text row and 'U' updates one; any other flag leaves the row untouched.
        switch (dwh_StringDesc.getDbFlag()) {
          case 'I':
            createOrStoreStringDesc(stmtCreate, dwh_StringDesc, sysUserID, true);
            break;
          case 'U':
            createOrStoreStringDesc(stmtStore, dwh_StringDesc, sysUserID, false);
            break;
          default:
            break;
        }
      }
    }
    catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    }
    finally{
      try{
        // Both statements are closed here; a failure while closing is only logged.
        if(stmtCreate != null)
          stmtCreate.close();
        if (stmtStore != null)
          stmtStore.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
    }
  }

  /**
   *
   * @param stmt PreparedStatement
   * @param po PersistentObject
   * @param sysUserID long
   * @param createOperation boolean
   * @return long
   * @throws Exception
   */
  private long createOrStoreStringDesc(PreparedStatement stmt, PersistentObject po,
                                       long sysUserID, boolean createOperation) throws
          Exception {
    // The text row's id comes from the object and is never generated here, so the method always
    // returns 0.
    long id = 0;
    int index = 1;
    Dwh_StringDesc dwh_stringDesc = (Dwh_StringDesc) po;
    if (createOperation) {
      // On insert, the key columns come first, giving five placeholders: id, language, text, user,
      // timestamp.
      stmt.setLong(index++, dwh_stringDesc.getID());
      stmt.setString(index++, dwh_stringDesc.getLanguageCode());
    }

    stmt.setString(index++, dwh_stringDesc.getStringDesc());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    if (!createOperation) {
      // On update, the key goes last to fill the WHERE clause: text, user and timestamp at 1 to 3,
      // then id at 4 and language at 5.
      stmt.setLong(index++, po.getID());
      stmt.setString(index++, dwh_stringDesc.getLanguageCode());
    }

    int rows = stmt.executeUpdate();
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

}
