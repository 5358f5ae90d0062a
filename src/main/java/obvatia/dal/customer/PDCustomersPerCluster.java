/*
 * Persists the links between customers and clusters in CUSTOMERSPERCLUSTER, with the customer as
 * the parent ID. loadAll reads every link of one customer, joined with its cluster and invoice
 * frequency, and load refills a single link by its ID. create and store both delegate to
 * createOrStore, which binds values onto a statement the base class prepares from the insert,
 * update and delete SQL handed to the constructor. The bind order in createOrStore must therefore
 * follow the column order of those SQL strings.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomersPerCluster;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomersPerCluster extends PDPOChild<CustomersPerCluster> implements IPDCustomersPerCluster {

  /**
   * Built once per class; it selects the five raw columns of one link row, with the ID as the only
   * parameter.
   */
  private static final String LOAD = getSQLSelectOneRecord();

  public PDCustomersPerCluster() {
    // The base class keeps these three statements, and createOrStore later receives the insert or
    // update statement already prepared.
    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
  }

  @Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList al = null;

    try {

      // Only links whose cluster has a matching CUSTOMERCLUSTER row, and whose cluster has an
      // INVOICEFREQUENCY row, are returned, because the joins are inner joins.
      String sqlStatement = getSQLSelectAll();

      stmtLoadAll = con.prepareStatement(sqlStatement);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();

      CustomersPerCluster customersPerCluster = null;

      al = new ArrayList();

      int index = 1;

      while (rs.next()) {

        // The column counter restarts for each row, so the getters below must stay in the same
        // order as the select list.
        index = 1;
        long id = rs.getLong(index++);

        customersPerCluster = new CustomersPerCluster(id);

        // Cluster and customer are created holding only their IDs; the cluster is then filled from
        // the joined columns, while the customer stays ID-only.
        customersPerCluster.setCluster(new Cluster(rs.getLong(index++)));
        customersPerCluster.setCustomer(new Customer(rs.getLong(index++)));
        customersPerCluster.setSystemUserID(rs.getLong(index++));
        customersPerCluster.setTimestamp(rs.getTimestamp(index++));
        customersPerCluster.getCluster().setCode(rs.getString(index++));
        customersPerCluster.getCluster().setDescription(rs.getString(index++));
        // Only "Y" in either case counts as active; a null or any other value gives false.
        customersPerCluster.getCluster().setActive("Y"
            .equalsIgnoreCase(rs.getString(index++)));
        customersPerCluster.getCluster().setInvoiceFrequency(
            new InvoiceFrequency(rs.getLong(index++)));

        al.add(customersPerCluster);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        DbUtils.close(rs);
        if (stmtLoadAll != null) {
          stmtLoadAll.close();
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
    return al;
  }

  @Override
  public String getDBColumnByProperty(String property) {
    // Only this one property maps to a column, and any other name throws; a null property throws
    // NullPointerException from equals.
    if (property.equals("customer_link_id")) {
      return "CPC.CUSTOMER_ID";
    } else {
      throw new IllegalArgumentException("Wrong column property " + property);
    }
  }

  @Override
  public void load(CustomersPerCluster customersPerCluster) throws ServerArchipelException {
    int index = 1;

    Connection con = Transaction.getConnection();
    getSysUserID();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement(LOAD);
      stmt.setLong(index++, customersPerCluster.getID());
      rs = stmt.executeQuery();

      // A missing row is raised as an SQLException carrying the NO_DATA_FOUND code, so it reaches
      // the handler like any other database error.
      if (!rs.next()) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      // Column 1 is the ID the object already has, so reading starts at column 2.
      index = 2;
      customersPerCluster.setCluster(new Cluster(rs.getLong(index++)));
      customersPerCluster.setCustomer(new Customer(rs.getLong(index++)));
      customersPerCluster.setSystemUserID(rs.getLong(index++));
      customersPerCluster.setTimestamp(rs.getTimestamp(index++));
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);

    } finally {
      try {
        DbUtils.close(stmt);
        DbUtils.close(rs);
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public long createOrStore(PreparedStatement stmt, long parentID,
      PersistentObject po, long sysUserID, boolean createOperation) throws
      SQLException {
    long id = 0;
    CustomersPerCluster customersPerCluster = (CustomersPerCluster) po;
    int index = 1;
    // On insert a new ID is drawn for the table and bound first, so the remaining values land on
    // parameters 2 to 5; on update the same values land on 1 to 4.
    if (createOperation) {
      try {
        id = getTableNextID(Transaction.getConnection(),
            "CUSTOMERSPERCLUSTER");
      } catch (Exception ex) {
        // The original cause is replaced by a message from the resource bundle.
        throw new SQLException(getResourceBundle().
            getString("msgFail_to_get_nextID"));
      }
      customersPerCluster.setID(id);
      stmt.setLong(index++, customersPerCluster.getID());
    }
    stmt.setLong(index++, customersPerCluster.getCluster().getID());
    stmt.setLong(index++, parentID);
    stmt.setLong(index++, sysUserID);
    // The timestamp is always the current time, whatever timestamp the object holds.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    // The update's WHERE parameter comes last; for example, after four values index is 5, matching
    // the trailing placeholder of the update SQL.
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }

    int rows = stmt.executeUpdate();
    // An update that touches no rows means the link no longer exists, which is reported as
    // NO_DATA_FOUND; insert row counts are not checked.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    // Returns the new ID on create and 0 on store.
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, long parentID,
      CustomersPerCluster po, long sysUserID)
      throws SQLException {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, long parentID, CustomersPerCluster po,
      long sysUserID) throws SQLException {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  @Override
  public long getParentID(PersistentObject po) {
    CustomersPerCluster customersPerCluster = (CustomersPerCluster) po;
    if (customersPerCluster != null && customersPerCluster.getCustomer() != null) {
      return customersPerCluster.getCustomer().getID();
    }
    // -1 stands for no parent when the link or its customer is null.
    return -1;
  }

  @Override
  public String getErrorMessage(PersistentObject po) {

    CustomersPerCluster customersPerCluster = (CustomersPerCluster) po;
    return "formatted message here";
  }

  private static String getSQLSelectAll() {
    return
        "SELECT CPC.CUSTOMERSPERCLUSTER_ID,"
        + "        CPC.CLUSTER_ID,"
        + "        CPC.CUSTOMER_ID,"
        + "        CPC.SYSTEMUSER_ID,"
        + "        CPC.TIMESTAMP,"
        + "        CC.CODE,"
        + "        CC.DESCRIPTION,"
        + "        CC.ACTIVE,"
        + "        IF.INVOICEFREQUENCY_ID"
        + "   FROM CUSTOMERSPERCLUSTER CPC, CUSTOMERCLUSTER CC,"
        + "        INVOICEFREQUENCY IF"
        + "  WHERE CPC.CLUSTER_ID = CC.CLUSTER_ID"
        + "    AND CC.INVOICEFREQUENCY_ID = IF.INVOICEFREQUENCY_ID"
        + "    AND CPC.CUSTOMER_ID = ? ";
  }

  private static String getSQLSelectOneRecord() {
    return
        "select CUSTOMERSPERCLUSTER_ID, CLUSTER_ID, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSPERCLUSTER where CUSTOMERSPERCLUSTER_ID = ?";
  }

  private static String getSQLInsert() {
    // The five insert columns appear in the same order createOrStore binds them: ID, cluster,
    // customer, user, timestamp.
    return
        "insert into CUSTOMERSPERCLUSTER (CUSTOMERSPERCLUSTER_ID, CLUSTER_ID, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP )"
        + " values ( " + getParams(5) + " )";
  }

  private static String getSQLUpdate() {
    // The four SET columns match the bind order on update, and the ID comes last for the WHERE
    // clause.
    return
        "update CUSTOMERSPERCLUSTER set CLUSTER_ID = ?, CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where CUSTOMERSPERCLUSTER_ID = ? ";
  }

  private static String getSQLDelete() {
    return "delete from CUSTOMERSPERCLUSTER where CUSTOMERSPERCLUSTER_ID = ? ";
  }

  private static String getLockAndGetUpdateInfo() {
    return
        "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSPERCLUSTER where CUSTOMERSPERCLUSTER_ID = ? for update ";
  }

}
