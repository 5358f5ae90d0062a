/*
 * Maps ALLOCATIONSTATUS rows to AllocationStatus objects for the generic persistence delegate. The
 * constructor supplies the insert, update, delete, load and lock statements, bindFields fills the
 * non-id columns for insert and update, and readDataIntoObject reads a row back in TABLE_FIELDS
 * order. Each write stamps the system user and the current time on both the row and the object. A
 * lookup finds the status id of one consumption point for a delivery date and replenishment
 * schedule.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationStatus;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Persists the allocation statuses of the consumption points (ALLOCATIONSTATUS: per delivery date, replenishment
 * schedule and consumption point).
 */
@Repository
@Scope("prototype")
public class PDAllocationStatus extends PersistenceDelegate<AllocationStatus> implements IPDAllocationStatus {

  public PDAllocationStatus() {
    // This column order fixes the order for CREATE, LOAD and readDataIntoObject; getParams(9) must
    // match its nine names.
    TABLE_FIELDS = "ALLOCATIONSTATUS_ID, DELIVERYDATE, REPLENISHMENTSCHEDULE_ID, CONSUMPTIONPOINT_ID, STATUS, ORIGIN, WEBUSER_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "ALLOCATIONSTATUS";
    CREATE = "insert into ALLOCATIONSTATUS (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
    STORE = "update ALLOCATIONSTATUS set DELIVERYDATE = ?, REPLENISHMENTSCHEDULE_ID = ?, CONSUMPTIONPOINT_ID = ?, STATUS = ?, ORIGIN = ?, WEBUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ALLOCATIONSTATUS_ID = ?";
    REMOVE = "delete from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ? for update";
  }

  /**
   * Binds the eight non-id columns in the order they follow the id in TABLE_FIELDS, which is also
   * the SET order of STORE. The id placeholder comes first in CREATE and last in STORE, so for an
   * update starting at 1 the id goes at the returned index 9, and for an insert binding starts at
   * 2.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, AllocationStatus po, long sysUserID, int i) throws SQLException {
    stmt.setDate(i++, po.getDeliveryDate());
    stmt.setLong(i++, po.getReplenishmentScheduleID());
    stmt.setLong(i++, po.getConsumptionPointID());
    stmt.setInt(i++, po.getStatus());
    stmt.setInt(i++, po.getOrigin());
    stmt.setLong(i++, po.getWebUserID());
    stmt.setLong(i++, sysUserID);
    // One timestamp goes into both the statement and the object, so the object holds exactly the
    // SYSTEMUSER_ID and TIMESTAMP that LOCK_AND_GET_UPD_INFO later selects from the row.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(i++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  /**
   * Returns the index after the last column read (startIndex 1 gives 10), so a caller can go on
   * reading columns of a wider select.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, AllocationStatus po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setDeliveryDate(rs.getDate(index++));
    po.setReplenishmentScheduleID(rs.getLong(index++));
    po.setConsumptionPointID(rs.getLong(index++));
    po.setStatus(rs.getInt(index++));
    po.setOrigin(rs.getInt(index++));
    po.setWebUserID(rs.getLong(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  /** The id of the status of the consumption point for the date and replenishment schedule; -1 when none. */
  @Override
  public long getAllocationStatusForConsumptionPoint(Date date, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // Ordering by id makes the result the lowest id when several rows share the date, schedule
      // and point, rather than whichever row the database returns first.
      stmt = con.prepareStatement("select ALLOCATIONSTATUS_ID from ALLOCATIONSTATUS where DELIVERYDATE = ? and REPLENISHMENTSCHEDULE_ID = ?"
          + " and CONSUMPTIONPOINT_ID = ? order by ALLOCATIONSTATUS_ID");
      stmt.setDate(1, date);
      stmt.setLong(2, replenishmentScheduleID);
      stmt.setLong(3, consumptionPointID);
      rs = stmt.executeQuery();
      return rs.next() ? rs.getLong(1) : -1;
    } catch (SQLException ex) {
      // If the handler returns instead of throwing, -1 is given back, the same as for no row.
      ExceptionHandlerServer.handle(ex);
      return -1;
    } finally {
      // Only the result set and the statement are closed; the connection comes from Transaction
      // and is left open.
      DbUtils.close(rs, stmt);
    }
  }
}
