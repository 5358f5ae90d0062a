package obvatia.bl.scan;

import obvatia.bl.customer.Customer;

/**
 * IUniqueItem of the delivery, scanning and plant part, written from its callers.
 */
public interface IUniqueItem {

  /**
   * Only a customer and an ID are required of an implementor.
   */
  public Customer getCustomer();

  public long getID();
}
