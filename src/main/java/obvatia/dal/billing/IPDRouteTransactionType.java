/*
 * Declares persistence for route transaction types kept as children of a parent, with an
 * initialize hook and typed loading of a parent's rows.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of RouteTransactionType rows; implemented by PDRouteTransactionType.
 */
public interface IPDRouteTransactionType extends IPDPOChild<RouteTransactionType> {

  /**
   * Takes no arguments and throws no checked exception.
   */
  public void initialize();
  public ArrayList<RouteTransactionType> loadAll(long parentID) throws ServerArchipelException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
}
