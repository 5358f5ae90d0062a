/*
 * Persists machines, each a child of a plant, in the MACHINE table through PDPOChild. The
 * constructor gives the base class the insert, update and delete SQL plus a row-locking select.
 * loadAll reads every machine of one plant, and load fills one machine together with its
 * compartments and washing processes. createOrStore binds the columns for both insert and update.
 * After a create, compartments and washing processes not flagged 'D' are inserted with a link to
 * the machine; after a store, both full lists go to genericStoreAll.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.MachineType;
import obvatia.bl.product.MachineWashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * This is the PD to persist machine
 */
@Repository
public final class PDMachine extends PDPOChild<Machine> implements IPDMachine {

  // SQL strings used in class
  private static String getSQLSelectAll() {
    // The columns are listed in the order load and loadAll read them by position, and PLANT_ID is
    // the only bind parameter.
    return
        " select MACHINE_ID, PLANT_ID, CODE, MACHINETYPE_ID, "
        + "ACTIVE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP  from MACHINE "
        + " where PLANT_ID = ?";
  }

  private static String getSQLSelectOneRecord() {
    return
      " select MACHINE_ID, PLANT_ID, CODE, MACHINETYPE_ID, "
      + "ACTIVE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP  from MACHINE "
      + " where MACHINE_ID = ? ";
  }

  /**
   * The insert lists eight columns with the id first, matching the eight values createOrStore
   * binds when isCreate is true.
   */
  private static String getSQLInsert() {
    return " insert into MACHINE "
        + " (MACHINE_ID, PLANT_ID, CODE, MACHINETYPE_ID, ACTIVE, "
        + "DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) "
        + " values ( " + getParams(8) + " )";
  }

  /**
   * The id is the last parameter here, so on store createOrStore binds the seven set columns at
   * positions 1 to 7 and the id at 8.
   */
  private static String getSQLUpdate() {
    return " update MACHINE "
        + " set  PLANT_ID = ?, CODE = ?, MACHINETYPE_ID = ?, "
        + "ACTIVE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
        + " where MACHINE_ID = ? ";
  }

  private static String getSQLDelete() {
    return " delete from MACHINE where MACHINE_ID = ? ";
  }

  /**
   * The for update clause locks the machine row while its user and timestamp are read.
   */
  private static String getLockAndGetUpdateInfo() {
    return " select SYSTEMUSER_ID, TIMESTAMP from MACHINE where MACHINE_ID = ? for update ";
  }

