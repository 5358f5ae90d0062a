/*
 * Maps SORTINGDEFINITIONRS rows to SortingDefinitionRS objects and back, building every SQL
 * statement from the static builders and handing them to the PDPOSequence base class through the
 * constructor. Reads fill objects by column position, and writes bind parameters in the same
 * column order through createOrStore. Customer and Plant are linked by ID only: a NULL column
 * becomes a null reference and a null reference becomes a NULL column.
 * updateSortingDefinitionsStack moves the single STACKCHANGE 'Y' flag within one plant or customer
 * onto the given definition. Objects have no parent, so every parentID argument is ignored.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.SortingDefinition;
import obvatia.bl.garment.SortingDefinitionRS;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSortingDefinitionRS extends PDPOSequence<SortingDefinitionRS>
implements IPDSortingDefinitionRS {

  /**
   * The write statements go both to the superclass constructor and to the inherited CREATE, STORE
   * and REMOVE fields; LOAD and LOCK_AND_GET_UPD_INFO bind the record ID as their only parameter.
   */
  public PDSortingDefinitionRS() {
    super(PDSortingDefinitionRS.getSQLInsert(), PDSortingDefinitionRS.getSQLUpdate(), PDSortingDefinitionRS.getSQLDelete());

    CREATE = PDSortingDefinitionRS.getSQLInsert();
    STORE = PDSortingDefinitionRS.getSQLUpdate();
    REMOVE = PDSortingDefinitionRS.getSQLDelete();
    LOAD = PDSortingDefinitionRS.getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = PDSortingDefinitionRS.getLockAndGetUpdateInfo();
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      String sqlStatement = PDSortingDefinitionRS.getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      // The fetch size is only an initial capacity hint; the list grows as rows are added.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        long id = rs.getLong(1);
        // Starting at 1 with pre-increment makes the first read column 2, since column 1 is the ID
        // already read.
        int index = 1;
        SortingDefinitionRS sortingdefinitionrs = new SortingDefinitionRS(id);
        long customerId = rs.getLong(++index);
        // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing customer
        // from ID 0.
        if (rs.wasNull()) {
          sortingdefinitionrs.setCustomer(null);
        } else {
          sortingdefinitionrs.setCustomer(new Customer(customerId));
        }
        long plantId = rs.getLong(++index);
        if (rs.wasNull()) {
          sortingdefinitionrs.setPlant(null);
        } else {
          sortingdefinitionrs.setPlant(new Plant(plantId));
        }
        // The PRIORITY column holds the sequence number.
        sortingdefinitionrs.setSequenceNumber(rs.getShort(++index));
        sortingdefinitionrs.setSortfield(rs.getInt(++index));
        // Any value other than "Y", including NULL, reads as false.
        sortingdefinitionrs.setStackChange("Y".equals(rs.getString(++index)));
        sortingdefinitionrs.setSortDescending("Y".equals(rs.getString(++index)));
        sortingdefinitionrs.setSystemUserID(rs.getLong(++index));
        sortingdefinitionrs.setTimestamp(rs.getTimestamp(++index));
        al.add(sortingdefinitionrs);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, SortingDefinitionRS sortingdefinitionrs) throws Exception {
    int index = 1;
    ResultSet rs = null;
    try {
      stmt.setLong(index, sortingdefinitionrs.getID());
      rs = stmt.executeQuery();
      if (rs.next() == false) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      index = 2;
      long customerId = rs.getLong(index++);
      if (rs.wasNull()) {
        sortingdefinitionrs.setCustomer(null);
      } else {
        sortingdefinitionrs.setCustomer(new Customer(customerId));
      }
      long plantId = rs.getLong(index++);
      if (rs.wasNull()) {
        sortingdefinitionrs.setPlant(null);
      } else {
        sortingdefinitionrs.setPlant(new Plant(plantId));
      }
      sortingdefinitionrs.setSequenceNumber(rs.getShort(index++));
      sortingdefinitionrs.setSortfield(rs.getInt(index++));
      sortingdefinitionrs.setStackChange("Y".equals(rs.getString(index++)));
      sortingdefinitionrs.setSortDescending("Y".equals(rs.getString(index++)));
      sortingdefinitionrs.setSystemUserID(rs.getLong(index++));
      sortingdefinitionrs.setTimestamp(rs.getTimestamp(index++));
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public long create(PreparedStatement stmt, SortingDefinitionRS po, long sysUserID) throws SQLException, ServerArchipelException {
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, SortingDefinitionRS po, long sysUserID) throws SQLException, ServerArchipelException {
    return this.create(stmt, po, sysUserID);
  }

  @Override
  public void store(PreparedStatement stmt, SortingDefinitionRS po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, SortingDefinitionRS po, long sysUserID) throws Exception {
    this.store(stmt, po, sysUserID);
  }

  private static String getSQLSelectAll() {
    // The always-true condition lets callers append " AND ..." without checking whether a WHERE
    // clause exists.
    String strWhere = "0=0";
    return " select SORTINGDEFINITIONRS_ID, CUSTOMER_ID, PLANT_ID, PRIORITY, SORTFIELD, STACKCHANGE, SORTDESCENDING, SYSTEMUSER_ID, TIMESTAMP  from SORTINGDEFINITIONRS  where " + strWhere;
  }

  private static String getSQLSelectOneRecord() {
    return " select SORTINGDEFINITIONRS_ID, CUSTOMER_ID, PLANT_ID, PRIORITY, SORTFIELD, STACKCHANGE, SORTDESCENDING, SYSTEMUSER_ID, TIMESTAMP  from SORTINGDEFINITIONRS  where SORTINGDEFINITIONRS_ID = ? ";
  }

  private static String getSQLInsert() {
    // The nine placeholders follow the column list, with the ID first.
    return " insert into SORTINGDEFINITIONRS  (SORTINGDEFINITIONRS_ID, CUSTOMER_ID, PLANT_ID, PRIORITY, SORTFIELD, STACKCHANGE, SORTDESCENDING, SYSTEMUSER_ID, TIMESTAMP )  values ( " + getParams(9) + " )";
  }

  private static String getSQLUpdate() {
    // The ID comes last here, after the eight SET columns, which createOrStore relies on.
    return " update SORTINGDEFINITIONRS  set  CUSTOMER_ID = ?, PLANT_ID = ?, PRIORITY = ?, SORTFIELD = ?, STACKCHANGE = ?, SORTDESCENDING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where SORTINGDEFINITIONRS_ID = ? ";
  }

  private static String getSQLDelete() {
    return " delete from SORTINGDEFINITIONRS where SORTINGDEFINITIONRS_ID = ? ";
  }

  private static String getLockAndGetUpdateInfo() {
    // Locks the row for the rest of the transaction and returns the user and timestamp of its last
    // write.
    return " select SYSTEMUSER_ID, TIMESTAMP from SORTINGDEFINITIONRS where SORTINGDEFINITIONRS_ID = ? for update ";
  }

  /**
   * Shared by create and store. On insert it fetches the next table ID, writes it into the object
   * and returns it; on update it returns 0. Insert binds ID=1, customer=2, plant=3, priority=4,
   * sortfield=5, stackchange=6, sortdescending=7, user=8, timestamp=9. Update binds customer
   * through timestamp as 1 to 8 and the ID as 9.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
    long id = 0;
    int index = 1;
    SortingDefinition sortingdefinitionrs = (SortingDefinition) po;
    // on insert the new ID is the first parameter; on update it is the last one
    if (createOperation) {
      try {
        id = getTableNextID(Transaction.getConnection(), "SORTINGDEFINITIONRS");
      } catch (Exception ex) {
        // Any failure to get the ID is reported as an SQLException with a localized message, so
        // the original cause is not passed on.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      sortingdefinitionrs.setID(id);
      stmt.setLong(index++, sortingdefinitionrs.getID());
    }
    if (sortingdefinitionrs.getCustomer() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, sortingdefinitionrs.getCustomer().getID());
    }
    if (sortingdefinitionrs.getPlant() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, sortingdefinitionrs.getPlant().getID());
    }
    stmt.setShort(index++, sortingdefinitionrs.getSequenceNumber());
    stmt.setInt(index++, sortingdefinitionrs.getSortfield());
    stmt.setString(index++, sortingdefinitionrs.isStackChange() ? "Y" : "N");
    stmt.setString(index++, sortingdefinitionrs.isSortDescending() ? "Y" : "N");
    stmt.setLong(index++, sysUserID);
    // Each write stamps the current server time, whatever timestamp the object held.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matches no row means the record is gone, and it is reported like a failed
    // load; an insert's row count is not checked.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  @Override
  public void storeAllSortingDefinitionsRS(List<SortingDefinitionRS> objectList) throws ServerArchipelException {
    // -1 is passed as the parent ID, matching getParentID.
    super.storeAll(-1, objectList);
  }

  @Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException {
    return null;
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    return "error ";
  }

  @Override
  protected long getParentID(PersistentObject po) {
    return -1;
  }

  @Override
  public void updateSortingDefinitionsStack(PersistentObject po) throws ServerArchipelException {
    SortingDefinitionRS sortingDefinition = (SortingDefinitionRS) po;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sql = null;
    try {
      // The scalar subquery assumes at most one 'Y' row per plant or customer. With none it yields
      // NULL and nothing is updated.
      if (sortingDefinition.getPlant() != null) {
        sql = "update SORTINGDEFINITIONRS set STACKCHANGE = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ?"
                + " where PLANT_ID = ?"
                + " and SORTINGDEFINITIONRS_ID=(select SORTINGDEFINITIONRS_ID from SORTINGDEFINITIONRS where PLANT_ID=? and STACKCHANGE='Y')";
      } else {
        sql = "update SORTINGDEFINITIONRS set STACKCHANGE = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ?"
                + " where CUSTOMER_ID = ?"
                + " and SORTINGDEFINITIONRS_ID=(select SORTINGDEFINITIONRS_ID from SORTINGDEFINITIONRS where CUSTOMER_ID=? and STACKCHANGE='Y')";
      }

      stmt = con.prepareStatement(sql);
      // The acting user comes from the session rather than from a parameter.
      stmt.setLong(1, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));

      if (sortingDefinition.getPlant() != null) {
        stmt.setLong(3, sortingDefinition.getPlant().getID());
        stmt.setLong(4, sortingDefinition.getPlant().getID());
      } else {
        stmt.setLong(3, sortingDefinition.getCustomer().getID());
        stmt.setLong(4, sortingDefinition.getCustomer().getID());
      }
      stmt.execute();
      // A definition that was already flagged had its own row reset above and is not restored
      // here.
      if (!sortingDefinition.isStackChange()) {
        // Closes the statement before the reload and store, which run their own statements.
        stmt.close();
        // Reloads first so the store works from the row as it is now in the database, then sets
        // the flag on it.
        this.loadInfo(sortingDefinition, true);
        sortingDefinition.setStackChange(true);
        this.store(sortingDefinition);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  @Override
  public String getDBColumnByProperty(String property) {
    if (property.equals("plant")) {
      return "plant_id";
    } else if (property.equals("customer")) {
      return "customer_id";
    } else if (property.equals("priority")) {
      return "priority";
    } else if (property.equals("sortfield")) {
      return "sortfield";
    } else if (property.equals("stackChange")) {
      return "stackChange";
    } else {
      throw new IllegalArgumentException("Wrong property : " + property);
    }
  }
}
