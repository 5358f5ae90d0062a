/*
 * Maps DistrictPlant objects to DISTRICTPLANT rows. Writes go to the table itself, while reads go
 * through a view joined with PLANT and EMPLOYEE. The constructor fills the inherited SQL strings.
 * create and store share bind, whose parameter order fits both the insert and the update text.
 * loadInfo and getCollection both decode rows with readDataIntoObject, which reads columns in
 * TABLE_FIELDS order.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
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
 * Persists the plants that serve a district (DISTRICTPLANT), each with its responsible employee; code and
 * description are those of the plant.
 */
@Repository
@Scope("prototype")
public class PDDistrictPlant extends PersistenceDelegate<DistrictPlant> implements IPDDistrictPlant {

  /** The rows with the plant's code and name and the employee's number, so that criteria on DISTRICTPLANT columns (DISTRICT_ID, PLANT_ID) apply as they are. */
  private static final String VIEW = "(select DP.DISTRICTPLANT_ID, DP.DISTRICT_ID, DP.PLANT_ID, DP.EMPLOYEE_ID, E.EMPLOYEENUMBER, P.CODE, P.NAME DESCRIPTION, DP.SYSTEMUSER_ID,"
      + " DP.TIMESTAMP from DISTRICTPLANT DP left join PLANT P on P.PLANT_ID = DP.PLANT_ID left join EMPLOYEE E on E.EMPLOYEE_ID = DP.EMPLOYEE_ID) DPV";

  public PDDistrictPlant() {
    // This column order must match the order in which readDataIntoObject reads columns; reordering
    // one without the other shifts every value.
    TABLE_FIELDS = "DISTRICTPLANT_ID, DISTRICT_ID, PLANT_ID, EMPLOYEE_ID, EMPLOYEENUMBER, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";
    // The key comes last here, as in the update's where clause, so one bind method serves both
    // statements.
    CREATE = "insert into DISTRICTPLANT (DISTRICT_ID, PLANT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP, DISTRICTPLANT_ID) values (?, ?, ?, ?, ?, ?)";
    STORE = "update DISTRICTPLANT set DISTRICT_ID = ?, PLANT_ID = ?, EMPLOYEE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRICTPLANT_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from " + VIEW + " where DISTRICTPLANT_ID = ?";
    REMOVE = "delete from DISTRICTPLANT where DISTRICTPLANT_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DISTRICTPLANT where DISTRICTPLANT_ID = ? for update";
  }

  /**
   * A missing plant or employee is written as NULL. The timestamp is taken fresh on each call, so
   * it records the time of this write.
   */
  private void bind(PreparedStatement stmt, DistrictPlant po, long sysUserID) throws SQLException {
    stmt.setLong(1, po.getDistrictID());
    if (po.getPlant() == null)
      stmt.setNull(2, Types.NUMERIC);
    else
      stmt.setLong(2, po.getPlant().getID());
    if (po.getEmployee() == null)
      stmt.setNull(3, Types.NUMERIC);
    else
      stmt.setLong(3, po.getEmployee().getID());
    stmt.setLong(4, sysUserID);
    stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
    // For an insert this is the newly assigned key; for an update it selects the row to change.
    stmt.setLong(6, po.getID());
  }

  @Override
  public long create(PreparedStatement stmt, DistrictPlant po, long sysUserID) throws Exception {
    // The key must be set before bind, because bind reads it from the object into parameter 6.
    po.setID(getTableNextID("DISTRICTPLANT"));
    bind(stmt, po, sysUserID);
    stmt.executeUpdate();
    return po.getID();
  }

  @Override
  public void store(PreparedStatement stmt, DistrictPlant po, long sysUserID) throws Exception {
    bind(stmt, po, sysUserID);
    // Zero rows updated means no row has this key, which is reported as NO_DATA_FOUND.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, DistrictPlant po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      // Only the first row is read, since the lookup is by key.
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, DistrictPlant po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setDistrictID(rs.getLong(i++));
    long id = rs.getLong(i++);
    // getLong returns 0 for SQL NULL, so a plant id that is NULL, or not positive, leaves the
    // plant null.
    po.setPlant(id > 0 ? new Plant(id) : null);
    id = rs.getLong(i++);
    po.setEmployee(id > 0 ? new Employee(id) : null);
    // The number is read even without an employee, so that the column index keeps advancing.
    long number = rs.getLong(i++);
    if (po.getEmployee() != null)
      po.getEmployee().setEmployeeNumber(number);
    po.setCode(rs.getString(i++));
    // The plant gets the row's code from the joined PLANT row.
    if (po.getPlant() != null)
      po.getPlant().setCode(po.getCode());
    po.setDescription(rs.getString(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    // Returns the index after the last column read; a start of 1 gives 10.
    return i;
  }

  @Override
  public ArrayList<DistrictPlant> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // "where 0 = 0" lets any criteria be appended with "and" unconditionally. Results are sorted
    // by plant code.
    return rows("select " + TABLE_FIELDS + " from " + VIEW + " where 0 = 0" + (has ? " and " + w : "") + " order by CODE", sc, rs -> {
      DistrictPlant dp = new DistrictPlant();
      readDataIntoObject(rs, dp, 1);
      return dp;
    });
  }
}
