/*
 * Reads and writes sorting schemes in the LTXSORTINGSCHEME table and builds a sort key from a
 * scheme's details. The constructor fills the inherited SQL fields, and the JDBC-level hooks
 * (loadInfo, create, store) bind parameters in the same column order as those statements. After a
 * create or store, the hooks reload the parent row and then write its detail rows through
 * genericStoreAll. makeSortSTring pads its inputs to fixed widths and then joins them in the order
 * the scheme's details list them.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.bl.pwb.LTXSortingSchemeDetail;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDLTXSortingScheme
    extends PersistenceDelegate<LTXSortingScheme>
    implements IPDLTXSortingScheme {

  /**
   * Detail delegate; actionsAfterStorePO calls removeAll on it for the scheme ID before the detail
   * rows are written again.
   */
  private IPDLTXSortingSchemeDetail pdLTXSortingSchemeDetail;

  /**
   * Each SQL string is built once per instance and stored in the inherited fields that the base
   * class runs.
   */
  public PDLTXSortingScheme() {
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    // The row-level FOR UPDATE select returns the user ID and timestamp of the row while locking
    // it.
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  @Override
  public ArrayList<LTXSortingScheme>
  getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // Stays null if an exception is passed to the handler before the list is built, and that value
    // is what the final return gives back.
    ArrayList<LTXSortingScheme> al = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    LTXSortingScheme ltxsortingScheme;
    Connection con = Transaction.getConnection(); ;
    try {
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);

      if (sqlWhere != null) {
        // The base query ends in "where 0=0", so any criteria clause can always be joined with
        // AND.
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      stmt = con.prepareStatement(sqlStatement);
      // Values are bound only when a criteria clause was added, because the base query has no
      // placeholders.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      al = new ArrayList<>(rs.getFetchSize());
      while (rs.next()) {
        long id     = rs.getLong(1);
        // Index starts at 1 and is moved to 2 at once, because column 1 (the ID) has already been
        // read into the constructor.
        int index   = 1;

        index++;
        ltxsortingScheme          = new  LTXSortingScheme(id);
        ltxsortingScheme.setCode (rs.getString (index++));
        ltxsortingScheme.setDescription (rs.getString (index++));
        ltxsortingScheme.setSystemUserID (rs.getLong (index++));
        ltxsortingScheme.setTimestamp (rs.getTimestamp (index++));
        al.add(ltxsortingScheme);
      }
      return al;
    } catch (Exception e) {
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
  public void loadInfo(PreparedStatement stmt, LTXSortingScheme ltxsortingScheme) throws Exception {

    int index             = 1;
    ResultSet rs          = null;

    try {
      stmt.setLong(1, ltxsortingScheme.getID());
      rs = stmt.executeQuery();
      // A missing row becomes an SQLException carrying the NO_DATA_FOUND code rather than leaving
      // the object half filled.
      if (!rs.next())
        throw new SQLException("", "",
                               ExceptionHandlerServer.NO_DATA_FOUND);
      index = 2;
        ltxsortingScheme.setCode (rs.getString (index++));
    ltxsortingScheme.setDescription (rs.getString (index++));
    ltxsortingScheme.setSystemUserID (rs.getLong (index++));
    ltxsortingScheme.setTimestamp (rs.getTimestamp (index++));
}

finally {
  DbUtils.close(rs);
}

    }

    @Override
public void loadDetails(LTXSortingScheme ltxsortingScheme) throws ServerArchipelException {

    ltxsortingScheme.setAllDetails(genericLoadAll(ltxsortingScheme.getID(), LTXSortingSchemeDetail.class));
}

/**
 * On create, the new ID from the table sequence is bound at position 1, which moves the other
 * values to positions 2 to 5 and matches the insert column list. On store, they sit at 1 to 4 and
 * the ID goes to position 5 for the WHERE clause. It returns 0 on store. An update that touches
 * zero rows throws NO_DATA_FOUND.
 */
public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
  long id             = 0;
  int index           = 1;
  LTXSortingScheme ltxsortingScheme = (LTXSortingScheme)po;

  if (createOperation ) {
      try {
        id                    = getTableNextID (Transaction.getConnection(), "LTXSORTINGSCHEME");
      }
    catch (Exception ex) {
      throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
    }
    ltxsortingScheme.setID (id);
        stmt.setLong (1, ltxsortingScheme.getID());
    index++;
  }
        stmt.setString (index++, ltxsortingScheme.getCode());
        stmt.setString (index++, ltxsortingScheme.getDescription());
        stmt.setLong (index++, sysUserID);
        // The timestamp is always the server's current time, not the object's value, so each write
        // stamps the row afresh.
        stmt.setTimestamp (index++, new Timestamp(System.currentTimeMillis()));
  if (!createOperation ) {
        stmt.setLong (index++, po.getID ());
  }
  int rows = stmt.executeUpdate();
    if (!createOperation && (rows == 0))
        throw new SQLException ("",
                                "",
                                ExceptionHandlerServer.NO_DATA_FOUND);

    return id;
  }

    @Override
public long create ( PreparedStatement stmt, LTXSortingScheme po,
                    long sysUserID)  throws Exception  {

  return createOrStore(stmt, po, sysUserID, true);
}

    @Override
public void store ( PreparedStatement stmt, LTXSortingScheme po,
                   long sysUserID)  throws Exception {
  createOrStore(stmt, po, sysUserID, false);
}

    /**
     * Reloads the row so the object holds the stored user ID and timestamp. It then sets the 'I'
     * flag on every detail except those flagged 'D' before handing the list to genericStoreAll
     * under the new scheme ID.
     */
    @Override
protected void actionsAfterCreatePO(LTXSortingScheme ltxsortingScheme) throws ServerArchipelException {

  /* Reload object from the database */
  loadInfo(ltxsortingScheme);
  for (int i = 0; i < ltxsortingScheme.getAllDetails().size(); i++) {
    LTXSortingSchemeDetail detail = ltxsortingScheme.getAllDetails().get(i);
    if (detail.getDbFlag() != 'D') {
      detail.setDbFlag('I');
    }
  }

  genericStoreAll(ltxsortingScheme.getID(), ltxsortingScheme.getAllDetails());
}

    @Override
protected void actionsAfterStorePO(LTXSortingScheme ltxsortingScheme) throws ServerArchipelException {


  /* Reload object from the database */
  loadInfo(ltxsortingScheme);

  // The removal comes before genericStoreAll, so the details are written back as one new set.
  pdLTXSortingSchemeDetail.removeAll(ltxsortingScheme.getID(), false);
  for (int i = 0; i < ltxsortingScheme.getAllDetails().size(); i++) {
    LTXSortingSchemeDetail detail = ltxsortingScheme.getAllDetails().get(i);
    // Details that are not flagged 'X' take the parent's reloaded user ID and timestamp, so they
    // carry the same values the parent row just got.
    if (detail.getDbFlag() != 'X') {
      detail.setSystemUserID(ltxsortingScheme.getSystemUserID());
      detail.setTimestamp(ltxsortingScheme.getTimestamp());
    }
    if (detail.getDbFlag() != 'D') {
      detail.setDbFlag('I');
    }
  }

  genericStoreAll(ltxsortingScheme.getID(), ltxsortingScheme.getAllDetails());
}

private static String getSQLSelectAll() {
    return " select LTXSORTINGSCHEME_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " +
        " from LTXSORTINGSCHEME  where 0=0" ;
  }

private static String getSQLSelectOneRecord() {
    return " select LTXSORTINGSCHEME_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " +
        " from LTXSORTINGSCHEME  where LTXSORTINGSCHEME_ID = ? " ;
}

/**
 * getParams(5) supplies the placeholders for the five listed columns. Their order must match the
 * binding in createOrStore.
 */
private static String getSQLInsert() {
    return " insert into LTXSORTINGSCHEME  (LTXSORTINGSCHEME_ID, CODE, DESCRIPTION , SYSTEMUSER_ID, TIMESTAMP ) " +
        " values ( " + getParams (5) + " )";
}

private static String getSQLUpdate() {
        return " update LTXSORTINGSCHEME  set  CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        " where LTXSORTINGSCHEME_ID = ? " ;
}

private static String getSQLDelete() {
        return " delete from LTXSORTINGSCHEME where LTXSORTINGSCHEME_ID = ? " ;
}

private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from LTXSORTINGSCHEME where LTXSORTINGSCHEME_ID = ? for update ";
    }

