/*
 * Maps District objects to the DISTRICT table through SQL templates set on the inherited
 * PersistenceDelegate fields. bindFields and readDataIntoObject follow the TABLE_FIELDS column
 * order, and getCollection reuses readDataIntoObject for each row of a listing sorted by code.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.District;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the sales/delivery districts (DISTRICT); the plants that serve a district are its DISTRICTPLANT rows.
 */
@Repository
@Scope("prototype")
public class PDDistrict extends PersistenceDelegate<District> implements IPDDistrict {

  public PDDistrict() {
    TABLE_FIELDS = "DISTRICT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "DISTRICT";
    CREATE = "insert into DISTRICT (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
    STORE = "update DISTRICT set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRICT_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from DISTRICT where DISTRICT_ID = ?";
    REMOVE = "delete from DISTRICT where DISTRICT_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DISTRICT where DISTRICT_ID = ? for update";
  }

  /**
   * Binds the non-key columns in the order of STORE's set clause and returns the next index: from
   * 1 it returns 5, which is STORE's DISTRICT_ID slot. The timestamp is always the current time.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, District po, long sysUserID, int i) throws SQLException {
    stmt.setString(i++, po.getCode());
    stmt.setString(i++, po.getDescription());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /**
   * Reads the five columns in TABLE_FIELDS order from startIndex and returns the index after them,
   * so startIndex 1 returns 6.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, District po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setCode(rs.getString(i++));
    po.setDescription(rs.getString(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  @Override
  public ArrayList<District> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // The always-true 0 = 0 lets a criteria condition be appended with and; a null or blank
    // condition lists all districts.
    return rows("select " + TABLE_FIELDS + " from DISTRICT where 0 = 0" + (has ? " and " + w : "") + " order by CODE", sc, rs -> {
      District d = new District();
      readDataIntoObject(rs, d, 1);
      return d;
    });
  }
}
