package obvatia.dal.billing;

import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * CREDITCARDCHARGESCHEDULE rows: when a customer's card is charged (monthly on a day, weekly on a weekday,
 * or monthly on the n-th weekday).
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDCreditCardChargeSchedule extends PersistenceDelegate<CreditCardChargeSchedule> implements IPDCreditCardChargeSchedule {

  static final String COLUMNS = "CREDITCARDCHARGESCHEDULE_ID, DAYOFMONTH, DAYOFWEEK, DAYOFWEEKINMONTH, TYPE, CUSTOMER_LINK_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from CREDITCARDCHARGESCHEDULE ";

  public PDCreditCardChargeSchedule() {
    TABLE_FIELDS = COLUMNS;
    CREATE = "insert into CREDITCARDCHARGESCHEDULE (" + COLUMNS + ") values (" + getParams(8) + ")";
    STORE = "update CREDITCARDCHARGESCHEDULE set DAYOFMONTH = ?, DAYOFWEEK = ?, DAYOFWEEKINMONTH = ?, TYPE = ?, CUSTOMER_LINK_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CREDITCARDCHARGESCHEDULE_ID = ?";
    REMOVE = "delete from CREDITCARDCHARGESCHEDULE where CREDITCARDCHARGESCHEDULE_ID = ?";
    LOAD = SELECT + "where CREDITCARDCHARGESCHEDULE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CREDITCARDCHARGESCHEDULE where CREDITCARDCHARGESCHEDULE_ID = ? for update";
  }

  private int bind(PreparedStatement stmt, int i, CreditCardChargeSchedule po, long sysUserID) throws SQLException {
    stmt.setInt(i++, po.getDayOfMonth());
    stmt.setInt(i++, po.getDayOfWeek());
    stmt.setInt(i++, po.getDayOfWeekInMonth());
    stmt.setInt(i++, po.getType());
    setRef(stmt, i++, po.getCustomer());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public long create(PreparedStatement stmt, CreditCardChargeSchedule po, long sysUserID) throws Exception {
    long newID = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "CREDITCARDCHARGESCHEDULE");
    po.setID(newID);
    stmt.setLong(1, newID);
    bind(stmt, 2, po, sysUserID);
    stmt.executeUpdate();
    return newID;
  }

  @Override
  public void store(PreparedStatement stmt, CreditCardChargeSchedule po, long sysUserID) throws Exception {
    int i = bind(stmt, 1, po, sysUserID);
    stmt.setLong(i, po.getID());
    if (stmt.executeUpdate() == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
  }

  @Override
  public void loadInfo(PreparedStatement stmt, CreditCardChargeSchedule po) throws Exception {
    stmt.setLong(1, po.getID());
    try (ResultSet rs = stmt.executeQuery()) {
      if (!rs.next()) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      readDataIntoObject(rs, po, 1);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, CreditCardChargeSchedule po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setDayOfMonth(rs.getInt(i++));
    po.setDayOfWeek(rs.getInt(i++));
    po.setDayOfWeekInMonth(rs.getInt(i++));
    po.setType(rs.getInt(i++));
    long customerID = rs.getLong(i++);
    po.setCustomer(customerID > 0 ? new obvatia.bl.customer.Customer(customerID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private CreditCardChargeSchedule readRow(ResultSet rs) throws SQLException {
    CreditCardChargeSchedule po = new CreditCardChargeSchedule();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<CreditCardChargeSchedule> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<CreditCardChargeSchedule> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    ArrayList<CreditCardChargeSchedule> result = new ArrayList<>();
    Connection con = Transaction.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(SELECT + (where == null ? "" : "where " + where) + " order by CREDITCARDCHARGESCHEDULE_ID")) {
      if (where != null) {
        doBindVariables(1, stmt, sc);
      }
      try (ResultSet rs = stmt.executeQuery()) {
        while (rs.next()) {
          result.add(readRow(rs));
        }
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    return result;
  }

  @Override
  public java.util.List<obvatia.bl.customer.Customer> getCustomerListScheduledForCurrentDateAndPlant() throws ServerArchipelException {
    // type 1 monthly on DAYOFMONTH, 2 weekly on DAYOFWEEK (1 Sunday .. 7 Saturday), 3 monthly on the n-th DAYOFWEEK (DAYOFWEEKINMONTH)
    java.util.Calendar today = java.util.Calendar.getInstance();
    int dayOfMonth = today.get(java.util.Calendar.DAY_OF_MONTH);
    int dayOfWeek = today.get(java.util.Calendar.DAY_OF_WEEK);
    int weekInMonth = today.get(java.util.Calendar.DAY_OF_WEEK_IN_MONTH);
    java.util.List<obvatia.bl.customer.Customer> customers = rows("select distinct S.CUSTOMER_LINK_ID from CREDITCARDCHARGESCHEDULE S, "
        + "CUSTOMER C, BUSINESSUNIT BU where C.CUSTOMER_ID = "
        + "S.CUSTOMER_LINK_ID and BU.BUSINESSUNIT_ID = C.BUSINESSUNIT_ID and BU.PLANT_ID = ? and ((S.TYPE = 1 and S.DAYOFMONTH = ?) "
        + "or (S.TYPE = 2 and S.DAYOFWEEK = ?) or (S.TYPE = 3 and S.DAYOFWEEK = ? and S.DAYOFWEEKINMONTH = ?))",
        rs -> new obvatia.bl.customer.Customer(rs.getLong(1)), getSession().getCurrentBusinessUnit().getPlant().getID(), dayOfMonth, dayOfWeek,
        dayOfWeek, weekInMonth);
    // the charge run reports each customer (number, name, schedule) and charges it by its payment type, default invoice
    // business unit and billing profile number
    for (obvatia.bl.customer.Customer customer : customers) {
      genericLoadInfo(customer);
      ArrayList<CreditCardChargeSchedule> schedules = rows("where CUSTOMER_LINK_ID = ?", customer.getID());
      customer.setCreditCardChargeSchedule(schedules.isEmpty() ? null : schedules.get(0));
      obvatia.bl.customer.CustomerBillingInfo billingInfo = new obvatia.bl.customer.CustomerBillingInfo();
      Integer profileNumber = firstRow("select PROFILENUMBER from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?", rs -> rs.getInt(1), customer.getID());
      billingInfo.setProfileNumber(profileNumber == null ? 0 : profileNumber);
      customer.setCustomerBillingInfo(billingInfo);
    }
    return customers;
  }

}