/**
 * Builds the key from the customer number, padded on the left with zeros to 12 characters (42
 * becomes 000000000042). The other fields are then appended in the order the loaded scheme's
 * details list them.
 */
@Override
public String makeSortSTring(long customerNumber, long depNumber, String room, long clientNumber, String searchName, String dpCode, long sortingShemeID) throws ServerArchipelException {

  //дополнить слева до 12 нулями
  String sortString = String.valueOf(customerNumber);
  int lenght = sortString.length();
  // A value already 12 characters or longer passes through without padding or truncation.
  for (int i = 0; i < 12 - lenght; i++) {
      sortString = "0" + sortString;
  }

    //дополнить слева до 6 нулями
    String depNumberStr = String.valueOf(depNumber);
    lenght = depNumberStr.length();
    for (int i = 0; i < 6 - lenght; i++) {
        depNumberStr = "0" + depNumberStr;
    }

    String clientNumberStr = String.valueOf(clientNumber);
    lenght = clientNumberStr.length();
    for (int i = 0; i < 6 - lenght; i++) {
        clientNumberStr = "0" + clientNumberStr;
    }

    //дополнить справа до 12 пробелов
    lenght = room.length();
    for (int i = 0; i < 12 - lenght; i++) {
        room = room + " ";
    }

    //дополнить справа до 20 пробелов
    lenght = searchName.length();
    for (int i = 0; i < 20 - lenght; i++) {
        searchName = searchName + " ";
    }

    //dpCode дополнить справа до 12 нулями
    lenght = dpCode.length();
    // dpCode is padded on the right with zeros, so "AB" becomes "AB0000000000".
    for (int i = 0; i < 12 - lenght; i++) {
        dpCode = dpCode + "0";
    }


    // Keys 1 to 5 are the field numbers a detail may refer to. For any other field number, get
    // returns null and the concatenation appends the text "null".
    HashMap fieldNumbersHM = new HashMap();
    fieldNumbersHM.put(1, depNumberStr);
    fieldNumbersHM.put(2, room);
    fieldNumbersHM.put(3, clientNumberStr);
    fieldNumbersHM.put(4, searchName);
    fieldNumbersHM.put(5, dpCode);
    LTXSortingScheme ss = new LTXSortingScheme(sortingShemeID);
    // The details are loaded with the scheme, so the scheme ID must exist, or load fails before
    // any field is appended.
    load(ss);
    List<LTXSortingSchemeDetail> details = ss.getAllDetails();
    Iterator <LTXSortingSchemeDetail> it = details.iterator();
    LTXSortingSchemeDetail detail;
    while (it.hasNext()) {
        detail = it.next();
        sortString += fieldNumbersHM.get(detail.getFieldNumber());
    }
    return sortString;
}

}
