package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.ors.Cart;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.UniqueORPackSterile;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Handles UniqueORPackSterile data.
 */
@Repository
public final class PDUniqueORPackSterile extends PDPOChild<UniqueORPackSterile> implements IPDUniqueORPackSterile {

  /** Creates an instance of this class. */
  public PDUniqueORPackSterile() { super(getSQLInsert(), getSQLUpdate(), getSQLDelete()); }

  /**
   * SQL statement used to load all UniqueORPackSterile records from the data base.
   * This field is used by loadAll() method.
   */
  private final String loadAll = getSQLSelectAll();

  /**
   * SQL statement used to load a given UniqueORPackSterile record from the data base.
   */
  private static final String LOAD = getSQLSelectOneRecord();

  /**
   * @see PDPOChild#loadAll(long)
   */
  public ArrayList loadAll(long parentID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      stmtLoadAll = con.prepareStatement(this.loadAll);
      rs = stmtLoadAll.executeQuery();
      al = new ArrayList();
      UniqueORPackSterile uniqueorpacksterile = null;
      while (rs.next()) {
        int index = 1;
        // Columns are read by position, so this order must match the select list in
        // getSQLSelectAll: id, run, sterilization timestamp, employee, cart, system user,
        // timestamp.
        long id = rs.getLong(index++);
        uniqueorpacksterile = new UniqueORPackSterile(id);
        long id1 = rs.getLong(index++);
        // wasNull must be checked right after reading each nullable foreign key, because getLong
        // returns 0 for NULL. A null column leaves the reference null instead of creating an
        // object with ID 0.
        if (rs.wasNull()) {
          uniqueorpacksterile.setSterilizationRun(null);
        } else {
          uniqueorpacksterile.setSterilizationRun(new SterilizationRun(id1));
        }
        uniqueorpacksterile.setSterilizationTimestamp(rs.getTimestamp(index++));
        long id2 = rs.getLong(index++);
        if (rs.wasNull()) {
          uniqueorpacksterile.setSterilizationEmployee(null);
        } else {
          uniqueorpacksterile.setSterilizationEmployee(new Employee(id2));
        }
        long id3 = rs.getLong(index++);
        if (rs.wasNull()) {
          uniqueorpacksterile.setCart(null);
        } else {
          uniqueorpacksterile.setCart(new Cart(id3));
        }
        uniqueorpacksterile.setSystemUserID(rs.getLong(index++));
        uniqueorpacksterile.setTimestamp(rs.getTimestamp(index++));
        al.add(uniqueorpacksterile);
      }
    } catch (Exception e) {
      // Errors are passed to the exception handler. If preparing or executing fails, al has not
      // been created yet and the method returns null.
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        DbUtils.close(rs);
        if (stmtLoadAll != null) {
          stmtLoadAll.close();
        }
      } catch (Exception e1) {
        ExceptionHandlerServer.handle(e1);
      }
    }
    return al;
  }

  /**
   * @see PDPOChild#load(PersistentObject)
   */
  public void load(UniqueORPackSterile uniqueorpacksterile) throws ServerArchipelException {
    int index = 1;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement(LOAD);
      /* primary key is UniqueITEM_ID */
      stmt.setLong(index, uniqueorpacksterile.getID());
      rs = stmt.executeQuery();
      // A missing row is turned into an SQLException carrying the no data found code, so it goes
      // through the same handler as any other database error.
      if (!rs.next()) {
        /* record not found */
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      /* Start from second column since UNIQUEITEM_ID is already known */
      index = 2;
      long id = rs.getLong(index++);
      if (rs.wasNull()) {
        uniqueorpacksterile.setSterilizationRun(null);
      } else {
        uniqueorpacksterile.setSterilizationRun(new SterilizationRun(id));
      }
      uniqueorpacksterile.setSterilizationTimestamp(rs.getTimestamp(index++));
      long id1 = rs.getLong(index++);
      if (rs.wasNull()) {
        uniqueorpacksterile.setSterilizationEmployee(null);
      } else {
        uniqueorpacksterile.setSterilizationEmployee(new Employee(id1));
      }
      long id2 = rs.getLong(index++);
      if (rs.wasNull()) {
        uniqueorpacksterile.setCart(null);
      } else {
        uniqueorpacksterile.setCart(new Cart(id2));
      }
      uniqueorpacksterile.setSystemUserID(rs.getLong(index++));
      uniqueorpacksterile.setTimestamp(rs.getTimestamp(index++));
      // Details are loaded only after all columns are mapped, since loadDetails reads the
      // sterilization run that was just set.
      loadDetails(uniqueorpacksterile);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        DbUtils.close(stmt);
        if (rs != null) {
          rs.close();
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * @see PDPOChild#loadDetails(PersistentObject)
   */
  public void loadDetails(UniqueORPackSterile uops) throws ServerArchipelException {
    if (uops != null) {
      // Run info is loaded only when a run reference exists; a null po or a null run does nothing.
      if (uops.getSterilizationRun() != null) {
        genericLoadInfo(uops.getSterilizationRun());
      }
    }
  }

  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
      throws SQLException {
    long id = 0;
    UniqueORPackSterile uniqueorpacksterile = (UniqueORPackSterile) po;
    int index = 1;
    if (createOperation) {
      // On create the key columns UNIQUEITEM_ID and STERILIZATIONRUN_ID are bound first, matching
      // the insert column order; on store they are bound last, matching the update's where clause.
      // Both unique item and sterilization run must be non-null here, or a NullPointerException is
      // thrown before any statement runs.
      stmt.setLong(index++, uniqueorpacksterile.getUniqueItem().getID());
      stmt.setLong(index++, uniqueorpacksterile.getSterilizationRun().getID());
    }
    // Sterilization timestamp, employee and cart are optional and are written as SQL NULL when
    // absent. The index is advanced after each if/else, so both branches use the same position.
    if (uniqueorpacksterile.getSterilizationTimestamp() == null) {
      stmt.setNull(index, Types.TIMESTAMP);
    } else {
      stmt.setTimestamp(index, uniqueorpacksterile.getSterilizationTimestamp());
    }
    index++;
    if (uniqueorpacksterile.getSterilizationEmployee() == null) {
      stmt.setNull(index, Types.NUMERIC);
    } else {
      stmt.setLong(index, uniqueorpacksterile.getSterilizationEmployee().getID());
    }
    index++;
    if (uniqueorpacksterile.getCart() == null) {
      stmt.setNull(index, Types.NUMERIC);
    } else {
      stmt.setLong(index, uniqueorpacksterile.getCart().getID());
    }
    index++;
    stmt.setLong(index++, sysUserID);
    // The row timestamp is always the server's current time and never the value held by the
    // object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // Update binds 7 parameters: 5 set values (positions 1 to 5) and then the two key values
    // (positions 6 and 7). Insert also binds 7, but with the keys at positions 1 and 2, so the
    // column lists in getSQLInsert and getSQLUpdate must stay in step with this ordering.
    if (!createOperation) {
      stmt.setLong(index++, uniqueorpacksterile.getUniqueItem().getID());
      stmt.setLong(index++, uniqueorpacksterile.getSterilizationRun().getID());
    }
    int rows = stmt.executeUpdate();
    // A store that touches no row means the record with this unique item and run pair is missing,
    // and it is reported as no data found. A create that inserts nothing is not checked here.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    // Always returns 0, because the key comes from the unique item and no generated ID is read.
    return id;
  }


  /** @see PDPOChild#create(PreparedStatement, long, PersistentObject, long) */
  public long create(PreparedStatement stmt, long parentID, UniqueORPackSterile po, long sysUserID) throws SQLException {
    return createOrStore(stmt, po, sysUserID, true);
  }

  /** @see PDPOChild#store(PreparedStatement, long, PersistentObject, long) */
  public void store(PreparedStatement stmt, long parentID, UniqueORPackSterile po, long sysUserID) throws SQLException {
    createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * Template method.
   * Gets the parent identificator.
   * @param po the persistent object
   * @return the parent persistent object identificator
   * @see #getSQLInsert()
   */
  public long getParentID(PersistentObject po) {
    UniqueORPackSterile uniqueorpacksterile = ((UniqueORPackSterile) po);
    // Always returns -1, whatever object is passed.
    return -1;
  }

  /**
   * Template method.
   * Gets the error message.
   * @param po the persistent object
   * @return the error message.
   * @see #getSQLInsert()
   */
  public String getErrorMessage(PersistentObject po) {
    return ((UniqueORPackSterile) po).toString();
  }

  /**
   * Gets the SQL statement used to retrieve all the records from the data base.
   * This method is used to initialize field loadAll of this class.
   */
  private static String getSQLSelectAll() {
    return " select UNIQUEITEM_ID, STERILIZATIONRUN_ID, STERILIZATIONTIMESTAMP, STERILIZATIONEMPLOYEE_ID, CART_ID, SYSTEMUSER_ID, TIMESTAMP " +
        " from UNIQUEORPACKSTERILE " +
        " where 0=0";
  }

  /**
   * Gets the SQL statement used to retrieve a specific record from the data base.
   * This method is used to initialize static constant LOAD of this class.
   */
  private static String getSQLSelectOneRecord() {
    String s = " select UNIQUEITEM_ID, STERILIZATIONRUN_ID, STERILIZATIONTIMESTAMP, STERILIZATIONEMPLOYEE_ID, CART_ID, SYSTEMUSER_ID, TIMESTAMP " +
        " from UNIQUEORPACKSTERILE " +
        " where UNIQUEITEM_ID = ? ";
    return s;
  }

  /**
   * Gets the SQL statement used to insert a new record into the data base.
   * This method is used by the constructor of this class.
   */
  private static String getSQLInsert() {
    // The value 7 must equal the number of columns in the insert list below.
    String valuesString = PDUniqueORPackSterile.getParams(7);
    String s = " insert into UNIQUEORPACKSTERILE " +
        " (UNIQUEITEM_ID, STERILIZATIONRUN_ID, STERILIZATIONTIMESTAMP, STERILIZATIONEMPLOYEE_ID, CART_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
        " values ( " + valuesString + " )";
    return s;
  }

  /**
   * Gets the SQL statement used to update an existing record in the data base.
   * This method is used by the constructor of this class.
   */
  private static String getSQLUpdate() {
    String s = " update UNIQUEORPACKSTERILE " +
        " set  STERILIZATIONTIMESTAMP = ?, STERILIZATIONEMPLOYEE_ID = ?, CART_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        " where UNIQUEITEM_ID = ? and STERILIZATIONRUN_ID  = ? ";
    return s;
  }

  /**
   * Gets the SQL statement used to delete a specific record from the data base.
   * This method is used by the constructor of this class.
   */
  private static String getSQLDelete() {
    String s = " delete from UNIQUEORPACKSTERILE where null ";
    return s;
  }

  /**Gets the SQL statement used to lock a specific record before it can be updated.
   */
  private static String getLockAndGetUpdateInfo() {
    String s = " select SYSTEMUSER_ID, TIMESTAMP from UNIQUEORPACKSTERILE where null for update ";
    return s;
  }

  /**
   * Gets the unique items of the UniqueORPackSterile data existing in the sterilizationrun
   * @param sterilizationRunID the sterilizationRun ID
   * @return an ArrayList with <code>UniqueItem</code> objects.
   * NOTE: only id, status_id, stay_id are set
   * @see IPDUniqueORPackSterile
   */
  public ArrayList getUniqueORPackSterileForSterilizationRun(long sterilizationRunID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      String sqlStatement = "select us.uniqueitem_id, ui.status_id, ui.stay_id\n" +
          "from uniqueorpacksterile us, uniqueitem ui\n" +
          "where us.sterilizationrun_id = ?\n" +
          "and ui.uniqueitem_id = us.uniqueitem_id";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, sterilizationRunID);
      rs = stmt.executeQuery();
      // getFetchSize is only a driver hint used as the initial capacity, and it may be 0. The list
      // still grows as rows are added.
      al = new ArrayList(rs.getFetchSize());
      int idx = 1;
      while (rs.next()) {
        idx = 1;
        // Only the ID, status and stay are filled in. Status and stay are always built from the
        // column values, so a NULL column yields an ID of 0 and not a null reference.
        UniqueItem ui = new UniqueItemNonPool(rs.getLong(idx++));
        ui.setStatus(new Status(rs.getLong(idx++)));
        ui.setStay(new Stay(rs.getLong(idx++)));
        al.add(ui);
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Answers does UniqueORPackSterile exists for the needed uniqueItem
   * @param uniqueItemID the UniqueItem ID
   * @return true if entry exists in the uniqueorpacksterile, false otherwise
   * @see IPDUniqueORPackSterile
   */
  public boolean existUniqueORPackSterileForUniqueItem(long uniqueItemID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      try {
        String sqlStatement = "select 1\n" +
            "from uniqueorpacksterile up\n" +
            "where up.uniqueitem_id = ?";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, uniqueItemID);
        rs = stmt.executeQuery();
        // Any matching row is enough, and only the first one is examined.
        if (!rs.next()) {
          return false;
        }
        return true;
      } catch (SQLException e) {
        ExceptionHandlerServer.handle(e);

      }
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only after an SQLException has been handled, in which case the method reports false.
    return false;
  }

  /**
   * Updates status of the items of the sterilizationRun with charge type 0 to status 30
   * if they currently have status 20 or 25.
   * @param sterilizationRunID the sterilizationRun ID
   * @see IPDUniqueORPackSterile
   */
  public void updateStatusPacks(long sterilizationRunID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement = "update uniqueitem orsui\n" +
          "   set orsui.status_id = ?, orsui.systemuser_id = ?, orsui.timestamp = ? \n" +
          " where orsui.uniqueitem_id in\n" +
          "       (select ui.uniqueitem_id\n" +
          "          from UniqueORPackSterile a, uniqueitem ui, sterilizationrun sr\n" +
          "         where a.uniqueitem_id = ui.uniqueitem_id\n" +
          "           and a.sterilizationrun_id = sr.sterilizationrun_id\n" +
          "           and sr.chargetype = ?\n" +
          "           and a.sterilizationrun_id = ?) AND orsui.status_id in (?, ?)";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      // set the new status 30.
      stmt.setLong(index++, AppServer.getInstance().getStatusID("OR", "30", getSession().getLocale()));
      // set the system user.
      stmt.setLong(index++, getSession().getSysUserProfile().getID());
      // set the timestamp
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      // set the charge type
      stmt.setLong(index++, 0);
      // set the ID for the sterilization run
      stmt.setLong(index++, sterilizationRunID);
      // set status 20
      stmt.setLong(index++, AppServer.getInstance().getStatusID("OR", "20", getSession().getLocale()));
      // set status 25
      stmt.setLong(index++, AppServer.getInstance().getStatusID("OR", "25", getSession().getLocale()));
      // The count of updated rows is not checked, so updating zero items is not treated as an
      // error.
      stmt.executeUpdate();
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }

  }

}
