package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of RouteTransactionCategory rows; implemented by PDRouteTransactionCategory.
 */
public interface IPDRouteTransactionCategory extends IPersistenceDelegate<obvatia.bl.billing.RouteTransactionCategory> {

  /**
   * Declares no checked exception, so failures cannot surface as ServerArchipelException.
   */
  public void initialize();
}
