/*
 * Declares persistence for route control containers, with a lookup by route control and container
 * IDs and a check against other route controls.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlContainer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRouteControlContainer extends IPersistenceDelegate<RouteControlContainer> {

  public boolean existsRouteControlContainerForOtherRouteControl(long id, long id1) throws ServerArchipelException;
  public obvatia.bl.billing.RouteControlContainer getRouteControlContainer(long routeControlID, long containerID) throws ServerArchipelException;
}
