/*
 * Maps PLANTDEPARTMENT rows to PlantDepartment objects and back, as a child delegate of PLANT
 * whose base class runs inserts, updates and deletes with the three statements passed to super and
 * the strings set in the constructor. Nearly every read goes through select, which puts the six
 * FIELDS columns in a fixed order before a where clause, and selectOn, which binds the varargs by
 * position and maps each row with read. count serves the queries that yield a single number.
 * Writes reach createOrStore through the create and store hooks. Several lookups filter
 * departments through PLANTDEPTPERCUSTACT, BUSINESSUNIT, CUSTOMER, SYSTEMUSER and WORKSTATION.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.pa.PAPlantDepartmentDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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
import java.util.Map;

/**
 * Persists the departments of a plant (PLANTDEPARTMENT rows, children of PLANT) and the lookups of plant departments
 * per customer (PLANTDEPTPERCUSTACT), workstation and Packing Assistant.
 */
@Repository
@Scope("prototype")
public class PDPlantDepartment extends PDPOChild<PlantDepartment> implements IPDPlantDepartment {

  /**
   * The column order here must match the indexes 1 to 6 that read uses, and every query built from
   * it must alias PLANTDEPARTMENT as PD.
   */
  private static final String FIELDS = "PD.PLANTDEPARTMENT_ID, PD.PLANT_ID, PD.CODE, PD.DESCRIPTION, PD.SYSTEMUSER_ID, PD.TIMESTAMP";

  public PDPlantDepartment() {
    // Insert and update both list PLANT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID and TIMESTAMP and end
    // with PLANTDEPARTMENT_ID, so createOrStore binds the same six parameters in the same order
    // for either statement.
    super("insert into PLANTDEPARTMENT (PLANT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, PLANTDEPARTMENT_ID) values (?, ?, ?, ?, ?, ?)",
        "update PLANTDEPARTMENT set PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTDEPARTMENT_ID = ?",
        "delete from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ?");
    // Deletes every department of one plant at once, keyed by PLANT_ID rather than by the
    // department's own ID.
    REMOVE_ALL = "delete from PLANTDEPARTMENT where PLANT_ID = ?";
    TABLE_FIELDS = "PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";
    LOAD = "select " + FIELDS + " from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = ?";
    // The for update clause locks the department row while it reads who changed it last and when.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ? for update";
  }

  /**
   * Column positions follow FIELDS. wasNull is checked right after getLong because getLong returns
   * 0 for SQL NULL, so a NULL PLANT_ID becomes a null plant instead of a Plant with ID 0.
   */
  private static PlantDepartment read(ResultSet rs) throws SQLException {
    PlantDepartment pd = new PlantDepartment(rs.getLong(1));
    long plantID = rs.getLong(2);
    pd.setPlant(rs.wasNull() ? null : new Plant(plantID));
    pd.setCode(rs.getString(3));
    pd.setDescription(rs.getString(4));
    pd.setSystemUserID(rs.getLong(5));
    pd.setTimestamp(rs.getTimestamp(6));
    return pd;
  }

