/*
 * Maps Status objects to rows of the STATUS table. The constructor fills the inherited SQL fields.
 * bindFields and readDataIntoObject write and read the columns in the order of TABLE_FIELDS. The
 * two lookups, getCollection with selection criteria and loadByUniqueIndex by status type and
 * code, both go through selectStatuss, which builds one Status per row.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Status;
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
 * Persists the statuses (STATUS): per status type (e.g. PN, UI, CN, WO) the codes and their descriptions.
 */
@Repository
@Scope("prototype")
public class PDStatus extends PersistenceDelegate<Status> implements IPDStatus {

  public PDStatus() {
    // STATUS_ID comes first here, so readDataIntoObject reads the id before the six data columns.
    TABLE_FIELDS = "STATUS_ID, CODE, STATUSTYPE, DESCRIPTION, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "STATUS";
    CREATE = "insert into STATUS (STATUS_ID, CODE, STATUSTYPE, DESCRIPTION, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select STATUS_ID, CODE, STATUSTYPE, DESCRIPTION, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from STATUS where STATUS_ID = ?";
    // In CREATE the id is the first placeholder and the six bindFields values follow. In STORE
    // those six come first and STATUS_ID is the seventh placeholder.
    STORE = "update STATUS set CODE = ?, STATUSTYPE = ?, DESCRIPTION = ?, FACTORYDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUS_ID = ?";
    REMOVE = "delete from STATUS where STATUS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STATUS where STATUS_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, Status po, long sysUserID, int index) throws SQLException {
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getStatusType());
    stmt.setString(index++, po.getDescription());
    stmt.setString(index++, po.getFactoryDescription());
    stmt.setLong(index++, sysUserID);
    // One timestamp is taken and used for both the row and po, so the object matches what was
    // written without a reload.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, Status po, int startIndex) throws SQLException {
    // Returns the index after the last column read. With startIndex 1 it reads columns 1 to 7 and
    // returns 8, so a caller can read further columns after these.
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setCode(rs.getString(index++));
    po.setStatusType(rs.getString(index++));
    po.setDescription(rs.getString(index++));
    po.setFactoryDescription(rs.getString(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<Status> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // The always-true 0 = 0 lets a criteria clause be appended with " and ". With null criteria or
    // a blank clause, every status is selected, sorted by type, then code.
    String sql = "select " + TABLE_FIELDS + " from STATUS where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by STATUSTYPE, CODE";
    return selectStatuss(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<Status> selectStatuss(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      Status po = new Status();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** Loads the status by its unique key, status type and code (both set on status); fills its id. */
  @Override
  public void loadByUniqueIndex(Status status) throws ServerArchipelException {
    java.util.List<Status> list = selectStatuss("select " + TABLE_FIELDS + " from STATUS where STATUSTYPE = ? and CODE = ?", null,
        status.getStatusType(), status.getCode());
    // No row throws NoDataFoundException carrying the NO_DATA_FOUND code. If several rows match,
    // only the first is used.
    if (list.isEmpty())
      throw new obvatia.exceptions.NoDataFoundException("" + ExceptionHandlerServer.NO_DATA_FOUND,
          "No status " + status.getCode() + " of type " + status.getStatusType());
    Status found = list.get(0);
    // Copies into the caller's object instead of returning the found one, so status keeps its type
    // and code and gains id, descriptions, user and timestamp.
    status.setID(found.getID());
    status.setDescription(found.getDescription());
    status.setFactoryDescription(found.getFactoryDescription());
    status.setSystemUserID(found.getSystemUserID());
    status.setTimestamp(found.getTimestamp());
  }
}
