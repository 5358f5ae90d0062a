/*
 * Maps repair types to and from the REPAIRTYPE table, with two boolean flags stored as "Y"/"N" and
 * the remaining fields as integers and text. create and store bind the same ten values in the
 * order of CREATE and STORE: create puts the new ID first, and store puts the ID last for its
 * where clause. readDataIntoObject reads the columns back in TABLE_FIELDS order. Both list
 * queries, getCollection with optional criteria and getCollectionForRepairPointer with a pointer
 * filter, order by CODE and map their rows through selectRepairTypes.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.RepairType;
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
import java.util.List;

/**
 * Persists the repair types (REPAIRTYPE; descriptions in REPAIRTYPE_DESC).
 */
@Repository
@Scope("prototype")
public class PDRepairType extends PersistenceDelegate<RepairType> implements IPDRepairType {

  public PDRepairType() {
    // LOAD, TABLE_FIELDS and every select built from TABLE_FIELDS share this column order, which
    // readDataIntoObject relies on.
    TABLE_FIELDS = "REPAIRTYPE_ID, ACTIVE, AUTOADDREPAIRSCAN, CATEGORY, CODE, DEFAULTFOR, DEFAULTTIME, LEGACYCODE, SELECTABLEFOR, SYSTEMUSER_ID, TIMESTAMP";
    CREATE = "insert into REPAIRTYPE (REPAIRTYPE_ID, ACTIVE, AUTOADDREPAIRSCAN, CATEGORY, CODE, DEFAULTFOR, DEFAULTTIME, LEGACYCODE, SELECTABLEFOR, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select REPAIRTYPE_ID, ACTIVE, AUTOADDREPAIRSCAN, CATEGORY, CODE, DEFAULTFOR, DEFAULTTIME, LEGACYCODE, SELECTABLEFOR, SYSTEMUSER_ID, TIMESTAMP from REPAIRTYPE where REPAIRTYPE_ID = ?";
    STORE = "update REPAIRTYPE set ACTIVE = ?, AUTOADDREPAIRSCAN = ?, CATEGORY = ?, CODE = ?, DEFAULTFOR = ?, DEFAULTTIME = ?, LEGACYCODE = ?, SELECTABLEFOR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REPAIRTYPE_ID = ?";
    REMOVE = "delete from REPAIRTYPE where REPAIRTYPE_ID = ?";
    // "for update" locks the row while its audit columns are read.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REPAIRTYPE where REPAIRTYPE_ID = ? for update";
  }

  @Override
  public long create(PreparedStatement stmt, RepairType po, long sysUserID) throws Exception {
    // The ID is taken before binding, bound as parameter 1 and returned to the caller.
    long id = getTableNextID("REPAIRTYPE");
    int index = 1;
    stmt.setLong(index++, id);
    // Flags are written as "Y" or "N"; on read, anything but "Y", NULL included, becomes false.
    stmt.setString(index++, po.isActive() ? "Y" : "N");
    stmt.setString(index++, po.isAutoAddRepairScan() ? "Y" : "N");
    stmt.setInt(index++, po.getCategory());
    stmt.setString(index++, po.getCode());
    stmt.setInt(index++, po.getDefaultFor());
    stmt.setInt(index++, po.getDefaultTime());
    stmt.setString(index++, po.getLegacyCode());
    stmt.setInt(index++, po.getSelectableFor());
    stmt.setLong(index++, sysUserID);
    // The same timestamp is written and set on the object, so both hold one value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    stmt.executeUpdate();
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return id;
  }

  @Override
  public void store(PreparedStatement stmt, RepairType po, long sysUserID) throws Exception {
    int index = 1;
    // With no leading ID, the fields start at parameter 1, and the ID lands at 11 for the where
    // clause.
    stmt.setString(index++, po.isActive() ? "Y" : "N");
    stmt.setString(index++, po.isAutoAddRepairScan() ? "Y" : "N");
    stmt.setInt(index++, po.getCategory());
    stmt.setString(index++, po.getCode());
    stmt.setInt(index++, po.getDefaultFor());
    stmt.setInt(index++, po.getDefaultTime());
    stmt.setString(index++, po.getLegacyCode());
    stmt.setInt(index++, po.getSelectableFor());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, po.getID());
    // Zero updated rows means the ID does not exist, and this raises NO_DATA_FOUND.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, RepairType po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      // No row raises NO_DATA_FOUND, and the finally block closes the result set regardless.
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, RepairType po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setActive("Y".equals(rs.getString(index++)));
    po.setAutoAddRepairScan("Y".equals(rs.getString(index++)));
    // getInt returns 0 for NULL, so a NULL category, default-for, default time or selectable-for
    // reads as 0.
    po.setCategory(rs.getInt(index++));
    po.setCode(rs.getString(index++));
    po.setDefaultFor(rs.getInt(index++));
    po.setDefaultTime(rs.getInt(index++));
    po.setLegacyCode(rs.getString(index++));
    po.setSelectableFor(rs.getInt(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    // Returns the index after the eleven columns, 12 from a start of 1.
    return index;
  }

  @Override
  public ArrayList<RepairType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // "0 = 0" lets the optional criteria follow with a plain " and ".
    String sql = "select " + TABLE_FIELDS + " from REPAIRTYPE where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by CODE";
    return selectRepairTypes(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<RepairType> selectRepairTypes(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // Every row is mapped from column 1 on, so any SQL passed in must select TABLE_FIELDS first.
    return rows(sql, sc, rs -> {
      RepairType po = new RepairType();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * The active repair types that can be chosen for a repair pointer (REPAIRTYPEPERPOINTER); -1 gives all
   * active repair types.
   */
  @Override
  public List<RepairType> getCollectionForRepairPointer(long repairPointerID) throws ServerArchipelException {
    // Any negative ID, not only -1, skips the pointer filter. An ID of 0 or more goes through
    // REPAIRTYPEPERPOINTER, so a pointer with no rows there yields an empty list.
    if (repairPointerID < 0)
      return selectRepairTypes("select " + TABLE_FIELDS + " from REPAIRTYPE where ACTIVE = 'Y' order by CODE", null);
    // Inactive types are left out in both branches, and the pointer ID is the only bind value.
    return selectRepairTypes("select " + TABLE_FIELDS + " from REPAIRTYPE where ACTIVE = 'Y' and REPAIRTYPE_ID in"
        + " (select REPAIRTYPE_ID from REPAIRTYPEPERPOINTER where REPAIRPOINTER_ID = ?) order by CODE", null, repairPointerID);
  }
}
