/*
 * Records that an active stock location is reserved for a route on a given date.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * A reservation of an active stock location (hive position) for a route (ACTIVESTOCKLOCATIONRESERVE).
 */
public class ActiveStockLocationReserve extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private ActiveStockLocation activeStockLocation;
  /**
   * The route is held as a plain ID, unlike the Route reference in ActiveStockLocation, and reads
   * 0 until set.
   */
  private long routeID;
  /**
   * A java.sql.Date, so the reservation carries a day without a time of day.
   */
  private Date reservationDate;

  public ActiveStockLocationReserve() {
  }

  public ActiveStockLocationReserve(long id) {
    setID(id);
  }

  public ActiveStockLocation getActiveStockLocation() {
    return activeStockLocation;
  }

  public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
    this.activeStockLocation = activeStockLocation;
  }

  public long getRouteID() {
    return routeID;
  }

  public void setRouteID(long routeID) {
    this.routeID = routeID;
  }

  public Date getReservationDate() {
    return reservationDate;
  }

  public void setReservationDate(Date reservationDate) {
    this.reservationDate = reservationDate;
  }
}
