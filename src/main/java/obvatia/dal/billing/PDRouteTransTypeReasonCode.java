/*
 * Stores the reason codes attached to a route transaction type as child rows, keyed by type id and
 * reason code id, with the object's id holding the reason code. The insert and update statements
 * given to the PDPOChild constructor take the same four values in the same order, so one bind
 * method serves both create and store. remove binds only the two key columns. loadAll reads a
 * type's codes in reason code order.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransTypeReasonCode;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * ROUTETRANSTYPEREASONCODE rows: the reason codes of a route transaction type, which PDRouteTransactionType loads and
 * stores with the type.
 */
@Repository
@Scope("prototype")
public class PDRouteTransTypeReasonCode extends PDPOChild<RouteTransTypeReasonCode> implements IPDRouteTransTypeReasonCode {

  private static final String KEY = " where ROUTETRANSACTIONTYPE_ID = ? and REASONCODE_ID = ?";

  public PDRouteTransTypeReasonCode() {
    super("insert into ROUTETRANSTYPEREASONCODE (SYSTEMUSER_ID, TIMESTAMP, ROUTETRANSACTIONTYPE_ID, REASONCODE_ID) values (?, ?, ?, ?)",
        "update ROUTETRANSTYPEREASONCODE set SYSTEMUSER_ID = ?, TIMESTAMP = ?" + KEY, "delete from ROUTETRANSTYPEREASONCODE" + KEY);
    // Deletes every reason code of one type in a single statement.
    REMOVE_ALL = "delete from ROUTETRANSTYPEREASONCODE where ROUTETRANSACTIONTYPE_ID = ?";
  }

  private int bind(PreparedStatement stmt, long parentID, RouteTransTypeReasonCode po, long sysUserID) throws SQLException {
    // A positive parentID wins and is written back to the object; 0 or below keeps the type the
    // object already has. For example, parentID 0 with type 7 on the object binds 7.
    po.setRouteTransactionTypeID(parentID > 0 ? parentID : po.getRouteTransactionTypeID());
    stmt.setLong(1, sysUserID);
    stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(3, po.getRouteTransactionTypeID());
    stmt.setLong(4, po.getID());
    return stmt.executeUpdate();
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, RouteTransTypeReasonCode po, long sysUserID) throws Exception {
    bind(stmt, parentID, po, sysUserID);
    // The key is the reason code itself, so create returns the object's existing id rather than a
    // generated one.
    return po.getID();
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, RouteTransTypeReasonCode po, long sysUserID) throws Exception {
    bind(stmt, parentID, po, sysUserID);
  }

  @Override
  protected void remove(PreparedStatement stmt, long parentID, RouteTransTypeReasonCode po) throws SQLException {
    // Uses the same parent choice as bind: a positive parentID, otherwise the object's own type.
    stmt.setLong(1, parentID > 0 ? parentID : po.getRouteTransactionTypeID());
    stmt.setLong(2, po.getID());
    stmt.executeUpdate();
  }

  @Override
  public int readDataIntoObject(ResultSet rs, RouteTransTypeReasonCode po, int i) throws SQLException {
    // Reads in the column order of loadAll's select: type, reason code, user, timestamp.
    po.setRouteTransactionTypeID(rs.getLong(i++));
    po.setID(rs.getLong(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  @Override
  public ArrayList<RouteTransTypeReasonCode> loadAll(long parentID) throws ServerArchipelException {
    return rows("select ROUTETRANSACTIONTYPE_ID, REASONCODE_ID, SYSTEMUSER_ID, TIMESTAMP from ROUTETRANSTYPEREASONCODE where ROUTETRANSACTIONTYPE_ID = ?"
        + " order by REASONCODE_ID", rs -> {
          RouteTransTypeReasonCode po = new RouteTransTypeReasonCode();
          readDataIntoObject(rs, po, 1);
          return po;
        }, parentID);
  }

  @Override
  protected long getParentID(PersistentObject po) {
    return ((RouteTransTypeReasonCode) po).getRouteTransactionTypeID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    return "Reason code " + po.getID() + " of route transaction type " + getParentID(po);
  }
}