  /**
   * Constructor including basic strings.
   */
  public PDMachine() {
    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    // The super constructor takes only three statements, so the lock query is assigned to the
    // inherited field afterwards.
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  /**
   * this method returns a list of all machines that belong to a plant.
   *
   * @param parentID is the ID of parent (Plant) needed to select children
   * @return ArrayList
   *
   * @throws ServerArchipelException any exception
   */
  @Override
  public ArrayList<Machine> loadAll(long parentID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList<Machine> al = null;
    try {
      String loadAll = getSQLSelectAll();
      stmtLoadAll = con.prepareStatement(loadAll);
      stmtLoadAll.setLong(1, parentID);

      rs = stmtLoadAll.executeQuery();

      al = new ArrayList<Machine>();
      while (rs.next()) {
        long id = rs.getLong(1);

        // create instance with ID only
        int index = 1;
        Machine o = new Machine(id);

        o.setPlant(new Plant(rs.getLong(++index)));
        o.setCode(rs.getString(++index));
        MachineType machineType = new MachineType(rs.getLong(++index));
        // Unlike load, each machine type is loaded fully here, which costs one extra lookup per
        // row.
        genericLoad(machineType);
        o.setMachinetype(machineType);
        // Any value other than exactly "Y", null included, becomes false.
        o.setActive(("Y".equals(rs.getString(++index))) ? true : false);
        o.setDescription(rs.getString(++index));
        o.setSystemUserID(rs.getLong(++index));
        o.setTimestamp(rs.getTimestamp(++index));

        al.add(o);
      }

    } catch (Exception ex) {
      // If handle returns instead of throwing, the method returns whatever al holds: null if the
      // failure came before it was created, otherwise the rows read so far.
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        DbUtils.close(rs);
        if (stmtLoadAll != null) {
          stmtLoadAll.close();
        }
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    } // end try/ catch

    return al;
  }

  @Override
  public void load(Machine o) throws ServerArchipelException {
    int col = 1;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = getSQLSelectOneRecord();
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(col, o.getID());
      col++;
      rs = stmt.executeQuery();
      if (rs.next()) {
        // Reading restarts at column 2 because column 1 is the MACHINE_ID already held by o.
        col = 2;
        o.setPlant(new Plant(rs.getLong(col++)));
        o.setCode(rs.getString(col++));
        // Here the machine type carries only its id; it is not loaded as in loadAll.
        o.setMachinetype(new MachineType(rs.getLong(col++)));
        o.setActive(("Y".equals(rs.getString(col++))) ? true : false);
        o.setDescription(rs.getString(col++));
        o.setSystemUserID(rs.getLong(col++));
        o.setTimestamp(rs.getTimestamp(col++));
        // M:M
        o.setAllMachineCompartment(genericLoadAll(o.getID(), MachineCompartment.class));
        o.setAllMachineWashingProcess(genericLoadAll(o.getID(), MachineWashingProcess.class));

      } else {
        // A missing row becomes a NO_DATA_FOUND SQLException, which the catch below passes to the
        // handler.
        throw new SQLException("", "",
            ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * This method creates or stores machine to DB
   *
   * @param stmt prepared statement
   * @param o
   * @param sysUserID
   * @param isCreate
   * @return long the new ID on create, 0 on store
   * @throws SQLException 
   */
  public long createOrStore(PreparedStatement stmt, Machine o,
      long sysUserID, boolean isCreate) throws SQLException {

    int col = 1;
    long nextIdentifier = 0;
    // On create the new id takes position 1 and the data columns shift to 2 to 8; on store they
    // run from 1 to 7 and the id goes to 8.
    if (isCreate) {
      // CREATE RECORD
      try {
        nextIdentifier = getTableNextID(Transaction.getConnection(), "MACHINE");
      } catch (Exception e) {
        // Any failure to get the next id is reported with a resource-bundle message, and the
        // original exception is not attached.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      // The id is set on the object before the insert runs, so o keeps it even if the insert then
      // fails.
      o.setID(nextIdentifier);
      stmt.setLong(col, o.getID());
      col++;
    }

    stmt.setLong(col++, o.getPlant().getID());
    stmt.setString(col++, o.getCode());
    stmt.setLong(col++, o.getMachinetype().getID());
    stmt.setString(col++, o.isActive() ? "Y" : "N");
    stmt.setString(col++, o.getDescription());
    stmt.setLong(col++, sysUserID);
    stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
    if (!isCreate) {
      stmt.setLong(col++, o.getID());
    }

    // now execute the update/create only for updated sets of records
    int rowsUpdated = stmt.executeUpdate();
    // On store, zero updated rows means no machine has this id. On create, the new id is returned;
    // on store, the value is 0.
    if (!isCreate && rowsUpdated == 0) {
      throw new SQLException("", "",
          ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return nextIdentifier;
  }

  @Override
  protected void actionsAfterCreate(Machine o) throws ServerArchipelException {
    // Runs only after the machine row exists, so the children can refer to its new id.
    addAllCompartments(o);
    addAllWashingProcesses(o);
  }

  @Override
  protected void actionsAfterStore(Machine o) throws ServerArchipelException {
    // The full lists, flagged entries included, go to genericStoreAll; the raw ArrayList casts
    // throw ClassCastException if a list is another List type.
    genericStoreAll(o.getID(), (ArrayList) o.getAllMachineCompartment());
    genericStoreAll(o.getID(), (ArrayList) o.getAllMachineWashingProcess());
  }

  @Override
  public long create(PreparedStatement stmt, long parentID, Machine o, long sysUserID)
      throws SQLException {
    // parentID is not used; the plant id is bound from o.getPlant() instead.
    return createOrStore(stmt, o, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, long parentID, Machine o, long sysUserID)
      throws SQLException {
    createOrStore(stmt, o, sysUserID, false);
  }

  @Override
  public long getParentID(PersistentObject po) {
    // The parent is the machine's plant, and a null plant gives a NullPointerException.
    Machine machine = (Machine) po;
    return machine.getPlant().getID();
  }

  @Override
  public String getErrorMessage(PersistentObject po) {
    Machine machine = (Machine) po;
    return machine.toString();
  }

  /**
   * this is auxiliary method that calls generic add for all machine compartments.
   *
   * @param machine
   * @throws ServerArchipelException
   */
  private void addAllCompartments(Machine machine) throws ServerArchipelException {

    List<MachineCompartment> compartments = machine.getAllMachineCompartment();
    if (compartments == null || compartments.isEmpty()) {
      return;
    }

    for (MachineCompartment comp : compartments) {
      // Entries flagged 'D' are skipped, because a newly created machine has no stored children to
      // delete.
      if (comp.getDbFlag() != 'D') {
        comp.setMachine(machine);
        genericCreate(comp);
      }
    }
  }

  /**
   * this is auxiliary method that calls generic add for all Machine Washing Processes.
   *
   * @param machine
   * @throws ServerArchipelException
   */
  private void addAllWashingProcesses(Machine machine) throws ServerArchipelException {

    List<MachineWashingProcess> washProcesses = machine.getAllMachineWashingProcess();
    if (washProcesses == null || washProcesses.isEmpty()) {
      return;
    }

    for (MachineWashingProcess wp : washProcesses) {
      if (wp.getDbFlag() != 'D') {
        wp.setMachine(machine);
        genericCreate(wp);
      }
    }
  }
}
