/*
 * Stores the routes recorded for a unique item: the route it last came in on, the planned outgoing
 * route, and two route controls. All four are plain references set and read through accessors,
 * with no checks. Any of them may be null until a caller sets it.
 */
package obvatia.bl.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * UniqueItemRoute of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemRoute extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The fully qualified name points to the same imported Route class, so lastInRoute and
   * plannedOutRoute have the same type.
   */
  private obvatia.bl.delivery.Route lastInRoute;
  private Route plannedOutRoute;
  private RouteControl plannedOutRouteControl;
  private RouteControl plannedRouteControl;

  public UniqueItemRoute() {
  }

  /**
   * Builds an instance that carries only an ID, for cases where the object is a reference by key.
   */
  public UniqueItemRoute(long id) {
    setID(id);
  }

  public obvatia.bl.delivery.Route getLastInRoute() {
    return lastInRoute;
  }

  public Route getPlannedOutRoute() {
    return plannedOutRoute;
  }

  public RouteControl getPlannedOutRouteControl() {
    return plannedOutRouteControl;
  }

  public RouteControl getPlannedRouteControl() {
    return plannedRouteControl;
  }

  public void setLastInRoute(obvatia.bl.delivery.Route lastInRoute) {
    this.lastInRoute = lastInRoute;
  }

  public void setPlannedOutRoute(Route plannedOutRoute) {
    this.plannedOutRoute = plannedOutRoute;
  }

  public void setPlannedOutRouteControl(RouteControl plannedOutRouteControl) {
    this.plannedOutRouteControl = plannedOutRouteControl;
  }

  public void setPlannedRouteControl(RouteControl plannedRouteControl) {
    this.plannedRouteControl = plannedRouteControl;
  }
}
