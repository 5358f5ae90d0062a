/*
 * Declares persistence for customer easy-care prices, adding a selection-criteria query and a
 * lookup of all prices for one product-list-per-customer entry.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of CustomerEasyCarePrice rows; implemented by PDCustomerEasyCarePrice.
 */
public interface IPDCustomerEasyCarePrice extends IPersistenceDelegate<CustomerEasyCarePrice> {

  /**
   * Returns a raw ArrayList, unlike the typed list of the next method, so callers cast its
   * elements.
   */
  public ArrayList getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException;
  public ArrayList<CustomerEasyCarePrice> getAllCustomerEasyCarePrices(ProductListPerCustomer plpc) throws ServerArchipelException;
}
