/*
 * Maps ACTIVESTOCKLOCATIONRESERVE rows to ActiveStockLocationReserve objects and back through the
 * inherited persistence delegate, which runs the SQL strings set in the constructor. bindFields
 * fills the columns after the ID in the order that CREATE and STORE list them, and
 * readDataIntoObject reads them back in TABLE_FIELDS order. One count query tells whether a stock
 * location has any reservation at all.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.scan.ActiveStockLocationReserve;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Persists the reservations of active stock locations (hive positions) for a route (ACTIVESTOCKLOCATIONRESERVE).
 */
@Repository
@Scope("prototype")
public class PDActiveStockLocationReserve extends PersistenceDelegate<ActiveStockLocationReserve> implements IPDActiveStockLocationReserve {

  public PDActiveStockLocationReserve() {
    TABLE_FIELDS = "ACTIVESTOCKLOCATIONRESERVE_ID, ACTIVESTOCKLOCATION_ID, ROUTE_ID, RESERVATIONDATE, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "ACTIVESTOCKLOCATIONRESERVE";
    // CREATE takes the ID plus the five columns that bindFields fills, six placeholders in all.
    // STORE lists the same five in the same order and puts the ID last.
    CREATE = "insert into ACTIVESTOCKLOCATIONRESERVE (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?, ?)";
    LOAD = "select " + TABLE_FIELDS + " from ACTIVESTOCKLOCATIONRESERVE where ACTIVESTOCKLOCATIONRESERVE_ID = ?";
    STORE = "update ACTIVESTOCKLOCATIONRESERVE set ACTIVESTOCKLOCATION_ID = ?, ROUTE_ID = ?, RESERVATIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
        + " where ACTIVESTOCKLOCATIONRESERVE_ID = ?";
    REMOVE = "delete from ACTIVESTOCKLOCATIONRESERVE where ACTIVESTOCKLOCATIONRESERVE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ACTIVESTOCKLOCATIONRESERVE where ACTIVESTOCKLOCATIONRESERVE_ID = ? for update";
  }

  /**
   * Binds location, route, date, user and the current time from index on, and returns the next
   * free index. Starting at 1 for STORE, it returns 6, the place of the where-clause ID. po
   * receives the same user and timestamp that are bound, so it matches the row once that row is
   * written.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, ActiveStockLocationReserve po, long sysUserID, int index) throws SQLException {
    // A missing location, or one without a positive ID, is written as NULL rather than 0. The
    // route below follows the same rule.
    if (po.getActiveStockLocation() == null || po.getActiveStockLocation().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getActiveStockLocation().getID());
    if (po.getRouteID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getRouteID());
    stmt.setDate(index++, po.getReservationDate());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ActiveStockLocationReserve po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      // wasNull tells a NULL column from a real 0, so only a NULL leaves the location unset.
      long refID = rs.getLong(index++);
      po.setActiveStockLocation(rs.wasNull() ? null : new ActiveStockLocation(refID));
    }
    // A NULL route reads as 0, which bindFields writes back as NULL, so a load-and-store round
    // trip keeps it NULL.
    po.setRouteID(rs.getLong(index++));
    po.setReservationDate(rs.getDate(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  /** True when the active stock location is reserved for a route. */
  @Override
  public boolean existsReservationForSelectedStockLocation(long iD) throws ServerArchipelException {
    // The count covers reservations of the location on any route and any date.
    return id("select count(*) from ACTIVESTOCKLOCATIONRESERVE where ACTIVESTOCKLOCATION_ID = ?", iD) > 0;
  }
}
