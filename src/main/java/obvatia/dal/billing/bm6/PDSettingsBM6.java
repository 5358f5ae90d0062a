package obvatia.dal.billing.bm6;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Rows of a BM6 table that BillingMethod6Mgr stores and loads by id (&lt;table&gt;_ID): the product
 * groups and the plant settings. Nothing in the code reads a value of such a row, so it holds its id only.
 */
abstract class PDSettingsBM6<T extends PersistentObject> extends PersistenceDelegate<T> {

  /**
   * The table name builds every statement, and the id column is always <table>_ID.
   */
  protected PDSettingsBM6(String table) {
    TABLE_FIELDS = table + "_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = table;
    // Three parameters: the id, then the user and timestamp from bindFields. STORE takes the id
    // last.
    CREATE = "insert into " + table + " (" + TABLE_FIELDS + ") values (" + getParams(3) + ")";
    STORE = "update " + table + " set SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ?";
    REMOVE = "delete from " + table + " where " + table + "_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from " + table + " where " + table + "_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + table + "_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, T po, long sysUserID, int i) throws SQLException {
    // The time is taken once so that the column and the object get the same value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, T po, int i) throws SQLException {
    // This read order must follow TABLE_FIELDS: id, user, timestamp.
    po.setID(rs.getLong(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }
}
