/*
 * Maps ExchangeCartSchedule rows, one weekday per exchange cart, to EXCHANGECARTSCHEDULE and
 * answers lookups by container rather than by cart id. The private schedules helper builds both
 * listing queries from a where fragment and reads each row with readDataIntoObject.
 * getDeliveryScheme runs its own JDBC query on the transaction's connection, checking the
 * container's schedule and the customer's schemes in one statement.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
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

/**
 * Persists the days of the week an exchange cart is picked up and delivered (EXCHANGECARTSCHEDULE, per EXCHANGECART),
 * and finds the customer's delivery scheme for a delivery day of the cart.
 */
@Repository
@Scope("prototype")
public class PDExchangeCartSchedule extends PersistenceDelegate<ExchangeCartSchedule> implements IPDExchangeCartSchedule {

  public PDExchangeCartSchedule() {
    TABLE_FIELDS = "EXCHANGECARTSCHEDULE_ID, EXCHANGECART_ID, DAY_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "EXCHANGECARTSCHEDULE";
    CREATE = "insert into EXCHANGECARTSCHEDULE (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
    STORE = "update EXCHANGECARTSCHEDULE set EXCHANGECART_ID = ?, DAY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EXCHANGECARTSCHEDULE_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from EXCHANGECARTSCHEDULE where EXCHANGECARTSCHEDULE_ID = ?";
    REMOVE = "delete from EXCHANGECARTSCHEDULE where EXCHANGECARTSCHEDULE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EXCHANGECARTSCHEDULE where EXCHANGECARTSCHEDULE_ID = ? for update";
  }

  /**
   * Binds the four non-key columns and returns the next index. The cart id is always bound as a
   * number, so an id of 0 is written as 0, unlike the NULL used for a missing day.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, ExchangeCartSchedule po, long sysUserID, int i) throws SQLException {
    stmt.setLong(i++, po.getExchangeCartID());
    if (po.getDay() == null)
      stmt.setNull(i++, Types.NUMERIC);
    else
      stmt.setLong(i++, po.getDay().getID());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ExchangeCartSchedule po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setExchangeCartID(rs.getLong(i++));
    // getLong yields 0 for NULL, so a NULL day reads back as a null Day.
    long dayID = rs.getLong(i++);
    po.setDay(dayID > 0 ? new Day(dayID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * The fragment goes right after where and may carry its own order by; params fill its
   * placeholders.
   */
  private ArrayList<ExchangeCartSchedule> schedules(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rowsParamsFirst("select " + TABLE_FIELDS + " from EXCHANGECARTSCHEDULE where " + where, sc, rs -> {
      ExchangeCartSchedule s = new ExchangeCartSchedule();
      readDataIntoObject(rs, s, 1);
      return s;
    }, params);
  }

  @Override
  public ArrayList<ExchangeCartSchedule> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // Criteria are passed on only when they produced a non-blank condition. A criteria object with
    // no condition is replaced by null.
    return schedules("0 = 0" + (has ? " and " + w : "") + " order by EXCHANGECART_ID, DAY_ID", has ? sc : null);
  }

  /** The schedule days of the exchange cart that is the container, by day. */
  @Override
  public List<ExchangeCartSchedule> getSchedulesForExchangeCart(long containerID) throws ServerArchipelException {
    // The subquery matches every cart with the container, so the schedules of several such carts
    // are merged into one list ordered by day.
    return schedules("EXCHANGECART_ID in (select EXCHANGECART_ID from EXCHANGECART where CONTAINER_ID = ?) order by DAY_ID", null, containerID);
  }

  /**
   * The customer's delivery scheme (frequency, offset week) for the delivery day, when the day is a schedule day of the
   * cart: of the customer's schemes for that day valid today, the rank-th latest by valid-from date (1 = the one in
   * force); null when there is none.
   */
  @Override
  public DeliveryScheme getDeliveryScheme(long containerID, long customerID, long deliveryDay, int rank) throws ServerArchipelException {
    // The connection belongs to the current Transaction; finally closes only the result set and
    // statement.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // The exists clause is not tied to the outer row but gates the whole result: there are no
      // rows when no cart with the container is scheduled on that day. A NULL valid-from counts as
      // a fixed early date, so undated schemes always pass the date test and sort after dated
      // ones.
      stmt = con.prepareStatement("select DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK from CUSTOMERDELIVERYSCHEME CDS join DELIVERYSCHEME DS"
          + " on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID where CDS.CUSTOMER_ID = ? and CDS.DAY_ID = ? and coalesce(CDS.VALIDFROM, DATE '1900-01-01') <= ?"
          + " and exists (select 1 from EXCHANGECARTSCHEDULE S join EXCHANGECART EC on EC.EXCHANGECART_ID = S.EXCHANGECART_ID where EC.CONTAINER_ID = ? and S.DAY_ID = ?)"
          + " order by coalesce(CDS.VALIDFROM, DATE '1900-01-01') desc");
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliveryDay);
      stmt.setDate(3, obvatia.util.ABSDateUtils.getTruncSysdate());
      stmt.setLong(4, containerID);
      stmt.setLong(5, deliveryDay);
      rs = stmt.executeQuery();
      // Rows before position max(1, rank) are skipped. With three rows, rank 2 returns the second,
      // rank 0 or 1 the first, and rank 4 falls through to null.
      for (int n = 1; rs.next(); n++) {
        if (n < Math.max(1, rank))
          continue;
        DeliveryScheme ds = new DeliveryScheme(rs.getLong(1));
        ds.setCode(rs.getString(2));
        ds.setFrequency(rs.getInt(3));
        ds.setOffsetWeek(rs.getInt(4));
        return ds;
      }
      return null;
    } catch (SQLException ex) {
      // If the handler returns, the caller gets null, the same result as when no scheme matches.
      ExceptionHandlerServer.handle(ex);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
}
