/*
 * Records which container stands on which sort position and whether it is ready for shipment,
 * mapping MATSORTPOSITIONCONTENTS rows to objects and back. Writes go through the base class using
 * the constructor's templates with bindFields, and reads go through
 * selectMatSortPositionContentss, which builds one object per row with readDataIntoObject from
 * column 1. The two mark methods set the ready flag with their own statements on the current
 * Transaction's connection, stamping the calling user and the time. Look-ups by sort position
 * return the first matching row.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.MatSortPosition;
import obvatia.bl.delivery.MatSortPositionContents;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists which mat carry unit stands on which sort position (MATSORTPOSITIONCONTENTS).
 */
@Repository
@Scope("prototype")
public class PDMatSortPositionContents extends PersistenceDelegate<MatSortPositionContents> implements IPDMatSortPositionContents {

  public PDMatSortPositionContents() {
    // readDataIntoObject reads columns in this order, so TABLE_FIELDS, LOAD, CREATE, STORE and
    // bindFields change together.
    TABLE_FIELDS = "MATSORTPOSITIONCONTENTS_ID, MATSORTPOSITION_ID, READYFORSHIPMENT, CONTAINER_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "MATSORTPOSITIONCONTENTS";
    CREATE = "insert into MATSORTPOSITIONCONTENTS (MATSORTPOSITIONCONTENTS_ID, MATSORTPOSITION_ID, READYFORSHIPMENT, CONTAINER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
    LOAD = "select MATSORTPOSITIONCONTENTS_ID, MATSORTPOSITION_ID, READYFORSHIPMENT, CONTAINER_ID, SYSTEMUSER_ID, TIMESTAMP from MATSORTPOSITIONCONTENTS where MATSORTPOSITIONCONTENTS_ID = ?";
    STORE = "update MATSORTPOSITIONCONTENTS set MATSORTPOSITION_ID = ?, READYFORSHIPMENT = ?, CONTAINER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATSORTPOSITIONCONTENTS_ID = ?";
    REMOVE = "delete from MATSORTPOSITIONCONTENTS where MATSORTPOSITIONCONTENTS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MATSORTPOSITIONCONTENTS where MATSORTPOSITIONCONTENTS_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, MatSortPositionContents po, long sysUserID, int index) throws SQLException {
    // Both references follow the same rule: absent or with id 0 or less becomes SQL NULL. The five
    // values fill the positions after the id in CREATE and before the trailing id in STORE, so a
    // start at index 2 returns 7.
    if (po.getMatSortPosition() == null || po.getMatSortPosition().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getMatSortPosition().getID());
    // Stored as Y/N; only Y reads back as ready.
    stmt.setString(index++, po.isReadyForShipment() ? "Y" : "N");
    if (po.getContainer() == null || po.getContainer().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getContainer().getID());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    // Copies the stamp into the object so it agrees with the row without a reload.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, MatSortPositionContents po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      // wasNull must follow getLong immediately, since getLong yields 0 for SQL NULL; a NULL key
      // becomes a null reference and a present one an id-only stub.
      long refID = rs.getLong(index++);
      po.setMatSortPosition( rs.wasNull() ? null : new MatSortPosition(refID));
    }
    po.setReadyForShipment("Y".equals(rs.getString(index++)));
    {
      long refID = rs.getLong(index++);
      po.setContainer( rs.wasNull() ? null : new Container(refID));
    }
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<MatSortPositionContents> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // 0 = 0 lets the criteria clause be appended with and, or left out when sc is null or gives an
    // empty clause.
    String sql = "select " + TABLE_FIELDS + " from MATSORTPOSITIONCONTENTS where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by MATSORTPOSITION_ID";
    return selectMatSortPositionContentss(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<MatSortPositionContents> selectMatSortPositionContentss(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      MatSortPositionContents po = new MatSortPositionContents();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** Marks every carry unit on a sort position as ready for shipment. */
  @Override
  public void markAllReadyForShipment() throws ServerArchipelException {
    // The connection comes from the current Transaction; only the statement is closed here, not
    // the connection.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      // There is no where clause, so every row of the table is set to ready and stamped with the
      // calling user and the current time.
      stmt = con.prepareStatement("update MATSORTPOSITIONCONTENTS set READYFORSHIPMENT = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ?");
      stmt.setLong(1, getSysUserID());
      stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      stmt.executeUpdate();
    } catch (SQLException ex) {
      // A SQLException is handed to ExceptionHandlerServer.handle, and the finally block still
      // closes the statement.
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(stmt);
    }
  }

  @Override
  public boolean existsContentForMatSortPosition(long matSortPositionID) throws ServerArchipelException {
    // True when at least one row references the position. Whole rows are read only to test whether
    // the list is empty.
    return !selectMatSortPositionContentss("select " + TABLE_FIELDS + " from MATSORTPOSITIONCONTENTS where MATSORTPOSITION_ID = ?", null, matSortPositionID).isEmpty();
  }

  /** The carry unit on the sort position, or null when the position is free. */
  @Override
  public Container getContainerForMatSortPositionID(long matSortPositionID) throws ServerArchipelException {
    List<MatSortPositionContents> list = selectMatSortPositionContentss("select " + TABLE_FIELDS + " from MATSORTPOSITIONCONTENTS where MATSORTPOSITION_ID = ?",
        null, matSortPositionID);
    // If several rows share the position, only the first row's container is returned. That
    // container is null when the row's CONTAINER_ID is NULL.
    return list.isEmpty() ? null : list.get(0).getContainer();
  }

  /** Marks the carry unit on one sort position as ready for shipment. */
  @Override
  public void markReadyForShipment(long matSortPositionID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      // Updates every row of the given position; a position with no rows leaves the table
      // unchanged and raises no error.
      stmt = con.prepareStatement("update MATSORTPOSITIONCONTENTS set READYFORSHIPMENT = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATSORTPOSITION_ID = ?");
      stmt.setLong(1, getSysUserID());
      stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(3, matSortPositionID);
      stmt.executeUpdate();
    } catch (SQLException ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(stmt);
    }
  }
}
