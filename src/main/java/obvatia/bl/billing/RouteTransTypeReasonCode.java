package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A reason code allowed for a route transaction type (ROUTETRANSTYPEREASONCODE): its id is the reason code's,
 * a child of the route transaction type.
 */
public class RouteTransTypeReasonCode extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * The parent route transaction type is held as a raw id, not a reference; it is 0 until set, and
   * nothing here checks that it exists.
   */
  private long routeTransactionTypeID;

  public RouteTransTypeReasonCode() {
    super();
  }

  public RouteTransTypeReasonCode(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public long getRouteTransactionTypeID() {
    return routeTransactionTypeID;
  }

  public void setRouteTransactionTypeID(long routeTransactionTypeID) {
    this.routeTransactionTypeID = routeTransactionTypeID;
  }
}
