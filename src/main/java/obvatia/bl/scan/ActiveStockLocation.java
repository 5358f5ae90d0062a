/*
 * Describes one active stock location by its location and section text, an active flag, whether
 * several stores may share it, and the route occupying it.
 */
package obvatia.bl.scan;

import obvatia.bl.delivery.Route;
import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * ActiveStockLocation of the delivery, scanning and plant part, written from its callers.
 */
public class ActiveStockLocation extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String location;
  private String section;
  /**
   * Both flags start false; nothing in this class enforces them when contents or reservations are
   * recorded.
   */
  private boolean active;
  private boolean multipleStorageAllowed;
  /**
   * A Route reference that is null until set, so a new location reports no occupying route.
   */
  private Route occupiedByRoute;

  public ActiveStockLocation() {
  }

  public ActiveStockLocation(long id) {
    setID(id);
  }

  public String getLocation() {
    return location;
  }

  public String getSection() {
    return section;
  }

  public boolean isActive() {
    return active;
  }

  public boolean isMultipleStorageAllowed() {
    return multipleStorageAllowed;
  }

  public Route getOccupiedByRoute() {
    return occupiedByRoute;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setSection(String section) {
    this.section = section;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setMultipleStorageAllowed(boolean multipleStorageAllowed) {
    this.multipleStorageAllowed = multipleStorageAllowed;
  }

  public void setOccupiedByRoute(Route occupiedByRoute) {
    this.occupiedByRoute = occupiedByRoute;
  }
}