  /** Runs sql (selecting FIELDS first) on con (the transaction's when null) with the parameters. */
  private ArrayList<PlantDepartment> selectOn(Connection con, String sql, Object... params) throws ServerArchipelException {
    ArrayList<PlantDepartment> list = new ArrayList<>();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // A null con means the transaction's connection. Parameters are bound from position 1, so
      // select("PD.CODE = ?", "A") binds "A" to the first placeholder.
      stmt = (con == null ? Transaction.getConnection() : con).prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
        stmt.setObject(i + 1, params[i]);
      rs = stmt.executeQuery();
      while (rs.next())
        list.add(read(rs));
    } catch (SQLException ex) {
      // If the handler returns, the method goes on and returns whatever rows were read before the
      // failure.
      ExceptionHandlerServer.handle(ex);
    } finally {
      // Only the result set and statement are closed; the connection belongs to the transaction or
      // to the caller.
      DbUtils.close(rs, stmt);
    }
    return list;
  }

  private ArrayList<PlantDepartment> select(String where, Object... params) throws ServerArchipelException {
    return selectOn(null, "select " + FIELDS + " from PLANTDEPARTMENT PD where " + where, params);
  }

  /**
   * Returns the first column of the first row, or 0 when the query yields no row. It serves both
   * count(*) queries and the coalesce(max(...), 0) lookup of a workstation's department.
   */
  private long count(String sql, Object... params) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
        stmt.setObject(i + 1, params[i]);
      rs = stmt.executeQuery();
      return rs.next() ? rs.getLong(1) : 0;
    } catch (SQLException ex) {
      ExceptionHandlerServer.handle(ex);
      // Reached only if the handler returns without throwing; the method still needs a value.
      return 0;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  @Override
  public void loadInfo(PlantDepartment po) throws ServerArchipelException {
    // Takes the first row found for the ID. When there is none, a NO_DATA_FOUND SQLException goes
    // to the handler and po keeps its current field values.
    ArrayList<PlantDepartment> list = select("PD.PLANTDEPARTMENT_ID = ?", po.getID());
    if (list.isEmpty())
      ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
    else
      copy(list.get(0), po);
  }

  @Override
  public void load(PlantDepartment po) throws ServerArchipelException {
    // Loading does the same work as loadInfo.
    loadInfo(po);
  }

  /**
   * Copies every field except the ID, which the target already carries because it was used to find
   * the row.
   */
  private static void copy(PlantDepartment from, PlantDepartment to) {
    to.setPlant(from.getPlant());
    to.setCode(from.getCode());
    to.setDescription(from.getDescription());
    to.setSystemUserID(from.getSystemUserID());
    to.setTimestamp(from.getTimestamp());
  }

  @Override
  public ArrayList<PlantDepartment> loadAll(long parentID) throws ServerArchipelException {
    // Departments of one plant, sorted by code.
    return select("PD.PLANT_ID = ? order by PD.CODE", parentID);
  }

  /**
   * On create the new ID is drawn from getTableNextID before binding, because the ID is the last
   * insert parameter. The plant comes from parentID when it is positive, otherwise from po:
   * parentID 0 with plant 7 binds 7, and no plant at all gives -1 and binds NULL.
   */
  private long createOrStore(PreparedStatement stmt, long parentID, PlantDepartment po, long sysUserID, boolean create) throws Exception {
    if (create)
      po.setID(getTableNextID("PLANTDEPARTMENT"));
    int index = 1;
    long plantID = parentID > 0 ? parentID : getParentID(po);
    if (plantID > 0)
      stmt.setLong(index++, plantID);
    else
      stmt.setNull(index++, Types.NUMERIC);
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getDescription());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, po.getID());
    // An update that touches no row means the department no longer exists, so NO_DATA_FOUND is
    // raised; an insert's row count is not checked.
    if (stmt.executeUpdate() == 0 && !create)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    // Returns the new ID on create and 0 on store, where the value is ignored.
    return create ? po.getID() : 0;
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, PlantDepartment po, long sysUserID) throws Exception {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, PlantDepartment po, long sysUserID) throws Exception {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  @Override
  protected long getParentID(PersistentObject po) {
    Plant plant = ((PlantDepartment) po).getPlant();
    return plant == null ? -1 : plant.getID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    // Identifies the department by its code.
    return "Plant department " + ((PlantDepartment) po).getCode();
  }

  /** The plant departments that process for the customer (its activities, PLANTDEPTPERCUSTACT). */
  @Override
  public List<PlantDepartment> getAllPlantDepartmentPerCustomer(long customerID) throws ServerArchipelException {
    // The in subquery lists each department once even when the customer has several activities in
    // it.
    return select("PD.PLANTDEPARTMENT_ID in (select PLANTDEPARTMENT_ID from PLANTDEPTPERCUSTACT where CUSTOMER_ID = ?) order by PD.CODE", customerID);
  }

  /** The customer's default plant department: the one of its first activity; null when it has none. */
  @Override
  public PlantDepartment getDefaultPlantDepartment(long customerID) throws ServerArchipelException {
    // Ordering by PLANTDEPTPERCUSTACT_ID makes the activity with the lowest ID the first one, and
    // only its department is returned.
    ArrayList<PlantDepartment> list = selectOn(null, "select " + FIELDS + " from PLANTDEPARTMENT PD join PLANTDEPTPERCUSTACT A on A.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID"
        + " where A.CUSTOMER_ID = ? order by A.PLANTDEPTPERCUSTACT_ID", customerID);
    return list.isEmpty() ? null : list.get(0);
  }

  /** Every plant department, on the caller's connection. */
  @Override
  public ArrayList getAllPlantDepartmentWithDefaults(Connection conn) throws ServerArchipelException {
    // No where clause and the caller's connection; rows come sorted by plant, then code.
    return selectOn(conn, "select " + FIELDS + " from PLANTDEPARTMENT PD order by PD.PLANT_ID, PD.CODE");
  }

  @Override
  public int getNoOfPlantDepartmentsForCode(String code) throws ServerArchipelException {
    // The long count is narrowed to int.
    return (int) count("select count(*) from PLANTDEPARTMENT where CODE = ?", code);
  }

  /** The plant departments of the plants that have a business unit of the session's user. */
  @Override
  public ArrayList loadAllWithBUCheck() throws ServerArchipelException {
    // Follows the session user to its user group, that group's business units and their plants,
    // and returns those plants' departments.
    return select("PD.PLANT_ID in (select B.PLANT_ID from BUSINESSUNIT B where B.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP"
        + " where USERGROUP_ID in (select USERGROUP_ID from SYSTEMUSER where SYSTEMUSER_ID = ?))) order by PD.CODE", getSysUserID());
  }

  @Override
  public ArrayList<PlantDepartment> loadAllForCombo(long ownerID) throws ServerArchipelException {
    return loadAll(ownerID);
  }

  /** The plant departments of plants other than the customer's (its default business unit's plant). */
  @Override
  public ArrayList getAllFromOtherPlants(long customerID) throws ServerArchipelException {
    // Both sides are coalesced to -1 so NULLs still compare: a department with plant 5 is returned
    // for a customer whose default unit has no plant, while one with no plant is left out. With
    // plain <> a NULL side would make the test unknown and drop the row.
    return select("coalesce(PD.PLANT_ID, -1) <> coalesce((select B.PLANT_ID from CUSTOMER C join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
        + " where C.CUSTOMER_ID = ?), -1) order by PD.CODE", customerID);
  }

  @Override
  public long getPlantDepartmentForWorstation(long workstationId) throws ServerArchipelException {
    // max turns zero matching workstations into one NULL row and coalesce makes it 0, so a missing
    // workstation or one without a department gives 0.
    return count("select coalesce(max(PLANTDEPARTMENT_ID), 0) from WORKSTATION where WORKSTATION_ID = ?", workstationId);
  }

  @Override
  public void loadPlantDepartment(PlantDepartment plantDep, boolean fromShop) throws ServerArchipelException {
    loadInfo(plantDep);
  }

  /** The plant departments of the customer's activities plus those of the plants of its default and processing business units. */
  @Override
  public ArrayList getAllPlantDepForCustomersDefOrProcBU(long customerId) throws ServerArchipelException {
    // customerId is bound three times, once per placeholder. The or joins departments of the
    // customer's activities with all departments of the plants of its default and processing
    // business units.
    return select("PD.PLANTDEPARTMENT_ID in (select PLANTDEPARTMENT_ID from PLANTDEPTPERCUSTACT where CUSTOMER_ID = ?)"
        + " or PD.PLANT_ID in (select B.PLANT_ID from BUSINESSUNIT B where B.BUSINESSUNIT_ID in (select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?)"
        + " or B.BUSINESSUNIT_ID in (select PROCESSBUSINESSUNIT_ID from PLANTDEPTPERCUSTACT where CUSTOMER_ID = ?)) order by PD.CODE", customerId, customerId, customerId);
  }

  /** The plant departments of the plant (ID, code and description), for the Packing Assistant's login to pick its packing department. */
  @Override
  public List<PAPlantDepartmentDTO> getAllPlantDepartmentsForPA(long plantID) throws ServerArchipelException {
    List<PAPlantDepartmentDTO> list = new ArrayList<>();
    // Keeps the code order of loadAll.
    for (PlantDepartment pd : loadAll(plantID)) {
      PAPlantDepartmentDTO dto = new PAPlantDepartmentDTO();
      dto.setPlantDepartmentID(pd.getID());
      dto.setCode(pd.getCode());
      dto.setDescription(pd.getDescription());
      list.add(dto);
    }
    return list;
  }

  /** One instruction exclusion of t's class a plant department (its ID), for the plant departments of the session's plant. */
  @Override
  @SuppressWarnings("unchecked")
  public <T extends GeneralUserInstructionExclPlantDep> ArrayList<T> getAvailablePlantDepartmentsForUserInstractionsExclude(T t) throws ServerArchipelException {
    ArrayList<T> list = new ArrayList<>();
    // The plant comes from the session, not from t; t only supplies the class, which needs a
    // no-argument constructor. Each new instance gets a department ID as its own ID.
    for (PlantDepartment pd : loadAll(getSession().getCurrentPlantID())) {
      try {
        T excl = (T) t.getClass().getDeclaredConstructor().newInstance();
        excl.setID(pd.getID());
        list.add(excl);
      } catch (ReflectiveOperationException ex) {
        // If the handler returns, that department is skipped and the loop goes on.
        ExceptionHandlerServer.handle(ex);
      }
    }
    return list;
  }

  @Override
  public PlantDepartment getPlantDepartmentCodeAndDesc(long plantDepartmentID) throws ServerArchipelException {
    ArrayList<PlantDepartment> list = select("PD.PLANTDEPARTMENT_ID = ?", plantDepartmentID);
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public List<PlantDepartment> getPlantDepartmentsCodeAndDesc(List<Long> plantDepartmentIDs) throws ServerArchipelException {
    StringBuilder ids = new StringBuilder();
    // Joins the IDs with commas, so [3, 8] becomes "3,8".
    for (Long id : plantDepartmentIDs)
      ids.append(ids.length() == 0 ? "" : ",").append(id.longValue());
    // An empty list returns an empty result without a query, since "in ()" is not valid SQL.
    return ids.length() == 0 ? new ArrayList<>() : select("PD.PLANTDEPARTMENT_ID in (" + ids + ") order by PD.CODE");
  }

  @Override
  public void loadInfoMultiple(Map<Long, PlantDepartment> customerPlantDepartmentMap) throws ServerArchipelException {
    // Nothing to load for a null or empty map.
    if (customerPlantDepartmentMap == null || customerPlantDepartmentMap.isEmpty())
      return;
    // The keys are loaded in one query and each value is replaced by the loaded department; keys
    // with no row keep their previous value.
    for (PlantDepartment pd : getPlantDepartmentsCodeAndDesc(new ArrayList<>(customerPlantDepartmentMap.keySet())))
      customerPlantDepartmentMap.put(pd.getID(), pd);
  }
}
