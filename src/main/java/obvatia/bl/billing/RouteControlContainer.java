package obvatia.bl.billing;

import obvatia.bl.delivery.Container;
import obvatia.bl.PersistentObject;

/**
 * RouteControlContainer.
 */
public class RouteControlContainer extends PersistentObject {

  private static final long serialVersionUID = 1L;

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

  public void setContainer(Container container) {
    this.container = container;
  }
}
