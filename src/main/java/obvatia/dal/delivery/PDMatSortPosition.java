/*
 * Maps sort-position objects to MATSORTPOSITION rows and back, and looks them up by id, code,
 * active flag or the container standing on them. The constructor fills the base class's SQL
 * templates, bindFields supplies the non-id columns for insert and update, and readDataIntoObject
 * reads a row in the TABLE_FIELDS order. Every query goes through selectMatSortPositions, which
 * builds one object per row by reading from column 1, so each select must list TABLE_FIELDS first
 * and in that order.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.MatSortPosition;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.PersistenceDelegate;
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
import java.util.List;

/**
 * Persists the sort positions of mat carry units (MATSORTPOSITION).
 */
@Repository
@Scope("prototype")
public class PDMatSortPosition extends PersistenceDelegate<MatSortPosition> implements IPDMatSortPosition {

  public PDMatSortPosition() {
    // TABLE_FIELDS, LOAD and the column order read by readDataIntoObject must agree, so adding a
    // column means changing these together with CREATE, STORE and bindFields.
    TABLE_FIELDS = "MATSORTPOSITION_ID, CODE, PLANTDEPARTMENT_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "MATSORTPOSITION";
    CREATE = "insert into MATSORTPOSITION (MATSORTPOSITION_ID, CODE, PLANTDEPARTMENT_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
    LOAD = "select MATSORTPOSITION_ID, CODE, PLANTDEPARTMENT_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from MATSORTPOSITION where MATSORTPOSITION_ID = ?";
    STORE = "update MATSORTPOSITION set CODE = ?, PLANTDEPARTMENT_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATSORTPOSITION_ID = ?";
    REMOVE = "delete from MATSORTPOSITION where MATSORTPOSITION_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MATSORTPOSITION where MATSORTPOSITION_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, MatSortPosition po, long sysUserID, int index) throws SQLException {
    // Binds the five non-id columns in the order they follow the id in CREATE and precede the
    // trailing id in STORE; starting at index 2 it fills positions 2 to 6 and returns 7.
    stmt.setString(index++, po.getCode());
    // A missing department, or one whose id is 0 or less, is written as SQL NULL instead of as a
    // key.
    if (po.getPlantDepartment() == null || po.getPlantDepartment().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPlantDepartment().getID());
    // ACTIVE is kept as a Y/N character; readDataIntoObject treats anything other than Y as
    // inactive.
    stmt.setString(index++, po.isActive() ? "Y" : "N");
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    // Writes the user and time back into the object so it matches the row just bound without a
    // reload.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, MatSortPosition po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setCode(rs.getString(index++));
    {
      // getLong gives 0 for SQL NULL, so wasNull is checked right after it to tell a missing
      // department from id 0; a present department becomes an id-only stub.
      long refID = rs.getLong(index++);
      po.setPlantDepartment( rs.wasNull() ? null : new PlantDepartment(refID));
    }
    po.setActive("Y".equals(rs.getString(index++)));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<MatSortPosition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // The always-true 0 = 0 lets any criteria clause be appended with and.
    String sql = "select " + TABLE_FIELDS + " from MATSORTPOSITION where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by CODE";
    // sc is passed on so it can supply the bind values of its clause.
    return selectMatSortPositions(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<MatSortPosition> selectMatSortPositions(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      MatSortPosition po = new MatSortPosition();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** The active sort positions, by code. */
  @Override
  public List<MatSortPosition> getAllMatSortPositions() throws ServerArchipelException {
    return selectMatSortPositions("select " + TABLE_FIELDS + " from MATSORTPOSITION where ACTIVE = 'Y' order by CODE", null);
  }

  /** The sort position the container (mat carry unit) stands on, or null. */
  @Override
  public MatSortPosition getMatSortPositionForContainerID(long containerID) throws ServerArchipelException {
    // The query has no order by, so if the container is listed on several positions the first row
    // the database returns wins.
    List<MatSortPosition> list = selectMatSortPositions("select " + TABLE_FIELDS + " from MATSORTPOSITION where MATSORTPOSITION_ID in"
        + " (select MATSORTPOSITION_ID from MATSORTPOSITIONCONTENTS where CONTAINER_ID = ?)", null, containerID);
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public MatSortPosition getMatSortPositionByID(long matSortPositionID) throws ServerArchipelException {
    List<MatSortPosition> list = selectMatSortPositions("select " + TABLE_FIELDS + " from MATSORTPOSITION where MATSORTPOSITION_ID = ?", null, matSortPositionID);
    return list.isEmpty() ? null : list.get(0);
  }

  /** The sort position with the scanned code, or null. */
  @Override
  public MatSortPosition getMatSortPositionByIDCode(String code) throws ServerArchipelException {
    // The code is matched exactly; if several rows share a code only the first one returned is
    // used.
    List<MatSortPosition> list = selectMatSortPositions("select " + TABLE_FIELDS + " from MATSORTPOSITION where CODE = ?", null, code);
    return list.isEmpty() ? null : list.get(0);
  }
}
