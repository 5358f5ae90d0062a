package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer cost specification records.
 */
public interface IPDCustomerCostSpecification extends IPersistenceDelegate<CustomerCostSpecification> {


}
