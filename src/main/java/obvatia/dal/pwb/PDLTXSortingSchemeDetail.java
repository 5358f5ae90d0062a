/*
 * Persists the detail rows of a sorting scheme in LTXSORTINGSCHEMEDETAIL, each holding a parent
 * scheme ID, a priority and a field number. Rows are read by parent (ordered by priority) or by
 * their own ID. The parent comes back as a stub holding only its ID, and loadDetails fills its
 * code and description. The insert, update and delete statements are passed to the PDPOChild
 * constructor and also stored in the inherited fields. The remove variants bind the parent ID or
 * the detail ID to position 1.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.bl.pwb.LTXSortingSchemeDetail;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDLTXSortingSchemeDetail
    extends PDPOChild<LTXSortingSchemeDetail>
    implements IPDLTXSortingSchemeDetail {

/**
 * Constructor
 */

public PDLTXSortingSchemeDetail() {

    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    // REMOVE_ALL deletes every detail of one scheme by its parent ID.
    REMOVE_ALL = getSQLRemoveALL();
  }

  @Override
public ArrayList<LTXSortingSchemeDetail>
  loadAll(long parentID) throws ServerArchipelException {
  ArrayList<LTXSortingSchemeDetail> al  = null;
  PreparedStatement stmt                = null;
  ResultSet rs                          = null;
  LTXSortingSchemeDetail ltxsortingSchemeDetail;
  Connection con = Transaction.getConnection(); ;

  try {
    String sqlStatement = getSQLSelectAll();
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, parentID);
        rs = stmt.executeQuery();
        // A starting capacity of 5 is a size hint only; the list grows as needed.
        al = new ArrayList<>(5);
        while (rs.next()) {
            long id   = rs.getLong(1);
            int index   = 1;

            index++;
            ltxsortingSchemeDetail  = new  LTXSortingSchemeDetail (id);
            // Only the parent ID is known here, so the scheme is a stub without code or
            // description.
            ltxsortingSchemeDetail.setSortingScheme (new LTXSortingScheme(rs.getLong (index++)));
            ltxsortingSchemeDetail.setPriority (rs.getInt (index++));
            ltxsortingSchemeDetail.setFieldNumber (rs.getInt (index++));
            ltxsortingSchemeDetail.setSystemUserID (rs.getLong (index++));
            ltxsortingSchemeDetail.setTimestamp (rs.getTimestamp (index++));
            al.add(ltxsortingSchemeDetail);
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
public void loadInfo(PreparedStatement stmt, LTXSortingSchemeDetail ltxsortingSchemeDetail) throws Exception {

  int index                             = 1;
  ResultSet rs                          = null;

  try {
    stmt.setLong(1, ltxsortingSchemeDetail.getID());
    rs = stmt.executeQuery();
    if (!rs.next())
      throw new SQLException("", "",
                             ExceptionHandlerServer.NO_DATA_FOUND);
    // Column 1 is the detail ID, already known, so reading starts at column 2.
    index = 2;
    ltxsortingSchemeDetail.setSortingScheme (new LTXSortingScheme(rs.getLong (index++)));
    ltxsortingSchemeDetail.setPriority (rs.getInt (index++));
    ltxsortingSchemeDetail.setFieldNumber (rs.getInt (index++));
    ltxsortingSchemeDetail.setSystemUserID (rs.getLong (index++));
    ltxsortingSchemeDetail.setTimestamp (rs.getTimestamp (index++));
}

finally {
  DbUtils.close(rs);
}

}

    @Override
public void loadDetails (LTXSortingSchemeDetail ltxsortingSchemeDetail) throws ServerArchipelException {


  // Fills the stub's code and description in place. A detail with no scheme is left as it is.
  if (ltxsortingSchemeDetail.getSortingScheme() != null) {
    loadSortingSchemeInfo( ltxsortingSchemeDetail.getSortingScheme() );
  }

}

    @Override
protected String getErrorMessage (PersistentObject po) {
  LTXSortingSchemeDetail ltxsortingSchemeDetail  = (LTXSortingSchemeDetail)po;
  // The detail is inserted through its toString between two bundle strings.
  return getResourceBundle().getString ("") + " " + ltxsortingSchemeDetail + " " +
  getResourceBundle().getString ("cannot_be_saved_1");
  }

public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, boolean createOperation) throws Exception {
  // Starts as the existing ID, so a store returns the ID it updated, while a create overwrites it
  // with the new sequence value.
  long id                     = po.getID ();
  int index                   = 1;
  LTXSortingSchemeDetail ltxsortingSchemeDetail   = (LTXSortingSchemeDetail)po;

  if (createOperation ) {
      try {
        id                    = getTableNextID (Transaction.getConnection(), "LTXSORTINGSCHEMEDETAIL");
      }
    catch (Exception ex) {
      throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
    }
    ltxsortingSchemeDetail.setID (id);
        stmt.setLong (1, ltxsortingSchemeDetail.getID());
    index++;

  }

  // The parent ID comes from the argument, not from the detail's own scheme. On update it is
  // written to LTXSORTINGSCHEME_ID, so a detail can be moved to another scheme.
  stmt.setLong (index++, parentID);
  stmt.setInt (index++, ltxsortingSchemeDetail.getPriority());
  stmt.setInt (index++, ltxsortingSchemeDetail.getFieldNumber());
  stmt.setLong (index++, ltxsortingSchemeDetail.getSystemUserID());
  // Unlike the parent delegate, this binds the detail's own user ID and timestamp, which
  // actionsAfterStorePO copies from the parent.
  stmt.setTimestamp (index++, ltxsortingSchemeDetail.getTimestamp());
  if (!createOperation ) {
      stmt.setLong (index++, po.getID ());
  }
  int rows = stmt.executeUpdate();
  if (!createOperation && (rows == 0)) {
    throw new SQLException ("",
                            "",
                            ExceptionHandlerServer.NO_DATA_FOUND);
  }

  return id;

}

    @Override
public long create ( PreparedStatement stmt, long parentID, LTXSortingSchemeDetail po, long sysUserID)
    throws Exception {
  return createOrStore(stmt, parentID, po, true);
}

    @Override
    public void store ( PreparedStatement stmt, long parentID, LTXSortingSchemeDetail po, long sysUserID) throws Exception {
  createOrStore(stmt, parentID, po, false);
}

    @Override
protected void remove (PreparedStatement stmt, long parentID, LTXSortingSchemeDetail po) throws SQLException {
  // Only the parent ID is bound at position 1 and the detail is not used, so the statement given
  // must take the parent ID as its single parameter.
  stmt.setLong(1, parentID);
  stmt.execute();
}

    @Override
public void remove(long id) throws ServerArchipelException {
  Connection con = Transaction.getConnection();
  PreparedStatement stmt = null;
  try {
    stmt = con.prepareStatement(REMOVE);
    stmt.setLong(1, id);
    // Deleting by detail ID, zero affected rows becomes NO_DATA_FOUND, which the catch hands to
    // the exception handler.
    int rows = stmt.executeUpdate();
    if (rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
  } finally {
    DbUtils.close(stmt);
  }
}


    @Override
protected long getParentID(PersistentObject po) {
  LTXSortingSchemeDetail ssd = (LTXSortingSchemeDetail)po;
  // The detail must hold a scheme, or this call throws.
  return (ssd.getSortingScheme().getID());
}

private static String getSQLSelectAll() {
    return " select LTXSORTINGSCHEMEDETAIL_ID, LTXSORTINGSCHEME_ID, PRIORITY, FIELDNUMBER, SYSTEMUSER_ID, TIMESTAMP " +
            " from LTXSORTINGSCHEMEDETAIL  where LTXSORTINGSCHEME_ID = ? " +
            " order by PRIORITY ASC";
}

private static String getSQLSelectOneRecord() {
    return " select LTXSORTINGSCHEMEDETAIL_ID, LTXSORTINGSCHEME_ID, PRIORITY, FIELDNUMBER, SYSTEMUSER_ID, TIMESTAMP " +
            " from LTXSORTINGSCHEMEDETAIL  where LTXSORTINGSCHEMEDETAIL_ID = ? ";
}

private static String getSQLInsert() {
    return " insert into LTXSORTINGSCHEMEDETAIL  (LTXSORTINGSCHEMEDETAIL_ID, LTXSORTINGSCHEME_ID, PRIORITY, FIELDNUMBER, SYSTEMUSER_ID, TIMESTAMP ) " +
            " values ( " + getParams (6) + " )";
}

private static String getSQLUpdate() {
    return " update LTXSORTINGSCHEMEDETAIL  set  LTXSORTINGSCHEME_ID = ?, PRIORITY = ?, FIELDNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
            " where LTXSORTINGSCHEMEDETAIL_ID = ? " ;
}

private static String getSQLDelete() {
    return " delete from LTXSORTINGSCHEMEDETAIL where LTXSORTINGSCHEMEDETAIL_ID = ? " ;
}

private static String getSQLRemoveALL() {
    return " delete from LTXSORTINGSCHEMEDETAIL where LTXSORTINGSCHEME_ID = ? " ;
}

    @Override
    public String getDBColumnByProperty (String property) {

        // Only this one property maps to a column; any other name returns null.
        if (property.equalsIgnoreCase("LTXSORTINGSCHEME_ID")) {
      return ("LTXSORTINGSCHEME_ID");
    } else {
      return null;
    }
}

private void loadSortingSchemeInfo(LTXSortingScheme sortingScheme) throws ServerArchipelException {

  if (sortingScheme == null) {
    return;
  }

  Connection con              = null;
  String sqlStatement         = "SELECT ss.code, ss.description FROM ltxsortingScheme ss WHERE ss.ltxsortingScheme_id = ?";
  PreparedStatement stmt      = null;
  ResultSet rs                = null;
  try {
    con     = Transaction.getConnection();
    stmt    = con.prepareStatement(sqlStatement);
    stmt.setLong (1, sortingScheme.getID());
    rs = stmt.executeQuery();

    // If the scheme row does not exist, the stub keeps its empty code and description and no error
    // is raised.
    if (rs.next()) {
      int index = 1;
      sortingScheme.setCode (rs.getString (index++));
      sortingScheme.setDescription (rs.getString (index++));
    }
  } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
  } finally {
    try {
      DbUtils.close(rs,stmt);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }
}

}
