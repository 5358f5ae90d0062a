package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * RouteTransTypeReasonCode.
 */
public class RouteTransTypeReasonCode extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public RouteTransTypeReasonCode() {
    super();
  }

  public RouteTransTypeReasonCode(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
