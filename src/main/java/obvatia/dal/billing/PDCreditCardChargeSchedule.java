package obvatia.dal.billing;

import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * CREDITCARDCHARGESCHEDULE rows: when a customer's card is charged (monthly on a day, daily, monthly on the
 * n-th weekday, weekly on a weekday, the day after the billing day, or on fixed pay dates).
 */
@Repository
@Scope("prototype")
public class PDCreditCardChargeSchedule extends PersistenceDelegate<CreditCardChargeSchedule> implements IPDCreditCardChargeSchedule {

  /**
   * 8 names, matching getParams(8). The ID is first for insert and last for update.
   */
  static final String COLUMNS = "CREDITCARDCHARGESCHEDULE_ID, DAYOFMONTH, DAYOFWEEK, DAYOFWEEKINMONTH, TYPE, CUSTOMER_LINK_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from CREDITCARDCHARGESCHEDULE ";

  public PDCreditCardChargeSchedule() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "CREDITCARDCHARGESCHEDULE";
    // getParams(8) has to match the number of names in COLUMNS.
    CREATE = "insert into CREDITCARDCHARGESCHEDULE (" + COLUMNS + ") values (" + getParams(8) + ")";
    STORE = "update CREDITCARDCHARGESCHEDULE set DAYOFMONTH = ?, DAYOFWEEK = ?, DAYOFWEEKINMONTH = ?, TYPE = ?, CUSTOMER_LINK_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CREDITCARDCHARGESCHEDULE_ID = ?";
    REMOVE = "delete from CREDITCARDCHARGESCHEDULE where CREDITCARDCHARGESCHEDULE_ID = ?";
    LOAD = SELECT + "where CREDITCARDCHARGESCHEDULE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CREDITCARDCHARGESCHEDULE where CREDITCARDCHARGESCHEDULE_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, CreditCardChargeSchedule po, long sysUserID, int i) throws SQLException {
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
  public int readDataIntoObject(ResultSet rs, CreditCardChargeSchedule po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setDayOfMonth(rs.getInt(i++));
    po.setDayOfWeek(rs.getInt(i++));
    po.setDayOfWeekInMonth(rs.getInt(i++));
    po.setType(rs.getInt(i++));
    long customerID = rs.getLong(i++);
    // The Customer holds only its id and is not loaded here.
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
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by CREDITCARDCHARGESCHEDULE_ID", sc, this::readRow);
  }

  @Override
  public java.util.List<obvatia.bl.customer.Customer> getCustomerListScheduledForCurrentDateAndPlant() throws ServerArchipelException {
    // type 1 monthly on DAYOFMONTH, 2 every day, 3 monthly on the n-th DAYOFWEEK (DAYOFWEEKINMONTH), 4 weekly on DAYOFWEEK
    // (ABS day, 1 Monday); 5 (day after the billing day) and 6 (fixed pay dates) are checked by the charge run itself
    java.time.LocalDate today = java.time.LocalDate.now();
    // java.time numbers the days 1 Monday through 7 Sunday, the same as DAYOFWEEK.
    int dayOfWeek = today.getDayOfWeek().getValue();
    // distinct returns each customer once, even when several of its schedules match. Only
    // customers whose default business unit belongs to the session's plant are included.
    java.util.List<obvatia.bl.customer.Customer> customers = rows("select distinct S.CUSTOMER_LINK_ID from CREDITCARDCHARGESCHEDULE S, "
        + "CUSTOMER C, BUSINESSUNIT BU where C.CUSTOMER_ID = S.CUSTOMER_LINK_ID and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
        + "and BU.PLANT_ID = ? and ((S.TYPE = 1 and S.DAYOFMONTH = ?) or S.TYPE in (2, 5, 6) or (S.TYPE = 3 and S.DAYOFWEEK = ? "
        + "and S.DAYOFWEEKINMONTH = ?) or (S.TYPE = 4 and S.DAYOFWEEK = ?))",
        rs -> new obvatia.bl.customer.Customer(rs.getLong(1)), getSession().getCurrentBusinessUnit().getPlant().getID(),
        today.getDayOfMonth(), dayOfWeek, (today.getDayOfMonth() + 6) / 7, dayOfWeek);
    // the charge run reports each customer (number, name, schedule) and charges it by its payment type, default invoice
    // business unit and billing profile number
    for (obvatia.bl.customer.Customer customer : customers) {
      genericLoadInfo(customer);
      // Only the first schedule row returned is kept on the customer.
      ArrayList<CreditCardChargeSchedule> schedules = rows("where CUSTOMER_LINK_ID = ?", customer.getID());
      customer.setCreditCardChargeSchedule(schedules.isEmpty() ? null : schedules.get(0));
      // The billing info is a new object that carries only the profile number, which is 0 when no
      // row is found.
      obvatia.bl.customer.CustomerBillingInfo billingInfo = new obvatia.bl.customer.CustomerBillingInfo();
      Integer profileNumber = firstRow("select PROFILENUMBER from CUSTOMERBILLINGINFO where CUSTOMERBILLINGINFO_ID = ?", rs -> rs.getInt(1), customer.getID());
      billingInfo.setProfileNumber(profileNumber == null ? 0 : profileNumber);
      customer.setCustomerBillingInfo(billingInfo);
    }
    return customers;
  }

}
