/*
 * Maps PLANTDEPARTMENTFINMETHOD rows, each linking one plant department to one finishing method,
 * through PersistenceDelegate with the statements set in the constructor. CREATE puts the row ID
 * first and STORE puts it last, so bindFields binds the four data columns from a given index and
 * returns the next one. readDataIntoObject maps columns in TABLE_FIELDS order, and both
 * getCollection and the workstation lookup read rows through selectPlantDepartmentFinMethods and
 * the base's rows helper.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.bl.product.FinishingMethod;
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
 * Persists the finishing methods that each plant department handles (PLANTDEPARTMENTFINMETHOD).
 */
@Repository
@Scope("prototype")
public class PDPlantDepartmentFinMethod extends PersistenceDelegate<PlantDepartmentFinMethod> implements IPDPlantDepartmentFinMethod {

  public PDPlantDepartmentFinMethod() {
    // This order must match the indexes read in readDataIntoObject, which starts with the row ID.
    TABLE_FIELDS = "PLANTDEPARTMENTFINMETHOD_ID, PLANTDEPARTMENT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "PLANTDEPARTMENTFINMETHOD";
    CREATE = "insert into PLANTDEPARTMENTFINMETHOD (PLANTDEPARTMENTFINMETHOD_ID, PLANTDEPARTMENT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";
    LOAD = "select PLANTDEPARTMENTFINMETHOD_ID, PLANTDEPARTMENT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENTFINMETHOD_ID = ?";
    STORE = "update PLANTDEPARTMENTFINMETHOD set PLANTDEPARTMENT_ID = ?, FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTDEPARTMENTFINMETHOD_ID = ?";
    REMOVE = "delete from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENTFINMETHOD_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENTFINMETHOD_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, PlantDepartmentFinMethod po, long sysUserID, int index) throws SQLException {
    // A missing reference or an ID of zero or less is written as NULL, for the department and the
    // finishing method alike.
    if (po.getPlantDepartment() == null || po.getPlantDepartment().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPlantDepartment().getID());
    if (po.getFinishingMethod() == null || po.getFinishingMethod().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getFinishingMethod().getID());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    // The user and the same timestamp are written back into po so the object matches the row just
    // bound.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, PlantDepartmentFinMethod po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      // Each block scopes its own refID; wasNull separates a NULL reference from ID 0, so NULL
      // becomes a null reference.
      long refID = rs.getLong(index++);
      po.setPlantDepartment( rs.wasNull() ? null : new PlantDepartment(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setFinishingMethod( rs.wasNull() ? null : new FinishingMethod(refID));
    }
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<PlantDepartmentFinMethod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // "0 = 0" lets the criteria's clause be added with " and " without checking for a first
    // condition. A null criteria or a blank clause returns all rows, sorted by department.
    String sql = "select " + TABLE_FIELDS + " from PLANTDEPARTMENTFINMETHOD where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by PLANTDEPARTMENT_ID";
    // The criteria are passed on so their bind values fill the placeholders of the clause.
    return selectPlantDepartmentFinMethods(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<PlantDepartmentFinMethod> selectPlantDepartmentFinMethods(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // Each row becomes a new object read from column 1.
    return rows(sql, sc, rs -> {
      PlantDepartmentFinMethod po = new PlantDepartmentFinMethod();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** The finishing methods of the plant department that the workstation belongs to. */
  @Override
  public List<FinishingMethod> getAllBusinessUnitFinishingMethodsForWorkstation(long workstationID) throws ServerArchipelException {
    List<FinishingMethod> list = new ArrayList<>();
    // No criteria, and the workstation ID as the only parameter. Rows without a finishing method
    // are skipped, and a method linked twice to the department appears twice.
    for (PlantDepartmentFinMethod p : selectPlantDepartmentFinMethods("select " + TABLE_FIELDS + " from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENT_ID in"
        + " (select PLANTDEPARTMENT_ID from WORKSTATION where WORKSTATION_ID = ?)", null, workstationID))
      if (p.getFinishingMethod() != null)
        list.add(p.getFinishingMethod());
    return list;
  }
}
