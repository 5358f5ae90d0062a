package obvatia.bl.billing;

import obvatia.bl.delivery.Container;
import obvatia.bl.PersistentObject;

/**
 * A container loaded for a route control: its id is the route control's id, the container tells it
 * apart; status 0 scanned.
 */
public class RouteControlContainer extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Any int is accepted, and 0 is also the default, so a new instance reads as scanned until a
   * status is set.
   */
  private int status;

  public RouteControlContainer() {
    super();
  }

  public RouteControlContainer(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }


  private Container container;

  public Container getContainer() {
    return container;
  }

  public void setContainer(Container container) {
    this.container = container;
  }
}
