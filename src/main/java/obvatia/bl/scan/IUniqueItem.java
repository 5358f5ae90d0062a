package obvatia.bl.scan;

import obvatia.bl.customer.Customer;

/**
 * GENERATED-DRAFT
 */
public interface IUniqueItem {

  public Customer getCustomer();

  public long getID();
}
