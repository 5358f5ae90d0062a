/*
 * Maps ORDERDEADLINE rows to OrderDeadLine objects and works out a plant's order deadline for a
 * delivery date. bindFields writes the day of week twice: once into DAYOFWEEK and once into a DAY
 * subquery that sets DELIVERYDAY_ID, so both columns follow one value, while DELIVERYDAY_ID is
 * never read back. getCollection and getOrderDeadLine both go through selectOrderDeadLines, which
 * reads each row with readDataIntoObject from column 1. getOrderDeadLine then turns the first
 * matching row into a timestamp.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.OrderDeadLine;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Persists the web-order deadlines of the plants per delivery day (ORDERDEADLINE; DAYOFWEEK 1 = Monday,
 * DELIVERYDAY_ID the (first) DAY row of that DAYNUMBER).
 */
@Repository
@Scope("prototype")
public class PDOrderDeadLine extends PersistenceDelegate<OrderDeadLine> implements IPDOrderDeadLine {

  public PDOrderDeadLine() {
    // DELIVERYDAY_ID is left out; the order here must match readDataIntoObject.
    TABLE_FIELDS = "ORDERDEADLINE_ID, PLANT_ID, DAYOFWEEK, DAYSBEFORE, DEADLINE, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "ORDERDEADLINE";
    // min(DAY_ID) picks one row when several DAY rows share the number, and yields NULL when none
    // does.
    CREATE = "insert into ORDERDEADLINE (ORDERDEADLINE_ID, PLANT_ID, DAYOFWEEK, DELIVERYDAY_ID, DAYSBEFORE, DEADLINE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, (select min(DAY_ID) from DAY where DAYNUMBER = ?), ?, ?, ?, ?)";
    LOAD = "select ORDERDEADLINE_ID, PLANT_ID, DAYOFWEEK, DAYSBEFORE, DEADLINE, SYSTEMUSER_ID, TIMESTAMP from ORDERDEADLINE where ORDERDEADLINE_ID = ?";
    STORE = "update ORDERDEADLINE set PLANT_ID = ?, DAYOFWEEK = ?, DELIVERYDAY_ID = (select min(DAY_ID) from DAY where DAYNUMBER = ?), DAYSBEFORE = ?, DEADLINE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ORDERDEADLINE_ID = ?";
    REMOVE = "delete from ORDERDEADLINE where ORDERDEADLINE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ORDERDEADLINE where ORDERDEADLINE_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, OrderDeadLine po, long sysUserID, int index) throws SQLException {
    // A missing plant or an id of 0 or less is stored as NULL.
    if (po.getPlant() == null || po.getPlant().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPlant().getID());
    // The first value fills DAYOFWEEK, the second the DAYNUMBER of the DELIVERYDAY_ID subquery.
    stmt.setInt(index++, po.getDayOfWeek());
    stmt.setInt(index++, po.getDayOfWeek());
    stmt.setInt(index++, po.getDaysBefore());
    stmt.setTime(index++, po.getDeadlineTime());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    // The object takes the same user and time that were written, so it matches the row without
    // reloading it.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, OrderDeadLine po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      // wasNull separates a NULL plant from an id of 0.
      long refID = rs.getLong(index++);
      po.setPlant( rs.wasNull() ? null : new Plant(refID));
    }
    po.setDayOfWeek(rs.getInt(index++));
    po.setDaysBefore(rs.getInt(index++));
    po.setDeadlineTime(rs.getTime(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<OrderDeadLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + TABLE_FIELDS + " from ORDERDEADLINE where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    // A blank condition is skipped as well as a null one.
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by PLANT_ID, DAYOFWEEK";
    return selectOrderDeadLines(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<OrderDeadLine> selectOrderDeadLines(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      OrderDeadLine po = new OrderDeadLine();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * The deadline for orders of the plant for deliveryDate: daysBefore days before the delivery date at
   * the deadline time of the row of the delivery date's day of the week; null when the plant has none.
   */
  @Override
  public Timestamp getOrderDeadLine(long plantID, Date deliveryDate) throws ServerArchipelException {
    if (deliveryDate == null)
      return null;
    Calendar cal = Calendar.getInstance();
    cal.setTime(deliveryDate);
    // Calendar counts Sunday = 1 to Saturday = 7; e.g. Monday 2 gives (2+5)%7+1 = 1 and Sunday 1
    // gives 6%7+1 = 7.
    int absDay = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday = 1 ... Sunday = 7
    // No ordering is given, so if a plant has several rows for a day, whichever comes first is
    // used.
    List<OrderDeadLine> list = selectOrderDeadLines("select " + TABLE_FIELDS + " from ORDERDEADLINE where PLANT_ID = ? and DAYOFWEEK = ?", null,
        plantID, absDay);
    // No row, or a row without a deadline time, means there is no deadline.
    if (list.isEmpty() || list.get(0).getDeadlineTime() == null)
      return null;
    OrderDeadLine odl = list.get(0);
    Calendar time = Calendar.getInstance();
    time.setTime(odl.getDeadlineTime());
    // Example: a Thursday delivery with daysBefore 2 and deadline 14:30 gives Tuesday
    // 14:30:00.000; the date rolls across month ends, and the deadline's seconds are dropped.
    cal.add(Calendar.DAY_OF_MONTH, -odl.getDaysBefore());
    cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
    cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return new Timestamp(cal.getTimeInMillis());
  }
}
