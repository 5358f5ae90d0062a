/*
 * Maps SOILCOUNT rows, each only an id, a status and the last writer with its timestamp, to
 * SoilCount objects and back. The constructor sets up the SQL for the inherited create, store,
 * remove and load. bindFields and readDataIntoObject move the fields in COLUMNS order, and
 * getCollection filters by selection criteria.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilCount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * SOILCOUNT rows: a soil count run and its status.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDSoilCount extends PersistenceDelegate<SoilCount> implements IPDSoilCount {

  /**
   * The id comes first, then the three columns bindFields binds, in the same order as STORE's set
   * list.
   */
  static final String COLUMNS = "SOILCOUNT_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from SOILCOUNT ";

  public PDSoilCount() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "SOILCOUNT";
    CREATE = "insert into SOILCOUNT (" + COLUMNS + ") values (" + getParams(4) + ")";
    // The id is the fourth and last mark, after the three columns bindFields binds.
    STORE = "update SOILCOUNT set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILCOUNT_ID = ?";
    REMOVE = "delete from SOILCOUNT where SOILCOUNT_ID = ?";
    LOAD = SELECT + "where SOILCOUNT_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOILCOUNT where SOILCOUNT_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, SoilCount po, long sysUserID, int i) throws SQLException {
    // Binds status, user and time from index i and returns i + 3.
    stmt.setInt(i++, po.getStatus());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, SoilCount po, int i) throws SQLException {
    // Reads four columns from i and returns i + 4; readRow starts at 1.
    po.setID(rs.getLong(i++));
    po.setStatus(rs.getInt(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private SoilCount readRow(ResultSet rs) throws SQLException {
    SoilCount po = new SoilCount();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<SoilCount> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<SoilCount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // A null where clause reads all soil counts, ordered by id.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by SOILCOUNT_ID", sc, this::readRow);
  }

}
