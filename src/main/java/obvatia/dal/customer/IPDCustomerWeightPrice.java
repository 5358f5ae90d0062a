package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer weight price records.
 */
public interface IPDCustomerWeightPrice extends IPersistenceDelegate<CustomerWeightPrice> {


}
