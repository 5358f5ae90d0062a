/*
 * Maps ragged items to and from the RAGGEDITEM table. bind fills the same six data columns first
 * for both the insert and the update, which is why CREATE lists BUSINESSUNIT_ID and RAGGEDITEM_ID
 * last. store then binds the ID at the index bind returns, while create binds the session's
 * business unit there and the ID after it. Queries go through items, which puts the column list in
 * front of a where clause and maps each row with readDataIntoObject. getRaggedItem uses items to
 * find the newest ragging of an ID code at a business unit or with none.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.RaggedItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Persists the ragged garments (RAGGEDITEM): items taken out of circulation as worn out, kept with their ID codes,
 * last customer and ragging date at the business unit that ragged them.
 */
@Repository
@Scope("prototype")
public class PDRaggedItem extends PersistenceDelegate<RaggedItem> implements IPDRaggedItem {

  public PDRaggedItem() {
    TABLE_FIELDS = "RAGGEDITEM_ID, PRIMARYID, SECONDARYID, CUSTOMER_ID, RAGGEDDATE, SYSTEMUSER_ID, TIMESTAMP";
    // The business unit and ID come after the six fields that bind fills, so the insert and the
    // update can share one binding routine.
    CREATE = "insert into RAGGEDITEM (PRIMARYID, SECONDARYID, CUSTOMER_ID, RAGGEDDATE, SYSTEMUSER_ID, TIMESTAMP, BUSINESSUNIT_ID, RAGGEDITEM_ID)"
        + " values (?, ?, ?, ?, ?, ?, ?, ?)";
    STORE = "update RAGGEDITEM set PRIMARYID = ?, SECONDARYID = ?, CUSTOMER_ID = ?, RAGGEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RAGGEDITEM_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from RAGGEDITEM where RAGGEDITEM_ID = ?";
    REMOVE = "delete from RAGGEDITEM where RAGGEDITEM_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RAGGEDITEM where RAGGEDITEM_ID = ? for update";
  }

  /**
   * Binds six values and returns 7, the next free parameter.
   */
  private int bind(PreparedStatement stmt, RaggedItem po, long sysUserID) throws SQLException {
    int i = 1;
    stmt.setString(i++, po.getPrimaryID());
    stmt.setString(i++, po.getSecondaryID());
    // A missing customer, or one with a non-positive ID, is stored as SQL NULL.
    if (po.getCustomer() == null || po.getCustomer().getID() <= 0)
      stmt.setNull(i++, Types.NUMERIC);
    else
      stmt.setLong(i++, po.getCustomer().getID());
    stmt.setDate(i++, po.getRaggedDate());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /** A ragged item is kept at the session's business unit. */
  @Override
  public long create(PreparedStatement stmt, RaggedItem po, long sysUserID) throws Exception {
    // The ID is set on the object before binding, so the key parameter and the return value both
    // take it from there.
    po.setID(getTableNextID("RAGGEDITEM"));
    int i = bind(stmt, po, sysUserID);
    // Without a session or a current business unit, buID is 0 and the column is stored as SQL
    // NULL.
    long buID = getSession() == null || getSession().getCurrentBusinessUnit() == null ? 0 : getSession().getCurrentBusinessUnit().getID();
    if (buID > 0)
      stmt.setLong(i++, buID);
    else
      stmt.setNull(i++, Types.NUMERIC);
    // The ID is parameter 8 here, after the business unit at 7.
    stmt.setLong(i, po.getID());
    stmt.executeUpdate();
    return po.getID();
  }

  @Override
  public void store(PreparedStatement stmt, RaggedItem po, long sysUserID) throws Exception {
    int i = bind(stmt, po, sysUserID);
    // In STORE, parameter 7 is the ID in the where clause.
    stmt.setLong(i, po.getID());
    // Zero updated rows means no row has this ID, and this raises NO_DATA_FOUND.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, RaggedItem po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      // No row raises NO_DATA_FOUND, and the finally block closes the result set either way.
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, RaggedItem po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setPrimaryID(rs.getString(i++));
    po.setSecondaryID(rs.getString(i++));
    // NULL reads as 0, so either NULL or a non-positive ID gives no customer.
    long customerID = rs.getLong(i++);
    po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
    po.setRaggedDate(rs.getDate(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private ArrayList<RaggedItem> items(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // The where argument must be a complete clause, including any order by, because it is appended
    // directly after "where".
    return rowsParamsFirst("select " + TABLE_FIELDS + " from RAGGEDITEM where " + where, sc, rs -> {
      RaggedItem ri = new RaggedItem();
      readDataIntoObject(rs, ri, 1);
      return ri;
    }, params);
  }

  @Override
  public ArrayList<RaggedItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // The criteria go along only when their where text is part of the query; otherwise null is
    // passed.
    return items("0 = 0" + (has ? " and " + w : "") + " order by RAGGEDITEM_ID", has ? sc : null);
  }

  /** The item ragged at the business unit under the primary ID (the latest when ragged more than once); null when none. */
  @Override
  public RaggedItem getRaggedItem(long primaryID, long businessUnitID) throws ServerArchipelException {
    // PRIMARYID is bound as text, e.g. 1234 as "1234", matching how bind writes it with setString.
    // Rows with no business unit also match, and the newest ragging date comes first, then the
    // highest ID.
    ArrayList<RaggedItem> list = items("PRIMARYID = ? and (BUSINESSUNIT_ID = ? or BUSINESSUNIT_ID is null) order by RAGGEDDATE desc, RAGGEDITEM_ID desc", null,
        String.valueOf(primaryID), businessUnitID);
    // Only the first row of the sorted list is returned, and an empty list gives null.
    return list.isEmpty() ? null : list.get(0);
  }
}
